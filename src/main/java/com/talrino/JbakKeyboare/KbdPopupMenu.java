/*
 * Builds and shows the keyboard's popup menus: a row of buttons made from KeyItem entries, a list
 * backed by a primary MenuAdapter, and an optional grid backed by a secondary adapter. The static
 * show* builders construct a menu, call buildMenu to fill the title and button row, and add list
 * items. They then call setCallback, which picks the adapter column mode, sets up the grid and
 * attaches the root view to the service or keyboard view. A static activeMenu tracks the shown
 * menu; opening another hides it, or for flagSpecial menus stacks it so it comes back on hide.
 * Clicks go to handleTag by item code unless a click callback is set.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.drawers.DrwView;
import com.talrino.drawers.KeyboardDrawer;
import com.talrino.drawers.LayoutRules;
import com.talrino.dlg.DialogBuilder;
import com.talrino.items.Item;
import com.talrino.items.ItemSet;
import com.talrino.items.ItemsHolder;
import com.talrino.items.SetItem;
import com.talrino.store.PasswordMasker;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;
import com.talrino.util.ViewUtils;
import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dict.Suggestion;
import com.talrino.keys.ButtonStyler;
import com.talrino.keyboard.KeyInfo;

import java.util.ArrayList;

/**
 * Extends FlagSet, so the flag constants below are bits set through setBits or enable and read
 * with isSet or anySet; it registers itself as a MessageListener so message 1124 can rebuild it.
 */
