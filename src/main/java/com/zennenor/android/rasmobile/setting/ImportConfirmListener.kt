/*
 * Handles the OK button of the import device-selection dialog. It collects the devices whose
 * selected flag is set in the adapter and hands them to SettingActivity.saveDevices, which stores
 * them. What happens next depends on the activity's finishOnCancel flag. When the flag is set, a
 * toast reports how many devices were added, and the activity finishes at once unless a chosen
 * name appears in tfaList. In that case the finish waits until the follow-up 2FA notice dialog is
 * dismissed.
 */
package com.zennenor.android.rasmobile.setting

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import app.device.select.DeviceAdapter
import app.device.select.NoOpClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import java.util.ArrayList

class ImportConfirmListener( val builder: MaterialAlertDialogBuilder,
                             val activity: SettingActivity,
                             dialogView: View,
                             val adapter: DeviceAdapter,
                             val pushList: List<String>,
                             val tfaList: List<String> )
    : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // The save list is built from the selected flag on each ImportDevice. An empty list still
        // goes through saveDevices, which then adds nothing but still saves the repository.
        val selectedDeviceList: ArrayList<SettingActivity.ImportDevice> = ArrayList()
        for (device in adapter.devices) {
            if (device.selected) { selectedDeviceList.add(device) }
        }

        // get count
        var selectedDeviceCount: Int = selectedDeviceList.size

        // 선택된 장치 저장
        SettingActivity.saveDevices(activity, selectedDeviceList)

        // onCancel handling case, finish activity.
        if(activity.finishOnCancel)
        {
            // 추가된 장치 수 표시
            Toast.makeText(
                activity,
                String.format(
                    activity.getString(
                        R.string.RS_N_DEVICE_ADDED),
                        selectedDeviceCount ),
                Toast.LENGTH_SHORT)
                .show();

            // close current-activity, or once the 2FA notice below is read.
            if (selectedDeviceList.none { tfaList.contains(it.name) }) activity.finish();
        }

        var pushListName:ArrayList<String> = ArrayList()
        var tfaListName:ArrayList<String> = ArrayList()

        // Matching is by device name only, so every chosen device whose name appears in tfaList
        // counts toward the notice.
        for(item in selectedDeviceList)
        {
            if(pushList.contains(item.name)) { pushListName.add(item.name) }
            if(tfaList.contains(item.name)) { tfaListName.add(item.name) }
        }

        // The notice is shown whenever any chosen name is in tfaList, whatever finishOnCancel is.
        // Its dismiss listener performs the finish that was skipped above.
        if(tfaListName.size > 0)
        {
            // 추가된 장치 중 2FA 등록이 필요한 장치가 있음을 안내
            val message = activity.getString(R.string.RS_TFA_REGISTER_REQUIRED_DESCRIPTION)
            MaterialAlertDialogBuilder(builder.context)
                .setTitle("2FA")
                .setMessage(message)
                .setPositiveButton(R.string.RS_OK, NoOpClickListener.INSTANCE)
                .setOnDismissListener { if (activity.finishOnCancel) activity.finish() }.show()
        }
    }
}
