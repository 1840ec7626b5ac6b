package com.talrino.drawers;

final class ClickActionDrawer extends BaseDrawer {
   private AnimatedDrawer owner;

   ClickActionDrawer(AnimatedDrawer owner, StyledDrawer drawer, Sequencer sequencer) {
      super(drawer, sequencer);
      this.owner = owner;
   }

   /**
    * Action 2 returns -1 and leaves the animation alone. Any other action restarts the owner's
    * animation, advances its effect once and returns sequencer.stepDelay.
    */
   @Override
   public final int drawValue(byte action, StyledDrawer drawer, Sequencer sequencer) {
      int result;
      if(action == 2) {
         result = -1;
      } else {
         this.owner.nextFrame();
         if(this.owner.effect != null) {
            this.owner.effect.advance(this.owner);
         }

         result = sequencer.stepDelay;
      }

      return result;
   }
}
