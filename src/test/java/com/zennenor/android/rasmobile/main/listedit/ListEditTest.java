/*
 * Checks reordering of sites in two ways. One drives real touch events on the edit screen's list
 * and expects the new order both on screen and in the saved site file. The other calls
 * SiteEditAdapter.moveItem on a device-tab adapter and expects the shared static
 * DeviceRepository.devices to be renumbered. Both work on that static list, so the first test
 * reloads it before starting the app, and the second fills it itself.
 */
package com.zennenor.android.rasmobile.main.listedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.resource.ids.ViewIds;
import app.site.edit.SiteEditAdapter;
import start.Phone;
import start.PhoneRunner;
import start.Reload;

/** Reordering the site list (ListEditActivity, DragTouchHelper, SiteEditAdapter.moveItem). */
@RunWith(PhoneRunner.class)
public class ListEditTest {
	@Test
	@SuppressWarnings("unchecked")
	public void draggingTheThirdSiteToTheTopReordersTheListAndTheFile() throws Exception {
		File sites = new File(Phone.app().getFilesDir(), "RAS5_SITE.json");
		// REPLACE_EXISTING lets the copy overwrite a site file left by the other test in the same
		// process.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), sites.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the app reads its site file once per process; the methods of this class share one, so
		// the sites are read anew as the app's next start would (not the other test's "Fav, A, B, C")
		DeviceRepository.devices = (ArrayList<DeviceEntry>) Reload.fresh(DeviceRepository.class).getField("devices").get(null);
		Phone phone = new Phone().start(Phone.launcher()).tap("titleSiteArrangementButton");
		RecyclerView list = ((ListEditActivity) phone.top()).pagerAdapter.getPage(0).findViewById(ViewIds.pageRecyclerView);

		// a finger on the third row's handle, moved above the first row and lifted
		View handle = list.getChildAt(2).findViewById(R.id.siteEditItemHandle);
		// The handle's drawing rect is in its own coordinates; offsetting it into the list's
		// coordinates gives the point where a touch dispatched to the list lands on the handle.
		Rect at = new Rect();
		handle.getDrawingRect(at);
		list.offsetDescendantRectToMyCoords(handle, at);
		long time = SystemClock.uptimeMillis();
		// Down on the handle's centre, a move to y = 1 above the first row, then up, 100 ms apart
		// and sharing one down time, so the list sees them as one drag gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, at.centerX(), 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, at.centerX(), 1, 0));
		// The order is checked only after going back to the list screen, both on screen and in the
		// file.
		phone.settle().tap("commonTopBackLayout");

		List<String> texts = phone.texts();
		assertTrue(texts.toString(), texts.indexOf("Warehouse") < texts.indexOf("Office") && texts.indexOf("Office") < texts.indexOf("Shop"));
		String file = new String(Files.readAllBytes(sites.toPath()));
		assertTrue(file, file.indexOf("Warehouse") < file.indexOf("Office") && file.indexOf("Office") < file.indexOf("Shop"));
	}

	@Test
	public void movingDownInTheDeviceTabCountsTheFavoritesAbove() {
		DeviceRepository.devices.clear();
		for (String name : new String[]{"Fav", "A", "B", "C"}) {
			DeviceEntry site = new DeviceEntry();
			site.name = name;
			site.favorite = name.equals("Fav");
			// Favorites get 0; the others get 10000 plus the current size minus one. A is added at
			// size 1 and gets 10000, B gets 10001 and C gets 10002.
			site.sortOrder = site.favorite ? 0 : 10000 + DeviceRepository.devices.size() - 1;
			DeviceRepository.devices.add(site);
		}
		// The adapter holds copies of only the three non-favorites, A, B, C, at positions 0 to 2,
		// while the repository still has Fav at index 0.
		SiteEditAdapter deviceTab = new SiteEditAdapter(new ArrayList<>(DeviceRepository.devices.subList(1, 4)), false, R.layout.layout_item_site_edit);

		// Moving A from 0 to 2 must reorder the repository as well. The expected result, B, C, A
		// at 10000 to 10002 after Fav, shows that the adapter's positions are shifted past the one
		// favorite above them.
		deviceTab.moveItem(0, 2);

		List<String> order = new ArrayList<>();
		for (DeviceEntry site : DeviceRepository.devices) {
			order.add(site.name + site.sortOrder);
		}
		assertEquals(Arrays.asList("Fav0", "B10000", "C10001", "A10002"), order);
		// The adapter's own list is reordered as well, with B now first.
		assertEquals("B", deviceTab.items.get(0).name);
	}
}
