/*
 * Handles a click on one push-list row by showing a dialog whose items come from the options list
 * built in PushListAdapter. Rows whose device DeviceRepository reports as new get no dialog. For
 * rows with an INEX service key, item 0 opens INEXServiceActivity with the event key and item 1
 * cancels. For other rows, item 0 opens LiveActivity and item 1 opens PlayActivity at the event
 * time, both after selecting the device and the first associated channel in ConnectionSession.
 * Results come back to adapter.activity under request codes 60, 100 or 110.
 */
package app.push.api

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.ras.device.DeviceRepository
import app.session.ConnectionSession
import app.site.ui.ChannelNames
import app.site.ui.GridLayout2
import app.site.ui.NetworkUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.rasmobile.live.LiveActivity
import com.zennenor.android.rasmobile.main.inex.INEXServiceActivity
import com.zennenor.android.rasmobile.play.PlayActivity

/**
 * position is fixed when the row is bound and indexes adapter.items again on each click.
 */
class PushItemClickListener(val adapter: PushListAdapter, val position: Int, val options: ArrayList<String>) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        if (DeviceRepository.INSTANCE.isNewDevice(
                DeviceRepository.INSTANCE.findByPrimaryKey(adapter.items[position].device.siteKey.toInt()))) {
            return
        }

        MaterialAlertDialogBuilder(adapter.context).run {
            // Same non-empty serviceKey test as the adapter uses, so the dialog branch matches the
            // order of options.
            val isAckInexEvent = (adapter.items[position].inexEvent.serviceKey.length > 0)
            if (isAckInexEvent) {
                setItems(options.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> {
                            adapter.items[position].run {
                                val dev = device.siteKey.toInt()
                                val evtKey = inexEvent.eventKey

                                // A negative device key skips opening anything.
                                if (dev >= 0) {
                                    // The activity start is passed to checkNetwork as its
                                    // callback, together with the device's address type.
                                    NetworkUtils.checkNetwork(adapter.context, DeviceRepository.INSTANCE.findByPrimaryKey(dev).isFenAddressType) {
                                        val it = Intent(adapter.context, INEXServiceActivity::class.java)
                                        it.putExtra("INEX_ACTION_ACK_EVENT_KEY", evtKey)
                                        // The device is selected in ConnectionSession before
                                        // INEXServiceActivity is started.
                                        ConnectionSession.selectRegisteredDevice(dev)
                                        adapter.activity.startActivityForResult(it, 60)
                                    }
                                }
                            }
                        }
                        1 -> dialog.cancel()
                    }
                })
            } else {
                // Here the network check wraps both choices, so both run only through its
                // callback.
                setItems(options.toTypedArray(), DialogInterface.OnClickListener { _, which ->

                    NetworkUtils.checkNetwork(adapter.context,
                            DeviceRepository.INSTANCE.findByPrimaryKey(adapter.items[position].device.siteKey.toInt()).isFenAddressType) {
                        when (which) {
                            0 -> {
                                // "3,5" splits into ["3", "5"] and channel 3 is set to a 1x1
                                // layout; an empty string splits into one empty element, which the
                                // != "" test skips. A non-numeric first element makes toInt throw.
                                val associatedChannels = adapter.items[position].event.associatedChannels.split(",")
                                ConnectionSession
                                    .selectRegisteredDevice(adapter.items[position].device.siteKey.toInt())

                                if (associatedChannels.isNotEmpty() && associatedChannels[0] != "") {
                                    ConnectionSession.setLayoutType(associatedChannels[0].toInt(), GridLayout2.GridSize.LAYOUT_1X1)
                                }

                                val intent = Intent(adapter.context, LiveActivity::class.java)
                                adapter.activity.startActivityForResult(intent, 100)
                            }
                            // Same device and channel setup as item 0, plus a start time taken
                            // from the event.
                            1 -> {
                                val associatedChannels = adapter.items[position].event.associatedChannels.split(",")
                                ConnectionSession
                                    .selectRegisteredDevice(adapter.items[position].device.siteKey.toInt())

                                if (associatedChannels.isNotEmpty() && associatedChannels[0] != "") {
                                    ConnectionSession.setLayoutType(associatedChannels[0].toInt(), GridLayout2.GridSize.LAYOUT_1X1)
                                }

                                // The event's dateTime text is parsed into the session start time
                                // before PlayActivity opens.
                                ConnectionSession.setDateTime(ChannelNames.parseDateTime(adapter.items[position].event.dateTime),
                                    0, false, false)

                                val intent = Intent(adapter.context, PlayActivity::class.java)
                                adapter.activity.startActivityForResult(intent, 110)
                            }
                        }
                    }
                })
            }
            show()
        }
    }


}
