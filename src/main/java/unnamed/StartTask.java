/*
 * Runnable that resets the menu screen state, selects menu item 1, switches the owner to screen 0
 * and asks its view to open GameMIDlet.upsellUrl, printing any exception rather than propagating
 * it.
 */
package unnamed;

import main.GameMIDlet;

class StartTask implements Runnable {
	final MenuCanvas owner;
	StartTask(MenuCanvas aCanvas) {
		owner = aCanvas;
	}
	@Override
	public void run() {
		try {
			MenuCanvas.screenState = 0;
			GameContext.menuSelection = 1;
			owner.setScreen(0, true);
			owner.view.platformRequest(GameMIDlet.upsellUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
