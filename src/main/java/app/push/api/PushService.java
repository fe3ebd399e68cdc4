package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushRequestData;
import com.zennenor.android.rasmobile.data.push.PushResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface PushService {

    /**
     * Push 디바이스 등록
     *
     * @param data 등록할 디바이스 정보
     */
    @POST("pushDevice/")
    Call<PushResponse.PushResponseData> enablePushDevice(@Body PushRequestData.EnablePushDevice data);

    /**
     * Push 디바이스 등록 취소
     *
     * @param data 등록 취소할 디바이스 정보
     */
    @HTTP(method = "DELETE", path = "pushDevice/", hasBody = true)
    @Headers({"Content-Type: application/json"})
    Call<PushResponse.PushResponseData> unablePushDevice(@Body PushRequestData.UnablePushDevice data);

    /**
     * Push 디바이스 정보 변경
     *
     * @param data 수정된 디바이스 정보
     */
    @PUT("pushDevice/")
    Call<PushResponse.PushResponseData> editPushDevice(@Body PushRequestData.EditPushDevice data);

    /**
     * Push 모든 디바이스 정보 변경
     *
     * @param data 수정된 디바이스 정보
     */
    @PUT("updateAll/")
    Call<PushResponse.PushResponseData> updateAll(@Body PushRequestData.UpdateAll data);
}
