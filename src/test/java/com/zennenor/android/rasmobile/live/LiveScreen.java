package com.zennenor.android.rasmobile.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.zennenor.android.redx.rp.RpWatch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ras.device.DeviceEntryListType;
import app.ras.device.DeviceRepository;
import app.screen.TouchScreen;
import app.ui.animation.BaseActivity;
import start.Phone;
import stub.redx.NativeLibrary;

/**
 * The live view as a user meets it: the site list of {@link #SITES}, a site's Watch button, the
 * screen's buttons, touches on the camera view, the extra menu and dialogs; and what the app sent to
 * the recorder stand-in since the screen opened.
 */
final class LiveScreen {
	/** The stand-in's recorders "Office" (direct, by FEN, with an old password) and "Shop". */
	static final String SITES = "["
			+ "{\"primaryKey\": 1, \"name\": \"Office\", \"address\": \"127.0.0.1\", \"userId\": \"admin\", \"userPassword\": \"admin123\","
			+ " \"portWatch\": 9001, \"portAdmin\": 9001, \"portSearch\": 9001, \"portAudio\": 9001, \"supportUnityPort\": true,"
			+ " \"sortOrder\": 10000, \"supportSearch\": true, \"supportSyraRa\": true, \"cameraCount\": 4},"
			+ "{\"primaryKey\": 2, \"name\": \"Office by FEN\", \"address\": \"office\", \"isFenAddressType\": true,"
			+ " \"fenServerAddress\": \"127.0.0.1\", \"fenServerPort\": 9003, \"userId\": \"admin\", \"userPassword\": \"admin123\","
			+ " \"supportUnityPort\": true, \"sortOrder\": 10001, \"cameraCount\": 4},"
			+ "{\"primaryKey\": 3, \"name\": \"Office, old password\", \"address\": \"127.0.0.1\", \"userId\": \"admin\", \"userPassword\": \"admin\","
			+ " \"portWatch\": 9001, \"portAdmin\": 9001, \"portSearch\": 9001, \"portAudio\": 9001, \"supportUnityPort\": true,"
			+ " \"sortOrder\": 10002, \"cameraCount\": 4},"
			+ "{\"primaryKey\": 4, \"name\": \"Shop\", \"address\": \"127.0.0.1\", \"userId\": \"staff\", \"userPassword\": \"shop\","
			+ " \"portWatch\": 9012, \"portAdmin\": 9011, \"portSearch\": 9013, \"portAudio\": 9014, \"sortOrder\": 10003,"
			+ " \"supportSearch\": true, \"cameraCount\": 2}]";

	final Phone phone = new Phone();
	/**
	 * Index into NativeLibrary.received where sent() starts reading. Everything before it is
	 * ignored.
	 */
	private int sentFrom;

