/*
 * Walks the user through adding a device in up to five steps. Step 0 takes an address, step 1 a
 * FEN address and step 2 a QR code; step 3 takes credentials and step 4 takes a name and saves.
 * All steps fill one shared draft, DeviceRepository.emptyDevice, which onCreate resets before any
 * input is applied. A single click listener dispatches on the current step. It starts a scan or an
 * authentication through RjScan, whose callbacks onScanFinished and onDeviceAuthenticated move the
 * wizard forward. Saving adds the draft to the repository, may start push registration for the new
 * device, then finishes with RESULT_OK.
 */
package com.zennenor.android.rasmobile.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import app.resource.ids.ViewIds
import app.ras.device.DeviceEntry
import app.ras.device.DeviceRepository
import app.ras.settings.AppConfig
import app.ras.settings.SettingsPrefs
import app.settings.AppSettings
import app.pager.MainPagerAdapter
import app.push.api.NullSafeResultCallback
import app.push.api.PushApi
import app.ui.animation.BaseActivity
import app.ui.push.AdminPushOnListener
import app.site.ui.ChannelNames
import app.site.ui.ConnectionInfoFactory
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.integration.android.IntentIntegrator
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.add.barcode.CustomBarcodeCaptureActivity
import com.zennenor.android.rasmobile.data.push.PushRequestData
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.device.RjScan
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.service.RjServiceAdmin
import com.zennenor.android.redx.util.RjUtil
import java.security.MessageDigest
import java.util.Locale

/**
 * Registered as the RjScan listener when Next is pressed on steps 0 to 2, so both scan and
 * authentication results come back to this activity.
 */
class SiteAddActivity : BaseActivity(), RjScan.RjScanListener {

    /**
     * Serves the Next, Previous and top-bar back buttons. `button` selects the role, and
     * activity.step selects what that role does, so one class holds the whole step-transition
     * table.
     */
    private class ButtonClickListener(private val button: Int, private val activity: SiteAddActivity) : View.OnClickListener {

        companion object {
            const val NEXT_BUTTON = 0
            const val PREVIOUS_BUTTON = 1
            const val CANCEL_BUTTON = 2
        }

