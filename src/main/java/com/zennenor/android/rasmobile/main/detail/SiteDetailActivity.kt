/*
 * Shows and edits one stored site. onCreate loads the DeviceEntry whose primary key
 * ConnectionSession holds, closes at once if the repository treats it as new, then fills the
 * title, address, push and two-factor sections from it. Push on or off goes either to the site's
 * admin service through RjServiceAdmin (deviceType 900) or to PushApi, and the callback objects
 * from app/ui/push report back into this activity. Two-factor registration and verification run
 * through the authenticator field, and their results come back through onRegistrationDone or
 * onVerificationDone. siteInfo is the state that refreshTfa, updatePushView and those helpers
 * share.
 */
package com.zennenor.android.rasmobile.main.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import app.push.api.NullSafeResultCallback
import app.push.api.PushApi
import app.ras.device.DeviceEntry
import app.ras.device.DeviceRepository
import app.ras.settings.AppConfig
import app.resource.ids.ViewIds
import app.session.ConnectionSession
import app.settings.AppSettings
import app.site.ui.ConnectionInfoFactory
import app.tfa.TfaAuthenticator
import app.ui.animation.BaseActivity
import app.ui.push.ActivityRefreshRunnable
import app.ui.push.AdminPushOffListener
import app.ui.push.AdminPushOnListener
import app.ui.push.NoOpClickListener
import app.ui.push.PushOffCallback
import app.ui.push.PushOffResultCallback
import app.ui.push.PushOnCallback
import app.ui.push.PushOnResultCallback
import app.ui.push.SiteNameDialogListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.data.push.PushRequestData
import com.zennenor.android.rasmobile.push.PushListActivity
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.device.RjAdmin
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.service.RjServiceAdmin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * One site's details, opened for the site selected in ConnectionSession: rename, push on/off and
 * two-factor authentication.
 */
class SiteDetailActivity : BaseActivity(), TfaAuthenticator.TfaResultCallback {

    /** The stored entry of the site shown; the app/ui/push helpers update and save it. */
    @JvmField
    var siteInfo: DeviceEntry = DeviceEntry()

    /**
     * There is one authenticator per screen. Registration, verification and onProgressCancelled
     * all act on this same object, so cancelling touches whichever run is in progress.
     */
    val authenticator = TfaAuthenticator()

    companion object {
        /** Shows the two-factor state of the site: register while unregistered, refresh after. */
        @JvmStatic
        fun refreshTfa(activity: SiteDetailActivity) {
            // refreshTfa reads siteInfo's flags at call time, so it has to run again after
            // siteInfo is replaced or changed. onCreate calls it as its last step.
            val site = activity.siteInfo
            // Only the whole section hides when two-factor is unsupported. The text and both
            // buttons below are still set either way.
            activity.findViewById<LinearLayout>(R.id.detailTFALayout).visibility =
                if (site.supportTwoFactorAuth) View.VISIBLE else View.GONE
            // isDirty decides all three views. When it is true, the registered text shows,
            // Register is hidden and Verify is shown; when it is false, the reverse happens.
            // Exactly one of the two buttons is ever visible.
            activity.findViewById<AppCompatTextView>(R.id.detailTFAStatusText).text =
                activity.getString(if (site.isDirty) R.string.RS_TFA_REGISTERED else R.string.RS_TFA_NOT_REGISTERED)
            activity.findViewById<MaterialButton>(R.id.detailTFARegisterButton).visibility =
                if (site.isDirty) View.GONE else View.VISIBLE
            activity.findViewById<MaterialButton>(R.id.detailTFAVerifyButton).visibility =
                if (site.isDirty) View.VISIBLE else View.GONE
        }
    }

    /** Cancelling the two-factor progress drops its admin connection without a result. */
    override fun onProgressCancelled() {
        authenticator.cancelled = true
        // The disconnect targets the connection recorded in the authenticator's connectResult.
        RjAdmin.getInstance().disconnect(authenticator.connectResult)
    }

