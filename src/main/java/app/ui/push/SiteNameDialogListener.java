/*
 * Positive-button handler for the rename-site dialog. It reads the entered name and does nothing
 * if the name is unchanged. A name already used by a device is rejected with a toast, and the
 * dialog is shown again. Otherwise the name is saved locally and the detail title updated. When
 * push is supported and the site's isLocal flag is set, the new name is also sent to the push
 * server. The dialog is held in a Ref.ObjectRef so the delayed reshow can reach it.
 */
package app.ui.push;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.data.push.PushRequestData;
import com.zennenor.android.rasmobile.data.push.PushResponse;
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;

import app.push.api.PushApi;
import app.push.api.PushService;
import app.push.api.ResultCallback;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.resource.ids.ViewIds;
import app.settings.AppSettings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import retrofit2.Call;

public final class SiteNameDialogListener implements DialogInterface.OnClickListener {
    public final SiteDetailActivity activity;
    public final View view;
    public final Ref.ObjectRef<AlertDialog> dialogHolder;

    public SiteNameDialogListener(final SiteDetailActivity activity, final View view, final Ref.ObjectRef<AlertDialog> dialogHolder) {
        this.activity = activity;
        this.view = view;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final TextInputEditText editText = view.findViewById(ViewIds.dialogInputText);
        final String nameFromTextInput = String.valueOf(editText.getText());

        // Intrinsics.areEqual is null-aware and exact, so an identical name leaves storage, title
        // and push server untouched.
        if (Intrinsics.areEqual(nameFromTextInput, activity.siteInfo.name)) {
            return;
        }

        if (DeviceRepository.INSTANCE.hasDeviceNamed(nameFromTextInput)) {
            // Clicking a button dismisses an AlertDialog, so the dialog is shown again after 100
            // ms to let the user pick another name.
            Toast.makeText(activity, R.string.RS_SAVE_ERROR_DUPLICATESITENAME, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(
                    new Runnable() {

                        @Override
                        public final void run() {
                            // The element is read when the runnable fires, so it must have been
                            // assigned by then.
                            dialogHolder.element.show();
                        }
                    },
                    100
            );
        } else {
            // The name is saved and shown before any push check, so the rename holds locally even
            // when the server call is skipped.
            activity.siteInfo.name = nameFromTextInput;
            final DeviceEntry device = activity.siteInfo;
            DeviceRepository.INSTANCE.updateDevice(device);
            DeviceRepository.INSTANCE.saveDevices();

            final AppCompatTextView detailTitle = (AppCompatTextView) activity.findViewCached(ViewIds.detailTitleText);
            detailTitle.setText(activity.siteInfo.name);

            if (!AppSettings.isSupportPush()) {
                return;
            }

            DeviceEntry siteInfo = activity.siteInfo;
            // Only sites with isLocal set go on to the server call, and a deviceType of 900 is
            // excluded as well.
            if (!siteInfo.isLocal || siteInfo.deviceType == 900) {
                return;
            }

            // The loading state shown here is cleared by the callback below on any reply. The
            // callback ignores success, code and message.
            activity.showLoading();
            final DeviceEntry deviceEntry = activity.siteInfo;

            final PushApi.PushCallback callback = new PushApi.PushCallback() {
                @Override
                public void onResult(final boolean success, final int resultCode, final String message, final String email) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            activity.setLoading(false);
                        }
                    });
                }
            };

            // Sends the phone's Android id and the platform tag "ANDROID", the app's device id,
            // the site's primary key as text, and the new name.
            final PushRequestData.EditPushDevice request = new PushRequestData.EditPushDevice(
                    AppSettings.getAndroidId(),
                    "ANDROID",
                    AppConfig.INSTANCE.getDeviceId(),
                    String.valueOf(deviceEntry.primaryKey),
                    nameFromTextInput
            );

            final PushService service = PushApi.service;
            final Call<PushResponse.PushResponseData> editPushDevice;
            // When PushApi.service is null, no request is made.
            if (service != null) {
                editPushDevice = service.editPushDevice(request);
            } else {
                editPushDevice = null;
            }

            if (editPushDevice != null) {
                // The request runs asynchronously. callback is wrapped in a ResultCallback, which
                // enqueue takes as the retrofit callback.
                editPushDevice.enqueue(new ResultCallback(callback));
            }
        }
    }
}
