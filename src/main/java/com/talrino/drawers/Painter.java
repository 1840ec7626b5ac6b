/*
 * Draw contract shared by the layout, path and picture drawers.
 */
package com.talrino.drawers;

public interface Painter {
   void draw(DrawState state, StyledDrawer drawer);
}
