/*
 * Shows a horizontal, scrollable strip of candidate buttons for the keyboard, either placed inside
 * a keyboard view or in its own overlay window. Word suggestions from setCandidates and stored
 * passwords from showPasswordCandidates become KeyItem lists that setCandidateList turns into
 * TextViews. Existing child views are reused, and surplus ones are hidden. Each view keeps its
 * KeyItem as its tag, and onCandidateClick acts on that item's code. The state given by callers
 * (mCandState) decides whether real items or a fixed set of editing actions are shown, and
 * attachTo decides where the strip lives.
 */
package com.talrino.JbakKeyboare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.talrino.cache.ShapeStateDrawable;
import com.talrino.cache.StyledShape;
import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dict.SuggestionList;
import com.talrino.dict.Suggestion;
import com.talrino.dict.SuggestionUtils;
import com.talrino.dlg.DialogBuilder;
import com.talrino.store.PasswordMasker;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.SqlQuery;
import com.talrino.util.TextBuilder;
import com.talrino.util.ViewUtils;
import com.talrino.util.WeakValue;

@SuppressLint("NewApi")
public class JbCandView extends RelativeLayout
{
	public static final String							bullet			= "\u2022";
	/** Label of the key made by KeyItem.createKey(8). */
	static String										itemLabel;

	static
	{
		App.getRes().getDimensionPixelSize(R.dimen.min_cand_height_full_view);
	}

	/**
	 * Mode last passed to attachTo; 0 means detached. hide resets it so that the next attachTo
	 * call places the strip again.
	 */
	private int											mDisplayMode	= 0;
	/**
	 * Read once in init; values 1 and 2 make buildLabel shorten or restyle candidates that extend
	 * the typed prefix.
	 */
	private int mAutocompleteMode = 0;

	LinearLayout										mCompletionsLayout;

	private HorizontalScrollView						mScrollView;
	/**
	 * Shorter screen side minus 10 px, used as each candidate's maximum width so that a long word
	 * still fits in portrait; for example, a 1080x1920 display gives 1070.
	 */
	private int											mMaxWidth		= 0;
	/**
	 * Natural height of a sample candidate, used as the strip height when it is attached.
	 */
	private int											mRowHeight;

	/**
	 * State set by callers: 3 builds the password list, -100 replaces items with editing actions,
	 * and -101 consumes the first item as a label.
	 */
	int													mCandState		= 0;
	private boolean										mPasswordVisible = false;
	/**
	 * Keyboard view set by attachTo; it is read through WeakValue and checked for null before use.
	 */
	private WeakValue									mKeyboardViewRef	= new WeakValue(null);
	/**
	 * Reused for every text-bounds measurement, so no Rect is allocated per candidate.
	 */
	private Rect										mTmpRect		= new Rect();
	/**
	 * True when the last list shown had no real candidates, either because it was empty or because
	 * the state was -100.
	 */
	boolean												mbEmpty			= false;

	private TextView									mLeftCandView;

	private ImageView									mRightButton;

	private TextStyle									mTextApplier;

	/**
	 * Items currently shown, in the same order as the visible child views.
	 */
	ObjectList	mItems;

	/**
	 * Word of a suggestion scored 1 or 1000 from the latest setCandidates call; buildLabel
	 * compares other candidates against it.
	 */
	private String										mPrefix;

	/**
	 * Last password passed in, reused when visibility is toggled or the password is saved.
	 */
	private String mCurrentPassword;

	public JbCandView(Context context)
	{
		super(context);
		init();
	}

	final void init()
	{
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(App.getContext());
		inflater.inflate(R.layout.candidates, this);
		setId(R.id.jb_candView);
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroll);

		mCompletionsLayout = (LinearLayout) findViewById(R.id.completions);
		KeyboardUtils.getDrawableCache();
		ViewUtils.setBackgroundCompat(mCompletionsLayout, KeyboardSkin.buildColorPair(true).toDrawable());
		mLeftCandView = (TextView) findViewById(R.id.cand_left);
		mLeftCandView.setVisibility(View.GONE);
		mLeftCandView.setOnClickListener(mClickListener);
		mLeftCandView.setOnLongClickListener(mLongClickListener);
		mRightButton = (ImageView) findViewById(R.id.cand_right);
		mRightButton.setPadding(App.padding, App.padding, App.padding, App.padding);
		mRightButton.setImageResource(R.drawable.sym_keyboard_menu);
		applyTheme(mRightButton);
		mRightButton.setColorFilter(KeyboardUtils.getDrawableCache().getColor(false));
		mRightButton.setOnClickListener(new ToggleClickListener());

		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		
		// Read only here, so a changed preference takes effect only after init runs again.
		mAutocompleteMode = AppPrefs.getOrOpenPrefs().getInt("pref_autocomplete_words", 0);

