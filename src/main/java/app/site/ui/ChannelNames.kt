package app.site.ui

import android.content.Context
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Texts the screens show for cameras, events, disconnect reasons and recorder times.
 */
object ChannelNames {
    /** The calendar's month title. */
    @JvmField
    val dateFormat = SimpleDateFormat("yyyy-MM", Locale.US)

    /**
     * SimpleDateFormat is not thread-safe, so parseDateTime uses it only under a lock on itself.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** "Camera 3" for camera index 2, for a camera with no title of its own. */
    @JvmStatic
    fun cameraName(context: Context, camera: Int): String = "${context.getString(R.string.RS_CAMERA)} ${camera + 1}"

    /** An enum value's text is the string resource named after it. */
    private fun textOf(context: Context, name: String): String? {
        // getIdentifier returns 0 when no string resource carries that name, e.g. an enum constant
        // with no text of its own. The caller then falls back to a generic text.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    @JvmStatic
    fun eventName(event: RpType.REvent?): String {
        val context = App.instance
        // A null event and an event with no named text both give the generic RS_EVENT.
        return event?.let { textOf(context, it.name) } ?: context.getString(R.string.RS_EVENT)
    }

    /** A network alarm's text: its data and the IoT text converted from it. */
    @JvmStatic
    fun eventDetail(type: Int, data: String, userType: Int, iotText: String): String =
        listOf(data, iotText).filter { it.isNotBlank() }.joinToString(" ")

    @JvmStatic
    fun reasonText(context: Context, reason: RpType.RDisconnectReason?): String =
        reason?.let { textOf(context, it.name) } ?: context.getString(R.string.RS_DISCONNECTED)

    /** What a successful self-guard command says; blank for a status query. */
    @JvmStatic
    fun getMessage(command: RpType.SyraRaCommand, result: RpType.SyraRaResult): String {
        val context = App.instance
        return when (command) {
            RpType.SyraRaCommand.SELF_GUARD_COMMAND_START,
            RpType.SyraRaCommand.SELF_GUARD_COMMAND_FORCED_START -> context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_ON)
            RpType.SyraRaCommand.SELF_GUARD_COMMAND_STOP -> context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_OFF)
            else -> ""
        }
    }

    @JvmStatic
    fun formatNatType(natType: RpType.NatInfoType?): String = natType?.name ?: RpType.NatInfoType.NAT_INFO_TYPE_UNKNOWN.name

    @JvmStatic
    fun toMillis(date: RpStruct.Date): Long =
        Calendar.getInstance().apply { clear(); set(date.year, date.month - 1, date.day) }.timeInMillis

    @JvmStatic
    fun toMillis(time: RpStruct.DateTime): Long = Calendar.getInstance().apply {
        clear(); set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second) }.timeInMillis

    /**
     * Locale.US keeps ASCII digits, e.g. "2024-05-01", whatever the device language.
     */
    @JvmStatic
    fun formatDate(date: RpStruct.Date): String = String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month, date.day)

    @JvmStatic
    fun formatTimeOnly(time: RpStruct.DateTime): String = String.format(Locale.US, "%02d:%02d:%02d", time.hour, time.minute, time.second)

    @JvmStatic
    fun formatDateTime(time: RpStruct.DateTime): String = String.format(
        Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", time.year, time.month, time.day, time.hour, time.minute, time.second)

    /** A push time of the old push file in the format of the current one. */
    @JvmStatic
    fun toDateTime(text: String): String = formatDateTime(parseDateTime(text))

    /** "2024-05-01 13:45:00" as a recorder time; text that doesn't parse gives the zero time. */
    @JvmStatic
    fun parseDateTime(text: String): RpStruct.DateTime {
        val calendar = Calendar.getInstance()
        // Parsing with a ParsePosition returns null instead of throwing, and text after the
        // pattern is ignored. The format is lenient, so "2024-13-01 00:00:00" rolls over to
        // January 2025.
        calendar.time = synchronized(dateTimeFormat) { dateTimeFormat.parse(text, ParsePosition(0)) } ?: return RpStruct.DateTime.getDefaultInstance()
        // MONTH is read back 0-based, hence + 1. Hours are on the 24-hour clock.
        return RpStruct.DateTime.newBuilder()
            .setYear(calendar.get(Calendar.YEAR)).setMonth(calendar.get(Calendar.MONTH) + 1).setDay(calendar.get(Calendar.DAY_OF_MONTH))
            .setHour(calendar.get(Calendar.HOUR_OF_DAY)).setMinute(calendar.get(Calendar.MINUTE)).setSecond(calendar.get(Calendar.SECOND))
            .build()
    }
}
