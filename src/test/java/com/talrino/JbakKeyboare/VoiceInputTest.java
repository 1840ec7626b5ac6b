/*
 * Exercises voice input started from the candidate bar's microphone under Robolectric. The tests
 * drive the keyboard's recognizer through ShadowSpeechRecognizer's callbacks, answer the
 * record-audio permission through the dialog activity the keyboard starts, and touch the
 * recognizer's on-screen indicator. Without the own recognizer, they intercept the service's
 * input-method switch to see which method is chosen. nextDialog keeps the built DlgActivity in a
 * field, so answerPermission can deliver the system's answer to that same activity.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dlg.DlgActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Voice input from the candidate bar's microphone: own recognizer, permission, system voice input method. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest
{
	/**
	 * Used to read and clear started activities and to grant or deny permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private DlgActivity dialogActivity;

	/**
	 * Depth-first search for the first view whose KeyItem tag has a payload or label equal to tag.
	 * The match uses equals, so numeric payloads need a boxed Integer. Returns null when nothing
	 * matches.
	 */
	static View find(View v, Object tag)
	{
		Object t = v.getTag();
		if (t instanceof KeyItem && (tag.equals(((KeyItem) t).payload) || tag.equals(((KeyItem) t).label)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), tag);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the candidate bar's microphone (-501). */
	private void tapMic()
	{
		JbCandView bar = Start.inputView.findViewById(R.id.jb_candView);
		// -501 is the microphone item's payload in the candidate bar.
		find(bar, Integer.valueOf(-501)).performClick();
		Start.idle(0);
	}

	/** Starts the dialog activity the keyboard asked for and returns its dialog. */
	private AlertDialog nextDialog()
	{
		// Fails unless the next started activity is DlgActivity; builds it so its dialog becomes
		// the latest one.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("a dialog was asked for", intent);
		assertEquals(DlgActivity.class.getName(), intent.getComponent().getClassName());
		dialogActivity = Robolectric.buildActivity(DlgActivity.class, intent).setup().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the permission question with OK and then the system's grant or denial. */
	private void answerPermission(boolean grant)
	{
		AlertDialog ask = nextDialog();
		assertEquals(App.getStr(R.string.permission_confirm_record_audio), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		// The OK press must have made the dialog activity request a permission.
		assertNotNull("the system is asked", shadowOf(dialogActivity).getLastRequestedPermission());
		// Drops the activity started for the system's permission request, so the next started
		// activity seen is a later dialog.
		shadowOf(app).getNextStartedActivity();
		if (grant)
			shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Delivers the answer directly, as the system would after its own prompt; the granted case
		// also grants it in the shadow first.
		dialogActivity.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO },
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		Start.idle(0);
	}

	/** Draws the overlay as the screen would, then touches it at that fraction across, 72.5% down */
	private static void touchIndicator(float across)
	{
		// The y fraction .725 is the middle of the 60-85% button band. The across values .325 and
		// .675 are the middles of the Cancel band (15-50%) and the Close band (50-85%).
		View overlay = Start.keyboard.getIndicators().getView();
		Start.png(overlay, "voice");
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point and time make a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, overlay.getWidth() * across, overlay.getHeight() * .725f, 0));
		Start.idle(0);
	}

	private static Bundle results(String... words)
	{
		Bundle b = new Bundle();
		// Recognizers report their hypotheses under RESULTS_RECOGNITION, best first.
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
		return b;
	}

	@Test
	public void micAsksOnceThenTypesWhatWasSaid() throws Exception
	{
		// With the permission denied, the first mic tap only asks and creates no recognizer.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		DialogBuilder.setAppContext(app);
		AppPrefs.setBoolean("own_voice_search", true);
		tapMic();
		assertNull("no listening before the permission", ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		answerPermission(true);
		tapMic();
		// After the grant, a second tap listens without starting another dialog.
		assertNull("asked only once", shadowOf(app).getNextStartedActivity());
		VoiceRecognizer voice = VoiceRecognizer.getInstance();
		assertNotNull("the indicator shows", voice.dialog);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
		shadowOf(recognizer).triggerOnResults(results("hello world", "yellow world", "mellow word"));
		Start.idle(0);
		// The first hypothesis is typed, and all three are offered as rows in the menu container.
		assertEquals("hello world", Start.text());
		ListView list = Start.inputView.findViewById(R.id.com_menu_container);
		assertEquals("every row of results shows", list.getAdapter().getCount(), list.getChildCount());
		find(KbdPopupMenu.activeMenu.rootView, "mellow word").performClick();
		Start.idle(0);
		// trim() allows for spacing around the replaced word.
		assertEquals("the tap replaces the composing text", "mellow word", Start.text().trim());

		// The indicator's buttons, 60-85% down the overlay: Cancel at 15-50% across, Close at 50-85%
		shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
		touchIndicator(.325f);
		assertFalse("cancel stops listening", voice.isFlagSet(VoiceRecognizer.listeningState));
		shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
		touchIndicator(.675f);
		assertNull("close removes the indicator", voice.dialog);
		assertFalse(voice.isFlagSet(VoiceRecognizer.listeningState));
		assertTrue("close releases the recognizer", shadowOf(recognizer).isDestroyed());
	}

	@Test
	public void resultsAfterTheKeyboardIsGoneTypeNothing()
	{
		// Results arriving after the service is destroyed must leave the field empty.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		DialogBuilder.setAppContext(app);
		AppPrefs.setBoolean("own_voice_search", true);
		tapMic();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Start.service.onDestroy();
		shadowOf(recognizer).triggerOnResults(results("hello"));
		Start.idle(0);
		assertEquals("", Start.text());
		// the session outlives the service; the next test starts a new one
		VoiceRecognizer.getInstance().stopListening();
	}

	@Test
	public void deniedPermissionTypesNothingAndExplains()
	{
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		DialogBuilder.setAppContext(app);
		AppPrefs.setBoolean("own_voice_search", true);
		tapMic();
		answerPermission(false);
		// A denial is followed by a second dialog with the denied message, and no recognizer is
		// made.
		assertEquals(App.getStr(R.string.permission_denied), shadowOf(nextDialog()).getMessage().toString());
		assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals("", Start.text());
	}

	@Test
	public void withoutOwnRecognizerTheVoiceInputMethodIsUsed() throws Exception
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		DialogBuilder.setAppContext(app);
		AppPrefs.setBoolean("own_voice_search", false);
		ArrayList<String> switched = new ArrayList<>();
		// The service's privileged operations are replaced by reflection so that a request to
		// switch input methods is recorded instead of sent.
		Field f = android.inputmethodservice.InputMethodService.class.getDeclaredField("mPrivOps");
		f.setAccessible(true);
		((InputMethodPrivilegedOperations) f.get(Start.service)).set(new IInputMethodPrivilegedOperations.Default()
		{
			@Override
			public void setInputMethodAndSubtype(String id, InputMethodSubtype subtype, AndroidFuture future)
			{
				switched.add(id);
				// Completes the future so the caller waiting on it is not left waiting.
				future.complete(null);
			}
		});
		tapMic();
		// With no voice input method enabled, the mic shows this message.
		assertEquals("Google Ime can't input here!", shadowOf(nextDialog()).getMessage().toString());

		InputMethodSubtype voice = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").build();
		// Registers one input method with a "voice" subtype as both enabled and listed in the
		// secure setting, so -510 has a method to switch to.
		InputMethodInfo ime = new InputMethodInfo(new InputMethodInfo("com.voice", "com.voice.Ime", "Voice", null),
				Collections.singletonList(voice));
		shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class))
				.setEnabledInputMethodInfoList(Collections.singletonList(ime));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime.getId());
		Start.idle(0);
		KeyboardUtils.handleKeyCode(-510);
		// Exactly one switch was asked for, to that method's id.
		assertEquals(Collections.singletonList(ime.getId()), switched);
	}
}
