/*
 * Describes one drawable item as a map of byte-keyed parameters plus a DrawState holding its draw
 * type, content and bounds. Setters choose a type (1 round rect, 2 styled text, 3 bitmap, 4 plain
 * text, 5 Layout, 6 path, 7 rect, 8 Painter) and mark the item dirty. draw2 is the entry point: it
 * applies paint keys 60-70, recomputes bounds when needed, saves the canvas, applies transform
 * keys 40-43 and hands the state to drawState. Key 76 holds LayoutRules that setSize and setBounds
 * resolve into bounds.
 */
package com.talrino.drawers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.NaturalSortedMap;
import com.talrino.util.FloatPool;
import com.talrino.util.Pair;
import com.talrino.util.TextBuilder;
import com.talrino.util.TextLayout;
import com.talrino.util.Wrapper;

public class StyledDrawer extends FlagMap
{

	/**
	 * Reused across draws; draw2 overwrites its canvas and paint on every call.
	 */
	public DrawState state=new DrawState();
	
	public StyledDrawer() {
		super(new NaturalSortedMap());
	}

	@Override
	public String getTypeName(){
		return "PARAM_";
	}

	@Override
	public final String getStatPrefix() {
		return "FLAG_";
	}
	
	/**
	 * The first type and value pair is stored as a parameter, and the remaining arguments are
	 * further type and value pairs.
	 */
	public StyledDrawer(Byte type,Object content,Object ...params)
	{
		this();
		setParam(type,content);
		putAllPairs(params);
		
	}
	
	public final static int FLAG_HIDDEN=FlagSet.shiftAndGet(2);

	
	/**
	 * Set by markDirty and by every setContent; it forces draw2 to recompute bounds and is cleared
	 * just before drawing.
	 */
	public final static int flagDirty=FlagSet.nextFlag();

	public final static int flagRestore=FlagSet.current();

	
	public final StyledDrawer setHidden(boolean hidden)
	{
		setFlagValue(FLAG_HIDDEN, hidden);
		return this;
	}
	
	public final StyledDrawer setColor(int color)
	{
		// setShadow(0) resets to a plain rect (type 7) with no content, then colour key 60 and
		// FILL style are stored.
		return setShadow(0).setParam((byte)60,color).setStyle(Paint.Style.FILL);
	}




	/**
	 * Also clears key 1 and the content, so draw2 skips the item until content is set again, as
	 * applyLayout does with a RectF of the bounds for types 1 and 7.
	 */
	public final StyledDrawer setShadow(float value)
	{
		// below 1 a plain rect (type 7) is drawn, otherwise a round rect (type 1) with the radius in key 2
		return setType(value<1?(byte)7:(byte)1).setParam((byte)2,new PointF(value,value)).
		setParam((byte)1, null).setContent((Object)null);
	}

	public final StyledDrawer setChild(Painter painter)
	{
		setType((byte)8);
		setContent(painter);
		return this;
	}
	
	
	public final StyledDrawer setType(byte type)
	{
		state.type=type;
		return this;
	}



	public final StyledDrawer setBitmap(Bitmap bitmap)
	{
		// keys 3 and 4: horizontal and vertical alignment
		setType((byte)3).setParam((byte)3,7).setParam((byte)4,7);
		// draw2 fits and aligns the bitmap inside the bounds using keys 3 and 4, with 7 also being
		// their default there.
		return setContent(bitmap);
	}
	
	public final StyledDrawer setPath(Path path )
	{
		if(path!=null)
		{
			// Bounds come straight from the path here; a null path leaves type 6 with no content,
			// which draw2 skips.
			path.computeBounds(state.bounds, true);
		}
		return setType((byte)6).setContent(path);
	}

	
	
	/**
	 * Key 11 is stored only while DebugLog.isLogging() is true and is read only by getText and
	 * getSummary.
	 */
	public final StyledDrawer setText(Object text)
	{
		if(DebugLog.isLogging())
		{
			setParam((byte)11, text);
		}
		return this;
	}
	
	public final String getText()
	{
		Object obj=getOr(Byte.valueOf((byte)11), null);
		return obj!=null?obj.toString():null;
		
	}
	
	/**
	 * Stores the text under key 9 and returns the content as a TextStyle through
	 * Wrapper.convertTo.
	 */
	public final TextStyle asText(CharSequence s)
	{
		markDirty();
		setParam((byte)9, s);
		return (TextStyle)getContent(TextStyle.class);
	}
	
