/*
 * Starts the game and loads its settings. On the first start it builds the game view, reads the
 * application properties into static fields that other code reads, and hands the view to the
 * screen manager. Later starts and stops only show or hide that view. The constructor stores the
 * object in instance, and onStart reads properties through it, so the object must be constructed
 * before onStart runs.
 */
package main;

import unnamed.AppBase;
import unnamed.GameCanvas;
import unnamed.GameContext;
import unnamed.GameView;
import unnamed.ScreenManager;
import unnamed.StringUtil;

public class GameMIDlet extends AppBase {
	public static String leaderBoardEnabled;
	
	public static String leaderboardUrl;
	
	public static String clientLogoEnabled;
    
	public static String cheatEnabled;
    
	public static String publisherLogoEnabled;
    
	public static boolean upsellAvailable;
    
	public static String upsellUrl;
    
	public static String buyGameUrl;
    
	/**
	 * Set by the constructor. onStart reads every property through this reference.
	 */
	public static GameMIDlet instance = null;
    
	public static boolean partnerLogoEnabled = false;
    
	private GameCanvas controller;
    
	boolean upsellEnabled = false;
    
	/**
	 * Parsed from the wap-type property, and 0 when neither key is present. A value that is not a
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	int wapType = 0;
    
	public GameMIDlet() {
      instance = this;
   }
    
   public static GameMIDlet getInstance() {
      return instance;
   }
    
   @Override
   public void destroyApp(boolean unconditional) {
      // Asks the controller for state 3 whatever the unconditional flag is.
      controller.requestState(3);
   }
    
   @Override
   public void onStart() {
      // controller is null only on the first start, so the properties are read and the screen is
      // set up once.
      if (controller == null) {
         controller = new GameView(this);
         leaderBoardEnabled = instance.getProperty("LEADER-BOARD-ENABLE");
         leaderboardUrl = instance.getProperty("LEADERBOARD-URL");
         clientLogoEnabled = instance.getProperty("CLIENT-LOGO-ENABLE");
         publisherLogoEnabled = instance.getProperty("GluLogoEnabled");
         cheatEnabled = instance.getProperty("CHEAT-ENABLE");
         // Each setting tries the plain key first, then the prefixed fallback key.
         String wap = instance.getProperty("Wap-Type");
         if (wap == null) {
            wap = instance.getProperty("Glu-Wap-Type");
         }
        
         if (wap != null) {
            wapType = Integer.parseInt(wap.trim());
         } else {
            wapType = 0;
         }
         
         String enable = instance.getProperty("Upsell-Enabled");
         if (enable == null) {
            enable = instance.getProperty("Glu-Upsell-Enabled");
         }
         
         // The comparison ignores case, so "TRUE" also enables upsell. Any other value leaves
         // upsellEnabled at its default of false.
         if (enable != null && StringUtil.equalsIgnoreCase(enable, "true")) {
            upsellEnabled = true;
         }
         
         upsellUrl = null;
         upsellUrl = instance.getProperty("Upsell-URL");
         if (upsellUrl == null) {
            upsellUrl = instance.getProperty("Glu-Upsell-URL");
         }
        
         buyGameUrl = null;
         buyGameUrl = instance.getProperty("BUY-GAME-URL");
         // upsellAvailable is set only when the wap type is 2, upsell is enabled and the URL has
         // at least two characters. With wap type 2, upsell enabled and the URL "x", it keeps its
         // earlier value.
         if (wapType == 2 && upsellEnabled && (upsellUrl != null)) {
            if (upsellUrl.length() > 1) {
               upsellAvailable = true;
            }
         } else {
            upsellAvailable = false;
         }
        
         String motoKeys = instance.getProperty("MOTO-KEYS");
         // A missing MOTO-KEYS property leaves the soft keys unswapped.
         if ("true".equals(motoKeys)) {
            GameContext.leftRightSwapped = true;
         } else {
            GameContext.leftRightSwapped = false;
         }
        
         String partnerLogo = instance.getProperty("IsZapaKLogoEnable");
         // A missing property leaves the partner logo off.
         if ("true".equals(partnerLogo)) {
            partnerLogoEnabled = true;
         } else {
            partnerLogoEnabled = false;
         }
        
         // This runs last, after every static setting above has been filled in.
         ScreenManager.getInstance(this).setScreen(controller);
      } else {
         // Resuming shows the canvas again; stopping hides it.
         controller.onShown();
      }
   }
    
   @Override
   public void onStop() {
      // onStart must have run first, because controller is created there.
      controller.onHidden();
   }
}
