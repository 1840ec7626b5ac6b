/*
 * Formats preview labels: a null label stays null in every mode, while "a" in mode 1 gives "A".
 */
package com.talrino.keys;

/**
 * Labels of keys as shown in the key preview.
 */
public final class KeyLabels {
	/** Mode 0 shows the label as it is, any other mode (shift) in upper case. */
	public static String format(String label, int labelMode) {
		return label == null || labelMode == 0 ? label : label.toUpperCase();
	}
}
