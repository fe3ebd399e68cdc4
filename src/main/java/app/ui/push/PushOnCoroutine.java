package app.ui.push;

import com.zennenor.android.redx.service.RjServiceAdmin;

import i.a.c0;

import o.r.b.p_2;

@o.o.j.a.e(
    f = "INEXAdminPushController.kt",
    l = {},
    m = "invokeSuspend",
    c = "com.zennenor.android.rasmobile.main.detail.INEXAdminPushController$requestPushOn$1$onFullyConnected$1"
)
public final class PushOnCoroutine extends o.o.j.a.h implements p_2 {
    @Override
    public final Object a(final Object receiver, final Object completion) {
        return ((PushOnCoroutine) a(receiver, (o.o.d) completion)).d(o.l_2.a);
    }

    @Override
    public final Object d(final Object result) {
        o.o.i.a suspended = o.o.i.a.COROUTINE_SUSPENDED;
        j.a.a.b.g.i_2.f(result);

        // Saved first so onSuccess can pass the guid that was used.
        PushState.adminGuid = RjServiceAdmin.getInstance().getAdminServiceGuid();
        RjServiceAdmin.getInstance().sendPushNotificationEnable(true);
        RjServiceAdmin.getInstance().sendRequestQueryPushNotification();
        return o.l_2.a;
    }

    public c0 scope;

    public PushOnCoroutine(o.o.d completion) {
        super(2, completion);
    }

    @Override
    public final o.o.d<o.l_2> a(final Object value, final o.o.d<?> completion) {
        final PushOnCoroutine coroutine = new PushOnCoroutine(completion);
        coroutine.scope = (c0) value;
        return (o.o.d<o.l_2>) (o.o.d) coroutine;
    }
}
