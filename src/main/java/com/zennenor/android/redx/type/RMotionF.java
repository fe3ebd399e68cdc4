/*
 * Holds a motion as an array of RPointF that is in practice one or two points, and compares it
 * with a reference motion to produce a direction code. One-point pairs give 0 to 7 from axis
 * offsets, two-point pairs give 8 or 9 from the change in spacing, and within-threshold or
 * mismatched counts give 16 or 17. The parcel form is the point count followed by each point's
 * coordinates, written and read in the same order.
 */
package com.zennenor.android.redx.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Arrays;
import java.util.Locale;

@JNIimplement
public class RMotionF implements Parcelable {
	//region JNI Members.
	
	@JNIimplement
	public RPointF[] _points = new RPointF[0];
	
	//endregion JNI Members.
	
	public static final Creator<RMotionF> CREATOR = new Creator<RMotionF>() {
		@Override
		public RMotionF createFromParcel(Parcel source) {

			return new RMotionF(source);
		}

		@Override
		public RMotionF[] newArray(int size) {

			return new RMotionF[size];
		}
	}; 
	
	//region Constructor/Destructor.

	@JNIimplement
	public RMotionF() {
	}

	public RMotionF(double x, double y) {
		
		setPoint(x, y);
	}

	public RMotionF(double x1, double y1, double x2, double y2) {
		
		setPoint(x1, y1, x2, y2);
	}
	
	public RMotionF(RPointF pt) {
		
		this(pt.x(), pt.y());
	}

	public RMotionF(RPointF pt1, RPointF pt2) {
		
		this(pt1.x(), pt1.y(), pt2.x(), pt2.y());
	}

	public RMotionF(RMotionF motion) {
		
		setPoint(motion);
	}
	
	public RMotionF(Parcel source) {
		
		// Same layout as writeToParcel: count, then each point's coordinates.
		readFromParcel(source);
	}

	@Override
	public RMotionF clone() {
		
		// Copies coordinates into new RPointF objects for one or two points. Any other count
		// leaves the clone with an empty array.
		return new RMotionF(this);
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	//endregion Constructor/Destructor.
	
	//region API.

	public double distance() {
		
		// Only the first two points count; with fewer than two the result is 0.
		double distance = 0;

		if (_points.length >= 2) {
			RPointF pt1 = _points[0];
			RPointF pt2 = _points[1];

			distance = pt1.distance(pt2);
		}

		return distance;
	}

	public int getDirection(RMotionF ref, double baseError) {
		
		if (this.pointNum() == 1 && ref.pointNum() == 1) {
			return getDirectionPoint1(ref, baseError);
		} else if (this.pointNum() == 2 && ref.pointNum() == 2) {
			return getDirectionPoint2(ref, baseError);
		}

		// Reached when the point counts differ or are not 1 or 2; for example, a 1-point motion
		// against a 2-point reference.
		return 16;
	}

	public void normalize(double xDivider, double yDivider) {
		
		for (RPointF pt : _points) {
			// Divides each point in place. A zero divider yields infinity or NaN under double
			// arithmetic.
			pt.normalize(xDivider, yDivider);
		}
	}

	public RPointF point(int index) {

		return _points[index];
	}
	
	public int pointNum() {
		
		return _points.length;
	}

	public RPointF[] points() {
		
		// Returns the internal array itself, so edits through it change this motion.
		return _points;
	}
	
	//endregion API.

	//region Overriding Functions.

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_points.length);
		for (int i = 0; i < _points.length; i++) {
			_points[i].writeToParcel(dest, flags);
		}
	}

	//endregion Overriding Functions.
	
	//region Supporters.
	
	public void readFromParcel(Parcel source) {
		
		int size = source.readInt();
		// Replaces the whole array using the count read first; each point then consumes two
		// doubles.
		_points = new RPointF[size];
		for(int i=0; i<size; i++) {
			RPointF pt = new RPointF();
			pt.readFromParcel(source);
			_points[i] = pt;
		}
	}

	public boolean resetPoint(int index, double x, double y) {
		
		// Only indices below the current length are accepted. The array never grows, and the
		// existing RPointF is changed in place.
		if (index < _points.length) {
			_points[index].set(x, y);
		} else {
			return false;
		}

		return true;
	}
	
	public boolean resetPoint(int index, RPointF pt) {
		
		return resetPoint(index, pt.x(), pt.y());
	}

	public boolean resetPoint(RMotionF motion) {
		
		RPointF[] pt = motion.points();

		// Stops at the first index this motion lacks. If this has 1 point and motion has 2, point
		// 0 is updated and false is returned.
		for (int i = 0; i < pt.length; i++) {
			if (!resetPoint(i, pt[i])) {
				return false;
			}
		}

		return true;
	}
	
	public void setPoint(double x, double y) {
		
		_points = new RPointF[1];
		_points[0] = new RPointF(x, y);
	}

	public void setPoint(double x1, double y1, double x2, double y2) {
		
		_points = new RPointF[2];
		_points[0] = new RPointF(x1, y1);
		_points[1] = new RPointF(x2, y2);
	}
	
	public void setPoint(RMotionF motion) {
		
		// Point counts other than 1 or 2 leave _points unchanged.
		if (motion.pointNum() == 1) {
			setPoint(motion.point(0).x(), motion.point(0).y());
		} else if (motion.pointNum() == 2) {
			setPoint(motion.point(0).x(), motion.point(0).y(), motion.point(1).x(), motion.point(1).y());
		}
	}

	private int getDirectionPoint1(RMotionF ref, double baseError) {
		
		// Direction code from the sign of each axis offset beyond the threshold; 16 when none applies.
		int dir = 16;

		// Offsets are this minus ref, and comparisons are strict. With baseError 1, this at (5,0)
		// and ref at (0,0), xError is 5 and yError is 0, giving 6. An offset exactly equal to
		// baseError matches no branch and gives 16.
		double xError = this.point(0).distanceX(ref.point(0));
		double yError = this.point(0).distanceY(ref.point(0));

		if (xError > baseError && Math.abs(yError) < baseError) {
			dir = 6;
		}
		else if (xError < -baseError && Math.abs(yError) < baseError) {
			dir = 2;
		}
		else if (yError > baseError && Math.abs(xError) < baseError) {
			dir = 0;
		}
		else if (yError < -baseError && Math.abs(xError) < baseError) {
			dir = 4;
		}
		else if (xError > baseError && yError > baseError) {
			dir = 7;
		}
		else if (xError > baseError && yError < -baseError) {
			dir = 5;
		}
		else if (xError < -baseError && yError > baseError) {
			dir = 1;
		}
		else if (xError < -baseError && yError < -baseError) {
			dir = 3;
		}

		return dir;
	}

	private int getDirectionPoint2(RMotionF ref, double baseError) {
		
		// Pinch code from the change in distance between the two points; 17 when within the threshold.
		int dir = 17;

		// Positive when this motion's points are closer together than ref's. With ref 10 apart,
		// this 4 apart and baseError 2, distError is 6, giving 9.
		double distError = ref.distance() - this.distance();

		if (distError > baseError) {
			dir = 9;
		}
		else if (distError < -baseError) {
			dir = 8;
		}

		return dir;
	}
	
	@Override
    public String toString() {
		
        return String.format(Locale.getDefault(), "[RMotionF](%s)", Arrays.toString(_points));
    }
	
	//endregion Supporters.
}
