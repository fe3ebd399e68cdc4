package app.common.shared.core.ui.sitelist

import app.syrara.SyraRaController
import com.zennenor.android.rasmobile.main.list.MainActivity
import com.zennenor.android.redx.rp.RpType

/**
 * One step of the startup auto scan: the controller has cached the site's self-guard status, so
 * the scan goes on with the next site.
 */
class SiteScanCallback(private val activity: MainActivity) : SyraRaController.StatusListener {
    /**
     * deviceId, success and status are not read here. A failed query moves the scan on just like a
     * success, so one unreachable site does not stall the rest.
     */
    override fun onStatusResult(deviceId: Int, isSucceeded: Boolean, status: RpType.SyraRaStatus) {
        MainActivity.scanSites(activity)
    }
}
