/*
 * Writes sample texts to temp files in the app cache and checks the kind string
 * DataImporter.readExportType reports for each.
 */
package app.site.ui;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;

/** An import file's kind is told by its marker line. */
@RunWith(PhoneRunner.class)
public class DataImporterTest {
	/**
	 * Each call writes a new temp file and passes it as a file Uri, so the reader sees real file
	 * content.
	 */
	private static String kind(String text) throws Exception {
		File file = File.createTempFile("import", ".dat", Phone.app().getCacheDir());
		Files.write(file.toPath(), text.getBytes());
		return DataImporter.readExportType(Phone.app(), Uri.fromFile(file), false);
	}

	@Test
	public void markerLineTellsTheKind() throws Exception {
		// The leading __RAS_MOBILE_DATA__ marker gives rm5data, the IDIS.G2C.DeviceInformationFile
		// key pcdata, a KEY_Version object rm3data, and plain comma-separated text notsupport.
		assertEquals("rm5data", kind("__RAS_MOBILE_DATA__c2VhbGVk"));
		assertEquals("pcdata", kind("{\nIDIS.G2C.DeviceInformationFile: 1,\n\"devices\": []}"));
		assertEquals("rm3data", kind("{\"KEY_Version\": \"3000\", \"KEY_SiteList\": []}"));
		assertEquals("notsupport", kind("name,address\nOffice,127.0.0.1"));
	}
}
