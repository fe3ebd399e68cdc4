/*
 * Copies the select-all checkbox's new checked state onto every device in the adapter, then
 * redraws the whole list.
 */
package com.zennenor.android.rasmobile.setting

import android.view.View
import app.device.select.DeviceAdapter
import com.google.android.material.checkbox.MaterialCheckBox

// 전체 선택 체크박스가 사용하는 리스너
class SelectAllClickListener( val deviceAdapter: DeviceAdapter): View.OnClickListener
{
    override fun onClick(v: View)
    {
        // The cast requires this listener to be attached to a MaterialCheckBox. The click has
        // already toggled the box when onClick runs.
        val checkBox: MaterialCheckBox = v as MaterialCheckBox

        val isChecked: Boolean = checkBox.isChecked

        for( index in 0 until deviceAdapter.devices.size )
            deviceAdapter.devices.get(index).selected = isChecked
        deviceAdapter.notifyDataSetChanged()
    }
}
