package com.talrino.JbakKeyboare;

/**
 * Marks the activities that show the keyboard settings.
 */
public interface SettingsScreen
{
}
