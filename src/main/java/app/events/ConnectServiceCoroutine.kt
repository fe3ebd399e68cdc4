/*
 * Splits the activity's channel list into channels whose recording service matches serviceKey and
 * all others, connects both groups through RjControlSearch, then fills activity.channelSets with
 * one entry per list position. If any other-service channels exist, a short toast warns the user
 * on the main thread before connecting. The return code of the serviceKey connection decides the
 * channel sets of the matching channels and, when negative, triggers activity.onDisconnected with
 * an unknown reason. The work runs inside a coroutineScope and ends by clearing
 * activity.finishOnDisconnect.
 */
package app.events

import android.widget.Toast
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.play.PlayActivity
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.CameraMapUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ConnectServiceCoroutine(private val activity: PlayActivity, private val serviceKey: String) {

    suspend fun connect() = coroutineScope {
        // Keys are positions in activity.streamTexts; indexOf gives -1 for a missing channel, and
        // repeated channels overwrite one entry.
        val onlyOneChannels = hashMapOf<Int, String>()
        val otherServiceChannels = hashMapOf<Int, String>()
        activity.channelList.forEach { recordingSearch ->
            when {
                (recordingSearch.recordingServiceGuidString.compareTo(serviceKey) == 0) -> {
                    val index = activity.streamTexts.indexOf(recordingSearch.guidString)
                    onlyOneChannels[index] = recordingSearch.guidString
                }
                else -> {
                    val index = activity.streamTexts.indexOf(recordingSearch.guidString)
                    otherServiceChannels[index] = recordingSearch.guidString
                }
            }
        }

        if (otherServiceChannels.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, App.instance.getString(R.string.RS_DEVICE_NOT_SUPPORT_RECORDING_SERVICE_INCLUDED), Toast.LENGTH_SHORT).show()
            }
        }

        // Channels of other services are connected under the all-zero service key
        RjControlSearch.getInstance().connectRecording("00000000-00000000-0000-0000-00000000-00000000", otherServiceChannels, true)
        // Runs after the other-service connection; its return code feeds both the channel sets
        // below and the failure check.
        val connectReturn = RjControlSearch.getInstance().connectRecording(serviceKey, onlyOneChannels, false)

        // Here the index is the position in channelList, not in activity.streamTexts. Channels from
        // other services get set index -1.
        activity.channelList.forEachIndexed { index, recordingSearch ->
            val channelSetIndex = when {
                (recordingSearch.recordingServiceGuidString.compareTo(serviceKey) == 0) -> {
                    connectReturn
                }
                else -> -1
            }
            // channelSets must be at least as long as channelList. With connectReturn 3, a
            // matching channel at position 2 gets getChannelSet(3, 2), a foreign one
            // getChannelSet(-1, 2).
            activity.channelSets[index] = CameraMapUtil.getChannelSet(channelSetIndex, index)
        }

        // A negative return code is treated as a failed connection.
        if (connectReturn < 0) {
            val disconnectReason = RpType.RDisconnectReason.RDISCONNECT_REASON_UNKNOWN
            activity.onDisconnected(connectReturn, disconnectReason)
        }

        // Cleared last, after any onDisconnected call above.
        activity.finishOnDisconnect = false
    }

}
