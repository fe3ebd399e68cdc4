/*
 * Lists cached push messages, either all of them or only one site's when a site key is passed in
 * the intent. A filtered view copies the matching entries into PushMessageCache.siteMessages and
 * records currentSiteKey; both are reset in onDestroy. Each emission on the shared pushItemLazy
 * refreshes the adapter on the UI thread. The popup delete clears the cached entries and rewrites
 * the JSON cache file. When started with a push key that matches a cached entry, the activity
 * offers a Watch/Search dialog that opens live or playback view. The result of that screen is
 * passed on through exitWithResult.
 */
package com.zennenor.android.rasmobile.push

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.ids.ViewIds
import app.ui.animation.BaseActivity
import app.ras.device.DeviceRepository
import app.cybebex.PushMessageCache
import app.cybebex.PushMessageEntry
import app.session.ConnectionSession
import app.push.api.NotifyAdapterRunnable
import app.push.api.PushListAdapter
import app.site.ui.ChannelNames
import app.site.ui.FileStorage
import app.site.ui.GridLayout2
import app.site.ui.NetworkUtils
import app.site.ui.ObservableValue
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.live.LiveActivity
import com.zennenor.android.rasmobile.main.list.MainActivity
import com.zennenor.android.rasmobile.play.PlayActivity
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList

class PushListActivity : BaseActivity(){

    var pushAdapter: PushListAdapter? = null
    /** The list's subscription to pushItemLazy, disposed in onDestroy. */
    private var pushItemSubscription: Disposable? = null

    /**
     * A value of -1 means all sites; any value of 0 or more selects the filtered single-site view.
     */
    var siteKey: Int = -1

    companion object{
        /**
         * Lives in the companion, so it is shared by every instance; each emission refreshes any
         * open list that has subscribed.
         */
        @JvmField
        val pushItemLazy: ObservableValue<PushMessageEntry> = ObservableValue(PushMessageEntry())


    }

    /** Refreshes the list on the UI thread for every entry emitted on pushItemLazy. */
    class RefreshHandler(@JvmField val activity: PushListActivity) : Consumer<PushMessageEntry> {
        override fun accept(entry: PushMessageEntry) {
            // Adapter updates must run on the main thread, so the refresh is posted through
            // runOnUiThread whatever thread emits.
            activity.runOnUiThread(NotifyAdapterRunnable(this))
        }
    }

    override fun onProgressCancelled() {
    }

