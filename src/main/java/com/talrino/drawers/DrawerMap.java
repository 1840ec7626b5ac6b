/*
 * Typed map holding PathDrawer's per-mode palette and background drawer.
 */
package com.talrino.drawers;

import com.talrino.util.CopyableFlagMap;

public final class DrawerMap extends CopyableFlagMap {
}
