package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the phone does around the app under Robolectric: starts activities from intents as the
 * system resolves them, keeps the back stack, hands results back, answers the permission dialog
 * ("allow"), and lets a user read the screen and tap. Used by the start command and by the tests.
 */
public class Phone {
	/**
	 * The top activity is at the head: push, peek and pop work there.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/** Where screenshots go, or null for none. */
	public File shots;
	/** Prints what each screen shows when true. */
	public boolean print;
	private int screen;
	private int toasts;
	private Dialog shownDialog;
	/** Every toast shown so far. */
	public final List<String> toastTexts = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher's intent for the app. */
	public static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/** A deep link opened in the app. */
	public static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/** Starts the activity of the app that the intent resolves to, then lets the app settle. */
	public Phone start(Intent intent) throws Exception {
		// Limits resolution to the app's own activities. The caller's intent is changed in place.
		intent.setPackage(app().getPackageName());
		if (intent.getComponent() == null) {
			ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
			if (target == null) {
				throw new IllegalArgumentException("no activity of the app takes " + intent);
			}
			intent.setClassName(app(), target.activityInfo.name);
		}
		launch(intent);
		settle();
		return this;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		log("== start " + type.getSimpleName() + describe(intent));
		if (!stack.isEmpty()) {
			// The screen below is only stopped, not destroyed, so it can resume when this one
			// finishes.
			stack.peek().pause().stop();
		}
		// setup() takes the activity through create, start and resume to visible.
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Real time (ms) that settle gives the app's background threads once the screen is quiet, with the main looper kept in step. */
	public long realTime;

	/** Runs the main looper (and the time it waits for) until no activity starts or finishes. */
	public Phone settle() throws Exception {
		boolean waited = false;
		// At most 50 rounds, so an app that keeps starting screens cannot hang the run. The loop
		// also stops once the app has closed.
		for (int step = 0; step < 50 && !stack.isEmpty(); step++) {
			if (top().isFinishing()) {
				// it finished as its result came in: the screen below resumes at once
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				// Two seconds on the looper clock lets delayed posts of the screen run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			Activity top = top();
			Intent next = shadowOf(top).getNextStartedActivity();
			// Only activities of the app's own package are launched. Any other started intent is
			// only logged.
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
				show();
				if (top.isFinishing()) {
					// A screen that finishes while starting the next one is dropped without
					// handing back a result.
					stack.pop().pause().stop().destroy();
					log("== " + top.getClass().getSimpleName() + " finished");
				}
				launch(next);
				// The new screen gets its own real-time wait.
				waited = false;
				continue;
			}
			if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
				// the system's permission dialog, answered as a user who allows
				show();
				ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
				shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
				log("   [permissions] allowed " + String.join(", ", request.requestedPermissions));
				// An array of zeros means every permission is PERMISSION_GRANTED.
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
				continue;
			}
			if (next != null) {
				log("   (hands " + next.getAction() + " to another app)");
			}
			if (top.isFinishing()) {
				show();
				ActivityController<? extends Activity> done = stack.pop();
				int code = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				done.pause().stop().destroy();
				log("== " + top.getClass().getSimpleName() + " finished, result " + code + (data == null ? "" : describe(data)));
				if (!stack.isEmpty()) {
					try {
						shadowOf(top()).receiveResult(top.getIntent(), code, data);
					} catch (RuntimeException notForResult) {
						// started with startActivity: no result to hand back
					}
					// as on a phone, a screen that finished on its result is not resumed
					if (!top().isFinishing()) {
						// Restart, start, then resume, as when returning to a stopped screen.
						stack.peek().restart().start().resume();
					}
				}
				continue;
			}
			// At most one real-time wait per quiet screen. A realTime of 0 means none.
			if (!waited && realTime > 0) {
				// quiet on the looper's clock: now real time for the threads, then look again
				for (long time = 0; time < realTime; time += 50) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				}
				waited = true;
				continue;
			}
			show();
			return this;
		}
		// After 50 rounds it returns without showing the screen.
		return this;
	}

	/** Lets the app's threads run (up to five seconds of real time) until the condition holds, running what is due on the main looper. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 × 50 ms gives five seconds. It returns quietly if the condition still fails, so
		// callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity on top, or null when the app has closed. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** The dialog on screen, or null. */
	public static Dialog dialog() {
		// Only the latest dialog is considered. Once dismissed, it gives null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts the top screen (and its dialog) shows, in order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/** The system's Back key. */
	public Phone back() throws Exception {
		top().onBackPressed();
		return settle();
	}

	/** Taps the view with this id name, or else the visible view that shows this text, then settles. */
	public Phone tap(String what) throws Exception {
		log("-- tap " + what);
		Activity activity = top();
		// A showing dialog is searched instead of the screen behind it.
		View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
		// getIdentifier gives 0 when no id has that name. The text search is used then.
		int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		if (view == null) {
			view = findText(root, what);
		}
		if (view == null) {
			throw new IllegalArgumentException("nothing to tap named " + what + " on " + texts());
		}
		view.performClick();
		return settle();
	}

	/** Types into the text field with this id name. */
	public Phone type(String id, String text) {
		Activity activity = top();
		View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
		TextView field = root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		if (field == null) {
			// a field of the platform's own layouts, e.g. "edit" of a preference's dialog
			field = root.findViewById(activity.getResources().getIdentifier(id, "id", "android"));
		}
		if (field == null) {
			throw new IllegalArgumentException("no field " + id);
		}
		field.setText(text);
		return this;
	}

	private void show() throws IOException {
		Activity activity = top();
		screen++;
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		log("-- screen " + screen + ": " + activity.getClass().getSimpleName());
		for (String text : texts) {
			log("   " + text);
		}
		Dialog dialog = dialog();
		// A dialog is printed only the first time it is seen.
		if (dialog != null && dialog != shownDialog) {
			log("   [dialog]");
			List<String> shown = new ArrayList<>();
			collect(dialog.getWindow().getDecorView(), shown);
			for (String text : shown) {
				log("     " + text);
			}
		}
		shownDialog = dialog;
		// toasts counts the toasts already recorded, so each is added once.
		for (; toasts < ShadowToast.shownToastCount(); toasts++) {
			toastTexts.add(ShadowToast.getTextOfLatestToast());
			log("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
		if (shots != null) {
			// For example, "03-MainActivity.png" for the third screen.
			save(activity.getWindow().getDecorView(), new File(shots, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
		}
	}

	private void log(String line) {
		if (print) {
			System.out.println(line);
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			// An empty edit field shows its hint, so a field hinted "Name" reads "[(Name)]". A
			// clickable text reads "<Search>".
			if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (shown.length() > 0) {
				texts.add(view instanceof EditText ? "[" + shown + "]" : view.isClickable() ? "<" + shown + ">" : shown.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void save(View root, File file) throws IOException {
		// A view not yet laid out has no size, and createBitmap would throw for it.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Exact text only. The first match in depth-first order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View target = view;
			// A label inside a clickable row taps the row. If nothing is clickable, the climb ends
			// at the root.
			while (!target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			return target;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getData() != null) {
			text.append(" ").append(intent.getData());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				text.append(" ").append(key).append("=").append(intent.getExtras().get(key));
			}
		}
		return text.toString();
	}
}
