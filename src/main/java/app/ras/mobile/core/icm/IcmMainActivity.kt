package app.ras.mobile.core.icm

import android.content.Intent
import android.os.Bundle
import app.ui.animation.BaseActivity
import com.zennenor.android.rasmobile.main.list.MainActivity

/**
 * Main screen of ICM builds (app_is_icm), opened by the splash. ICM builds keep their sites in the
 * same site list, so the splash's routing extras (MAIN_TYPE, DEEP_LINK, push keys) go on to it.
 */
class IcmMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainIntent = Intent(this, MainActivity::class.java)
        // All extras of the incoming intent are carried over, so the site list sees the same
        // routing keys the splash set.
        mainIntent.putExtras(intent)
        startActivity(mainIntent)
        // This screen finishes at once, so back from the site list does not return to this empty
        // activity.
        finish()
    }
}
