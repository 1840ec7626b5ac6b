package com.talrino.gestureInput;

import com.talrino.drawers.DrawerItem;
import com.talrino.drawers.ItemHandler;

final class DialogResultHandler extends ItemHandler
{
  private GestureIndicator owner;

  DialogResultHandler(GestureIndicator indicator)
  {
    this.owner = indicator;
  }

  @Override
  public final boolean handleChild(int action, int i, DrawerItem item)
  {
    boolean b;

    // -1 and -2 are dialog button results and go straight to the dialog
    if ((i == -1) || (i == -2)) {
      // Results -1 and -2 are always consumed here, even when no dialog is open, so the parent
      // handler never sees them.
      if (this.owner.dialog != null) {
        this.owner.dialog.onResult(i, null);
      }

      b = true;
    }
    else {
      b = super.handleChild(action, i, item);
    }

    return b;
  }

}
