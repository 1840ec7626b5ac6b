package com.talrino.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talrino.JbakKeyboare.R;

import java.util.ArrayList;
import java.util.List;

/** Some utilities for view components.*/
public final class ViewUtils {
    /**
     * Hidden views use GONE, so they give up their layout space.
     */
    private static int GONE_VISIBILITY = View.GONE;

    /** Sets drawable backgrounds for view with "deprecated" method for backward capability.<br>
     * @param view the View where the background is set
     * @param bg the background Drawable for view. */
    public static void setBackgroundCompat(View view, Drawable bg) {
        if(view != null){
            // setBackground exists from API 16; older versions use the deprecated call.
            if (Build.VERSION.SDK_INT >= 16)
                view.setBackground(bg);
            else //noinspection deprecation
                view.setBackgroundDrawable(bg);
        }
    }

    /** Sets visibility of view and returns true if it was made visible */
    public static boolean setVisible(boolean visible, View view) {
        // A null view counts as not made visible.
        if (view != null) {
            view.setVisibility(visible?View.VISIBLE:GONE_VISIBILITY);
        return visible;
        }
        return false;
    }

    /**
     * Sets visibility for 1 or more Views
     * @param visible the views visibility
     * @param views collection with views
     * @return number of views made visible
     */
    public static int setVisibleAll( boolean visible, View... views) {
        // Only views made visible are counted, so with visible false the result is always 0.
        int result = 0;
        for (View view: views)
            if(setVisible(visible,view)) ++result;
         return result;
    }

    /** Set visibility of views from a condition
     * @param condition parameter to check if views will be visible:
     *   non-null object, CharSequence with length &gt; 0 or non-empty List evaluates to true
     * @param views the views to set visibility */
    public static int setVisibleIf( Object condition, View... views){
        // Null, an empty CharSequence or an empty List hide the views. Any other object shows
        // them, including an Integer 0.
        boolean visible = condition != null;
        if(condition!=null)
            if(condition instanceof CharSequence)
                visible=((CharSequence)condition).length() > 0;
            else if(condition instanceof List)
            visible=!((List)condition).isEmpty();
        return setVisibleAll(visible, views);
    }

    /** Removes view from parent, if they are linked by one.
     **/
    public static boolean removeFromParent(View view) {
        // Only a ViewGroup parent is detached. The result tells whether the view was removed.
        boolean removed = (view != null
                && view.getParent() instanceof ViewGroup);
        if (removed)
            ((ViewGroup) view.getParent()).removeView(view);
        return removed;
    }

