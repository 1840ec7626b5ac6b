/*
 * Checks that a multi-choice dialog keeps the user's unchecking of a preset row. A list of checked
 * indexes, 0 and 1, is put under key 19 and the dialog is shown. Row 0 is then clicked off. That
 * choice must hold when the rows are bound again, after the positive button confirms it, and on
 * the next show.
 */
package com.talrino.dlg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A multi-choice dialog: its preset checks, the user's changes to them and the next show.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiChoiceDialogTest
{
	/** The dialog's list after each row has been bound, as scrolling it into view does. */
	private static ListView bound(DialogBuilder builder)
	{
		ListView list = ((AlertDialog) builder.getDialog()).getListView();
		// Every row is bound through getView, so any check that binding puts back from the presets
		// shows up in the asserts that follow.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			list.getAdapter().getView(i, null, list);
		return list;
	}

	@Test
	public void uncheckedPresetStaysUncheckedOnRebindAndNextShow()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogBuilder builder = (DialogBuilder) DialogBuilder.forMultiChoice(activity).setItems("a", "b", "c")
				.put(Byte.valueOf((byte) 19), new ArrayList<Integer>(Arrays.asList(0, 1)));
		builder.show();
		ListView list = bound(builder);
		// Rows 0 and 1 start checked from the presets; this click unchecks row 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		bound(builder);
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(1));

		((AlertDialog) builder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the button click posted before the builder shows the
		// dialog again.
		shadowOf(Looper.getMainLooper()).idle();
		// The second show must start from the confirmed choice, row 1 only, and not from the
		// presets 0 and 1.
		builder.show();
		list = bound(builder);
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(1));
	}
}
