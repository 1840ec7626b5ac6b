/*
 * Draws the gesture trail and its overlays on top of a GinGestureView. One static ViewDrawer tree,
 * built lazily by initDrawers, holds the path lines at child 0, a hidden backing box at child 1
 * and a text label at child 2. refresh copies the view's active path and stroke text into that
 * tree, and it shows the label only while the view is in a committed state. The renderer registers
 * with the message registry when it is constructed and reloads its line indicator when the
 * matching message arrives. Per-instance drawers hold a voice indicator and a line indicator,
 * which the view paints after the shared tree.
 */
package com.talrino.gestureInput;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.JbKbdView;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.JbakKeyboare.KeyboardSettings;
import com.talrino.JbakKeyboare.KeyboardSkin;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.ThemeManager;
import com.talrino.JbakKeyboare.KbdPopupMenu;
import com.talrino.dlg.ButtonCallback;
import com.talrino.drawers.LinesDrawer;
import com.talrino.drawers.BaseDrawer;
import com.talrino.drawers.RandomPointsDrawer;
import com.talrino.drawers.LayoutRules;
import com.talrino.drawers.AnimatedDrawer;
import com.talrino.drawers.KeyboardDrawer;
import com.talrino.drawers.DelayDrawer;
import com.talrino.drawers.StyledDrawer;
import com.talrino.drawers.AnimationQueue;
import com.talrino.drawers.ViewDrawer;
import com.talrino.drawers.Sequencer;
import com.talrino.util.IdentityCursor;
import com.talrino.util.Cursors;
import com.talrino.util.IndexedIterator;
import com.talrino.util.SeriesCursor;
import com.talrino.util.LinearSeriesCursor;
import com.talrino.util.Cursor;
import com.talrino.util.WeakValue;
import com.talrino.util.TextBuilder;
import com.talrino.util.FlagMap;
import com.talrino.util.DebugLog;
import com.talrino.util.MessageListener;
import com.talrino.util.Colors;

import java.util.ArrayList;
import java.util.Random;

public final class GestureRenderer extends FlagMap implements KeyboardSettings, MessageListener {

	/**
	 * Shared by every renderer and null until initDrawers runs. getDrawer builds it on first use,
	 * so the static helpers work before any view has laid out.
	 */
	static ViewDrawer gestureDrawer;
	/**
	 * GinGestureView casts each element to ViewDrawer. It draws them first in onDraw and hit-tests
	 * them on touch down before the keyboard may take the touch.
	 */
	ArrayList drawers = new ArrayList();
	ViewDrawer indicatorDrawer;
	IndicatorBuilder indicator;

	private WeakValue viewRef;
	public GestureRenderer(GinGestureView view) {
		// A weak reference, so registry registration does not keep the view alive. getView may
		// return null, and callers check for it.
		viewRef = new WeakValue(view);
		// Paired with the unregister call in GinGestureView.onDetachedFromWindow; until then the
		// registry can deliver onMessage calls here.
		MessageListener.registry.register(this);
	}

	public final GinGestureView getView() {
		return (GinGestureView) viewRef.getValue();
	}

	/**
	 * Null once the view has been collected or before a keyboard is attached, so callers such as
	 * onDraw return early on null.
	 */
	final JbKbdView getKeyboard() {
		return getView()!=null ? getView().getKeyboard(): null;
	}

	/**
	 * Does nothing when there is no indicator. Otherwise it releases the drawer and posts an
	 * invalidate so the next onDraw no longer paints it.
	 */
	public final void clearIndicator() {
		if (indicator != null) {
			indicator.drawer.release();
			indicator = null;
			if (getView() != null) getView().postInvalidate();
		}
	}

