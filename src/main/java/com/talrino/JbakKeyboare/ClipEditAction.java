/*
 * Serves three jobs for the keyboard. As an action handler it opens TplEditorActivity with the
 * pressed key's lastValue under the extra "e_clp". getKeyboardDirectory picks a storage path for
 * keyboard files, and createDesignList builds the fixed list of built-in designs. Each design is a
 * ThemeItem with a keyShape, and usually a userDict shape and a parent ThemeItem that has its own
 * keyShape. Shapes are made by setting fields on a new CachedShape or StyledShape and then calling
 * setOverlayShape, setRadius, setBorderColors or setStrokeWidth, keeping the object each call
 * returns.
 */
package com.talrino.JbakKeyboare;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import com.talrino.cache.CachedShape;
import com.talrino.cache.StyledShape;
import com.talrino.util.Wrapper;

import java.io.File;
import java.util.ArrayList;

public class ClipEditAction implements ActionHandler{

	/**
	 * Package-private and empty; the handler keeps no fields, so one instance can serve any number
	 * of keys.
	 */
	ClipEditAction(){}

	@Override
	public void handle(int keycode, KeyItem item) {
		// The service context is not an Activity, so Android needs FLAG_ACTIVITY_NEW_TASK to start
		// an activity from it.
		ServiceJbKbd.instance.startActivity(new Intent(ServiceJbKbd.instance, TplEditorActivity.class).putExtra("e_clp", item.lastValue).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));								
	}


	/**
	 * Returns a path that always ends in "/jbakKeyboard/", so callers can append a file name
	 * directly; the directory is not created here. Example: on Android 9 with write permission and
	 * a mounted card, the result is the shared storage root followed by "/jbakKeyboard/".
	 */
	public static String getKeyboardDirectory(){
		String path;
		
		// Shared storage is used only before Android 10, when write permission is granted and the
		// card is mounted. Otherwise the app's own external files directory is used, or its
		// internal files directory while external storage is unavailable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && App.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}) &&
				Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){//карта памяти есть
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jbakKeyboard/";	
		} else {//карты памяти нет
			File f = App.getContext().getExternalFilesDir(null);
			// getExternalFilesDir(null) returns null while shared storage is unavailable; falling
			// back to getFilesDir keeps f non-null for getAbsolutePath.
			if(f == null)
				f = App.getContext().getFilesDir();
			path = f.getAbsolutePath()+"/jbakKeyboard/";
		}
		return path;
	}
	

	
	/**
	 * Builds the HTC design: its own keyShape and userDict shapes, plus a parent theme with a separate
	 * keyShape. createDesignList also uses it as entry 11.
	 */
	static ThemeItem createHtcDesign(){
        // The top-level HTC entry; the shapes below are attached to it, and it also carries the
        // parent theme built after them.
        ThemeItem clipSelTheme = new ThemeItem(R.string.kbd_design_htc, Color.BLACK, 1, "4");
        
        CachedShape clipSelDict = new CachedShape(0xfff8f8f8, 0xffd8d4d8);
        clipSelDict.inset = 3;
        
        StyledShape clipSelShape = new StyledShape(0xff605960, 0xff101418);
        clipSelShape.inset = 2;
        
        // keyShape takes whatever setOverlayShape returns, not clipSelDict itself.
        clipSelTheme.keyShape = clipSelDict.setOverlayShape(clipSelShape);
                
        // setRadius(0, 0) runs first, and inset 0 is set on the object it returns, which becomes
        // userDict.
        StyledShape clipSelUserDict = new CachedShape(0xffbdbebd, 0xff706e70).setRadius(0, 0);
        clipSelUserDict.inset = 0;
        clipSelTheme.userDict = clipSelUserDict;
        
        // Parents here and in createDesignList are built with resource id 0, int 0 and a null last
        // argument, unlike top-level entries.
        ThemeItem clipTheme = new ThemeItem(0, 0xffffffff, 0, null);        
        CachedShape clipDict = new CachedShape(0xff686868, 0xff404040);
        clipDict.inset = 3;
        
        StyledShape clipShape = new StyledShape(0xff605960, 0xff101418);       
        clipShape.inset = 2;
        
        // A second overlay pair made from new objects, separate from clipSelTheme's own keyShape.
        clipTheme.keyShape = clipDict.setOverlayShape(clipShape);
        
        clipSelTheme.parent = clipTheme;
        return clipSelTheme;
    }
	
	/**
	 * Sets every index from 0 to 15 of a 16-slot array exactly once, then returns the list that
	 * Wrapper.listOf makes from it. Adding a design means raising the array size, or the new index
	 * throws ArrayIndexOutOfBoundsException. Local shape variables are reused across designs, but
	 * each is reassigned to a shape built from newly constructed objects before it is changed
	 * again, so a later field assignment does not land on an earlier design's shape.
	 */
	public static ArrayList<ThemeItem> createDesignList(){
        ThemeItem[] res = new ThemeItem[16];
        // The standard design gets no keyShape, userDict or parent here.
        res[0] = new ThemeItem(R.string.kbd_design_standard, 0xffffffff, 0, "0");

        StyledShape clipDict =  new CachedShape(0xff8c929a, 0xff2c2f32);
        clipDict.inset = 4;
        
        StyledShape clipShape = new CachedShape(0xffffffff, 0xffC1C1C1);
        clipShape.inset = 6;
        // shadowColor is set on the outer CachedShape before clipDict is combined with it through
        // setOverlayShape.
        clipShape.shadowColor = 0x00bc614e;

        // From here on, clipShape refers to the result of setOverlayShape, and that result becomes
        // res[1].keyShape.
        clipShape = clipShape.setOverlayShape(clipDict);

        // The ThemeItem is created after its keyShape is ready; res[1] gets no parent.
        res[1] = new ThemeItem(R.string.kbd_design_iphone, 0xff000000, 3, "1");
        res[1].keyShape = clipShape;
        StyledShape ustyle = new CachedShape(0xff9199a3, 0xff444e5c).setRadius(0, 0);
        ustyle.inset = 0;
        res[1].userDict = ustyle;
        
        res[2] = new ThemeItem(R.string.kbd_design_watermelon, 0xff000000, 1, "arbu");
        StyledShape clipDict2 = new CachedShape(0xffff5956, 0xffffffff);
        clipDict2.gradientType = 0;
        clipDict2.inset = 2;
        
        // The shape returned by setBorderColors, not clipDict2, goes on through setOverlayShape
        // and then setRadius; inset 0 is set between those two calls.
        StyledShape clipShape2 = clipDict2.setBorderColors(0xbc614e, 0xbc614e, 0xff267f00, 0xbc614e);
        clipShape2 = clipShape2.setOverlayShape(new StyledShape(0xffcccccc, 0xbc614e));        
        clipShape2.inset = 0;
        
        res[2].keyShape = clipShape2.setRadius(0, 0);           

        StyledShape useDict2 = new CachedShape(0xff267f00, 0xbc614e);
        useDict2.gradientType = 1;
        useDict2 = useDict2.setRadius(0, 0);
        useDict2.inset = 0;
        
        res[2].userDict = useDict2;  
        
        // cb is reassigned to a new ThemeItem for each design that uses it, so no parent ThemeItem
        // is shared between designs.
        ThemeItem cb = new ThemeItem(0, 0xffffff00, 0, null);   
		StyledShape sshape = new CachedShape(0xff267f00, 0xff000000);
        sshape.gradientType = 1;
        sshape = sshape.setOverlayShape(new StyledShape(0xffffffff, 0xbc614e));
        sshape.inset = 0;
        cb.keyShape = sshape.setRadius(0, 0);
        
        // The parent is a separate ThemeItem with its own text color and keyShape. It does not appear
        // in the returned list.
        res[2].parent = cb;
 
        res[3] = new ThemeItem(R.string.kbd_design_russia, 0xff000088, 1, "rus");
 		StyledShape clipDict3 = new CachedShape(0xff219eff, 0xffffffff);
        clipDict3.inset = 3;
        
        clipShape = clipDict3.setOverlayShape(new StyledShape(0xffffffff, 0xbc614e));       
        clipShape.inset = 2;
        
        // setRadius(4, 4) rounds the overlay result only after its inset of 2 has been set.
        res[3].keyShape = clipShape.setRadius(4, 4);
        
        StyledShape ushape2 = new CachedShape(0xffff6868, 0xff4c76ff);
        ushape2 = ushape2.setRadius(0, 0);
        ushape2.inset = 0;
        
        res[3].userDict = ushape2;
        
        cb = new ThemeItem(0, 0xffffffff, 0, null);
		// This parent's base layer is a plain StyledShape rather than a CachedShape, and both
		// layers have inset 1.
		sshape = new StyledShape(0xffff0000, 0xffc40600);
        sshape.gradientType = 0;
        sshape.inset = 1;
        
        StyledShape redShape = new StyledShape(0xffff0000, 0xbc614e);
        redShape.inset = 1;
              
        cb.keyShape = sshape.setOverlayShape(redShape);
        
        res[3].parent = cb;
        
        res[4] = new ThemeItem(R.string.kbd_design_ukraine, 0xff0b0b61, 1, "2");
        clipDict3 = new CachedShape(0xff0080ff, 0xfff4fa58);        
        // This CachedShape becomes keyShape directly, with no inset, overlay or radius set on it.
        res[4].keyShape = clipDict3;
        
        ushape2 = new StyledShape(0xfff2f5a9, 0xfff4fa58);
        // The inset comes from App.defaultInset and is set before setRadius(0, 0).
        ushape2.inset = App.defaultInset;
        
        res[4].userDict = ushape2.setRadius(0, 0);
        // res[4] is replaced by the result of setValues. keyShape and userDict were set on the object
        // before this call.
        res[4] = res[4].setValues(0xff0b0b61, 0xfff7fe2e);
        
        cb = new ThemeItem(0, 0xff08088a, 0, null);        
        clipDict3 = new CachedShape(0xffffff00, 0xff00ffff);
        // clipDict3 now holds a new shape for the parent, so this inset does not touch
        // res[4].keyShape.
        clipDict3.inset = App.defaultInset;
        cb.keyShape = clipDict3.setOverlayShape(new StyledShape(0xff00ffff, 0xffffff00));
        // As with res[4], the stored parent is whatever setValues returns for cb.
        res[4].parent = cb.setValues(0xff0b243b, 0xff0b243b);
       
        res[5] = new ThemeItem(R.string.kbd_design_odessa, 0xffd52344, 1, "odes");
        
        clipDict = new CachedShape(0xfffff196, 0xffffff6d);
        clipDict.inset = 3;
        
        // Each step reassigns clipDict, so the inset of 2 is set on the overlay result and
        // setRadius(4, 4) is applied to that shape.
        clipDict = clipDict.setOverlayShape(new StyledShape(0xffffffff, 0xbc614e));
        clipDict.inset = 2;
        
        clipDict = clipDict.setRadius(4, 4);
        
        res[5].keyShape = clipDict;
        
        useDict2 = new CachedShape(0xffffffff, 0xbc614e).setRadius(0, 0);
        useDict2.inset = 0;
        
        res[5].userDict = useDict2;
        
        // The parent is created inline; its keyShape is filled in below through res[5].parent.
        res[5].parent = new ThemeItem(0, 0xffffffff, 0, null);
        clipDict3 = new CachedShape(0xffff262d, 0xffbc1c21);
        clipDict3.inset = 3;
        
        StyledShape clipShape3 = new StyledShape(0xffffffff, 0xbc614e);       
        clipShape3.inset = 2;
        
        clipDict3 = clipDict3.setOverlayShape(clipShape3);        
        res[5].parent.keyShape = clipDict3;
        
        res[6] = new ThemeItem(R.string.kbd_design_bordo, 0xffffffa0, 1, "bord");
		StyledShape clipDict4 = new CachedShape(0xff220000, 0xff440000);
        // keyShape is a bare CachedShape; no inset, gradient or overlay is set on it.
        res[6].keyShape = clipDict4;
		
        StyledShape clipUserDict2 = new StyledShape(0xff400000, 0xbc614e);
        clipUserDict2.inset = 0;
        res[6].userDict = clipUserDict2.setRadius(0, 0);
        
        res[6].parent = new ThemeItem(0, 0xffffdb59, 0, null);
        
        // Neither layer of this parent shape gets an inset.
        clipDict3 = new CachedShape(0xff400000, 0xff600000);
        
        StyledShape clipShape4 = new StyledShape(0xff000000, 0xbc614e);       
        
        res[6].parent.keyShape = clipDict3.setOverlayShape(clipShape4);
        
        res[7] = new ThemeItem(R.string.kbd_design_chokolate, 0xff200000, 1, "3");
        StyledShape clipDict5 = new CachedShape(0xffaf7957, 0xff7c5235);
        clipDict5.gradientType = 1;
        
        // gradientType is the only field set on this keyShape before it is assigned.
        res[7].keyShape = clipDict5;
        StyledShape useDict3 = new CachedShape(0xff400000, 0xbc614e);
        useDict3.inset = 0;
        res[7].userDict = useDict3.setRadius(0, 0);
        
        cb = new ThemeItem(0, 0xffffffc0, 0, null);
        clipDict3 = new CachedShape(0xff400000, 0xff7f593f);
        
        StyledShape clipShape5 = new StyledShape(0xff400000, 0xbc614e);
        clipShape5.inset = 0;   
        
        // parent is assigned before its keyShape, and both lines act on the same cb object.
        res[7].parent = cb; 
        res[7].parent.keyShape = clipDict3.setOverlayShape(clipShape5);
        
        res[8] = new ThemeItem(R.string.kbd_design_jbak_browser, 0xff1666ad, 1, "jbrw");   
        // res[8] uses only plain StyledShape objects, with no CachedShape.
        StyledShape clipDict6 = new StyledShape(0xffc8f0e9, 0xffffebd1);       
        clipDict6.inset = 3;
                       
        res[8].keyShape = clipDict6;
        
        StyledShape clipUserDict3 = new StyledShape(0xffc9e6de, 0xbc614e).setRadius(0, 0);
        clipUserDict3.inset = 0;
        res[8].userDict = clipUserDict3;
        
        cb = new ThemeItem(0, 0xff27705f, 0, null);
        StyledShape sshape2 = new StyledShape(0xffffe5ed, 0xffc9e5ee);        
        sshape2.inset = 2;
        res[8].parent = cb;
        // The parent keyShape has no overlay, only setRadius(3, 3) applied to a shape with inset
        // 2.
        res[8].parent.keyShape = sshape2.setRadius(3, 3);
        
        res[9] = new ThemeItem(R.string.kbd_design_pink, 0xffa70000, 1, "pink");
        StyledShape clipDict7 = new CachedShape(0xffffaffc, 0xffffadc1);
        // Designs 9 and 10 share one layout: a CachedShape with inset 4 overlaid by a StyledShape
        // with inset 3, and a parent shape with insets 3 and 2.
        clipDict7.inset = 4;
        
        StyledShape clipShape7 = new StyledShape(0xffff0000, 0xbc614e);       
        clipShape7.inset = 3;
        res[9].keyShape = clipDict7.setOverlayShape(clipShape7);
        
        clipUserDict2 = new CachedShape(0xffffc1ef, 0xbc614e).setRadius(0, 0);
        clipUserDict2.inset = 0;
        res[9].userDict = clipUserDict2;
        
        res[9].parent = new ThemeItem(0, 0xffffffff, 0, null);
        
        clipDict3 = new CachedShape(0xffff66a8, 0xffff0000);
        clipDict3.inset = 3;
        
        sshape2 = new StyledShape(0xffff0000, 0xbc614e);       
        sshape2.inset = 2;
        res[9].parent.keyShape = clipDict3.setOverlayShape(sshape2);
        
        res[10] = new ThemeItem(R.string.kbd_design_blue, 0xff000088, 1, "blue"); 
        clipDict7 = new CachedShape(0xff5ba2ff, 0xff9ec8ff);
        clipDict7.inset = 4;
        
        clipShape7 = new StyledShape(0xff000088, 0xbc614e);       
        clipShape7.inset = 3;
        res[10].keyShape = clipDict7.setOverlayShape(clipShape7);
        
        clipUserDict2 = new CachedShape(0xff9ec8ff, 0xbc614e).setRadius(0, 0);
        clipUserDict2.inset = 0;
        res[10].userDict = clipUserDict2;
        
        res[10].parent = new ThemeItem(0, 0xffffffff, 0, null);
        
        clipDict3 = new CachedShape(0xff000088, 0xff0000ff);
        clipDict3.inset = 3;
        
        sshape2 = new StyledShape(0xff000088, 0xbc614e);       
        sshape2.inset = 2;
        
        res[10].parent.keyShape = clipDict3.setOverlayShape(sshape2);
        
        // createHtcDesign builds new objects on each call, so slot 11 shares nothing with what
        // other callers receive.
        res[11] = createHtcDesign();

        res[12] = new ThemeItem(R.string.kbd_design_viber, 0xffffffff, 1, "vibe"); 
        
        StyledShape clipDict8 = new CachedShape(0xff8b5cb1, 0xff916daf);
        clipDict8.inset = 1;
        
        StyledShape clipShape8 = clipDict8.setOverlayShape(new StyledShape(0xffa8def2, 0xbc614e));       
        clipShape8.inset = 1;
        
        res[12].keyShape = clipShape8.setRadius(4, 4);
        
        clipUserDict3 = new CachedShape(0xff8b5cb1, 0xbc614e).setRadius(0, 0);
        clipUserDict3.inset = 0;
        res[12].userDict = clipUserDict3;
        
        res[12].parent = new ThemeItem(0, 0xff8b5cb1, 0, null);
        
        clipDict3 = new CachedShape(0xff84b7b8, 0xffd4d5c3);
        clipDict3.inset = 0;
        
        sshape2 = new StyledShape(0xffffffff, 0xbc614e);       
        sshape2.inset = 1;
        
        res[12].parent.keyShape = clipDict3.setOverlayShape(sshape2);

        //simple light
        res[13] = new ThemeItem(R.string.kbd_design_simple_light, 0xff000000, 1, "simL"); 
        
        StyledShape clipDict9 =  new CachedShape(0xffffffff, 0xbc614e);
        clipDict9.inset = 1;
        
        // setBorderColors and setStrokeWidth(2) are chained, and only the final result is stored.
        res[13].keyShape = clipDict9.setBorderColors(0xbc614e, 0xbc614e, 0xffdddddd, 0xffdddddd).setStrokeWidth(2);

        StyledShape ustyle9 = new CachedShape(0xffffffff, 0xbc614e).setRadius(0, 0);
        ustyle9.inset = 0;
        res[13].userDict = ustyle9;

        res[13].parent = new ThemeItem(0, 0xff000000, 0, null);
        // The overlay is built in one expression; inset 0 is then set on its result before
        // setRadius and setBorderColors are applied.
        StyledShape clipShape10 =  new CachedShape(0xffeeeeee, 0xbc614e).setOverlayShape(new StyledShape(0xffdddddd, 0xbc614e));
        clipShape10.inset = 0;

        res[13].parent.keyShape = clipShape10.setRadius(0, 0).setBorderColors(0xbc614e, 0xbc614e, 0xffaaaaaa, 0xffaaaaaa);

        //simple dark
        res[14] = new ThemeItem(R.string.kbd_design_simple_dark, 0xffffffff, 1, "simD");
        clipDict3 = new CachedShape(0xff000000, 0xbc614e);
        clipDict3.inset = 3;

        res[14].keyShape = clipDict3.setBorderColors(0xbc614e, 0xbc614e, 0xff444444, 0xff222222);
        StyledShape ustyle10 = new CachedShape(0xff000000, 0xbc614e).setRadius(0, 0);
        ustyle10.inset = 0;
        res[14].userDict = ustyle10;

        res[14].parent = new ThemeItem(0, 0xffdddddd, 0, null);

        clipShape10 =  new CachedShape(0xff222222, 0xbc614e).setOverlayShape(new StyledShape(0xff333333, 0xbc614e));
        clipShape10.inset = 0;

        clipShape10 = clipShape10.setRadius(0, 0).setBorderColors(0xbc614e, 0xbc614e, 0xff444444, 0xff444444).setStrokeWidth(2);
        res[14].parent.keyShape = clipShape10;

        // Like res[0] and res[1], this design gets no parent.
        res[15] = new ThemeItem(R.string.kbd_design_ussr, 0xffffff00, 0, "5");
        StyledShape clipDict10 = new CachedShape(0xff800000, 0xffc00000);
        clipDict10.gradientType = 1;
        res[15].keyShape = clipDict10;

        StyledShape clipUserDict8 = new CachedShape(0xffff0000, 0xfff31c0d).setRadius(0, 0);
        clipUserDict8.inset = 0;
        res[15].userDict = clipUserDict8;

        return Wrapper.listOf(res);
	}
	
	
}
