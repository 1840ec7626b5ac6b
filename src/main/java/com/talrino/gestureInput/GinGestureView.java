/*
 * Transparent gesture overlay placed over the keyboard view. It forwards touches to the keyboard
 * while tracking them as swipe typing or as a directional swipe gesture. dispatchTouchEvent drives
 * the state field: on ACTION_DOWN it decides whether a renderer drawer, the keyboard or nothing
 * takes the touch. updateGesture classifies the first move and accumulates segments into
 * strokeTracker. On release the stroke is either passed to the input service or turned into a
 * swipe direction. Coordinates are shifted by the keyboard's top so they match keyboard space, and
 * attachKeyboard must come first, since without a keyboard every touch goes only to the overlay
 * itself.
 */
package com.talrino.gestureInput;

import android.content.Context;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.JbKbdView;
import com.talrino.JbakKeyboare.KeyActionListener;
import com.talrino.JbakKeyboare.HintManager;
import com.talrino.JbakKeyboare.KeyboardPopup;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.ServiceJbKbd;
import com.talrino.keyboard.KeyInfo;
import com.talrino.drawers.PointPath;
import com.talrino.drawers.LayoutRules;
import com.talrino.drawers.ViewDrawer;
import com.talrino.util.TextBuilder;
import com.talrino.util.PropertyList;
import com.talrino.util.DebugLog;
import com.talrino.util.MessageListener;
import com.talrino.util.Segment;
import com.talrino.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class GinGestureView extends GestureOverlayView implements KeyActionListener {
	/**
	 * The keyboard's top, taken in onLayout. It is subtracted from every touch y so points match
	 * keyboard coordinates.
	 */
	private int offsetY = 0;
	/**
	 * A frozen copy of the stroke, made on release. While it is null, getActiveGesturePath falls
	 * back to the overlay's live path.
	 */
	private Path gesturePath = null;
	/**
	 * The latest segment, with x2,y2 as the last point seen. In state 2 on release it is rewritten
	 * from the down point to the lift point.
	 */
	private Segment strokeLine = new Segment(-1, -1, -1, -1);
	private RectF tmpRect = new RectF();
	GestureTracker strokeTracker = new GestureTracker();
	private PropertyList propertyList = new PropertyList();
	// 0 passes touches through, 1 swipe typing, 2 swipe gesture, 3 and 4 committed,
	// 5 aborted, 6 waiting for the first move, 7 plain key press, 8 touch taken by a drawer
	int state = 0;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Many branches use false to mean the
	 * finger has lifted.
	 */
	private boolean touchActive = false;
	private long downTime;
	/**
	 * -1 means no direction. Otherwise it is the side index 0 to 3 picked from the stroke angle in
	 * updateGesture.
	 */
	private int gestureDirection = -1;
	private PointF lastPoint = new PointF();
	/**
	 * Sum of all segment lengths since touch down, not the straight distance.
	 */
	private float gestureLength = 0;
	private KeyInfo currentKey;
	private KeyInfo lastKey;
	private RectF keyRect = new RectF();
	/**
	 * True when the keyboard had already reported a pressed key before the first move. That key is
	 * then used instead of hit-testing each point.
	 */
	private boolean keyLocked = false;
	/**
	 * 50 dp threshold, used both to accept a swipe gesture and to decide whether its path is
	 * shown.
	 */
	private static int minGestureLength = App.dp(50);
	private GestureRenderer renderer;
	/**
	 * Set by the keyboard through onKeyStateChanged, after KeyInfo.listener is pointed at this
	 * view on touch down.
	 */
	private KeyInfo pressedKey = null;
	private JbKbdView keyboardView;

	
	public GinGestureView(Context context, AttributeSet attrs) {
		super(context);
		setup();
	}

	public GinGestureView(Context context) {
		super(context);
		setup();
	}
	
	/**
	 * Turns off the overlay's own stroke drawing and its angle and squareness filters, and sets
	 * the length threshold to 8 times App.scale, so the renderer draws every stroke.
	 */
	private void setup(){
		setId(R.id.gestureView);
		renderer = new GestureRenderer(this);
		setGestureStrokeAngleThreshold(0);
		setGestureStrokeLengthThreshold(8 * App.scale);
		setGestureStrokeSquarenessTreshold(0);
		setGestureVisible(false);		
	}
	
	public final GestureRenderer getRenderer() {
		return renderer;
	}
	
	@Override
	protected void onLayout(boolean isNew, int l, int t, int r, int b) {
		super.onLayout(isNew, l, t, r, b);
		if(keyboardView!=null){
			offsetY = keyboardView.getTop();
			GestureRenderer.initDrawers();
			renderer.setIndicatorVisible(false);
		}
	}

	/**
	 * Must come before any touch handling, because dispatchTouchEvent sends touches only to the
	 * overlay while keyboardView is null.
	 */
	public final void attachKeyboard(JbKbdView keyboard) {
		this.keyboardView = keyboard;
		renderer.setIndicatorVisible(true);
		System.currentTimeMillis();
		renderer.getKeyboard();
		renderer.refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MessageListener.registry.unregister(renderer);
		DebugLog.unregisterAll(new Object[]{renderer, this});
	}
	
	/**
	 * Null in states 0, 5 and 8, for swipe typing that has touched fewer than two keys, and for a
	 * swipe shorter than 50 dp. For example, state 2 with 30 dp of travel gives null, so a short
	 * flick leaves no trail.
	 */
	public final Path getActiveGesturePath() {
		if ((state == 8) || (state == 0) || (state == 5) || (state == 1 && strokeTracker.lines.size() < 2)
				|| (state == 2 && gestureLength < minGestureLength)) return null;
		return gesturePath == null ? getGesturePath() : gesturePath;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		JbKbdView keyboard = renderer.getKeyboard();
		if (keyboard == null) return;
		if(!renderer.drawers.isEmpty())
			for(ViewDrawer drawer: (ArrayList<ViewDrawer>) renderer.drawers) drawer.drawContent(canvas);
		if (keyboard.getActiveMenu() == null) {
			Path gPath = renderer.getView().getActiveGesturePath();
			GestureRenderer.getDrawer(0).setPath(gPath);
		}
		GestureRenderer.gestureDrawer.drawContent(canvas);
		if(renderer.indicatorDrawer != null)
			renderer.indicatorDrawer.drawContent(canvas);
		if(renderer.indicator != null)
			renderer.indicator.drawer.drawContent(canvas);
		HintManager.getInstance();
	}

	/**
	 * Clears the tracker's lines, its current line and its weighted entries, then returns to state
	 * 0. The refresh that follows hides the labels.
	 */
	public final void resetGesture() {
		currentKey = null;
		strokeTracker.lines.clear();
		strokeTracker.currentLine = null;
		strokeTracker.clear();
		gesturePath = null;
		state = 0;
		renderer.refresh();
	}

	/**
	 * Refuses once swipe typing has crossed two or more keys. Otherwise state 5 makes
	 * dispatchTouchEvent swallow the rest of the touch. The synthetic ACTION_UP at the last point
	 * lets the keyboard release its key, and it gets through because dispatchEvent only skips
	 * state 0.
	 */
	public final boolean abortGesture() {
		if ((state == 1) && (strokeTracker.lines.size() > 1)) {
			return false;
		}
		if (isGesturing()) {
			cancelGesture();
		}
		this.setEnabled(false);
		state = 5;
		dispatchEvent(null, strokeLine.x2, strokeLine.y2, MotionEvent.ACTION_UP);
		KeyboardPopup popup = KeyboardPopup.getInstance();
		popup.setFlags(false, Integer.valueOf(2), Integer.valueOf(8));
		JbKbdView.keyPreview = true;
		return true;
	}

	/**
	 * Shows a preview for each new key the finger enters. It is skipped for the same key, a null
	 * key, a disabled overlay or a lifted finger. A key with code 97 shows "A", because the code
	 * is upper-cased first.
	 */
	private void commitKey(KeyInfo key) {
		if (!isEnabled() || !touchActive || key == currentKey || key == null) {
			return;
		}
		int charKey = KeyInfo.getCode(key);
		if(charKey != 0){
			KeyboardPopup.getInstance().setFlag(2, false);
			String what = String.valueOf(Character.toChars(Character.toUpperCase(charKey)));
			KeyboardPopup popup = KeyboardPopup.getInstance();
			if (popup.isSet(1) &&
					!popup.getSettings().isSet(16) )
				popup.showMessage(what);
			else popup.showTextForKey(keyboardView, what, true, key);
		}
	}
	
	/**
	 * Runs only after the finger lifts. The popup reappears after 500 ms when the tracker holds no
	 * entries, and at once otherwise. State 1 goes to the input service when gesture input is
	 * enabled and falls through to commitText when it is not. State 2 always reaches commitText,
	 * and any other state stops here.
	 */
	private void finishGesture(){
		if(touchActive)return;
		KeyboardPopup.getInstance().setFlags(false, Integer.valueOf(2), Integer.valueOf(8));
		int duration = strokeTracker==null||strokeTracker.size()<=0?500:0;
		KeyboardPopup.getInstance().showDelayed(duration);
		JbKbdView.keyPreview = true;
		setEnabled(true);
		if(gesturePath==null)return;
		if(state!=2){
			if(state!=1 || keyboardView == null) return;
			if(JbKbdView.isGestureInputEnabled()){
				ServiceJbKbd.instance.processGesture(strokeTracker);
				return;
			}
		}
		commitText(null);
	}

	/**
	 * Skips state 0, and skips events while a keyboard menu is open during a touch. A real event
	 * is moved into keyboard coordinates and then put back, because super.dispatchTouchEvent
	 * receives the same object later. A synthetic event reuses downTime so the keyboard treats it
	 * as part of the same touch.
	 */
	private void dispatchEvent(MotionEvent ev, float x, float y, int action) {
		JbKbdView keyboard = keyboardView;
		if ((state == 0) || (touchActive && keyboard.getActiveMenu() != null)) {
			return;
		}
		if (JbKbdView.keyPreview) {
			KeyboardPopup.getInstance().setFlags(true, Integer.valueOf(8), Integer.valueOf(2));
		}
		if (ev != null) {
			float lastX = ev.getX();
			float lastY = ev.getY();
			ev.setLocation(x, y);
			keyboard.dispatchTouchEvent(ev);
			ev.setLocation(lastX, lastY);
		} else {
			MotionEvent newEv = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
			keyboard.dispatchTouchEvent(newEv);
			newEv.recycle();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only non-move events are timed, so frequent moves do not flood the log.
		boolean startTimer = ev.getAction()==MotionEvent.ACTION_MOVE? false: DebugLog.startTimer();
		boolean result;
		float x = ev.getX();
		float y = ev.getY() - offsetY;
		if(keyboardView == null)
			result = super.dispatchTouchEvent(ev);
		else {
			final int actionCode = ev.getAction();
			if (actionCode == MotionEvent.ACTION_DOWN) {
				resetGesture();
				touchActive = true;
				gestureLength = 0;
				downTime = ev.getEventTime();
				lastPoint.set(x, y);
				// Drawers are hit-tested in overlay coordinates, so the keyboard offset is added
				// back.
				float touchY = y + offsetY;
				HintManager.getInstance();
				boolean takenByDrawer = false;
				if (renderer.indicator != null &&
						renderer.indicator.drawer.hitTest(x, touchY)) {
					takenByDrawer = true;
				} else {
					search:
					for(ViewDrawer drawer: (ArrayList<ViewDrawer>) renderer.drawers){
						Iterator iterator = drawer.hitTestList(x, touchY).iterator();
						while (iterator.hasNext()) {
							int id = (Integer) iterator.next();
							// The first child that accepts code 1024 takes the touch and ends both
							// loops through the labelled break.
							if(drawer.handleChild(1024, id, drawer.getChildAt(id))){
								takenByDrawer = true;
								break search;
							}
						}
					}
				}
				boolean enabled;
				if (takenByDrawer) {
					state = 8;
					enabled = false;
				} else {
					// The overlay itself is excluded, so the lookup finds the view underneath.
					// Only a touch on the keyboard starts tracking in state 6.
					View touched = ViewUtils.findTouchedView((ViewGroup) getParent(), ev, new View[]{this});
					lastPoint.set(x, y);
					if (touched != keyboardView) {
						lastKey = null;
						state = 0;
						DebugLog.log("GestView", "Not Keyboard");
						enabled = false;
					} else {
						pressedKey = null;
						KeyInfo.listener = this;
						state = 6;
						enabled = true;
					}
				}
				setEnabled(enabled);
				// Key previews stay off while the overlay tracks the touch; commitKey and
				// finishGesture show popups instead.
				JbKbdView.keyPreview = !enabled;
			}
			if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
				touchActive = false;
			}
			// States 8 and 5 consume every event, so neither the keyboard nor the overlay sees
			// them.
			if ((state == 8 || state == 5)) {
				result = true;
			} else if (state == 0) {
				result = super.dispatchTouchEvent(ev);
			} else {
				if (DebugLog.isLogging()) {
					TextBuilder b = TextBuilder.create().appendText(MotionEvent.actionToString(ev.getAction()));
					b.appendPair("key", currentKey);
					if (KeyInfo.getCode(currentKey) != 0) {
						KeyInfo.getRect(currentKey, keyRect);
						b.appendPairs("keyRect", keyRect, "x", x, "y", y, "point", ev.getPointerCount(), "maj",
								ev.getTouchMajor(), "min", ev.getTouchMinor(), "size", ev.getSize());
					}
					DebugLog.log("ProcessLine", b.build());
				}
				pressedKey = currentKey;
				// updateGesture runs here only on lift, thanks to the short-circuit, and before
				// the keyboard gets the event so that event can become a cancel. During moves,
				// updateGesture runs after dispatch, further down.
				boolean lastUpdate = (touchActive == false) && updateGesture(x, y);
				JbKbdView.keyPreview = (state == 7) || (!touchActive && !lastUpdate);
				// A processed stroke is cancelled on the keyboard, so the key under the finger is not typed.
				if (lastUpdate)
					ev.setAction(MotionEvent.ACTION_CANCEL);
				dispatchEvent(ev, x, y, actionCode);
				// The original action is restored, so super.dispatchTouchEvent below sees the real
				// action rather than the cancel.
				ev.setAction(actionCode);
				// State 7 is a plain key press; the keyboard alone handles it and the overlay does
				// not track it.
				if (state == 7) {
					result = true;
				} else {
					if (touchActive) {
						updateGesture(x, y);
					}
					if (lastUpdate) {
						// On release, the final key is appended if it differs from the current
						// line's key and is given weight 100. The weighted entries are then
						// rebuilt from every tracked line.
						if(state==1){
							GestureTracker tracker = strokeTracker;
							KeyInfo pressed = pressedKey==null?currentKey:pressedKey;
							if(tracker.currentLine != null){
								KeyInfo last = tracker.currentLine.key;
								if (pressed!=null && last != pressed)
									tracker.addLine(pressed);
								tracker.currentLine.state = 100;		
								tracker.lines.size();
							}	
							tracker = strokeTracker;
							tracker.clear();
							int count = 0;
							// count only advances for lines with text, so first and last are
							// judged against lines.size()-1 over all lines.
							for(GestureLine line: (ArrayList<GestureLine>) tracker.lines){
								String text = line.key.getText();
								String label = line.key.getLabel();
								boolean letterLabel = label!=null && label.length()==1 && 
										Character.isLetter(label.charAt(0));
								// A single-letter label is appended to the key text, or used alone
								// when the key has no text.
								if(letterLabel) text = text!=null?text+label:label;
								if (text!=null && text.length()>0){
									byte weight;
									// first and last keys of the line and sharp turns get the full weight
									boolean corner = (count!=0 && count!=tracker.lines.size()-1);
									if (!corner) weight = 100;
									else if(line.state!=0) weight = line.state;
									else if (line.exitLine!=null && line.enterLine!=null){
										// A change of direction between 45 and 315 degrees is a
										// corner with weight 100. For example, entering at 10 and
										// leaving at 100 gives 90, a corner, while 10 and 30 gives
										// 20, so the weight is 90.
										float angle = Math.abs(
											line.exitLine.getAngle() - line.enterLine.getAngle() );
										corner = angle>45f && angle<315;
										if(corner) weight=100;
										else weight = 90;
									}else weight = 90;
									line.state = weight;
									tracker.put(text, weight);
									count++;
								}
							}	
							// A copy, so later changes to the overlay's live path do not alter the
							// committed trail.
							gesturePath = new Path(getGesturePath());
						} else if(state==2 && gestureDirection != -1){
							// Snaps the end point onto one axis. A vertical side keeps x1 and
							// takes y2, and otherwise it takes x2 and keeps y1. The drawn swipe is
							// therefore a straight horizontal or vertical line, extended by 20 dp
							// at both ends.
							strokeLine.setPoint(false, 
									LayoutRules.isVerticalSide(gestureDirection)?
									strokeLine.x1: strokeLine.x2,
									LayoutRules.isVerticalSide(gestureDirection)?
									strokeLine.y2: strokeLine.y1 );
							gesturePath = new PointPath().addSegment(strokeLine, 1).extendEnds((float)
									App.dp(20)).toPath(null, false);
						}
					}
					// The overlay's own handling runs before finishGesture, so the overlay's
					// gesture path is updated before the stroke is handed on.
					super.dispatchTouchEvent(ev);
					finishGesture();
					result = true;
				}
			}
		}
		if(startTimer) {
			DebugLog.logElapsed(this, "touch event " + MotionEvent.actionToString(ev.getAction()));
		}
		return result;
	}
		

	private KeyInfo findKeyAt(float x, float y) {
		return keyboardView!=null? keyboardView.getKeyAt(x, y): null;
	}

	/**
	 * Returns true only on lift, for a long enough stroke. In state 6 the first point picks the
	 * mode: a key with a positive code and gesture input enabled gives 1, otherwise keyboard flag
	 * 8 gives 2, and anything else gives 7.
	 */
	private boolean updateGesture(float x, float y) {
		boolean process = false;
		if(state == 6){
			keyLocked = pressedKey != null;
			KeyInfo key = keyLocked? pressedKey: findKeyAt(x, y);
			currentKey = lastKey = key;
			if (KeyInfo.getCode(lastKey) > 0 && JbKbdView.isGestureInputEnabled())
				state = 1;
			else state = keyboardView.hasFlag(8)? 2: 7;
			if (state != 7) {
				// Zero start coordinates with the current point as the end, so the next call's
				// segment starts at this point.
				strokeLine.setCoords(0, 0, x, y);
				gestureLength = 0;
				KeyInfo.getRect(currentKey, tmpRect);
				if (state == 1) {
					GestureTracker tracker = strokeTracker;
					tracker.lines.clear();
					tracker.addLine(currentKey).state = 100;
					DebugLog.log("ProcessLine", "----------------------------------------");
					commitKey(currentKey);
				}
			}
		} else {
			// While the finger is down, a point equal to the last end point is ignored, so it adds
			// neither a zero-length segment nor a repeated key check.
			if ((state == 1 || state == 2) &&
					!(touchActive && strokeLine.x2 == x && strokeLine.y2 == y)) {

				strokeLine.setCoords(strokeLine.x2, strokeLine.y2, x, y);
				gestureLength += strokeLine.length();
				if (state == 1) {
					if (!touchActive) {
						// At least two keys and a total length above three quarters of a key
						// width. With keyWidth 100, 80 pixels passes and 70 does not.
						process = strokeTracker.lines.size()>1 &&
								gestureLength > 3*JbKbdView.keyWidth/4;
					}else{
						KeyInfo key = keyLocked? pressedKey: findKeyAt(x, y);
						// On a key change, the old key's line is closed with TRUE and the new
						// key's line is opened with FALSE. Staying on the same key passes null and
						// extends the current line.
						if (key != currentKey) {
							boolean hasChar = currentKey != null && 
									KeyInfo.getCode(currentKey)!=0;
							if (hasChar) {
								strokeTracker.processLine(Boolean.TRUE, strokeLine, currentKey, tmpRect);
							}
							if (key != null && KeyInfo.getCode(key) != 0) {
								KeyInfo.getRect(key, tmpRect);
								strokeTracker.processLine(Boolean.FALSE, strokeLine, key, tmpRect);
							}
						} else {
							strokeTracker.processLine(null, strokeLine, key, tmpRect);
						}
						commitKey(key);
						currentKey = key;
						
					}
				} else if (state == 2 && !touchActive){
					if (keyboardView != null) {
						gestureDirection = -1;
						// The swipe direction uses the straight chord from the down point, while
						// acceptance uses the summed path length. For example, 10 degrees gives 2,
						// 180 gives 0, 90 gives 1 and 270 gives 3, and a diagonal such as 45
						// leaves -1.
						strokeLine.setCoords(lastPoint.x, lastPoint.y, x, y);
						DebugLog.log("GestView", "Gesture, len="+strokeLine.length() 
								+ " angle=" + strokeLine.getAngle());
						if(strokeLine.length() > minGestureLength){
							float angle = strokeLine.getAngle();
							if(angle > 330 || angle < 30) 
								gestureDirection = 2;
							else if(angle > 150 && angle < 210)
								gestureDirection = 0;
							else if(angle > 60 && angle < 120)
								gestureDirection = 1;
							else if(angle > 240 && angle < 300)
								gestureDirection = 3;
						}
						if (gestureLength > minGestureLength) process = true;
					}
					if (!process) {
						JbKbdView.keyPreview = true;
					}
				}
			}
		}
		return process;
	}

	@Override
	public final void onKeyStateChanged(boolean down, KeyInfo key) {
		DebugLog.log("ProcessLine", TextBuilder.format("press", down, "key", key));
		pressedKey = key;
	}

	@Override
	public final void onKeyAction(KeyInfo key, int action, CharSequence data) { }

	@Override
	protected void onConfigurationChanged(
	        Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetGesture();
	}

	public final JbKbdView getKeyboard() {
		return keyboardView;
	}

	/**
	 * Moves state 1 to 3 and state 2 to 4, which makes refresh show the label and keep animations
	 * running. The swipe is performed only after lift and with a known direction. If a menu is
	 * open, the gesture is reset instead.
	 */
	public final void commitText(String s) {
		JbKbdView v = keyboardView;
		if(gesturePath == null || gesturePath.isEmpty() || v == null) return;
		if(state == 1){
			state = 3;
			if(s!=null){
				KeyboardPopup.getInstance().showText(keyboardView, s);
			}
		}else if(state == 2){
			state = 4;
			if (gestureDirection != -1 &&
					!touchActive) {
				keyboardView.performSwipe(lastKey, gestureDirection);
			}
		}
		if (v.getActiveMenu() != null) resetGesture();
		else {
			renderer.refresh();
			GestureRenderer.gestureDrawer.getHelper().restartAll();
		}
	}
}
