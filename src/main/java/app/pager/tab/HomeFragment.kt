/*
 * This page edits the shared DeviceRepository.emptyDevice directly. Each change in the address or
 * port field is written through at once, and the field's error is set or cleared in the same step.
 * onResume copies the entry back into both fields, so values put there before the page shows
 * appear in it.
 */
package app.pager.tab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import app.ras.device.DeviceRepository
import app.resource.ids.ViewIds.siteAddAddressEditText
import app.resource.ids.ViewIds.siteAddAddressInputLayout
import app.resource.ids.ViewIds.siteAddPortEditText
import app.resource.ids.ViewIds.siteAddPortInputLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zennenor.android.inexmobileplus.R

/**
 * Page 0 of the add-site wizard: the site's address and watch port, written straight into
 * DeviceRepository.emptyDevice.
 */
class HomeFragment : Fragment(R.layout.fragment_site_add_home) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextInputEditText>(siteAddAddressEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                DeviceRepository.emptyDevice.address = editable.toString().trim()
                view.findViewById<TextInputLayout>(siteAddAddressInputLayout).error =
                    if (editable.isEmpty()) getString(R.string.RS_NO_INPUT_SITE_ADDRESS) else null
            }
        })
        view.findViewById<TextInputEditText>(siteAddPortEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // A field that is not a number keeps the last valid port.
                val port = editable.toString().toIntOrNull()
                // Text that does not parse, such as "80a" or "", leaves portWatch unchanged and
                // shows the port error.
                if (port != null) {
                    DeviceRepository.emptyDevice.portWatch = port
                }
                // The error follows the parse result, not the stored value.
                view.findViewById<TextInputLayout>(siteAddPortInputLayout).error =
                    if (port == null) getString(R.string.RS_SCAN_ERROR_PORT_INPUT) else null
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Shows what the entry holds, e.g. an address handed over by a link.
        requireView().findViewById<TextInputEditText>(siteAddAddressEditText).setText(DeviceRepository.emptyDevice.address)
        // portWatch always prints as a valid number, so after resume the port error is cleared.
        requireView().findViewById<TextInputEditText>(siteAddPortEditText).setText(DeviceRepository.emptyDevice.portWatch.toString())
        // Focus is given to the address field each time the page resumes.
        requireView().findViewById<TextInputEditText>(siteAddAddressEditText).requestFocus()
    }
}
