/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.talrino.JbakKeyboare;

public final class HintItem
{
}