		Point outSize = new Point();
		
		// API 13 and later report the size through getSize; older releases only offer the separate
		// width and height getters.
		if(Build.VERSION.SDK_INT >= 13)
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(outSize);
		else
		{
			outSize.x = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			outSize.y = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		}
		mMaxWidth = Math.min(outSize.x, outSize.y) - 10;
		mTextApplier = KeyboardSkin.instance.createMainParams();
		// A saved font setting overrides the skin's default text parameters.
		if(AppPrefs.getOrOpenPrefs().contains("pAcFont"))
		{
			mTextApplier.loadFromPrefs("pAcFont");
		}

		// mTextApplier must already exist because createCandidateView applies it. Measuring with
		// unspecified specs (0, 0) gives the sample's natural height.
		TextView sample = createCandidateView(new KeyItem("M"));
		sample.measure(0, 0);
		mRowHeight = sample.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public final void showPasswordCandidates(String password, int state)
	{
		mCurrentPassword = password;
		mCandState = state;
		// Any other state only records the password and state without rebuilding the strip.
		if(state != 3)
			return;
		ObjectList list = new ObjectList();
		SuggestionList suggestions = KeyboardUtils.getEditorInstance().lookup(password);
		if(!TextUtils.isEmpty(mCurrentPassword))
		{
			// While hidden, a code 1 item offers to show the password. Once visible, the password
			// itself appears with code 3, which onCandidateClick leaves to its default branch.
			if(!mPasswordVisible)
				list.add(new KeyItem(1, R.drawable.sym_keyboard_show_password,
						App.getStr(R.string.show_password)));
			else
				list.add(new KeyItem(3, R.drawable.sym_keyboard_show_password, password));
			// Position of the typed password among the stored ones, -1 if absent
			int index = -1;
			// Linear scan for the first stored word equal to the typed password; for example, a
			// match on the second entry gives index 1, and then no save item is offered.
			if(password != null)
			{
				int pos = 0;
				for(Suggestion stored : (Iterable<Suggestion>) suggestions)
				{
					if(password.equals(stored.word))
					{
						index = pos;
						break;
					}
					pos++;
				}
			}
			if(index < 0)
			{
				list.add(new KeyItem(25, R.drawable.sym_keyboard_plus,
						App.getStr(R.string.save_password)));
			}
		}
		// One code 4 item per stored entry, labelled from its payload. The casts rely on lookup
		// returning ExtendedSuggestions whose payload is a PasswordMasker.
		for(Suggestion s: (Iterable<Suggestion>) suggestions)
			list.add(new KeyItem(4, 0,((PasswordMasker)((ExtendedSuggestion)s).payload).getString("label"), (ExtendedSuggestion) s));
		releaseView();
		setCandidateList(list);
	}

	public final void setCandidates(SuggestionList suggestions, int state)
	{
		mCandState = state;

		// A null or empty list reaches setCandidateList as null, which then shows the editing
		// actions.
		if(suggestions == null || suggestions.size() == 0)
		{
			setCandidateList((ObjectList) null);
			return;
		}

		
		// Bit 8 in the first suggestion's flags prepares the list for two rows in fullscreen or one
		// otherwise. It also switches to state -100, so setCandidateList shows the editing actions
		// instead of these items.
		if(FlagSet.hasBits(((Suggestion) suggestions.get(0)).flags, 8))
		{
			SuggestionUtils.prepare(suggestions, KeyboardUtils.getKeyboardView().isFullscreen() ? 2 : 1);
			mCandState = -100;
		}
		// Reset on every call; when several suggestions score 1 or 1000, the last one wins.
		mPrefix = null;
		ObjectList list = new ObjectList();
		for(Suggestion s: (Iterable<Suggestion>) suggestions)
		{
			if(s.score == 1 || s.score == 1000)
				mPrefix = s.word;
			list.addNonNull(KeyItem.fromClipItem(s));
		}
		setCandidateList(list);
	}
	
