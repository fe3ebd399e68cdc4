/*
 * This page writes the account id and password into emptyDevice on every change. onResume refills
 * the id field from the entry. It clears the password field only when the entry's password is
 * empty and never copies a password into the field.
 */
package app.pager.tab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import app.ras.device.DeviceRepository
import app.resource.ids.ViewIds.siteAddIdEditText
import app.resource.ids.ViewIds.siteAddIdInputLayout
import app.resource.ids.ViewIds.siteAddPasswordEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zennenor.android.inexmobileplus.R

/**
 * Page 3 of the add-site wizard: the account the recorder is authenticated with, written straight
 * into DeviceRepository.emptyDevice.
 */
class StatsFragment : Fragment(R.layout.fragment_site_add_stats) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextInputEditText>(siteAddIdEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Unlike the address pages, the id is stored untrimmed, exactly as typed.
                DeviceRepository.emptyDevice.userId = editable.toString()
                // Only an empty id shows an error; the password field has no check.
                view.findViewById<TextInputLayout>(siteAddIdInputLayout).error =
                    if (editable.isEmpty()) getString(R.string.RS_AUTH_ERROR_ID_INPUT) else null
            }
        })
        view.findViewById<TextInputEditText>(siteAddPasswordEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // This is the only path that sets the password here; nothing copies the entry's
                // password back into the field.
                DeviceRepository.emptyDevice.userPassword = editable.toString()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The user id may come from a QR code or a link; a scan clears the stored password, and
        // the field follows it.
        requireView().findViewById<TextInputEditText>(siteAddIdEditText).setText(DeviceRepository.emptyDevice.userId)
        // When the stored password is non-empty, the field keeps whatever it already shows.
        if (DeviceRepository.emptyDevice.userPassword.isEmpty()) {
            requireView().findViewById<TextInputEditText>(siteAddPasswordEditText).setText("")
        }
        // Focus is given to the id field each time the page resumes.
        requireView().findViewById<TextInputEditText>(siteAddIdEditText).requestFocus()
    }
}
