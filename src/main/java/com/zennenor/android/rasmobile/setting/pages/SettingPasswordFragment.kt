/*
 * Password lock settings page: it turns a password lock on or off, changes the password, and turns
 * biometric unlock on or off, saving each change to AppConfig. All password input goes through
 * showPasswordDialog, whose OK handler either opens the next step or reopens the same step with an
 * error message, while pendingPassword carries the first entry to the confirm step.
 * onCreatePreferences must run before onStart, because it finds the preferences and creates the
 * biometric helper that the click listeners attached in onStart use. refreshPreferenceVisibility
 * shows the fingerprint and reset items only while a password is set.
 */
package com.zennenor.android.rasmobile.setting.pages

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import app.resource.ids.ViewIds
import app.biometric.BiometricAuthenticator
import app.ras.settings.AppConfig

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zennenor.android.inexmobileplus.R

class SettingPasswordFragment : PreferenceFragmentCompat() {
    /**
     * Found in onCreatePreferences and null when the key is missing from the XML, so every use
     * goes through a null-safe call.
     */
    var passwordLockPreference: SwitchPreferenceCompat? = null
    var fingerprintPreference: SwitchPreferenceCompat? = null
    var passwordResetPreference: Preference? = null
    /**
     * Created in onCreatePreferences; refreshPreferenceVisibility and the fingerprint click both
     * read it, so both need that call to have run first.
     */
    lateinit var biometricHelper: BiometricAuthenticator
    /**
     * Holds the first entry of a new password until the confirm step compares against it; it is
     * cleared whenever an ENABLE or CHANGE_NEW dialog is built.
     */
    var pendingPassword: String = ""

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        setPreferencesFromResource(R.xml.app_password_preference, rootKey)

        passwordLockPreference = preferenceManager.findPreference(getString(R.string.RK_SETTING_BOOL_PASSWORD_LOCK))
        fingerprintPreference = preferenceManager.findPreference(getString(R.string.RK_SETTING_BOOL_PASSWORD_FINGERPRINT))
        passwordResetPreference = preferenceManager.findPreference(getString(R.string.RK_SETTING_BOOL_PASSWORD_RESET))

        // The callback stores the result in both the setting and the switch, so a failed attempt
        // leaves fingerprint off; the toast appears only when the helper has not already shown a
        // message.
        biometricHelper = BiometricAuthenticator(this.requireActivity())
        { success, displayMessage ->
            AppConfig.settings.fingerprintEnabled = success
            AppConfig.save()
            fingerprintPreference?.isChecked = success
            if (success.not() && displayMessage.not()) {
                // 실패했고, 메시지 표시 안한경우 표시한다
                Toast.makeText(context, getString(R.string.RS_BIOMETRIC_AUTHENTICATION_FAIL), Toast.LENGTH_SHORT).show()
            }
        }

