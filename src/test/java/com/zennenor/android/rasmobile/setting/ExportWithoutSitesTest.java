/*
 * With no saved sites, tapping Export settings only shows a toast saying there are none. No
 * password dialog opens.
 */
package com.zennenor.android.rasmobile.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import start.Phone;
import start.PhoneRunner;

/** With no sites there is nothing to export. */
@RunWith(PhoneRunner.class)
public class ExportWithoutSitesTest {
	@Test
	public void noSitesIsSaid() throws Exception {
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Export settings");
		phone.tap("Export settings");

		assertTrue(phone.toastTexts.contains(phone.top().getString(R.string.RS_NO_SITE_EXISTS)));
		assertNull(Phone.dialog());
	}
}
