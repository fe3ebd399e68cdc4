/*
 * Gates network-dependent actions on the device's connectivity and two user preferences.
 * checkNetwork first decides whether any active network exists, using NetworkCapabilities
 * transports on API 23+ and NetworkInfo below, then applies the Wi-Fi-only setting, shows a
 * cellular-data toast via isNetworkConnected, and finally runs the callback either at once or
 * after networkSubject emits true. Every failure path shows a short Toast and returns without
 * invoking the callback. networkSubject and alertShown are public mutable fields; checkNetwork
 * only reads alertShown and subscribes to networkSubject.
 */
package app.site.ui

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_LOWPAN
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE
import android.net.NetworkInfo
import android.os.Build
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

object NetworkUtils {

    /**
     * As a PublishSubject it replays nothing, so checkNetwork only sees values published after it
     * subscribes; a value sent earlier does not release a waiting callback.
     */
    @JvmField
    var networkSubject = PublishSubject.create<Boolean>()
    /**
     * While false, a checkNetwork call with showAlert true defers its callback to networkSubject;
     * once true, the callback runs immediately.
     */
    @JvmField
    var alertShown = false

    /**
     * Returns true only when the active network has cellular transport (API 23+) or the mobile
     * NetworkInfo is connected (older); Wi-Fi alone yields false. checkNetwork uses it to decide
     * whether to show the cellular-data toast.
     */
    fun isNetworkConnected(): Boolean {

        var cm = App.instance.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Android Marshmallow and above.

            val network = cm.activeNetwork
            // No active network, or no capabilities for it, falls through to false.
            if (network != null) {
                val networkCapabilities = cm.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
            }
            return false
        }
        else
        {
            // Below Android Marshmallow.
            val activeNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // A missing mobile NetworkInfo makes the safe call null, and null == true is false.
            return activeNetworkInfo?.isConnected == true
        }
    }

    fun checkNetwork(context: Context, showAlert: Boolean, callback: () -> Unit) {
        // Assigned once on each branch below; the deferred val lets the compiler check that every
        // path sets it.
        val isConnected: Boolean

        val cm = App.instance.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Android Marshmallow and above.
            val network = cm.getActiveNetwork()
            if (network != null) {
                val networkCapabilities = cm.getNetworkCapabilities(network)
                // Any of seven transports counts as connected; e.g. a VPN-only network yields
                // true, while a network with none of these yields false.
                isConnected = networkCapabilities != null &&
                        (   networkCapabilities.hasTransport(TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(TRANSPORT_ETHERNET)
                            || networkCapabilities.hasTransport(TRANSPORT_VPN)
                            || networkCapabilities.hasTransport(TRANSPORT_WIFI_AWARE)
                            || networkCapabilities.hasTransport(TRANSPORT_BLUETOOTH)
                            || networkCapabilities.hasTransport(TRANSPORT_LOWPAN)
                        )
            }
            else isConnected = false
        }
        else
        {
            // Below Android Marshmallow.
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            isConnected = activeNetwork?.isConnected == true
        }

        if (isConnected) {
            // WIFI ONLY
            val rk = App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_WIFI_ONLY)
            // Both settings default to false when the key is absent, so with no stored preferences
            // neither the Wi-Fi check nor the cellular toast applies.
            val wifiOnly = PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(rk, false)
            if (wifiOnly) {

                // Queries ConnectivityManager again, shadowing the outer cm, so Wi-Fi is judged
                // from the active network at this moment.
                val cm = App.instance.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

                val isWifiConnected: Boolean

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Android Marshmallow and above.

                    val network = cm.activeNetwork
                    if (network != null) {
                        val networkCapabilities = cm.getNetworkCapabilities(network)
                        // Only Wi-Fi or Wi-Fi Aware count here; e.g. an active cellular network
                        // gives false and the call stops with a toast.
                        isWifiConnected = networkCapabilities != null && (networkCapabilities.hasTransport(TRANSPORT_WIFI) || networkCapabilities.hasTransport(TRANSPORT_WIFI_AWARE))
                    } else {
                        isWifiConnected = false
                    }


                }
                else
                {
                    // Below Android Marshmallow.
                    val wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    val wimaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)
                    // Below API 23, WiMAX is accepted alongside Wi-Fi, and either type being
                    // connected suffices, whether or not it is the active network.
                    isWifiConnected = wifiInfo?.isConnected == true || wimaxInfo?.isConnected == true
                }

                // Returning here skips both the cellular toast and the callback.
                if (!isWifiConnected) {
                    val text = context.getString(R.string.RS_WIFI_NETWORK_REQUIRED_DESCRIPTION)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

                    return
                }
            }


            // CELLULAR DATA
            run {
                val rk = App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_CELLULAR_DATA_WARNING)
                val cellularDataWarning = PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(rk, false)
                // This toast only informs; the callback still proceeds afterwards.
                if (cellularDataWarning && NetworkUtils.isNetworkConnected()) {
                    val text = context.getString(R.string.RS_COONECT_VIA_CELLULAR_DATA_DESCRIPTION)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                }
            }


            // Each such call adds its own subscription, so several pending calls all wait for the
            // next emission; observeOn runs the callback on the main thread. take(1) completes
            // after the first value, so a false emission drops this callback for good.
            if (showAlert && !alertShown) {
                // Wait for the first result of the alert; continue only if it is true.
                networkSubject.observeOn(AndroidSchedulers.mainThread()).doOnNext { isOK ->
                    if (isOK) {
                        callback.invoke()
                    }
                }.take(1).subscribe()
            } else {
                // Without the alert gate, the callback runs synchronously on the calling thread.
                callback.invoke()
            }


        } else {
            // No usable network: show a toast and return without invoking the callback.
            val text = context.getString(R.string.RS_NO_NETWORK_CONNECTION)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

            return
        }
    }
}
