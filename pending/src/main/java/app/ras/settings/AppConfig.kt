package app.ras.settings

import android.os.Build
import android.provider.Settings
import app.site.ui.FileStorage
import b.g.d.k_2
import b.k.a.e
import b.k.a.f
import com.zennenor.android.rasmobile.util.App
import j.a.a.b.g.i_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object AppConfig {

    /**
     * Built once, then cached in settings.pushAddress and saved. A model "X1" from maker "M" gives
     * "M X1", while a model "M X1" stays "M X1", because contains is case-sensitive. Locale.US
     * keeps the casing independent of the device language.
     */
    val deviceModel: String get() = run {
        if (settings.pushAddress.isEmpty()) {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            settings.pushAddress = if (model.contains(manufacturer)) model.uppercase(Locale.US) else String.format("$manufacturer $model").uppercase(Locale.US)
            save()
        }
        return@run settings.pushAddress
    }

    /**
     * ANDROID_ID is read once, then cached in settings.fenAddress and saved.
     */
    val deviceId: String? get() = run {
        if (settings.fenAddress.isEmpty()) {
            settings.fenAddress = Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID)
            save()
        }
        return@run settings.fenAddress
    }

    var settings: ConnectionSettings = ConnectionSettings()

    fun save() {
        val json = k_2().a(settings)
        e.a.a(3, null, "save", *emptyArray<Any>())
        // 저장할 JSON을 보기 좋게 로그로 출력
        val printer: f = e.a
        if (i_2.a(json as CharSequence)) {
            printer.a("Empty/Null json content")
        } else {
            try {
                val trimmed = json.trim { it <= ' ' }
                if (trimmed.startsWith("{")) {
                    printer.a(JSONObject(trimmed).toString(2))
                } else if (!trimmed.startsWith("[")) {
                    printer.a(6, null, "Invalid Json")
                } else {
                    printer.a(JSONArray(trimmed).toString(2))
                }
            } catch (ex: JSONException) {
                printer.a(6, null, "Invalid Json")
            }
        }
        FileStorage.writeText("RAS5_SETTINGS.json", json, true)
    }

    init {
        val json = FileStorage.getText("RAS5_SETTINGS.json")
        // With no saved file, reading deviceId and deviceModel fills both values and writes the
        // file.
        if (json.isEmpty()) {
            settings = ConnectionSettings()
            deviceId
            deviceModel
        } else {
            settings = k_2().a(json, ConnectionSettings::class.java)
            e.a.a(3, null, "load", *emptyArray<Any>())
            e.a.a(settings)
        }
    }

}
