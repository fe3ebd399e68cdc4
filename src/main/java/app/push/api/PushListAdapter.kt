/*
 * Binds PushMessageEntry items to RecyclerView rows showing a name, optional date-time, site name
 * and detail text. Rows split on whether the entry's INEX serviceKey is non-empty: INEX rows show
 * only the event string and site name and offer Connect and Cancel, while other rows show the
 * event name, time and a detail string and offer Watch and Search. That options list, in that
 * order, goes with the row position to a PushItemClickListener, whose dialog indexes depend on it.
 * hideSiteName hides the site name in every row.
 */
package app.push.api

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.cybebex.PushMessageEntry
import app.site.ui.ChannelNames
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.rp.RpType

class PushListAdapter(val activity: Activity, val context: Context, val items: ArrayList<PushMessageEntry>, val hideSiteName: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps only the inflated layout; each bind looks up its TextViews by id.
     */
    class ViewHolder(val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cons =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_pushlist, parent, false) as ConstraintLayout
        return ViewHolder(cons)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ViewHolder).layout
        val pushItemName = itemView.findViewById<TextView>(R.id.pushItemName)
        val pushItemDateTime = itemView.findViewById<TextView>(R.id.pushItemDateTime)
        val pushItemSiteName = itemView.findViewById<TextView>(R.id.pushItemSiteName)
        val pushItemDevice = itemView.findViewById<TextView>(R.id.pushItemDevice)

        val data: String
        val options = arrayListOf<String>()

        val isInexEvent = (items[position].inexEvent.serviceKey.length > 0)

        if (isInexEvent) {
            // Visibility is set in both branches because a recycled row may still carry the other
            // kind's settings.
            pushItemDateTime.visibility = View.GONE
            pushItemDevice.visibility = View.GONE

            pushItemName.text = items[position].inexEvent.eventString

            if (hideSiteName) {
                pushItemSiteName.visibility = View.GONE
            } else {
                pushItemSiteName.visibility = View.VISIBLE
                pushItemSiteName.text = items[position].device.siteName
            }

            options.add(0, context.getString(R.string.RS_CONNECT))
            options.add(1, context.getString(R.string.RS_CANCEL))
        } else {
            pushItemDateTime.visibility = View.VISIBLE
            pushItemDevice.visibility = View.VISIBLE

            // An unknown type number gives null, so the name falls back to the RS_EVENT string
            // followed by the raw number in parentheses.
            val event = RpType.REvent.forNumber(items[position].event.type.toInt())
            pushItemName.text = event?.run {
                ChannelNames.eventName(RpType.REvent.forNumber(items[position].event.type.toInt()))
            } ?: run {
                "${context.getString(R.string.RS_EVENT)} (${items[position].event.type.toInt()})"
            }

            pushItemDateTime.text = items[position].event.dateTime

            if (hideSiteName) {
                pushItemSiteName.visibility = View.GONE
            } else {
                pushItemSiteName.visibility = View.VISIBLE
                pushItemSiteName.text = items[position].device.siteName
            }

            // Enum comparison follows declaration order, so every REvent declared from ANPR_ON
            // through ANPR_WHITE_LIST_OFF gets the plate number appended to the data.
            data =
                if (event != null && event >= RpType.REvent.REVENT_ANPR_ON && event <= RpType.REvent.REVENT_ANPR_WHITE_LIST_OFF) {
                    "${items[position].event.data} ${items[position].anprEvent.plateNumber}"
                } else if (event == RpType.REvent.REVENT_NETWORK_ALARM_OFF || event == RpType.REvent.REVENT_NETWORK_ALARM_ON) {
                    // Network alarm details are built from the raw type, the data, the alarm's
                    // user type and its convertString.
                    ChannelNames.eventDetail(
                        items[position].event.type.toInt(),
                        items[position].event.data,
                        items[position].networkAlarm.userType.toInt(),
                        items[position].networkAlarm.convertString
                    )
                } else if (items[position].event.type.toInt() == 1260000000 ||
                    items[position].event.type.toInt() == 1260000001
                ) {
                    ""
                } else {
                    items[position].event.data
                }

            pushItemDevice.text = data

            options.add(0, context.getString(R.string.RS_WATCH))
            options.add(1, context.getString(R.string.RS_SEARCH))
        }

        // A new listener is made on every bind, capturing this row's position and options.
        itemView.setOnClickListener(PushItemClickListener(this@PushListAdapter, position, options))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
