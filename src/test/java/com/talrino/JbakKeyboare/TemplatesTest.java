/*
 * Tests the templates panel through the keyboard. Each test opens the panel, taps an item that
 * starts the template editor, and fills in and saves the editor. It then checks the rows the panel
 * lists and the text that tapping a template types. The shared helpers come from
 * ClipboardHistoryTest and Start. tap and save must alternate, because save reads the activity
 * that the previous tap started.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest
{
	@Before
	public void fresh()
	{
		// Resets shared state before each test and then opens a plain text field, so each test's
		// rows and typed text start from nothing.
		ClipboardHistoryTest.reset();
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
	}

	/** Opens the templates panel and taps the item with that label. */
	static void tap(String label)
	{
		// The panel is reopened on every tap, so a test can call tap again after the editor has
		// saved.
		ClipboardHistoryTest.openPanel(R.string.mm_templates);
		ClipboardHistoryTest.item(label, 0).performClick();
		// Start.idle(0) lets the click's effects take place before the caller inspects the editor
		// or the text.
		Start.idle(0);
	}

	/** The editor that the panel's item opened, with the name and text filled in and saved. */
	static TplEditorActivity save(String name, String text)
	{
		// Picks up the activity that the preceding tap started. Calling save without such a tap
		// leaves no editor to read.
		TplEditorActivity editor = ClipboardHistoryTest.started(TplEditorActivity.class);
		editor.nameEdit.setText(name);
		// A null text leaves the text field untouched, as the folder case needs, since a folder
		// has only a name.
		if (text != null)
			editor.textEdit.setText(text);
		editor.findViewById(R.id.tpl_save).performClick();
		return editor;
	}

	@Test
	public void templatesAndFoldersAreCreatedListedAndInserted()
	{
		// Creates a top-level template "sig", then a folder "work". It then opens the folder and
		// creates "addr" inside it through the folder's own new-template item.
		tap(App.getStr(R.string.tpl_new_template));
		save("sig", "Best regards");
		tap(App.getStr(R.string.tpl_new_folder));
		save("work", null);
		tap("work" + File.separator);
		ClipboardHistoryTest.item(App.getStr(R.string.tpl_new_template), 0).performClick();
		Start.idle(0);
		save("addr", "Main St 1");

		ClipboardHistoryTest.openPanel(R.string.mm_templates);
		// Folders are listed with a trailing File.separator, and "addr" is not listed here because
		// it lives inside "work".
		assertEquals(Arrays.asList("sig", "work" + File.separator), ClipboardHistoryTest.rows());
		tap("sig");
		assertEquals("Best regards", Start.text());
		tap("work" + File.separator);
		ClipboardHistoryTest.item("addr", 0).performClick();
		Start.idle(0);
		// Each tap inserts after the text already in the field with no separator, so the two
		// templates join as "Best regards" + "Main St 1".
		assertEquals("Best regardsMain St 1", Start.text());
	}

	@Test
	public void aTemplateIsEditedThenDeleted()
	{
		// Puts "alpha" on the clipboard so the editor's special options list can offer it later.
		ClipboardHistoryTest.copy("alpha");
		tap(App.getStr(R.string.tpl_new_template));
		save("sig", "Best regards");
		ClipboardHistoryTest.openPanel(R.string.mm_templates);
		ClipboardHistoryTest.item("sig", 0).performLongClick();
		Start.idle(0);
		TplEditorActivity editor = ClipboardHistoryTest.started(TplEditorActivity.class);
		editor.textEdit.setText("Cheers ");
		// "Cheers " has seven characters, so the cursor sits at its end and the chosen clipboard
		// entry is inserted there, giving "Cheers alpha".
		editor.textEdit.setSelection(7);
		editor.findViewById(R.id.tpl_spec_options).performClick();
		Start.idle(0);
		ClipboardHistoryTest.item("alpha", 0).performClick();
		Start.idle(0);
		editor.findViewById(R.id.tpl_save).performClick();
		tap("sig");
		assertEquals("Cheers alpha", Start.text());

		ClipboardHistoryTest.openPanel(R.string.mm_templates);
		ClipboardHistoryTest.item("sig", 0).performLongClick();
		Start.idle(0);
		editor = ClipboardHistoryTest.started(TplEditorActivity.class);
		editor.findViewById(R.id.delete).performClick();
		// The delete button asks for confirmation first. Only the dialog's positive button removes
		// the template, after which the panel lists no rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClipboardHistoryTest.openPanel(R.string.mm_templates);
		assertEquals(Arrays.asList(), ClipboardHistoryTest.rows());
	}

	@Test
	public void anEmptyNameIsRefusedAndNamesAreSanitised()
	{
		tap(App.getStr(R.string.tpl_new_template));
		// An empty name is refused with a toast and the editor stays open, so the same editor can
		// be saved again with a new name.
		TplEditorActivity editor = save("", "text");
		assertEquals(App.getStr(R.string.tpl_fields_empty), ShadowToast.getTextOfLatestToast());
		editor.nameEdit.setText("a/b?c");
		editor.findViewById(R.id.tpl_save).performClick();
		assertTrue(editor.isFinishing());
		// The slash and question mark are each replaced by an underscore, and the saved file sits
		// directly in the current template folder.
		assertEquals(Arrays.asList("a_b_c"), Arrays.asList(TemplateManager.current.folder.list()));
	}

	@Test
	public void templatesAreKeptWithoutAStorageCard()
	{
		// the system then gives no external files folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		// Saving and inserting must still work when no storage card is mounted.
		tap(App.getStr(R.string.tpl_new_template));
		save("sig", "Best regards");
		tap("sig");
		assertEquals("Best regards", Start.text());
	}

	@Test
	public void theEditorWithNothingToEditCloses()
	{
		// With no current template manager, the editor has nothing to open and finishes during
		// setup.
		TemplateManager.current = null;
		assertTrue(Robolectric.buildActivity(TplEditorActivity.class).setup().get().isFinishing());
	}
}
