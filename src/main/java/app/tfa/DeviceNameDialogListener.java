/*
 * Handles a dialog button by storing the text in the given field as the device model in the app
 * settings and saving the settings. It then rewrites the device-name label on the TFA list screen
 * from the stored value.
 */
package app.tfa;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.tfa.TFAListActivity;

import app.resource.ids.ViewIds;
import app.ras.settings.AppConfig;

/**
 * 디바이스 이름 변경
 */
public final class DeviceNameDialogListener implements DialogInterface.OnClickListener {
    public final TFAListActivity activity;
    public final EditText input;

    public DeviceNameDialogListener(TFAListActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        /* Update preference */
        AppConfig.INSTANCE.getSettings().deviceModel = input.getText().toString();
        // Saving here persists the new name before the label is updated. The label below reads the
        // name back through getDeviceModel, not from the field.
        AppConfig.INSTANCE.save();

        /* 화면 표시 업데이트 */
        AppCompatTextView deviceNameTextView = (AppCompatTextView) activity.findCachedView(ViewIds.tfaDeviceNameText);
        // The label has the form "<localized device-name caption> : <model>", so a stored model of
        // "Phone A" shows as "<caption> : Phone A".
        deviceNameTextView.setText(String.format("%s : %s", activity.getString(R.string.RS_DEVICE_NAME), AppConfig.INSTANCE.getDeviceModel()));
    }
}
