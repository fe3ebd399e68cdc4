/*
 * Acts as the app's entry screen. It sets up logging and storage of the push token, reads a deep
 * link from the launching intent, then goes through a permission request and, when a password is
 * set, a password screen before opening the main screen. Control reaches launchMainScreen by one
 * of three paths: directly through launchMainScreenNow, from onRequestPermissionsResult with
 * request code 0, or from onActivityResult with request code 5. The deepLink field is written in
 * prepareStartup and read in launchMainScreen, so prepareStartup must run first. On a rooted
 * device launchMainScreen shows only a dialog; otherwise it sets up first-run settings and
 * forwards an intent to one of two main activities.
 */
package com.zennenor.android.rasmobile.splash.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager

import app.ras.mobile.core.icm.IcmMainActivity
import app.settings.AppSettings
import app.ras.settings.AppConfig
import app.ras.settings.SettingsPrefs
import app.ui.animation.BaseActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.main.list.MainActivity
import com.zennenor.android.rasmobile.password.PasswordActivity
import com.zennenor.android.rasmobile.util.App
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import java.net.URLDecoder

class SplashActivity : BaseActivity() {
    /**
     * Empty means no link. prepareStartup resets it and sets it only for a URI whose scheme
     * matches, and launchMainScreen treats a blank value as absent.
     */
    var deepLink: String = ""


