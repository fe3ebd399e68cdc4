/*
 * Coroutine body that AdminPushOnListener starts once the admin connection is fully up. It saves
 * the admin service GUID into PushState, sends a request to enable push notifications, then asks
 * for the current push setting. The answer to that query is what makes the listener start the
 * disconnect step. The body never suspends and returns Unit.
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
    c = "com.zennenor.android.rasmobile.main.detail.INEXAdminPushController$requestPushOn$1$onFullyConnected$1"
)
public final class PushOnCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Object invoke(final Object receiver, final Object completion) {
        // Goes through create so the scope argument is stored, then runs the body at once with
        // Unit as the resume value.
        return ((PushOnCoroutine) (Continuation) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Rethrows if the resume value is a failure result.
        ResultKt.throwOnFailure(result);

        // Saved before the enable request, so the GUID is in place when onDisconnected hands it to
        // the success callback.
        PushState.adminGuid = RjServiceAdmin.getInstance().getAdminServiceGuid();
        RjServiceAdmin.getInstance().sendPushNotificationEnable(true);
        // Sent after the enable request. Its response triggers the disconnect step in the
        // listener.
        RjServiceAdmin.getInstance().sendRequestQueryPushNotification();
        return Unit.INSTANCE;
    }

    public CoroutineScope scope;

    public PushOnCoroutine(Continuation completion) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, completion);
    }

    @Override
    public final Continuation<Unit> create(final Object value, final Continuation<?> completion) {
        final PushOnCoroutine coroutine = new PushOnCoroutine(completion);
        // The scope is stored, but the body does not read it.
        coroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) coroutine;
    }
}
