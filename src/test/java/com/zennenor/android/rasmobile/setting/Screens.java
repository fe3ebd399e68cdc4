package com.zennenor.android.rasmobile.setting;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import start.Phone;

/** What a user does beyond Phone's taps on these screens: scrolls a settings page, picks a row of a list dialog or popup menu, waits. */
public final class Screens {
	private Screens() {
	}

	/** Copies stubs/sites/RAS5_SITE.json into the app's files, as the start command's files. */
	public static void seedSites() throws Exception {
		// This throws if the file already exists, so call it once per test and before the app
		// writes sites.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
	}

	/** Scrolls the settings page on screen until the preference with this title shows. */
	public static void scrollTo(Phone phone, String title) throws Exception {
		// Only a visible preference fragment is searched; the first holding the title is scrolled.
		for (Fragment fragment : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat && fragment.isVisible()) {
				Preference preference = find(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), title);
				if (preference != null) {
					((PreferenceFragmentCompat) fragment).scrollToPreference(preference);
					phone.settle();
					return;
				}
			}
		}
		// This fails loudly so a renamed title does not silently skip the tap that follows.
		throw new IllegalArgumentException("no setting " + title);
	}

	/** Taps the row showing this text in a list dialog or popup menu on screen. */
	public static void tapRow(Phone phone, String text) throws Exception {
		// WindowManagerGlobal lists every window root, so dialogs and popups are searched too, not
		// only the activity.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View row = row(windows.getRootView(name), text);
			if (row != null) {
				// row() returns only views whose parent is an AbsListView, so this cast holds.
				AbsListView list = (AbsListView) row.getParent();
				// The position comes from the view, so it stays right even when the list is
				// scrolled.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				phone.settle();
				return;
			}
		}
		throw new IllegalArgumentException("no row " + text);
	}

	/** Lets the app's background work run (up to five seconds) until the condition holds. */
	public static void waitFor(Phone phone, BooleanSupplier condition) throws Exception {
		// 50 rounds of 100 ms give five seconds. It returns without failing on timeout, so callers
		// assert the condition themselves.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			phone.settle();
		}
	}

	/** The text field of the dialog on screen. */
	public static EditText dialogField() {
		// This takes the first EditText found depth-first under the dialog's decor view, or null
		// if there is none.
		return field(Phone.dialog().getWindow().getDecorView());
	}

	private static EditText field(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText field = field(((ViewGroup) view).getChildAt(i));
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	private static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			// Titles are CharSequences, so contentEquals compares text that may be styled.
			if (preference.getTitle() != null && title.contentEquals(preference.getTitle())) {
				return preference;
			}
			// A match inside a nested group is searched again for the return value.
			if (preference instanceof PreferenceGroup && find((PreferenceGroup) preference, title) != null) {
				return find((PreferenceGroup) preference, title);
			}
		}
		return null;
	}

	private static View row(View view, String text) {
		// The whole text must match exactly; a substring does not count.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View row = view;
			// This climbs to the direct child of the list, the view the list counts as a row.
			while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
				row = (View) row.getParent();
			}
			// Matching text outside any list is not a row; null lets the search go on in other
			// branches.
			return row.getParent() instanceof AbsListView ? row : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = row(((ViewGroup) view).getChildAt(i), text);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}
}
