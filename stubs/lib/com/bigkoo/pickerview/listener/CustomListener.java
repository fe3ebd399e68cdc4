/*
 * A small replacement for Android-PickerView (com.contrarywind), a library the registry does not
 * serve: only the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Handed the picker's custom layout (PickerOptions.layoutRes) once it is inflated. */
public interface CustomListener {
    void customLayout(View v);
}