    override fun onBackAction() {
        // Back only finishes the screen and sets no result.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.layout_activity_site_detail, true)

        // MainActivity selects the site before opening this screen; layoutIndex is its primary key.
        siteInfo = DeviceRepository.INSTANCE.findByPrimaryKey(ConnectionSession.sessionData.layoutIndex)
        // If the repository treats the loaded entry as new, the screen closes before any view is
        // filled from it. The return stops the rest of onCreate from running after finish().
        if (DeviceRepository.INSTANCE.isNewDevice(siteInfo)) {
            finish()
            return
        }

        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = getString(R.string.RS_SITE_DETAIL)
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener { onBackAction() }

        findViewById<AppCompatTextView>(ViewIds.detailTitleText).text = siteInfo.name
        findViewById<AppCompatTextView>(R.id.detailAddressText).text = siteInfo.address
        findViewById<MaterialButton>(R.id.detailETCButton).setOnClickListener { showNameDialog() }

        // Model 900 is a service site, whose push goes through its admin service.
        val pushVisible = AppSettings.isSupportPush() && (siteInfo.supportPush || siteInfo.deviceType == 900)
        // The section needs app-wide push support and also either site push support or deviceType
        // 900. For example, a 900 site with supportPush false still shows it.
        findViewById<LinearLayout>(R.id.detailPushLayout).visibility = if (pushVisible) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.detailPushOnButton).setOnClickListener { requestPush(true) }
        findViewById<MaterialButton>(R.id.detailPushOffButton).setOnClickListener { requestPush(false) }
        findViewById<MaterialButton>(R.id.detailPushListTextButton).setOnClickListener {
            val intent = Intent(this, PushListActivity::class.java)
            // The site's primaryKey travels under this key string, which has to match what
            // PushListActivity reads.
            intent.putExtra("PUSH_LIST_SITE_KEY", siteInfo.primaryKey)
            startActivity(intent)
        }
        // The initial push state comes from isLocal, where true shows the site as enabled.
        updatePushView(siteInfo.isLocal)

