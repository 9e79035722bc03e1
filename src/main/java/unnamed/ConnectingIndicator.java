/*
 * Runs one network task on a new thread while the render loop animates a "Connecting" label with
 * dots. The static taskType set before startThread() picks the work: 6 fetches leaderboard data,
 * and 20 also submits the current score. The two threads share no lock. They pass state only
 * through static fields of GameContext and LeaderboardClient, which drawConnecting polls each
 * frame to set finished.
 */
package unnamed;

public class ConnectingIndicator implements Runnable {
   public static int taskType;
   int dotCount;
   public boolean finished;
   public Thread thread;
   String dots = ".";
   GameView view = GameView.instance;
   GameContext screen;

   public ConnectingIndicator(GameContext screen) {
      this.screen = screen;
   }

   public void startThread() {
      try {
         this.thread = new Thread(this);
         this.thread.start();
         this.finished = false;
      } catch (Exception e) {
         ;
      }

   }

   public void drawConnecting(CanvasGraphics g) {
      try {
         // Drawn dots run from one to five on the first cycle, then from two to six, because each
         // reset is followed at once by appending a dot.
         if(this.dotCount > 4) {
            this.dotCount = 0;
            this.dots = ".";
         }

         this.view.textRenderer.drawString(g, "Connecting", GameContext.screenWidth >> 1, 0 + Layout.headerY + (Layout.headerHeight - this.view.textRenderer.getHeight() >> 1), 17);
         // The dots start at the right edge of the centred label, so the label stays still as they
         // grow.
         this.view.textRenderer.drawString(g, "" + this.dots, (GameContext.screenWidth >> 1) + (this.view.textRenderer.stringWidth("Connecting") >> 1), 0 + Layout.headerY + (Layout.headerHeight - this.view.textRenderer.getHeight() >> 1), 20);
         ++this.dotCount;
         if(this.dotCount > 4) {
            this.dotCount = 0;
            this.dots = ".";
         }

         this.dots = this.dots.concat(".");
         // A 200 response or any of these final statuses ends the animation; only gameState 20 is
         // moved on, to 17.
         if(GameContext.responseCode == 200 || LeaderboardClient.statusMessage.equals("YES") || LeaderboardClient.statusMessage.equals("NO") || LeaderboardClient.statusMessage.equals("Connection Error.")) {
            this.dotCount = 0;
            this.finished = true;
            if(GameContext.gameState == 20) {
               GameContext.gameState = 17;
            }
         }

         this.screen.drawSoftKeys(-1, 1, g, false);
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public void run() {
      try {
         switch(taskType) {
         case 6:
            GameContext.responseCode = 0;
            GameContext.connectionCancelled = false;
            LeaderboardClient.statusMessage = "";
            this.screen.leaderboard.fetchMidn();
            this.screen.leaderboard.fetchScores();
            return;
         case 20:
            GameContext.responseCode = 0;
            GameContext.connectionCancelled = false;
            // Cleared before fetching, as for task 6, so an earlier task's final status does not
            // end this one.
            LeaderboardClient.statusMessage = "";
            this.screen.leaderboard.fetchMidn();
            // Cleared again so submitResult holds only what submitScore wrote, or stays empty when
            // playerMidn is null or empty.
            LeaderboardClient.statusMessage = "";
            if(LeaderboardClient.playerMidn != null && LeaderboardClient.playerMidn.length() > 0) {
               this.screen.leaderboard.submitScore(this.screen.scoreBoard.name, "" + this.screen.scoreBoard.score);
            }

            LeaderboardClient.submitResult = LeaderboardClient.statusMessage;
            this.screen.leaderboard.fetchScores();
            return;
         }
      } catch (Exception e) {
         ;
      }

   }
}
