/*
 * Coroutine body launched from App's foreground task that re-registers this phone for push
 * notifications. It builds one UpdateAll request listing every local device in
 * DeviceRepository.devices. Each entry pairs that device's key, name, address and MAC with this
 * phone's Android id, push token and device id. The request is enqueued through Retrofit on
 * PushApi.service with a callback that ignores the result. Nothing is sent when
 * AppSettings.isIcm() is true or when the service is null. With no local devices, the request
 * still goes out with an empty list.
 */
package com.zennenor.android.rasmobile.util;

import app.push.api.ResultCallback;
import app.push.api.PushApi;
import app.push.api.PushService;
import app.settings.AppSettings;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;

import com.zennenor.android.rasmobile.data.push.PushRequestData;
import com.zennenor.android.rasmobile.data.push.PushResponse;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import retrofit2.Call;

@DebugMetadata(c = "com.zennenor.android.rasmobile.util.App$onAppForegrounded$1$1", f = "App.kt", l = {}, m = "invokeSuspend")
public final class PushRegistrationTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;

    public PushRegistrationTask(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        PushRegistrationTask pushRegistrationTask = new PushRegistrationTask(completion);
        pushRegistrationTask.scope = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) pushRegistrationTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation completion = (Continuation) obj2;
        PushRegistrationTask pushRegistrationTask = new PushRegistrationTask(completion);
        pushRegistrationTask.scope = (CoroutineScope) obj;
        return pushRegistrationTask.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // When this is true, the whole registration is skipped and the task just completes.
        if (!AppSettings.isIcm()) {
            PushRegistrationCallback pushRegistrationCallback = new PushRegistrationCallback();
            ArrayList<PushRequestData.EnablePushDevice> arrayList = new ArrayList<>();
            // Only locally flagged devices are sent for push registration.
            for (DeviceEntry deviceEntry : DeviceRepository.devices) {
                if (deviceEntry.isLocal) {
                    // The phone-level values are the same for every device but are fetched again
                    // on each pass.
                    String androidId = AppSettings.getAndroidId();
                    String pushToken = AppConfig.INSTANCE.getSettings().gcmRegisterId;
                    String deviceId = AppConfig.INSTANCE.getDeviceId();
                    // The numeric primary key is sent as its decimal string.
                    String siteKey = String.valueOf(deviceEntry.primaryKey);
                    String siteName = deviceEntry.name;
                    String siteAddress = deviceEntry.address;
                    String siteMacAddress = deviceEntry.macAddress;
                    arrayList.add(new PushRequestData.EnablePushDevice(androidId, false, "ANDROID", pushToken, deviceId, siteKey, siteName, siteAddress, siteMacAddress, "1.0.0"));
                }
            }
            // The top-level request repeats the phone's Android id and device id alongside the
            // device list.
            PushRequestData.UpdateAll updateAll = new PushRequestData.UpdateAll(AppSettings.getAndroidId(), "ANDROID", AppConfig.INSTANCE.getDeviceId(), arrayList);
            PushService pushService = PushApi.service;
            Call<PushResponse.PushResponseData> updateAllCall;
            // If no push service has been set up, there is no call and the request is dropped
            // without error.
            if (pushService != null) {
                updateAllCall = pushService.updateAll(updateAll);
            } else {
                updateAllCall = null;
            }
            if (updateAllCall != null) {
                // enqueue sends asynchronously, so this coroutine finishes before any reply
                // arrives.
                updateAllCall.enqueue(new ResultCallback(pushRegistrationCallback));
            }
        }
        return Unit.INSTANCE;
    }
}