    /** Remove children from the first three container views. */
    public static int removeChildren(View root, int... containers) {
        // Always reads exactly the first three ids. Fewer than three throws
        // ArrayIndexOutOfBoundsException, and any extra ids are ignored.
        final int LAST = 3;
        int removed = 0;

        for (int i = 0; i < LAST; i++) {
            View view = root.findViewById(containers[i]);
            // Ids that are missing or not containers are skipped.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                removed += vg.getChildCount();
                vg.removeAllViews();
            }
        }
        return removed;
    }

    /** Hides the views with the given ids.
     * @param containerView    root view
     * @param selectedItems ids to be found by findViewById
     * @return the number of items made visible
     */
    public static int countVisible(View containerView, int... selectedItems) {
        int visibleCount = 0;
        for (int id : selectedItems) {
            // setVisible(false, ...) returns false, so this count is always 0.
            if (setVisible(false, containerView.findViewById(id)) ) ++visibleCount;
        }
        return visibleCount;
    }
    private static PowerManager powerManager = null;
    /** Determines if screen on.
     * @param context any valid context
     */
    public static boolean isScreenOn(Context context) {
        // Reports the screen as on if the service lookup or the call throws.
        boolean screenOn = true;
        try {
            // The PowerManager is cached statically after the first successful lookup.
            if (powerManager == null)
                powerManager = (PowerManager)
                        context.getSystemService(Context.POWER_SERVICE) ;
        // isInteractive is available from API 20; older versions use isScreenOn.
        screenOn = Build.VERSION.SDK_INT >= 20
                ?  powerManager.isInteractive()
                : powerManager.isScreenOn();
        } catch (Throwable ignored){ }
        return screenOn;
    }

    private static void collectInstances(View startFrom, Class viewClass, ArrayList result) {
        if (startFrom instanceof ViewGroup) {ViewGroup vg =(ViewGroup)startFrom;
            // Depth-first and pre-order: each child is added before its own descendants.
            for (int i = 0, childCount = vg.getChildCount(); i<childCount; i++) {
                View childAt = vg.getChildAt(i);
                if(viewClass.isInstance(childAt))result.add(childAt);
                collectInstances(childAt, viewClass, result);
            }
        }
    }

    /** Finds the view and all its descendants that are instances of the given class */
    public static ArrayList findAllOfType(View startFrom,  Class viewClass ) {
        ArrayList result = new ArrayList();
        // startFrom itself is included when it matches.
        if(viewClass.isInstance(startFrom))result.add(startFrom);
        collectInstances(startFrom, viewClass, result);
        return result;
    }

    /** Apply to a button text style */
    public static void applyButtonTextStyle(TextView fmtText) {
        if(fmtText != null)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fmtText.setTextAppearance(R.style.text_button);
        else fmtText.setTextAppearance(fmtText.getContext() ,
                R.style.text_button);
    }

    /** Removes a global layout listener from the view. <br>
     * This method calls properly the compatible method
     * removeOnGlobalLayoutListener or removeGlobalOnLayoutListener.
     * */
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onLayoutChangeListener) {
        // Does nothing when the view or the listener is null.
        if(view != null && onLayoutChangeListener !=null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(onLayoutChangeListener);
        else //noinspection deprecation
            view.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(onLayoutChangeListener);
    }

    /** Returns the deepest visible child view under the event position,
     * skipping the excluded views, or null if there is none.
     */
    public static View findTouchedView(ViewGroup decor, MotionEvent event, View... disableViews) {
        Rect outRect = new Rect();
        decor.getGlobalVisibleRect(outRect);
        // The root's top is subtracted from every child rectangle, so the rectangles share the
        // touch's vertical origin.
        int rootTop = outRect.top;

      // x is the raw screen position, while y is relative to the view that received the event.
      int x = (int) event.getRawX();
      int y = (int) event.getY();
        return findTouchedChild(decor, x, y, outRect, rootTop, disableViews);
    }

    /** Recursively tests all subviews in the given container for touch.
    * @param container The root to be tested.
    * @param x x position
    * @param y y position
    * @param curBounds storage for the evaluated visible region.
    * @param yOffset  the y offset subtracted from the visible regions
    * @param disableViews excluded views coming from result
    * @return the child whose visible rectangle contains x and y
    */
    private static View findTouchedChild(ViewGroup container,
                                  int x, int y, Rect curBounds,
                                  int yOffset, View... disableViews) {
        final int children = container.getChildCount();
        View activeChild = null;
        // Children are checked from last to first, so the one drawn on top wins.
        for (int i = children - 1; i>=0; i--) {
            View touched = container.getChildAt(i);
            if (touched.isShown()) {
                touched.getGlobalVisibleRect(curBounds);
                curBounds.offsetTo(curBounds.left, curBounds.top - yOffset );
                if (Wrapper.indexOf(disableViews, touched) >= 0
                        || !curBounds.contains(x, y)) {
                    continue;
                }
                if ( !(touched instanceof ViewGroup) ) {
                    activeChild = touched;
                } else {
                    activeChild = findTouchedChild((ViewGroup) touched,
                            x, y, curBounds, yOffset, disableViews);
                    // A group with no matching descendant is skipped, and the search goes on with
                    // earlier siblings. A group itself is never returned.
                    if (activeChild == null) continue;

                }
                break;
            }
        }
        return activeChild;
    }
}
