/*
 * Shows ImportDevice rows with checkboxes in a RecyclerView and narrows them by a case-insensitive
 * match on name or address. The filter stores the positions of matching devices in temps. While a
 * query is active, getItemCount and onBindViewHolder read rows through temps; otherwise they use
 * the full list. A checkbox click flips that device's selected flag and checks the group box only
 * when all devices are selected.
 */
package app.device.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.ids.ViewIds
import com.google.android.material.checkbox.MaterialCheckBox
import com.zennenor.android.rasmobile.setting.SettingActivity.ImportDevice

class DeviceAdapter(
    val context: Context,
    private val layoutId: Int,
    val devices: ArrayList<ImportDevice>,
    private var groupCheckBox: MaterialCheckBox
) : androidx.recyclerview.widget.RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>(),
    Filterable {
    /**
     * Set only by publishResults. It is true after a non-empty query, and it chooses temps or
     * devices as the row source.
     */
    private var isFiltering = false
    /**
     * Holds positions in devices of the last query's matches, in list order.
     */
    private val temps = ArrayList<Int>()

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(cs: CharSequence?): FilterResults {
            val fr = FilterResults()
            val result = ArrayList<ImportDevice>()
            // This runs on a background thread: the indices are gathered apart, and publishResults
            // puts them in temps on the main thread, where the list reads it.
            val indices = ArrayList<Int>()

            // Example: with names "Pump" and "Fan" and query "P", index 0 is kept, and index 1 is
            // kept only if Fan's address contains p.
            for (i in devices.indices) {
                if (devices[i].name.contains(cs!!, true) ||
                    devices[i].address.contains(cs, true)) {
                    result.add(devices[i])
                    indices.add(i)
                }
            }

            fr.values = indices
            // The result list serves only this count.
            fr.count = result.size
            return fr
        }
        override fun publishResults(cs: CharSequence?, fr: FilterResults?) {
            temps.clear()
            @Suppress("UNCHECKED_CAST")
            temps.addAll(fr!!.values as ArrayList<Int>)
            // An empty query turns filtering off, so every device shows again.
            isFiltering = cs!!.isNotEmpty()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (isFiltering) temps.size else devices.size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // Maps a visible row to its device, e.g. temps [2, 5] makes row 1 show devices[5].
        val idx = if (isFiltering) temps[position] else position
        holder.bind(devices[idx])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBox: MaterialCheckBox = itemView.findViewById(ViewIds.deviceSelectCheckBox)
        private val textView: AppCompatTextView = itemView.findViewById(ViewIds.deviceSelectName)
        private val textValue: AppCompatTextView = itemView.findViewById(ViewIds.deviceSelectAddress)
        // Stays -1 until bind runs, so earlier clicks are ignored.
        private var index: Int = -1

        init {
            checkBox.setOnClickListener {
                if (index != -1) {
                    devices[index].selected = !devices[index].selected

                    // All Update Checker
                    var allChecker = true
                    // Scans all devices, not just visible rows, so a hidden unselected device
                    // keeps the group box unchecked.
                    for(i in 0 until devices.size) {
                        if(!devices[i].selected) {
                            allChecker = false
                            break
                        }
                    }
                    groupCheckBox.isChecked = allChecker
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(device: ImportDevice) {
            // The click listener uses device.index, not the adapter position, to find the device
            // in devices.
            index = device.index
            textView.text = device.name
            textValue.text = device.address
            checkBox.isChecked = device.selected
        }
    }
}
