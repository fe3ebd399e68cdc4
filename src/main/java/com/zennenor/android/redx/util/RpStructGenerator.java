/*
 * Static factories for RpStruct messages: rectangles, points, dates, times and date-times built
 * from given values or zeros, a coordinate-to-fraction point conversion, and push-message payloads
 * preset to default field values.
 */
package com.zennenor.android.redx.util;

import android.graphics.PointF;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.type.RPointF;

public class RpStructGenerator {
	/**
	 * Fields are set exactly as given with no reordering, so left may exceed right.
	 */
	public static RpStruct.Rect rect(float left, float top, float right, float bottom) {
		return RpStruct.Rect.newBuilder()
                .setLeft(left)
                .setTop(top)
                .setRight(right)
                .setBottom(bottom)
                .build();
	}
	
	/**
	 * Orders the two corners per axis, so begin (5, 1) and end (2, 4) give left 2, top 1, right 5,
	 * bottom 4.
	 */
	public static RpStruct.Rect rect(PointF beginPoint, PointF endPoint) {
		float left = beginPoint.x > endPoint.x ? endPoint.x : beginPoint.x;
		float right = beginPoint.x > endPoint.x ? beginPoint.x : endPoint.x;
		float top = beginPoint.y > endPoint.y ? endPoint.y : beginPoint.y;
		float bottom = beginPoint.y > endPoint.y ? beginPoint.y : endPoint.y;

		return rect(left, top, right, bottom);
	}
	
	public static RpStruct.Rect zeroRect() {
		return RpStruct.Rect.newBuilder()
				.setLeft(0.0f)
				.setTop(0.0f)
				.setRight(0.0f)
				.setBottom(0.0f)
				.build();
	}
	
	public static RpStruct.Point zeroPoint() {
		return RpStruct.Point.newBuilder()
                .setX(0.0)
                .setY(0.0)
                .build();
	}
	
	public static RpStruct.Date zeroDate() {
		return RpStruct.Date.newBuilder()
				.setYear(0)
				.setMonth(0)
				.setDay(0)
				.build();
	}

	/**
	 * Values pass through with no range or calendar check.
	 */
	public static RpStruct.Date date(int year, int month, int day) {
		return RpStruct.Date.newBuilder()
				.setYear(year)
				.setMonth(month)
				.setDay(day)
				.build();
	}

	public static RpStruct.Time zeroTime() {
		return RpStruct.Time.newBuilder()
				.setHour(0)
				.setMinute(0)
				.setSecond(0)
				.build();
	}

	public static RpStruct.Time time(int hour, int minute, int second) {
		return RpStruct.Time.newBuilder()
				.setHour(hour)
				.setMinute(minute)
				.setSecond(second)
				.build();
	}
	
	/**
	 * All six fields zero, which is the value RpCalcHelper.isZeroDateTime detects.
	 */
	public static RpStruct.DateTime zeroDateTime() {
		return RpStruct.DateTime.newBuilder()
                .setYear(0)
                .setMonth(0)
                .setDay(0)
                .setHour(0)
                .setMinute(0)
                .setSecond(0)
                .build();
	}

	/**
	 * Copies the three date fields and three time fields into one DateTime.
	 */
	public static RpStruct.DateTime datetime(RpStruct.Date date, RpStruct.Time time) {
		return RpStruct.DateTime.newBuilder()
				.setYear(date.getYear())
				.setMonth(date.getMonth())
				.setDay(date.getDay())
				.setHour(time.getHour())
				.setMinute(time.getMinute())
				.setSecond(time.getSecond())
				.build();
	}

	/**
	 * Divides by the given width and height, so (320, 120) in a 640 by 480 frame gives (0.5,
	 * 0.25); a zero size yields infinity or NaN.
	 */
	public static RpStruct.Point normalizedPointfromRPointF(RPointF rPointF, double width, double height ) {
		double normalizedWidth = rPointF.x() / width;
		double normalizedHeight = rPointF.y() / height;

		return RpStruct.Point.newBuilder()
				.setX(normalizedWidth)
				.setY(normalizedHeight)
				.build();
	}

	/**
	 * Event key starts as the string -1 while service key and event string start empty.
	 */
	public static RpStruct.PushMessageINEX pushMessageINEX() {
		return RpStruct.PushMessageINEX.newBuilder()
				.setServiceKey("")
				.setEventKey("-1")
				.setEventString("")
				.build();
	}

	/**
	 * Type, channel and subchannel start as the string -1; the other four fields start empty.
	 */
	public static RpStruct.PushMessageEvent pushMessageEvent() {
		return RpStruct.PushMessageEvent.newBuilder()
				.setType("-1")
				.setChannel("-1")
				.setSubChannel("-1")
				.setData("")
				.setDateTime("")
				.setLevel("")
				.setAssociatedChannels("")
				.build();
	}

	/**
	 * Site key starts as the string -1 and site name empty.
	 */
	public static RpStruct.PushMessageDevice pushMessageDevice() {
		return RpStruct.PushMessageDevice.newBuilder()
				.setSiteKey("-1")
				.setSiteName("")
				.build();
	}

	public static RpStruct.PushMessageAnprEvent pushMessageAnprEvent() {
		return RpStruct.PushMessageAnprEvent.newBuilder()
				.setRecognitionDateTime("")
				.setPlateNumber("")
				.build();
	}

	/**
	 * User type starts as the string -1; the other four fields start empty.
	 */
	public static RpStruct.PushMessageNetworkAlarmEvent pushMessageNetworkAlarmEvent() {
		return RpStruct.PushMessageNetworkAlarmEvent.newBuilder()
				.setUserType("-1")
				.setAdditionalData("")
				.setLocalTime("")
				.setLocalMsec("")
				.setConvertString("")
				.build();
	}
}
