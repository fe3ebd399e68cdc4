package scratch13;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import start.Phone;
import java.io.File;
import java.nio.file.Files;

public class U {
	static void seed() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
	}
	static void show(Phone phone, String what) {
		System.out.println("##### " + what + " TOP=" + (phone.top() == null ? null : phone.top().getClass().getSimpleName()) + " " + phone.texts() + " toasts=" + phone.toastTexts);
	}
	static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p.getTitle() != null && title.contentEquals(p.getTitle())) return p;
			if (p instanceof PreferenceGroup) { Preference f = find((PreferenceGroup) p, title); if (f != null) return f; }
		}
		return null;
	}
	static void scroll(Phone phone, String title) throws Exception {
		for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof PreferenceFragmentCompat && f.isVisible()) {
				Preference p = find(((PreferenceFragmentCompat) f).getPreferenceScreen(), title);
				if (p != null) { ((PreferenceFragmentCompat) f).scrollToPreference(p); phone.settle(); return; }
			}
		}
		throw new IllegalArgumentException("no pref " + title);
	}
	/** Taps a view showing this text in any window (popup menus). */
	static void tapWindow(Phone phone, String text) throws Exception {
		android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
		for (String name : g.getViewRootNames()) {
			android.view.View v = find(g.getRootView(name), text);
			if (v != null) { v.performClick(); phone.settle(); return; }
		}
		System.out.println("##### NO WINDOW VIEW " + text);
	}
	static android.view.View find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			android.view.View t = v;
			while (!t.isClickable() && t.getParent() instanceof android.view.View) t = (android.view.View) t.getParent();
			return t;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
	static void waitFor(Phone phone, java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) { Thread.sleep(100); phone.settle(); }
	}
	static android.view.View findEdit(android.view.View v) {
		if (v instanceof android.widget.EditText) return v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.view.View f = findEdit(((android.view.ViewGroup) v).getChildAt(i)); if (f != null) return f; }
		return null;
	}
	static void tap(Phone phone, String what) {
		try {
			android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
			String[] names = g.getViewRootNames();
			for (int i = names.length - 1; i >= 0; i--) {
				android.view.View root = g.getRootView(names[i]);
				android.view.View v = findRow(root, what);
				if (v != null && v.getParent() instanceof android.widget.AbsListView) {
					android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
					int pos = list.getPositionForView(v);
					System.out.println("-- tap list row " + what);
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					phone.settle();
					return;
				}
			}
			phone.tap(what);
		} catch (Exception e) { System.out.println("##### TAP FAILED " + what + ": " + e); }
	}
	static android.view.View findRow(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			android.view.View t = v;
			while (t.getParent() instanceof android.view.View && !(t.getParent() instanceof android.widget.AbsListView)) t = (android.view.View) t.getParent();
			return t.getParent() instanceof android.widget.AbsListView ? t : null;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = findRow(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
