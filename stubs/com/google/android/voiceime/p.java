/*
 * Replacement for the voice input trigger library (an outside library that no reachable registry
 * serves): the callback told when the voice input method's status changes.
 */
package com.google.android.voiceime;

public interface p
{
	/** The voice input method was enabled, disabled or switched */
	void a();
}
