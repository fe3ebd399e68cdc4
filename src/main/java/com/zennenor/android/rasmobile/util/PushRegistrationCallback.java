/*
 * Push callback that accepts the update result and discards every field of it.
 */
package com.zennenor.android.rasmobile.util;

import app.push.api.PushApi;

public final class PushRegistrationCallback implements PushApi.PushCallback {
    @Override
    public void onResult(boolean success, int code, String message, String response) {
    }
}