	/**
	 * Builds the voice widget: a microphone image at child 10, panel 9 anchored below it, and OK
	 * and Cancel buttons at children -1 and -2 below the panel. Storing it in indicator makes
	 * onDraw paint it and makes touch down hit-test it before the keyboard.
	 */
	public final IndicatorBuilder createVoiceIndicator(ButtonCallback cb) {
		IndicatorBuilder m = new IndicatorBuilder();
		m.drawer = new DialogResultHandler(m);
		m.dialog = cb;
		DebugLog.track(m.drawer, "VoiceIndicator");
		KeyboardDrawer factory = KbdPopupMenu.drawerFactory;
		KeyboardDrawer.buildWidget(m.drawer, 
				new LayoutRules().setOffsets(10, 10, 90, 90));
		AnimatedDrawer micDrawer = new AnimatedDrawer().init()
		.setMode(AnimatedDrawer.MODE_NONE);
		micDrawer.setImage(KeyboardUtils.getDrawableCache().getCachedDrawable( R.drawable.sym_keyboard_voice_input))
		.setAnimation(Byte.valueOf((byte) 67));
		micDrawer.getLayoutParams(true).setOffsets(20, 10, 80, 50);
		// nextInt(7) yields 0 to 6, so the tint is one of the first seven palette entries, and the
		// palette must hold at least seven.
		micDrawer.setParam((byte) 69, new PorterDuffColorFilter(
				Colors.palette[new Random().nextInt(7)].intValue(), 
						PorterDuff.Mode.SRC_ATOP));
		m.drawer.getChildren().put(Integer.valueOf(10), micDrawer);
		StyledDrawer panel = m.drawer.getChildAt(9).setParam((byte) 60, 
				Integer.valueOf(-16711936))
		.setShadowLayer(2.0f, 2.0f, 2.0f, Colors.shadow);

		panel.getLayoutParams(true).addRule(3, micDrawer, 0.0f)
		.setSideOffset(0, 15).setSideOffset(2, 85)
		.setSideOffset(3, 60);
		// The same dp(2) value is both the buttons' inner padding and their gap from the panel.
		int sh = App.dp(2);
		// Both buttons use panel as anchor and offset 85 on side 3, and they meet at offset 50. OK
		// spans 15 to 50 and Cancel spans 50 to 85 on sides 0 and 2, so the two sit side by side.
		m.drawer.getChildAt(-1)
		.setColors(Integer.valueOf(-1), Integer.valueOf(Colors.withAlpha(Colors.positive, 102)))
		.setTextWith(new TextStyle(KeyboardUtils.getDrawableCache().getFont())
		.setStyle(2), TextBuilder.toText(Integer.valueOf(android.R.string.ok)))
		.getLayoutParams(true).setAll((float) sh)
		.addRule(3, panel, sh)
		.setSideOffset(0, 15)
		.setSideOffset(2, 50)
		.setSideOffset(3, 85);
		
		m.drawer.getChildAt(-2)
		.setColors(Integer.valueOf(-1), Integer.valueOf(Colors.withAlpha(Colors.negative, 102)))
		.setTextWith(new TextStyle(KeyboardUtils.getDrawableCache().getFont())
		.setStyle(2), TextBuilder.toText(Integer.valueOf(android.R.string.cancel)))
		.getLayoutParams(true).setAll((float) sh)
		.addRule(3, panel, sh)
		.setSideOffset(0, 50)
		.setSideOffset(2, 85)
		.setSideOffset(3, 85);
		// The microphone animation goes on the indicator's own queue, so it is separate from the
		// shared trail animations that refresh cancels.
		m.drawer.getHelper().addAnimator(micDrawer.createAnimation());
		
		indicator = m;
		indicator.drawer.attach(getView());
		return indicator;
	}

	/**
	 * Only the true branch acts. Each call with true builds a fresh LinesDrawer indicator,
	 * replaces indicatorDrawer and attaches it to the current view.
	 */
	final void setIndicatorVisible(boolean visible){
		if(visible){
			indicatorDrawer = new ViewDrawer();
			LinesDrawer lines = new LinesDrawer(Integer.valueOf(0xff00ffff));
			lines.setScale(1.0f).setPoints(new Integer[]{
					0xff00ffff, 0xffff0000, 0xffffff00, Integer.valueOf(Colors.accent) })
					.setStyle(Paint.Style.STROKE);
			indicatorDrawer.setChild(1, lines);
			ViewGroup container = getView()!=null && 
					getView().getParent() instanceof ViewGroup? (ViewGroup) getView().getParent(): null;
			if (container != null) container.findViewById(R.id.jb_candView);
			indicatorDrawer.attach(getView());
		}
	}

	/**
	 * Recolours the trail lines. It uses the theme renderer's colour cursor at alpha 170 when that
	 * cursor has entries, and otherwise a palette copy at alpha 153, the alpha initDrawers starts
	 * with. It returns early until the tree exists.
	 */
	public static void updateColors(){
		if(gestureDrawer == null || gestureDrawer.childCount()<=0) return;
		KeyboardSkin.getSkin().getOr(Byte.valueOf((byte) 34), null);
		LinesDrawer lines = (LinesDrawer) gestureDrawer.getChild(0,LinesDrawer.class);
		Cursor c = ThemeManager.getInstance().getRenderer();
		if(c != null && !c.isEmpty()){
			lines.setColorCursor(c).setColorAlpha(170);
		}else lines.setPoints(Colors.palette.clone()).setColorAlpha(153);
	}

	/**
	 * The label drawers 1 and 2 are visible only when gesture text is enabled, a path exists, the
	 * stroke text is non-empty and the view state is 3 or 4. For example, state 1 during a swipe
	 * gives onHold false, so the labels hide and animations stop.
	 */
	public final void refresh() {
		if(gestureDrawer == null) return;
		GinGestureView view = getView();
		if(view == null) return;
		Path path = getView().getActiveGesturePath();
		String s = getView().strokeTracker.toString();
		boolean onHold = view.state==4 ||
				view.state==3;
		boolean isVisible = App.isGestureTextEnabled() && path!=null && ! TextUtils.isEmpty(s) &&
				onHold;
		getDrawer(1).setHidden(!isVisible);
		getDrawer(2).setHidden(!isVisible);
		if(isVisible)getDrawer(2).asText(s);
		
		getDrawer(0).setContent(path);
		// Animations are cancelled outside the committed states; commitText restarts them through
		// restartAll.
		if(!onHold){
			GestureRenderer.gestureDrawer.getHelper().cancelAll();
		}
		GestureRenderer.gestureDrawer.updateState(getView(), onHold);
		
	}
	
