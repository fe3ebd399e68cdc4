/*
 * Turns a Retrofit reply into one PushCallback.onResult call, passing along the server's own code,
 * message and field when a body arrives; a null callback makes both paths do nothing.
 */
package app.push.api;

import com.zennenor.android.rasmobile.data.push.PushResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NullSafeResultCallback implements Callback<PushResponse.PushResponseData> {

    public final PushApi.PushCallback callback;

    public NullSafeResultCallback(PushApi.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<PushResponse.PushResponseData> call, Response<PushResponse.PushResponseData> response) {
        PushApi.PushCallback pushCallback = callback;
        if (pushCallback != null) {
            PushResponse.PushResponseData responseData = response.body();
            // An HTTP error status has no body: a failure, as when the server can't be reached.
            if (responseData == null) {
                // Reported with code -1 and a message built from the status and reason, so 404 and
                // Not Found give "404 Not Found".
                pushCallback.onResult(false, -1, response.code() + " " + response.message(), "");
                return;
            }
            int code = responseData.getCode();
            String message = response.body().getMessage();
            pushCallback.onResult(true, code, message, response.body().getField());
        }
    }

    @Override
    public void onFailure(Call<PushResponse.PushResponseData> call, Throwable t) {
        PushApi.PushCallback pushCallback = callback;
        if (pushCallback != null) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null on.
            pushCallback.onResult(false, -1, String.valueOf(t.getMessage()), "");
        }
    }
}
