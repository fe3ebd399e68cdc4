package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushResponse$PushResponseData;

import s.d0;

public final class ResultCallback implements s.d<PushResponse$PushResponseData> {

    public final PushApi.PushCallback callback;

    public ResultCallback(PushApi.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(s.b_2<PushResponse$PushResponseData> call, d0<PushResponse$PushResponseData> response) {
        callback.onResult(true, 0, "", "");
    }

    @Override
    public void a(s.b_2<PushResponse$PushResponseData> call, Throwable t) {
        callback.onResult(false, -1, String.valueOf(t.getMessage()), "");
    }
}