    override fun onBackAction() {
        // The top-bar button is shared layout that onCreate made visible, so it is hidden again on
        // the way out.
        findViewById<AppCompatImageView>(ViewIds.commonEtcButton).visibility = View.GONE
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.layout_activity_pushlist, true)
        siteKey = intent.getIntExtra("PUSH_LIST_SITE_KEY", -1)
        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = getString(R.string.RS_PUSH_MESSAGES)
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                onBackAction()
            }
        })

        findViewById<AppCompatImageView>(ViewIds.commonEtcButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.commonEtcButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val popup =  PopupMenu(this@PushListActivity, view)
                popup.menuInflater.inflate(R.menu.menu_push_list_delete, popup.menu)
                popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when(item.itemId){
                            R.id.pushListDelete->{
                                // Clears what the list shows: the shared cache for all sites, or a
                                // site's filtered copy and its entries in the shared cache; the
                                // cache file keeps what is left.
                                if (siteKey >= 0) {
                                    PushMessageCache.allMessages.removeAll(PushMessageCache.siteMessages)
                                    PushMessageCache.siteMessages.clear()
                                } else {
                                    PushMessageCache.allMessages.clear()
                                }
                                FileStorage.writeText("RAS5_PUSH_01.json", Gson().toJson(PushMessageCache.allMessages), true)
                                // Both lists were cleared in place, so notifying the adapter that
                                // already holds them updates the screen.
                                pushAdapter?.notifyDataSetChanged()
                            }
                            else -> {}
                        }
                        return true
                    }

                })
                popup.show()
            }
        })

        val recyclerView = findViewById<RecyclerView>(ViewIds.pushRecyclerView)
        recyclerView.setHasFixedSize(true)
        //setup layout manager
        val linearLayoutManager = LinearLayoutManager(recyclerView.context)
        linearLayoutManager.stackFromEnd = true
        // With reverseLayout, the cache list's last entry is drawn at the top and entry 0 at the
        // bottom.
        linearLayoutManager.reverseLayout = true
        recyclerView.layoutManager = linearLayoutManager
        //setup animator
        recyclerView.itemAnimator = DefaultItemAnimator()

        val pushData = if(siteKey >= 0){
            // The site key and the filtered copy are stored in the cache so that delete and
            // onDestroy can reach them; parseInt throws if a device siteKey is not numeric.
            PushMessageCache.currentSiteKey = siteKey
            ArrayList(PushMessageCache.allMessages.filter {
                Integer.parseInt(it.device.siteKey) == siteKey
            }).also {
                PushMessageCache.siteMessages = it
            }
        }else{
            PushMessageCache.allMessages
        }

        //setup adapter
        pushAdapter = PushListAdapter(this, this, pushData, siteKey >= 0)
        recyclerView.adapter = pushAdapter

        // doOnNext does the work, and the empty subscribe only starts the stream.
        pushItemSubscription = pushItemLazy.observable.doOnNext(RefreshHandler(this)).subscribe()

        MainActivity.pushStateRelay.setValue(false)

        intent.getStringExtra("RAS_CONNECT_PUSH_KEY")?.run {
            // An empty key is ignored, just like a missing extra.
            if(this != ""){
                var pushPosition: Int = -1;
                run pushKeySearch@{
                    PushMessageCache.allMessages.forEachIndexed { index, pushMessageEntry ->
                        if(this == pushMessageEntry.id){
                            // The value serves only as a found flag: an index is at most size-1,
                            // so a match gives at least 1. Example: size 10 with a match at index
                            // 3 gives 7.
                            pushPosition = PushMessageCache.allMessages.size -index
                            return@pushKeySearch
                        }
                    }
                }
                if(pushPosition ==-1){
                    // run is inline, so this return leaves onCreate itself; since it is the last
                    // statement, nothing is skipped.
                    return
                }else{
                    runOnUiThread {
                        val strArray = ArrayList<CharSequence>()
                        strArray.add(0, getString(R.string.RS_WATCH))
                        strArray.add(1, getString(R.string.RS_SEARCH))


                        // The matched entry is looked up again by its id.
                        val pushEntry = PushMessageCache.INSTANCE.findById(this)
                        MaterialAlertDialogBuilder(this@PushListActivity)
                            .setItems(strArray.toTypedArray()) {dialog, which ->
                                NetworkUtils.checkNetwork(this@PushListActivity,
                                    DeviceRepository.INSTANCE.findByPrimaryKey(pushEntry.device.siteKey.toInt()
                                    ).isFenAddressType) {
                                    // The chosen action runs inside the checkNetwork callback;
                                    // item 0 is Watch and item 1 is Search.
                                    when (which) {
                                        0 -> {
                                            val associatedChannelsIndexString =
                                                pushEntry!!.event.associatedChannels.split(",")

                                            ConnectionSession.selectRegisteredDevice(pushEntry.device.siteKey.toInt())

                                            // associatedChannels is comma-separated and only the
                                            // first index is used. Example: "3,5" selects channel
                                            // 3 in a 1x1 layout, while "" splits to [""] and the
                                            // layout is left unchanged.
                                            if (associatedChannelsIndexString.isNotEmpty() && associatedChannelsIndexString[0] != "") {
                                                ConnectionSession.setLayoutType(
                                                    Integer.parseInt(associatedChannelsIndexString[0]),
                                                    GridLayout2.GridSize.LAYOUT_1X1
                                                )
                                            }

                                            val liveIntent = Intent(
                                                this@PushListActivity,
                                                LiveActivity::class.java
                                            )

                                            // Request codes 100 and 110 are matched in
                                            // onActivityResult.
                                            startActivityForResult(liveIntent, 100)
                                        }
                                        1 -> {
                                            val associatedChannelsIndexString =
                                                pushEntry!!.event.associatedChannels.split(",")

                                            ConnectionSession.selectRegisteredDevice(pushEntry.device.siteKey.toInt())

                                            if (associatedChannelsIndexString.isNotEmpty() && associatedChannelsIndexString[0] != "") {
                                                ConnectionSession.setLayoutType(
                                                    Integer.parseInt(associatedChannelsIndexString[0]),
                                                    GridLayout2.GridSize.LAYOUT_1X1
                                                )
                                            }

                                            // Playback starts at the event's time, parsed from its
                                            // stored dateTime string.
                                            ConnectionSession.setDateTime(ChannelNames.parseDateTime(pushEntry.event.dateTime), 0, false, false)


                                            val playIntent = Intent(
                                                this@PushListActivity,
                                                PlayActivity::class.java
                                            )

                                            startActivityForResult(
                                                playIntent,
                                                110
                                            )
                                        }
                                    }
                                }
                            }.show()
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pushItemSubscription?.dispose()

        if(siteKey >= 0){
            // Reset so a later unfiltered list does not see this site's filter state.
            PushMessageCache.currentSiteKey = -1
            PushMessageCache.siteMessages.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 100 ||
            requestCode == 110) {
            // Results from the live (100) and playback (110) screens are passed on through
            // exitWithResult, together with their result code.
            exitWithResult(requestCode, resultCode)
        }
    }
}
