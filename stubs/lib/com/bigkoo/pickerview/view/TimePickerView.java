/*
 * A small replacement for Android-PickerView (com.contrarywind), a library the registry does not
 * serve: only the members the app calls. The wheels are the framework's NumberPicker.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import picker.listener.OnTimeChangedListener;

/**
 * A date/time picker: one wheel per field that PickerOptions.type asks for, shown in a dialog
 * (centred when isDialog, else at the bottom of the screen).
 */
public class TimePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /** The app's own addition: told whenever a wheel moves. */
    public OnTimeChangedListener timeChangedListener;

    private final PickerOptions options;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar current = Calendar.getInstance(Locale.getDefault());
    private final View rootView;
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        if (options.date != null) {
            current.setTimeInMillis(options.date.getTimeInMillis());
        }

        ViewGroup container;
        if (options.layoutRes != 0) {
            rootView = LayoutInflater.from(context).inflate(options.layoutRes, null, false);
            container = rootView.findViewById(context.getResources().getIdentifier("timepicker", "id", context.getPackageName()));
        } else {
            rootView = container = new LinearLayout(context);
        }
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setGravity(Gravity.CENTER);
        }

        String[] labels = {options.label_year, options.label_month, options.label_day,
                options.label_hours, options.label_minutes, options.label_seconds};
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(context);
            final String label = labels[i] == null ? "" : labels[i];
            final String pattern = i == 0 ? "%d" : "%02d";
            wheel.setFormatter(value -> String.format(Locale.US, pattern, value) + label);
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged());
            wheel.setVisibility(options.type != null && i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
            container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        wheels[0].setMinValue(START_YEAR);
        wheels[0].setMaxValue(END_YEAR);
        wheels[1].setMinValue(1);
        wheels[1].setMaxValue(12);
        wheels[3].setMaxValue(23);
        wheels[4].setMaxValue(59);
        wheels[5].setMaxValue(59);
        showCurrent();

        if (options.customListener != null) {
            options.customListener.customLayout(rootView);
        }
    }

    /** Puts current on the wheels; the day wheel spans the current month. */
    private void showCurrent() {
        wheels[2].setMinValue(1);
        wheels[2].setMaxValue(current.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 6; i++) {
            int value = current.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i].setValue(Math.max(wheels[i].getMinValue(), Math.min(wheels[i].getMaxValue(), value)));
        }
    }

    private void onWheelChanged() {
        int day = wheels[2].getValue();
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.YEAR, wheels[0].getValue());
        current.set(Calendar.MONTH, wheels[1].getValue() - 1);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        current.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
        current.set(Calendar.MINUTE, wheels[4].getValue());
        current.set(Calendar.SECOND, wheels[5].getValue());
        showCurrent();
        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(current.getTime());
        }
    }

    /**
     * The picker always opens as a Dialog here, which is only laid out at the bottom when isDialog
     * is false; the library, in that case, attaches its view to the activity's decor view instead
     * of using a Dialog.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(options.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.setCancelable(options.cancelable);
            dialog.setCanceledOnTouchOutside(options.cancelable);
            Window window = dialog.getWindow();
            if (window != null && !options.isDialog) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Hands the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        // rootView is handed on as the listener's View, whereas the library passes the view it
        // recorded from the last click on the picker.
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(new Date(current.getTimeInMillis()), rootView);
        }
    }
}
