/*
 * Drives the clipboard history panel through the keyboard. Clips are copied as another app would
 * copy them, the panel is opened from the main menu key, and its rows are read from the views
 * tagged with a KeyItem. reset clears statics that would otherwise carry a service, database, menu
 * or dialog context into the next test, so each test starts a fresh keyboard. Activities that the
 * keyboard asks the system to start, such as the clip viewer and DlgActivity, are launched by hand
 * from the recorded intent.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.talrino.cache.ShapeStateDrawable;
import com.talrino.cache.StyledShape;
import com.talrino.dlg.DlgActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.talrino.dlg.DialogBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHistoryTest
{
	/** Statics outlive a test's app: a new service, database, dialog context and menu. */
	static void reset()
	{
		AppPrefs.clearPrefsCache();
		Language.reset();
		KbdPopupMenu.activeMenu = null;
		KbdPopupMenu.sharedView = null;
		Database.instance = null;
		DialogBuilder.setAppContext(App.getContext());
		Start.service = null;
	}

	@Before
	public void fresh()
	{
		reset();
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
	}

	/** Copies text in another app; a clip's time in ms is its id, so copies are 2 ms apart. */
	static void copy(String text)
	{
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
		// Runs the main looper so that the keyboard has taken in the new clip before the caller
		// goes on.
		Start.idle(0);
	}

	private static void collect(View v, List<View> out)
	{
		// An invisible view hides its whole subtree, so its children are never searched.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getTag() instanceof KeyItem)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The visible items of a view, laid out first so that list rows exist. */
	static List<View> items(View root)
	{
		// Exact 480 by 800 specs force a layout pass, so that a list creates its rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<View> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/** The labels of the open menu's rows that stand for entries (code 22). */
	static List<String> rows()
	{
		List<String> labels = new ArrayList<>();
		for (View v : items(KbdPopupMenu.activeMenu.rootView))
			if (((KeyItem) v.getTag()).code == 22)
				labels.add(((KeyItem) v.getTag()).label);
		return labels;
	}

	/** The open menu's item with that label, or else that code. */
	static View item(String label, int code)
	{
		for (View v : items(KbdPopupMenu.activeMenu.rootView))
		{
			KeyItem k = (KeyItem) v.getTag();
			// A non-null label wins and the code is then ignored, so openPanel's code 0 never
			// matters.
			if (label != null ? label.equals(k.label) : k.code == code)
				return v;
		}
		throw new AssertionError("no " + label + "/" + code + " in " + rows());
	}

	/** The main menu key, then its item named by string (clipboard or templates). */
	static void openPanel(int string)
	{
		Start.tap(-500, 10);
		item(App.getStr(string), 0).performClick();
		Start.idle(0);
	}

	/** Starts the activity the keyboard asked for, as the system does. */
	static <T extends android.app.Activity> T started(Class<T> c)
	{
		// Takes the intent the keyboard fired and checks that it named the expected activity, then
		// builds that activity through its full lifecycle.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** The dialog the keyboard shows through DlgActivity. */
	static Dialog dialog()
	{
		started(DlgActivity.class);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void copiedClipsAreListedNewestFirstPastedAndViewed()
	{
		copy("alpha");
		copy("beta");
		copy("gamma");
		copy("alpha");
		openPanel(R.string.mm_multiclipboard);
		// The second copy of alpha is not listed twice; it moves to the top, which gives alpha,
		// gamma, beta.
		assertEquals(Arrays.asList("alpha", "gamma", "beta"), rows());

		item("beta", 0).performClick();
		Start.idle(0);
		assertEquals("beta", Start.text());
		openPanel(R.string.mm_multiclipboard);
		// Pasting beta makes it the newest clip, so it now leads the list.
		assertEquals(Arrays.asList("beta", "alpha", "gamma"), rows());

		item("gamma", 0).performLongClick();
		Start.idle(0);
		TplEditorActivity viewer = started(TplEditorActivity.class);
		assertEquals("gamma", viewer.textEdit.getText().toString());
		// A long press opens the clip in the template editor as a viewer. The text can't be
		// focused by touch and the save button is gone.
		assertFalse(viewer.textEdit.isFocusableInTouchMode());
		assertEquals(View.GONE, viewer.findViewById(R.id.tpl_save).getVisibility());
	}

	/** The clip rows that the keyboard's own layout of the panel shows, and no measure of the test's. */
	@Test
	public void panelAsTheKeyboardLaysItOutShowsEveryClip()
	{
		copy("alpha");
		copy("beta");
		copy("gamma delta, a longer clip that the row may shorten to a label");
		openPanel(R.string.mm_multiclipboard);
		List<View> shown = new ArrayList<>();
		// Reads the container as the keyboard laid it out, without items(), so any rows the
		// keyboard's own measure leaves out would be missing here.
		collect(Start.inputView.findViewById(R.id.com_menu_container), shown);
		List<String> labels = new ArrayList<>();
		for (View v : shown)
			labels.add(((KeyItem) v.getTag()).label);
		assertEquals(Arrays.asList("gamma delta, a longer clip that the row may shorten to a label", "beta", "alpha"), labels);
		// The third row is alpha, the oldest clip, so clicking it pastes alpha.
		shown.get(2).performClick();
		Start.idle(0);
		assertEquals("alpha", Start.text());
	}

	@Test
	public void clearAsksThenEmptiesAndTheEmptyPanelOpens() throws Exception
	{
		copy("alpha");
		openPanel(R.string.mm_multiclipboard);
		// The item with code 5 asks for confirmation through a dialog instead of clearing at once.
		item(null, 5).performClick();
		Start.idle(0);
		AlertDialog ask = (AlertDialog) dialog();
		// the skin's normal shape lies under the dialog's content
		Object overlay = ask.getWindow().findViewById(android.R.id.content).getBackground();
		// The content background wraps another drawable in a private field named background.
		// Reflection reaches it so its shape can be compared with the skin's.
		Field under = overlay.getClass().getDeclaredField("background");
		under.setAccessible(true);
		assertSame(ThemeManager.getInstance().getAs((byte) 1, StyledShape.class), ((ShapeStateDrawable) under.get(overlay)).getShape());
		// Until the dialog is answered, the history still holds the clip.
		assertEquals(Arrays.asList("alpha"), rows());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		openPanel(R.string.mm_multiclipboard);
		// After confirming, the panel still opens, now with no entry rows.
		assertEquals(Arrays.asList(), rows());
	}
}
