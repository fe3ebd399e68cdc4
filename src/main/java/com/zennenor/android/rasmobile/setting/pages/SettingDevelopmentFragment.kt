/*
 * Developer settings page with three items: one turns development mode off and closes the host
 * activity, one points the core at the configured server and reports the NAT type, and the ICM
 * server address entry gets its titles in code and refuses blank input. The NAT read runs as a
 * main-thread coroutine kept in natTypeJob, which onDestroyView cancels, so the delayed toast and
 * summary update only happen while the view exists.
 */
package com.zennenor.android.rasmobile.setting.pages

import android.os.Bundle
import android.widget.Toast

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import app.ui.setting.SettingsFragment
import app.ras.settings.SettingsPrefs
import app.site.ui.ChannelNames

import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.rp.RpType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingDevelopmentFragment : PreferenceFragmentCompat() {
    /**
     * Each click overwrites this reference, so onDestroyView cancels only the latest launched
     * read.
     */
    private var natTypeJob: Job? = null

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        setPreferencesFromResource(R.xml.app_development_preference, rootKey)


        preferenceManager.findPreference<Preference>(getString(R.string.RK_SETTING_NONE_DEVELOPMENT_DISABLE))?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The flag is turned off before the activity finishes; returning true marks the
                // click as handled.
                SettingsFragment.developmentEnabled = false
                activity?.finish()
                true
            }
        }

        preferenceManager.findPreference<Preference>(getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_NAT_TYPE))?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The server is set first, then the type is read once after a fixed 2000 ms wait
                // with no retry; a result still unknown at that point becomes a toast asking to
                // try again.
                natTypeJob = CoroutineScope(Dispatchers.Main).launch {
                    RjCore.getInstance().setFenServer(SettingsPrefs.getFenAddress(), SettingsPrefs.getFenPort())

                    Toast.makeText(context, "wait for a second...", Toast.LENGTH_SHORT).show()
                    delay(2000)
                    val natTypeInfo = RjCore.getInstance().natTypeInfo
                    var natTypeString = ChannelNames.formatNatType(natTypeInfo)
                    // The summary gets the formatted value even when it is unknown; only the toast
                    // text is swapped below.
                    it.summary = natTypeString
                    if (natTypeInfo == RpType.NatInfoType.NAT_INFO_TYPE_UNKNOWN) {
                        natTypeString = "Not updated yet. Try again."
                    }
                    Toast.makeText(context, natTypeString, Toast.LENGTH_SHORT).show()
                }

                true
            }
        }

        preferenceManager.findPreference<EditTextPreference>(getString(R.string.RK_SETTING_STRING_DEVELOPMENT_ICM_SERVER_ADDRESS))?.let {
            it.title = "ICM"
        }
        preferenceManager.findPreference<EditTextPreference>(getString(R.string.RK_SETTING_STRING_DEVELOPMENT_ICM_SERVER_ADDRESS))?.dialogTitle = "ICM Server Address"
        preferenceManager.findPreference<EditTextPreference>(getString(R.string.RK_SETTING_STRING_DEVELOPMENT_ICM_SERVER_ADDRESS))?.let {
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if ((newValue as String).isBlank()) {
                    Toast.makeText(activity, "must have input ", Toast.LENGTH_SHORT).show()
                }
                // Returning false rejects the edit, so the stored address keeps its old value; a
                // value such as "   " counts as blank.
                return@OnPreferenceChangeListener !newValue.isBlank()
            }
        }
    }

    override fun onDestroyView() {
        // the NAT type read shows no toast once the page is gone
        natTypeJob?.cancel()
        super.onDestroyView()
    }
}
