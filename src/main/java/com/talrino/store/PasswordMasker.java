/*
 * Stores a password with its label in a JsonStore payload and gives back only a masked form of it
 * for display.
 */
package com.talrino.store;

/**
 * Payload of a saved password: the password ("pwd") and the label shown for it ("label").
 */
public final class PasswordMasker extends JsonStore
{
	public PasswordMasker(String password, String label)
	{
		put("pwd", password);
		put("label", label);
	}

	/** The password with every character but the first and the last shown as '*' */
	public static String mask(String password)
	{
		if (password == null)
			return "";
		StringBuilder masked = new StringBuilder(password);
		// Strings of one or two characters are masked whole, so "ab" gives "**" while "secret"
		// gives "s****t".
		for (int i = 0; i < masked.length(); i++)
			if (masked.length() <= 2 || (i > 0 && i < masked.length() - 1))
				masked.setCharAt(i, '*');
		return masked.toString();
	}

	/** The masked form of the password in payload, or null when payload holds none */
	public static String maskedPassword(Object payload)
	{
		// Any other payload type, and null, give null.
		return payload instanceof PasswordMasker ? mask(((PasswordMasker) payload).getString("pwd")) : null;
	}
}
