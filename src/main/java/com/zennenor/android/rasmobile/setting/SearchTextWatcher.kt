/*
 * Passes the search field's text to the device adapter's filter, but only while that field has
 * focus. Text changes made while the field is unfocused therefore leave the list unfiltered. The
 * before and on change callbacks are left empty.
 */
package com.zennenor.android.rasmobile.setting

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.device.select.DeviceAdapter
import app.resource.ids.ViewIds
import com.google.android.material.textfield.TextInputEditText

class SearchTextWatcher( val dialogView: View,
                         val deviceAdapter: DeviceAdapter ): TextWatcher {
    override fun afterTextChanged(s: Editable?)
    {
        if(dialogView.findViewById<TextInputEditText>(ViewIds.deviceSelectSearchEditText).isFocused)
            deviceAdapter.filter.filter(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        /* nothing to do */ }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        /* nothing to do */ }

}
