/*
 * Builds and shows Android dialogs of five kinds (message, text input, single list, multi-choice
 * list and progress) from options stored under byte keys in the inherited map. Every button, item,
 * cancel and editor action is routed through onClick and onButtonClick to one stored listener.
 * Static factories fill in the type (option 11), the button style (option 7) and the content. show
 * builds the dialog at once when the context is an Activity. Otherwise it parks the builder in
 * DlgActivity.pendingBuilder and starts that activity, and attachActivity later calls back into
 * show. The dialog and host activity are held only through weak references, registered
 * DialogStateListeners receive numbered events as building and showing proceed, and progress
 * dialogs refresh through a repeating delayed message 500.
 */
package com.talrino.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrino.util.CopyableFlagMap;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.DebugLog;
import com.talrino.util.MessageListener;
import com.talrino.util.Pair;
import com.talrino.util.ProgressCounter;
import com.talrino.util.TextBuilder;
import com.talrino.util.WeakValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Option keys used here: 1 title, 2 message, 3 positive text, 4 negative text, 5 icon, 6 input
 * text, 7 button style, 8 listener, 9 items, 10 activity, 11 type, 12 input field, 13 row layout,
 * 14 custom content, 15 state listeners, 16 auto-dismiss delay, 17 dialog, 18 custom view, 19
 * checked positions, 20 theme, 21 progress counter, 22 neutral text, 24 input type.
 */
