/*
 * Shows one shared, untouchable PopupWindow with an enlarged key label, icon or text over a view,
 * and hides it through a delayed message to itself. Its own flag bits track state: bit 1 is set
 * while shown, and bit 2 makes each show schedule a dismissal 500 ms later. A separate settings
 * FlagSet, loaded from AppPrefs by resetView, controls look and placement. There, bit 1 turns
 * popups off, bit 2 sizes for keys, bit 4 picks light colours, bit 8 adds a stroke and bit 16
 * places the popup over the key. buildPopupView keeps its DrwView until the wanted size changes or
 * resetView drops it.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.talrino.drawers.DrwView;
import com.talrino.drawers.KeyboardDrawer;
import com.talrino.keys.Geometry;
import com.talrino.keyboard.KeyInfo;
import com.talrino.keys.KeyLabels;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;

public final class KeyboardPopup extends FlagSet implements KeyboardSettings, MessageListener {
    /**
     * Message id posted to MessageListener.registry and matched in onMessage to dismiss.
     */
    private static final int sCallbackDisposePopup = 500;
    private com.talrino.drawers.DrwView popupView;
    private PopupWindow popupWindow;
    private static KeyboardPopup instance;
    private FlagSet settings = new FlagSet();
    /**
     * Static and shared; setPopupSize overwrites both whenever a new view is built, and showPopup
     * sizes the window from them.
     */
    private static int popupWidth = App.dp(80);
    private static int popupHeight = App.dp(80);

    private KeyboardPopup() {
        // Bit 2 starts set, so every show schedules a dismissal from the start.
        setBits(2);
        popupWindow = new PopupWindow(App.getContext());
        popupWindow.setClippingEnabled(false);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resetView();
    }

    public static KeyboardPopup getInstance() {
        return getInstance(App.getContext());
    }

    public static KeyboardPopup getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardPopup();
            context.getSystemService(Context.WINDOW_SERVICE);
        }
        return instance;
    }

    public final com.talrino.util.FlagSet getSettings() {
        return settings;

    }

    private com.talrino.drawers.DrwView buildPopupView(int bestDimension) {
        boolean forKey = settings.isSet(2);
        // Caps the size at App.dp(80) for key popups, else App.dp(120) with settings bit 8, else
        // App.dp(200); e.g. a key popup asking for 500px with App.dp(80) at 160 gets 160.
        bestDimension = Math.min(bestDimension,
                App.dp(forKey ? 80 : settings.isSet(8) ? 120 : 200));
        // The cached view is reused only when both its width and height equal the capped size.
        if (popupView != null && popupView.getWidth() == bestDimension && popupView.getHeight() == bestDimension)
            return popupView;
        setPopupSize(bestDimension);
        // Settings bit 4 gives a light translucent frame with black text, otherwise a dark one
        // with white text.
        int colorKeyFrame = settings.isSet(4) ? 0x99eeeeee : 0x99333333;
        int textColor = settings.isSet(4) ? Color.BLACK : Color.WHITE;
        {
            // Text is half of popupHeight, which setPopupSize has just set.
            TextStyle params = KeyboardUtils.getDrawableCache().newDrawerParams().setStyle(0).setMaxLines(2).setSize(popupHeight / 2);
            com.talrino.drawers.ViewDrawer drawer = KbdPopupMenu.drawerFactory.styleDrawer(null, params);
            params.addFlags(true, new Integer[] { Integer.valueOf(TextStyle.POPUP_OPTION) });

            // Key popups hide child 8; with settings bit 8 that child's points become two
            // translucent shades of the text colour.
            drawer.getChildAt(8).setHidden(forKey);

            if (settings.isSet(8)) {
                com.talrino.drawers.LinesDrawer strokeDrawable = (com.talrino.drawers.LinesDrawer) drawer.getChild(8, com.talrino.drawers.LinesDrawer.class);
                com.talrino.util.IntList ints = com.talrino.util.Lists.ints;
                strokeDrawable.setPoints(com.talrino.util.IntList.of(new Integer[] {
                        Integer.valueOf(com.talrino.util.Colors.withAlpha(textColor, 0x44)),
                        Integer.valueOf(com.talrino.util.Colors.withAlpha(textColor, 0x88)) }));
            }

            drawer.getChildAt(7).setParam((byte) 60, Integer.valueOf(colorKeyFrame));
            drawer.getChildAt(9).setParam((byte) 60, Integer.valueOf(textColor));
            drawer.getChildAt(10).setParam((byte) 69, android.support.v4.app.f.c(textColor));
            com.talrino.drawers.DrwView view = KbdPopupMenu.drawerFactory.createView(KeyboardDrawer.typeDrawer, drawer, null);
            drawer.attachBackground(view, false);
            popupView = view;
        }
        return popupView;
    }

    private void setPopupSize(int size) {
        popupHeight = size;
        popupWidth = size;
    }

    public final void resetView() {
        popupView = null;
        // Dropping the view makes buildPopupView rebuild it with the new settings on next use.
        settings.setBits(AppPrefs.getPopupSettings());
    }

    private void dismissPopup() {
        // Bit 1 is cleared before dismissing, so the popup counts as hidden even if dismiss
        // throws.
        if (isSet(1)) {
            try {
                clearFlag(1);
                popupWindow.dismiss();
            } catch (Throwable t) {
            }
        }
    }

    public final void showForKey(View v, KeyInfo k, boolean textOnly) {
        if (textOnly) setFlag(2, true);
        showPopup(v,
                KeyLabels.format(textOnly ? k.state.getKey().getAltLabel() : k.state.getKey().getLabel(),
                        KeyboardUtils.getKeyboardView().getLabelMode()),
                textOnly ? k.state.getAltIcon() : k.state.getIcon(), k);
    }

    public final void showText(View v, String text) {
        showTextForKey(v, text, false, null);
    }

    public final void showTextForKey(View v, String text, boolean forKey, KeyInfo k) {
        // A null key turns on auto-dismiss; the key is passed on only when forKey is true.
        if (k == null) setFlag(2, true);
        showPopup(v, text, null, forKey ? k : null);
    }

    public final void showMessage(String text) {
        // Only relabels the view, building one at the current size if needed; the window is not
        // shown.
        KeyboardDrawer.setLabel(popupView != null ? popupView : buildPopupView(popupWidth), text, null);
    }

    public final void showPopup(View view, String text, Bitmap icon, Object k) {
        if (!settings.isSet(1)) {
            if (icon != null) text = null;
            boolean timing = DebugLog.startTimer();
            int height = view.getHeight();

            try {
                // E.g. a 1920x1080 screen and a 600px view give spare 1320, size min(660, 540) =
                // 540 and shiftUp (1320 - 540) / 2 = 390; buildPopupView may cap the size, but
                // shiftUp keeps the uncapped value.
                int spareSpace = App.getRes().getDisplayMetrics().heightPixels - height;
                int size = Math.min(spareSpace / 2, App.getRes().getDisplayMetrics().widthPixels / 2);
                int shiftUp = (spareSpace - size) / 2;
                com.talrino.drawers.DrwView popupView = buildPopupView(size);
                KeyboardDrawer.setLabel(popupView, text, icon);
                int pos = k != null && settings.isSet(16) ? 1 : 0;

                // While already shown with auto-dismiss and default placement, the window is not
                // shown again; only the dismissal is rescheduled.
                if (allSet(new int[] { 2, 1 }) && pos == 0) {
                    MessageListener.registry.sendDelayed(sCallbackDisposePopup, this, 500L);
                    return;
                }

                dismissPopup();

                if (popupWindow.getContentView() != popupView)
                    popupWindow.setContentView(popupView);

                popupWindow.setWidth(popupWidth);
                popupWindow.setHeight(popupHeight);
                // With BOTTOM | LEFT gravity x counts from the left edge and y upward from the
                // bottom.
                int x = (int) Geometry.centerOffset(popupWidth, view.getWidth());
                int y = height + shiftUp;

                if (pos != 0) {
                    int top = 0, left, wd;

                    left = view.getWidth() / 2;
                    wd = view.getWidth();

                    // KeyInfo supplies position and width directly, KeyItem only when its bounds
                    // are set; otherwise left is half the view width and wd the full width.
                    if (k instanceof KeyInfo) {
                        KeyInfo ki = (KeyInfo) k;
                        top = ki.y;
                        left = ki.x;
                        wd = ki.width;
                    }

                    if (k instanceof KeyItem) {
                        KeyItem key = (KeyItem) k;
                        if (key.bounds != null) {
                            top = key.bounds.top;
                            left = key.bounds.left;
                            wd = key.bounds.width();
                        }
                    }

                    y = height - top + App.dp(32);
                    // Centres the popup on the key, then clamps it into 0..viewWidth - popupWidth;
                    // e.g. width 1080, popup 160, key at 1000 with width 80 gives 960, clamped to
                    // 920.
                    x = Math.max(0, Math.min(left + wd / 2 - (popupWidth / 2), view.getWidth() - popupWidth));
                }

                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, x, y);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Runs after the try block, so bit 1 is set even when showing threw.
            enable(1);

            if (isSet(2)) showDelayed(500);
            if (timing) DebugLog.logElapsed(this, "Show popup");
        }
    }

    public final void showDelayed(int timeout) {
        // Posts nothing while the popup is hidden.
        if (isSet(1))
            MessageListener.registry.sendDelayed(sCallbackDisposePopup, this, timeout);
    }

    @Override
    public final void onMessage(int msg) {
        if (msg == sCallbackDisposePopup) dismissPopup();
    }
}
