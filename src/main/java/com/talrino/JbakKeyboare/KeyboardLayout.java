/*
 * Builds the keys of a keyboard from rows of TextElement: either those of a converted layout with
 * per-row left margins, or rows that readXml reads from Keyboard/Row/Key XML. Widths and margins
 * are percentages of screenWidth that addRows turns into pixels, and every row gets the same
 * height from getKeyHeight. A load error is logged and leaves a keyboard with no keys and height
 * 0.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.talrino.keyboard.KeyInfo;
import com.talrino.text.ConvKeyboard;
import com.talrino.text.TextElement;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The keyboard its KeyboardId names: a kbd.all layout, or a file in Android's Keyboard/Row/Key
 * XML form, either an asset or a file in the keyboards folder. Keys of one row share its height.
 */
public class KeyboardLayout extends ExtKeyboard {
	private static final String NS = "http://schemas.android.com/apk/res/android";
	private int totalHeight;

	public KeyboardLayout(Context context, KeyboardId id) {
		super(context, id);
		ArrayList<ArrayList<TextElement>> rows = null;
		ArrayList<Float> margins = null;
		try {
			if (KeyboardId.isConvDescriptor(id.descriptor)) {
				ConvKeyboard conv = id.loadKeyboard();
				rows = conv.rows;
				margins = conv.margins;
			} else {
				// Absolute descriptors are opened as files, all others as asset paths.
				InputStream in = new File(id.descriptor).isAbsolute() ? new FileInputStream(id.descriptor)
						: context.getAssets().open(id.descriptor);
				rows = readXml(in, context.getResources().getDisplayMetrics().density);
			}
		} catch (Throwable t) {
			KeyboardUtils.logError(t);
		}
		if (rows != null)
			addRows(context, rows, margins);
	}

	@Override
	public int getHeight() {
		return totalHeight;
	}

	@Override
	public int getMinWidth() {
		return screenWidth;
	}

	private void addRows(Context context, ArrayList<ArrayList<TextElement>> rows, ArrayList<Float> margins) {
		int height = getKeyHeight();
		for (int r = 0; r < rows.size(); r++) {
			Row row = new Row(this);
			// XML rows have no margins, so their first key starts at 0.
			float left = margins == null ? 0 : margins.get(r);
			for (TextElement el : rows.get(r)) {
				KeyInfo key = new KeyInfo(row);
				int code = el.query((byte) 10);
				String text = el.text;
				// A one-character text stands for its own code when no code was given.
				if (code == 0 && text != null && text.length() == 1)
					code = text.charAt(0);
				key.codes = new int[] { code };
				key.label = el.label != null ? el.label : text;
				key.popupCharacters = el.hint;
				if (text != null && text.length() > 1)
					key.text = text;
				// Both edges are rounded from the running percentage, so rounding leaves no gaps:
				// three 33.3% keys on 1000 pixels get x 0, 333 and 666 and width 333 each.
				key.x = Math.round(left * screenWidth / 100);
				left += el.weight;
				key.width = Math.round(left * screenWidth / 100) - key.x;
				key.y = r * height;
				key.height = height;
				// In Keyboard, -5 and -1 are the delete and shift codes: delete gets flag 1024
				// like repeatable keys, shift is sticky, and every negative code is a modifier.
				key.setFlag(1024, el.hasFlag(1024) || code == -5);
				key.sticky = code == -1;
				key.modifier = code < 0;
				key.tag = el.tag;
				// An icon is looked up only for keys without a label.
				if (key.label == null) {
					Bitmap icon = KeyboardUtils.getKeyIcon(code);
					if (icon != null)
						key.icon = new BitmapDrawable(context.getResources(), icon);
				}
				getKeys().add(key);
			}
		}
		totalHeight = rows.size() * height;
	}

	/**
	 * Reads the Row and Key elements: android:codes, keyLabel, keyOutputText, popupCharacters,
	 * isRepeatable and keyWidth ("10%p", "40dp" or pixels, inherited from Row and Keyboard).
	 */
	private ArrayList<ArrayList<TextElement>> readXml(InputStream in, float density) throws Exception {
		ArrayList<ArrayList<TextElement>> rows = new ArrayList<ArrayList<TextElement>>();
		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing is needed for the android-namespace attribute lookups below.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		// Widths default to 10 percent; a Row inherits the Keyboard's width and a Key inherits its
		// Row's.
		float kbdWidth = 10, rowWidth = 10;
		for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
			if (ev != XmlPullParser.START_TAG)
				continue;
			String tag = parser.getName();
			if ("Keyboard".equals(tag)) {
				kbdWidth = parseWidth(parser.getAttributeValue(NS, "keyWidth"), kbdWidth, density);
			} else if ("Row".equals(tag)) {
				rows.add(new ArrayList<TextElement>());
				rowWidth = parseWidth(parser.getAttributeValue(NS, "keyWidth"), kbdWidth, density);
			} else if ("Key".equals(tag) && !rows.isEmpty()) {
				TextElement key = new TextElement(parser.getAttributeValue(NS, "keyOutputText"));
				key.label = parser.getAttributeValue(NS, "keyLabel");
				key.hint = parser.getAttributeValue(NS, "popupCharacters");
				String codes = parser.getAttributeValue(NS, "codes");
				if (codes != null)
					key.values = new Integer[] { Integer.decode(codes.split(",")[0].trim()) };
				else if (key.text == null && key.label != null && key.label.length() == 1)
					key.values = new Integer[] { Integer.valueOf(key.label.charAt(0)) };
				if ("true".equals(parser.getAttributeValue(NS, "isRepeatable")))
					key.addFlag(1024);
				key.weight = parseWidth(parser.getAttributeValue(NS, "keyWidth"), rowWidth, density);
				rows.get(rows.size() - 1).add(key);
			}
		}
		in.close();
		return rows;
	}

	private float parseWidth(String value, float def, float density) {
		if (value == null)
			return def;
		if (value.endsWith("%p"))
			return Float.parseFloat(value.substring(0, value.length() - 2));
		if (value.endsWith("dp") || value.endsWith("dip"))
			return Float.parseFloat(value.replaceAll("[a-z]", "")) * density * 100 / screenWidth;
		return Float.parseFloat(value.replaceAll("[a-z]", "")) * 100 / screenWidth;
	}
}
