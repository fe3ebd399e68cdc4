/*
 * Static helpers over RpStruct messages: ordering two DateTime values by packing their fields into
 * decimal integers, testing for an all-zero DateTime, measuring a Rect, and reading single bits or
 * groups of bits from an int camera attribute mask.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.rp.RpStruct;

public class RpCalcHelper {
	
	/**
	 * @brief a, b 의 날짜를 비교한다. 
	 * @param a 기준 DateTime 객체
	 * @param b 비교될 DateTime 객체
	 * @return <p>0 :: a == b</p>
	 * 		<p>1 :: a < b</p>
	 * 		<p>-1 :: a > b</p>
	 */
	public static int compareDateTime(RpStruct.DateTime a, RpStruct.DateTime b) {
		//------------------------------------------------
		// year을 더한다
		//------------------------------------------------
		int a_yearQuad = 10000;
		int a_yearValue = a_yearQuad * a.getYear();
		int b_yearQuad = 10000;
		int b_yearValue = b_yearQuad * b.getYear();
		//------------------------------------------------
		// month을 더한다
		//------------------------------------------------
		int a_monthQuad = 100;
		int a_monthValue = a_monthQuad * a.getMonth();
		int b_monthQuad = 100;
		int b_monthValue = b_monthQuad * b.getMonth();
		//------------------------------------------------
		// day을 더한다
		//------------------------------------------------
		int a_dayQuad = 1;
		int a_dayValue = a_dayQuad * a.getDay();
		int b_dayQuad = 1;
		int b_dayValue = b_dayQuad * b.getDay();
		
		// Date packs as year * 10000 + month * 100 + day, so year 7, month 3, day 5 gives 70305;
		// order holds while month and day stay below 100 and year keeps the product within int.
		int a_sum = a_yearValue + a_monthValue + a_dayValue;
		int b_sum = b_yearValue + b_monthValue + b_dayValue;
	
		//------------------------------------------------
		// hour을 더한다
		//------------------------------------------------
		int a_hourQuad = 10000;
		int a_hourValue = a_hourQuad * a.getHour();
		int b_hourQuad = 10000;
		int b_hourValue = b_hourQuad * b.getHour();
		//------------------------------------------------
		// minute을 더한다
		//------------------------------------------------
		int a_minuteQuad = 100;
		int a_minuteValue = a_minuteQuad * a.getMinute();
		int b_minuteQuad = 100;
		int b_minuteValue = b_minuteQuad * b.getMinute();
		//------------------------------------------------
		// second을 더한다
		//------------------------------------------------
		int a_secondQuad = 1;
		int a_secondValue = a_secondQuad * a.getSecond();
		int b_secondQuad = 1;
		int b_secondValue = b_secondQuad * b.getSecond();
		
		// Time packs the same way, so 13:05:09 gives 130509; it is kept apart from the date sum.
		int a_time_sum = a_hourValue + a_minuteValue + a_secondValue;
		int b_time_sum = b_hourValue + b_minuteValue + b_secondValue;
		
		// Date decides first and time only breaks a tie; the sign is the reverse of compareTo, so
		// 1 means a is earlier.
		if (a_sum == b_sum) {
			if (a_time_sum == b_time_sum) {
				return 0;
			} else if (a_time_sum > b_time_sum) {
				return -1;
			} else {
				return 1;
			}
		} else if (a_sum > b_sum) {
			return -1;
		} else {
			return 1;
		}
	}
	
	/**
	 * True only when all six fields are zero, as built by RpStructGenerator.zeroDateTime.
	 */
	public static boolean isZeroDateTime(RpStruct.DateTime in) {
		return in.getYear() == 0 && in.getMonth() == 0 && in.getDay() == 0
				&& in.getHour() == 0 && in.getMinute() == 0 && in.getSecond() == 0;
	}
	
	public static float rectWidth(RpStruct.Rect in) {
		return in.getRight() - in.getLeft();
	}
	
	public static float rectHeight(RpStruct.Rect in) {
		return in.getBottom() - in.getTop();
	}
	
	/**
	 * Float division, so zero height gives infinity or NaN instead of an exception; a 4 by 2 rect
	 * gives 2.0.
	 */
	public static float rectRatio(RpStruct.Rect in) {
		float width = rectWidth(in);
		float height = rectHeight(in);
		return width / height;
	}
	
	public static boolean isZoomable(int cameraAttribute) {
		return (cameraAttribute & 2) > 0;
	}
	
	public static boolean isFocusable(int cameraAttribute) {
		return (cameraAttribute & 4) > 0;
	}
	
	public static boolean isIrisEnabled(int cameraAttribute) {
		return (cameraAttribute & 8) > 0;
	}
	
	public static boolean isPresetEnabled(int cameraAttribute) {
		return (cameraAttribute & 32) > 0;
	}
	
	public static boolean isPanTiltEnabled(int cameraAttribute) {
		return (cameraAttribute & 1) > 0;
	}
	
	/**
	 * 303 is 256 + 32 + 8 + 4 + 2 + 1, so any of the autofocus, preset, iris, focus, zoom or
	 * pan/tilt bits makes this true.
	 */
	public static boolean isPTZEnabled(int cameraAttribute) {
		return (cameraAttribute & 303) > 0;
	}
	
	public static boolean isAutoFocusable(int cameraAttribute) {
		return (cameraAttribute & 256) > 0;
	}
	
	public static boolean isVelocityMove(int cameraAttribute) {
		return (cameraAttribute & 16384) > 0;
	}
}
