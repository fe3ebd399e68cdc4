/*
 * Checks that DeviceRepository stores an added site so a freshly loaded class reads it back, and
 * that addDevice picks a free primary key and a sort order after the last site.
 */
package app.ras.device;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import start.PhoneRunner;
import start.Reload;

@RunWith(PhoneRunner.class)
public class DeviceRepositoryTest {
	@Before
	public void noSites() {
		// The device list is static and outlives a test, so each test starts with it empty.
		DeviceRepository.devices.clear();
	}

	private static DeviceEntry site(String name) {
		DeviceEntry site = new DeviceEntry();
		site.name = name;
		site.address = "127.0.0.1";
		site.userId = "admin";
		return site;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSiteAddedAndSavedIsReadBackWhenTheClassLoadsAgain() throws Exception {
		int key = DeviceRepository.INSTANCE.addDevice(site("Office"));
		DeviceRepository.INSTANCE.saveDevices();

		// Reload.fresh gives a newly loaded class, whose static devices list is read by
		// reflection, so the values come from what saveDevices stored.
		ArrayList<DeviceEntry> read = (ArrayList<DeviceEntry>) Reload.fresh(DeviceRepository.class).getField("devices").get(null);
		assertEquals(1, read.size());
		assertEquals("Office", read.get(0).name);
		assertEquals("127.0.0.1", read.get(0).address);
		assertEquals(key, read.get(0).primaryKey);
		// The first site in an empty list gets sort order 10000.
		assertEquals(10000, read.get(0).sortOrder);
	}

	@Test
	public void primaryKeysSkipTheKeysInUseAndSortOrdersFollowTheLastSite() {
		DeviceEntry taken = site("Imported");
		DeviceRepository.devices.add(taken);
		taken.primaryKey = 1;
		taken.sortOrder = 10003;

		// Key 1 is taken, so the new site gets 2, and its sort order is the last site's 10003 plus
		// one.
		assertEquals(2, DeviceRepository.INSTANCE.addDevice(site("Office")));
		assertEquals(10004, DeviceRepository.INSTANCE.findByPrimaryKey(2).sortOrder);
		// An unknown key returns an entry whose primaryKey is -1, not null; the name lookup
		// ignores case.
		assertEquals(-1, DeviceRepository.INSTANCE.findByPrimaryKey(7).primaryKey);
		assertEquals(true, DeviceRepository.INSTANCE.hasDeviceNamed("OFFICE"));
	}
}
