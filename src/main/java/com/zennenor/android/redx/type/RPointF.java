/*
 * Mutable 2D point with double coordinates. Offsets are this minus the other point, and distance
 * is Euclidean. It is parceled as x then y, and both readFromParcel and the Parcel constructor
 * read in that order.
 */
package com.zennenor.android.redx.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public class RPointF implements Parcelable {
	//region JNI Members.

	@JNIimplement
	public double _x = 0d;
	@JNIimplement
	public double _y = 0d;

	//endregion JNI Members.
	
	//region Implementation of Parcelable interface.
	
	public static final Creator<RPointF> CREATOR = new Creator<RPointF>() {
		@Override
		public RPointF createFromParcel(Parcel source) {

			return new RPointF(source);
		}

		@Override
		public RPointF[] newArray(int size) {

			return new RPointF[size];
		}
	};
	
	/**
	 * Must read x before y to match writeToParcel.
	 */
	public void readFromParcel(Parcel source) {
		
		_x = source.readDouble();
		_y = source.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(_x);
		dest.writeDouble(_y);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	//endregion Implementation of Parcelable interface.

	//region Constructor/Destructor.

	@JNIimplement
	public RPointF() {
		super();
	}

	public RPointF(double x, double y) {
		super();
		set(x, y);
	}
	
	public RPointF(Parcel source) {
		
		_x = source.readDouble();
		_y = source.readDouble();
	}
	
	//endregion Constructor/Destructor.
	
	//region API.

	public double distance(RPointF val) {

		// For example, (3,4) against (0,0) gives sqrt(9+16) = 5.
		return Math.sqrt((this.distanceX(val) * this.distanceX(val)) + (this.distanceY(val) * this.distanceY(val)));
	}

	public double distanceX(RPointF val) {

		// Signed: positive when this point lies to the right of val in x.
		return _x - val.x();
	}

	public double distanceY(RPointF val) {

		return _y - val.y();
	}

	public double x() {

		return _x;
	}

	public double y() {

		return _y;
	}

	public void normalize(double xDivider, double yDivider) {
		
		// Divides in place; a zero divider yields infinity or NaN.
		_x /= xDivider;
		_y /= yDivider;
	}
	
	public void set(double x, double y) {
		
		_x = x;
		_y = y;
	}
	
	public void set(RPointF val) {
		
		_x = val.x();
		_y = val.y();
	}
	
	//endregion API.

	//region Supporters.
	
	@Override
    public String toString() {
        // Prints two decimals using the default locale, so the decimal separator can be a comma.
        return String.format(Locale.getDefault(), "[RPointF](%2.2f)(%2.2f)", _x, _y);
    }
    
    //endregion Supporters.
}
