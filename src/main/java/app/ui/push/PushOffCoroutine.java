package app.ui.push;

import com.zennenor.android.redx.service.RjServiceAdmin;

import i.a.c0;

import o.r.b.p_2;

@o.o.j.a.e(
    f = "INEXAdminPushController.kt",
    l = {},
    m = "invokeSuspend",
    c = "com.zennenor.android.rasmobile.main.detail.INEXAdminPushController$requestPushOff$1$onFullyConnected$1"
)
public final class PushOffCoroutine extends o.o.j.a.h implements p_2 {
    @Override
    public final Object a(final Object receiver, final Object completion) {
        return ((PushOffCoroutine) a(receiver, (o.o.d) completion)).d(o.l_2.a);
    }

    @Override
    public final Object d(final Object result) {
        o.o.i.a suspended = o.o.i.a.COROUTINE_SUSPENDED;
        j.a.a.b.g.i_2.f(result);

        // The guid is saved before sending, so the success callback can hand it on.
        PushState.adminGuid = RjServiceAdmin.getInstance().getAdminServiceGuid();
        RjServiceAdmin.getInstance().sendPushNotificationEnable(false);
        // This query is what leads to onResponseQueryPushNotification and then the disconnect.
        RjServiceAdmin.getInstance().sendRequestQueryPushNotification();
        return o.l_2.a;
    }

    public c0 scope;

    public PushOffCoroutine(o.o.d completion) {
        super(2, completion);
    }

    @Override
    public final o.o.d<o.l_2> a(final Object value, final o.o.d<?> completion) {
        final PushOffCoroutine coroutine = new PushOffCoroutine(completion);
        coroutine.scope = (c0) value;
        return (o.o.d<o.l_2>) (o.o.d) coroutine;
    }
}
