/*
 * Coroutine body that AdminPushOnListener starts when the push-notification query is answered. It
 * closes the admin connection using the id that onConnected saved in PushState, after which the
 * listener's onDisconnected reports success or failure. It never suspends.
 */
package app.ui.push;

import com.zennenor.android.redx.service.RjServiceAdmin;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(
    f = "INEXAdminPushController.kt",
    l = {},
    m = "invokeSuspend",
    c = "com.zennenor.android.rasmobile.main.detail.INEXAdminPushController$requestPushOn$1$onResponseQueryPushNotification$1"
)
public final class PushOnDisconnectCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Object invoke(final Object receiver, final Object completion) {
        // Builds the instance directly rather than through create, so scope stays unset; the body
        // does not read it.
        return new PushOnDisconnectCoroutine((Continuation) completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Rethrows if the resume value is a failure result.
        ResultKt.throwOnFailure(result);

        // If onConnected never ran, this passes the initial value of -1.
        RjServiceAdmin.getInstance().disconnect(PushState.connectionId);
        return Unit.INSTANCE;
    }

    public CoroutineScope scope;

    @Override
    public final Continuation<Unit> create(final Object value, final Continuation<?> completion) {
        final PushOnDisconnectCoroutine coroutine = new PushOnDisconnectCoroutine(completion);
        // The scope is stored for completeness, but the body does not read it.
        coroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) coroutine;
    }

    public PushOnDisconnectCoroutine(Continuation completion) {
        super(2, completion);
    }
}