public class KbdPopupMenu extends FlagSet implements MessageListener {
	/**
	 * Shared by all menus; it turns a held button into repeated clicks, and handleTag compares its
	 * viewRef with the click source to skip feedback for repeat-driven clicks.
	 */
	private static RepeatTouchListener sharedHelper;
	/**
	 * Root view inflated by the first menu built without flagReuseView; later menus without that
	 * flag reuse it instead of inflating a new one.
	 */
	static View sharedView;
	/**
	 * Stack of ScrollState entries pushed when a flagSpecial menu opens over an active one. Each
	 * hide() pops and restores the newest entry, and closeAll() drops them all.
	 */
	private static ArrayList<ScrollState> pendingTasks = new ArrayList<>();
	/**
	 * The menu now shown, or null; each constructor sets it, and hide clears it only when this
	 * menu is still the active one.
	 */
	public static KbdPopupMenu activeMenu;
	/**
	 * Values come from reset() followed by successive nextFlag() calls, so these static
	 * initializers run in declaration order and that order fixes each flag.
	 */
	public static final int flagCompact = reset();
	private static int flagNoClose = nextFlag();
	public static final int flagAnimated = nextFlag();
	private static int flagNoPredict = nextFlag();
	public static final int flagLongPress = nextFlag();
	private static int flagOwnerSet = nextFlag();
	private static int flagHideSearch = nextFlag();
	public static final int flagLegacyLayout = nextFlag();
	public static final int flagReuseView = nextFlag();
	public static final int flagNoDelete = nextFlag();
	private static int flagAutoClose = nextFlag();
	public static final int flagVertical = nextFlag();
	public static final int flagSingle = nextFlag();
	public static final int flagLandscape = nextFlag();
	public static final int flagHasList = nextFlag();
	private static int flagNoSearch = nextFlag();
	public static final int flagPinned = nextFlag();
	public static final int flagSpecial = nextFlag();
	/**
	 * Adapter for the list view; setCallback picks its mode, and its list, settings or cursor hold
	 * the entries.
	 */
	private MenuAdapter primaryAdapter;
	public static KeyboardDrawer drawerFactory = new KeyboardDrawer();
	/**
	 * When set, onItemTagClick hands clicks to it instead of handleTag.
	 */
	ActionHandler clickCallback;
	/**
	 * Used by onItemLongClick only for menus without settings.
	 */
	ActionHandler longClickCallback;
	/**
	 * Copy of flagVertical; it selects the widget button type, the horizontal button container and
	 * the separate backspace button.
	 */
	private boolean vertical;
	private LinearLayout buttonRow;
	protected View rootView;
	ListView listView;
	ScrollView gridScroll;
	private TextView titleView;
	/**
	 * Set by onItemLongClick to the long-pressed set's position counted from the first set button.
	 */
	public Object selectedIndex;
	protected KbdPopupMenu(ItemSet settings, Integer flags) {
		MessageListener.registry.register(this);
		if (settings != null) {
			// Settings of type 1 give adapter mode 1; any other type gives mode 2.
			int mode = (settings.getType() == 1) ? 1 : 2;
			primaryAdapter = (primaryAdapter == null) ? new MenuAdapter(this, mode, 15) : primaryAdapter;
			primaryAdapter.settings = settings;
		} else {
			primaryAdapter = new MenuAdapter(this);
		}
		// Null flags mean none are set.
		setBits((flags != null) ? flags : 0);
		// Must follow setBits, because this line and the checks below read the flags just set.
		WordSetStore.disabled = !isSet(flagLegacyLayout) && !KbdModeChecker.isActive();
		// An open menu is stacked for later restore when this one is flagSpecial, hidden
		// otherwise, and left shown for legacy layouts.
		if (activeMenu != null) {
			if (isSet(flagSpecial)) {
				activeMenu.pushTask();
			} else if (!isSet(flagLegacyLayout)) {
				activeMenu.hide(false);
			}
		}
		activeMenu = this;
		// A fresh layout is inflated when flagReuseView is set or no shared root exists yet;
		// otherwise the shared root and its existing children are reused.
		if (isSet(flagReuseView) || sharedView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.com_menu, null);
		} else {
			rootView = sharedView;
		}
		// Only the first menu built without flagReuseView stores its root as the shared view.
		if (!isSet(flagReuseView) && sharedView == null) {
			sharedView = rootView;
		}
		if (sharedHelper == null) {
			sharedHelper = new ClickPerformer();
		}
		vertical = isSet(flagVertical);
		titleView = (TextView) rootView.findViewById(R.id.title);
		// The vertical flag swaps which scroll container holds the buttons; the other one is hidden
		// below.
		ViewGroup shownButtons = rootView.findViewById(vertical ? R.id.horzButtonsScroll : R.id.buttonsScroll);
		ViewGroup hiddenButtons = rootView.findViewById(vertical ? R.id.buttonsScroll : R.id.horzButtonsScroll);
		// A reused root already holds the button row as the container's first child, so that row
		// is taken rather than a second one added.
		if (shownButtons.getChildCount() == 0) {
			buttonRow = new LinearLayout(getContext());
			shownButtons.addView(buttonRow);
		} else {
			buttonRow = (LinearLayout) shownButtons.getChildAt(0);
		}
		// A vertical menu places its buttons side by side, inside the horizontal scroll container.
		buttonRow.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		listView = rootView.findViewById(R.id.com_menu_container);
		gridScroll = rootView.findViewById(R.id.smallGrid);
		backspaceView = (ImageView) rootView.findViewById(R.id.backspaceButton);
		ViewUtils.setVisible(true, shownButtons);
		ViewUtils.setVisible(false, hiddenButtons);
		rootView.setOnClickListener(itemClickHandler);
	}
	KbdPopupMenu() {
		this((ItemSet) null, (Integer) null);
	}
	public Context getContext() {
		return App.getContext();
	}
	/**
	 * Grid adapter; setCallback sets it only when extra settings were given or flagHasList is set,
	 * and null otherwise.
	 */
	private MenuAdapter secondaryAdapter;
	/**
	 * Does nothing until setCallback has created a secondary adapter; updateLayout then resizes
	 * the grid to the new list before the refresh.
	 */
	public final void setSecondaryItems(ObjectList list) {
		if (secondaryAdapter instanceof MenuAdapter) {
			secondaryAdapter.list = list;
			updateLayout(list);
			secondaryAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Button row children are found by a backward scan; any other view is taken as a list view row
	 * and gets its adapter position. Either way -1 means the view was not found.
	 */
	public final int indexOfView(View view) {
		int parentViewIndex = -1;
		if (view.getParent() == buttonRow) {
			for (int i = buttonRow.getChildCount() - 1; i >= 0; --i) {
				if (buttonRow.getChildAt(i) == view) {
					parentViewIndex = i;
					break;
				}
			}
		} else {
			parentViewIndex = listView.getPositionForView(view);
		}
		return parentViewIndex;
	}
	public final void refreshPrimary() {
		primaryAdapter.notifyDataSetChanged();
	}
	public void refreshAll() {
		primaryAdapter.notifyDataSetChanged();
	}
	ItemsHolder optionsHolder = new ItemsHolder(new FlagSet(2));
	public final ItemsHolder getOptions() {
		return optionsHolder;
	}
	ObjectList items;
	public final KbdPopupMenu withTitle(String title, ObjectList list) {
		return buildMenu(title, list, null);
	}
	/**
	 * Settings for the grid, given to buildMenu and read by setCallback.
	 */
	private ItemSet extraList;
	private ImageView backspaceView;
	/**
	 * Clears the button row, styles the title (hidden when null) with the main text style or the
	 * pAcFont preference when present, and unless flagHideSearch is set stores the list and
	 * rebuilds the buttons.
	 */
	public final KbdPopupMenu buildMenu(String title, ObjectList list, ItemSet extra) {
		buttonRow.removeAllViews();
		extraList = extra;
		titleView.setText(title);
		ViewUtils.setVisibleIf(title, titleView);
		JbCandView.applyTheme(titleView);
		TextStyle s = KeyboardSkin.createMainParams();
		if (AppPrefs.getOrOpenPrefs().contains("pAcFont")) {
			s.loadFromPrefs("pAcFont");
		}
		s.applyTo(titleView);
		// With flagHideSearch set, the backspace button, items and buttons are all left untouched.
		if (!isSet(flagHideSearch)) {
			// The dedicated backspace button shows only for vertical menus without flagNoSearch.
			boolean v = vertical && !isSet(flagNoSearch);
			ViewUtils.setVisible(v, backspaceView);
			if (v && list != null) {
				// the backspace item moves from the list to the dedicated button
				int n = -1;
					for (int i = 0; i < list.size(); ++i) {
						KeyItem item = (KeyItem) list.get(i);
						if (item != null && item.code == 11) {
							n = i;
							break;
						}
					}
					if (n >= 0) {
						list.remove(n);
					}
					backspaceView.setTag(KeyItem.forCode(-5));
					backspaceView.setOnClickListener(itemClickHandler);
					ButtonStyler.style(backspaceView);
					if (sharedHelper != null) {
						sharedHelper.setTouchRepeat(backspaceView, true);
					}
			}
			items = list;
			rebuildItems();
		}
		return this;
	}
	public final ItemSet getSettings() {
		return primaryAdapter == null ? null : primaryAdapter.settings;
	}
	private ObjectList visibleItems;
	/**
	 * Rebuilds the button row from a close item (code 9), left out under flagNoDelete, followed by
	 * items; e.g. three items without flagNoDelete give four buttons with close at child 0.
	 */
	public final void rebuildItems() {
		buttonRow.removeAllViews();
		visibleItems = new ObjectList();
		if (!isSet(flagNoDelete)) {
			visibleItems.add(KeyItem.forCode(9));
		}
		if (items != null) {
			visibleItems.addAll(items);
		}
		LinearLayout.LayoutParams buttonParams =
		new LinearLayout.LayoutParams(vertical ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
				vertical ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
		DrwView view;
		int idx = 0;
		for (KeyItem item : (Iterable<KeyItem>) visibleItems) {
			int type = vertical ? KeyboardDrawer.typeWidget : KeyboardDrawer.typeKey;
			// idx counts the close button too, so it equals the child index that handleTag case 10
			// uses when it rechecks buttons.
			item.setFlag(KeyItem.flagChecked, isChecked(idx++, item));
			view = drawerFactory.createView(type, null, item);
			view.setOnClickListener(itemClickHandler);
			// Touch repeat is turned on only for code-11 buttons and turned off for the rest.
			sharedHelper.setTouchRepeat(view, item.code == 11);
			buttonRow.addView(view, buttonParams);
			if (isSet(flagLongPress)) {
				view.setOnLongClickListener(itemLongClickHandler);
			}
		}
	}
	/**
	 * Only a set button (code 10) can be checked, when its payload, read as an Integer, equals the
	 * settings' selected index; settings must be non-null for such items.
	 */
	protected boolean isChecked(int index, KeyItem item) {
		return item.code == 10 && (Integer)item.getPayloadAs(Integer.class) == getSettings().getSelected();
	}
	public final MenuAdapter getPrimaryAdapter() {
		return primaryAdapter;
	}
	View.OnClickListener itemClickHandler = new MenuItemClickListener(this);
	/**
	 * With a click callback, the view's position and its KeyItem tag are passed on; a tag that is
	 * not a KeyItem is wrapped in a new KeyItem carrying the index and the tag.
	 */
	protected void onItemTagClick(View v) {
		if (clickCallback != null) {
			int index = indexOfView(v);
			if (v.getTag() instanceof KeyItem) {
				clickCallback.handle(index, (KeyItem) v.getTag());
			} else {
				clickCallback.handle(index, new KeyItem(null, index, v.getTag()));
			}
		} else {
			handleTag(v.getTag(), v);
		}
	}
	/**
	 * Column count from the keyboard's second row, set by showSymbols and used once by the next
	 * setCallback on a menu with settings.
	 */
	private static int pendingColumns = 0;
	/**
	 * Tags that are not KeyItems are ignored; any other code without its own case goes to
	 * KeyboardUtils.handleKeyCode and closes the menu, except -5, so the backspace button keeps it
	 * open.
	 */
	public void handleTag(Object tag, View source) {
		if (tag instanceof KeyItem) {
			if (source != null) {
				FeedbackHelper helper = FeedbackHelper.get(KeyboardUtils.getBestContext());
				// a view driven by touch repeat gives no feedback of its own
				if (!(sharedHelper.viewRef != null && sharedHelper.viewRef.get() == source)) {
					helper.perform(1);
				}
			}
			KeyItem item = (KeyItem) tag;
			switch (item.code) {
				case 14: SetKbdActivity.showCreateDialog(getContext(), getSettings().getType() == 1); break;
				case 6:
					KeyboardUtils.handleKeyCode(-506);
					break;
				case 7:
					KeyboardUtils.handleKeyCode(-505);
					break;
				// Gets the text at lastValue in the current set and shows it in the key popup when
				// non-null, then calls put on the current set with that index and the service
				// instance, refreshes the list, and closes under flagAutoClose, which showSymbols
				// sets.
				case 15: {
					String s = getSettings().getCurrent().getText((int) item.lastValue);
					if (s != null) {
						KeyboardPopup.getInstance(App.getContext()).setFlag(2, true);
						KeyboardPopup popup = KeyboardPopup.getInstance(App.getContext());
						popup.setFlag(2, true);
						popup.showPopup(rootView, s, item.getIcon(), item);
					}
					getSettings().getCurrent().put((int) item.lastValue, ServiceJbKbd.instance);
					primaryAdapter.notifyDataSetChanged();
					if (isSet(flagAutoClose)) {
						closeMenu();
					}
					break;
				}
				case 5: {
					DialogBuilder.forConfirm(getContext()).setButtonStyle(3).setTitle(R.string.clipboard_clear).setCallback(new ClearClipDialogListener(this)).show();
					break;
				}
				case 9:
					closeMenu();
					break;
				// Selects the set in the payload, sets the primary adapter again to reload the
				// list, then recomputes each button's checked state from its child index.
				case 10: {
					getSettings().select((Integer) item.payload);
					listView.setAdapter(primaryAdapter);
					for (int i = buttonRow.getChildCount() - 1; i >= 0; --i) {
						View tempView = buttonRow.getChildAt(i);
						if (tempView instanceof DrwView) {
							KeyItem itemTmp = (KeyItem)tempView.getTag();
							boolean isChecked = isChecked(i, itemTmp);
							itemTmp.setFlag(KeyItem.flagChecked, isChecked);
							KeyboardDrawer.setChecked((DrwView)tempView, isChecked(i, itemTmp));
						}
					}
					buttonRow.postInvalidate();
					break;
				}
				// Sends the Integer payload as a key code and keeps the menu open, so repeated
				// clicks from touch repeat keep working.
				case 11:
					ServiceJbKbd.instance.handleKeyCode((Integer) item.payload);
					break;
				// Shows the label in the popup, then sends one char for a one-character label and
				// the whole string otherwise.
				case 12: {
					String s = item.label;
					KeyboardPopup.getInstance(App.getContext()).showText(rootView, s);
					if (s.length() == 1) {
						ServiceJbKbd.instance.sendChar(s.charAt(0));
					} else {
						ServiceJbKbd.instance.sendText(s);
					}
					break;
				}
				// addItem gives every list entry code 22, so such entries close the menu and pass
				// lastValue and the item to the callback given to setCallback.
				case 21:
				case 22:
					closeMenu();
					if (itemCallback != null) {
						itemCallback.handle((int) item.lastValue, item);
					}
					break;
				default:
					KeyboardUtils.handleKeyCode(item.code);
					if (item.code != -5) {
						closeMenu();
					}
					break;
			}
		}
	}
	/**
	 * Gives feedback first; every path returns true, so the long press is always consumed.
	 */
	public boolean onItemLongClick(View v) {
		FeedbackHelper helper = FeedbackHelper.get(KeyboardUtils.getBestContext());
		helper.perform(2);
		if (v.getTag() instanceof KeyItem) {
			KeyItem item = (KeyItem) v.getTag();
			// A set button in a flagLongPress menu opens the set editor for a SetItem, otherwise a
			// dialog of its texts.
			if (item.code == 10 && isSet(flagLongPress) && getSettings() != null) {
				int position = indexOfView(v);
				int i, count = buttonRow.getChildCount();
				for (i = 0; i < count; ++i) {
					item = (KeyItem) buttonRow.getChildAt(i).getTag();
					if (item.code == 10) {
						break;
					}
				}
				// position relative to the first set button
				position -= (i == count ? -1 : i);
				if (position < 0) {
					return true;
				}
				selectedIndex = position;
				if (getSettings().isDeletable(position)) {
					App.getStr(R.string.delete);
				}
				App.getStr(android.R.string.cancel);
				Item set = getSettings().getItemAt(position);
				if (set instanceof SetItem) {
					SetItem setItem = (SetItem) set;
					SetKbdActivity.start(getContext(), setItem.getSet().getKey());
					return true;
				}
				// The dialog lists the item count and at most the first 50 texts, with
				// ItemDeleteListener as its listener.
				int itemCount = set.getCount();
				TextBuilder b = new TextBuilder(App.getContext());
				b.appendInt(R.string.items).appendChar(':').appendLong(itemCount).appendNewline();
				for (i = 0; i < itemCount && i < 50; ++i) {
					b.appendText(set.getText(i));
				}
				DialogBuilder.showWithListener(getContext(), b.toString(),
						new ItemDeleteListener(this));
				return true;
			}
		}
		// Other long presses show symbol info when settings exist; otherwise they close the menu
		// unless flagNoClose is set and give the long-click callback -1 and the item.
		if (getSettings() != null) {
			showSymbolInfo(v);
		} else {
			if (!isSet(flagNoClose)) {
				closeMenu();
			}
			if (longClickCallback != null) {
				longClickCallback.handle(-1, (KeyItem) v.getTag());
			}
		}
		return true;
	}
	View.OnLongClickListener itemLongClickHandler = new LongClickDelegate(this);
	/**
	 * Shows the first code point of the payload's string form with its decimal and hex value, e.g.
	 * "é" gives 233 (U+E9), plus its Character.getType number, its Unicode block, and its name
	 * from API 19 on, where Character.getName exists.
	 */
	public final void showSymbolInfo(View v) {
		KeyItem item = (KeyItem) v.getTag();
		if (item == null || TextUtils.isEmpty(item.label)) {
			return;
		}
		int ch = Character.codePointAt(item.payload.toString(), 0);
		Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		TextBuilder b = new TextBuilder(App.getContext());
		b.appendChar(' ').appendText(item.label).appendNewline().appendNewline()
				.appendInt(R.string.symbol_code).appendChar(':')
				.appendText(String.format("%d (U+%X)", ch, ch)).appendNewline().appendNewline()
				.appendInt(R.string.symbol_group).appendChar(':')
				.appendText(String.valueOf(Character.getType(ch)));
		if (block != null) {
			b.appendText(String.valueOf(block));
		}
		if (Build.VERSION.SDK_INT >= 19) {
			b.appendNewline().appendNewline().appendInt(R.string.symbol_name).appendChar(':')
					.appendText(Character.getName(ch));
		}
		new DialogBuilder(getContext()).setMessage(b.toString())
				.setTitle(R.string.symbol_info).show();
	}
	/**
	 * Posts a ScrollRunnable for where on the list view after 100 ms.
	 */
	public final void openDelayed(int where) {
		this.listView.postDelayed(new ScrollRunnable(this, where), 100);
	}
	/**
	 * Saves this menu's state on the shared stack, so hiding the newer menu restores it.
	 */
	final void pushTask() {
		pendingTasks.add(new ScrollState(this));
	}
	public final void clearSecondary() {
		if (primaryAdapter != null && primaryAdapter.list != null) {
			primaryAdapter.list.clear();
		}
	}
	/**
	 * Creates the adapter and its list when missing, appends the item and overwrites its code with
	 * 22, so handleTag always sends it to the item callback, whatever code the caller passed.
	 */
	final KeyItem addItem(KeyItem item) {
		if (primaryAdapter == null) {
			primaryAdapter = new MenuAdapter(this, new ObjectList());
		}
		primaryAdapter.list = primaryAdapter.list == null ? new ObjectList() : primaryAdapter.list;
		primaryAdapter.list.add(item);
		item.code = 22;
		return item;
	}
	final KeyItem addTextItem(String label, int code) {
		return addItem(new KeyItem(label, code));
	}
	private KeyItem addResItem(int res, int code) {
		return addTextItem(App.getStr(res), code);
	}
	/**
	 * Shows nothing when the clipboard source has no entries; the paragraph item needs a paragraph
	 * and the word item a non-empty word, and each item uses its string resource id as its code.
	 */
	public static void showCopyMenu() {
		ClipboardEntries entries = new ClipboardEntries(ServiceJbKbd.instance.clipboardSource);
		if (entries.hasEntries()) {
			KbdPopupMenu menu = new KbdPopupMenu();
			menu.buildMenu(App.getStr(android.R.string.copy), null, null);
			menu.addResItem(R.string.menu_copy_all, R.string.menu_copy_all);
			if (entries.hasParagraph) {
				menu.addResItem(R.string.menu_copy_paragraph, R.string.menu_copy_paragraph);
			}
			if (!TextUtils.isEmpty(entries.getWord())) {
				menu.addResItem(R.string.menu_copy_word, R.string.menu_copy_word);
			}
			menu.setCallback(new ClipActionHandler());
		}
	}
	/**
	 * Adds one item per enabled language, with its position as code and the Language as payload.
	 */
	public static void showLanguageMenu() {
		LanguageList langs = Language.allEnabled();
		KbdPopupMenu menu = new KbdPopupMenu();
		menu.buildMenu(App.getStr(R.string.langs), null, null);
		int count = 0;
		for (Language l : (Iterable<Language>) langs) {
			menu.addLabeledItem(l.label(), count++, l);
		}
		menu.setCallback(new ItemSelectHandler());
	}
	public static void showDefaultMenu() {
		create(new ItemSet(1));
	}
	/**
	 * Builds a delete item from 11 and -5 first, then one item per set from 10 and its index; e.g.
	 * three sets give four items.
	 */
	protected ObjectList buildItems(ItemSet items) {
		ObjectList list = new ObjectList();
		list.add(new KeyItem(11, R.drawable.sym_keyboard_delete, App.getStr(R.string.delete), -5));
		for (int i = 0; i < items.getCount(); ++i) {
			list.add(new KeyItem(10, 0, items.getLabel(i), i));
		}
		return list;
	}
	/**
	 * Rebuilds buttons from the settings only for flagLongPress menus, the ones built by showFor.
	 */
	final void reloadItems() {
		if (isSet(flagLongPress)) {
			items = buildItems(getSettings());
			rebuildItems();
		}
	}
	/**
	 * Long press is enabled before buildMenu so rebuildItems adds long-click handlers;
	 * setCallback(null) then sets the adapters and attaches the view.
	 */
	public final void showFor() {
		enable(flagLongPress);
		buildMenu(null, buildItems(getSettings()), null);
		setCallback(null);
	}
	/**
	 * Counts rows by changes in key.y, which relies on keys being in row order; e.g. keys at y
	 * 0,0,50,50,50,100 give three rows and a three-key second row, so the symbol menu gets 3
	 * columns.
	 */
	public static void showSymbols(CharSequence word, JbKbdView view) {
		ExtKeyboard kbdImpl = (ExtKeyboard) view.getKeyboard();
		int rowCount = 0;
		{
			int lastY = -1;
			for (Keyboard.Key key : kbdImpl.getKeys()) {
				if (key.y != lastY) {
					++rowCount;
					lastY = key.y;
				}
			}
		}
		// with more than one row, the key count of the second row gives the column count
		if (rowCount > 1) {
			ExtKeyboard kbd = (ExtKeyboard) view.getKeyboard();
			ArrayList<KeyInfo> secondRow = new ArrayList<>();
			int count = -1, lastY = -1;
			for (Keyboard.Key key : kbd.getKeys()) {
				if (key.y != lastY) {
					++count;
					lastY = key.y;
				}
				// count is 1 while scanning the second row, and the loop stops at the first key of
				// the third.
				if (count > 1) {
					break;
				}
				if (count == 1) {
					secondRow.add((KeyInfo) key);
				}
			}
			pendingColumns = secondRow.size();
		}
		// pendingColumns must be set before create, because create's setCallback consumes it.
		create(new ItemSet(WordSet.fromSequence(word))).enable(flagAutoClose);
	}
	/**
	 * Opens a vertical long-press menu for the set; showFor also attaches it.
	 */
	public static KbdPopupMenu create(ItemSet items) {
		KbdPopupMenu menu = new KbdPopupMenu(items, flagVertical);
		menu.showFor();
		return menu;
	}
	/**
	 * Returns false and shows nothing when the editor has no cursor; otherwise the cursor backs
	 * the primary adapter.
	 */
	public static boolean showClipboard() {
		Cursor cursor = KeyboardUtils.getEditorInstance().getCursor();
		if (cursor != null) {
			// An int and a Cursor select the private (Integer, Cursor) constructor.
			KbdPopupMenu menu = new KbdPopupMenu(flagNoClose | flagSingle | flagPinned | flagVertical, cursor);
			menu.buildMenu(App.getStr(R.string.mm_multiclipboard), new ObjectList(KeyItem.createKey(5)), null);
			menu.longClickCallback = new ClipEditAction();
			menu.setCallback(new ClipSaveAction());
			return true;
		}
		return false;
	}
	/**
	 * Alternates fixed choices with generated text items; addItem gives all of them code 22, so
	 * WordMenuAction receives every pick.
	 */
	public static void showWordSuggestions(Suggestion word) {
		// flagSpecial stacks the open menu, so it comes back when this one hides.
		KbdPopupMenu menu = new KbdPopupMenu(null, flagNoPredict | flagSpecial);
		menu.buildMenu(word.word, null, null);
		menu.addResPayloadItem(R.string.word_none, -10001L, word);
		menu.addTextItem(android.support.v4.app.f.a(word.word, 1), 1);
		menu.addResPayloadItem(R.string.word_default, -10003L, word);
		menu.addTextItem(android.support.v4.app.f.a(word.word, 2), 2);
		menu.addResPayloadItem(R.string.word_often, -10002L, word);
		menu.addTextItem(android.support.v4.app.f.a(word.word, 3), 3);
		menu.addResPayloadItem(R.string.word_more_freq, -10004L, word);
		menu.setCallback(new WordMenuAction());
	}
	private void addResPayloadItem(int res, long code, Object payload) {
		addLabeledItem(App.getStr(res), code, payload);
	}
	private void addLabeledItem(String label, long code, Object payload) {
		addItem(new KeyItem(label, code, payload)).code = 22;
	}
	protected void closeMenu() {
		hide(true);
	}
	/**
	 * The active menu's root is removed along the path matching its host: directly without a
	 * keyboard view, through the service when it hosts the view, else through the view; an
	 * inactive menu's root is only taken from its parent. The newest stacked state is then
	 * restored.
	 */
	private void hide(boolean attached) {
		if (activeMenu == this) {
			if (JbKbdView.instance == null) {
				ViewUtils.removeFromParent(rootView);
			} else if (ServiceJbKbd.instance != null && JbKbdView.instance.hostContext instanceof ServiceJbKbd) {
				ServiceJbKbd.instance.detachMenu(attached);
			} else {
				JbKbdView.instance.hideMenu(rootView);
			}
			activeMenu = null;
		} else {
			ViewUtils.removeFromParent(rootView);
		}
		if (!pendingTasks.isEmpty()) {
			pendingTasks.remove(pendingTasks.size() - 1).restore();
		}
		DebugLog.unregisterAll(primaryAdapter, secondaryAdapter, this);
	}
	@Override
	public final void onMessage(int code) {
		if (code == 1124) {
			if (getSettings() != null && getSettings().getHolder() != null) {
				ItemSet set = getSettings();
				Item item = set.getCurrent();
				if (item instanceof SetItem) {
					SetItem setItem = (SetItem)item;
					boolean exists = set.getHolder().indexOf(setItem.getSet().getKey()) >= 0;
					if (!exists) {
						set.select(0);
					}
				}
				items = buildItems(getSettings());
				rebuildItems();
				if (primaryAdapter != null) {
					primaryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	public final void closeAll() {
		// Cleared first so closeMenu has no pending task to restore.
		pendingTasks.clear();
		closeMenu();
	}
	/**
	 * w becomes the grid adapter's mode and h the grid height, and every adapter view is added to
	 * the grid's first child; zero in either hides the grid.
	 */
	private void setGridSize(int w, int h) {
		if (w != 0 && h != 0) {
			if (secondaryAdapter != null) {
				secondaryAdapter.mode = w;
				gridScroll.getLayoutParams().height = h;
				MenuAdapter adapter = secondaryAdapter;
				LinearLayout linear = (LinearLayout)gridScroll.getChildAt(0);
				linear.removeAllViews();
				for (int i = 0; i < adapter.getCount(); ++i) {
					View view = adapter.getView(i, null, null);
					linear.addView(view);
				}
			}
			ViewUtils.setVisibleIf(secondaryAdapter, gridScroll);
		} else {
			ViewUtils.setVisible(false, gridScroll);
		}
	}
	/**
	 * Columns are capped at 7 in landscape or 4 otherwise and at the list size, and rows round up;
	 * e.g. 10 items in portrait give 4 columns and 3 rows, and one item gives 1 row but 2 columns.
	 * An empty list gives 0 columns and hides the grid.
	 */
	private void updateLayout(ObjectList list) {
		int w = KeyboardUtils.isLandscapeNow() ? 7 : 4;
		w = Math.min(list.size(), w);
		int h = w == 0 ? 0 : list.size() / w;
		h = h * w < list.size() ? h + 1 : h;
		if (list.size() == 1) {
			w = 2;
		}
		// A negative size falls back to two thirds of the menu button width; the height is rows
		// times that size, capped at half the keyboard's max height.
		int buttonSize = KeyboardDrawer.getButtonSize(secondaryAdapter.kind, LayoutRules.clampKeyOffset + 5);
		boolean invalidSize = buttonSize < 0;
		if (invalidSize) {
			buttonSize = (KeyboardDrawer.menuButtonWidth << 1) / 3;
		}
		int maxHeight = Math.min(JbKbdView.maxHeight/2, h * buttonSize);
		setGridSize(w, maxHeight);
	}
	/**
	 * The show* builders call this last, because it attaches the view.
	 */
	public final void setCallback(ActionHandler callback) {
		itemCallback = callback;
		int mode = 2;
		// A menu with settings takes the column preference for its type, 10 when the mode check
		// fails outside legacy layouts, or pendingColumns when set; a plain menu takes 1, or 3 in
		// landscape, unless one of the listed flags keeps 2.
		if (getSettings() != null) {
			mode = AppPrefs.getTableColumns(getSettings().getType());
			if (!KbdModeChecker.isActive() && !isSet(flagLegacyLayout)) {
				mode = 10;
			}
			if (pendingColumns > 0) {
				mode = pendingColumns;
				// Reset so the column count from showSymbols applies to one menu only.
				pendingColumns = 0;
			}
		} else {
			if (!(anySet(flagNoPredict, flagOwnerSet, flagSingle))) {
				mode = isSet(flagLandscape) ? 3 : 1;
			}
		}
		primaryAdapter.mode = mode;
		// The grid comes from extraList with 7 columns, or from the service's items under
		// flagHasList, or else is removed and hidden.
		if (extraList != null) {
			secondaryAdapter = new MenuAdapter(this, 3, 13);
			secondaryAdapter.settings = extraList;
			setGridSize(7, KeyboardDrawer.voiceTableHalfHeight << 1);
		} else if (isSet(flagHasList)) {
			ObjectList items = ServiceJbKbd.instance == null ? new ObjectList() : ServiceJbKbd.instance.getItems();
			secondaryAdapter = new MenuAdapter(this, KeyboardDrawer.typeToggle, 21, items);
			updateLayout(items);
		} else {
			secondaryAdapter = null;
			setGridSize(0, 0);
		}
		listView.setAdapter(primaryAdapter);
		attachView();
	}
	/**
	 * Receives code 21 and 22 items from handleTag after the menu closes.
	 */
	private ActionHandler itemCallback;
	/**
	 * Attaches through the service when it exists, else through the keyboard view, then refreshes
	 * the root when a keyboard view is present.
	 */
	public void attachView() {
		if (ServiceJbKbd.instance == null) {
			// Without the service, JbKbdView.instance must be non-null.
			JbKbdView.instance.attachMenu(rootView, this);
		} else {
			ServiceJbKbd.instance.attachMenu(rootView, this);
		}
		if (KeyboardUtils.getKeyboardView() != null) {
			KeyboardUtils.getKeyboardView();
			JbKbdView.refresh(rootView);
		}
	}
	/**
	 * The title and the delete entry depend on the timestamp, 0 or more for a saved password; the
	 * view entry shows the masked word.
	 */
	public static void showPasswordMenu(ExtendedSuggestion item) {
		KbdPopupMenu menu = new KbdPopupMenu();
		menu.buildMenu(App.getStr(item.timestamp > -1 ? R.string.password_edit : R.string.password_save), null, null);
		if (item.timestamp >= 0) {
			menu.addResPayloadItem(R.string.password_delete, -1L, item);
		}
		menu.addLabeledItem(App.getStr(R.string.password_view) + " " + PasswordMasker.mask(item.word), 0L, item);
		menu.addResPayloadItem(R.string.password_view_label, 2L, item);
		menu.addResPayloadItem(R.string.password_view_plain, 1L, item);
		menu.setCallback(new PasswordMenuAction());
	}
	/**
	 * Opens an input dialog with empty text and the suggestion as its custom content.
	 */
	public static void showPasswordView(Context context, ExtendedSuggestion word) {
		DialogBuilder.forInput(context).setTitle(R.string.password_view_label)
		.setCustomContent(word).setInputText("").setCallback(new ServiceDialogListener()).show();
	}
	private KbdPopupMenu(Integer flags, Cursor cursor) {
		this(null, flags);
		setCursor(cursor);
	}
	/**
	 * Closes the old cursor before replacing it, then refreshes the list; an adapter created here
	 * is not refreshed.
	 */
	public final void setCursor(Cursor cursor) {
		boolean wasNull = false;
		if (primaryAdapter == null) {
			wasNull = true;
			primaryAdapter = new MenuAdapter(this);
		} else if (primaryAdapter.cursor != null) {
			primaryAdapter.cursor.close();
		}
		primaryAdapter.cursor = cursor;
		if (wasNull) {
			return;
		}
		primaryAdapter.notifyDataSetChanged();
	}
}