	public final StyledDrawer setTextWith(TextStyle state,CharSequence text)
	{
		setType((byte)2);
		if(text!=null)
		{
			setParam((byte)9, text);
		}
		return setContent(state);
	}
	
	
	public final StyledDrawer setStyle(Paint.Style style)
	{
		setParam((byte)67, style);
		return this;
	}
	
	public final StyledDrawer setColors(Integer bgColor,Integer shadow)
	{
		return setParam((byte)60, bgColor).setParam((byte)7, shadow);
	}
	
	public final StyledDrawer setContent(Object content)
	{
		markDirty();
		state.content=content;
		
		return this;
	}
	
	public final StyledDrawer markDirty()
	{
		setFlagValue(flagDirty, true);
		return this;
	}

	
	public final Object getContent(Class cls )
	{
		return Wrapper.convertTo(state.content,cls );
	}

	public final StyledDrawer setShadowLayer(float radius,float dx,float dy,int color)
	{
		// The nested drawer keeps the colour under key 60, the offset under key 2 and the radius
		// under key 6, which applyPaint case 61 reads back.
		return setParam((byte)61, new StyledDrawer(Byte.valueOf((byte)60),color,Byte.valueOf((byte)2),new PointF(dx,dy),Byte.valueOf((byte)6),radius));
	}

	public final StyledDrawer setParam(byte type,Object value)
	{
		if(type==61)
		{
			DebugLog.log("Shadow");
		}
		putValue(type, value);
		return this;
	}
	
	public final TextPaint createPaint()
	{
		TextPaint paint=android.support.v4.app.f.h();
		// The new paint receives every stored paint key through applyPaint.
		applyPaint(paint);
		return paint;
	}
	
	// Applies the stored paint parameters (keys 60-70) to the paint
	public final void applyPaint(Paint paint )
	{
		Object value;

		// Iteration yields each entry with its byte key in Pair.value; the value is fetched again
		// by key, and null values or keys outside the switch are skipped.
		for(Pair p:(Iterable<Pair>)this)
		{
			byte key=(Byte)p.value;
			value=getOr(Byte.valueOf(key), null);
			if(value!=null)
			{
			switch(key)
			{
			case 65:
				paint.setStrokeWidth(Wrapper.toFloat(value));
				break;
			case 60:
				paint.setColor(Wrapper.toInteger(value));
				break;
			case 68:
				paint.setTypeface((Typeface)value);
				break;
			case 67:
				paint.setStyle((Paint.Style) value);
				break;
			case 62:
				paint.setTextSize(Wrapper.toFloat(value));
				break;
			case 61:
				StyledDrawer shadow=(StyledDrawer)value;
				PointF pf=(PointF) shadow.getOr(Byte.valueOf((byte)2), null);
				Integer color=(Integer) shadow.getOr(Byte.valueOf((byte)60), null);
				// A shadow without a colour is logged and skipped, while the remaining keys still
				// apply.
				if(color==null)
				{
					DebugLog.log(this, "Bad shadow param");
					continue;
				}
				
				paint.setShadowLayer((Float)shadow.getOr(Byte.valueOf((byte)6), null), pf.x, pf.y, color);
				break;
			case 64:
				paint.setPathEffect((PathEffect)value);
				break;
			case 70:
				((TextStyle)value).applyToPaint(paint,true);
				break;
			case 69:
				paint.setColorFilter((ColorFilter)value);
				break;
			case 66:
				paint.setAlpha(Wrapper.toInteger(value));
				break;
			}
			}
			
		}

	}
	