	/**
	 * Gives a view the themed state background, and also the themed text color if it is a
	 * TextView; null is ignored.
	 */
	public static void applyTheme(View v)
	{
		if(v != null)
		{
			KeyboardUtils.getDrawableCache();
			ViewUtils.setBackgroundCompat(v, KeyboardSkin.buildColorPair(false).toStateDrawable());
			if(v instanceof TextView)
				((TextView) v).setTextColor(KeyboardUtils.getDrawableCache().getColor(false));
		}
	}

	/**
	 * Items whose payload is not a Suggestion keep their label unchanged. Otherwise, a label that
	 * starts with mPrefix (case-sensitive) but is not equal to it ignoring case is changed. With
	 * prefix "hel" and label "hello", mode 1 gives "_lo", and mode 2 gives "hello" with "hel"
	 * drawn at 60% size.
	 */
	private CharSequence buildLabel(KeyItem keyItem)
	{
		CharSequence label = keyItem.label;
		if(!(keyItem.payload instanceof Suggestion)) return label;
		
		CharSequence out = keyItem.label;
		if((mAutocompleteMode == 1 || mAutocompleteMode == 2) && !TextUtils.isEmpty(mPrefix)
				&& out != null
				&& out.toString().compareToIgnoreCase(mPrefix) != 0
				&& out.toString().startsWith(mPrefix))
		{
			if(mAutocompleteMode==2)
			{
				CharSequence prefix = mPrefix;
				CharSequence completion = keyItem.label.substring(mPrefix.length());
			
				SpannableStringBuilder styled = new SpannableStringBuilder(prefix);
				styled.append(completion);
				int len = prefix.length();
				int end = styled.length();
				int offset = 0;
				float textScaleX = 0.6f;
				int flags = 0;
			
				// The already typed prefix is drawn smaller than the completion
				styled.setSpan(new RelativeSizeSpan(textScaleX), offset, offset + len, flags);
				out = styled.subSequence(0, styled.length());
			}
			else
				out = "_"+keyItem.label.substring(mPrefix.length());
		}
		return out;
	}

	final void onCandidateClick(View v)
	{

		// Nothing happens without a running service or a KeyItem tag.
		if(ServiceJbKbd.instance == null || ((KeyItem) v.getTag()) == null)
			return;
		KeyItem key = (KeyItem) v.getTag();
		switch (key.code)
		{
			// Flips visibility and rebuilds the password list in state 3.
			case 1:
				mPasswordVisible = !mPasswordVisible;
				showPasswordCandidates(mCurrentPassword, 3);
				break;
			case 4:
				ServiceJbKbd.instance.pickSuggestion((Suggestion)key.payload, 3);
				break;
			// Shows the label in a popup over the keyboard view if that view is still referenced,
			// then picks the suggestion.
			case 12:
				if(mKeyboardViewRef.getValue() != null)
					KeyboardPopup.getInstance(App.getContext()).showText((View) mKeyboardViewRef.getValue(), key.label);
				ServiceJbKbd.instance.pickSuggestion((Suggestion)key.payload, 0);
				break;
			case 19:
				KbdPopupMenu.showWordSuggestions((Suggestion)key.payload);
				break;
			case 20:
				ServiceJbKbd.sendSuggestion((Suggestion)key.payload);
				break;
			case 21:
				ServiceJbKbd.instance.inputHandler.commitCompletion((CompletionInfo) key.getPayloadAs(CompletionInfo.class));
				break;
			case 23:
				KeyboardUtils.handleKeyCode(((Integer) key.getPayloadAs(Integer.class)).intValue());
				break;
			// Unless the mode checker reports unlimited, the rows returned by the password query
			// are counted. An empty cursor leaves the count at 0 because getCount is read only
			// after moveToFirst succeeds.
			case 25:
				if(!KbdModeChecker.isUnlimited())
				{
					int stored = 0;
					Database editor = KeyboardUtils.getEditorInstance();
					Cursor cursor = new SqlQuery("tablePasswords").where().match("len", 1).queryDatabase(editor.db);
					if(cursor != null)
					{
						if(cursor.moveToFirst())
							stored = cursor.getCount();
						cursor.close();
					}
					// Only a limited number of passwords may be saved
					if(stored >= 2)
					{
						DialogBuilder.forMessage(App.getStr(R.string.passwords_limit)).setButtonListener(new ResetDialogListener()).show();
						break;
					}
				}
				// Opens the save menu for the current password, wrapped as a suggestion with score
				// 1000.
				KbdPopupMenu.showPasswordMenu(new ExtendedSuggestion(mCurrentPassword, 1000));
				break;
			default:
				break;
		}
	}

