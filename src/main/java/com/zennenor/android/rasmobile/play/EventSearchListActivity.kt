/*
 * Shows the events held in EventSearchActivity.eventList and returns the one the user picks to the
 * caller. The caller gets result code 101 with the event index and, if present, its first
 * associated channel. The "more" button sets a loaded listener on RjControlSearch and then asks
 * for the next page, and the bottom bar is hidden once everything has arrived. The activity
 * observes the process lifecycle from onCreate to onDestroy. When the whole app goes to the
 * background, it disconnects the search and finishes with code 50003. If the shared list is empty
 * on resume, it finishes with code 102.
 */
package com.zennenor.android.rasmobile.play

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.ids.ViewIds
import app.ui.animation.BaseActivity
import app.events.EventListAdapter
import app.events.EventSearchListLoadedListener
import com.google.android.material.button.MaterialButton
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpStruct
import java.util.Locale

class EventSearchListActivity : BaseActivity(), EventListAdapter.OnEventClickListener, LifecycleObserver {

    lateinit var eventAdapter: EventListAdapter

    override fun onProgressCancel() {
        // Cancelling the progress dialog opened by loadEvents stops the running query.
        RjControlSearch.getInstance().queryEventStop()
    }

    override fun onBackAction() {
        findViewById<RecyclerView>(ViewIds.eventSearchListRecyclerView).stopScroll()
        finish()
    }

    override fun onEventClick(event: RpStruct.Event?) {
        val eventIntent = Intent()
        eventIntent.putExtra("EVENT_HAS_INDEX", true)
        // The event is dereferenced with !!, so a null click throws here.
        eventIntent.putExtra("EVENT_INDEX", event!!.index)
        if(event.associatedChannelCount > 0){
            eventIntent.putExtra("EVENT_HAS_ASSOCIATED_CHANNEL", true)
            // Only channel 0 is passed back, even when the event has several associated channels.
            eventIntent.putExtra("EVENT_ASSOCIATED_CHANNEL", event.getAssociatedChannel(0))
        }
        findViewById<RecyclerView>(ViewIds.eventSearchListRecyclerView).stopScroll()
        setResult(TAB_EVENT_SELECTED, eventIntent)
        finish()
    }

    companion object{
        val TAB_EVENT_SELECTED = 101

        @JvmStatic
        fun updateEmptyState(
            activity: EventSearchListActivity,
            totalCount: Int,
            receivedCount: Int
        ){
            // Once every event has been received there is nothing left to fetch, so a toast is
            // shown and the bar is hidden. Example: total 250 with 200 received keeps the bar
            // visible, while 200 of 200 hides it.
            if(totalCount <= receivedCount){
                Toast.makeText(activity, activity.getString(R.string.RS_NO_EVENT_DATA), Toast.LENGTH_SHORT).show()
            }

            activity.findViewById<ConstraintLayout>(ViewIds.eventSearchListBottomLayout).visibility = if(totalCount <= receivedCount) {View.GONE} else {View.VISIBLE}
        }

        @JvmStatic
        fun loadEvents(activity : EventSearchListActivity){
            // The listener is set before the query starts so that loaded results reach this
            // activity; the progress dialog's cancel action runs onProgressCancel.
            RjControlSearch.getInstance().setEventLoadedListener(EventSearchListLoadedListener(activity))
            RjControlSearch.getInstance().queryEventNext()
            activity.showProgress("", true, activity.getString(R.string.RS_CANCEL),false)

        }

        @JvmStatic
        fun getEventSelectedCode(): Int{
            return TAB_EVENT_SELECTED
        }
    }

    /**
     * Because this observer is registered on ProcessLifecycleOwner, ON_STOP fires when the whole
     * app goes to the background, not when only this activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded(){
        RjControlSearch.getInstance().disconnect()
        setResult(50003)
        // The isFinishing check avoids calling finish a second time when the activity is already
        // closing.
        if(!isFinishing) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.layout_acitivity_event_search_list, true)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // At first the bar is shown only for at least 100 events: 99 hides it and 100 shows it.
        findViewById<ConstraintLayout>(ViewIds.eventSearchListBottomLayout).visibility = if(EventSearchActivity.eventList.size < 100) {View.GONE} else {View.VISIBLE}
        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = getString(R.string.RS_EVENT).toUpperCase(
            Locale.US)
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener(ClickListener(0, this))

        val moreButton = findViewById<MaterialButton>(ViewIds.eventSearchListNextButton)
        moreButton.setOnClickListener(ClickListener(1,this))

        // The adapter is built over the shared EventSearchActivity.eventList rather than over a
        // list owned by this activity.
        eventAdapter = EventListAdapter(this, this, EventSearchActivity.eventList, R.layout.layout_item_event)

        val recyclerView = findViewById<RecyclerView>(ViewIds.eventSearchListRecyclerView)
        recyclerView.adapter = eventAdapter

        //add layout manager
        findViewById<RecyclerView>(ViewIds.eventSearchListRecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        //add item animator
        findViewById<RecyclerView>(ViewIds.eventSearchListRecyclerView).itemAnimator = DefaultItemAnimator()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener stops RjControlSearch from keeping a listener that wraps this
        // destroyed activity.
        RjControlSearch.getInstance().setEventLoadedListener(null)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // An empty shared list leaves nothing to show, so the activity finishes with code 102.
        if(EventSearchActivity.eventList.size == 0){
            setResult(102)
            finish()
        }
    }


    /**
     * Action 0 goes back and action 1 loads the next page; any other code throws
     * NullPointerException on click.
     */
    class ClickListener(private val action: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> (target as EventSearchListActivity).onBackAction()
                1 -> loadEvents(target as EventSearchListActivity)
                else -> throw NullPointerException()
            }
        }
    }
}
