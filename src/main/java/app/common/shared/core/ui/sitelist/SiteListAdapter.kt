/*
 * Binds the repository's site entries to list rows and sends each row's buttons to the listener.
 * filter() sets query and rebuilds filteredSites together. shownSites() then picks allSites or
 * filteredSites by that query, so getItemCount and onBindViewHolder always read the same list.
 * Each bound row captures its entry's primaryKey for its click handlers. A delete first asks for
 * confirmation, then calls onDeleteClicked and onSiteListChanged in that order.
 */
package app.common.shared.core.ui.sitelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ras.device.DeviceEntry
import app.ras.device.PriorityComparator
import app.resource.ids.ViewIds
import app.settings.AppSettings
import app.site.ui.SiteIconHelper
import app.syrara.SyraRaStatusCache
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.rp.RpType

/**
 * Rows of the site list. allSites is the repository's list itself; while a query is set only
 * filteredSites is shown. Every site is handed to the listener by its primary key.
 */
class SiteListAdapter(
    private val context: Context,
    private val listener: SiteListAdapterListener,
    val allSites: ArrayList<DeviceEntry>
) : RecyclerView.Adapter<SiteListAdapter.SiteViewHolder>() {

    /**
     * Implemented by the hosting screen. Every call passes the entry's primaryKey, not a row
     * position, and the Boolean is the entry's isFenAddressType.
     */
    interface SiteListAdapterListener {
        fun showSyraRa(siteIndex: Int)
        fun onLiveClicked(siteIndex: Int, checkAppInstalled: Boolean)
        fun onPlayClicked(siteIndex: Int, checkAppInstalled: Boolean)
        fun onInexServiceClicked(siteIndex: Int, checkAppInstalled: Boolean)
        fun onDeleteClicked(index: Int)
        fun onSiteDetailClicked(index: Int)
        fun onSiteListChanged()
    }

    /**
     * The last text given to filter(); empty means unfiltered, and shownSites() then reads
     * allSites.
     */
    var query = ""
    /**
     * Read only while query is non-empty; filter() rebuilds it from allSites on every call.
     */
    val filteredSites = ArrayList<DeviceEntry>()

    /** Keeps the sites whose title or address contains the text, ignoring case. */
    fun filter(text: String) {
        // query is set before notifyDataSetChanged so that the rebind reads the list matching it.
        query = text
        filteredSites.clear()
        // With no query filteredSites still receives a copy of allSites, though shownSites() reads
        // allSites directly in that case.
        if (query.isEmpty()) {
            filteredSites.addAll(allSites)
        } else {
            for (site in allSites) {
                // This is a case-insensitive substring match on name or address: query "cam" keeps
                // a site named "Front Camera".
                if (site.name.contains(query, true) || site.address.contains(query, true)) {
                    filteredSites.add(site)
                }
            }
            // Only filtered results are ordered by PriorityComparator; unfiltered rows keep
            // allSites' own order.
            filteredSites.sortWith(PriorityComparator())
        }
        notifyDataSetChanged()
    }

    fun resetFilter() {
        // An empty query makes the rows come from allSites again.
        filter("")
    }

    // With no query the repository list shows directly, so added and deleted sites appear at once.
    private fun shownSites(): List<DeviceEntry> = if (query.isEmpty()) allSites else filteredSites

    /**
     * The count comes from the same list that onBindViewHolder indexes, so positions stay in
     * range.
     */
    override fun getItemCount(): Int = shownSites().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_site_list, parent, false)
        return SiteViewHolder(view)
    }

    /**
     * Every visibility and click listener is set in both branches because holders are recycled; a
     * row reused from an INEX site must show its live and play buttons again.
     */
    override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
        val site = shownSites()[position]
        // The click lambdas capture this key and this site, not the row position.
        val key = site.primaryKey
        holder.title.text = site.name
        holder.address.text = site.address
        SiteIconHelper.loadSiteImage(key, site.deviceType, holder.image, holder.placeholder, SiteIconHelper.RoundType.ROUND_TYPE_SMALL)

        // Type 900 is an INEX service, opened through its own screen instead of live and playback.
        val isInex = site.deviceType == 900
        holder.liveButton.visibility = if (isInex) View.GONE else View.VISIBLE
        holder.playButton.visibility = if (isInex) View.GONE else View.VISIBLE
        holder.inexButton.visibility = if (isInex) View.VISIBLE else View.GONE
        // The listener's onPlayClicked opens live view and onLiveClicked opens playback.
        holder.liveButton.setOnClickListener { listener.onPlayClicked(key, site.isFenAddressType) }
        holder.playButton.setOnClickListener { listener.onLiveClicked(key, site.isFenAddressType) }
        holder.inexButton.setOnClickListener { listener.onInexServiceClicked(key, site.isFenAddressType) }

        // Self-guard shows the status the last query cached for this site.
        val isSyraRa = site.supportSyraRa && AppSettings.isSupportIot()
        holder.syraRaButton.visibility = if (isSyraRa) View.VISIBLE else View.GONE
        holder.syraRaStatus.visibility = if (isSyraRa) View.VISIBLE else View.GONE
        // Any status other than guard on or off falls to the unknown text.
        holder.syraRaStatus.text = when (SyraRaStatusCache.getStatus(key)) {
            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_ON -> context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_ON)
            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_OFF -> context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_OFF)
            else -> context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_UNKNOWN)
        }
        holder.syraRaButton.setOnClickListener { listener.showSyraRa(key) }

        holder.detailButton.setOnClickListener { listener.onSiteDetailClicked(key) }
        // Cancel closes the dialog and leaves the list as it was.
        holder.deleteButton.setOnClickListener {
            MaterialAlertDialogBuilder(context)
                .setTitle(site.name)
                .setMessage(R.string.RS_MAIN_DELETE_SITE_DESCRIPTION)
                .setPositiveButton(R.string.RS_OK) { _, _ ->
                    filteredSites.remove(site)
                    // By this point the site has already been removed from filteredSites; the
                    // change notice is sent only after the delete call.
                    listener.onDeleteClicked(key)
                    listener.onSiteListChanged()
                }
                .setNegativeButton(R.string.RS_CANCEL, null)
                .show()
        }
    }

    /**
     * Each view is looked up by its ViewIds entry once, when the holder is created; binding only
     * sets values on them.
     */
    class SiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: AppCompatImageView = itemView.findViewById(ViewIds.siteImage)
        val placeholder: AppCompatImageView = itemView.findViewById(ViewIds.siteImagePlaceHolder)
        val title: AppCompatTextView = itemView.findViewById(ViewIds.siteTitle)
        val address: AppCompatTextView = itemView.findViewById(ViewIds.siteAddress)
        val liveButton: MaterialButton = itemView.findViewById(ViewIds.siteLiveButton)
        val playButton: MaterialButton = itemView.findViewById(ViewIds.sitePlayButton)
        val inexButton: MaterialButton = itemView.findViewById(ViewIds.siteiNEXConnectButton)
        val syraRaButton: MaterialButton = itemView.findViewById(ViewIds.siteSyraraButton)
        val syraRaStatus: AppCompatTextView = itemView.findViewById(ViewIds.siteSyraraStatusTextView)
        val detailButton: MaterialButton = itemView.findViewById(ViewIds.siteDetailButton)
        val deleteButton: MaterialButton = itemView.findViewById(ViewIds.siteDelete)
    }
}
