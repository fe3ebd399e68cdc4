package app.ras.settings

import android.os.Build
import android.provider.Settings
import app.site.ui.FileStorage
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.zennenor.android.rasmobile.util.App
import java.util.Locale

object AppConfig {

    /**
     * Built once, then cached in settings.deviceModel and saved. A model "X1" from maker "M" gives
     * "M X1", while a model "M X1" stays "M X1", because contains is case-sensitive. Locale.US
     * keeps the casing independent of the device language.
     */
    val deviceModel: String get() = run {
        if (settings.deviceModel.isEmpty()) {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            settings.deviceModel = if (model.contains(manufacturer)) model.uppercase(Locale.US) else String.format("$manufacturer $model").uppercase(Locale.US)
            save()
        }
        return@run settings.deviceModel
    }

    /**
     * ANDROID_ID is read once, then cached in settings.deviceId and saved.
     */
    val deviceId: String? get() = run {
        if (settings.deviceId.isEmpty()) {
            settings.deviceId = Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID)
            save()
        }
        return@run settings.deviceId
    }

    var settings: ConnectionSettings = ConnectionSettings()

    fun save() {
        val json = Gson().toJson(settings)
        Logger.d("save")
        // 저장할 JSON을 보기 좋게 로그로 출력
        Logger.json(json)
        FileStorage.writeText("RAS5_SETTINGS.json", json, true)
    }

    init {
        val json = FileStorage.readText("RAS5_SETTINGS.json")
        // With no saved file, reading deviceId and deviceModel fills both values and writes the
        // file.
        if (json.isEmpty()) {
            settings = ConnectionSettings()
            deviceId
            deviceModel
        } else {
            settings = Gson().fromJson(json, ConnectionSettings::class.java)
            Logger.d("load")
            Logger.d(settings)
        }
    }

}