        findViewById<MaterialButton>(R.id.detailTFARegisterButton).setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.RS_2FA)
                .setMessage(R.string.RS_TFA_WARNING_DESCRIPTION)
                .setPositiveButton(R.string.RS_OK) { _, _ ->
                    showProgress("", true, getString(R.string.RS_CANCEL), false)
                    // Each registration sets requestType and callback on the shared authenticator
                    // before connect(). The cancellable progress shown just before is what
                    // onProgressCancelled answers.
                    authenticator.requestType = TfaAuthenticator.TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION
                    authenticator.callback = this
                    authenticator.connect(siteInfo.primaryKey)
                }
                .setNegativeButton(R.string.RS_CANCEL, NoOpClickListener.instance)
                .show()
        }
        findViewById<MaterialButton>(R.id.detailTFAVerifyButton).setOnClickListener {
            showProgress("", true, getString(R.string.RS_CANCEL), false)
            // Verification sets neither field here. Instead it passes this activity straight to
            // startVerification.
            authenticator.startVerification(this, siteInfo.primaryKey)
        }
        refreshTfa(this)
    }

    /** Push on shows On as chosen, push off shows Off. */
    fun updatePushView(enabled: Boolean) {
        // Only the button that would change the current state is enabled. For example,
        // enabled=true disables On, enables Off and shows the enabled text.
        findViewById<MaterialButton>(R.id.detailPushOnButton).isEnabled = !enabled
        findViewById<MaterialButton>(R.id.detailPushOffButton).isEnabled = enabled
        findViewById<AppCompatTextView>(R.id.detailPushStatusText).text =
            getString(if (enabled) R.string.RS_ENABLED else R.string.RS_DISABLED)
    }

    fun showNameDialog() {
        // The view is inflated with a null parent because the dialog supplies its own container.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_single_text_input, null)
        view.findViewById<TextInputEditText>(ViewIds.dialogInputText).setText(siteInfo.name)
        // The listener shows the same dialog again when the name is taken.
        val dialogHolder = Ref.ObjectRef<AlertDialog>()
        // create() is used instead of show() so the dialog object lands in dialogHolder. The
        // holder goes to SiteNameDialogListener while still empty and is filled here, before the
        // dialog is shown.
        dialogHolder.element = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.RS_SITE_NAME)
            .setView(view)
            .setPositiveButton(R.string.RS_SAVE, SiteNameDialogListener(this, view, dialogHolder))
            .setNegativeButton(R.string.RS_CANCEL, NoOpClickListener.instance)
            .create()
        dialogHolder.element.show()
    }

    /**
     * Registers the site with the push server (or, for a service site, asks its admin service) and
     * flips isLocal when that succeeds.
     */
    fun requestPush(enable: Boolean) {
        // Unlike the two-factor progress, this one offers no cancel button.
        showProgress("", false, "", false)
        // For a service site, the listener matching enable is installed on the RjServiceAdmin
        // singleton before the connect below starts.
        if (siteInfo.deviceType == 900) {
            val info = ConnectionInfoFactory.instance
                .buildConnectInfo(siteInfo, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_SERVICE_ADMIN)
            if (enable) {
                RjServiceAdmin.getInstance().setListener(AdminPushOnListener(siteInfo.primaryKey, PushOnCallback(this)))
            } else {
                RjServiceAdmin.getInstance().setListener(AdminPushOffListener(PushOffCallback(this)))
            }
            // The FEN setup and connect run on the IO dispatcher. A non-FEN address connects
            // directly. If setFenServer fails, the matching callback's onFailure is called with an
            // unknown reason, still on that IO thread.
            CoroutineScope(Dispatchers.IO).launch {
                if (info.addressType != RpType.AddressType.ADDRESS_TYPE_FEN ||
                    RjCore.getInstance().setFenServer(info.fenServerAddress, info.fenServerPort)
                ) {
                    RjServiceAdmin.getInstance().connect(info, packageName, AppConfig.deviceId, false)
                } else if (enable) {
                    PushOnCallback(this@SiteDetailActivity).onFailure(RpType.RDisconnectReason.RDISCONNECT_REASON_UNKNOWN)
                } else {
                    PushOffCallback(this@SiteDetailActivity).onFailure(RpType.RDisconnectReason.RDISCONNECT_REASON_UNKNOWN)
                }
            }
            // The return keeps a service site from also going through PushApi.
            return
        }

        val service = PushApi.service
        // With no PushApi service, the progress is cleared and nothing is sent, so the push state
        // stays as it was.
        if (service == null) {
            setLoading(false)
            return
        }
        if (enable) {
            // Enabling sends the site's key as a string along with its name, address and MAC. It
            // also sends this phone's Android ID, settings.gcmRegisterId and AppConfig.deviceId.
            // The reply reaches PushOnResultCallback through NullSafeResultCallback.
            val request = PushRequestData.EnablePushDevice(
                AppSettings.getAndroidId(),
                false,
                "ANDROID",
                AppConfig.settings.gcmRegisterId,
                AppConfig.deviceId,
                siteInfo.primaryKey.toString(),
                siteInfo.name,
                siteInfo.address,
                siteInfo.macAddress,
                "1.0.0"
            )
            service.enablePushDevice(request).enqueue(NullSafeResultCallback(PushOnResultCallback(this)))
        } else {
            // Disabling needs only the phone's ids and the site key as a string.
            val request = PushRequestData.UnablePushDevice(
                AppSettings.getAndroidId(),
                "ANDROID",
                AppConfig.deviceId,
                siteInfo.primaryKey.toString()
            )
            service.unablePushDevice(request).enqueue(NullSafeResultCallback(PushOffResultCallback(this)))
        }
    }

    override fun onRegistrationDone(deviceIndex: Int, success: Boolean, dirty: Boolean, resultMessage: String) {
        // Registration and verification results take the same path; deviceIndex and dirty are not
        // used here. runOnUiThread posts the refresh in case the callback arrives off the UI
        // thread.
        runOnUiThread(ActivityRefreshRunnable(this, success, resultMessage))
    }

    override fun onVerificationDone(deviceIndex: Int, success: Boolean, dirty: Boolean, resultMessage: String) {
        runOnUiThread(ActivityRefreshRunnable(this, success, resultMessage))
    }
}
