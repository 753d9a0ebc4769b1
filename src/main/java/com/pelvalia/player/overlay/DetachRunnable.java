package com.pelvalia.player.overlay;

class DetachRunnable implements Runnable {

   final VisionFragment owner;

   DetachRunnable(VisionFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void run() {
      // Skips disabling tracking when an audio count was added since posting.
      if(this.owner.activeAudioCount == 0) {
         this.owner.arFragment.setTrackingEnabled(false);
      }

   }
}
