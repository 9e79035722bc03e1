/*
 * Forwards MediaPlayer completion, error and seek callbacks to the owning AudioPlayer, acting only
 * when the callback's player is the owner's current player.
 */
package unnamed;

import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
   final AudioPlayer owner;

   MediaPlayerListener(AudioPlayer owner) {
      this.owner = owner;
   }

   @Override
   public void onCompletion(MediaPlayer player) {
      if(player == this.owner.player) {
         this.owner.updateState(PlaybackState.PlaybackCompleted);
         this.owner.parent.notifyListeners("endOfMedia", Long.valueOf(-1L));
      }

   }

   @Override
   public boolean onError(MediaPlayer player, int what, int extra) {
      // Returning false for another player tells MediaPlayer the error was unhandled, so it then
      // calls onCompletion, which ignores that player as well.
      boolean handled = player == this.owner.player;
      if(handled) {
         this.owner.setState(PlaybackState.Error);
         this.owner.wakeSeekWaiters();
         String message = this.owner.describeError(what);
         this.owner.parent.notifyListeners("error", message);
      }

      return handled;
   }

   @Override
   public void onSeekComplete(MediaPlayer player) {
      if(player == this.owner.player) {
         this.owner.wakeSeekWaiters();
      }

   }
}
