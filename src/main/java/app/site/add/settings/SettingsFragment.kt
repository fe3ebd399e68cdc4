/*
 * Runs the name-and-push step of adding a site, writing the user's choices straight into
 * DeviceRepository.emptyDevice instead of keeping local state. onStart runs first and attaches a
 * text watcher that stores each edit, shows an error when the name is empty and toggles Next. It
 * then decides whether the push checkbox is shown and ties isLocal to it. onResume fills the name
 * field from the device, shows the keyboard and sets Next from whether the field has text. The
 * Next button is looked up in the host activity, not in this fragment's view.
 */
package app.site.add.settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import app.resource.ids.ViewIds.siteAddPushCheckBox
import app.resource.ids.ViewIds.siteAddSiteNameEditText
import app.resource.ids.ViewIds.siteAddSiteNameInputLayout
import app.resource.ids.ViewIds.siteAddViewNextButton
import app.settings.AppSettings
import app.ras.device.DeviceRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zennenor.android.inexmobileplus.R

class SettingsFragment : Fragment(R.layout.fragment_site_add_setting) {
    override fun onResume() {
        super.onResume()
        // A blank name such as "" or "  " is replaced by the address, so the field starts
        // non-empty whenever the address is non-empty.
        if (DeviceRepository.emptyDevice.name.isBlank()) {
            DeviceRepository.emptyDevice.name = DeviceRepository.emptyDevice.address
        }
        requireView().findViewById<TextInputEditText>(siteAddSiteNameEditText).requestFocus()
        var name = DeviceRepository.emptyDevice.name
        // For example, a 70-character name keeps only its first 64 characters, and the shortened
        // value is written back so the device and the field agree.
        if (name.length > 64) { // 자르기
            name = name.substring(0, 64)
        }
        DeviceRepository.emptyDevice.name = name
        // The watcher from onStart is already attached, so this setText also fires
        // afterTextChanged, which stores the name again and updates the error and Next.
        requireView().findViewById<TextInputEditText>(siteAddSiteNameEditText).setText(name)

        // 이름 입력란에 포커스를 주고 키보드를 띄움
        val context = requireContext()
        val nickName =
            requireView().findViewById<TextInputEditText>(siteAddSiteNameEditText)
        val contentView = activity?.window
        if (nickName is TextInputEditText) {
            nickName.requestFocus()
        }
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(nickName, 0)
        // ALWAYS_VISIBLE keeps the keyboard up when the window gains focus, and ADJUST_RESIZE
        // shrinks the window so the field stays above the keyboard.
        contentView?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // 이름이 입력되지 않은 상태면 NEXT버튼을 VISIBLE로 만들지 않음
        val activity = activity
        if (null != activity) {
            val nextButton =
                activity.findViewById<MaterialButton>(siteAddViewNextButton)
            if (null != nextButton) {
                val nickNameText =
                    requireView().findViewById<TextInputEditText>(siteAddSiteNameEditText).text
                // Next is VISIBLE only when the field holds at least one character, and INVISIBLE
                // otherwise, so it still takes up its layout space.
                nextButton.visibility = if (nickNameText!!.length > 0) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Site 별칭
        requireView().findViewById<TextInputEditText>(siteAddSiteNameEditText).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    // Every edit is stored at once, including an empty string, so emptyDevice
                    // always holds the current field text.
                    DeviceRepository.emptyDevice.name = editable.toString()

                    // check valid
                    val len = editable.toString().length
                    if (len == 0) {
                        requireView().findViewById<TextInputLayout>(siteAddSiteNameInputLayout)
                            .error = getString(R.string.RS_SAVE_ERROR_NAME_INPUT)
                    } else {
                        requireView().findViewById<TextInputLayout>(siteAddSiteNameInputLayout)
                            .error = null
                    }
                    val activity = activity!!
                    activity.findViewById<MaterialButton>(siteAddViewNextButton).visibility =
                        if (editable.length > 0) View.VISIBLE else View.INVISIBLE
                }
            })

        // 푸쉬 설정
        val isSupportPush = AppSettings.isSupportPush()
        val pushCheckBox =
            requireView().findViewById<AppCompatCheckBox>(siteAddPushCheckBox)
        // The box shows only when the app supports push and the device either reports supportPush
        // or has deviceType 900, and it is GONE otherwise.
        if (isSupportPush) {
            if (DeviceRepository.emptyDevice.supportPush) {
                pushCheckBox.visibility = View.VISIBLE
            } else {
                pushCheckBox.visibility =
                    if (DeviceRepository.emptyDevice.deviceType != 900) View.GONE else View.VISIBLE
            }
        } else {
            pushCheckBox.visibility = View.GONE
        }
        // The starting isLocal is true only if the box is both visible and already checked, so a
        // hidden box always gives false here.
        DeviceRepository.emptyDevice.isLocal =
            pushCheckBox.visibility == View.VISIBLE && pushCheckBox.isChecked
        pushCheckBox.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                // Changes made while the box is hidden are ignored, so isLocal keeps the value set
                // above.
                if (requireView().findViewById<AppCompatCheckBox>(siteAddPushCheckBox).visibility == View.VISIBLE) {
                    DeviceRepository.emptyDevice.isLocal = isChecked
                }
            }
        })
    }
}
