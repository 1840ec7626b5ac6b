/*
 * One selectable keyboard theme, backed by a built-in design, a theme file path or a named list
 * entry. find maps a saved name back to an item, and listAll gathers every choice. resolve turns
 * an item into the theme item actually applied, falling back to the default design when nothing
 * matches.
 */
package com.talrino.JbakKeyboare;

import android.text.TextUtils;

import com.talrino.cache.CachedShape;
import com.talrino.cache.StyledShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ThemeItem
  extends com.talrino.util.ListItem
{
  private Object source = null;
  /**
   * code, altCode and altCode2 all start at 12345678 until setValues assigns them.
   */
  public int code = 12345678;
  public int altCode = 12345678;
  public int altCode2 = 12345678;
  public int flags = 0;
  public int id;
  String name = null;
  private int resId;
  public StyledShape keyShape = null;
  StyledShape userDict = null;
  public ThemeItem parent = null;
  
  public ThemeItem(int res, int id, int flags, String name)
  {
    resId = res;
    this.id = id;
    this.flags = flags;
    this.name = name;
  }
  
  public static ArrayList listAll()
  {
    ArrayList list = ClipEditAction.createDesignList();
    // Built-in designs are named r0, r1 and so on, and find parses these names back.
    for (int i = 0; i < KeyboardDesign.flagMask; i++) {
      list.add(new ThemeItem(KeyboardDesign.create(i), i));
    }
    ThemeLoader.addCustomThemes(list);
    return list;
  }
  
  private ThemeItem(KeyboardDesign design, int id)
  {
    source = design;
    name = ("r"+id);
    design.key = name;
  }
  
  public static ThemeItem find(String name)
  {
    if (TextUtils.isEmpty(name)) {
      return ClipEditAction.createHtcDesign();
    }
    // A name of two or three characters made of r and a digit selects a built-in design, so r12
    // gives index 12.
    if ((name.length() >= 2) && (name.length() <= 3) && (name.charAt(0) == 'r') && (Character.isDigit(name.charAt(1))))
    {
      int index = Integer.decode(name.substring(1)).intValue();
      return new ThemeItem(KeyboardDesign.create(index), index);
    }
    File f = new File(name);
    // An existing file whose path is longer than five characters is loaded as a theme file.
    if ((name.length() > 5) && (f.exists())) {
      return new ThemeItem(name);
    }
    Iterator iterator = ClipEditAction.createDesignList().iterator();
    while (iterator.hasNext())
    {
      ThemeItem item = (ThemeItem)iterator.next();
      if (item.name.equals(name)) {
        return item;
      }
    }
    return ClipEditAction.createHtcDesign();
  }
  
  public ThemeItem(String name)
  {
    this(0, 12345678, 0, name);
  }
  
  final ThemeItem setValues(int id, int code, int altCode, int altCode2)
  {
    this.id = id;
    this.altCode = altCode;
    this.code = code;
    this.altCode2 = altCode2;
    return this;
  }
  
  final ThemeItem setValues(int id, int code)
  {
    this.id = id;
    altCode = id;
    // Here altCode takes the id, and both code fields take the code: setValues(5, 9) gives id 5,
    // altCode 5, code 9 and altCode2 9.
    this.code = (this.altCode2 = code);
    return this;
  }
  
  public final ThemeItem resolve()
  {
    ThemeItem resolved = this;
    // The shape cache is cleared on every resolve, even when the item resolves to itself.
    CachedShape.clearCache();
    if ((source instanceof KeyboardDesign)) {
      resolved = ((KeyboardDesign)source).toThemeItem();
    } else if ((!(source instanceof KeyboardDesign)) && (name != null) && (name.length() >= 5))
    {
      ThemeLoader theme = new ThemeLoader();
      if (!theme.load(name))
      {
        // A file that fails to load falls back to ThemeDefaults, and a null result there falls
        // back to the default design.
        theme = ThemeDefaults.get();
      }
      resolved = theme == null ? ClipEditAction.createHtcDesign() : theme.toThemeItem();
    }
    return resolved;
  }
  
  final String displayName()
  {
    try
    {
      if ((source instanceof KeyboardDesign))
      {
        KeyboardDesign d = (KeyboardDesign)source;
        // Index 0 means the design's own name is used; any other index is a string resource.
        return d.index == 0 ? d.name : App.getStr(d.index);
      }
      if (resId != 0) {
        return App.getStr(resId);
      }
      if (name != null) {
        return new File(name).getName();
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return "<bad name>";
  }
}
