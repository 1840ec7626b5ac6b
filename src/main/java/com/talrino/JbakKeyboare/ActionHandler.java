/*
 * Receives a picked menu or editor item together with its code.
 */
package com.talrino.JbakKeyboare;

/**
 * Gets the item a menu or editor picked, with its code.
 */
public interface ActionHandler
{
	void handle(int code, KeyItem item);
}
