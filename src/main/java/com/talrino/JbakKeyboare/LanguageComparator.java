/*
 * Orders languages with enabled ones first, then non-fixed before fixed, then alphabetically by
 * display label; sortAll applies it to the whole list.
 */
package com.talrino.JbakKeyboare;

import java.util.Comparator;

final class LanguageComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		Language l1 = (Language)o1;
		Language l2 = (Language)o2;
		int result = -1;
		if (l1.isFlagSet(Language.flagEnabled)&&!l2.isFlagSet(Language.flagEnabled))
			result = -1;
		else if (!l1.isFlagSet(Language.flagEnabled)&&l2.isFlagSet(Language.flagEnabled))
			result = 1;
		else if (!l1.isFlagSet(Language.flagFixed)&&l2.isFlagSet(Language.flagFixed))
			result = -1;
		else if (l1.isFlagSet(Language.flagFixed)&&!l2.isFlagSet(Language.flagFixed))
			result = 1;
		else result = l1.label().compareTo(l2.label());
		return result;
	}
}
