/*
 * Opens the buy-game URL through the owner screen's application and then calls the owner's
 * releaseAll. Any exception is printed and ignored.
 */
package unnamed;

import main.GameMIDlet;

class BuyGameTask implements Runnable {
	final GameplayScreen owner;
	

	BuyGameTask(GameplayScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.app.platformRequest(GameMIDlet.buyGameUrl);
			owner.releaseAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