	/**
	 * Message 16777216 reattaches the indicator drawer if it lost its view, reloads it and starts
	 * its next animation. 16777218 and 16777219 schedule a delayed message back to this listener
	 * through the registry.
	 */
	@Override
	public final void onMessage(int what){
		switch(what){
		case 16777216:
			if(indicatorDrawer != null && getView() != null){
				if(indicatorDrawer.getView()==null)indicatorDrawer.attach(getView());
				indicatorDrawer.reload();
				indicatorDrawer.getHelper().startNext();
			}
			break;
		case 16777218:
			setIndicatorVisible(false);
			MessageListener.registry.sendDelayed(30, this, 30L);
			break;
		case 16777219:
			MessageListener.registry.sendDelayed(30, this, 30L);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the shared tree on first call. initDrawers assigns gestureDrawer before calling this,
	 * so the nested calls there do not recurse.
	 */
	static StyledDrawer getDrawer(int index) {
		if(gestureDrawer==null)initDrawers();
		return gestureDrawer.getChildAt(index);
	}
	
	/**
	 * Idempotent: the null check means later calls, such as one from each onLayout, keep the
	 * existing tree and its running animations.
	 */
	static void initDrawers(){
		if(gestureDrawer!=null)return;
		gestureDrawer = (ViewDrawer) new ViewDrawer()
			.setText( "GestureDrw");
		Integer colors[] = Colors.palette.clone();
		LinesDrawer linesDrawer = (LinesDrawer) new LinesDrawer(colors)
				.setColorAlpha(153).setStroke((float)(App.scale<<1)).setStyle(Paint.Style.STROKE);
		DebugLog.track(linesDrawer, "Path lines");
		gestureDrawer.setChild(0, linesDrawer);
		// Child 1 starts hidden and is the layout anchor for the label in child 2, which sits
		// inside it with a dp(2) margin.
		StyledDrawer hclip = getDrawer(1).setColor(Colors.withAlpha(-16777216, 102));
		hclip.getLayoutParams(true).setOffsets(20.f, 85.f, 80.f, 95.f);
		hclip.enableFlag(StyledDrawer.FLAG_HIDDEN);
		
		KeyboardUtils.getDrawableCache();
		TextStyle st = KeyboardSkin.createNumParams();
		TextStyle alternative = new TextStyle(st)
		.setPoint(7, 7);
		
		getDrawer(2).setParam((byte) 60, Integer.valueOf(-1)).setShadowLayer(2f, 2f, 2f, -65536)
		.setTextWith(alternative, (CharSequence) null).getLayoutParams(true)
		.setAllRules(getDrawer(1), Float.valueOf(App.dp(2)));
		
		// The rotation values start at 0 and then follow a linear series from -360 to 360 in 10
		// steps, mirrored and cycling, so they sweep back and forth without end.
		SeriesCursor series = new SeriesCursor(40)
		.setFirst(Float.valueOf(0));
		Float from = -360f;
		Float to = 360f;
		Cursor numCursor = series.setSecond( new LinearSeriesCursor(from, to, 10).mirrored().cycling() );
		
		Sequencer rotation = new Sequencer(8000, 50, 10000)
		.setSource((byte) 42, Float.valueOf(0))
		.setIterator(numCursor.rewind() );
		gestureDrawer.getHelper().addAnimator(new BaseDrawer(linesDrawer, rotation));
		Cursors defaults = IndexedIterator.CURSORS;
		IdentityCursor positions = Cursors.of(new Float[] { 0f, 20f, 40f, 80f, 100f }).mirrored().cycling();
		AnimationQueue queue = gestureDrawer.getHelper();
		StyledDrawer pathDrawer = getDrawer(0);
		int radius = App.scale*10;
		// Random-point animation on the path drawer, using positions 0 to 100 mirrored and cycling
		// and a radius of ten times App.scale. It loops with delays of 15000, 100 and 15000.
		queue.addAnimator(new RandomPointsDrawer(pathDrawer, radius, positions)
				.prepare()).loop()
		.getSequencer().setDelays(15000, 100, 15000);
		gestureDrawer.getHelper().addAnimator(new DelayDrawer(linesDrawer)
				.setDelay(300));
		AnimationQueue weightQueue = gestureDrawer.getHelper();
		// Animates parameter 65 of the lines drawer from 2*scale to 12*scale in 10 steps and then
		// back down. With scale 2 that is 4 to 24, starting at the stroke width set above.
		Sequencer weight = new Sequencer(10000, 40, 8000)
		.setSource((byte) 65, Float.valueOf(App.scale*2f))
		.appendRange(Float.valueOf(App.scale*2f), Float.valueOf(App.scale*12f), 10).mirror();
		weightQueue.addAnimator(new BaseDrawer(linesDrawer, weight));

		// This must run last, because it looks up the LinesDrawer at child 0 and may replace the
		// palette colours with the theme cursor.
		updateColors();
	}
}