	// keys 40-43: translate, scale, rotate and skew of the canvas
	protected final void drawTransforms(Canvas canvas)
	{
	
		
		// Transforms apply in the map's iteration order, each reading its value from Pair.key;
		// scale and rotate pivot on getCenter.
		for(Pair p:(Iterable<Pair>)this)
		{
			byte key=(Byte)p.value;
			if(key<40||key>43||p.key==null)
			{
				continue;
			}
			
			switch(key)
			{
				case 40:
					PointF pf=(PointF)p.key;
					canvas.translate(pf.x, pf.y);
					break;
				case 41:
					pf=((PointF)p.key);
					canvas.scale(pf.x, pf.y,getCenter(true), getCenter(false));
					break;
				case 42:
					canvas.rotate(((Float)p.key).floatValue(), getCenter(true), getCenter(false));
					break;
				case 43:
					pf=(PointF)p.key;
					canvas.skew(pf.x, pf.y);
					break;
			}
		
		}
	}
	
	
	/**
	 * With LayoutRules the centre is origin plus half the resolved size, e.g. getValue(0) 10 and
	 * getResolved(4) 40 give 30; otherwise it is the bounds centre, or 0 with no bounds.
	 */
	public float getCenter(boolean horizontal)
	{
		LayoutRules lr=getLayoutParams(false);
		if(lr!=null)
		{
			if(horizontal)
			{
				return lr.getValue(0, false)+lr.getResolved(4)/2.0f;
			}
			else
			{
				return lr.getValue(1, false)+lr.getResolved(5)/2.0f;
				
			}
		
		}
		if(state.bounds!=null)
		{
			return horizontal?state.bounds.centerX():state.bounds.centerY();
		}
		return 0;

	}
	
	public final LayoutRules getLayoutParams(boolean createIfNone)
	{
		// With createIfNone an absent key 76 gets a new LayoutRules through getOrCreate; otherwise
		// null can come back.
		return createIfNone?(LayoutRules)getOrCreate(Byte.valueOf((byte)76), LayoutRules.class):(LayoutRules)getAs(Byte.valueOf((byte)76),LayoutRules.class);
	}

	public final StyledDrawer setLayout(LayoutRules lr)
	{
		return (StyledDrawer) setEntry(Byte.valueOf((byte)76),lr);
	}



	private void applyLayout() {
		state.bounds=getLayoutParams(true).toRect(state.bounds, true);
		// Rect types also copy the bounds into content, since drawState draws types 1 and 7 from
		// the content rect; setContent marks the item dirty.
		if(state.type==1||state.type==7)
		{
			setContent(new RectF(state.bounds));
		}

	}



	public final boolean setSize(float width,float height)
	{
		
		// Without key 76 the size is ignored, yet true is still returned.
		if(hasLayout())
		{
			getLayoutParams(true).layout(0, 0, width, height);
			applyLayout();
		}
		return true;
	
	}
	
	public boolean setBounds(Rect rect)
	{
		if(hasLayout())
		{
			getLayoutParams(true).layout(rect.left, rect.top, rect.right, rect.bottom);
			applyLayout();
		}
		return true;

		
	}
	
	public final boolean hasLayout()
	{
		return getOr(Byte.valueOf((byte)76), null)!=null;
	}

	protected boolean drawState(DrawState st)
	{
		boolean draw=false;
		if(st.bounds==null)
		{
			return false;
		}
		// key 7: background color filling the bounds
		Object bgColor=getOr(Byte.valueOf((byte)7), null);
		// The paint's colour and style are swapped for the fill and restored afterwards, so the
		// typed drawing below still sees the applied paint.
		if(bgColor instanceof Integer )
		{
			int color=st.paint.getColor();
			Paint.Style style=st.paint.getStyle();
			st.paint.setColor((Integer) bgColor);
			st.paint.setStyle(Paint.Style.FILL);
			st.canvas.drawRect(st.bounds, st.paint);
			st.paint.setColor(color);
			st.paint.setStyle(style);
		}
		// Typed drawing needs both a type and content; any non-zero type then returns true even if
		// nothing visible was drawn, e.g. type 2 whose layout has empty text.
		if(st.type!=0&&st.content!=null)
		{
		switch(st.type)
		{
			case 1:
			{
				RectF bnd=(RectF)st.content;
				PointF pf=(PointF)getAs(Byte.valueOf((byte)2), PointF.class);
				st.canvas.drawRoundRect(bnd, pf==null?0:pf.x,pf==null?0:pf.y,st.paint);
			}
				break;
			case 2:
				if(st.content instanceof TextStyle)
				{
					
					TextStyle ts=( TextStyle)st.content;
					TextLayout layout=(TextLayout)ts.getOr(Byte.valueOf(TextStyle.layoutKey), null);
					if(layout!=null&&!TextUtils.isEmpty(layout.getText()))
					{
						ts.applyToPaint(st.paint,true);
						layout.draw(st.canvas, st.paint, ts);
					}
				}
				break;
			case 3:
				st.canvas.drawBitmap((Bitmap)st.content, null,st.bounds,st.paint );
				break;
			case 4:
				// The text's top edge sits at bounds.top because the baseline is lowered by the
				// ascent's magnitude.
				st.canvas.drawText((String)st.content,st. bounds.left, st.bounds.top+Math.abs(st.paint.ascent()),st.paint);
				break;
			case 5:
				// The Layout draws at its own origin, so the canvas is shifted to the bounds
				// corner and shifted back afterwards.
				st.canvas.translate(st.bounds.left,st.bounds.top);
				( (Layout)st.content).draw(st.canvas);
				st.canvas.translate((0-st.bounds.left),(0-st.bounds.top));
				break;
			case 6:
				st.canvas.drawPath((Path)st.content, st.paint);
				break;
			case 7:
			{
				RectF bnd=(RectF)st.content;
				st.canvas.drawRect(bnd, st.paint);
			}
			break;
			case 8:
				Painter painter=(Painter)(st.content);
				painter.draw(st, this);
				break;

		}
		draw=true;
		}
		else if(st.content!=null)
		{
			// Untyped content draws by class, with nested drawers reusing the same paint; an
			// unknown class returns false even if the background was filled.
			Canvas canvas=st.canvas;
			Paint paint=st.paint;
			Object content=st.content;
			if (content instanceof Rect) {
				canvas.drawRect((Rect) content, paint);
			} else if (content instanceof RectF) {
				canvas.drawRect((RectF) content, paint);
			} else if (content instanceof Path) {
				canvas.drawPath((Path) content, paint);
			}
			else if (content instanceof StyledDrawer)
			{
				((StyledDrawer)content).draw2(canvas,paint);
			}
			else if (content instanceof ViewDrawer)
			{
				((ViewDrawer)content).draw2(canvas,paint);
			}
			else
			{
				return false;
			}
			draw=true;
		}
	
		return draw;
	
	}
    
