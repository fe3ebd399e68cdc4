/*
 * Runs the add-by-address wizard with one bad input after another and reads the newest toast after
 * each step. The sample site list is copied in first, so the name of a recorder already listed
 * clashes.
 */
package com.zennenor.android.rasmobile.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;

/** The wizard's messages: empty address, nothing found, empty user, wrong password, taken name. */
@RunWith(PhoneRunner.class)
public class SiteAddMessagesTest {
	@Test
	public void wizardRefusesBadInput() throws Exception {
		// Without REPLACE_EXISTING, Files.copy throws if the files directory already holds the
		// site file.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("addFloatingButton").tap("Address");

		phone.tap("Next");
		assertEquals("Enter the site address.", last(phone));
		phone.type("siteAddAddressEditText", "127.0.0.1").type("siteAddPortEditText", "9999").tap("Next");
		assertEquals("The site could not be found.", last(phone));

		// With port 9012 a recorder answers, so the next Next, with the user id still empty, stops
		// at the user step.
		phone.type("siteAddPortEditText", "9012").tap("Next");
		phone.tap("Next");
		assertEquals("Enter a user ID.", last(phone));
		phone.type("siteAddIdEditText", "staff").type("siteAddPasswordEditText", "wrong").tap("Next");
		assertEquals("The user ID or password is incorrect.", last(phone));
		assertTrue(phone.texts().contains("[(Password)]"));

		// the recorder "Shop" is already in the list
		phone.type("siteAddPasswordEditText", "shop").tap("Next").tap("Save");
		assertEquals("This site name is already in use.", last(phone));
		assertTrue(phone.top() instanceof SiteAddActivity);
	}

	/**
	 * Returns the newest toast; with no toast shown yet, get(-1) throws IndexOutOfBoundsException.
	 */
	private static String last(Phone phone) {
		return phone.toastTexts.get(phone.toastTexts.size() - 1);
	}
}