	public final void setCandidateList(ObjectList l)
	{
		
		if(mCompletionsLayout == null)
			return;
		// Scrolls back to the start so that the new list is seen from its first item.
		mScrollView.scrollTo(0, 0);
		// In state -101 the first item only supplies the label for the key from
		// KeyItem.createKey(8) and is removed before display. A list holding just that item leaves
		// the current views unchanged; without items the editing actions are shown.
		if (mCandState == -101 && l != null && !l.isEmpty()){
			mRightButton.setImageResource(R.drawable.sym_keyboard_clear);
			itemLabel = ((KeyItem) l.get(0)).label;
			if (l.size() ==1)
				return;
			l.remove(0);
		}
		mbEmpty= l == null || l.isEmpty() || mCandState == -100;
		mItems = mbEmpty?new ObjectList():l;
		
		// Without candidates the line shows the editing actions
		if(mItems.isEmpty() || mCandState == -100)
		{
			// Because mbEmpty holds in state -100, mItems is a fresh empty list here, so only the
			// actions appear. Each action is a code 23 item whose payload is the key code passed
			// to KeyboardUtils.handleKeyCode.
			ObjectList items = mItems;
			JbKbdView kv = (JbKbdView) WeakValue.readValue(mKeyboardViewRef);
			ObjectList infoItems = new ObjectList(
					new KeyItem(23, R.drawable.sym_keyboard_voice_input, bullet, -501),
					new KeyItem(23, R.drawable.sym_keyboard_copy, bullet, -504),
					new KeyItem(23, R.drawable.sym_keyboard_paste, bullet, -502),
					new KeyItem(23, R.drawable.sym_keyboard_edit, bullet, -25));
			// Keyboard type 2 also offers a dictionary download action.
			if(JbKbdView.getKeyboardType() == 2)
				infoItems
					.add(new KeyItem(23, 0, TextBuilder.toText(R.string.download_dictionary), -10006));
			// Copy and cut are added only when the keyboard view is hosted by the service and text
			// is selected.
			if(kv != null && kv.hostContext instanceof ServiceJbKbd && ServiceJbKbd.instance.inputHandler.textBuffer.getSelectionLength()>0)
				infoItems
					.addAllNonNull(new KeyItem(23, R.drawable.sym_keyboard_copy, bullet, -320),
							new KeyItem(23, R.drawable.sym_keyboard_cut, bullet, -322));
			items.addAll(0, infoItems);
		}
		// Existing children are relabelled and shown, and new views are created only past the
		// current child count.
		int count = mCompletionsLayout.getChildCount();
		int i = 0;
		for(KeyItem item: (Iterable<KeyItem>) mItems)
		{
			// A null label ends the loop; that item and all later ones stay hidden along with the
			// unused views.
			if(item.label == null)
				break;
			TextView chView;
			if(i < count)
			{
				chView = (TextView) mCompletionsLayout.getChildAt(i);
				chView.setVisibility(View.VISIBLE);
				chView.setText(buildLabel(item));
			}
			else
			{
				chView = createCandidateView(item);
				mCompletionsLayout.addView(chView);
			}

			if(mTextApplier != null)
				mTextApplier.applyTo(chView);
			chView.setTag(item);
			// Passed as the flag for both the text color and the tinted icon lookup.
			boolean isLeftCand = chView != mLeftCandView;
			chView.setTextColor(KeyboardUtils.getDrawableCache().getColor(isLeftCand));
			if(chView.getBackground() instanceof ShapeStateDrawable)
			{
				((ShapeStateDrawable) chView.getBackground())
						.getShape()
						.setBorderColors(
								i == 0 ? 12345678 : KeyboardUtils.getDrawableCache()
										.getColor(isLeftCand), 12345678, 12345678,
								12345678);
			}
			// An icon is used only for a positive iconId. A null icon also clears any icon left on
			// a reused view.
			BitmapDrawable icon = chView.getTag() instanceof KeyItem && ((KeyItem) chView.getTag()).iconId > 0 ? KeyboardUtils.getDrawableCache().getTintedDrawable(
					((KeyItem) chView.getTag()).iconId, isLeftCand) : null;
			chView.setCompoundDrawables(icon, null, null, null);
			String txt = chView.getText().toString();
			chView.getPaint().getTextBounds(txt, 0, txt.length(), mTmpRect);
			int w = mTmpRect.width();
			if(chView == mLeftCandView)
				w += chView.getPaddingLeft() + chView.getPaddingRight();
			++i;
		}
		// Surplus views are hidden rather than removed, so later, longer lists can reuse them.
		for(; i < count; ++i)
			mCompletionsLayout.getChildAt(i).setVisibility(View.GONE);
		MessageListener.registry.post(16777219, 30);
	}

