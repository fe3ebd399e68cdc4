/*
 * A temperature panel hide listener that ignores the hide event.
 */
package app.control;

import app.ui.temperature.TemperatureSensorPanel;

public final class EmptyCallback implements TemperatureSensorPanel.HideListener
{
	@Override
	public void onHide()
	{
	}
}
