/*
 * Routes child events for a drawer. Child ids -1 and -2 are forwarded to the owning indicator
 * builder's dialog, and every other id uses the ViewDrawer default handling.
 */
package com.talrino.gestureInput;

import com.talrino.drawers.StyledDrawer;
import com.talrino.drawers.ViewDrawer;

final class DialogResultHandler extends ViewDrawer
{
  private IndicatorBuilder owner;

  DialogResultHandler(IndicatorBuilder indicator)
  {
    this.owner = indicator;
  }

  @Override
  public final boolean handleChild(int action, int childId, StyledDrawer item)
  {
    boolean handled;

    // -1 and -2 are dialog button results and go straight to the dialog
    if ((childId == -1) || (childId == -2)) {
      // With no dialog, the event still counts as handled and never reaches the parent handler.
      if (this.owner.dialog != null) {
        this.owner.dialog.onButtonClick(childId, null);
      }

      handled = true;
    }
    else {
      handled = super.handleChild(action, childId, item);
    }

    return handled;
  }

}