	/**
	 * Resets the mode, then removes the strip from its parent view or, failing that, from the
	 * window manager. Any exception, for example when it is attached nowhere, is swallowed.
	 */
	public final void hide()
	{
		try
		{
			mDisplayMode = 0;
			if(!ViewUtils.removeFromParent(this))
			{
				getWindowManager().removeViewImmediate(this);
			}
		}
		catch(Throwable t)
		{

		}
	}

	final void releaseView()
	{
		mKeyboardViewRef.getValue();
	}

	/**
	 * Always updates both references and hides the password again, but moves the strip only when
	 * the mode changes. Mode 1 inserts it into the keyboard view, mode 2 opens a full-width
	 * overlay window, and mode 4 appends it. Any other mode leaves it detached after hide.
	 */
	public final void attachTo(JbKbdView view, int mode)
	{

		mKeyboardViewRef = new WeakValue(view);

		// Keeps the keyboard view's back reference pointing at this strip.
		if(view.candViewRef.getValue() != this)
		{
			view.candViewRef = new WeakValue(this);
		}

		mPasswordVisible = false;

		if(mDisplayMode != mode)
		{
			mDisplayMode = mode;
			hide();
			switch(mode)
			{
				case 1:
					view.insertCandView(this, mRowHeight);
					break;
				case 2:
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = mRowHeight;
					// The window must not take focus, so input stays with the app being typed
					// into.
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
					params.gravity=Gravity.LEFT|Gravity.TOP;
					// From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY.
					params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
					params.x = 0;
					params.y = 0;
					getWindowManager().addView(this, params);
					break;
				case 4:
					view.appendCandView(this, mRowHeight);
					break;
				default:
					break;
			}
		}
	}

	private WindowManager getWindowManager()
	{
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist when init
	 * assigns them to views.
	 */
	private OnLongClickListener							mLongClickListener	= new CandidateLongClickListener(this);
	OnClickListener										mClickListener		= new CandidateClickListener(this);

	/**
	 * Builds one centered candidate with a bordered state background, the current label, both
	 * listeners and its KeyItem tag. mTextApplier must be set before it is called.
	 */
	private TextView createCandidateView(KeyItem keyItem)
	{
		TextView chView = new TextView(App.getContext());
		chView.setGravity(Gravity.CENTER);
		// Vertical padding follows the configured candidate padding plus 1 dp, and horizontal
		// padding is a fixed 4 dp.
		int d = App.dp(KeyboardUtils.getAcPadding()+1);
		int dx = App.dp(4);
		chView.setPadding(dx, d, dx, d);
		chView.setGravity(Gravity.CENTER);
		chView.setMaxWidth(mMaxWidth);
		chView.setMinWidth(0);
		StyledShape shape = new StyledShape().setStrokeWidth(App.dp(2));
		shape.inset = App.dp(1);
		chView.setBackgroundDrawable(shape.setBorderColors(Color.BLACK, 12345678, 12345678,
				12345678).toStateDrawable());
		chView.setTextColor(KeyboardUtils.getDrawableCache().getNormalColor());
		chView.setText(buildLabel(keyItem));
		chView.setOnClickListener(mClickListener);
		chView.setOnLongClickListener(mLongClickListener);
		chView.setTag(keyItem);
		mTextApplier.applyTo(chView);
		
		return chView;
	}
}
