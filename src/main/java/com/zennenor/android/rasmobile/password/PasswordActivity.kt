/*
 * A lock screen that closes when the typed text matches the stored password or when biometric
 * authentication succeeds. App.isInitialized is set true on creation and set false on either
 * unlock path just before finish. Text input is checked on every edit through a TextWatcher, and
 * the biometric result arrives through a callback. Which path starts, keyboard or biometric
 * prompt, depends on the password and fingerprint flags in AppConfig.settings.
 */
package com.zennenor.android.rasmobile.password

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import app.resource.ids.ViewIds
import app.ui.animation.BaseActivity
import app.biometric.BiometricAuthenticator
import app.ras.settings.AppConfig
import com.google.android.material.textfield.TextInputEditText
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App

class PasswordActivity : BaseActivity() {

    lateinit var biometricAuth : BiometricAuthenticator

    override fun onProgressCancelled() {}

    override fun onBackAction() {
        // Back sends the whole task to the background instead of finishing, so this screen cannot
        // be dismissed with back.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays true while the lock screen is up; both unlock paths reset it to false before
        // finishing.
        App.isInitialized = true
        setContentLayout(R.layout.layout_activity_password, true)

        findViewById<TextInputEditText>(ViewIds.passcodeEditText).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs after every keystroke, so the screen unlocks as soon as the full password
                // has been typed, with no submit step; compareTo returning 0 means an exact match.
                if(s.toString().compareTo(AppConfig.settings.password) == 0){
                    App.isInitialized = false
                    // No result is set on this path, so a caller waiting for a result gets
                    // Activity's default RESULT_CANCELED, unlike the biometric path's RESULT_OK.
                    finish()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        biometricAuth = BiometricAuthenticator(this, object: BiometricAuthenticator.ResultCallback{
            override fun onResult(authenticated: Boolean, cancelled: Boolean) {
                // A failed attempt that was not cancelled shows a toast; a cancelled prompt does
                // nothing and leaves the screen open for typing.
                if(authenticated){
                    setResult(Activity.RESULT_OK)
                    App.isInitialized = false
                    finish()
                }else if(!cancelled){
                    Toast.makeText(this@PasswordActivity, getString(R.string.RS_BIOMETRIC_AUTHENTICATION_FAIL), Toast.LENGTH_SHORT).show()
                }
            }

        })
        // The keyboard path runs when the password or fingerprint flag is off. If both flags are
        // on but canAuthenticate() is false, neither branch runs and no keyboard is requested.
        if(!AppConfig.settings.passwordEnabled || !AppConfig.settings.fingerprintEnabled){
            val editText = findViewById<EditText?>(ViewIds.passcodeEditText)
            val activityWindow: Window? = window
            if (editText is TextInputEditText) {
                // Focus is requested only for a TextInputEditText, but showSoftInput below is
                // called either way.
                editText.requestFocus()
            }

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)

            // STATE_VISIBLE keeps the keyboard open when the window shows, and ADJUST_RESIZE
            // shrinks the layout to fit above it.
            activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }else if(biometricAuth.canAuthenticate()){
            biometricAuth.authenticate()
        }
    }
}