public final class DialogBuilder extends CopyableFlagMap<Byte> implements OnCancelListener, OnClickListener,
		OnDismissListener, OnShowListener, ButtonCallback, MessageListener {
	/**
	 * Initialized before the static block, since Java runs static initializers in textual order.
	 */
	private static int allowEmptyInputFlag = FlagSet.shiftAndGet(2);
	private static int ignoreCancelFlag;
	public static final int keepActivityFlag, fullscreenFlag, showSizesFlag, progressUpdateFlag;
	private static int hideKeyboardFlag, noSelectAllFlag;
	static final int extraFlag;

	/**
	 * Copied into every new builder by the constructor. Its option 7 = 2 makes the OK-only button
	 * style the default, and addListener and setOption write here.
	 */
	private static FlagMap defaultOptions;
	private static Context appContext;
	/**
	 * ChoiceAdapter writes each bound row's position and view here, so it holds the most recently
	 * bound row.
	 */
	Pair viewState = new Pair();
	/**
	 * Held weakly, so a builder that outlives its context does not keep it alive; getContext falls
	 * back to appContext when this is cleared.
	 */
	private WeakValue contextHolder;

	static {
		FlagSet.nextFlag();
		ignoreCancelFlag = FlagSet.nextFlag();
		keepActivityFlag = FlagSet.nextFlag();
		fullscreenFlag = FlagSet.nextFlag();
		showSizesFlag = FlagSet.nextFlag();
		progressUpdateFlag = FlagSet.nextFlag();
		hideKeyboardFlag = FlagSet.nextFlag();
		noSelectAllFlag = FlagSet.nextFlag();
		FlagSet.nextFlag();
		extraFlag = FlagSet.nextFlag();
		defaultOptions = new FlagMap(Byte.valueOf((byte) 7), Integer.valueOf(2));
	}

	/**
	 * Every constructor and factory ends here. Defaults are copied first, so the type written to
	 * option 11 and any later setter override them.
	 */
	private DialogBuilder(Context context, byte type) {
		if (defaultOptions != null) {
			this.copyFrom(defaultOptions);
		}
		if (context != null) {
			this.contextHolder = new WeakValue(context);
		}
		this.set(Byte.valueOf((byte) 11), Byte.valueOf(type));
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public DialogBuilder() {
		this(null, (byte) 1);
	}

	public DialogBuilder(Context context) {
		this(context, (byte) 1);
	}

	public final DialogBuilder setFlag(int flagValue) {
		this.getFlags().setBits(flagValue);
		return this;
	}

	@Override
	public final String getTypeName() {
		return "O_";
	}

	@Override
	public final String getStatPrefix() {
		return "FLAG_";
	}

	/**
	 * Style 5 adds no positive button and no default negative one. Option 16 = 900 schedules
	 * message 900 after 900 ms, and that message dismisses the dialog.
	 */
	public static final void showMessage(Context context, String message) {
		DialogBuilder.forConfirm(context).setMessage(message).setTitle(null).setButtonStyle(5)
				.setAndApply(Byte.valueOf((byte) 16), Integer.valueOf(900)).show();
	}

	public static final DialogBuilder forMessage(Object message) {
		return create(null, message, 3);
	}

	/**
	 * The constructor's default button style is replaced by buttons; for example, style 3 gives OK
	 * and Cancel.
	 */
	public static final DialogBuilder create(Context context, Object message, int buttons) {
		return new DialogBuilder(context, (byte) 1).setMessage(message).setButtonStyle(buttons);
	}

	public static final void showWithListener(Context context, Object message, ButtonCallback listener) {
		create(context, message, 3).setCallback(listener).show();
	}

	public static final void showWithListener(Context context, Object message, OnClickListener listener) {
		create(context, message, 3).setButtonListener(listener).show();
	}

	/**
	 * With ignoreCancelFlag set, both the back key and a Cancel click leave the callback
	 * unnotified.
	 */
	public static final void showIgnoringCancel(Context context, Object message, ButtonCallback listener) {
		create(context, message, 3).setCallback(listener).setFlag(ignoreCancelFlag).show();
	}

	public static final DialogBuilder forConfirm(Context context) {
		return new DialogBuilder(context, (byte) 1).setButtonStyle(2);
	}

	public static final DialogBuilder forProgress(Context context) {
		return new DialogBuilder(context, (byte) 5);
	}

	/**
	 * The style from create is overwritten by setButtonStyle(3). Option 18 makes buildDialog set
	 * customView as the dialog's view.
	 */
	public static void showWithView(Context context, Object message, View customView,
			ButtonCallback listener) {
		((DialogBuilder) create(context, message, 3).setButtonStyle(3).put(Byte.valueOf((byte) 18), customView))
				.setCallback(listener).show();
	}

	public static DialogBuilder showMessageOnly(Object message) {
		return showAndReturn(null, message);
	}

	/**
	 * Returns the builder so the caller can update or dismiss the dialog later; the result of show
	 * is not used, because it is null on the DlgActivity route.
	 */
	public static DialogBuilder showAndReturn(Context context, Object message) {
		DialogBuilder builder = DialogBuilder.forConfirm(context).setMessage(message);
		builder.show();
		return builder;
	}

	public static final DialogBuilder showWithTitle(Object title, Object message) {
		DialogBuilder builder = forConfirm(null).setTitle(title).setMessage(message);
		builder.show();
		return builder;
	}

	/**
	 * Resolves each id through the static appContext, so setAppContext must have been called
	 * first.
	 */
	public final DialogBuilder setItemResIds(Integer... resIds) {
		ArrayList<String> items = new ArrayList();
		for (Integer resId : resIds) {
			items.add(appContext.getString(resId));
		}
		return setItemList(items);
	}

	/**
	 * Arrays.asList wraps the array, so the list has a fixed size and follows later writes to the
	 * array.
	 */
	public final DialogBuilder setItems(String... items) {
		return (DialogBuilder) put(Byte.valueOf((byte) 9), Arrays.asList(items));
	}

	public final DialogBuilder setItemList(List items) {
		return (DialogBuilder) put(Byte.valueOf((byte) 9), items);
	}

	/**
	 * Type 2 with style 3 gives an EditText with OK and Cancel buttons.
	 */
	public static final DialogBuilder forInput(Context context) {
		return new DialogBuilder(context, (byte) 2).setButtonStyle(3);
	}

	public static final void showInput(Context context, Object title, String defaultValue,
			ButtonCallback callback) {
		// forInput creates type 2, the input-field type. The default text goes into option 6 and is
		// read once when the dialog is built.
		forInput(context).setTitle(title).setInputText(defaultValue).setCallback(callback).show();
	}

	public static final DialogBuilder forEmptyList(Context context) {
		return createList(context, null);
	}

	/**
	 * Type 4 with OK and Cancel. Item taps toggle checks, and only the buttons close the dialog.
	 */
	public static final DialogBuilder forMultiChoice(Context context) {
		return new DialogBuilder(context, (byte) 4).setButtonStyle(3);
	}

	public static final DialogBuilder forMultiChoiceItems(ArrayList items) {
		return forMultiChoice(null).setItemList(items);
	}

	/**
	 * Type 3 with style 5, so there is no OK button, and no Cancel either unless option 4 is set.
	 * An item tap closes the dialog and reports the tapped position as the id.
	 */
	private static DialogBuilder createList(Context context, ArrayList items) {
		return new DialogBuilder(context, (byte) 3).setItemList(items).setButtonStyle(5);
	}

	public static final void showListRes(Context context, String title, OnClickListener listener,
			Integer... resIds) {
		createList(context, null).setItemResIds(resIds).setTitle(title).setButtonListener(listener).show();
	}

	public static final void showList(Context context, String title, OnClickListener listener,
			String... items) {
		createList(context, null).setItems(items).setTitle(title).setButtonListener(listener).show();
	}

	public static final void showList(Context context, String title, ButtonCallback listener,
			String... items) {
		createList(context, null).setItems(items).setTitle(title).setCallback(listener).show();
	}

	public static final void showList(Context context, String title, ButtonCallback listener, ArrayList items) {
		createList(context, null).setItemList(items).setTitle(title).setCallback(listener).show();
	}

	public static final void showListWithItems(Context context, ArrayList items, String title,
			ButtonCallback listener) {
		createList(context, items).setTitle(title).setCallback(listener).show();
	}

	/**
	 * Appends to the listener list that defaultOptions holds under option 15, creating it on the
	 * first call; each builder's constructor copies from defaultOptions.
	 */
	public static final void addListener(DialogStateListener listener) {
		ArrayList listeners = null;
		Object val = DialogBuilder.defaultOptions.getOr(Byte.valueOf((byte) 15), null);
		if (val != null) {
			listeners = (ArrayList) val;
		} else {
			listeners = new ArrayList();
			DialogBuilder.defaultOptions.putValue(Byte.valueOf((byte) 15), listeners);
		}
		listeners.add(listener);
	}

	/**
	 * Sets a default in defaultOptions that each builder copies at construction; for example,
	 * option 20 sets the theme buildDialog uses.
	 */
	public static final void setOption(byte option, Object value) {
		DialogBuilder.defaultOptions.putValue(Byte.valueOf(option), value);
	}

	public final DialogBuilder setCustomContent(Object value) {
		return (DialogBuilder) this.put(Byte.valueOf((byte) 14), value);
	}

	public final Object getCustomContent() {
		return this.getOr(Byte.valueOf((byte) 14), null);
	}

	public final Object getCustomContent(Class clazz) {
		return this.getAs(Byte.valueOf((byte) 14), clazz);
	}

	/**
	 * Option 11 is set by every constructor: 1 message, 2 input, 3 list, 4 multi-choice, 5
	 * progress.
	 */
	public final byte getType() {
		return ((Byte) this.getAs(Byte.valueOf((byte) 11), Byte.class)).byteValue();
	}

	/**
	 * Lookup order: the DlgActivity host, then the context given at construction if still
	 * reachable, then the static appContext. The result is null only if all three are absent.
	 */
	public final Context getContext() {
		Context ctx = getActivity();
		if (ctx == null && this.contextHolder != null) {
			ctx = (Context) this.contextHolder.getValue();
		}
		if (ctx == null) {
			ctx = appContext;
		}
		return ctx;
	}

	/**
	 * TextBuilder.resolve turns the stored value into a String using the current context.
	 */
	public final String getText(byte option) {
		Object value = this.getOr(Byte.valueOf(option), null);
		return TextBuilder.resolve(this.getContext(), value);
	}

	/**
	 * setButtonListener and setCallback share option 8, so the last call wins. onButtonClick
	 * dispatches on which interface the stored object implements.
	 */
	public final DialogBuilder setButtonListener(OnClickListener listener) {
		this.set(Byte.valueOf((byte) 8), listener);
		return this;
	}

	public final DialogBuilder setCallback(ButtonCallback listener) {
		this.set(Byte.valueOf((byte) 8), listener);
		return this;
	}

	private EditText getInputField() {
		return (EditText) this.getAs(Byte.valueOf((byte) 12), EditText.class);
	}

	/**
	 * Pushes a changed title (option 1) or message (option 2) into an already built dialog; other
	 * options are only stored.
	 */
	private DialogBuilder applyToDialog(Byte option, Object value) {
		// Dialog views are touched only on the main thread. From other threads the value is
		// stored, but the visible dialog keeps its old text.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Dialog dialog = this.getDialog();
			if (dialog != null) {
				String text = TextBuilder.resolve(this.getContext(), value);
				// ProgressDialog extends AlertDialog, so progress dialogs also take message
				// updates here.
				if ((dialog instanceof AlertDialog) && option.byteValue() == 2) {
					((AlertDialog) dialog).setMessage(TextBuilder.resolve(this.getContext(), text));
				}
				if (option.byteValue() == 1) {
					dialog.setTitle(text);
				}
			}
		}
		return this;
	}

	/**
	 * Stores first, then applies. A null value removes the option, and null is then resolved as
	 * the text.
	 */
	public final DialogBuilder setAndApply(Byte option, Object value) {
		this.set(option, value);
		return this.applyToDialog(option, value);
	}

	public final DialogBuilder setTitle(Object title) {
		return setAndApply(Byte.valueOf((byte) 1), title);
	}

	/**
	 * A null value removes the key instead of storing null, so getOr later returns its fallback.
	 * Otherwise it returns what putValue returns.
	 */
	public final Pair set(Byte option, Object value) {
		Pair previous;
		if (value == null) {
			this.removeValue(option);
			previous = null;
		} else {
			previous = putValue(option, value);
		}
		return previous;
	}

	public final DialogBuilder setButtonStyle(int style) {
		this.set(Byte.valueOf((byte) 7), Integer.valueOf(style));
		return this;
	}

	public final DialogBuilder setMessage(Object message) {
		return (DialogBuilder) this.put(Byte.valueOf((byte) 2), message);
	}

	/**
	 * Before the dialog is built, this sets the initial field text. After a click, onButtonClick
	 * writes the typed text here, so callers can read it with getText((byte) 6).
	 */
	public final DialogBuilder setInputText(Object value) {
		return this.setAndApply(Byte.valueOf((byte) 6), value);
	}

	/**
	 * Receives button and list-item clicks. The id is either a negative BUTTON_* constant or an
	 * item position of zero or more.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		byte type = this.getType();
		// A negative click or cancel skips this branch, so it passes even when the input field is
		// empty.
		if (id != DialogInterface.BUTTON_NEGATIVE) {
			// In an input dialog, a non-negative click with an empty field is ignored unless
			// allowEmptyInputFlag is set.
			if ((type != 2) || (this.getInputField().length() > 0) || (this.isFlagSet(DialogBuilder.allowEmptyInputFlag))) {
				// in a multi-choice list an item tap toggles its check mark instead of closing
				if (this.getType() == 4) {
					// A positive button click (id -1) in a multi-choice dialog falls through to
					// onButtonClick; only item positions toggle.
					if (id >= 0) {
						ListView lv = ((AlertDialog) dialog).getListView();
						lv.setItemChecked(id, !lv.isItemChecked(id));
						return;
					}
				}
				onButtonClick(id, this);
				return;
			} else {
				return;
			}
		}
		// Negative clicks and cancels skip both the empty-input check and the multi-choice toggle.
		this.onButtonClick(id, this);
	}

	/**
	 * Called with the DlgActivity that show started. Storing it first makes getContext return an
	 * Activity, so this show call builds the dialog instead of starting another activity.
	 */
	final void attachActivity(DlgActivity activity) {
		this.set(Byte.valueOf((byte) 10), new WeakReference(activity));
		this.show();
	}

	/** Shows the counter's progress, kept under option, while the dialog is up. */
	public final DialogBuilder setProgressVisible(Byte option, ProgressCounter counter) {
		// onMessage(500) reads its counter from option 21 via getOrCreate, so option 21 is the key
		// it tracks; updates run only while progressUpdateFlag is set.
		this.set(option, counter);
		this.enableFlag(DialogBuilder.progressUpdateFlag);
		return this;
	}

	/**
	 * The positions in option 19: the list set before a show, or the checked ones of the states
	 * that a button click stored there.
	 */
	static ArrayList toPositions(Object checked) {
		// A List stored before show is returned as it is, and null stays null. Example: states
		// {0:true, 2:false, 3:true} give [0, 3].
		if (!(checked instanceof SparseBooleanArray))
			return (ArrayList) checked;
		SparseBooleanArray states = (SparseBooleanArray) checked;
		ArrayList positions = new ArrayList();
		for (int i = 0; i < states.size(); i++)
			if (states.valueAt(i))
				positions.add(Integer.valueOf(states.keyAt(i)));
		return positions;
	}

	public final DialogBuilder showWithCallback(ButtonCallback listener) {
		return this.setCallback(listener).show();
	}

	/**
	 * Called only from show on its Activity branch. Listener event 4 fires before an alert is
	 * built and event 1 just before create; progress dialogs fire neither.
	 */
	private Dialog buildDialog() {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = null;
		// Progress dialogs start at 0 of 100 in horizontal style, so onMessage can set the
		// counter's percent directly.
		if (this.getType() == 5) {
			{ 
				ProgressDialog progressDialog = new ProgressDialog(this.getContext());
				dialog = progressDialog;
				progressDialog.setProgress(0);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(100);
			}
		} else {
			this.notifyListeners((byte) 4);
			
			int themeId = 0;
			// Default theme by API level: Holo dialog from 11, Material light alert from 21, and
			// none below 11. Option 20 overrides it.
			if (Build.VERSION.SDK_INT >= 11) {
				themeId = android.R.style.Theme_Holo_Dialog;
			}
			if (Build.VERSION.SDK_INT >= 21) {
				themeId = android.R.style.Theme_Material_Light_Dialog_Alert;
			}

			themeId = this.getInt(Byte.valueOf((byte) 20), Integer.valueOf(themeId));

			if (Build.VERSION.SDK_INT >= 11) {
				builder = new AlertDialog.Builder(this.getContext(), themeId);
			} else {
				builder = new AlertDialog.Builder(this.getContext());
			}
			if (this.getType() == 2) {
				EditText input = new EditText(this.getContext());
				// The input type comes from option 24 and defaults to 1, which is
				// InputType.TYPE_CLASS_TEXT.
				Integer inputType = this.getInt(Byte.valueOf((byte) 24), Integer.valueOf(1));
				input.setInputType(inputType.intValue());
				input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				input.setOnEditorActionListener(new EditorActionHandler(this));
				Object value = this.removeValue(Byte.valueOf((byte) 6));
				input.setText(TextBuilder.toText(value));
				// Selecting all of the default text lets the first keystroke replace it.
				if (!(this.isFlagSet(DialogBuilder.noSelectAllFlag))) {
					if (input.length() > 0) {
						input.setSelection(0, input.length());
					}
				}
				// Kept under option 12 so that onClick, onButtonClick and the keyboard hiding can
				// read the field.
				this.set(Byte.valueOf((byte) 12), input);
				builder.setView(input);
			} else if (this.getType() == 3 || this.getType() == 4) {
				ListAdapter adapter = null;
				// Option 9 may hold a ListAdapter, used as it is, or a List or String[], wrapped
				// in a ChoiceAdapter; any other value leaves the adapter null.
				Object data = this.getOr(Byte.valueOf((byte) 9), null);
				List list = null;
				if (data instanceof ListAdapter) {
					adapter = (ListAdapter) data;
				} else {
					if (data instanceof List) {
						list = (List) data;
					} else if (data instanceof String[]) {
						list = Arrays.asList((String[]) data);
					}
					if (list != null) {
						int res = android.R.layout.simple_list_item_1;
						if (this.getType() == 4) {
							res = android.R.layout.simple_list_item_multiple_choice;
						}
						// Option 13 replaces the default row layout for both list types.
						res = ((Integer) this.getAsOr(Byte.valueOf((byte) 13),
								Integer.class, Integer.valueOf(res))).intValue();
						adapter = new ChoiceAdapter(this, this.getContext(), res, list);
					}
				}
				// Item taps reach onClick with the tapped position as the id.
				builder.setAdapter(adapter, this);
			}
			// For type 2, this replaces the input field, since both go through setView.
			View customView = (View) this.getAs(Byte.valueOf((byte) 18), View.class);
			if (customView != null) {
				builder.setView(customView);
			}
			// Option 5 accepts a drawable resource id or a Drawable; any other value adds no icon.
			Object icon = this.getOr(Byte.valueOf((byte) 5), null);
			builder.setTitle(this.getText((byte) 1));
			if (icon instanceof Integer) {
				builder.setIcon(((Integer) icon).intValue());
			}
			if (icon instanceof Drawable) {
				builder.setIcon((Drawable) icon);
			}
			// Button styles: 1 Yes/No, 2 OK, 3 OK/Cancel, 4 Cancel, 5 none. Option 3 text replaces
			// the positive label, but styles 4 and 5 never get a positive button, whatever option
			// 3 holds.
			String positiveButtonText = null;
			Integer buttonStyle = (Integer) this.getAs(Byte.valueOf((byte) 7), Integer.class);
			if ((buttonStyle != null) && (buttonStyle.intValue() != 5) && (buttonStyle.intValue() != 4)) {
				positiveButtonText = this.getText((byte) 3);
				if ((positiveButtonText == null) || (positiveButtonText.length() <= 0)) {
					switch (buttonStyle.intValue()) {
					case 1:
						positiveButtonText = this.getContext().getString(android.R.string.yes);
						break;
					case 2:
					case 3:
						positiveButtonText = this.getContext().getString(android.R.string.ok);
						break;
					default:
						positiveButtonText = null;
						break;
					}
				}
			}
			if (positiveButtonText != null) {
				builder.setPositiveButton(positiveButtonText, this);
			}
			// Option 4 text adds a negative button under any style, even style 5. Without it,
			// styles 1, 3 and 4 get their default label.
			String cancelText = this.getText((byte) 4);
			String negativeButtonText = null;
			if ((cancelText == null) || (cancelText.length() <= 0)) {
				buttonStyle = (Integer) this.getAs(Byte.valueOf((byte) 7), Integer.class);
				if (buttonStyle != null) {
					switch (buttonStyle.intValue()) {
						case 1:
							negativeButtonText = this.getContext().getString(android.R.string.no);
							break;
						case 3:
						case 4:
							negativeButtonText = this.getContext().getString(android.R.string.cancel);
					}
				}
			} else {
				negativeButtonText = cancelText;
			}
			if (negativeButtonText != null) {
				builder.setNegativeButton(negativeButtonText, this);
			}
			// The neutral button appears only when option 22 is set; its click reaches onClick as
			// BUTTON_NEUTRAL.
			String neutralText = this.getText((byte) 22);
			if (neutralText != null) {
				builder.setNeutralButton(neutralText, this);
			}
			this.notifyListeners((byte) 1);
			dialog = builder.create();
			if (this.getType() == 4) {
				ListView listView = dialog.getListView();
				// The no-op item listener replaces the click handling installed by the builder, so a
				// tap toggles the check mark and leaves the dialog open.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setOnItemClickListener(new NoOpItemClickListener());
				// ChoiceAdapter removes option 19 when it is constructed, so this loop applies
				// preset checks only when option 9 held a ListAdapter.
				ArrayList checked = toPositions(this.getOr(Byte.valueOf((byte) 19), null));
				if (checked != null) {
					for (Iterator iterator = checked.iterator(); iterator.hasNext();) {
						Integer i = (Integer) iterator.next();
						listView.setItemChecked(i.intValue(), true);

					}
				}
			}
		}
		// Any option 2 value becomes the message, for alert and progress dialogs alike. A touch
		// outside cancels, and onCancel treats that as a negative click.
		if (dialog != null) {
			dialog.setMessage(this.getText((byte) 2));
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.setTitle(this.getText((byte) 1));
		return dialog;
	}

	/**
	 * Returns this when the dialog is shown directly, or null when it is routed through
	 * DlgActivity.
	 */
	public final DialogBuilder show() {
		DialogBuilder builder;
		// Without an Activity context there is no window to attach a dialog to, so the else branch
		// goes through DlgActivity.
		if ((this.getContext() instanceof Activity)) {
			Dialog dialog = this.buildDialog();
			// Only a weak reference is kept, so getDialog returns null once the dialog has been
			// collected.
			this.set(Byte.valueOf((byte) 17), new WeakReference(dialog));
			dialog.setOnShowListener(this);
			dialog.setOnCancelListener(this);
			// onDismiss is registered only on API 17 and above, and its body is empty.
			if (Build.VERSION.SDK_INT >= 17) {
				dialog.setOnDismissListener(this);
			}
			dialog.setCancelable(true);
			// In an input dialog the keyboard is shown unless hideKeyboardFlag is set. In every
			// other case it is hidden.
			if ((this.getType() == 2) && (!this.isFlagSet(DialogBuilder.hideKeyboardFlag))) {
				dialog.getWindow()
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} else {
				dialog.getWindow()
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			dialog.show();
			// The layout is applied after show because the window is sized only once it is shown.
			if (this.isFlagSet(DialogBuilder.fullscreenFlag)) {
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Option 16 is the auto-dismiss delay in milliseconds; 0 or an absent value disables
			// it.
			Integer delay = (Integer) this.getAsOr(Byte.valueOf((byte) 16), Integer.class,
					Integer.valueOf(0));
			if (delay.intValue() > 0) {
				MessageListener.registry.sendDelayed(900, this, delay.longValue());
			}
			// Starts the progress refresh loop at once; onMessage then reschedules itself every
			// 500 ms.
			if (this.getType() == 5) {
				this.onMessage(500);
			}
			builder = this;
		} else {
			// without an activity context the dialog is shown from a separate DlgActivity
			Context context = this.getContext();
			Intent intent = new Intent(context, DlgActivity.class).setFlags(279511040);
			// pendingBuilder is a single static slot, so a second call here replaces the first
			// builder in it.
			DlgActivity.pendingBuilder = this;
			// Event 2 marks the route through the host activity; no dialog exists yet at this
			// point.
			this.notifyListeners((byte) 2);
			context.startActivity(intent);
			builder = null;
		}
		return builder;
	}

	/**
	 * Returns false only when no listener list is stored. Cleared weak entries and objects of
	 * other types are skipped.
	 */
	protected final boolean notifyListeners(byte id) {
		ArrayList list = (ArrayList) this.getOr(Byte.valueOf((byte) 15), null);
		boolean result;
		if (list == null) {
			result = false;
		} else {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				DialogStateListener listener = null;
				if ((o instanceof WeakReference)) {
					listener = (DialogStateListener) ((WeakReference) o).get();
				} else if ((o instanceof DialogStateListener)) {
					listener = (DialogStateListener) o;
				}
				if (listener != null) {
					listener.onDialogEvent(id, this);
				}
			}
			result = true;
		}
		return result;
	}

	public final Pair getViewState() {
		return this.viewState;
	}

	/**
	 * Null before the first show and after the dialog has been collected.
	 */
	public final Dialog getDialog() {
		WeakReference ref = (WeakReference) this.getAs(Byte.valueOf((byte) 17), WeakReference.class);
		return ref == null ? null : (Dialog) ref.get();
	}

	public final boolean isDialogShowing() {
		Dialog dialog = this.getDialog();
		return (dialog != null) && (dialog.isShowing());
	}

	/**
	 * Uses cancel rather than dismiss, so onCancel runs and the listener gets a negative click
	 * unless ignoreCancelFlag is set. Exceptions are logged, not thrown.
	 */
	public final void dismissDialog() {
		Dialog dialog = null;
		try {
			dialog = this.getDialog();
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.cancel();
			}
		} catch (Throwable th) {
			DebugLog.logError(th);
		}
	}

	/**
	 * Handles two delayed messages: 900 from show's auto-dismiss and 500 for the progress refresh.
	 */
	@Override
	public final void onMessage(int id) {
		if (id == 900) {
			this.dismissDialog();
		}
		// The loop stops once the flag is clear or the dialog is no longer showing, because it is
		// rescheduled only inside this branch.
		if ((id == 500) && (this.isFlagSet(DialogBuilder.progressUpdateFlag)) && (this.isDialogShowing())) {
			this.applyToDialog(Byte.valueOf((byte) 1), this.getText((byte) 1));
			if (!(this.isFlagSet(DialogBuilder.showSizesFlag))) {
				this.applyToDialog(Byte.valueOf((byte) 2), this.getText((byte) 2));
			}
			// Reads option 21, creating an empty counter if none was stored.
			ProgressCounter counter = (ProgressCounter) this
					.getOrCreate(Byte.valueOf((byte) 21), ProgressCounter.class);
			ProgressDialog dialog = (ProgressDialog) this.getDialog();
			if (dialog != null) {
				// A total of 0 or less switches the dialog to indeterminate mode.
				boolean indeterminate = counter.getTotal() <= 0L;
				if (indeterminate != dialog.isIndeterminate()) {
					dialog.setIndeterminate(indeterminate);
				}
				int percent = counter.getPercent();
				// Writes only when the percent has changed, so the size text also updates only
				// then.
				if ((!indeterminate) && (percent != dialog.getProgress())) {
					dialog.setProgress(counter.getPercent());
					// applyToDialog does not store its value, so option 2 keeps the base message
					// and sizes are never appended twice. Example: message Copying gives Copying
					// followed by count and total, each formatted and joined by a slash.
					if (this.isFlagSet(DialogBuilder.showSizesFlag)) {
						String msg = this.getText((byte) 2);
						StringBuffer sb = new StringBuffer();
						if ((msg != null) && (!msg.isEmpty())) {
							sb.append(msg).append(' ');
						}
						sb.append(ProgressCounter.formatSize(counter.getCount()) + "/"
								+ ProgressCounter.formatSize(counter.getTotal()));
						this.applyToDialog(Byte.valueOf((byte) 2),
								sb.toString());
					}
				}
			}
			MessageListener.registry.sendDelayed(500, this, 500L);
		}
	}

	/**
	 * The back key and outside touches arrive here and are treated as BUTTON_NEGATIVE.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Null until attachActivity runs, and again after the activity has been collected.
	 */
	public final DlgActivity getActivity() {
		return (DlgActivity) this.getWeak(Byte.valueOf((byte) 10));
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Common exit for every button click, item click and cancel. The builder argument is not used;
	 * this is passed on instead.
	 */
	@Override
	public final void onButtonClick(int id, DialogBuilder builder) {
		// Saves the typed text to option 6 before anything else, even for a cancel that
		// ignoreCancelFlag then swallows.
		if (this.getType() == 2) {
			this.setAndApply(Byte.valueOf((byte) 6), this.getInputField().getText()
					.toString());
		}
		// When ignoreCancelFlag is set, cancel and negative clicks do nothing, and the callback is
		// never told.
		if ((id != DialogInterface.BUTTON_NEGATIVE) || (!(this.isFlagSet(DialogBuilder.ignoreCancelFlag)))) {
			// Stores the live check states in option 19; toPositions turns them into a position
			// list for a later show.
			if (this.getType() == 4) {
				Dialog dialog = this.getDialog();
				if ((dialog instanceof AlertDialog)) {
					ListView lv = ((AlertDialog) dialog).getListView();
					this.set(Byte.valueOf((byte) 19), lv.getCheckedItemPositions());
				}
			}
			// Uses appContext to get the input service. Any failure, including a missing
			// appContext, is printed and ignored.
			if (this.getType() == 2) {
				try {
					InputMethodManager imm =
							(InputMethodManager) DialogBuilder.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getInputField().getWindowToken(), 0);
				} catch (Throwable ignored) {
					ignored.printStackTrace();
				}
			}
			// The host DlgActivity is finished unless keepActivityFlag is set.
			if ((!(this.isFlagSet(DialogBuilder.keepActivityFlag)))
					&& (this.getActivity() != null)) {
				this.getActivity().finish();
			}
			// The dialog is dismissed before the listener runs, so the listener sees a closed
			// dialog. With no stored listener, the click only closes it.
			Object listener = this.getOr(Byte.valueOf((byte) 8), null);
			if (this.isDialogShowing()) {
				this.getDialog().dismiss();
			}
			if ((listener instanceof OnClickListener)) {
				((OnClickListener) listener).onClick(this.getDialog(), id);
			} else if ((listener instanceof ButtonCallback)) {
				((ButtonCallback) listener).onButtonClick(id, this);
			}
		}
	}

	/**
	 * Event 5 fires once the dialog window is shown.
	 */
	@Override
	public final void onShow(DialogInterface dialog) {
		this.notifyListeners((byte) 5);
	}

	public static final Context getAppContext() {
		return DialogBuilder.appContext;
	}

}
