package com.talrino.text;

/**
 * Marks the classes that handle keyboard input.
 */
public interface KeyHandler
{
}