    /** Runs after the permission request or the password screen returns, or directly when neither is needed */
    fun launchMainScreen() {
        // isRooted is a computed property, so the su probe runs again on each call to
        // launchMainScreen.
        if (isRooted) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(String.format(getString(R.string.RS_ROOTED_DEVICE_DESCRIPTION), AppSettings.getTitle()))
            // OK closes the activity, and nothing else is launched from this branch.
            builder.setPositiveButton(R.string.RS_OK) { _, _ -> finish() }
            builder.show()
        } else {
            // This is a first-run flag. It stays false until it is written just below, so the
            // default fen address is stored only once per preferences store, and later launches
            // keep whatever address has been set.
            val addressOfFenInitializedKey =
                PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_FEN_ADDRESS_INITIALIZED), false)
            if (!addressOfFenInitializedKey) PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).edit()
                .putBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_FEN_ADDRESS_INITIALIZED), true).apply()
            if (!addressOfFenInitializedKey) SettingsPrefs.setFenAddress(AppSettings.getDefaultFenAddress())

            // The push address uses the same one-time pattern, guarded by its own flag.
            val pushAddressInitializedKey = PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_PUSH_ADDRESS_INITIALIZED), false)
            if (!pushAddressInitializedKey) PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).edit()
                .putBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_PUSH_ADDRESS_INITIALIZED), true).apply()
            if (!pushAddressInitializedKey) SettingsPrefs.setPushAddress(SettingsPrefs.getPushAddress())


            // The destination depends only on AppSettings.isIcm(), and the extras below are the
            // same for either activity.
            val mainIntent: Intent = if (AppSettings.isIcm()) Intent(this, IcmMainActivity::class.java) else Intent(this, MainActivity::class.java)
            // The order of priority is a deep link, then push_inex, then push_ras, else normal.
            // For example, a launch with both a deep link and PUSH_TYPE push_ras is sent as
            // MAIN_TYPE link.
            if (deepLink.isNotBlank()) {
                mainIntent.putExtra("MAIN_TYPE", "link")
                mainIntent.putExtra("DEEP_LINK", deepLink)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else if (intent.getStringExtra("PUSH_TYPE") == "push_inex") {
                mainIntent.putExtra("MAIN_TYPE", "push_inex")
                // -1 is passed on when the launching intent has no INEX_CONNECT_PRIMARY_KEY.
                mainIntent.putExtra("INEX_CONNECT_PRIMARY_KEY", intent.getIntExtra("INEX_CONNECT_PRIMARY_KEY", -1))
                mainIntent.putExtra("INEX_ACTION_ACK_EVENT_KEY", intent.getStringExtra("INEX_ACTION_ACK_EVENT_KEY"))
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else if (intent.getStringExtra("PUSH_TYPE") == "push_ras") {
                mainIntent.putExtra("MAIN_TYPE", "push_ras")
                mainIntent.putExtra("RAS_CONNECT_PUSH_KEY", intent.getStringExtra("RAS_CONNECT_PUSH_KEY"))
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                mainIntent.putExtra("MAIN_TYPE", "normal")
            }
            startActivity(mainIntent)
            // Finishing takes the splash screen off the back stack, so pressing back from the main
            // screen does not return here.
            finish()
        }
    }

    /** called after this activity it's created */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only this target shows the splash layout and waits one second before startup. Every
        // other target starts at once without setting a content view here.
        if (AppSettings.isTargetName("KTT")) {
            setupWindow()
            setContentView(R.layout.layout_activity_splash)
            setToolbarVisible(false)
            setFullScreen(true)
            // Handler() with no looper binds to the calling thread's looper, which here is the
            // main thread, so prepareStartup runs on the UI thread.
            Handler().postDelayed({ prepareStartup() }, 1000)
        } else {
            prepareStartup()
        }
    }


    /**
     * Each read starts a new "su" process and ends it. Any exception, such as the binary not being found,
     * means not rooted.
     */
    private val isRooted: Boolean
        /** Determines if the device is rooted by trying to run su */
        get() {
            try {
                // The process is destroyed at once. Only whether exec throws matters, not the
                // process's output or exit code.
                Runtime.getRuntime().exec("su").destroy()
                return true
            } catch (e: Exception) {
                return false
            }

        }

    /**
     * Stores the Firebase push token in AppConfig, and saves only when it differs from the stored
     * one.
     */
    private class FcmTokenListener constructor(private val context: Context) : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful) {
                Toast.makeText(context, "Firebase : getInstanceId failed.", Toast.LENGTH_SHORT).show()
                return
            }

            val id = task.result!!.token
            // A compareTo result of 0 means the strings are equal, so a save happens only when the
            // token has changed.
            if (AppConfig.settings.gcmRegisterId.compareTo(id) != 0) {
                AppConfig.settings.gcmRegisterId = id
                AppConfig.save()
            }
        }
    }


    protected override fun onSplashStart() {}

    protected override fun onSplashEnd() {}


    /** Sets up logging and the push id listener, reads a deep link, then asks for missing permissions or continues startup */
    fun prepareStartup() {
        // Logcat output with a fixed tag
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .methodCount(2)
            .tag("RASmobile5")
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

        // The listener holds the application context rather than this activity.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(
            FcmTokenListener(applicationContext))


        deepLink = ""
        // A normal launcher start has no data URI, which leaves deepLink empty.
        val appLinkData = intent?.data
        if (appLinkData != null) {
            // The scheme comparison ignores case, and a URI with a null scheme fails both equals
            // checks.
            if (appLinkData.scheme.equals(App.instance.applicationContext.getString(R.string.app_uri_scheme), ignoreCase = true) ||
                appLinkData.scheme.equals("g2client", ignoreCase = true)) {
                var textUri = appLinkData.toString().trim()
                // The whole URI is form-decoded, so "+" becomes a space and "%xx" escapes are
                // expanded; a "%" without two hex digits after it leaves the link as it came.
                textUri = try { URLDecoder.decode(textUri, "UTF-8") } catch (e: IllegalArgumentException) { textUri }
                deepLink = textUri
            }
        }


        // Each check returns either PERMISSION_GRANTED or PERMISSION_DENIED.
        val camPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val writePermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val audioPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        // If any one of the three is missing, all three are requested with code 0.
        if (camPermissions == PackageManager.PERMISSION_DENIED || writePermissions == PackageManager.PERMISSION_DENIED || audioPermissions == PackageManager.PERMISSION_DENIED) {
            // Request code 0 is matched in onRequestPermissionsResult. The requested set also
            // includes permissions that are already granted.
            ActivityCompat.requestPermissions(
                this@SplashActivity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                0
            )
        } else {
            // With a password set, the password screen is skipped only while the app is resumed and not initialized
            if (AppConfig.settings.passwordEnabled) {
                if (App.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    if (!App.isInitialized) {
                        launchMainScreenNow()
                    } else {
                        // backgrounded is cleared on every path that leads onward, whether to the
                        // password screen or to launchMainScreenNow.
                        App.backgrounded = false
                        // Request code 5 is matched in onActivityResult, which goes on to
                        // launchMainScreen.
                        startActivityForResult(Intent(this, PasswordActivity::class.java), 5)
                    }
                } else {
                    App.backgrounded = false
                    startActivityForResult(Intent(this, PasswordActivity::class.java), 5)
                }
            } else {
                launchMainScreenNow()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so leaving the password screen by any means reaches
        // launchMainScreen.
        if (requestCode == 5) launchMainScreen()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues whether or not the permissions were granted, through the password screen when
        // a password is set.
        if (requestCode == 0) {
            // Unlike the matching branch in prepareStartup, this one does not check App's
            // lifecycle state or isInitialized, so a set password always leads to the password
            // screen here.
            if (AppConfig.settings.passwordEnabled) {
                App.backgrounded = false
                startActivityForResult(Intent(this, PasswordActivity::class.java), 5)
            } else {
                launchMainScreen()
            }
        }
    }

    private fun launchMainScreenNow() {
        // The flag is cleared before launch, in the same way the password paths clear it before
        // starting PasswordActivity.
        App.backgrounded = false
        launchMainScreen()
    }
}
