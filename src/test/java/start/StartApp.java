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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a phone's launcher would, under Robolectric: the Application from the manifest,
 * the launcher activity from the launcher intent (or the activity a link, push or widget intent
 * resolves to), then every activity it starts, printing what each screen shows and saving a
 * screenshot of it under target/start/. Run by the README's start command; its arguments are
 * system properties:
 * <ul>
 * <li>start.files: a folder whose files are copied into the app's files dir first (e.g. RAS5_SITE.json)</li>
 * <li>start.link: a deep link opened instead of the launcher</li>
 * <li>start.push: PUSH_TYPE,KEY=VALUE,... extras of a notification tap</li>
 * <li>start.widget: an appWidgetId, to start as the widget host's configure step</li>
 * <li>start.taps: view ids (or visible texts) tapped one after the other, each once the screen settles</li>
 * </ul>
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final File shots = new File("target/start");
	private int screen;
	private int toasts;
	private Dialog shownDialog;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		copyFiles(System.getProperty("start.files"), app.getFilesDir());
		shots.mkdirs();
		System.out.println("== " + app.getClass().getName() + " started");

		launch(firstIntent(app));
		List<String> taps = new ArrayList<>();
		for (String tap : System.getProperty("start.taps", "").split(",")) {
			if (!tap.isBlank()) {
				taps.add(tap.trim());
			}
		}
		settle();
		for (String tap : taps) {
			System.out.println("-- tap " + tap);
			tap(tap);
			settle();
		}
		System.out.println("== " + (stack.isEmpty() ? "the app closed" : "on " + top().getClass().getSimpleName()));
	}

	private Intent firstIntent(Application app) {
		String link = System.getProperty("start.link");
		String push = System.getProperty("start.push");
		String widget = System.getProperty("start.widget");
		Intent intent;
		if (link != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else if (widget != null) {
			intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE")
					.putExtra("appWidgetId", Integer.parseInt(widget));
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (push != null) {
				String[] parts = push.split(",");
				intent.putExtra("PUSH_TYPE", parts[0]);
				for (int i = 1; i < parts.length; i++) {
					String[] pair = parts[i].split("=", 2);
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		intent.setPackage(app.getPackageName());
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		if (target == null) {
			throw new IllegalArgumentException("no activity of the app takes " + intent);
		}
		return intent.setClassName(app, target.activityInfo.name);
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("== start " + type.getSimpleName() + describe(intent));
		if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Runs the main looper (and the time it waits for) until no activity starts or finishes. */
	private void settle() throws Exception {
		for (int step = 0; step < 50 && !stack.isEmpty(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity top = top();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
				show();
				if (top.isFinishing()) {
					stack.pop().pause().stop().destroy();
					System.out.println("== " + top.getClass().getSimpleName() + " finished");
				}
				launch(next);
				continue;
			}
			if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
				// the system's permission dialog, answered as a user who allows
				show();
				ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
				shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				System.out.println("   [permissions] allowed " + String.join(", ", request.requestedPermissions));
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
				continue;
			}
			if (next != null) {
				System.out.println("   (hands " + next.getAction() + " to another app)");
			}
			if (top.isFinishing()) {
				show();
				ActivityController<? extends Activity> done = stack.pop();
				int code = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				done.pause().stop().destroy();
				System.out.println("== " + top.getClass().getSimpleName() + " finished");
				if (!stack.isEmpty()) {
					try {
						shadowOf(top()).receiveResult(top.getIntent(), code, data);
					} catch (RuntimeException notForResult) {
						// started with startActivity: no result to hand back
					}
					stack.peek().restart().start().resume();
				}
				continue;
			}
			show();
			return;
		}
	}

	private Activity top() {
		return stack.peek().get();
	}

	private void show() throws IOException {
		Activity activity = top();
		screen++;
		System.out.println("-- screen " + screen + ": " + activity.getClass().getSimpleName()
				+ (activity.getTitle() == null ? "" : " \"" + activity.getTitle() + "\""));
		View root = activity.getWindow().getDecorView();
		print(root, "   ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog != shownDialog) {
				System.out.println("   [dialog]");
				print(dialog.getWindow().getDecorView(), "     ");
			}
			shownDialog = dialog;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
		save(root, new File(shots, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (shown.length() > 0) {
				System.out.println(indent + (view instanceof EditText ? "[" + shown + "]" : view.isClickable() ? "<" + shown + ">" : shown));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private static void save(View root, File file) throws IOException {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the view with this id name, or else the visible view that shows this text. */
	private void tap(String what) {
		Activity activity = top();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		if (view == null) {
			view = findText(root, what);
		}
		if (view == null) {
			throw new IllegalArgumentException("nothing to tap named " + what);
		}
		view.performClick();
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View target = view;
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

	private static void copyFiles(String from, File to) throws IOException {
		if (from == null) {
			return;
		}
		File[] files = new File(from).listFiles();
		if (files == null) {
			throw new IllegalArgumentException("no folder " + from);
		}
		for (File file : files) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath());
		}
	}
}
