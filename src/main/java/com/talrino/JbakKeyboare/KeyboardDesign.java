/*
 * Builds the built-in colour designs and can write a design back out as Java source. create picks
 * one of fifteen fixed 16-colour arrays. The private constructor stores each array position into
 * the inherited colors map under the slot that keyOrder gives for that position. toString walks
 * keyOrder in the same order to print the colours, and load takes the design name from the file it
 * reads.
 */
package com.talrino.JbakKeyboare;

import com.talrino.util.DebugLog;
import com.talrino.util.TextBuilder;

import java.io.File;

public final class KeyboardDesign extends ThemeLoader
{
	static byte flagMask	= 15;
	/**
	 * Maps array position to colour slot: position 0 goes to slot 0, position 4 to slot 18,
	 * position 5 to slot 21 and position 6 to slot 5. Slots 4, 7, 16, 17, 19 and 20 get no colour.
	 */
	private static byte[]	keyOrder	= new byte[] { 0, 1, 2, 3, 18, 21,
			5, 6, 8, 9, 10, 15, 11, 12, 13, 14 };
	private static String	designName	= "RichkaDesign";
	
	String	name;
	int		index	= 0;
	
	public KeyboardDesign()
	{
	}
	
	/**
	 * nameRes is stored in index, not name. argb must hold at least 16 colours.
	 */
	private KeyboardDesign(int nameRes, int[] argb)
	{
		index = nameRes;
		for (int i = 0, si = 0; i < 16; i++, si++)
		{
			int color = argb[i];
			// si always equals i, so with the 16-entry keyOrder no position is skipped. A shorter
			// keyOrder would log and skip the extra colours.
			if (si >= keyOrder.length)
			{
				DebugLog.log(designName, "Bad position " + si + " name=" + name);
				continue;
			}
			byte order = keyOrder[si];
			// Slot 5 takes array position 6, which holds 1 or 2 in every design below, and only
			// that value passes through App.adjustColor.
			if (order == 5)
			{
				color = App.adjustColor(color);
			}
			colors.put(order, color);
		}
	}
	
	public static KeyboardDesign create(int index)
	{
		// Each call builds a new instance, with indexes 0 to 14 mapped to the fixed designs.
		switch (index)
		{
			case 0 :
				return new KeyboardDesign(R.string.design_gold, new int[] { -333251, -3578349, 0, -13556458, 12345678, 12345678, 2, -13950185, -10804213, -8886771, 0, -857030, -13493754, -2195925, -395065, -15723496 });
			case 1 :
				return new KeyboardDesign(R.string.design_coffee_rose, new int[] { -5931405, -15529209, 0, -1598046, -205182, -467694, 2, -1326143, -1861497, -13430769, 0, -205182, -13430769, -2310724, -2310724, -2310724 });
			case 2 :
				return new KeyboardDesign(R.string.design_velvet, new int[] { -733010, -16448768, 0, -1387602, -10670844, -2658796, 2, -15134197, -15134197, -14346236, 0, -1387602, 84082688, -16448768, -16448768, -3361649 });
			case 3 :
				return new KeyboardDesign(R.string.design_sea_wave, new int[] { -14224694, -12634306, 0, -16447447, -16637673, -15067945, 1, -12652592, -11601927, -11601927, 0, -11815695, -11601927, -13620177, -2172451, -2172451 });
			case 4 :
				return new KeyboardDesign(R.string.design_garmony, new int[] { -3021257, -13970465, 0, -16578778, 12345678, 12345678, 1, -16379311, -16379311, -14751503, 0, -1780468, -1119564, -15723117, -1780468, -1780468 });
			case 5 :
				return new KeyboardDesign(R.string.design_gold_coffee, new int[] { -15003639, -8760002, 0, -1126486, 12345678, 12345678, 1, -1126486, -860648, -1126486, 0, -2237140, -1126486, -14609661, -14219002, -14219002 });
			case 6 :
				return new KeyboardDesign(R.string.design_marakuya_and_papaya, new int[] { -4686987, -14793943, 0, -5190503, -856538, 12345678, 1, -5190503, -216405, -14610680, 0, -5190503, -4626593, -14219002, -1205103, -1205103 });
			case 7 :
				return new KeyboardDesign(R.string.design_mint_pink, new int[] { -1467485, -11279225, 0, -15722223, 12345678, 12345678, 1, -11543777, -1467485, -1467485, 0, -460809, -1467485, -16037097, -14219002, -1467485 });
			case 8 :
				return new KeyboardDesign(R.string.design_olive, new int[] { -7546770, -14793943, 0, -15267325, 12345678, 12345678, 1, -7684517, -9860012, -14610680, 0, -12014245, -16304624, -14219002, -14219002, -14219002 });
			case 9 :
				return new KeyboardDesign(R.string.design_autumn, new int[] { -9717651, -5672889, 0, -12246777, -856538, 12345678, 1, -7684517, -9860012, -14610680, 0, -15145967, -1809391, -14219002, -14219002, -14219002 });
			case 10 :
				return new KeyboardDesign(R.string.design_raindow, new int[] { -415244, -14224668, 0, -9041515, -7599702, 12345678, 2, 266898886, -13869784, -10805161, 0, -5959013, -9515298, -15401030, -12583483, -12583483 });
			case 11 :
				return new KeyboardDesign(R.string.design_northern_lights, new int[] { -11879192, -13551558, 0, -15615768, -282124, 12345678, 1, -282124, -624150, -12631226, 0, -282124, -12631226, -8933926, -624150, -624150 });
			case 12 :
				return new KeyboardDesign(R.string.design_lilac, new int[] { -1207832, -12181436, 0, -663310, 12345678, 12345678, 2, -972816, -3757626, -15859186, 0, -407303, -3231282, -14479325, -407303, -407303 });
			case 13 :
				return new KeyboardDesign(R.string.design_violet, new int[] { -1133088, -15462381, 0, -1582618, -133748, 12345678, 1, -1133088, -1133088, -13820116, 0, -133748, -2916666, -15988725, -1010465, -133748 });
			case 14 :
				return new KeyboardDesign(R.string.design_neon, new int[] { -12434878, -16114902, 0, -5987164, -16711681, -256, 2, -10945804, -10945804, -8323328, 0, -370558, -12434878, -16114902, -5987164, -8323328 });
			default :
				// Any other index, such as -1 or 15, falls back to design 0 through one recursive
				// call.
				return create(0);
		}
	}
	
	@Override
	public final String toString()
	{
		TextBuilder sb = new TextBuilder();
		sb.appendText("new " + designName).appendChar('(');
		sb.appendQuoted(name).appendChar(',');
		sb.appendText("new int[]{");
		for (int i = 0, count = 0; i < keyOrder.length; i++, count++)
		{
			byte order = keyOrder[i];
			// Slots without a stored colour print the fallback 12345678.
			sb.appendValue(getColor(order, 12345678), true);
			// count tracks i, so a comma follows every entry except the last: 16 values give 15
			// commas.
			if (count < keyOrder.length - 1)
				sb.appendChar(',');
		}
		sb.appendChar('}').appendChar(')');
		return sb.toString();
	}
	
	@Override
	protected final boolean load(String path)
	{
		// The name is the file name up to its first dot, trimmed, so /skins/Neon.v2.txt gives
		// Neon. A file name without a dot makes substring throw, and the name is set whatever
		// super.load returned.
		boolean ret = super.load(path);
		name = new File(path).getName();
		int dot = name.indexOf('.');
		name = name.substring(0, dot);
		name = name.trim();
		return ret;
	}
	
}
