/*
 * Calls DisconnectHandler.showDisconnectReason on the launched main activity with several reason
 * codes and checks whether a dialog appears, what its title says, or which activity starts next.
 */
package app.site.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zennenor.android.rasmobile.live.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import start.Phone;
import start.PhoneRunner;

@RunWith(PhoneRunner.class)
public class DisconnectHandlerTest {
	@Test
	public void aClosedViewerTellsWhyUnlessLoggedOutAndReopensAfterTheBackground() throws Exception {
		Activity main = new Phone().start(Phone.launcher()).top();

		// Reason 1 brings up no dialog at all.
		DisconnectHandler.showDisconnectReason(main, main, 1);
		assertNull(Phone.dialog());

		// Other reasons show a dialog titled with the reason number in parentheses.
		DisconnectHandler.showDisconnectReason(main, main, 2);
		TextView title = Phone.dialog().findViewById(androidx.appcompat.R.id.alertTitle);
		assertEquals("Disconnected (2)", title.getText().toString());

		// Code 9950001 starts LiveActivity for a result instead of showing a dialog.
		DisconnectHandler.showDisconnectReason(main, main, 9950001);
		assertEquals(LiveActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aReasonWithoutANameStillTellsItsNumber() throws Exception {
		Activity main = new Phone().start(Phone.launcher()).top();

		// Even a code with no name of its own, such as 77, still puts its number in the title.
		DisconnectHandler.showDisconnectReason(main, main, 77);
		TextView title = Phone.dialog().findViewById(androidx.appcompat.R.id.alertTitle);
		assertEquals("Disconnected (77)", title.getText().toString());
	}
}
