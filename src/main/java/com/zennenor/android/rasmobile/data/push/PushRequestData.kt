package com.zennenor.android.rasmobile.data.push

import androidx.annotation.Keep

class PushRequestData {
    // Push 장치 활성화 시 전송 데이터
    @Keep data class EnablePushDevice(
        var appId: String?,
        var isDevelopment: Boolean,
        var deviceOS: String?,
        var devicePushToken: String?,
        var deviceKey: String?,
        var siteKey: String?,
        var siteName: String?,
        var siteAddress: String?,
        var siteMacAddress: String?,
        var version: String?
    )

    // Push 장치 비활성화 시 전송 데이터
    @Keep data class UnablePushDevice(
        var appId: String?,
        var deviceOS: String?,
        var deviceKey: String?,
        var siteKey: String?
    )

    // Push 장치 이름 수정 시 전송 데이터
    @Keep data class EditPushDevice(
        var appId: String?,
        var deviceOS: String?,
        var deviceKey: String?,
        var siteKey: String?,
        var newSiteName: String?
    )

    // Push 장치 정보 update 시 전송 데이터
    @Keep data class UpdateAll(
        var appId: String?,
        var deviceOS: String?,
        var deviceKey: String?,
        var pushDevices: ArrayList<EnablePushDevice>?
    )
}
