package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushResponse$PushResponseData;

import s.d0;

public final class NullSafeResultCallback implements s.d<PushResponse$PushResponseData> {

    public final PushApi.PushCallback callback;

    public NullSafeResultCallback(PushApi.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(s.b_2<PushResponse$PushResponseData> call, d0<PushResponse$PushResponseData> response) {
        PushApi.PushCallback pushCallback = callback;
        if (pushCallback != null) {
            PushResponse$PushResponseData responseData = response.b;
            int code = responseData.getCode();
            String message = response.b.getMessage();
            pushCallback.onResult(true, code, message, response.b.getField());
        }
    }

    @Override
    public void a(s.b_2<PushResponse$PushResponseData> call, Throwable t) {
        PushApi.PushCallback pushCallback = callback;
        if (pushCallback != null) {
            pushCallback.onResult(false, -1, String.valueOf(t.getMessage()), "");
        }
    }
}
