package app.control;

import com.zennenor.android.redx.control.RjControlWatch;

import o.l_2;
import o.r.c.i_2;

/**
 * Zero-argument callback that asks the control watcher for remote status.
 */
public final class RequestStatusAction extends i_2 implements o.r.b.a
{
	public static final RequestStatusAction INSTANCE = new RequestStatusAction();

	@Override
	public Object b()
	{
		RjControlWatch.getInstance().requestRemoteStatus();
		return l_2.a;
	}


	public RequestStatusAction()
	{
		super( 0 );
	}
}
