/*
 * Records new clipboard text into the editor's clip history. On Honeycomb and later it registers a
 * primary-clip listener and sets listening, which turns start and stop into no-ops, so no polling
 * happens. On older platforms it polls through the repeating task, whose tick calls
 * checkClipboard. A screen-state receiver starts polling when the screen turns on and stops it
 * when the screen turns off. checkClipboard ignores empty text and text equal to the last one
 * recorded.
 */
package com.talrino.JbakKeyboare;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import com.talrino.ctrl.RepeatingTask;

@SuppressWarnings("deprecation")
@SuppressLint("Override")
public class ClipboardWatcher extends RepeatingTask {
	
	static ClipboardWatcher currentInstance;
	
	public ClipboardWatcher(Context ctx) {
		super(5000, 5000);
		currentInstance = this;

		ctx.getSystemService(Context.CLIPBOARD_SERVICE);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		
        // Screen on and off broadcasts reach ScreenStateReceiver, which drives polling only while
        // listening is false.
        ctx.registerReceiver(screenReceiver, intentfilter);
        
        boolean setListener = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// listening must be true before start runs below, because start and stop return early
        	// while it is set.
        	listening = true;
    		((android.content.ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
    			.addPrimaryClipChangedListener(new ClipChangeListener(this));
        	setListener = true;
        }
        
        // without a clip change listener the clipboard is polled
        if(!setListener) start();
    }

    BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    
    boolean listening = false;
    
    @Override
    public final void start() {
    	// With a clip listener in place polling is never started, so screen-on broadcasts cannot
    	// start it either.
    	if(listening) return;
    	super.start();
    }
    
    @Override
    public final void stop() {
    	if(listening) return;
    	// super.stop() would zero the period for good; this only drops the pending tick.
    	com.talrino.util.MessageListener.registry.cancelAll(this);
    }

	public static void copyToClipboard(String text) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = 
					(android.content.ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip gets a null label and carries the text as plain text.
			android.content.ClipData clip = android.content.ClipData.newPlainText(null, text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}		
	}

	private String lastText;
	
	/**
	 * Reads the legacy text on old platforms, otherwise the text of the first item of the primary
	 * clip; it returns an empty string, never null, when there is nothing to read.
	 */
	@SuppressLint("NewApi") static public String getClipboardText() {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence txt = clipboard.getText();
			if (txt != null)
				return txt.toString();
		} else {
			ClipboardManager clipboard = (ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			final ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() > 0) {
				final CharSequence txt = clipData.getItemAt(0).getText();
				if (txt != null)
					return txt.toString();
			}
		}
		return "";
	}

    final void checkClipboard() {
    	final String txt = getClipboardText();
    	if (!TextUtils.isEmpty(txt)) {
    		if(!listening) stop();
    		try {
    			// do not duplicate the last recorded text
    			if(txt.equals(lastText)) return;
    			KeyboardUtils.getEditorInstance().addClipText(txt);
    			// lastText changes only after addClipText succeeds, so text whose insert threw is
    			// offered again on the next change or tick.
    			lastText = txt;
    		} catch (Throwable e) {
    			e.printStackTrace();
    		}
    		if(!listening) start();
    	}
    }
    
 	@Override
	public final void tick() {
    	// In polling mode each tick rereads the clipboard the same way a clip change notification
    	// does.
    	checkClipboard();
	}
}
