/*
 * Lazily created singleton that holds theme properties, the drawer tree and the dialog setup.
 * Construction registers the app context, icon, title and a DialogEventHandler with DialogBuilder,
 * and adds a segment animator to the line drawer. findTitleView walks a dialog's views, painting
 * backgrounds from styled shapes 1 and 2 and setting text colours and shadows. DialogEventHandler
 * calls it for dialog events 5 and 6.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrino.cache.ShapeStateDrawable;
import com.talrino.cache.StyledShape;
import com.talrino.ctrl.ButtonMenu;
import com.talrino.ctrl.IntEditor;
import com.talrino.dlg.DialogBuilder;
import com.talrino.drawers.LinesDrawer;
import com.talrino.drawers.SegmentDrawer;
import com.talrino.drawers.ViewDrawer;
import com.talrino.util.Colors;
import com.talrino.util.Cursor;
import com.talrino.util.PropertyList;
import com.talrino.util.ViewUtils;

import java.util.ArrayList;

final public class ThemeManager extends PropertyList  {
    private static ThemeManager instance;
    ViewDrawer drawers;

    ThemeManager()  {
    	// Assigned first so that getInstance returns this object.
    	instance = this;
        drawers = new MainDrawer();
        DialogBuilder.setAppContext(App.getContext());
        DialogBuilder.setOption((byte) 5, R.drawable.icon);
        DialogBuilder.setOption((byte) 1, R.string.app_name);
        DialogBuilder.addListener(new DialogEventHandler(this));
        // Child 1 of the drawer tree is the LinesDrawer. It takes its stroke from App.lineWidth,
        // and getRenderer later reads its colour cursor.
        LinesDrawer lines = ((LinesDrawer)drawers.getChild(1, LinesDrawer.class)).setStroke((float) App.lineWidth);
        drawers.getHelper().addAnimator(new SegmentDrawer(lines, 7000, 60, 50));
		
    }

    public static ThemeManager getInstance()
    {
    	// The constructor stores instance itself, so KeyboardSkin.getSkin runs only when this call
    	// creates the singleton.
    	if(instance==null)
    	{
    		new ThemeManager();
    		KeyboardSkin.getSkin();
    	}
    	return instance;
    }
    
    // по этому стилю измеряется ширина обводки курсора
    public static int measureStroke(LinesDrawer dr)
	{
		// This changes the drawer's style and layout params as a side effect. The result is twice
		// dr.getStrokeWidth().
		dr.setStyle(Paint.Style.STROKE);
		// Example: a stroke width of 3 sets sides 3, 3, 0, 0 inside a 0 to 100 offset box and
		// returns 6.
		dr.getLayoutParams(true)
		.setOffsets(0, 0, 100, 100)
		.setSides(dr.getStrokeWidth(), dr.getStrokeWidth(), 0, 0);
		return (int) (dr.getStrokeWidth()*2);		
	}
    
    public static void showDeleteDialog(Context context,String name, DialogInterface.OnClickListener listener)
    {
	   // The name is formatted into the tpl_delete string, and the listener receives the dialog's
	   // button clicks.
	   DialogBuilder.create(context, App.getContext().getString(R.string.tpl_delete,name), 1).
    	   setButtonListener(listener).show();	
    }

    private static void setClickAction(View view, StyledShape shape)
	{
		ViewUtils.setBackgroundCompat(view, new ShapeStateDrawable(shape));
	}
	
	public final View findTitleView(View parent,String title){
		// A null title switches matching from text equality to the R.id.title id.
		boolean useLabel=title==null;
		View res = null;
		StyledShape shp = (StyledShape) this.getAs(Byte.valueOf((byte) 1), StyledShape.class);
        StyledShape titleStyle = (StyledShape) this.getAs(Byte.valueOf((byte) 2), StyledShape.class);
        // Without both shapes nothing is restyled and the result is null.
        if(shp==null || titleStyle==null)
             return null;
		{
			// only the first view whose text equals the title is treated as the title
			boolean first=true;
			for (View holder : (ArrayList<View>) ViewUtils.findAllOfType( parent, View.class))
			{
				// parent is reused to hold each view's own parent, and views directly inside a
				// ListView are skipped.
				parent = (View) holder.getParent();
				if(parent instanceof ListView)
					continue;
				boolean isTitle=false;
				// A ProgressBar gets the content shape as its background.
				if (holder instanceof ProgressBar)
					setClickAction(holder, shp);
				if(holder instanceof TextView)
				{
					TextView textView = (TextView) holder;
					if(!useLabel)
					{						
						if(first && title.equals(textView.getText()))
						{
							first = false;
							isTitle=true;
						}
					}
					else
						isTitle = textView.getId()==R.id.title;
					
					boolean setContent=!isTitle;
					
					// Text inside an IntEditor or ButtonMenu styles that parent with the content
					// shape and takes the content colour even when it is the title, so it is never
					// returned.
					if(parent instanceof IntEditor || parent instanceof ButtonMenu)
					{
						setClickAction(parent, shp);
						setContent = true;
					}
					else
					{
						// The title's parent gets the title style and becomes the result; when
						// matching by id, the last matching view wins.
						if(isTitle)
						{
							holder = (View) textView.getParent();
							setClickAction(holder, titleStyle);
							res = holder;
						}
						else						
							setClickAction(textView, shp);
					}					
					// setContent picks which skin colour the text gets. The shadow uses the
					// contrasting colour at alpha 68 with a one-pixel offset and radius.
					int tvColor = KeyboardSkin.instance.getColor(setContent);
					textView.setTextColor(tvColor);
					textView.setShadowLayer(1.0f, 1.0f, 1.0f, Colors.withAlpha(Colors.contrast(tvColor), 17*4));
				}
			}
		}
		return res;		
	}

	public final Cursor getRenderer(){
		// Returns the cursor of the same LinesDrawer child that the constructor configured.
		return ((LinesDrawer)drawers.getChild(1, LinesDrawer.class)).getColorCursor();
	}
}
