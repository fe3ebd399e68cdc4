/*
 * Coroutine body that App launches on an IO scope when the process stops. It tells RjCore to
 * cleanupFEN, then clears NetworkUtils.alertShown and emits false on networkSubject, mirroring the
 * foreground task that emits the startupFEN result. create and invoke each make a new instance
 * bound to the given scope, and invoke runs the body immediately with Unit.
 */
package com.zennenor.android.rasmobile.util;

import app.site.ui.NetworkUtils;

import com.zennenor.android.redx.common.RjCore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zennenor.android.rasmobile.util.App$onAppBackgrounded$1", f = "App.kt", l = {}, m = "invokeSuspend")
public final class BackgroundCleanupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // The receiver scope is assigned by create and invoke but is not read by the body.
    public CoroutineScope scope;

    public BackgroundCleanupTask(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        BackgroundCleanupTask backgroundCleanupTask = new BackgroundCleanupTask(completion);
        backgroundCleanupTask.scope = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) backgroundCleanupTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation completion = (Continuation) obj2;
        BackgroundCleanupTask backgroundCleanupTask = new BackgroundCleanupTask(completion);
        backgroundCleanupTask.scope = (CoroutineScope) obj;
        return backgroundCleanupTask.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // This rethrows if the coroutine was resumed with a failure instead of running the
        // cleanup.
        ResultKt.throwOnFailure(obj);
        RjCore.getInstance().cleanupFEN();
        // Subscribers learn the network is off only after cleanupFEN has returned.
        NetworkUtils.alertShown = false;
        NetworkUtils.networkSubject.onNext(Boolean.valueOf(false));
        return Unit.INSTANCE;
    }
}
