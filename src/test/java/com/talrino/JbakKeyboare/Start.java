/*
 * Plays the system's part around ServiceJbKbd for tests and for a command-line run. open builds a
 * host activity with one EditText above the keyboard's input view, bind hands the editor to the
 * service through the hidden doStartInput, and tap and type send touch events to the centres of
 * keys. All state sits in static fields that open replaces, so the helpers need open to have run
 * first. idle drives the main looper, which is the only way posted delays pass. The run test reads
 * system properties to either capture an activity, or type text and print the field, the
 * candidates and a keyboard image.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.dict.SuggestionEngine;
import com.talrino.dictserver.DictionaryServer;
import com.talrino.dlg.DialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the keyboard in Robolectric, doing the system's part: an activity holding one EditText,
 * the real ServiceJbKbd bound to it through doStartInput, its input view created and shown, and
 * touch events at the keys' positions. Started by the README's start command
 * (-Dinput=TEXT, or -Dactivity=CLASS); the tests use its static methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/**
	 * Set by open and read by every helper. They outlive a test, which is why open reuses the
	 * service while it is still current.
	 */
	public static ActivityController<Activity> host;
	public static EditText edit;
	public static ServiceJbKbd service;
	public static View inputView;
	public static JbKbdView keyboard;
	public static EditorInfo info;

	/** A new editor with the given input type and IME options, and the keyboard bound to it. */
	public static ServiceJbKbd open(int inputType, int imeOptions)
	{
		host = Robolectric.buildActivity(Activity.class).setup();
		Activity a = host.get();
		DialogBuilder.setAppContext(App.getContext());
		// Cached prefs are dropped so the new keyboard reads what the test stored before calling
		// open.
		AppPrefs.clearPrefsCache();
		// the system tells the input method of each selection change of the bound editor
		edit = new EditText(a) {
			@Override
			protected void onSelectionChanged(int start, int end) {
				super.onSelectionChanged(start, end);
				// Changes made before bind, while the service has no input connection, are not
				// reported. The old selection is not tracked, so it is passed as -1,-1.
				if (service != null && service.getCurrentInputConnection() != null)
					service.onUpdateSelection(-1, -1, start, end, BaseInputConnection.getComposingSpanStart(getText()),
							BaseInputConnection.getComposingSpanEnd(getText()));
			}

			// as an app with completions does, the picked completion takes the field's text
			@Override
			public void onCommitCompletion(CompletionInfo completion) {
				setText(completion.getText());
				setSelection(length());
			}
		};
		edit.setInputType(inputType);
		edit.setImeOptions(imeOptions);
		// A new service is built when there is none, when another service has become
		// ServiceJbKbd.instance, or when the Application differs from a previous Robolectric
		// test's. Otherwise the old service and its state are kept, and tests set service to null
		// to force a new one.
		if (service == null || ServiceJbKbd.instance != service || service.getApplication() != App.getContext())
			service = Robolectric.buildService(ServiceJbKbd.class).create().get();
		inputView = service.onCreateInputView();
		keyboard = inputView.findViewById(R.id.keyboard);
		LinearLayout column = new LinearLayout(a);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(edit);
		column.addView(inputView);
		a.setContentView(column);
		// The window gets focus before the field asks for it, as on a device.
		host.windowFocusChanged(true);
		edit.requestFocus();
		bind();
		return service;
	}

	/** Hands the editor (again) to the service, as the system does when a field gets focus. */
	public static void bind()
	{
		info = new EditorInfo();
		// onCreateInputConnection fills info with the field's input type and IME options, which
		// both start calls pass to the service.
		InputConnection ic = edit.onCreateInputConnection(info);
		try {
			// doStartInput is not public, so it is called by reflection with restarting set to
			// false. Any reflection failure becomes an IllegalStateException that fails the test.
			Method m = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
			m.setAccessible(true);
			m.invoke(service, ic, info, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		service.onStartInputView(info, false);
		// the input window is shown
		ReflectionHelpers.setField(service, "mDecorViewVisible", true);
		idle(0);
	}

	public static void idle(long ms)
	{
		// Runs the main looper's tasks that fall due within ms, moving the clock forward, so
		// handler delays such as key repeat can pass.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	public static Keyboard.Key key(int code)
	{
		for (Keyboard.Key k : keyboard.getKeyboard().getKeys())
			if (k.codes.length > 0 && k.codes[0] == code)
				return k;
		throw new AssertionError("no key " + code + " on " + ((ExtKeyboard) keyboard.getKeyboard()).host);
	}

	/** Touches the key down, holds it for ms, and lifts. */
	public static void tap(int code, long ms)
	{
		Keyboard.Key k = key(code);
		long t = SystemClock.uptimeMillis();
		// The touch goes to the key's centre, so it stays inside the key whatever its size. A key
		// at x 100 with width 50 is touched at x 125.
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(ms);
		// The up event keeps the down time t and takes the clock after idle, so the gesture lasts
		// ms.
		keyboard.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** Types text: capitals through shift, {N} taps the key with code N, {~N} holds it. */
	public static void type(String text)
	{
		// Each match is either a brace group, with group 1 the optional ~ and group 2 the signed
		// code, or any single character, newlines included through (?s). For example, "A{-5}" taps
		// -1, then 'a', then -5.
		Matcher m = Pattern.compile("\\{(~?)(-?\\d+)\\}|(?s).").matcher(text);
		while (m.find()) {
			if (m.group(2) != null)
				tap(Integer.parseInt(m.group(2)), m.group(1).isEmpty() ? 10 : 1500);
			else {
				char c = m.group().charAt(0);
				if (Character.isUpperCase(c)) {
					tap(-1, 10);
					c = Character.toLowerCase(c);
				}
				// Any other character is tapped as the key whose first code is its char value, so
				// 'q' needs a key with code 113.
				tap(c == '\n' ? 10 : c, 10);
			}
		}
	}

	public static String text()
	{
		return edit.getText().toString();
	}

	/** The words the candidate bar shows. */
	public static List<String> candidates()
	{
		List<String> words = new ArrayList<>();
		View bar = inputView.findViewById(R.id.jb_candView);
		if (bar != null)
			collect(bar, words);
		return words;
	}

	private static void collect(View v, List<String> out)
	{
		// Hidden views are skipped along with all their children, and empty texts are left out.
		// The list holds only the shown words, in layout order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the view into target/NAME.png. */
	public static File png(View v, String name)
	{
		// Width and height are at least 1 because createBitmap rejects zero sizes, as for a view
		// not yet laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		// Written relative to the working directory; an existing file of that name is overwritten.
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	@Test
	public void run() throws Exception
	{
		String activity = System.getProperty("activity");
		// With the activity property set, only a picture of that activity is taken, and the
		// keyboard is never started.
		if (activity != null && !activity.isEmpty()) {
			Activity a = Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class)).setup().get();
			idle(0);
			System.out.println("screen: " + png(a.getWindow().getDecorView(), a.getClass().getSimpleName()));
			return;
		}
		String dictionaries = System.getProperty("dictionaries");
		if (dictionaries != null && !dictionaries.isEmpty())
			AppPrefs.getOrOpenPrefs().edit().putString("dict_server", new DictionaryServer(new File(dictionaries)).start(600000)).commit();
		String dict = System.getProperty("dict");
		if (dict != null && !dict.isEmpty()) {
			File to = SuggestionEngine.getFolder();
			to.mkdirs();
			// Copies every file of the folder into the suggestion engine's folder. Files.copy
			// throws if a file of the same name is already there.
			for (File f : new File(dict).listFiles())
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
		}
		// inputType defaults to plain text and input to empty. With no input, only the empty
		// field, the bar and the keyboard picture are reported.
		open(Integer.getInteger("inputType", EditorInfo.TYPE_CLASS_TEXT), 0);
		type(System.getProperty("input", ""));
		System.out.println("field: " + text());
		System.out.println("candidates: " + candidates());
		System.out.println("keyboard: " + png(inputView, "keyboard"));
	}
}
