/*
 * Parses a theme file into a map from byte slot to int colour. toThemeItem then turns the slots
 * into a ThemeItem for normal keys, with a parent ThemeItem for pressed keys. Every absent slot is
 * read with the default unset, which shape and the stroke test compare against to leave those
 * parts out.
 */
package com.talrino.JbakKeyboare;

import com.talrino.cache.StyledShape;
import com.talrino.util.PropertyList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * A skin as colours in numbered slots, read from a theme file: a properties file (the XML form
 * for .xml) of slot=colour, the colour decimal or #AARRGGBB. Slots: 0, 1 key fill start and end,
 * 2 gradient type, 3 border, 5 flags, 6, 8, 9, 15 text colours; 11, 12, 10, 13 the same for
 * pressed keys, 14 pressed text; 18 and 21 stroke colours. KeyboardDesign fills them in code.
 */
public class ThemeLoader
{
	private static final int unset = 12345678;
	protected PropertyList colors = new PropertyList();
	/** The name the theme is chosen by: a design name or the file path. */
	String key;

	/** Adds a ThemeItem for each theme file in the skins folder. */
	public static void addCustomThemes(ArrayList list)
	{
		// Only .xml and .txt files in the skins folder count, and a null result adds nothing.
		File[] files = KeyboardUtils.listFilesWithSuffix(new File(ClipEditAction.getKeyboardDirectory(), "skins"), ".xml", ".txt");
		if (files != null)
			for (File f : files)
				list.add(new ThemeItem(f.getAbsolutePath()));
	}

	public final int getColor(byte slot, int def)
	{
		return colors.getInt(Byte.valueOf(slot), def);
	}

	protected boolean load(String path)
	{
		// key is set before reading, so even a failed load keeps the path.
		key = path;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			if (path.endsWith(".xml"))
				p.loadFromXML(in);
			else
				p.load(in);
			for (Map.Entry e : p.entrySet())
				colors.put(Byte.valueOf(e.getKey().toString().trim()), Long.decode(e.getValue().toString().trim()).intValue());
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	private StyledShape shape(int fill, int end, int gradient, int border)
	{
		StyledShape s = new StyledShape(getColor((byte) fill, unset), getColor((byte) end, unset));
		// The gradient type defaults to 0, and the border is set on all four sides only when its
		// slot is present.
		s.gradientType = getColor((byte) gradient, 0);
		int borderColor = getColor((byte) border, unset);
		return borderColor == unset ? s : s.setBorderColors(borderColor, borderColor, borderColor, borderColor);
	}

	public final ThemeItem toThemeItem()
	{
		ThemeItem item = new ThemeItem(0, unset, getColor((byte) 5, 0), key).setValues(getColor((byte) 6, unset),
				getColor((byte) 8, unset), getColor((byte) 9, unset), getColor((byte) 15, unset));
		item.keyShape = shape(0, 1, 2, 3);
		item.parent = new ThemeItem(0, getColor((byte) 14, unset), 0, null);
		item.parent.keyShape = shape(11, 12, 10, 13);
		// The stroke pair goes in under key 34 only when both slots are present.
		int firstStroke = getColor((byte) 18, unset), secondStroke = getColor((byte) 21, unset);
		if (firstStroke != unset && secondStroke != unset)
		{
			ArrayList stroke = new ArrayList();
			stroke.add(firstStroke);
			stroke.add(secondStroke);
			item.put(Byte.valueOf((byte) 34), stroke);
		}
		return item;
	}
}
