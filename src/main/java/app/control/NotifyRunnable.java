/*
 * Wraps an adapter's notifyDataSetChanged in a Runnable, so the refresh can be handed to anything
 * that runs Runnables.
 */
package app.control;

public final class NotifyRunnable implements Runnable
{

	public NotifyRunnable( AlarmOutAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void run()
	{
		this.adapter.notifyDataSetChanged();
	}

	public final AlarmOutAdapter adapter;
}
