/*
 * A small replacement for Android-PickerView (com.contrarywind), a library the registry does not
 * serve: only the members the app calls.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What a TimePickerView shows; the callers set the fields directly. */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public OnTimeSelectListener timeSelectListener;
    public CustomListener customListener;

    /** Which wheels are shown: year, month, day, hours, minutes, seconds. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /** The date the wheels start at; null means now. */
    public Calendar date;

    public String label_year, label_month, label_day, label_hours, label_minutes, label_seconds;

    /** A layout holding a LinearLayout with the id "timepicker", where the wheels go. */
    public int layoutRes;
    public Context context;

    public String textContentConfirm;
    public String textContentCancel;

    public boolean isDialog;
    public boolean cancelable = true;
    public boolean isCenterLabel;

    /**
     * buildType is ignored here, unlike Android-PickerView, which picks its default layout by it.
     */
    public PickerOptions(int buildType) {
    }
}