        override fun onClick(
            v: View
        ) {
            when (button) {
                // Leaves with RESULT_CANCELED and hides the keyboard first, so it does not stay
                // open over the screen the user returns to.
                CANCEL_BUTTON -> {
                    activity.setResult(Activity.RESULT_CANCELED)
                    val activityWindow = activity.window
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    activity.finish()
                }
                PREVIOUS_BUTTON -> {
                    // On the first three steps Previous behaves like Cancel, because nothing
                    // before them can be shown.
                    when (activity.step) {
                        0, 1, 2 -> {
                            activity.setResult(Activity.RESULT_CANCELED)
                            val activityWindow = activity.window
                            val imm =
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(v.windowToken, 0)
                            activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            activity.finish()
                        }
                        // Clears the credentials and returns to the step the wizard started from,
                        // held in addType. When addType is 2, showStep relaunches the QR scanner.
                        3 -> {
                            DeviceRepository.emptyDevice.userId = ""
                            DeviceRepository.emptyDevice.userPassword = ""
                            activity.showStep(activity.addType)
                        }
                        4 -> {
                            activity.showStep(3)
                        }
                    }
                }
                NEXT_BUTTON -> {
                    when (activity.step) {
                        // Steps 0 to 2 share one path. On step 2 hasRequiredInput always passes,
                        // and the address comes from the QR result that onActivityResult wrote
                        // into the draft.
                        0, 1, 2 -> {
                            if (hasRequiredInput(activity)) {
                                // Set before the request, so the result of the scan reaches
                                // onScanFinished on this activity.
                                RjScan.getInstance().setListener(activity)

                                // The address type follows the step. On step 2 neither check
                                // matches, so the type set from the QR code in onActivityResult is
                                // kept.
                                if (1 == activity.step) {
                                    DeviceRepository.emptyDevice.isFenAddressType = true
                                }
                                if (0 == activity.step) {
                                    DeviceRepository.emptyDevice.isFenAddressType = false
                                }
                                // The address becomes the draft name for now. A successful
                                // authentication later replaces it with the device name before
                                // step 4.
                                DeviceRepository.emptyDevice.name =
                                    DeviceRepository.emptyDevice.address

                                // Example: a QR code of FEN type sets isFenAddressType to true, so
                                // a FEN scan is requested. Typing on step 0 forces IPv4.
                                val scanType = if (DeviceRepository.emptyDevice.isFenAddressType) {
                                    RpType.ScanType.SCAN_TYPE_FEN
                                } else {
                                    RpType.ScanType.SCAN_TYPE_IPV4
                                }
                                // When this development setting is on, no scan runs, so the values
                                // a scan would supply are filled in here and the wizard moves
                                // straight to credentials.
                                if (SettingsPrefs.isDevelopmentSiteAddWithoutScan()) {
                                    // 개발용 Scan 하지 않고 디바이의 제한 기능 해제하는 모드 일때 여기서 정보 설정
                                    // unityPort 와 암호화 지원 여부를 설정해 주어야한다.
                                    DeviceRepository.emptyDevice.supportUnityPort = true
                                    DeviceRepository.emptyDevice.passwordEncrypted = false
                                    activity.showStep(3)
                                } else {
                                    // The progress dialog stays up until onScanFinished hides it
                                    // or cancelScanning runs.
                                    activity.showProgress("", true, activity.getString(R.string.RS_CANCEL), false)
                                    RjScan.getInstance()
                                        .requestScan(
                                            scanType,
                                            DeviceRepository.emptyDevice.address,
                                            DeviceRepository.emptyDevice.portWatch,
                                            DeviceRepository.emptyDevice.fenServerAddress,
                                            DeviceRepository.emptyDevice.fenServerPort
                                        )
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.RS_NO_INPUT_SITE_ADDRESS),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        // Credentials step: a user ID is required, but an empty password is
                        // accepted.
                        3 -> {
                            if (hasRequiredInput(activity)) {
                                // INEX 지원 앱에서 모델 타입 900 장치는 인증 없이 바로 다음 단계로 넘어간다.
                                if (App.instance.applicationContext.getString(R.string.app_is_support_inex).compareTo("true", true) == 0) {
                                    if (DeviceRepository.emptyDevice.deviceType == 900) {
                                        activity.showStep(4)
                                        return
                                    }
                                }

                                // Device의 암호화 지원 여부를 판별해서 처리한다
                                if (activity.encryptPasswordSupported) {
                                    // 암호화가 지원될 경우 비밀번호를 SHA-256 해시 문자열로 바꾼다.
                                    if (!DeviceRepository.emptyDevice.passwordEncrypted) {
                                        activity.encryptPasswordSupported = false
                                        DeviceRepository.emptyDevice.passwordEncrypted = true
                                        // Runs once per password: encryptPasswordSupported is
                                        // reset to false and passwordEncrypted set to true here,
                                        // so a second Next press never hashes the hash (a failed
                                        // authentication sets both back). The digest
                                        // is 32 bytes, each written as two hex digits, so the
                                        // result is always 64 upper case characters.
                                        DeviceRepository.emptyDevice.userPassword =
                                            MessageDigest.getInstance("SHA-256")
                                                .digest(DeviceRepository.emptyDevice.userPassword.toByteArray(Charsets.UTF_8))
                                                .fold("") { str, it -> str + "%02x".format(it) }
                                                .toUpperCase(Locale.US)
                                    }
                                }

                                // 개발 테스트용 Scan 과정 없이 바로 Channel 지정 화면으로 넘어가기
                                if (SettingsPrefs.isDevelopmentSiteAddWithoutScan()) {
                                    activity.showStep(4)
                                } else {
                                    // The outcome arrives in onDeviceAuthenticated. That callback
                                    // either moves to step 4 or clears the password for another
                                    // try.
                                    RjScan.getInstance()
                                        .requestAuthenticate(
                                            DeviceRepository.emptyDevice.userId,
                                            DeviceRepository.emptyDevice.userPassword,
                                            DeviceRepository.emptyDevice.passwordEncrypted
                                        )
                                    activity.showProgress("", true, activity.getString(R.string.RS_CANCEL), false)
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.RS_AUTH_ERROR_ID_INPUT),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        // Save step: the draft name must be non-empty and must not match any
                        // stored device name.
                        4 -> {
                            if (hasRequiredInput(activity)) {
                                if (!DeviceRepository.INSTANCE.hasDeviceNamed(DeviceRepository.emptyDevice.name)) {
                                    // Unlocking these features is a setting for the whole app,
                                    // driven by what the new device supports.
                                    if (DeviceRepository.emptyDevice.supportPush || DeviceRepository.emptyDevice.deviceType == 900) {
                                        SettingsPrefs.unlockPushFunction()
                                    }
                                    if (DeviceRepository.emptyDevice.supportTwoFactorAuth) {
                                        SettingsPrefs.unlockTfaFunction()
                                    }

                                    // The draft is stored first, and the stored entry is read back
                                    // by its primary key. Push registration then uses the
                                    // repository's entry and its assigned key.
                                    val primaryKey = DeviceRepository.INSTANCE.addDevice(DeviceRepository.emptyDevice)
                                    val device: DeviceEntry = DeviceRepository.INSTANCE.findByPrimaryKey(primaryKey)

                                    // Devices that support push, are local and are not type 900
                                    // are registered with the push service. The request is queued
                                    // without waiting, and its result goes to
                                    // NullSafeResultCallback(null), so saving goes on whatever the
                                    // server answers.
                                    if (AppSettings.isSupportPush() && (device.supportPush) && (device.deviceType != 900) && (device.isLocal)) {
                                        val clientId = AppSettings.getAndroidId()
                                        val isInMonitor = false
                                        val deviceManufacture = "ANDROID"
                                        val deviceApp = AppConfig.deviceId
                                        val deviceToken = AppConfig.settings.gcmRegisterId
                                        // The repository's primary key, as text, identifies the
                                        // device to the push service.
                                        val deviceId = device.primaryKey.toString()
                                        val deviceName = device.name
                                        val deviceIp = device.address
                                        val deviceMac = device.macAddress
                                        val pushProtocolVersion = "1.0.0"

                                        val requestData =
                                            PushRequestData.EnablePushDevice(
                                                clientId,
                                                isInMonitor,
                                                deviceManufacture,
                                                deviceToken,
                                                deviceApp,
                                                deviceId,
                                                deviceName,
                                                deviceIp,
                                                deviceMac,
                                                pushProtocolVersion
                                            )
                                        PushApi.service?.enablePushDevice(requestData)
                                            ?.enqueue(NullSafeResultCallback(null))
                                    } else if (AppSettings.isSupportPush() && (device.isLocal) && device.deviceType == 900) {
                                        val info = ConnectionInfoFactory
                                            .instance.buildConnectInfo(device, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_SERVICE_ADMIN)
                                        RjServiceAdmin.getInstance().setListener(AdminPushOnListener(primaryKey, null))
                                        // Short-circuit: a non-FEN address connects at once. A FEN
                                        // address connects only if setFenServer returns true.
                                        if (info.addressType != RpType.AddressType.ADDRESS_TYPE_FEN ||
                                            RjCore.getInstance().setFenServer(info.fenServerAddress, info.fenServerPort)
                                        ) {
                                            RjServiceAdmin.getInstance().connect(info, App.instance.packageName, AppConfig.deviceId, false)
                                        }
                                    }
                                    // Persists the repository after the push steps are started,
                                    // then reports RESULT_OK to the caller.
                                    DeviceRepository.INSTANCE.saveDevices()

                                    activity.setResult(Activity.RESULT_OK)
                                    activity.finish()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        activity.getString(R.string.RS_SITE_NAME_ALREADY_TAKEN),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.RS_SAVE_ERROR_NAME_INPUT),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    }
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Start mode chosen in onCreate or from a QR code: 0 address, 1 FEN, 2 QR. It is the step
     * Previous returns to from step 3, and the step shown again after a scan started from a QR
     * code fails.
     */
    private var addType: Int = 0
    /**
     * Current wizard page, 0 to 4. It is written only by showStep and read by the click listener,
     * hasRequiredInput and cancelScanning.
     */
    private var step: Int = 0
    /**
     * Kept so that a failed authentication can clear the password field inside the adapter's third
     * tab.
     */
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * True when the next press of Next on step 3 must hash the password. onScanFinished and a
     * failed encrypted authentication set it; the hashing branch clears it.
     */
    private var encryptPasswordSupported: Boolean = false

    companion object {
        /**
         * Checks the one draft field each step needs: the address on steps 0 and 1, the user ID on
         * 3 and the name on 4. Step 2 and any other value always pass.
         */
        fun hasRequiredInput(activity: SiteAddActivity): Boolean {
            when (activity.step) {
                0, 1 -> {
                    if (DeviceRepository.emptyDevice.address.isEmpty()) {
                        return false
                    }
                }
                3 -> {
                    if (DeviceRepository.emptyDevice.userId.isEmpty()) {
                        return false
                    }
                }
                4 -> {
                    if (DeviceRepository.emptyDevice.name.isEmpty()) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Companion entry point to the private showStep, used by the RjScan callbacks.
         */
        fun goToStep(activity: SiteAddActivity, step: Int) {
            activity.showStep(step)
        }
    }

    /**
     * Stops whichever request the current step started. Steps 0 to 2 start a scan and step 3 an
     * authentication, and the progress indicator is hidden first.
     */
    override fun cancelScanning() {
        setProgressVisible(false)
        when (step) {
            0, 1, 2 -> {
                RjScan.getInstance().cancelScan()
            }
            3 -> {
                RjScan.getInstance().cancelAuthenticate()
            }
        }
        RjScan.getInstance().cancelScan()
    }

    /**
     * Records the step, then sets the button labels and visibility and moves the pager. Step 2
     * does not move the pager; it opens the QR scanner instead.
     */
    private fun showStep(step: Int) {
        this.step = step
        when (step) {
            0 -> {
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setText(R.string.RS_CANCEL)
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setText(R.string.RS_NEXT)
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).visibility = View.VISIBLE
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).visibility = View.VISIBLE
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).setCurrentItem(0, true)
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).let {
                    // Asks for the soft keyboard for the pager view, and sets the window to keep
                    // it visible and resize the layout around it, so the address field can be
                    // typed into at once.
                    val activityWindow = window
                    if (it is TextInputEditText) {
                        it.requestFocus()
                    }
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(it, 0)
                    activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
            1 -> {
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setText(R.string.RS_CANCEL)
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setText(R.string.RS_NEXT)
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).visibility = View.VISIBLE
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).visibility = View.VISIBLE
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).setCurrentItem(1, true)
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).let {
                    val activityWindow = window
                    if (it is TextInputEditText) {
                        it.requestFocus()
                    }
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(it, 0)
                    activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
            2 -> {
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setText(R.string.RS_CANCEL)
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setText(R.string.RS_NEXT)
                // Both buttons are hidden while the scanner runs. From here the wizard moves on
                // only through onActivityResult.
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).visibility = View.INVISIBLE
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).visibility = View.INVISIBLE
                // Uses the ZXing integrator with a custom capture activity, reading only QR codes,
                // without a beep and with rotation allowed. The result comes back in
                // onActivityResult.
                IntentIntegrator(this).run {
                    setOrientationLocked(false)
                    captureActivity = CustomBarcodeCaptureActivity::class.java
                    setBeepEnabled(false)
                    setDesiredBarcodeFormats(
                        IntentIntegrator.QR_CODE
                    )
                }.initiateScan()
            }
            3 -> {
                // From step 3 on, Previous steps back inside the wizard, so its label changes from
                // Cancel to Prev.
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setText(R.string.RS_PREV)
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setText(R.string.RS_NEXT)
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).visibility = View.VISIBLE
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).visibility = View.VISIBLE
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).setCurrentItem(3, true)
            }
            4 -> {
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setText(R.string.RS_PREV)
                // On the last step Next becomes Save, which runs the add-and-finish branch of the
                // listener.
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setText(R.string.RS_SAVE)
                findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).visibility = View.VISIBLE
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).visibility = View.VISIBLE
                findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).setCurrentItem(4, true)
            }
        }
    }
    // QR 인식 결과 처리
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // requestCode is not checked. Any returned intent is handled as a ZXing scan result.
        super.onActivityResult(requestCode, resultCode, intent)
        if (intent != null) {
            val result = IntentIntegrator.parseActivityResult(resultCode, intent)
            // Null contents mean no code was read, for example when the user backed out of the
            // scanner. The wizard then ends as cancelled.
            if (result.contents != null) {
                val uri = RjUtil.getInstance().parseURI(result.contents)
                // Only a register link fills the draft. Any other link type is rejected with a
                // toast.
                if (uri.linkType == RpType.LinkType.LINK_TYPE_REGISTER) {
                    // The FEN server is first reset to the stored setting, then replaced by the QR
                    // values only when the link carries a FEN address.
                    DeviceRepository.emptyDevice.fenServerAddress = SettingsPrefs.getFenAddress()
                    DeviceRepository.emptyDevice.fenServerPort = SettingsPrefs.getFenPort()
                    DeviceRepository.emptyDevice.address = uri.deviceInfo.address
                    DeviceRepository.emptyDevice.portWatch = uri.deviceInfo.portWatch
                    DeviceRepository.emptyDevice.userId = uri.deviceInfo.userId
                    if (uri.deviceInfo.addressType == RpType.AddressType.ADDRESS_TYPE_FEN) {
                        DeviceRepository.emptyDevice.isFenAddressType = true
                        DeviceRepository.emptyDevice.fenServerAddress = uri.deviceInfo.fenServerAddress
                        DeviceRepository.emptyDevice.fenServerPort = uri.deviceInfo.fenServerPort
                        // Sets addType to match the code's address type. If the scan fails,
                        // onScanFinished then shows the matching manual step (1 here, 0 otherwise)
                        // instead of relaunching the scanner.
                        this.addType = 1
                    }
                    else {
                        this.addType = 0
                    }

                    // QR 정보로 바로 Scan 시작
                    findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).callOnClick()
                }
                else {
                    Toast.makeText(this, getString(R.string.RS_INVALID_LINK), Toast.LENGTH_SHORT).show()
                    // Any outcome other than a register link finishes the activity as cancelled,
                    // so the caller receives no partial draft.
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // Inflates the wizard layout, whose pager is backed by MainPagerAdapter.
        setContentLayout(R.layout.layout_activity_site_add, true)

        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        findViewById<NonSwipeableViewPager>(ViewIds.siteAddViewPager).adapter = pagerAdapter

        // emptyDevice is shared static state. Overwriting it with a fresh DeviceEntry keeps values
        // from an earlier session of this screen out of the new draft.
        DeviceRepository.emptyDevice.copyFrom(DeviceEntry())

        // A missing ADD_TYPE extra counts as "address". An unknown value shows step 0 and leaves
        // addType at 0.
        when (intent.getStringExtra("ADD_TYPE") ?: "address") {
            "address" -> {
                addType = 0
                showStep(0)
            }
            "fen" -> {
                addType = 1
                showStep(1)
            }
            "qr" -> {
                addType = 2
                showStep(2)
            }
            else -> {
                showStep(0)
            }
        }

        // Intent를 통해서 추가 데이터가 있을경우는 입력값으로 설정해 주기
        val address: String? = intent.getStringExtra("ADD_ADDRESS")
        // Intent extras prefill the draft. A null string or a zero port means the extra is absent,
        // and the current draft value is kept.
        val port = intent.getIntExtra("ADD_PORT", 0)
        val userId = intent.getStringExtra("ADD_ACCOUNT_ID")
        val fenAddress = intent.getStringExtra("ADD_FEN_ADDRESS")
        val fenPort = intent.getIntExtra("ADD_FEN_PORT", 0)

        var isAutoScan = false

        // FEN server defaults come from settings before the extras are read, so an ADD_FEN_ADDRESS
        // or ADD_FEN_PORT extra overrides them.
        DeviceRepository.emptyDevice.fenServerAddress = SettingsPrefs.getFenAddress()
        DeviceRepository.emptyDevice.fenServerPort = SettingsPrefs.getFenPort()

        if (null != address) {
            DeviceRepository.emptyDevice.address = address
            // Only an address extra starts an automatic scan. A user ID or port extra alone just
            // prefills the fields.
            isAutoScan = true
        }
        if (0 != port) {
            DeviceRepository.emptyDevice.portWatch = port
        }
        if (null != userId) {
            DeviceRepository.emptyDevice.userId = userId
        }
        if (null != fenAddress) {
            DeviceRepository.emptyDevice.fenServerAddress = fenAddress
        }
        if (0 != fenPort) {
            DeviceRepository.emptyDevice.fenServerPort = fenPort
        }

        // The listeners must be attached before the automatic click below, or the click would do
        // nothing.
        findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.NEXT_BUTTON, this))
        findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.PREVIOUS_BUTTON, this))
        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).setText(R.string.RS_ADD_DEVICE)
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout)
            .setOnClickListener(ButtonClickListener(ButtonClickListener.CANCEL_BUTTON, this))

        // Intent로 넘어온 정보가 있을 경우 자동으로 Scan 시작
        if (isAutoScan) {
            // Called on the main thread, so the block runs at once and presses Next on the step
            // chosen above. With the default step 0, the scan starts using the address from the
            // intent.
            runOnUiThread {
                findViewById<MaterialButton>(ViewIds.siteAddViewNextButton).callOnClick()
            }
        }
    }

    /**
     * Routes the system back action through the Previous button, so back follows the same step
     * rules as the on-screen button.
     */
    override fun goBack() {
        findViewById<MaterialButton>(ViewIds.siteAddViewPreviousButton).callOnClick()
    }

    override fun onDeviceAuthenticated(deviceInfo: RpStruct.DeviceInfo) {
        // View and draft updates are posted to the main thread, whichever thread delivers the
        // RjScan callback.
        runOnUiThread {
            setProgressVisible(false)
            if (deviceInfo.isAuthenticated) {
                // The name reported by the device replaces the address-based name set at step 0,
                // and is the default the user sees on step 4.
                DeviceRepository.emptyDevice.name = deviceInfo.deviceName
                SiteAddActivity.goToStep(this, 4)
            }
            else {
                // 인증 실패의 경우 안내 Toast를 출력해주도록 한다.
                // A hashed password means the device takes one, so the next try hashes again.
                if (DeviceRepository.emptyDevice.passwordEncrypted) encryptPasswordSupported = true
                // The entered password, possibly already hashed, is discarded, so the user must
                // type it again. The field is emptied below to match.
                DeviceRepository.emptyDevice.userPassword = ""
                DeviceRepository.emptyDevice.passwordEncrypted = false
                pagerAdapter?.let {
                    // requireView throws if the third tab's fragment has no view at this moment.
                    it.thirdTab.requireView().findViewById<TextInputEditText>(ViewIds.siteAddPasswordEditText).setText("")
                }
                // The numeric failure reason is mapped to an RDisconnectReason, and ChannelNames
                // turns that into the message shown.
                Toast.makeText(this, ChannelNames.reasonText(this, RpType.RDisconnectReason.forNumber(deviceInfo.authFailReason)), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onScanFinished(
        success: Boolean, reason: RpType.ScanFinishReason, deviceInfo: RpStruct.DeviceInfo
    ) {
        runOnUiThread {
            setProgressVisible(false)
            if (success) {
                // loadFromDeviceInfo overwrites the draft. The user's address type, FEN server and
                // user ID are saved here and restored after it, so the scan result does not
                // replace them.
                val isFenAddressType = DeviceRepository.emptyDevice.isFenAddressType
                val fenServerAddress = DeviceRepository.emptyDevice.fenServerAddress
                val fenServerPort = DeviceRepository.emptyDevice.fenServerPort
                val userId = DeviceRepository.emptyDevice.userId

                DeviceRepository.emptyDevice.loadFromDeviceInfo(deviceInfo)
                DeviceRepository.emptyDevice.isFenAddressType = isFenAddressType
                DeviceRepository.emptyDevice.fenServerAddress = fenServerAddress
                DeviceRepository.emptyDevice.fenServerPort = fenServerPort
                DeviceRepository.emptyDevice.userId = userId
                // Credentials always start empty and unhashed after a new scan, so step 3 begins
                // clean.
                DeviceRepository.emptyDevice.userPassword = ""
                DeviceRepository.emptyDevice.passwordEncrypted = false

                // 암호화 지원 여부를 확인한다.
                if (deviceInfo.isSupportEncryptPassword) {
                    // Set only when support is reported. The hashing branch in the step 3 Next
                    // handler reads it.
                    encryptPasswordSupported = true
                }

                SiteAddActivity.goToStep(this, 3)
            }
            else {
                // A scan started from a QR code returns to the manual step matching the code's
                // address type, so the user can edit the address. On steps 0 and 1 the wizard
                // stays where it is and only the toast appears.
                if (step == 2) {
                    showStep(this.addType)
                }
                Toast.makeText(this, getString(R.string.RS_SCAN_FAIL), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
