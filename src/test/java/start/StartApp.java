package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.zennenor.android.rasmobile.setting.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import app.ras.settings.SettingsPrefs;
import stub.push.PushServer;

/**
 * The README's start command: starts the app as a phone's launcher would (or from a link, a
 * notification's extras or the widget host), prints what each screen shows and saves screenshots
 * under target/start/. Its arguments are system properties:
 * <ul>
 * <li>start.files: a folder whose files are in the app's files dir as it starts (e.g. RAS5_SITE.json, RAS5_SETTINGS.json),
 * as on a next start, with the permissions of the manifest granted</li>
 * <li>start.link: a deep link opened instead of the launcher</li>
 * <li>start.push: PUSH_TYPE,KEY=VALUE,... extras of a notification tap</li>
 * <li>start.widget: an appWidgetId, to start as the widget host's configure step</li>
 * <li>start.taps: view ids (or visible texts) tapped one after the other, each once the screen settles;
 * an entry id=text types the text into that field; a setting below the fold is scrolled to, a list dialog's row picked</li>
 * </ul>
 * The push server's stand-in runs on the settings' push port for the run, printing each call.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the app is made when first asked for, so that start.files can go into its files dir before its onCreate
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
	@Test
	public void start() throws Exception {
		String files = System.getProperty("start.files");
		// the monitor holds its callbacks weakly: this one stays referenced until the app is made
		ApplicationLifecycleCallback copy = (app, stage) -> {
			if (stage == ApplicationStage.PRE_ON_CREATE) {
				// At PRE_ON_CREATE the files are in place before the app's onCreate runs.
				copyFiles(files, app.getFilesDir());
			}
		};
		ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(copy);
		// The first call makes the app, which runs the callback above.
		Phone.app();
		ApplicationLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(copy);
		if (files != null) {
			// a next start: the permissions allowed at the first start are still granted
			String[] asked = Phone.app().getPackageManager().getPackageInfo(Phone.app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(Phone.app()).grantPermissions(asked);
		}
		PushServer.main(new String[] {SettingsPrefs.getPushPort()});
		Phone phone = new Phone();
		phone.print = true;
		// the recorders answer from other threads in real time, as on a phone
		phone.realTime = 2000;
		phone.shots = new File("target/start");
		phone.shots.mkdirs();
		System.out.println("== " + Phone.app().getClass().getName() + " started");

		phone.start(firstIntent());
		// An unset start.taps splits into one empty entry, which the blank check skips.
		for (String tap : System.getProperty("start.taps", "").split(",")) {
			if (tap.contains("=")) {
				// This splits at the first '=', so the typed text may itself hold '='. The id is
				// trimmed, but the text is typed as given.
				phone.type(tap.substring(0, tap.indexOf('=')).trim(), tap.substring(tap.indexOf('=') + 1)).settle();
			} else if (!tap.isBlank()) {
				tap(phone, tap.trim());
			}
		}
		// With no activity on top, the app has closed.
		System.out.println("== " + (phone.top() == null ? "the app closed" : "on " + phone.top().getClass().getSimpleName()));
	}

	/** Taps a view; else scrolls the settings page to it, or picks the row of a list dialog showing it. */
	private static void tap(Phone phone, String what) throws Exception {
		// Each fallback runs only when the try before it throws. The list dialog row is the last
		// try, and its exception propagates.
		try {
			phone.tap(what);
		} catch (IllegalArgumentException notOnScreen) {
			try {
				Screens.scrollTo(phone, what);
				phone.tap(what);
			} catch (IllegalArgumentException | ClassCastException noSetting) {
				Screens.tapRow(phone, what);
			}
		}
	}

	private static Intent firstIntent() {
		String link = System.getProperty("start.link");
		String push = System.getProperty("start.push");
		String widget = System.getProperty("start.widget");
		// A link wins over a widget id, and both win over start.push, whose extras only go on the
		// launcher intent.
		if (link != null) {
			return Phone.link(link);
		}
		if (widget != null) {
			// A start.widget that is not a number throws NumberFormatException.
			return new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", Integer.parseInt(widget));
		}
		Intent intent = Phone.launcher();
		if (push != null) {
			String[] parts = push.split(",");
			intent.putExtra("PUSH_TYPE", parts[0]);
			for (int i = 1; i < parts.length; i++) {
				// Splitting with limit 2 keeps later '=' in the value: "T1,ID=7,Q=a=b" gives
				// PUSH_TYPE T1, ID "7" and Q "a=b". An entry without '=' has no pair[1] and
				// throws.
				String[] pair = parts[i].split("=", 2);
				intent.putExtra(pair[0], pair[1]);
			}
		}
		return intent;
	}

	private static void copyFiles(String from, File to) {
		if (from == null) {
			return;
		}
		// listFiles gives null when the path is not a folder. A subfolder is copied as an empty
		// folder.
		File[] files = new File(from).listFiles();
		if (files == null) {
			throw new IllegalArgumentException("no folder " + from);
		}
		for (File file : files) {
			try {
				// Without options, Files.copy throws when the target already exists, and that is
				// rethrown unchecked.
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
