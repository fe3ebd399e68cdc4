package com.zennenor.android.rasmobile.main.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zennenor.android.rasmobile.add.SiteAddActivity;
import com.zennenor.android.rasmobile.add.barcode.CustomBarcodeCaptureActivity;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.play.PlayActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import start.Phone;
import start.PhoneRunner;

/** Links (the stand-in's format) from a deep link through the splash or from a QR code. */
@RunWith(PhoneRunner.class)
public class OpenLinkTest {
	/** The site "Office" of stubs/sites alone: a link's address then names it. */
	@Before
	public void sites() throws Exception {
		// Only the first site of the stub file is kept; the app reads this file from its files dir
		// at start.
		JSONArray sites = new JSONArray(new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath())));
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), new JSONArray().put(sites.get(0)).toString().getBytes());
	}

	@Test
	public void liveLinkThroughTheSplashOpensLive() throws Exception {
		Phone phone = new Phone().start(Phone.link("rasmobile://live?address=127.0.0.1&channels=0"));
		assertTrue(phone.top() instanceof LiveActivity);
	}

	@Test
	public void playbackLinkFromTheQrScanOpensPlaybackAtItsTime() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		// The scan button opens the capture screen, which scan() then answers with the link text.
		scan(phone.tap("scanButton"), "rasmobile://play?address=127.0.0.1&channels=0&time=2024-05-01T09:15:00");
		assertTrue(phone.top() instanceof PlayActivity);
		// the recorder answers from its own thread
		for (int i = 0; i < 50 && !phone.texts().contains("09:15:00"); i++) {
			// Up to 50 rounds of 50 ms is about 2.5 s of real time, with the main thread settled
			// each round.
			Thread.sleep(50);
			phone.settle();
		}
		assertTrue(phone.texts().toString(), phone.texts().contains("09:15:00"));
	}

	@Test
	public void registerLinkOpensTheWizardPrefilled() throws Exception {
		// URL-encoded as a browser may hand it on
		Phone phone = new Phone().start(Phone.link("g2client://register?address%3D127.0.0.1%26port%3D9012%26user%3Dstaff"));
		assertTrue(phone.top() instanceof SiteAddActivity);
		// scanned at once: the account page shows, with the link's user
		List<String> texts = phone.texts();
		// The address, port and user arrive decoded: the %3D and %26 escapes were undone before
		// the link was read.
		assertTrue(texts.toString(), texts.contains("[127.0.0.1]") && texts.contains("[9012]") && texts.contains("[staff]") && texts.contains("<Previous>"));
	}

	@Test
	public void wizardQrScanOfARegisterLinkScansTheSite() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		scan(phone.tap("addFloatingButton").tap("QR code"), "rasmobile://register?address=127.0.0.1&port=9001&user=admin");
		assertTrue(phone.top() instanceof SiteAddActivity);
		List<String> texts = phone.texts();
		assertTrue(texts.toString(), texts.contains("[admin]") && texts.contains("<Previous>"));
	}

	@Test
	public void invalidLinkShowsTheMessage() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		scan(phone.tap("scanButton"), "rasmobile://nowhere?address=127.0.0.1");
		// An unknown link path keeps the list on top and reports only through the latest toast.
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("The link is not valid.", phone.toastTexts.get(phone.toastTexts.size() - 1));
	}

	/** The capture screen returns the text it read, as zxing's result intent brings it. */
	private static void scan(Phone phone, String text) throws Exception {
		Activity capture = phone.top();
		assertTrue(capture instanceof CustomBarcodeCaptureActivity);
		// RESULT_OK with the SCAN_RESULT extra is the result the opener of the capture screen
		// reads.
		capture.setResult(Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", text));
		// finish() hands the result back, and settle() lets it arrive before the caller asserts.
		capture.finish();
		phone.settle();
	}
}