        refreshPreferenceVisibility()
    }

    fun refreshPreferenceVisibility() {
        // Fingerprint needs both an active password and a device that can authenticate; reset
        // needs only the password.
        fingerprintPreference?.isVisible = AppConfig.settings.passwordEnabled && biometricHelper.canAuthenticate()
        passwordResetPreference?.isVisible = AppConfig.settings.passwordEnabled
    }

    fun showPasswordDialog(type: PasswordDialogType, strMessage: String) {
        // DISABLE falls to the else branch and shares the enter title; clearing pendingPassword
        // here means a confirm step always compares against the entry from the same round.
        val title = when (type) {
            PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE -> {
                pendingPassword = ""
                R.string.RS_PASSWORD_ENTER_DESCRIPTION
            }
            PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_CHECK -> R.string.RS_PASSWORD_ENTER_DESCRIPTION
            PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM -> R.string.RS_PASSWORD_CONFIRM_DESCRIPTION
            PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_NEW -> {
                pendingPassword = ""
                R.string.RS_PASSWORD_NEW_DESCRIPTION
            }
            else -> R.string.RS_PASSWORD_ENTER_DESCRIPTION
        }

        val builder = MaterialAlertDialogBuilder(requireContext())
        val inflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(R.layout.layout_dialog_single_text_input, null)
        dialogView.findViewById<TextInputLayout>(ViewIds.dialogInputLayout).hint = getString(R.string.RS_PASSWORD)
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText).setText("")
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText).setSelectAllOnFocus(true)
        builder.setTitle(title)
        if (strMessage.isNotBlank()) {
            builder.setMessage(strMessage)
        }
        builder.setView(dialogView)
        // The dialog cannot be dismissed by back or an outside touch, only by OK or Cancel.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.RS_OK) { _, _ ->
            val passwordMessage = R.string.RS_PASSWORD_DO_NOT_MATCH_DESCRIPTION
            val userInput = dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText).text
            when (type) {
                PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_NEW -> {
                    pendingPassword = ""
                    // Minimum length is 4: "abc" reopens this step with the length message, while
                    // "abcd" is kept in pendingPassword and the confirm step opens.
                    return@setPositiveButton if (userInput.isNullOrBlank() || userInput.length < 4) {
                        showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_NEW, String.format(getString(R.string.RS_PASSWORD_LENGTH_LIMIT_DESCRIPTION), 4))
                    } else {
                        pendingPassword = userInput.toString()
                        showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM, "")
                    }
                }

                PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_CHECK -> {
                    // The entry must match the stored password exactly; a mismatch reopens this
                    // step with the do-not-match message, with no limit on attempts.
                    AppConfig.settings.password.let {
                        if (it.compareTo(userInput.toString()) == 0) {
                            showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_NEW, "")
                        } else {
                            showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_CHECK, getString(passwordMessage))
                        }
                    }
                }

                PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM -> {
                    // Both the enable and change flows end here, so a confirmed entry is saved as
                    // the password and the lock is set on in either case; a mismatch reopens
                    // confirm and keeps pendingPassword.
                    if (userInput.isNullOrBlank() || pendingPassword.compareTo(userInput.toString()) != 0) {
                        return@setPositiveButton showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM, getString(passwordMessage))
                    }

                    passwordLockPreference?.isChecked = true
                    AppConfig.settings.password = pendingPassword
                    AppConfig.save()

                    AppConfig.settings.passwordEnabled = true
                    AppConfig.save()

                    // With the lock on, the fingerprint and reset items become visible, the
                    // fingerprint item only if the device can authenticate.
                    refreshPreferenceVisibility()
                }

                PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE -> {
                    pendingPassword = ""
                    return@setPositiveButton if (userInput.isNullOrBlank() || userInput.length < 4) {
                        showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE, String.format(getString(R.string.RS_PASSWORD_LENGTH_LIMIT_DESCRIPTION), 4))
                    } else {
                        pendingPassword = userInput.toString()
                        showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM, "")
                    }
                }

                PasswordDialogType.PASSWORD_DIALOG_TYPE_DISABLE -> {
                    // A correct password also turns biometric unlock off, so disabling the lock
                    // leaves fingerprint off as well.
                    if (AppConfig.settings.password.compareTo(userInput.toString()) == 0) {
                        passwordLockPreference?.isChecked = false
                        fingerprintPreference?.isChecked = false

                        AppConfig.settings.passwordEnabled = false
                        AppConfig.save()

                        AppConfig.settings.fingerprintEnabled = false
                        AppConfig.save()

                        refreshPreferenceVisibility()
                    } else {
                        return@setPositiveButton showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_DISABLE, getString(passwordMessage))
                    }
                }
            }
        }

        builder.setNegativeButton(R.string.RS_CANCEL, NoOpDialogClickListener)

        val alert = builder.create()
        // Showing is posted 100 ms later on the calling thread's looper, then focus and the soft
        // keyboard are forced onto the input; the fragment must still be attached by then, since
        // requireActivity throws otherwise.
        Handler().postDelayed({
            alert.show()
            val activity = requireActivity()
            val inputField = dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText)
            val window = alert.window

            inputField?.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputField, 0)
            // ALWAYS_VISIBLE keeps the keyboard open and ADJUST_RESIZE shrinks the window to fit
            // above it.
            window?.setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE))
        }, 100)
    }

    override fun onStart() {
        super.onStart()
        // The switch is set back to the stored state here, so it only changes once the dialog flow
        // succeeds; an enabled lock leads to the DISABLE dialog, a disabled one to ENABLE.
        passwordLockPreference?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (AppConfig.settings.passwordEnabled) {
                    passwordLockPreference?.isChecked = true
                    showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_DISABLE, "")
                } else {
                    passwordLockPreference?.isChecked = false
                    showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_ENABLE, "")
                }
                true
            }
        }

        fingerprintPreference?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Turning biometric off needs no check; turning it on goes through authenticate,
                // whose callback from onCreatePreferences sets the switch and the setting, and no
                // authentication starts when the device cannot authenticate.
                if (AppConfig.settings.fingerprintEnabled) {
                    fingerprintPreference?.isChecked = false

                    AppConfig.settings.fingerprintEnabled = false
                    AppConfig.save()
                } else {
                    if (biometricHelper.canAuthenticate()) {
                        biometricHelper.authenticate()
                    }
                }
                true
            }
        }

        passwordResetPreference?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Reset starts the change chain by checking the current password first.
                showPasswordDialog(PasswordDialogType.PASSWORD_DIALOG_TYPE_CHANGE_CHECK, "")
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Steps chain as ENABLE to ENABLE_CONFIRM, and CHANGE_CHECK to CHANGE_NEW to ENABLE_CONFIRM,
     * while DISABLE stands alone.
     */
    enum class PasswordDialogType {
        PASSWORD_DIALOG_TYPE_ENABLE, // 패스워드 사용중 아닌 상태에서 패스워드 사용하게 할때
        PASSWORD_DIALOG_TYPE_ENABLE_CONFIRM, // 위를 처음 enter 이후 확인 절차
        PASSWORD_DIALOG_TYPE_DISABLE, // 위와 반대 상태
        PASSWORD_DIALOG_TYPE_CHANGE_CHECK, // 위에 현재 password를 체크한다
        PASSWORD_DIALOG_TYPE_CHANGE_NEW // 신규 password를 입력한다
    }

    /**
     * Used for Cancel: the dialog closes, the switch keeps the state the click listener set, and
     * no setting is saved.
     */
    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // This listener does nothing
        }
    }
}
