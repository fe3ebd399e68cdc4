/*
 * Lists the devices that support two-factor authentication and lets the user verify, register or
 * unregister each one, rename this phone, or rescan every device. Rows live in the items list
 * shared with TfaSiteAdapter, so every change mutates items and then calls notifyDataSetChanged. A
 * rescan is a loop: continueScan requests one scan, and the scanner's onScanFinished updates that
 * device and calls continueScan again. When no named device remains, the loop rebuilds the rows.
 * Verification and registration go through the shared TfaAuthenticator, whose callbacks hide the
 * progress overlay and refresh the affected row.
 */
package com.zennenor.android.rasmobile.tfa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.ui.animation.BaseActivity;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.tfa.DeviceNameDialogListener;
import app.tfa.EmptyDialogListener;
import app.tfa.ScanStartRunnable;
import app.tfa.TfaAuthenticator;
import app.tfa.TfaSiteAdapter;
import app.tfa.TfaSiteItem;
import app.ui.progress.ProgressOverlay;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.device.RjAdmin;
import com.zennenor.android.redx.device.RjScan;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the adapter's row actions, the authenticator's result callback and the scanner's
 * listener, so all three report back into this one activity.
 */
public final class TFAListActivity extends BaseActivity implements TfaSiteAdapter.OnTfaActionListener, TfaAuthenticator.TfaResultCallback, RjScan.RjScanListener {
    /**
     * One authenticator serves every row; onRegister and cancel write its fields directly.
     */
    public final TfaAuthenticator authenticator = new TfaAuthenticator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.layout_activity_tfalist, true);

        ((AppCompatTextView) findCachedView(ViewIds.commonTopTitle)).setText(getString(R.string.RS_2FA));
        ((LinearLayout) findCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TFAListActivity.this.finish();
            }
        });

         ((AppCompatTextView)findCachedView(ViewIds.tfaDeviceNameText)).setText(String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppConfig.INSTANCE.getDeviceModel()));
        ((ConstraintLayout) findCachedView(ViewIds.tfaDeviceNameLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showDeviceNameDialog(TFAListActivity.this);
            }
        });

        ((ConstraintLayout)findCachedView(ViewIds.tfaDeviceListUpdateLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                reloadList(TFAListActivity.this);
            }
        });

        // A row exists only for devices with supportTwoFactorAuth. isDirty true shows as
        // registered and false as not registered; continueScan and updateDeviceItem apply the same
        // rule.
        for(DeviceEntry device : DeviceRepository.devices) {
            if(device.supportTwoFactorAuth) {
                final TfaSiteItem.TfaStatus status = device.isDirty ? TfaSiteItem.TfaStatus.TFA_STATUS_REGISTERED : TfaSiteItem.TfaStatus.TFA_STATUS_NOT_REGISTERED;
                items.add(new TfaSiteItem(device.primaryKey, device.name, status));
            }
        }

        // The adapter receives the items list itself, so later changes to items appear once
        // notifyDataSetChanged is called.
        adapter = new TfaSiteAdapter(this, R.layout.layout_item_tfa, items, this);
        ((RecyclerView) findCachedView(ViewIds.tfaDeviceRecyclerView)).setAdapter(adapter);
        ((RecyclerView) findCachedView(ViewIds.tfaDeviceRecyclerView)).setLayoutManager(new LinearLayoutManager(this));
    }

    public static final void showDeviceNameDialog(TFAListActivity activity) {
        // The field starts out holding the current device model. It is passed, together with the
        // activity, to the OK button's listener.
        final EditText editNameView = new EditText(activity);
        editNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editNameView.setText(AppConfig.INSTANCE.getDeviceModel());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(R.string.RS_DEVICE_NAME);
        builder.setView(editNameView);
        builder.setPositiveButton(R.string.RS_OK, new DeviceNameDialogListener(activity, editNameView));
        builder.setNegativeButton(R.string.RS_CANCEL, EmptyDialogListener.INSTANCE);
        builder.show();
    }

    /**
     * Set by cancel and never reset here. Once true, scan results no longer update devices, and
     * the next continueScan goes straight to rebuilding the list.
     */
    public boolean cancelled;
    public ArrayList<TfaSiteItem> items = new ArrayList<>();
    public TfaSiteAdapter adapter;

    /**
     * Primary key of the device whose scan is in flight; -1 until continueScan starts the first
     * scan.
     */
    public int pendingDeviceId = -1;
    /**
     * Number of scans finished so far, used for the n/total progress text.
     */
    public int scanCount;

    public static final void reloadList(TFAListActivity activity) {
        // Starts a rescan by posting ScanStartRunnable to the UI thread.
        activity.runOnUiThread(new ScanStartRunnable(activity));
    }

    @Override
    public void onDeviceAuthenticated(RpStruct.DeviceInfo info) {
    }

    @Override
    public void onScanFinished(boolean success, RpType.ScanFinishReason reason, final RpStruct.DeviceInfo deviceInfo) {
        // Runs on the UI thread because the work touches shared fields and ends by updating views.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Counted even on failure or cancel, so the progress text advances once per
                // finished scan.
                scanCount++;

                DeviceEntry device;
                if(success && !cancelled) {
                    // The finished scan belongs to pendingDeviceId. Only that device's
                    // supportTwoFactorAuth is refreshed from the reported info, then the
                    // repository is updated and saved.
                    device = DeviceRepository.INSTANCE.findByPrimaryKey(pendingDeviceId);
                    device.supportTwoFactorAuth = deviceInfo.getIsSupport2FA();
                    DeviceRepository.INSTANCE.updateDevice(device);
                    DeviceRepository.INSTANCE.saveDevices();
                }

                // Moves on to the next device whether or not this scan succeeded.
                TFAListActivity.continueScan(TFAListActivity.this);
            }
        });
    }

    /**
     * Each call does one of two things. It starts one more scan, or, when nextDevice returns an
     * entry with an empty name or the activity is cancelled, it ends the loop by hiding progress
     * and rebuilding the rows.
     */
    public static final void continueScan(TFAListActivity activity) {
        DeviceEntry device = DeviceRepository.INSTANCE.nextDevice();
        if(device.name.length() > 0 && !activity.cancelled) {
            activity.pendingDeviceId = device.primaryKey;
            // FEN-addressed devices use the FEN scan type and all others IPv4. Both pass the same
            // address, port and server fields.
            RpType.ScanType scanType = device.isFenAddressType ? RpType.ScanType.SCAN_TYPE_FEN : RpType.ScanType.SCAN_TYPE_IPV4;
            RjScan.getInstance().requestScan(scanType, device.address, device.portWatch, device.fenServerAddress, device.fenServerPort);

            // Shows the number of the scan just started; for example, scanCount 2 with 5 devices
            // gives "3/5".
            final String progressText = String.format("%d/%d", activity.scanCount + 1, DeviceRepository.INSTANCE.deviceCount());
            ProgressOverlay overlay = activity.progressOverlay;
            if(overlay != null) {
                overlay.setMessage(progressText);
            }
        } else {
            activity.setProgressVisible(false);

            // Rebuilt from scratch because scans may have switched supportTwoFactorAuth on or off
            // for any device.
            activity.items.clear();
            for(DeviceEntry scannedDevice : DeviceRepository.devices) {
                if(scannedDevice.supportTwoFactorAuth) {
                    final TfaSiteItem.TfaStatus status = scannedDevice.isDirty ? TfaSiteItem.TfaStatus.TFA_STATUS_REGISTERED : TfaSiteItem.TfaStatus.TFA_STATUS_NOT_REGISTERED;

                    activity.items.add(new TfaSiteItem(scannedDevice.primaryKey, scannedDevice.name, status));
                }
            }

            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the row for deviceId. The loop has no break, so the last matching row wins; if nothing
     * matches, nothing changes.
     */
    public static final void updateDeviceItem(TFAListActivity activity, int deviceId) {
        int pos = 0;
        int targetPos = -1;
        for (TfaSiteItem model : activity.items) {
            if(model.id == deviceId) {
                targetPos = pos;
            }
            pos ++;
        }

        if(targetPos >= 0) {
            final DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(deviceId);
            // Devices the repository reports as new are left untouched.
            if(DeviceRepository.INSTANCE.isNewDevice(device)) {
                return;
            }

            // A device that no longer supports 2FA loses its row; otherwise only its status is
            // recomputed from isDirty.
            if(device.supportTwoFactorAuth) {
                activity.items.get(targetPos).status = device.isDirty ? TfaSiteItem.TfaStatus.TFA_STATUS_REGISTERED : TfaSiteItem.TfaStatus.TFA_STATUS_NOT_REGISTERED;
            } else {
                activity.items.remove(targetPos);
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    public HashMap viewCache;

    @Override
    public void cancel() {
        // Sets the flags read by the scan loop and the authenticator, then disconnects the admin
        // connection held in the authenticator's connectResult.
        this.cancelled = true;

        TfaAuthenticator authn = this.authenticator;
        authn.cancelled = true;
        RjAdmin.getInstance().disconnect(authn.connectResult);
    }

    @Override
    public void onUnregister(int deviceId) {
        // Walks every row. Each match is shown as not registered, and its device's isDirty is
        // cleared and saved; a device reported as new ends the walk without a save.
        Iterator<TfaSiteItem> iterator = this.items.iterator();

        do {
            if(!iterator.hasNext()) {
                return;
            }

            TfaSiteItem item = iterator.next();
            if(!(item.id == deviceId)) {
                continue;
            }

            // The row is changed before the repository, so it shows not registered even when the
            // device turns out to be new.
            item.status = TfaSiteItem.TfaStatus.TFA_STATUS_NOT_REGISTERED;
            this.adapter.notifyDataSetChanged();
            DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(deviceId);
            if(DeviceRepository.INSTANCE.isNewDevice(device)) {
                break;
            }

            device.isDirty = false;
            DeviceRepository.INSTANCE.saveDevices();
        } while (true);
    }

    @Override
    public void onVerify(final int deviceId) {
        // Progress is shown before verification starts, and onVerificationDone hides it again.
        showProgress("", true, getString(R.string.RS_CANCEL), false);

        authenticator.startVerification(this, deviceId);
    }

    @Override
    public void onRegister(final int deviceId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.RS_2FA);
        builder.setMessage(getString(R.string.RS_TFA_WARNING_DESCRIPTION));
        builder.setPositiveButton(R.string.RS_OK, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                TFAListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        TFAListActivity.this.showProgress("", true, TFAListActivity.this.getString(R.string.RS_CANCEL), false);
                    }
                });
                // The request type and callback are set before connect, so the result comes back
                // to this activity as a registration.
                TfaAuthenticator authn = TFAListActivity.this.authenticator;
                authn.requestType = TfaAuthenticator.TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION;
                authn.callback = TFAListActivity.this;
                authn.connect(deviceId);
            }
        });
        // TFADismissListener does nothing, so Cancel only closes the dialog.
        builder.setNegativeButton(R.string.RS_CANCEL, TFADismissListener.INSTANCE).show();
    }

    @Override
    public void onVerificationDone(final int deviceId, final boolean success, boolean updateItem, final String message) {
        // Hides the overlay, refreshes the device's row when updateItem is true, and shows the
        // message as a toast only on failure.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TFAListActivity.this.setProgressVisible(false);
                if(updateItem) {
                    TFAListActivity.updateDeviceItem(TFAListActivity.this, deviceId);
                }

                if (!success) {
                    Toast.makeText(TFAListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRegistrationDone(final int deviceId, final boolean success, boolean updateItem, final String message) {
        // Handled the same way as onVerificationDone.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TFAListActivity.this.setProgressVisible(false);
                if(updateItem) {
                    TFAListActivity.updateDeviceItem(TFAListActivity.this, deviceId);
                }

                if (!success) {
                    Toast.makeText(TFAListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void goBack() {
        finish();
    }

    /**
     * Calls findViewById only for ids not yet cached. A null result is stored but reads back as
     * null, so that id is looked up again next time.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(id);
        if(view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the shared scanner's listener, so the scanner no longer holds this destroyed
        // activity as its listener.
        RjScan.getInstance().setListener(null);
    }
}
