/*
 * Covers user symbol sets end to end under Robolectric. Each test creates sets through
 * SetKbdActivity's add-new dialog, edits them in the editor's two popups (a secondary catalogue to
 * pick from and a primary list of the set's items), and checks the stored JSON. It then opens the
 * keyboard's symbol popup with code -2 to see what the keyboard offers. The helpers walk view
 * trees and find cells by their KeyItem tags. symbols() marks the user as paid before opening the
 * popup, and unpaidAgain undoes that after each test.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.talrino.ctrl.UserSetEditor;
import com.talrino.store.WordSetStore;
import com.talrino.symbols.SymbolsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * User symbol sets: made in the set editor (SetKbdActivity mode 12), shown by -2 on the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSymbolSetsTest
{
	/**
	 * The list activity opened before each test; clickAddNew and the start-choice test read its
	 * listView.
	 */
	private SetKbdActivity tables;

	@Before
	public void newUser()
	{
		// statics outlive a test: the prefs, the store's index, the recent symbols, the purchase state, the menu
		AppPrefs.clearPrefsCache();
		// Cleared so the store is enabled again; the unpaid test expects to see it set by the
		// keyboard.
		WordSetStore.disabled = false;
		WordSetStore store = AppPrefs.getSymbolsGroup(false);
		// Deletes every stored user set one at a time from index 0 until the store is empty.
		while (store.size() > 0)
			store.removeSet(store.getSet(0));
		// Empties the recent symbols so the unpaid test's "Frequent symbols" list holds only what
		// that test typed.
		SymbolsManager.getCurrentSet().getOftenSymbols().getStrings().clear();
		KbdModeChecker.setDefaultMode();
		if (KbdPopupMenu.activeMenu != null)
			KbdPopupMenu.activeMenu.closeAll();
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetKbdActivity.class).putExtra("sa", 9);
		tables = Robolectric.buildActivity(SetKbdActivity.class, intent).setup().get();
	}

	/** Later tests meet an unpaid user again. */
	@After
	public void unpaidAgain()
	{
		// Drops the billing stub and purchase data, then resets the mode, so the paid state set by
		// symbols() does not reach the next test.
		KbdModeChecker.instance.billingService = null;
		KbdModeChecker.purchaseData = null;
		KbdModeChecker.setDefaultMode();
	}

	@Test
	public void arrowsSetIsMadeInTheEditorAndTypedFromTheKeyboard() throws Exception
	{
		// Picks arrows from the ARROWS catalogue into the new set, selects the up arrow in the
		// set, and moves it to the front.
		SetKbdActivity editor = createSet("arrows");
		UserSetEditor sets = editor.settingsController;
		tapSet(sets.getSecondaryEditor(), "ARROWS");
		tapItem(sets.getSecondaryEditor(), "\u2192");
		tapItem(sets.getSecondaryEditor(), "\u2190");
		tapItem(sets.getSecondaryEditor(), "\u2191");
		tapItem(sets.getPrimaryEditor(), "\u2191");
		View up = editor.getRootView().findViewById(R.string.move_up);
		assertTrue(up.isEnabled());
		up.performClick();
		up.performClick();
		assertFalse(up.isEnabled());
		// Order before moving: right, left, up. One move up gives right, up, left; a second gives
		// up, right, left. The up arrow is then first, so move up turns off, and the set is stored
		// under its key as JSON in that order.
		assertEquals("{\"strings\":[\"\u2191\",\"\u2192\",\"\u2190\"]}", AppPrefs.getPrefs().getString(sets.getCurrentSet().getKey(), null));

		// Adding a second set named "arrows" is refused: the dialog quotes the name, no editor
		// activity starts, and the store still holds one set.
		clickAddNew();
		input("arrows");
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("\"arrows\""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, AppPrefs.getSymbolsGroup(false).size());

		// Once paid, the popup opens on the new set, and its cells follow the stored order.
		KbdPopupMenu popup = symbols();
		assertEquals("arrows", popup.getSettings().getLabel(popup.getSettings().getSelected()));
		assertEquals("\u2191|\u2192|\u2190|", items(popup));
		tapItem(popup, "\u2191");
		assertEquals("\u2191", Start.text());

		// Renaming is reflected in the popup's set tabs after the 400 ms idle, with the renamed
		// set listed first. Deleting needs the confirmation dialog's positive button.
		editor.getRootView().findViewById(R.string.user_set_rename).performClick();
		input("pfeile");
		Start.idle(400);
		assertTrue(sets(popup).startsWith("pfeile|"));
		editor.getRootView().findViewById(R.string.user_set_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(400);
		assertFalse(sets(popup).contains("pfeile"));

		// A new set with no items still becomes the selected set and shows zero rows.
		createSet("empty");
		popup = symbols();
		assertEquals("empty", popup.getSettings().getLabel(popup.getSettings().getSelected()));
		assertEquals(0, popup.listView.getAdapter().getCount());
	}

	@Test
	public void unpaidKeyboardLeavesUserSetsOutAndKeepsRecentSymbols() throws Exception
	{
		// Without a purchase, the keyboard disables the store, so user sets are left out of the
		// tabs and "Frequent symbols" comes first.
		createSet("arrows");
		Start.bind();
		Start.type("{-2}");
		KbdPopupMenu popup = KbdPopupMenu.activeMenu;
		assertTrue(WordSetStore.disabled);
		assertTrue(sets(popup).startsWith("Frequent symbols|"));
		assertFalse(sets(popup).contains("arrows"));
		tapSet(popup, "ARROWS");
		tapItem(popup, "\u2191");
		tapItem(popup, "\u2192");
		tapItem(popup, "\u2191");
		assertEquals("\u2191\u2192\u2191", Start.text());
		tapSet(popup, "Frequent symbols");
		// Three taps on two distinct symbols leave each listed once in the recent symbols.
		assertEquals("\u2191|\u2192|", items(popup));
		popup = symbols();
		assertEquals("arrows", popup.getSettings().getLabel(popup.getSettings().getSelected()));
		// After paying, the popup opens on "arrows", which is empty here because this test put
		// nothing into it.
		assertEquals("", items(popup));
	}

	@Test
	public void userSymbolsKeysChooseBetweenPopupAndSymbolKeyboard()
	{
		Start.bind();
		KbdPopupMenu before = KbdPopupMenu.activeMenu;
		// -29 keeps the same popup object and moves off the letter keyboard. -27 returns to
		// letters and opens a popup of type 2. -28 then opens type 1.
		KeyboardUtils.handleKeyCode(-29);
		assertSame(before, KbdPopupMenu.activeMenu);
		assertFalse(Start.keyboard.isLetterKeyboard());
		KeyboardUtils.handleKeyCode(-27);
		assertTrue(Start.keyboard.isLetterKeyboard());
		assertEquals(2, KbdPopupMenu.activeMenu.getSettings().getType());
		KeyboardUtils.handleKeyCode(-28);
		assertEquals(1, KbdPopupMenu.activeMenu.getSettings().getType());
	}

	@Test
	public void editorDeletesSelectionOrLastItemAndTypesTextEntries() throws Exception
	{
		SetKbdActivity editor = createSet("mixed");
		UserSetEditor sets = editor.settingsController;
		tapSet(sets.getSecondaryEditor(), "ARROWS");
		for (String s : new String[] { "\u2190", "\u2191", "\u2192", "\u2193" })
			tapItem(sets.getSecondaryEditor(), s);
		View delete = editor.getRootView().findViewById(R.string.delete);
		// With nothing selected, delete removes the last item; after Select all, it removes
		// everything.
		delete.performClick();
		assertEquals("\u2190|\u2191|\u2192|", items(sets.getPrimaryEditor()));
		editor.getRootView().findViewById(android.R.string.selectAll).performClick();
		delete.performClick();
		assertEquals("", items(sets.getPrimaryEditor()));

		// The text command starts the template editor. The entry's name becomes the popup cell
		// label, and tapping the cell types the saved text.
		editor.getRootView().findViewById(R.string.text).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TplEditorActivity text = Robolectric.buildActivity(TplEditorActivity.class, started).setup().get();
		((EditText) text.findViewById(R.id.tpl_name)).setText("greeting");
		((EditText) text.findViewById(R.id.tpl_text)).setText("Hello there");
		text.findViewById(R.id.tpl_save).performClick();
		KbdPopupMenu popup = symbols();
		assertEquals("greeting|", items(popup));
		tapItem(popup, "greeting");
		assertEquals("Hello there", Start.text());
	}

	@Test
	public void reopenedSetDeletesTheChosenItemAndResetRestoresIt() throws Exception
	{
		SetKbdActivity editor = createSet("arrows");
		UserSetEditor sets = editor.settingsController;
		tapSet(sets.getSecondaryEditor(), "ARROWS");
		tapItem(sets.getSecondaryEditor(), "\u2190");
		tapItem(sets.getSecondaryEditor(), "\u2191");
		// Reopens the editor with the same intent, so it loads the set as stored after the two
		// picks.
		editor = Robolectric.buildActivity(SetKbdActivity.class, editor.getIntent()).setup().get();
		sets = editor.settingsController;
		sets.showEditor(false);
		View root = editor.getRootView();
		// After showEditor(false), the reopened editor shows three command views and one editable
		// view.
		assertEquals(3, ((ViewGroup) root.findViewById(R.id.userSetCommandContainer)).getChildCount());
		assertEquals(1, ((ViewGroup) root.findViewById(R.id.editableContainer)).getChildCount());

		tapItem(sets.getPrimaryEditor(), "\u2191");
		// The up arrow is the last item, so move down is off. Delete then removes that selected
		// item rather than simply the last.
		assertFalse(root.findViewById(R.string.move_down).isEnabled());
		root.findViewById(R.string.delete).performClick();
		assertEquals("\u2190|", items(sets.getPrimaryEditor()));
		tapSet(sets.getSecondaryEditor(), "ARROWS");
		tapItem(sets.getSecondaryEditor(), "\u2192");
		tapItem(sets.getSecondaryEditor(), "\u2193");
		tapItem(sets.getPrimaryEditor(), "\u2193");
		// Reset goes back to what the set held when the editor opened, undoing both the earlier
		// deletion and the two additions. The stored JSON agrees.
		root.findViewById(R.string.reset_changes).performClick();
		assertEquals("\u2190|\u2191|", items(sets.getPrimaryEditor()));
		assertEquals("{\"strings\":[\"\u2190\",\"\u2191\"]}", AppPrefs.getPrefs().getString(sets.getCurrentSet().getKey(), null));
		assertFalse(root.findViewById(R.string.move_up).isEnabled());
	}

	@Test
	public void tableStartChoiceIsWhereTheSymbolPopupStarts()
	{
		ListView list = tables.listView;
		// Rows are built fresh by the adapter. The first row whose next view has a parent decides
		// the choice, and the loop stops there.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View next = list.getAdapter().getView(i, null, list).findViewById(R.id.next);
			if (next != null && next.getParent() != null) {
				next.performClick();
				break;
			}
		}
		Start.bind();
		Start.type("{-2}");
		KbdPopupMenu popup = KbdPopupMenu.activeMenu;
		// The table chosen above is where the keyboard's symbol popup opens.
		assertEquals("BASIC LATIN", popup.getSettings().getLabel(popup.getSettings().getSelected()));
	}

	// ---- helpers

	/** Paid, as only a test's own call to the billing stand-in makes it; then -2 on the keyboard. */
	private static KbdPopupMenu symbols() throws Exception
	{
		// The stub lists "full_version" as owned, and the purchase loading and owned-item check
		// then run against it.
		IInAppBillingService.Stub billing = new IInAppBillingService.Stub();
		billing.owned.add("full_version");
		KbdModeChecker.isActive();
		Start.idle(0);
		KbdModeChecker.instance.billingService = billing;
		KbdModeChecker.loadPurchases();
		KbdModeChecker.checkOwnedItems();
		// Any open popup is closed first so that -2 opens a new one that reflects the paid state.
		if (KbdPopupMenu.activeMenu != null)
			KbdPopupMenu.activeMenu.closeAll();
		Start.bind();
		Start.type("{-2}");
		return KbdPopupMenu.activeMenu;
	}

	private SetKbdActivity createSet(String name)
	{
		// Add new opens a name dialog, and OK starts the set editor. This helper builds that
		// started activity from its intent and returns it.
		clickAddNew();
		input(name);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SetKbdActivity.class, started).setup().get();
	}

	private void clickAddNew()
	{
		// Scans the adapter's rows and clicks the first addNew view it finds, failing the test if
		// no row has one.
		ListView list = tables.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View add = list.getAdapter().getView(i, null, list).findViewById(R.id.addNew);
			if (add != null) {
				add.performClick();
				return;
			}
		}
		throw new AssertionError("no addNew");
	}

	private static void input(String text)
	{
		// Writes the same text into every EditText in the latest dialog, then presses its positive
		// button and idles once.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		List<View> views = new ArrayList<>();
		all(d.getWindow().getDecorView(), views);
		for (View v : views)
			if (v instanceof EditText)
				((EditText) v).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(0);
	}

	private static void tapSet(KbdPopupMenu m, String label)
	{
		List<View> views = new ArrayList<>();
		all(m.rootView, views);
		for (View v : views)
			if (v.getTag() instanceof KeyItem && ((KeyItem) v.getTag()).code == 10 && label.equals(((KeyItem) v.getTag()).label)) {
				v.performClick();
				return;
			}
		throw new AssertionError("no set " + label);
	}

	private static List<KeyItem> cells(KbdPopupMenu m, List<View> views)
	{
		// Each row is built with getView(r, null, list) outside the list. The KeyItem tags are
		// collected in tree order, and the views are left in the caller's list so tapItem can
		// click them.
		ListView list = m.listView;
		for (int r = 0; r < list.getAdapter().getCount(); r++)
			all(list.getAdapter().getView(r, null, list), views);
		List<KeyItem> keys = new ArrayList<>();
		for (View v : views)
			if (v.getTag() instanceof KeyItem)
				keys.add((KeyItem) v.getTag());
		return keys;
	}

	private static void tapItem(KbdPopupMenu m, String label)
	{
		List<View> views = new ArrayList<>();
		cells(m, views);
		for (View v : views)
			if (v.getTag() instanceof KeyItem && label.equals(((KeyItem) v.getTag()).label)) {
				v.performClick();
				Start.idle(0);
				return;
			}
		throw new AssertionError("no item " + label);
	}

	private static String items(KbdPopupMenu m)
	{
		// Labels each followed by '|', so two items give "a|b|" and an empty popup gives "".
		StringBuilder b = new StringBuilder();
		for (KeyItem k : cells(m, new ArrayList<View>()))
			b.append(k.label).append('|');
		return b.toString();
	}

	private static String sets(KbdPopupMenu m)
	{
		List<View> views = new ArrayList<>();
		all(m.rootView, views);
		StringBuilder b = new StringBuilder();
		for (View v : views)
			if (v.getTag() instanceof KeyItem && ((KeyItem) v.getTag()).code == 10)
				b.append(((KeyItem) v.getTag()).label).append('|');
		return b.toString();
	}

	private static void all(View v, List<View> out)
	{
		// Pre-order walk: the parent is added before its children, so searches meet views in
		// screen tree order.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), out);
	}
}
