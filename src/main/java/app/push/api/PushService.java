package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushRequestData$EditPushDevice;
import com.zennenor.android.rasmobile.data.push.PushRequestData$EnablePushDevice;
import com.zennenor.android.rasmobile.data.push.PushRequestData$UnablePushDevice;
import com.zennenor.android.rasmobile.data.push.PushRequestData$UpdateAll;
import com.zennenor.android.rasmobile.data.push.PushResponse$PushResponseData;

import s.k0.l_2;
import s.k0.m_2;

public interface PushService {

    /**
     * Push 디바이스 등록
     *
     * @param data 등록할 디바이스 정보
     */
    @l_2("pushDevice/")
    s.b_2<PushResponse$PushResponseData> enablePushDevice(@s.k0.a PushRequestData$EnablePushDevice data);

    /**
     * Push 디바이스 등록 취소
     *
     * @param data 등록 취소할 디바이스 정보
     */
    @s.k0.g(method = "DELETE", path = "pushDevice/", hasBody = true)
    @s.k0.i_2({"Content-Type: application/json"})
    s.b_2<PushResponse$PushResponseData> unablePushDevice(@s.k0.a PushRequestData$UnablePushDevice data);

    /**
     * Push 디바이스 정보 변경
     *
     * @param data 수정된 디바이스 정보
     */
    @m_2("pushDevice/")
    s.b_2<PushResponse$PushResponseData> editPushDevice(@s.k0.a PushRequestData$EditPushDevice data);

    /**
     * Push 모든 디바이스 정보 변경
     *
     * @param data 수정된 디바이스 정보
     */
    @m_2("updateAll/")
    s.b_2<PushResponse$PushResponseData> updateAll(@s.k0.a PushRequestData$UpdateAll data);
}
