package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ForwardingResultCallback implements Callback<PushResponse.PushResponseData> {

    public final PushApi.PushCallback callback;

    public ForwardingResultCallback(PushApi.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<PushResponse.PushResponseData> call, Response<PushResponse.PushResponseData> response) {
        // An HTTP error status is a failure, as when the server can't be reached.
        if (response.isSuccessful()) {
            callback.onResult(true, 0, "", "");
        } else {
            callback.onResult(false, -1, response.code() + " " + response.message(), "");
        }
    }

    @Override
    public void onFailure(Call<PushResponse.PushResponseData> call, Throwable t) {
        callback.onResult(false, -1, String.valueOf(t.getMessage()), "");
    }
}
