/*
 * Builds and drives the screen in SetKbdActivity for editing a user word set. The activity's
 * intent supplies the set name and an optional pending item. With a name, showEditor lays out the
 * editor; without one, it offers the create dialog or a list of sets. A primary menu shows the
 * set's items and selection, and a secondary menu is the source for new items. All buttons route
 * through onClick to onButtonClick, which edits the live set and writes it to the primary store.
 */
package com.talrino.ctrl;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.JbakKeyboare.ActionHandler;
import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.KbdPopupMenu;
import com.talrino.JbakKeyboare.KeyboardSkin;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.SetKbdActivity;
import com.talrino.JbakKeyboare.TplEditorActivity;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.items.ItemSet;
import com.talrino.items.ItemsHolder;
import com.talrino.items.ListAccess;
import com.talrino.items.SetItem;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.util.IntRange;
import com.talrino.util.MessageListener;
import com.talrino.util.ViewUtils;
import com.talrino.util.WeakValue;

import java.util.ArrayList;
import java.util.List;

public final class UserSetEditor implements View.OnClickListener,
		MessageListener {
	LinearLayout editableContainer;
	/**
	 * Cleared when the add row switches the source between smileys and symbols.
	 */
	LinearLayout inputContainer;
	LinearLayout commandContainer;

	/**
	 * Step of the set-choice flow; ModeDialogListener reads and advances it, and this class never
	 * assigns it.
	 */
	int mode;

	private LinearLayout actionRow;
	private LinearLayout settingsContainer;
	private LinearLayout addRow;
	private TextView renameButton;

	/**
	 * Set on the first showEditor call; once set, the layout is not inflated again.
	 */
	private ViewGroup rootView;

	/**
	 * Snapshot taken by loadSet, not the set that getCurrentSet returns; reset_changes copies its
	 * items and titles back into the live set.
	 */
	private WordSet currentSet;

	private WeakValue primaryEditorHolder = new WeakValue();
	private WeakValue secondaryEditorHolder = new WeakValue();
	WeakValue activityHolder = new WeakValue();
	boolean symbolsMode = false;
	ButtonCallback dialogListener = new ModeDialogListener(this);
	/**
	 * Key of the set being edited. Null or empty sends showEditor down the create-or-choose path,
	 * and loadSet overwrites it with the loaded set's key.
	 */
	String userSetName;

	/**
	 * Item from the intent waiting to be added. showEditor adds it to the named set and clears it;
	 * otherwise ModeDialogListener adds it to the set the user picks.
	 */
	Object pendingItem;
	private LinearLayout.LayoutParams buttonParams;
	private int padding;

	public UserSetEditor(SetKbdActivity activity) {
		activityHolder.setValue(activity);
		Intent intent = getActivity().getIntent();
		userSetName = intent.getStringExtra("usn");
		pendingItem = intent.getStringExtra("addToUs");
		// Registers for timer messages, which onMessage ignores.
		registry.register(this);
		// Each button gets a left margin of tiny_padding.
		buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		padding = App.getRes().getDimensionPixelSize(R.dimen.tiny_padding);
		buttonParams.setMargins(padding, 0, 0, 0);
	}

	final void showCreateDialog() {
		// UserSetCreateListener handles the name that is entered.
		DialogBuilder.showInput(getActivity(),
				App.getStr(R.string.user_set_create), null,
				new UserSetCreateListener(this));
	}

	public final void showEditor(boolean symbolsMode) {
		this.symbolsMode = symbolsMode;
		// Inflating only on the first call keeps later calls from wiping the rows already built.
		if (rootView == null) {
			rootView = (ViewGroup) getActivity().getRootView();
			rootView.removeAllViews();
			getActivity().getLayoutInflater().inflate(
					R.layout.user_set_editor_layout, rootView);
		}
		if (!TextUtils.isEmpty(userSetName)) {
			// Cleared after adding, so a later showEditor call does not add the item twice.
			if (pendingItem != null) {
				WordSetStore store = AppPrefs.getSymbolsGroup(symbolsMode);
				WordSet set = store.findSet(userSetName);
				set.getStrings().addItem(pendingItem, false);
				pendingItem = null;
				store.updateSet(set);
			}
			this.inputContainer = (LinearLayout) rootView
					.findViewById(R.id.inputContainer);
			this.editableContainer = (LinearLayout) rootView
					.findViewById(R.id.editableContainer);
			this.commandContainer = (LinearLayout) rootView
					.findViewById(R.id.userSetCommandContainer);
			commandContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Builds three rows once, in order: 0 is the untitled action row, 1 the selection
			// buttons, 2 the add buttons.
			if (actionRow == null)
			for (int i = 0; i <= 2; i++) {
				ViewGroup container = (ViewGroup) getActivity()
						.getLayoutInflater().inflate(R.layout.set_kbd_setting,
								null);
				TextView title = (TextView) container.findViewById(R.id.title);
				ViewGroup typeContainer = (ViewGroup) container
						.findViewById(R.id.settings_type_container);
				typeContainer.setPadding(0, 0, 0, 0);
				LinearLayout buttons = new LinearLayout(getActivity());
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				typeContainer.addView(buttons);
				buttons.setPadding(0, padding, 0, 0);
				title.setPadding(padding, padding, 0, 0);
				if (i == 0) {
					ViewUtils.setVisible(false, title);
					actionRow = buttons;
				} else if (i == 1) {
					title.setText(R.string.selected_items);
					settingsContainer = buttons;
				} else {
					addRow = buttons;
					title.setText(R.string.user_set_add);
					buttons.setPadding(0, padding, 0, padding);
				}
				if (i > 0) {
					title.setTextSize(12f);
				}
				commandContainer.addView(container, lparams);
			}
			// Mode 1 for symbols, 2 otherwise. The primary editor is bound to userSetName and
			// shows the set itself; a later call replaces the one shown before.
			if (getPrimaryEditor() != null)
				getPrimaryEditor().closeAll();
			UserSetMenu editor = createEditor(false, symbolsMode ? 1
					: 2);
			primaryEditorHolder.setValue(editor);
			switchMode( symbolsMode ? 1
					: 2);
			updateSelectionButtons();
			updateAddButtons();
			// The action buttons are created once; later calls reuse them.
			if (actionRow.getChildCount() == 0) {
				renameButton = createButton(R.string.user_set_rename);
				renameButton.setTypeface(
						renameButton.getPaint().getTypeface(), Typeface.BOLD);
				actionRow.addView(renameButton, buttonParams);
				actionRow.addView(createButton(R.string.user_set_delete),
						buttonParams);
				actionRow.addView(createButton(R.string.reset_changes),
						buttonParams);
			}
			// Takes the snapshot that reset_changes restores.
			loadSet(getCurrentSet());
			return;
		}
		// No set is named. With a pending item, the user picks a set from a list headed by a
		// create entry, so each pick index is one ahead of its store index; otherwise the user
		// goes straight to creating a set.
		if (pendingItem != null) {
			WordSetStore store = AppPrefs.getSymbolsGroup(symbolsMode);
			List<String> titles = new ArrayList<String>();
			titles.add(App.getStr(R.string.user_set_create));
			for (int i = 0; i < store.size(); i++) {
				titles.add(store.getTitle(i));
			}
			DialogBuilder.showList(getActivity(),
					App.getStr(R.string.user_set_user_sets),
					new UserSetChoiceListener(this),
					titles.toArray(new String[titles.size()]));
		} else {
			showCreateDialog();
		}

	}

	public final void switchMode(int mode) {
		// Drops the current source menu before creating one of the given type.
		if (secondaryEditorHolder != null) {
			closeEditor();
		}
		setSecondaryEditor(createEditor(true, mode));
	}

	public final WordSet getCurrentSet() {
		// Comes from the primary menu's current SetItem, so the primary editor must exist.
		return ((SetItem) getEditor(true).getSettings().getCurrent()).getSet();
	}

	public final WordSetStore getSetStore(boolean primary) {
		UserSetMenu editor = primary ? getPrimaryEditor() : getSecondaryEditor();
		return editor.getSettings().getStore();
	}

	/**
	 * Each edit ends with these two steps: write the live set into the primary store, then redraw
	 * the primary menu.
	 */
	private void saveChanges() {
		getSetStore(true).updateSet(getCurrentSet());
		getEditor(true).refreshAll();
	}

	/**
	 * With a non-negative selectedIndex, inserts the item right after it and moves the selection
	 * there; otherwise appends the item. For example, a selection at 2 puts the item at 3 and
	 * selects 3. Either way the new item's index is then passed to openDelayed.
	 */
	final void addItem(Object item) {
		ItemsHolder selectedItems = getEditor( true).getOptions();
		int selectedIndex = selectedItems.selectedIndex();
		int index;
		WordSet set = ( getCurrentSet());
		if (selectedIndex >= 0) {
			set.getStrings().insertAt(selectedIndex + 1, item);
			index = selectedIndex + 1;
			selectedItems.setSelection(new Object[] { index });
		} else {
			set.getStrings().add(item);
			index = set.getCount() - 1;
		}
		saveChanges();
		getEditor( true).openDelayed(index);
	}

	/**
	 * Does nothing without a primary editor.
	 */
	final void removeSelected() {
		if (getEditor( true) == null)
			return;
		ItemsHolder selectedItems = getEditor(true)
				.getOptions();
		WordSet set =  getCurrentSet();
		ItemsHolder strings = set.getStrings();
		int index = selectedItems.selectedIndex();
		// Removes the selected item and selects the one before it if one remains. For example,
		// removing index 3 of 6 selects 2, while removing index 0, or the last item, leaves
		// nothing selected.
		if (index >= 0) {
			strings.removeAt(index);
			selectedItems.clear();
			if (index > 0 && index < set.getCount())
				selectedItems.setSelection(new Object[] { index - 1 });
			saveChanges();
		} else {
			// With several selected entries, removes them from the back, so earlier removals do
			// not shift the indices still to be removed; otherwise removes the set's last item, if
			// any.
			if (selectedItems.size() > 1)
				for (int i = selectedItems.size() - 1; i >= 0; i--) strings.removeAt((Integer) selectedItems.get(i));
			else if (strings.size() > 0)
				strings.removeAt(strings.size() - 1);
			selectedItems.clear();
			getSetStore(true).updateSet(set);
			getEditor(true)
					.refreshAll();
		}
	}

	/**
	 * secondary=true builds the secondary source editor; false builds the primary one, bound to
	 * userSetName and without delete. settingsType 0 becomes 2, and a set in the smileys group
	 * forces mode 1.
	 */
	private UserSetMenu createEditor(boolean secondary,
			int settingsType) {
		// Every menu is vertical, reuses its view and takes long presses; the primary menu also
		// gets flagNoDelete.
		int flags = KbdPopupMenu.flagLegacyLayout
				| KbdPopupMenu.flagReuseView
				| KbdPopupMenu.flagLongPress;
		flags |= KbdPopupMenu.flagVertical;
		int defaultSettingsMode = settingsType == 0 ? 2
				: settingsType;
		if (!TextUtils.isEmpty(userSetName)) {
			WordSetStore symbolsGroup = AppPrefs
					.findSymbolsGroup(userSetName);
			if (symbolsGroup != null
					&& symbolsGroup.getKey().equals(
							"pref_user_symbols_group_smilles"))
				defaultSettingsMode = 1;
		}

		ItemSet settings = null;
		if (secondary) {
			// Settings type 4 on the activity forces the source menu to type 1.
			if (getActivity().getSettingsType() == 4)
				defaultSettingsMode = 1;
			settings = new ItemSet(
					defaultSettingsMode);
			// A type-1 source opened while a set is named starts in mode 0.
			if (defaultSettingsMode == 1
					&& !TextUtils.isEmpty(userSetName))
				settings.setMode(0);
		} else {
			flags |= KbdPopupMenu.flagNoDelete;
			settings = new ItemSet(defaultSettingsMode);
			settings.setSetName(userSetName);
		}
		UserSetMenu editor = new UserSetMenu(
				this, settings, flags, secondary);
		if (!secondary) {
			// The store is reloaded before the set's title is looked up by name for the menu
			// heading.
			settings.getStore().reload();
			editor.withTitle(settings.getStore()
					.findSet(userSetName).getTitles(), null);
			settings.setSetName(userSetName);
		}
		editor.showFor();
		return editor;
	}

	public final void clearCallback() {
		// Detaches the secondary menu's result handler.
		getSecondaryEditor()
				.setCallback((ActionHandler) null);
	}

	/**
	 * Each button's view id is its label's string id, which onButtonClick uses to tell the buttons
	 * apart, and every click comes back through onClick.
	 */
	private TextView createButton(int id) {
		TextView button = new TextView(getActivity());
		ViewUtils.applyButtonTextStyle(button);
		button.setBackgroundResource(R.drawable.button_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(App.padding, App.padding, App.padding, App.padding);
		bindButton(button, id);
		button.setOnClickListener(this);
		return button;
	}

	private static void setButtonIcon(TextView button, int drawableId,
			boolean primary) {
		KeyboardUtils.getDrawableCache();
		// Primary buttons get alignment 2, the others 0.
		int align = primary ? 2 : 0;
		KeyboardSkin.setCompoundDrawable(button, KeyboardUtils
				.getDrawableCache().getScaledDrawable(drawableId), align);
	}

	/**
	 * Sets the label and the view id to the same string id and adds an icon for five of the ids. A
	 * view that is not a TextView is left unchanged, and false is returned.
	 */
	private static boolean bindButton(View view, int id) {
		boolean res = true;
		if (view instanceof TextView) {
			TextView button = (TextView) view;
			if (id == R.string.move_down)
				setButtonIcon(button, R.drawable.sym_keyboard_down, false);
			else if (id == R.string.move_up)
				setButtonIcon(button, R.drawable.sym_keyboard_up, false);
			else if (id == R.string.delete)
				setButtonIcon(button, R.drawable.sym_keyboard_delete, false);
			else if (id == R.string.user_set_rename)
				setButtonIcon(button, R.drawable.sym_keyboard_edit, true);
			else if (id == R.string.user_set_delete)
				setButtonIcon(button, R.drawable.sym_keyboard_clear, false);
			button.setText(id);
			button.setId(id);
		} else {
			res = false;
		}
		return res;
	}

	public final void updateSelectionButtons() {
		if (primaryEditorHolder == null) {
			return;
		}
		ItemsHolder selectedItems = getEditor(true).getOptions();
		ItemsHolder items = getCurrentSet().getStrings();
		LinearLayout buttonContainer = settingsContainer;
		if (buttonContainer.getChildCount() == 0) {
			buttonContainer.addView(createButton(R.string.move_up),
					buttonParams);
			buttonContainer.addView(createButton(R.string.move_down),
					buttonParams);
			buttonContainer.addView(createButton(R.string.delete),
					buttonParams);
			buttonContainer.addView(createButton(R.string.clear_selection),
					buttonParams);
		}
		// Delete is always enabled. Move up needs the first selected index above 0, and move down
		// needs the last below the final item; for example, with 5 items and selection 1..4, move
		// down is off. Child 3 toggles between clear selection and select all. With nothing
		// selected, the move buttons are disabled.
		for (int i = buttonContainer.getChildCount() - 1; i >= 0; i--) {
			View button = buttonContainer.getChildAt(i);
			if (R.string.delete == button.getId()) {
				button.setEnabled(true);
			} else if (selectedItems.size() > 0) {
				if (R.string.move_up == button.getId())
					button.setEnabled(((Integer) ListAccess.valueAt(selectedItems, 0)).intValue() > 0);
				else if (R.string.move_down == button.getId()) {
					button.setEnabled(((Integer) ListAccess.valueAt(selectedItems, selectedItems.size() - 1)).intValue() != items.size()
							- 1);
				} else if (i == 3) {
					button.setEnabled(true);
					bindButton(button, R.string.clear_selection);
				}
			} else if (i == 3) {
				button.setEnabled(true);
				bindButton(button, android.R.string.selectAll);
			} else {
				buttonContainer.getChildAt(i).setEnabled(false);
			}
		}
	}

	public final void updateAddButtons() {
		LinearLayout buttonContainer = addRow;
		if (buttonContainer.getChildCount() == 0) {
			buttonContainer.addView(createButton(R.string.smileys), buttonParams);
			buttonContainer.addView(createButton(R.string.text), buttonParams);
			buttonContainer.addView(createButton(R.string.template), buttonParams);
		}
		// The first add button names the other kind: a type-1 source shows symbols and any other
		// shows smileys, so pressing it swaps the source.
		for (int i = buttonContainer.getChildCount() - 1; i >= 0; i--) {
			View buttonView = buttonContainer.getChildAt(i);
			if (i == 0) {
				int buttonLabelId = getSecondaryEditor().getSettings().getType() == 1 ? R.string.symbols
						: R.string.smileys;
				bindButton(buttonView, buttonLabelId);
			}
		}
	}

	/**
	 * Returns whether there was a secondary menu to close.
	 */
	public final boolean closeEditor() {
		if (getSecondaryEditor() != null) {
			getSecondaryEditor().closeAll();
			setSecondaryEditor(null);
			return true;
		}
		return false;
	}

	public final void reopenEditor() {
		// Rebuilds only if a menu was open, using the type that symbolsMode selects.
		if (closeEditor()) {
			switchMode(symbolsMode ? 1 : 2);
		}
	}

	public final SetKbdActivity getActivity() {
		return (SetKbdActivity) activityHolder.getValue();
	}

	public final KbdPopupMenu getEditor(boolean primary) {
		return primary ? getPrimaryEditor() : getSecondaryEditor();
	}

	/**
	 * Dispatches first by the row that holds the button, then by the button's string id.
	 */
	private void onButtonClick(View container, int id) {
		if (container == addRow) {
			if (id == R.string.smileys || id == R.string.symbols) {
				inputContainer.removeAllViews();
				setSecondaryEditor(createEditor(true, id == R.string.symbols ? 2 : 1));
				updateAddButtons();
			} else if (id == R.string.text || id == R.string.template) {
				// Text opens the template editor with type 2 and template with type 1;
				// TemplateResultListener adds the result.
				int type = id == R.string.text ? 2 : 1;
				TplEditorActivity.open(getActivity(), type,
						new TemplateResultListener(this, type));
			}
			return;
		}
		if (container == actionRow) {
			if (id == R.string.user_set_rename) {
				DialogBuilder.showInput(getActivity(),
						App.getStr(R.string.user_set_rename),
						getCurrentSet().getTitles(),
						new UserSetRenameListener(this));
			} else if (id == R.string.user_set_delete) {
				// The confirmation names the item selected in the primary menu's settings.
				String message = App
						.getContext()
						.getString(
								R.string.tpl_delete,
								new Object[] { getEditor(true)
										.getSettings()
										.getItemAt(
												getEditor(true)
														.getSettings()
														.getSelected()) });
				DialogBuilder.showWithListener(getActivity(), message,
						new UserSetDeleteListener(this));
			} else if (id == R.string.reset_changes) {
				// Copies the snapshot's items and titles back into the live set, clears the
				// selection and saves.
				WordSet current =  getCurrentSet();
				current.getStrings().setItems(
						currentSet.getStrings().toArray());
				current.setTitles(currentSet.getTitles());
				getEditor(true).getOptions().clear();
				getSetStore(true).updateSet(current);
				getEditor(true)
						.refreshAll();
			}
			return;
		}
		if (container == settingsContainer) {
			KbdPopupMenu editor = getEditor(true);
			if (editor == null) {
				return;
			}
			if (id == R.string.delete) {
				removeSelected();
			} else {
				if (id == R.string.clear_selection) {
					editor.getOptions().clear();
				} else if (id == android.R.string.selectAll) {
					// Selects all as one range over indices 0..count-1; for example, 4 items give
					// 0..3.
					editor.getOptions().setSelection(
							new Object[] { new IntRange(0, getCurrentSet()
									.getCount() - 1) });
				} else {
					// A move relocates the single neighbour, treating the selection as the span
					// from its first entry to its last. For example, with selection 2..3, start is
					// 1 and end is 4: move up removes item 1 and inserts it at 3, leaving the
					// block at 1..2; move down removes item 4 and inserts it at 2, giving 3..4.
					ItemsHolder items = getCurrentSet().getStrings();
					ItemsHolder selected = getEditor(true).getOptions();
					int start = ((Integer) ListAccess.valueAt(selected, 0))
							.intValue() - 1;
					int end = ((Integer) ListAccess.valueAt(selected,
							selected.size() - 1)).intValue() + 1;
					if (id == R.string.move_up) {
						items.insertAt(end - 1, items.removeAt(start));
						selected.shiftSelection(-1);
					} else if (id == R.string.move_down) {
						items.insertAt(start + 1, items.removeAt(end));
						selected.shiftSelection(1);
					}
					saveChanges();
				}
				editor.refreshAll();
			}
		}
	}

	@Override
	public final void onClick(View view) {
		// The rename button is matched by reference. Every other button is routed by its parent,
		// which must be one of the three rows.
		if (view == renameButton) {
			onButtonClick(actionRow, R.string.user_set_rename);
		} else {
			onButtonClick((View) view.getParent(), view.getId());
		}
	}

	@Override
	public final void onMessage(int timerId) {

	}

	/**
	 * Makes the given set current: its key becomes userSetName, the selection is cleared, a
	 * snapshot holding its strings in a new ItemsHolder is stored, and the rename button shows its
	 * title. It needs renameButton, which showEditor creates.
	 */
	final void loadSet(WordSet set) {
		userSetName = set.getKey();
		getEditor(true).getOptions().clear();
		ItemsHolder items = new ItemsHolder(set.getStrings());
		currentSet = new WordSet(set.getKey(), set.getTitles(), set
				.getCount(), items);
		renameButton.setText(set.getTitles());
	}

	public final UserSetMenu getPrimaryEditor() {
		return (UserSetMenu) WeakValue
				.readValue(primaryEditorHolder);
	}

	public final UserSetMenu getSecondaryEditor() {
		return (UserSetMenu) WeakValue
				.readValue(secondaryEditorHolder);
	}

	private void setSecondaryEditor(UserSetMenu editor) {
		secondaryEditorHolder.setValue(editor);
	}
}