	public boolean draw2(Canvas canvas,Paint paint)
	{
		boolean draw;
		
		byte tempType;
		state.canvas=canvas;
		// The paint must be a TextPaint for this cast; hidden items, a null canvas or null content
		// draw nothing and leave the bounds untouched.
		state.paint=(TextPaint) paint;
		draw=!this.isFlagSet(FLAG_HIDDEN)&&state.canvas!=null&&state.content!=null;
		if(draw)
		{
			applyPaint(state.paint);
		}

		if(draw)
		{
			tempType=state.type;
			// Bounds are recomputed when the item is dirty, or when a typed item has none.
			if((state.hasNoBounds()&&tempType!=0)||isFlagSet(flagDirty) )
			{
				RectF bnd = null;
				// Cases that break calc keep their computed bounds; the rest, such as untyped
				// content, type 8 and non-TextStyle type 2, fall through to the layout and key-1
				// overrides below.
				calc:
				if(state.content!=null)
				{
				if(state.bounds==null)
				{
					bnd=new RectF();
				}
				else
				{
					bnd=state.bounds;
				}
				// key 1: explicit bounds that replace the computed ones
				RectF content=(RectF)getAs(Byte.valueOf((byte)1),RectF.class);
				switch(tempType)
				{
				case 1:
				case 7:
					if(state.content instanceof RectF)
					{
						bnd.set((RectF) state.content);
					}
					else
					{
						getLayoutParams(true).toRect(bnd, true);
					}
					break calc;
				case 2:
					if(state.content instanceof TextStyle)
					{
					if(DebugLog.reportTracked(this, "Calc rect"))
					{
						DebugLog.log(this.toString());
					}

					 TextStyle ts=(TextStyle)state.content ;
					 state.bounds=getLayoutParams(true).toRect(state.bounds, true);
					 CharSequence text = (CharSequence)getOr(Byte.valueOf((byte)9), null);
					TextPaint textPaint=state.paint;
					
					RectF oval=state.bounds;
					TextLayout layout=(TextLayout)ts.getAs(Byte.valueOf(TextStyle.layoutKey),TextLayout.class);
					// The text layout is rebuilt only when it is missing or its text does not
					// equal key 9's, and is laid out only for non-empty text.
					if(layout==null||(layout.getText()!=layout &&(text==null||!text.equals(layout.getText()))))
					{
					if(layout==null)
					{
						layout=(TextLayout) ts.putValue(Byte.valueOf(TextStyle.layoutKey), new TextLayout()).key;
					}
					layout.setText(text);
					if(!TextUtils.isEmpty(text))
					{
						ts.applyToPaint(textPaint,true);
						layout.layout(textPaint,oval,ts);
					}

					}

					bnd=state.bounds;
					break calc;
					}
					break;
				case 3:
				{
					if(content==null)
					{
						// Without key 1 the bitmap is placed in the layout's rect.
						content=getLayoutParams(true).toRect(null, true);
					}
					Bitmap bmp=(Bitmap)state.content;
					PointF padding=(PointF)getAs(Byte.valueOf((byte)5), PointF.class);
					// The bitmap's size, or the key 5 size when set, is fitted into that rect,
					// then aligned on each axis by keys 3 and 4 (default 7).
					PointF size=TextStyle.fitSize(content, padding==null?bmp.getWidth():padding.x, padding==null?
							bmp.getHeight():padding.y);
					float x=LayoutRules.computeAligned(0,content,size.x,getInt(Byte.valueOf((byte)3),Integer.valueOf(7)).intValue());
					float y=LayoutRules.computeAligned(1,content,size.y,getInt(Byte.valueOf((byte)4),Integer.valueOf(7)).intValue());
					bnd.set(x,y,x+size.x,y+size.y);
					break calc;
				}
				case 4:
				{
					String text=(String)state.content;
					// The pooled Rect is released after use; key 2 must hold a PointF here, as its
					// x and y offset the text bounds.
					Rect rect=FloatPool.obtain(Rect.class);
					state.paint.getTextBounds(text, 0, text.length(), rect);
					PointF padding=(PointF)getAs(Byte.valueOf((byte)2), PointF.class);
					bnd.set(padding.x, padding.y, padding.x+rect.width(), padding.y+rect.height());
					FloatPool.release(rect);
					break calc;
				}
				case 5:
				{
					Layout tl=(Layout) state.content;
					bnd.set(0, 0, tl.getWidth(), tl.getHeight());
					PointF padding=(PointF) getAs(Byte.valueOf((byte)2), PointF.class);
					if(padding!=null)
					{
						// inset shrinks both sides, e.g. width 100 with padding x 5 leaves 90.
						bnd.inset(padding.x, padding.y);
					}
					break calc;
				}
				case 6:
					((Path)state.content).computeBounds(bnd, true);
					break calc;

				}
				// A layout rect replaces the computed bounds, and an explicit key 1 rect replaces
				// both.
				if(hasLayout())
				{
					bnd=getLayoutParams(true).toRect(bnd, true);
				}
				if(content!=null)
				{
					bnd=content;
				}
				}
				if(bnd!=null)
				{
					state.bounds=bnd;
				}
				// Empty bounds cancel the draw.
				draw=!state.hasNoBounds();
				
			}
			if(draw)
			{
				
			setFlagValue(flagDirty, false);
			// The save lets restoreToCount undo the transforms even when drawing throws; the error
			// is logged and the call reports false.
			int sid=canvas.save(Canvas.ALL_SAVE_FLAG);

			try
			{
			drawTransforms(canvas);
			draw=drawState(state);
			}
			catch (Throwable e) {
				DebugLog.logError(e);
				draw=false;
			}
			canvas.restoreToCount(sid);
			// The caller's paint is reset after each drawn call, and applyPaint re-applies this
			// drawer's keys on the next one.
			paint.reset();
			}
		
		}
		return draw;

	}
	
	
	/** The size along the x axis (true) or the y axis. */
	public float measure(boolean horizontal)
	{
		return horizontal ? state.bounds.width() : state.bounds.height();
	}

	public final float getStrokeWidth()
	{
		// Defaults to 1 when key 65 is absent.
		return (Float)getAsOr(Byte.valueOf((byte)65), Float.class, 1f);
	}


	public StyledDrawer setStrokeWidthValue(float width)
	{
		setParam((byte)65, width);
		return this;
	}
	
	
	@Override
	public String getSummary()
	{
		DebugLog dl=DebugLog.getLogger(getClass(), "TYPE_");
		TextBuilder tb = TextBuilder.create();
		tb.appendIfNotEmpty(getText());
		// Type and content appear only when set, followed by the map's own summary.
		if(state.type!=0)
		{
			tb.appendText(dl.formatNumber(Byte.valueOf(state.type)));
		}
		if(state.content!=null)
		{
			tb.appendParens(DebugLog.valueToString(state.content));
		}
		tb.appendText(super.getSummary()).toString();
		return tb.build();
	}

	
}
