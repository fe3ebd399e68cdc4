/*
 * Receives push data messages and turns each accepted one into a PushMessageEntry in one of two
 * shapes: an INEX event, used when both service_key and inex_data are present and matched to a
 * device by serial, or a RAS event built from the device, eventInfo, networkAlarmEvent and
 * anprEvent JSON fields and checked against the device stored under its primary key. Every
 * accepted message is added to PushMessageCache, the whole cache is written to a JSON file, and
 * the push list and main screen are signalled on the main thread. A high-priority notification is
 * then posted that opens SplashActivity with extras describing the push. The site key serves as
 * the PendingIntent request code, the channel id and the notification id, so a newer push for the
 * same site replaces the earlier notification.
 */
package com.zennenor.android.rasmobile.push.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import app.settings.AppSettings
import app.cybebex.PushMessageCache
import app.cybebex.PushMessageEntry
import app.ras.device.DeviceRepository
import app.site.ui.ChannelNames
import app.site.ui.FileStorage
import com.google.gson.Gson
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.util.JsonFormat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.main.list.MainActivity
import com.zennenor.android.rasmobile.push.PushListActivity
import com.zennenor.android.rasmobile.splash.activity.SplashActivity
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.RjUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Push receiver whose only work is in onMessageReceived; it keeps no fields, and all shared state
 * lives in the cache, repository and static relays it calls.
 */
class IDISFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Runs on the messaging service's own thread, so any UI-facing update is posted to the main
     * thread further down.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Pushes are dropped at once when the app build does not support them, before any parsing
        // or storage.
        if ( AppSettings.isSupportPush() == false ) return

        val pushEnabledKey = getString(R.string.RK_SETTING_BOOL_PUSH)
        // The preference defaults to true, so a user who never touched the setting still gets
        // pushes; only an explicit false stops them here.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(pushEnabledKey, true).not())
            return

        val pushData = remoteMessage.data

        // The INEX path is taken only when both keys are present; every other payload, including
        // one with just one of these keys, goes to the RAS parsing in the else branch.
        if (pushData.containsKey("service_key") && pushData.containsKey("inex_data")) {

            val message = PushMessageEntry()

            if (pushData.containsKey("inex_data") || (pushData.containsKey("service_key") && pushData.containsKey("event_key") && pushData.containsKey("eventLabel"))) {

                if (pushData.containsKey("inex_data")) {

                    // json -> object
                    val jsonToObjBuilder = RpStruct.PushMessageINEX.newBuilder()
                    try {
                        // A parse failure is only printed, and the message is still built from
                        // whatever the builder holds, so the checks below must cope with an
                        // incomplete event.
                        JsonFormat.parser().merge(pushData["inex_data"]!!, jsonToObjBuilder)
                    } catch (e: InvalidProtocolBufferException) {
                        e.printStackTrace()
                    }
                    message.inexEvent = jsonToObjBuilder.build()
                } else if (pushData.containsKey("service_key") && pushData.containsKey("event_key") && pushData.containsKey("eventLabel")) {

                    val builder = RpStruct.PushMessageINEX.newBuilder()
                    builder.serviceKey = pushData["service_key"]
                    builder.eventKey = pushData["event_key"]
                    builder.eventString = pushData["eventLabel"]

                    message.inexEvent = builder.build()
                } else {
                    return
                }

            } else return

            // The push key becomes the entry id, which the RAS path later passes to the splash
            // screen to find this entry again.
            if (pushData.containsKey("pushKey")) message.id = pushData["pushKey"].toString()

            // Resolve the site from the service key; unknown devices are ignored.
            val serviceKey = message.inexEvent.serviceKey!!

            // The INEX service key is looked up as a device serial, not as a primary key.
            val deviceEntry = DeviceRepository.INSTANCE.findBySerial(serviceKey)

            // A primaryKey of -1 is treated as no registered device, and the push is dropped
            // before it is cached, stored or shown.
            if (deviceEntry.primaryKey == -1) return
            val deviceBuilder = RpStruct.PushMessageDevice.newBuilder()
            // The site key is stored as the text form of the primary key and parsed back with
            // toInt when the notification is built, so it must stay numeric.
            message.device = deviceBuilder.setSiteName(deviceEntry.name).setSiteKey(deviceEntry.primaryKey.toString()).build()

            // The entry is added before the write because the file is rebuilt from the cache's
            // full list each time; the reverse order would leave the new message out of the file.
            PushMessageCache.INSTANCE.add(message)
            FileStorage.writeText("RAS5_PUSH_01.json", Gson().toJson(PushMessageCache.allMessages), true)

            // Both hand-offs run on the main thread, apart from this service's thread, so
            // the push list and the main screen's push badge are updated there.
            Observable.just(message).observeOn(AndroidSchedulers.mainThread()).doOnNext {
                PushListActivity.pushItemLazy.setValue(message)
            }.subscribe()

            Observable.just(true).observeOn(AndroidSchedulers.mainThread()).doOnNext {
                MainActivity.pushStateRelay.setValue(true)
            }.subscribe()

            // notification
            val pushEnabledKey = App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_PUSH)
            // Reads the same push setting again through the application context, so a change made
            // after the first check is respected before anything is shown.
            if (PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(pushEnabledKey, true)) {

                // Create an explicit intent for an Activity in your app
                val intent = Intent(this, SplashActivity::class.java).apply {
                    // CLEAR_TOP makes the splash screen clear any activities stacked above an
                    // existing instance when the notification is tapped.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                // One integer drives the request code, channel and notification id; for site key 7
                // the channel is "7" and the notification id is 7.
                val pushSiteKey = message.device.siteKey.toInt()
                val eventName = message.inexEvent.eventString!!
                val pushSiteName = message.device.siteName
                val pushEventKey = message.inexEvent.eventKey!!

                intent.putExtra("PUSH_TYPE", "push_inex")
                intent.putExtra("INEX_CONNECT_PRIMARY_KEY", pushSiteKey)
                // The splash screen reads these extras to route an INEX push: the site to connect
                // to and the event key to acknowledge.
                intent.putExtra("INEX_ACTION_ACK_EVENT_KEY", pushEventKey)


                // With the site key as request code, a later push for the same site reuses the
                // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new extras; FLAG_IMMUTABLE
                // is required on recent Android versions.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, pushSiteKey, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


                val NOTIFICATION_CHANNEL_ID = pushSiteKey.toString()
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_01_list_push)
                        .setContentTitle(eventName)
                        .setContentText(pushSiteName)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)

                // Since android Oreo notification channel is needed.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channels exist only from Oreo on; creating a channel that already exists does
                // not reset the user's settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(channel)
                }

                // Using the site key as the id means one visible notification per site, each new
                // push overwriting the last.
                notificationManager.notify(pushSiteKey /* ID of notification */, notificationBuilder.build())
            }

        } else {

            // PushEvent parsing
            val message = PushMessageEntry()

            // Each JSON section is optional and parsed on its own, so a payload may carry any mix
            // of device, event, network alarm and ANPR data.
            if (pushData.containsKey("device")) {
                // json -> object
                val jsonToObjBuilder = RpStruct.PushMessageDevice.newBuilder()
                try {
                    JsonFormat.parser().merge(pushData["device"]!!, jsonToObjBuilder)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
                message.device = jsonToObjBuilder.build()
            }

            if (pushData.containsKey("eventInfo")) {
                // json -> object
                val jsonToObjBuilder = RpStruct.PushMessageEvent.newBuilder()
                try {
                    JsonFormat.parser().merge(pushData["eventInfo"]!!, jsonToObjBuilder)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
                message.event = jsonToObjBuilder.build()
            }

            if (pushData.containsKey("networkAlarmEvent")) {
                // json -> object
                val jsonToObjBuilder = RpStruct.PushMessageNetworkAlarmEvent.newBuilder()
                try {
                    JsonFormat.parser().merge(pushData["networkAlarmEvent"]!!, jsonToObjBuilder)
                    // These steps run only after a successful merge; if parsing throws,
                    // convertString is never set and the alarm is built from the partial builder.
                    val usertype = jsonToObjBuilder.userType.toInt()
                    val addData = jsonToObjBuilder.additionalData

                    var iotResult = ""
                    // IoT text is produced only for a positive user type when the build supports
                    // IoT; user type 0 or negative, or no IoT support, leaves the result empty.
                    if (usertype > 0 && AppSettings.isSupportIot()) {
                        iotResult = RjUtil.getInstance().parseIoTString(usertype, addData)
                    }

                    // The converted text is stored in the message so the notification text and
                    // later screens can use it without parsing again.
                    jsonToObjBuilder.convertString = iotResult

                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
                message.networkAlarm = jsonToObjBuilder.build()
            }

            if (pushData.containsKey("anprEvent")) {
                // json -> object
                val jsonToObjBuilder = RpStruct.PushMessageAnprEvent.newBuilder()
                try {
                    JsonFormat.parser().merge(pushData["anprEvent"]!!, jsonToObjBuilder)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
                message.anprEvent = jsonToObjBuilder.build()
            }

            if (pushData.containsKey("pushKey")) message.id = pushData["pushKey"].toString()

            // A push is accepted only when the stored device under the sent site key has exactly
            // the sent site name; any mismatch drops it before caching.
            if (DeviceRepository.INSTANCE.findByPrimaryKey(message.device.siteKey.toInt()).name != message.device.siteName) {
                // Ignore pushes whose site name does not match the registered device.
                return
            }

            // Same order as the INEX path: add to the cache, then rewrite the file from the full
            // list, then signal the UI.
            PushMessageCache.INSTANCE.add(message)
            FileStorage.writeText("RAS5_PUSH_01.json", Gson().toJson(PushMessageCache.allMessages), true)

            // Posting to the main thread keeps these relay updates apart from this service's
            // thread, as in the INEX path.
            Observable.just(message).observeOn(AndroidSchedulers.mainThread()).doOnNext {
                PushListActivity.pushItemLazy.setValue(message)
            }.subscribe()

            Observable.just(true).observeOn(AndroidSchedulers.mainThread()).doOnNext {
                MainActivity.pushStateRelay.setValue(true)
            }.subscribe()

            // notification 설정
            val pushEnabledKey = App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_PUSH)
            if (PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(pushEnabledKey, true)) {

                // Create an explicit intent for an Activity in your app
                val intent = Intent(this, SplashActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                // Detail text is derived from the event type and data together with the network
                // alarm's user type and the IoT text set earlier.
                val typePush = ChannelNames.eventDetail(message.event.type.toInt(), message.event.data, message.networkAlarm.userType.toInt(), message.networkAlarm.convertString)

                val pushSiteKey = message.device.siteKey.toInt()
                val pushuuid = message.id
                // The title joins the site name and the event name looked up from the numeric
                // event type, with a single space between them.
                val pushTitle = message.device.siteName + " " + ChannelNames.eventName(RpType.REvent.forNumber(message.event.type.toInt()))
                // The event's date-time text is parsed and reformatted before being appended to
                // the detail text.
                val pushMessage = typePush + " " + ChannelNames.formatDateTime(ChannelNames.parseDateTime(message.event.dateTime))

                intent.putExtra("PUSH_TYPE", "push_ras")
                // RAS pushes are routed by their push key id rather than by site and event key as
                // in the INEX path.
                intent.putExtra("RAS_CONNECT_PUSH_KEY", pushuuid)


                // Shares the per-site request code with INEX pushes, so a RAS push and an INEX
                // push for the same site key update one PendingIntent.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, pushSiteKey, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


                val NOTIFICATION_CHANNEL_ID = pushSiteKey.toString()
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_01_list_push)
                        .setContentTitle(pushTitle)
                        .setContentText(pushMessage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)


                // Since android Oreo notification channel is needed.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(channel)
                }

                // Notification ids are shared with the INEX path, so a RAS push for a site
                // replaces an INEX notification with the same site key.
                notificationManager.notify(pushSiteKey /* ID of notification */, notificationBuilder.build())
            }
        }

    }

    override fun onNewToken(token: String) {

    }

}
