/*
 * Tests saving, offering, typing and deleting passwords through the candidate bar in password
 * fields. The static helpers open an empty password field, type while reporting the cursor as the
 * system would, read the bar's items through their KeyItem tags, and pick the bar's save entry
 * followed by a menu item. Each test starts from ClipboardHistoryTest.reset. Two saves reach the
 * limit, so a third save shows the limit dialog instead.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedPasswordsTest
{
	@Before
	public void fresh()
	{
		ClipboardHistoryTest.reset();
	}

	/** A new, empty password field. */
	static void field()
	{
		Start.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
	}

	/** Types text and, as the system does, tells the keyboard where the cursor went. */
	static void type(String text)
	{
		Start.type(text);
		int n = Start.text().length();
		// The old selection is given as 0,0 and the new one as the end of the text, with no
		// composing span (-1,-1), so the keyboard sees the cursor after what was typed.
		Start.service.onUpdateSelection(0, 0, n, n, -1, -1);
		// Runs work posted up to 500 ms ahead, so the bar reflects the new text before it is read.
		Start.idle(500);
	}

	static List<View> bar()
	{
		return ClipboardHistoryTest.items(Start.inputView.findViewById(R.id.jb_candView));
	}

	/** The saved passwords the candidate bar offers (code 4), by label. */
	static List<String> offered()
	{
		List<String> labels = new ArrayList<>();
		// Only items with code 4 count. Other entries, such as the save entry with code 25, are
		// left out.
		for (View v : bar())
			if (((KeyItem) v.getTag()).code == 4)
				labels.add(((KeyItem) v.getTag()).label);
		return labels;
	}

	static View candidate(String label, int code)
	{
		for (View v : bar())
			if (label != null ? label.equals(((KeyItem) v.getTag()).label) : ((KeyItem) v.getTag()).code == code)
				return v;
		throw new AssertionError("no " + label + "/" + code + " among " + offered());
	}

	/** Types a password in a new field and picks the save entry, then the menu item. */
	static void save(String password, int menuString)
	{
		field();
		type(password);
		candidate(null, 25).performClick();
		Start.idle(0);
		// With 0 no menu item is clicked. The first test uses this for its second and third saves.
		if (menuString != 0)
			menu(menuString).performClick();
		Start.idle(0);
	}

	static View menu(int string)
	{
		return ClipboardHistoryTest.item(App.getStr(string), 0);
	}

	@Test
	public void twoPasswordsAreSavedOfferedTypedAndDeleted()
	{
		save("abcd", R.string.password_view_plain);
		save("xyzw", 0);
		// The second save's menu lists xyzw masked as x**w, keeping its first and last letters.
		// Picking that item saves the password under that label.
		ClipboardHistoryTest.item(App.getStr(R.string.password_view) + " x**w", 0).performClick();
		Start.idle(0);
		save("qqqq", 0);
		AlertDialog limit = (AlertDialog) ClipboardHistoryTest.dialog();
		assertEquals(App.getStr(R.string.passwords_limit), shadowOf(limit).getMessage().toString());

		field();
		// The newer password comes first. Typing "a" leaves only abcd, and picking it types the
		// full password rather than its label.
		assertEquals(Arrays.asList("x**w", "abcd"), offered());
		type("a");
		assertEquals(Arrays.asList("abcd"), offered());
		candidate("abcd", 0).performClick();
		Start.idle(0);
		assertEquals("abcd", Start.text());

		field();
		// A long press on an offered password opens its menu, whose delete entry removes it from
		// the bar.
		candidate("x**w", 0).performLongClick();
		Start.idle(0);
		menu(R.string.password_delete).performClick();
		Start.idle(0);
		assertEquals(Arrays.asList("abcd"), offered());
	}

	@Test
	public void aCustomLabelComesFromTheViewDialog()
	{
		save("abcd", R.string.password_view_label);
		AlertDialog view = (AlertDialog) ClipboardHistoryTest.dialog();
		// The label field is the first EditText found in the dialog's view tree.
		EditText label = find(view.getWindow().getDecorView());
		label.setText("bank");
		view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		field();
		assertEquals(Arrays.asList("bank"), offered());
		candidate("bank", 0).performClick();
		Start.idle(0);
		assertEquals("abcd", Start.text());
	}

	/**
	 * Depth-first search that returns the first EditText under v, or null when there is none.
	 */
	private static EditText find(View v)
	{
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				EditText e = find(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}
}
