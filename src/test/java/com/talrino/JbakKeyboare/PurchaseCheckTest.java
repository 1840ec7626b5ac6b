/*
 * Tests the full-version check by answering the store's billing bind intent with a billing Stub
 * built here, rebinding KbdModeChecker, and reading isFullVersion. The helpers build services that
 * report billing as supported or not and that own a given SKU. The tests then compare the unpaid
 * and paid states for the settings list's ad footer, a third saved password, and the preferences
 * screen's own banner. After each test the checker is cleared and set back to its default mode, so
 * a paid result does not reach later tests through the static checker.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dlg.DlgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The purchase check against the billing stand-in, the ad footer and the own banner. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the check from the start against the given service, as when the keyboard starts. */
	private boolean check(IInAppBillingService.Stub service)
	{
		// Robolectric answers bindService for this intent with the given component and binder, so
		// the checker always talks to this test's service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), service);
		// AsyncTasks run inline on the calling thread, so the whole check is done by the time idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With no instance left from an earlier check, bind starts a new one.
		KbdModeChecker.instance = null;
		KbdModeChecker.bind();
		Start.idle(0);
		return KbdModeChecker.isFullVersion();
	}

	private static IInAppBillingService.Stub owning(String sku, final boolean supported)
	{
		IInAppBillingService.Stub s = new IInAppBillingService.Stub()
		{
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type)
			{
				// With supported the answer is 0, otherwise 3. The first case in checkBranches
				// passes false to show that an owned SKU still gives no full version.
				return supported ? 0 : 3;
			}
		};
		// The SKU is listed as owned in both cases; only the supported flag differs.
		s.owned.add(sku);
		return s;
	}

	@After
	public void unpaid()
	{
		KbdModeChecker.instance = null;
		KbdModeChecker.setDefaultMode();
	}

	@Test
	public void checkBranches()
	{
		// Three branches in order: billing unsupported, supported with nothing owned, and
		// supported with full_version owned. Only the last gives the full version.
		assertFalse("billing unsupported: what is owned is not read", check(owning("full_version", false)));
		assertFalse("nothing owned", check(new IInAppBillingService.Stub()));
		assertTrue("owned", check(owning("full_version", true)));
	}

	@Test
	public void settingsShowTheAdFooterUntilPaid()
	{
		check(new IInAppBillingService.Stub());
		ListView list = Robolectric.buildActivity(SetKbdActivity.class).setup().get().findViewById(R.id.list);
		// One footer while unpaid. A newly built activity after the paid check has none, so the
		// footer is decided when the screen is created.
		assertEquals(1, list.getFooterViewsCount());
		check(owning("full_version", true));
		list = Robolectric.buildActivity(SetKbdActivity.class).setup().get().findViewById(R.id.list);
		assertEquals(0, list.getFooterViewsCount());
	}

	/** Saves two passwords, types a third in a password field and asks to save it; true when it was kept. */
	private boolean saveThirdPassword()
	{
		Start.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
		DialogBuilder.setAppContext(app);
		// Two saved passwords, with timestamps 1 and 2, are already there before the third is
		// tried. Unpaid, that is the limit.
		for (int i = 1; i <= 2; i++) {
			ExtendedSuggestion es = new ExtendedSuggestion("saved" + i, 1000);
			es.timestamp = i;
			Start.service.updateClip(es, "label" + i);
		}
		Start.type("qqqq");
		// The bar is refreshed so it offers the save entry for the typed text.
		Start.service.refreshCandidates(true);
		JbCandView bar = Start.inputView.findViewById(R.id.jb_candView);
		bar.onCandidateClick(VoiceInputTest.find(bar, App.getStr(R.string.save_password)));
		Start.idle(0);
		// When unpaid the menu may never open, so a missing menu is allowed. The result rests only
		// on whether the editor's lookup finds qqqq exactly once.
		View save = KbdPopupMenu.activeMenu == null ? null : VoiceInputTest.find(KbdPopupMenu.activeMenu.rootView, App.getStr(R.string.password_view_plain));
		if (save != null) {
			save.performClick();
			Start.idle(0);
		}
		return KeyboardUtils.getEditorInstance().lookup("qqqq").size() == 1;
	}

	@Test
	public void thirdPasswordOnlyWhenPaid()
	{
		check(new IInAppBillingService.Stub());
		assertFalse(saveThirdPassword());
		// The refusal arrives as an intent for DlgActivity. The activity is started from that
		// intent to read the dialog's message.
		Intent limit = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(DlgActivity.class, limit).setup();
		assertEquals(App.getStr(R.string.passwords_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		check(owning("full_version", true));
		assertTrue(saveThirdPassword());
	}

	/** Starts the preferences screen at its 20th start, when the own banner shows, and taps the banner. */
	private AlertDialog tapOwnBanner()
	{
		AppPrefs.setInt("pref_owner_banner", 19);
		banner = Robolectric.buildActivity(JbKbdPreference.class).setup().get().findViewById(R.id.own_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The banner first asks through a dialog, whose message must be the full description
		// string.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App.getStr(R.string.set_jbak_browser_desc_full), shadowOf(ask).getMessage().toString());
		return ask;
	}

	/**
	 * Set by tapOwnBanner to the banner of the screen it built, so the test can check that same
	 * view after a button is pressed.
	 */
	private View banner;

	@Test
	public void ownBannerAsksThenOpensTheStoreOrStaysHidden()
	{
		check(new IInAppBillingService.Stub());
		tapOwnBanner().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		// Yes starts a VIEW intent and hides the banner.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(View.GONE, banner.getVisibility());

		tapOwnBanner().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Start.idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.GONE, banner.getVisibility());
		// No starts nothing, hides the banner and stores -1 as the counter. A newly built screen
		// then keeps the banner hidden, instead of counting toward another showing.
		assertEquals(-1, AppPrefs.getInt("pref_owner_banner", 0));
		View next = Robolectric.buildActivity(JbKbdPreference.class).setup().get().findViewById(R.id.own_banner);
		assertEquals("no thanks keeps it hidden", View.GONE, next.getVisibility());
	}
}
