/*
 * Handles a status reply on the view's main scope: it updates the status text only when the query
 * succeeded, then waits one second before calling onComplete.
 */
package app.syrara

import com.zennenor.android.redx.rp.RpType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SyraRaStatusListener(private val view: SyraRaControlView) : SyraRaController.StatusListener {
    override fun onStatusResult(deviceId: Int, success: Boolean, status: RpType.SyraRaStatus) {
        view.scope.launch {
            if(success)
                view.updateStatusText(status)
            delay(1000)
            view.listener.onComplete()
        }
    }
}
