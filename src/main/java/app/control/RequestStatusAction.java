/*
 * A no-argument Kotlin function object that asks the RjControlWatch singleton to request remote
 * status and returns Unit.
 */
package app.control;

import com.zennenor.android.redx.control.RjControlWatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RequestStatusAction extends Lambda<Unit> implements Function0<Unit>
{
	public static final RequestStatusAction INSTANCE = new RequestStatusAction();

	@Override
	public Unit invoke()
	{
		RjControlWatch.getInstance().requestRemoteStatus();
		return Unit.INSTANCE;
	}


	public RequestStatusAction()
	{
		// Lambda's constructor takes the function's arity, which is zero here.
		super( 0 );
	}
}
