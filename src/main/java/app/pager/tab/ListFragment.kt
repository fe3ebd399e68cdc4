/*
 * This page writes the FEN name into emptyDevice.address, the same field the address page writes.
 * The two pages therefore share one value, and onResume shows whichever page set it last.
 */
package app.pager.tab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import app.ras.device.DeviceRepository
import app.resource.ids.ViewIds.siteAddFENEditText
import app.resource.ids.ViewIds.siteAddFENInputLayout
import app.settings.AppSettings
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zennenor.android.inexmobileplus.R

/**
 * Page 1 of the add-site wizard: the site's FEN name, kept as the entry's address; the FEN server
 * comes from the settings.
 */
class ListFragment : Fragment(R.layout.fragment_site_add_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hint is the FEN name from AppSettings; it is set once, when the view is created.
        view.findViewById<TextInputLayout>(siteAddFENInputLayout).hint = AppSettings.getFenName()
        view.findViewById<TextInputEditText>(siteAddFENEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The value is trimmed before it is stored. The error shows only while the field
                // is empty.
                DeviceRepository.emptyDevice.address = editable.toString().trim()
                view.findViewById<TextInputLayout>(siteAddFENInputLayout).error =
                    if (editable.isEmpty()) getString(R.string.RS_NO_INPUT_SITE_ADDRESS) else null
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // setText fires the watcher, which stores the trimmed text again and refreshes the error.
        requireView().findViewById<TextInputEditText>(siteAddFENEditText).setText(DeviceRepository.emptyDevice.address)
        requireView().findViewById<TextInputEditText>(siteAddFENEditText).requestFocus()
    }
}
