package app.ui.setting

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.resource.ids.ViewIds
import app.push.api.PushApi.ApiRebuilder
import app.settings.AppSettings
import app.ras.device.DeviceRepository
import app.ras.settings.AppConfig
import app.ras.settings.SettingsPrefs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.rasmobile.setting.SettingActivity
import com.zennenor.android.rasmobile.setting.pages.SettingEULAActivity
import com.zennenor.android.rasmobile.setting.pages.SettingLicenseActivity
import com.zennenor.android.rasmobile.util.App

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Counts taps on the version entry. PreferenceClickHandler increments it only after its unlock
     * check, so the check sees the count from before the current tap. None of the three counters
     * is reset here; they start at zero only when a new fragment instance is created.
     */
    var firstTapCount = 0
    /**
     * Counts taps on the build entry through ActionClickListener type 0.
     */
    var secondTapCount = 0
    var thirdTapCount = 0

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.app_main_preference, rootKey)

        // Both lookups return null if the key is missing from the XML, so every later use goes
        // through ?.
        val fenList = preferenceManager.findPreference<ListPreference>(getString(R.string.RK_SETTING_STRING_FEN_ADDRESS_LIST_INDEX))
        val pushList = findPreference<ListPreference>(getString(R.string.RK_SETTING_STRING_PUSH_ADDRESS_LIST_INDEX))

        // When the global and Korea addresses are equal, the Korea choice is dropped. The values
        // "0" and "2" are kept, so picking the user-input entry still reaches the dialog branch in
        // onStart. Entries and values must stay the same length.
        if(AppSettings.getGlobalFenAddress() == AppSettings.getKoreaFenAddress()){
            fenList?.entries = arrayOf(AppSettings.getGlobalFenAddress(), getString(R.string.RS_INPUT_FROM_USER))
            fenList?.entryValues = arrayOf("0", "2")
        }

        if (AppSettings.getGlobalPushAddress() == AppSettings.getKoreaPushAddress()){
            pushList?.entries = arrayOf(AppSettings.getGlobalPushAddress(), getString(R.string.RS_INPUT_FROM_USER))
            pushList?.entryValues = arrayOf("0", "2")
        }
        // Hide the FEN settings when FEN is not supported or on ICM
        if(App.instance.applicationContext.getString(R.string.app_is_support_fen).compareTo("true", true) != 0
            || AppSettings.isIcm()){
            // The support flag resource is compared to "true" ignoring case, so "TRUE" also keeps
            // FEN visible. Any other text hides both the address list and the port field.
            fenList?.isVisible = false
            preferenceManager.findPreference<EditTextPreference>(getString(R.string.RK_SETTING_STRING_FEN_PORT))?.isVisible = false

        }

        if(!AppSettings.isSupportPush()){
            val pushGroup = pushList?.parent
            // Removes the whole group that holds the push list. The !! requires the push list to
            // exist and to have a parent, and throws otherwise.
            preferenceScreen.removePreference(pushGroup!!)
        }

        if(AppSettings.isIcm()){
            // The password entry is only hidden, so the summary provider that onStart sets on it
            // still runs.
            findPreference<Preference>(getString(R.string.RK_SETTING_FRAGMENT_PASSWORD))?.isVisible = false

            // Once the group is removed, onStart's lookups of the import and export entries return
            // null and their listeners are skipped.
            val dataGroup = findPreference<Preference>(getString(R.string.RK_SETTING_DATA_IMPORT))?.parent
            preferenceScreen.removePreference(dataGroup!!)
        }

    }

    /**
     * All of this wiring reruns on every start and replaces the listeners set by the previous
     * start.
     */
    override fun onStart() {
        super.onStart()
        val fenTitle = String.format(getString(R.string.RS_FEN_SERVER_ADDRESS), AppSettings.getFenName())
        val fenAddressPreference = preferenceManager.findPreference<ListPreference>(getString(R.string.RK_SETTING_STRING_FEN_ADDRESS_LIST_INDEX))

        // Show the stored address as summary
        fenAddressPreference?.summaryProvider = SummaryProvider.fenSummary
        // The title and the dialog title both embed the name returned by getFenName() through the
        // %s-style resource format.
        fenAddressPreference?.title = fenTitle
        fenAddressPreference?.dialogTitle = fenTitle
        // The value "0" stores the global address and "1" stores the Korea address. Any other
        // value, such as "2", opens an input dialog.
        fenAddressPreference?.let {
            // If the selection was user input, launch a dialog
            it.setOnPreferenceChangeListener { _, newValue ->

                run {
                    if (newValue as String == "0") {
                         SettingsPrefs.setFenAddress(AppSettings.getGlobalFenAddress())
                    } else if (newValue == "1") {
                        SettingsPrefs.setFenAddress(AppSettings.getKoreaFenAddress())
                    } else {
                        val fenBuilder = MaterialAlertDialogBuilder(requireContext())
                        // A throwaway LinearLayout is passed as the parent with attachToRoot
                        // false, so the layout parameters resolve without the view being attached
                        // to it.
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.layout_dialog_single_text_input,
                            LinearLayout(context),
                            false
                        )
                        // Prefills the field with the currently stored address so the user can
                        // edit it.
                        view.findViewById<TextInputEditText>(ViewIds.dialogInputText).setText(
                            SettingsPrefs.getFenAddress()
                        )
                        fenBuilder.setTitle(fenTitle)
                        fenBuilder.setView(view)
                        // The dialog cannot be cancelled and has only the OK button. Blank input
                        // keeps the old stored address, even though the list value has already
                        // changed.
                        fenBuilder.setCancelable(false)
                        fenBuilder.setPositiveButton(R.string.RS_OK) { _, _ ->
                            val input = view.findViewById<TextInputEditText>(ViewIds.dialogInputText).text.toString()
                            if (input.isNotBlank()) {
                                SettingsPrefs.setFenAddress(input)
                                // Setting the provider again makes the preference redraw its
                                // summary from the newly stored address.
                                fenAddressPreference.summaryProvider = SummaryProvider.fenSummary
                            }
                        }
                        fenBuilder.show()
                    }
                }
                // Returning true lets the list save the new index in every branch, including
                // before the dialog is answered.
                true
            }
        }
        val fenPortTitle = String.format(getString(R.string.RS_FEN_SERVER_PORT), AppSettings.getFenName())
        val fenPortPreference = preferenceManager.findPreference<EditTextPreference>(getString(R.string.RK_SETTING_STRING_FEN_PORT))
        fenPortPreference?.title = fenPortTitle
        fenPortPreference?.dialogTitle = fenPortTitle
        // Returns false for blank text, which rejects the change and shows a toast. Any non-blank
        // text passes this check.
        fenPortPreference?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as String).isNotBlank().also { result ->
                if (!result) Toast.makeText(
                    activity,
                    getString(R.string.RS_SCAN_ERROR_PORT_INPUT),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        val lowData = findPreference<SwitchPreferenceCompat>(getString(R.string.RK_SETTING_BOOL_LOW_DATA))
        // Both handlers are shared companion instances, so no new listener is created on each
        // start.
        lowData?.onPreferenceChangeListener = PreferenceChangeHandler.LOW_DATA_LISTENER

        val dualStream = findPreference<ListPreference>(getString(R.string.RK_SETTING_BOOL_DUAL_STREAM))
        dualStream?.onPreferenceChangeListener = PreferenceChangeHandler.DUAL_STREAM_LISTENER

        // Shows the chosen entry in brackets above a fixed description. For example, an entry
        // "Never" gives "[Never]" followed by a new line and the description text.
        findPreference<ListPreference>(getString(R.string.RK_SETTING_STRING_AUTO_DISCONNECT))?.summaryProvider = Preference.SummaryProvider<Preference> {
            String.format("[%s]\n%s", (it as ListPreference).entry,
            getString(R.string.RS_AUTO_DISCONNECT_DESCRIPTION))
        }

        findPreference<Preference>(getString(R.string.RK_SETTING_FRAGMENT_PASSWORD))?.summaryProvider = Preference.SummaryProvider<Preference> {
            // Reads passwordEnabled each time the summary is drawn, so it reflects the current
            // setting.
            getString(if (AppConfig.settings.passwordEnabled) R.string.RS_ENABLED else R.string.RS_DISABLED)
        }

        // Check if the app supports the push feature
        val pushFeature = findPreference<SwitchPreferenceCompat>(getString(R.string.RK_SETTING_BOOL_PUSH))
        val isActive = AppSettings.isSupportPush()
        // Visibility follows isSupportPush() on every start.
        pushFeature?.isVisible = isActive

        val pushAddressList = findPreference<Preference>(getString(R.string.RK_SETTING_STRING_PUSH_ADDRESS_LIST_INDEX))
        pushAddressList?.summaryProvider = SummaryProvider.pushSummary
        // Uses the same value scheme as the FEN list. Each stored address is followed by
        // ApiRebuilder.rebuild(); in the dialog this happens only for non-blank input.
        pushAddressList?.setOnPreferenceChangeListener { preference, newValue ->
            if (newValue as String == "0") {
                SettingsPrefs.setPushAddress(AppSettings.getGlobalPushAddress())
                ApiRebuilder.rebuild()
            } else if(newValue == "1") {
                    SettingsPrefs.setPushAddress(AppSettings.getKoreaPushAddress())
                    ApiRebuilder.rebuild()
            }
            else
            {
                val builder = MaterialAlertDialogBuilder(requireContext())
                val view = LayoutInflater.from(context).inflate(
                    R.layout.layout_dialog_single_text_input,
                    LinearLayout(
                        context
                    ),
                    false
                )
                view.findViewById<TextInputEditText>(ViewIds.dialogInputText).setText(
                    SettingsPrefs.getPushAddress()
                )
                builder.setTitle(R.string.RS_PUSH_SERVER_ADDRESS)
                builder.setView(view)
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.RS_OK) { _, _ ->
                    val input =
                        view.findViewById<TextInputEditText>(ViewIds.dialogInputText).text.toString()
                    if (input.isNotBlank()) {
                        SettingsPrefs.setPushAddress(input)
                        pushAddressList.summaryProvider = SummaryProvider.pushSummary
                        ApiRebuilder.rebuild()
                    }
                }
                builder.show()
            }
            true
        }

        // Set the version name for the first time
        if (SettingsPrefs.versionName.isEmpty())
            // The package manager is queried only while the stored name is empty. After that, the
            // stored value is shown.
            SettingsPrefs.versionName = App.instance.packageManager
                .getPackageInfo(App.instance.applicationContext.packageName, PackageManager.GET_META_DATA).versionName

        val version = SettingsPrefs.versionName

        // Joins the prefix and postfix directly and puts the date in parentheses. For example,
        // "B12", "a" and "X" give "B12a (X)".
        val build = String.format("%s%s (%s)",
            App.instance.applicationContext.getString(R.string.APP_BUILD_NUM_PREFIX),
            App.instance.applicationContext.getString(R.string.APP_BUILD_NUM_POSTFIX),
            App.instance.applicationContext.getString(R.string.APP_BUILD_DATE)
        )
        val developmentPreference = findPreference<Preference>(getString(R.string.RK_SETTING_FRAGMENT_DEVELOPMENT))
        developmentPreference?.let {
            // This only makes the entry visible, never hides it. Because the flag is a companion
            // field, it keeps the entry shown for later fragment instances.
            if (developmentEnabled) it.isVisible = true
        }
        findPreference<Preference>(getString(R.string.RK_SETTING_NONE_VERSION))?.run {
            summary = version
            // The development entry is passed as extra so the tap handler can reveal it once the
            // sequence is complete.
            setOnPreferenceClickListener(
                PreferenceClickHandler(
                    0,
                    this@SettingsFragment,
                    developmentPreference
                )
            )
        }

        findPreference<Preference>(getString(R.string.RK_SETTING_NONE_BUILD))?.run {
            summary = build
            setOnPreferenceClickListener(ActionClickListener(0, this@SettingsFragment))
        }
        findPreference<Preference>(getString(R.string.RK_SETTING_COPYRIGHT))?.setOnPreferenceClickListener(
            ActionClickListener(1, this@SettingsFragment)
        )

        // Hide the web page link when no support mail is configured
        findPreference<Preference>(getString(R.string.RK_SETTING_LINK_WEB_PAGE))?.apply {
            if (App.instance.applicationContext.getString(R.string.app_support_mail).isBlank()) {
                isVisible = false
            }
        }

        // With an intent set and no click listener, the preference starts the activity itself when
        // tapped.
        findPreference<Preference>(getString(R.string.RK_SETTING_ACTIVITY_LICENSE))?.intent = Intent(context, SettingLicenseActivity::class.java)
        findPreference<Preference>(getString(R.string.RK_SETTING_ACTIVITY_EULA))?.intent = Intent(context, SettingEULAActivity::class.java)

        // Advanced Setting
        findPreference<Preference>(getString(R.string.RK_SETTING_DATA_IMPORT))?.onPreferenceClickListener = PreferenceClickHandler(
            1,
            this@SettingsFragment,
            "*/*"
        )
        // Type 2 starts the data export, which requires at least one stored device.
        findPreference<Preference>(getString(R.string.RK_SETTING_DATA_EXPORT))?.setOnPreferenceClickListener(
            ActionClickListener(2, this@SettingsFragment))
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared by all instances for the life of the process, and exposed to Java as a static
         * field. It is only ever set to true.
         */
        @JvmField
        var developmentEnabled = false
    }

    /***
     * Actions to perform when a preference was clicked
     * [type] - 0 for show development option
     * [type] - 1 for file selection
     * Custom [extra] target data to show
     */
    class PreferenceClickHandler(
        private val type: Int,
        private val owner: Any,
        private val extra: Any? = null
    ) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (type) {
                // Unlock the development options after the tap sequence on version, build and copyright
                0 -> {
                    with(owner as SettingsFragment) {
                        if (this.firstTapCount == 1 && secondTapCount == 3 && thirdTapCount == 5) {
                            (extra as Preference?)?.isVisible = true
                            developmentEnabled = true
                            // Stores false for the two development options in the default shared
                            // preferences. apply() writes them asynchronously.
                            PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).edit()
                                .putBoolean(
                                    App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_SITE_ADD_WITHOUT_SCAN),
                                    false
                                )
                                .apply()
                            PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).edit().putBoolean(
                                App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_FORCE_CONNECT_OLD_APP_URI),
                                false
                            ).apply()
                        }
                        firstTapCount++
                    }
                }

                // Open File Intent
                1 -> {
                    val importIntent = Intent().setType(extra as String)
                        .setAction(Intent.ACTION_GET_CONTENT)
                    (owner as SettingsFragment).activity?.startActivityForResult(
                        Intent.createChooser(importIntent, "Select an exported file."),
                        200
                    )
                }

                else -> throw NullPointerException()
            }
            // Returning true marks the click as handled.
            return true
        }
    }

    /**
     * Type 0 expects the Boolean from a switch. Type 1 expects a list value string and parses it
     * with toInt(), which throws on non-numeric text. The core is updated before true is returned,
     * and true lets the new value be saved.
     */
    class PreferenceChangeHandler(private val type: Int): Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            when (type) {
                // Handles the lowData mode option
                0 -> {
                    val lowDataMode = newValue as Boolean
                    RjCore.getInstance().setLowDataMode(lowDataMode)
                }

                // Handles the dualStream mode option
                1 -> {
                    val selectedQuality = newValue as String
                    RjCore.getInstance().setDualStreamPriority(selectedQuality.toInt())
                }

                else -> throw NullPointerException()
            }
            return true
        }

        companion object {
            val LOW_DATA_LISTENER = PreferenceChangeHandler(0)
            val DUAL_STREAM_LISTENER = PreferenceChangeHandler(1)
        }
    }

    /**
     * The summary is read from the stored address when it is drawn, not from the list entry, so a
     * custom address typed in the dialog is shown too.
     */
    class SummaryProvider<T : Preference?> constructor(private val type: Int) : Preference.SummaryProvider<Preference> {
        override fun provideSummary(preference: Preference): CharSequence? {
            return when (type) {
                // Type 0 serves the FEN list through fenSummary.
                0 -> SettingsPrefs.getFenAddress()
                // Type 1 serves the push list through pushSummary.
                1 -> SettingsPrefs.getPushAddress()
                else -> throw NullPointerException()
            }
        }

        companion object {
            val fenSummary = SummaryProvider<Preference>(0)
            val pushSummary = SummaryProvider<Preference>(1)
        }
    }

    /***
     * Actions to perform when a preference was clicked
     * [type] - 0 to count build taps
     * [type] - 1 to count copyright taps
     * [type] - 2 to start the data export
     */
    class ActionClickListener(private val type: Int, private val owner: Any) :
        Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (type) {
                // These counters are read by PreferenceClickHandler type 0 during the unlock
                // check.
                0 -> (owner as SettingsFragment).secondTapCount++
                1 -> (owner as SettingsFragment).thirdTapCount++
                2 -> {
                    // The cast requires the host activity to be a SettingActivity; any other host
                    // throws ClassCastException.
                    val settingActivityInstance =
                        (owner as SettingsFragment).activity as SettingActivity
                    // With one or more devices, export continues through the activity's file
                    // password dialog. With none, only a toast is shown.
                    if (DeviceRepository.devices.size > 0) {
                        settingActivityInstance
                            .showPasswordDialog(
                                SettingActivity.PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5,
                                "",
                                ""
                            )
                    } else {
                        Toast.makeText(
                            settingActivityInstance,
                            settingActivityInstance.getString(R.string.RS_NO_SITE_EXISTS),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                else -> throw NullPointerException()
            }
            // Returning true marks every handled click as consumed.
            return true
        }
    }
}
