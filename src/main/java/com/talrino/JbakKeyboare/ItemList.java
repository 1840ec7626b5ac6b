package com.talrino.JbakKeyboare;

import java.util.ArrayList;

/**
 * A plain list of items.
 */
public final class ItemList extends ArrayList {
}