	/**
	 * Starts the app with the sites above, waits for the list's self-guard scan of "Office" (its
	 * loader covers the list), taps the Watch button of {@code site} and waits for the connection.
	 */
	static LiveScreen watch(String site) throws Exception {
		// A new process: the site list the last test's app learned (and kept in memory) is read anew.
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), SITES.getBytes(StandardCharsets.UTF_8));
		// The repository's static list is set to the same sites as the file, so the two agree.
		// fenBackups starts empty.
		DeviceRepository.devices = new Gson().fromJson(SITES, new DeviceEntryListType().getType());
		DeviceRepository.fenBackups = new ArrayList<>();
		LiveScreen screen = new LiveScreen();
		// Counting from before the launch lets the list's DisconnectMessage show up in the wait
		// below.
		screen.sentFrom = NativeLibrary.received.size();
		screen.phone.start(Phone.launcher());
		// Robolectric keeps one process lifecycle for a class's tests, moved only by the first one's
		// activities: here too the app comes to the foreground as its list starts (and starts FEN).
		LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
		if (!process.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
			process.handleLifecycleEvent(Lifecycle.Event.ON_START);
		}
		BaseActivity list = (BaseActivity) screen.phone.top();
		// The self-guard scan of "Office" ends with a DisconnectMessage. Until its loader is gone
		// it covers the list, and the Watch tap would not reach the row.
		screen.await(() -> !screen.sent(RpWatch.DisconnectMessage.class).isEmpty() && !list.isProgressVisible());
		// From here on, sent() reports only what follows the Watch tap.
		screen.sentFrom = NativeLibrary.received.size();
		View row = screen.phone.top().getWindow().getDecorView();
		View name = find(row, site);
		if (name == null) {
			throw new IllegalArgumentException("no site " + site);
		}
		// Climbs from the name's text view to the first ancestor holding a Watch button, which is
		// that site's row.
		while (name.findViewById(screen.id("siteLiveButton")) == null) {
			name = (View) name.getParent();
		}
		name.findViewById(screen.id("siteLiveButton")).performClick();
		screen.phone.settle();
		// The app connects on a thread of its own: the status report lays out the cameras, or a refusal closes the view.
		if (screen.phone.top() instanceof LiveActivity) {
			LiveActivity live = screen.live();
			screen.await(() -> live.isFinishing() || live.pendingStatusCount < 0);
			screen.phone.settle();
		}
		return screen;
	}

	/** What a test waits for (it may read the requests sent, which can throw). */
	interface Condition {
		boolean met() throws Exception;
	}

	/** Runs the main looper until the app's threads (which answer in real time) have done {@code done}: up to 10 s. */
	void await(Condition done) throws Exception {
		// 1000 rounds of 10 ms sleep give about 10 s. Each round idles the main looper first, so
		// that callbacks the app's threads posted run before the check.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.met()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the app did not get there in 10 s: " + texts());
	}

	LiveActivity live() {
		return (LiveActivity) phone.top();
	}

	int id(String name) {
		return Phone.app().getResources().getIdentifier(name, "id", Phone.app().getPackageName());
	}

	View view(String id) {
		return phone.top().findViewById(id(id));
	}

	boolean shown(String id) {
		View view = view(id);
		return view != null && view.isShown();
	}

	/** The texts on screen and in its dialog. */
	List<String> texts() {
		return phone.texts();
	}

	/** Touches the view down, lets the app settle, then lifts the finger. */
	LiveScreen press(View view) throws Exception {
		// The down and up share one down time so the view takes them as one gesture. Settling
		// between them lets the app act on the held-down state before the lift.
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 5, 5, down);
		phone.settle();
		touch(view, MotionEvent.ACTION_UP, 5, 5, down);
		phone.settle();
		return this;
	}

	LiveScreen press(String id) throws Exception {
		return press(view(id));
	}

	private static void touch(View view, int action, float x, float y, long down) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the MotionEvent pool once the view has handled it.
		event.recycle();
	}

	private View touchScreen() {
		return find(phone.top().getWindow().getDecorView(), TouchScreen.class);
	}

	/** A one-finger drag across the camera view, from x0 to x1 at height y. */
	LiveScreen drag(float x0, float x1, float y) throws Exception {
		View screen = touchScreen();
		long down = SystemClock.uptimeMillis();
		touch(screen, MotionEvent.ACTION_DOWN, x0, y, down);
		// Five moves, each after 20 ms of looper time. For drag(100, 300, 400) x goes 140, 180,
		// 220, 260, 300, so the last move already sits where the finger lifts.
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			touch(screen, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, down);
		}
		touch(screen, MotionEvent.ACTION_UP, x1, y, down);
		phone.settle();
		return this;
	}

	/** Two quick taps at one point of the camera view. */
	LiveScreen doubleTap(float x, float y) throws Exception {
		View screen = touchScreen();
		// Each tap is a down and an up at once, with 50 ms of looper time after it, which keeps
		// the two taps within the platform's double-tap timeout.
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			touch(screen, MotionEvent.ACTION_DOWN, x, y, down);
			touch(screen, MotionEvent.ACTION_UP, x, y, down);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		phone.settle();
		return this;
	}

	/** Two fingers moving apart on the camera view. */
	LiveScreen spread() throws Exception {
		View screen = touchScreen();
		long down = SystemClock.uptimeMillis();
		touch(screen, MotionEvent.ACTION_DOWN, 150, 300, down);
		// Step 0 puts down the second finger (pointer index 1 shifted into the action), and later
		// steps are moves. The fingers go from 150 and 250 out to 50 and 350, so the gap grows
		// from 100 to 300.
		for (int i = 0; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			ids[1].id = 1;
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = 150 - 20 * i;
			at[0].y = 300;
			at[1].x = 250 + 20 * i;
			at[1].y = 300;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// pointerCount 2 with the ids and coordinates above, and an x and y precision of 1.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
			screen.dispatchTouchEvent(event);
		}
		touch(screen, MotionEvent.ACTION_UP, 150, 300, down);
		phone.settle();
		return this;
	}

	/** The items the extra menu (top right) offers now. */
	List<String> menu() {
		List<String> titles = openMenu();
		View menu = popupList().getRootView();
		// A back key, down and up, closes the popup so the screen is left as it was before the
		// call.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return titles;
	}

	/** Opens the extra menu and taps its item {@code title}. */
	LiveScreen menu(String title) throws Exception {
		int item = openMenu().indexOf(title);
		if (item < 0) {
			throw new IllegalArgumentException("no menu item " + title);
		}
		ListView list = popupList();
		// The adapter's position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		phone.settle();
		return this;
	}

	private List<String> openMenu() {
		view("screenTopETCButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()));
		}
		return titles;
	}

	private ListView popupList() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			// The activity's own window is skipped. The first shown ListView in any other window
			// is taken to be the popup.
			View list = root == phone.top().getWindow().getDecorView() ? null : find(root, ListView.class);
			if (list != null && list.isShown()) {
				return (ListView) list;
			}
		}
		throw new IllegalStateException("no menu open");
	}

	/** Taps the item {@code text} of the list dialog on screen. */
	LiveScreen pick(String text) throws Exception {
		// Items are matched on their whole String.valueOf, tabs included, as in "#2\t\tDesk".
		ListView list = find(Phone.dialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				phone.settle();
				return this;
			}
		}
		throw new IllegalArgumentException("no item " + text + " in " + texts());
	}

	/** The requests of this type the app sent to the recorders since the Watch tap (or the last call). */
	<T extends Message> List<T> sent(Class<T> type) throws InvalidProtocolBufferException {
		List<T> sent = new ArrayList<>();
		List<Any> received = NativeLibrary.received;
		// The list only grows as the app sends, so reading from sentFrom to its end gives
		// everything since the mark. Entries of other types are skipped.
		for (int i = sentFrom; i < received.size(); i++) {
			if (received.get(i).is(type)) {
				sent.add(received.get(i).unpack(type));
			}
		}
		return sent;
	}

	/** Forgets what was sent so far. */
	LiveScreen mark() {
		sentFrom = NativeLibrary.received.size();
		return this;
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return (V) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		// contentEquals needs the whole text to match; a text that merely contains it is not
		// found.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
