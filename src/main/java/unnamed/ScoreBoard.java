/*
 * Keeps two high-score tables of up to maxEntries name and score pairs, indexed by game mode, and
 * persists them in save slot 1 together with the saved level and score. start(score) begins name
 * entry and update reads typed characters through the TextInputHandler base. Once input ends,
 * addEntry stores the entry, sorts it into place, saves, and moves on either to the online
 * leaderboard state or back to the menu. paintNameEntry draws the input screen; paintResults draws
 * the local table or the leaderboard entries held by the context.
 */
package unnamed;


import main.GameMIDlet;

public class ScoreBoard extends TextInputHandler
{
    /** number of game modes to keep track of high scores for */
    int modeCount=2;
    /** maximum number of entries allowed in the scoreboard */
    public static int maxEntries=10;
    /** maximum number of characters allowed in name entry */
    public static int maxNameLength=5;
    /** current score */
    public int score=0;
    /** name entered for the final score */
    public String name="";
    /**
     * Static and set only by addEntry on the local-menu path; paintResults reads it to choose
     * between soft keys 7 and 1.
     */
    public static boolean finished;
    /**
     * Created in start; addEntry calls setRequest on it, so start must run before an entry is
     * added.
     */
    GameScreen transition;
    /** bitmap image for cursor icon */
    public GameImage cursor, cursorHighlight;
    //private storage for a timestamp of when to start and stop cursor blink
    private long blinkStart;
    /** name length recorded once the entered name grew past the maximum */
    int nameIdle=0;
    /**
     * Grows by one for each held arrow on each painted frame, and is cleared once it exceeds 5.
     */
    int arrowHeldFrames=0;
    /** images for scrollbar arrows */
    public GameImage arrowLeftOn, arrowLeftOff, arrowRightOn, arrowRightOff;
    /** reference back to the parent instance */
    private GameView game;
    
    GameContext screen;
    
    /** score entries sorted from highest to lowest and null after last entry */
    private ScoreEntry[][] entries; 
    
    /**
     * Scores are loaded right away, so game must already be able to load saved data.
     */
    public ScoreBoard(GameView x, GameContext s)
    {
    	super(x);
        game=x;
        
        // Two boards of maxEntries slots each, indexed by mode first; the mode index used
        // elsewhere is GameContext.gameMode, so it must stay 0 or 1.
        entries = new ScoreEntry[modeCount][maxEntries];    
        screen=s;
        loadScores();
    }
    
    
    /**
     * Makes the cursor visible, restarts the blink timer and begins editing with an empty text.
     */
    public void start(int score)
    {
    	blinkStart=System.currentTimeMillis();
        committed=true;
        this.score=score;
        startEditing("");
        transition=new GameScreen();
    }
    /**
     * Loads each arrow image only while its field is null, so repeated calls are cheap;
     * releaseImages makes the next call reload them.
     */
    public void loadImages()
    {
    	if( arrowLeftOn == null)
    		arrowLeftOn = Resources.getImage( 25600 ); 
    	if( arrowLeftOff == null)
    		arrowLeftOff = Resources.getImage( 25601 ); 
    	if( arrowRightOn == null)
    		arrowRightOn = Resources.getImage( 25602 ); 
    	if( arrowRightOff == null)
    		arrowRightOff = Resources.getImage( 25603 ); 
    }
    /** renders score board to the canvas
     * @param g Canvas object to paint into
     */
    public void paintResults(CanvasGraphics g, int gamemode)
    {
    	// Screen centre; cy is moved up one row before the empty-table message is drawn.
    	int cx=GameContext.screenWidth>>1;
    	int cy=GameContext.screenHeight>>1;
       	game.textRenderer.setGlyphs(GameView.hudSprites);
        int headerHeight=game.textRenderer.getHeight();
        
    	game.textRenderer.setGlyphs(GameView.hudSprites);
    	int rowHeight=game.textRenderer.getHeight();
    	int boxHeight=headerHeight+rowHeight+(maxEntries*rowHeight)+(rowHeight<<1);
    	
    	// Sample strings fix the column widths: a 15-space gap between a five-character name
    	// column and a five-digit score column. listX centres the whole list.
    	int spacerWidth=game.textRenderer.stringWidth("               ");
    	int nameColumnWidth=game.textRenderer.stringWidth("jonas");
    	int scoreColumnWidth=game.textRenderer.stringWidth("99999");
        int listWidth=(spacerWidth+nameColumnWidth+scoreColumnWidth);
        
        int boxY=Layout.titleY;
        int modeTitleY=boxY+(rowHeight<<1);
        int listX=(GameContext.screenWidth-(listWidth))>>1;
        int listY=modeTitleY+headerHeight+rowHeight+(rowHeight>>1);
        
        String title;
        // gamemode 5 at sequence index 1 and 13 at index 2 show the local table titled 21 or 22 by
        // mode; 6 at index 1 and 17 at index 2 show leaderboard title 53. Any other combination
        // leaves title null, and the toUpperCase call below needs a non-null title.
        if((( gamemode ==5 && game.sequence.getCurrentIndex()==1) || ( gamemode ==13 && game.sequence.getCurrentIndex()==2))){
	    	int textId = GameContext.gameMode == 0 ? 21 : 22;

	    	if (gamemode ==5 && game.sequence.getCurrentIndex()==1)
	    		title =  game.getString(textId);
	    	else 
	    		title =  game.getString(textId);
        }
        else if(((gamemode ==6 && game.sequence.getCurrentIndex()==1) || ( gamemode ==17 && game.sequence.getCurrentIndex()==2)))
        	title=game.getString(53);
        else
        	title=null;
    	
       	game.textRenderer.setGlyphs(GameView.fontSprites);
        game.textRenderer.drawString(g, game.getString( 18).toUpperCase(), GameContext.screenWidth>>1, Layout.titleY, 17);
        
        
        game.textRenderer.drawString(g, title.toUpperCase(), GameContext.screenWidth>>1, modeTitleY, 17);
        
        // The arrows are skipped only when the title text equals "leaderboard".
        if(!title.equals("leaderboard")){
        
	        // The arrows sit 60 pixels beyond each half of the title width, anchored left (20) on
	        // the left and right (24) on the right.
	        int arrowOffsetX = (game.textRenderer.stringWidth(title)>>1)+60;
	        loadImages();
	        if(MenuCanvas.keyLeftHeld){
				g.drawImage(arrowLeftOn,( GameContext.screenWidth>>1)-(arrowOffsetX), (modeTitleY+2), 20);
				arrowHeldFrames++;
	        }
			else
				g.drawImage(arrowLeftOff, ( GameContext.screenWidth>>1)-(arrowOffsetX), (modeTitleY+2), 20);
			if(MenuCanvas.keyRightHeld){
				g.drawImage(arrowRightOn, (GameContext.screenWidth>>1)+(arrowOffsetX), (modeTitleY+2), 24);
				arrowHeldFrames++;
			}
			else
				g.drawImage(arrowRightOff, ( GameContext.screenWidth>>1)+(arrowOffsetX), (modeTitleY+2), 24);
	  
	        // Resets the clip to the full screen.
	        g.setClip(0,0, GameContext.screenWidth, GameContext.screenHeight);
	        
			// Both slots take their y from the left arrow image's height, so the two arrows are
			// assumed to be the same size.
			GameView.buttonX[GameView.BTN_SLOT_1] = ( GameContext.screenWidth>>1)-(arrowOffsetX);
	    	GameView.buttonY[GameView.BTN_SLOT_1] = (arrowLeftOn.getHeight()/2)+modeTitleY;
	    
	    	GameView.buttonX[GameView.BTN_SLOT_2] = (arrowOffsetX)+( GameContext.screenWidth>>1);
	    	GameView.buttonY[GameView.BTN_SLOT_2] = (arrowLeftOn.getHeight()/2)+modeTitleY;

	    	// A held key highlights its arrow for a few frames and is then released here; with
	    	// both keys held the counter rises by two per frame.
	    	if(arrowHeldFrames>5)
	    	{
	    		MenuCanvas.keyLeftHeld = false;
	    		MenuCanvas.keyRightHeld = false;
	    		arrowHeldFrames=0;
	    	}
    	}
    	game.textRenderer.setGlyphs(GameView.hudSprites);
        String nameHeader=game.getString( 39);
        int nameHeaderWidth=game.textRenderer.stringWidth(nameHeader);
        String scoreHeader=game.getString( 46);
        int scoreHeaderWidth=game.textRenderer.stringWidth(scoreHeader);
        // Centres the name header over the name column; the score header is centred over the score
        // column after the gap.
        int nameX=listX+((nameColumnWidth- nameHeaderWidth)>>1);
        
        
        game.textRenderer.drawString(g, nameHeader, nameX, modeTitleY+headerHeight+rowHeight, 20);
        game.textRenderer.drawString(g, scoreHeader, listX+(nameColumnWidth+spacerWidth)+((scoreColumnWidth- scoreHeaderWidth)>>1), modeTitleY+headerHeight+rowHeight, 20);
        
        // nothing to list: no local scores yet, or the leaderboard returned no entries
    	if (((gamemode ==5 || gamemode ==13) && entries[GameContext.gameMode][0] == null) || ((gamemode ==6 || gamemode ==17) && screen.leaderboard.entryCount == 0))
    	{
    		// && binds tighter than ||, so local modes 5 and 13 always take this branch, while
    		// leaderboard modes 6 and 17 do so only when statusMessage is "YES". Otherwise the
    		// status text is shown as a message.
    		if (LeaderboardClient.statusMessage.equals("YES") && (gamemode ==6 || gamemode ==17) || gamemode ==5 || gamemode ==13)
	    	{
	    		game.textRenderer.setGlyphs(GameView.hudSprites);
	    	    cy-=game.textRenderer.getHeight();
	        	game.textRenderer.drawString(g, GameView.textBank.get(44), cx, cy, 17);
	    	
	        	// Only modes 5, 6, 13 and 17 reach here. 13 and 17 put key 7 on the left; 5 and 6
	        	// put key 7 or 1 on the right depending on finished.
	        	if(gamemode !=5 && gamemode !=6)
	        		screen.drawSoftKeys(7, -1, g, false);
	        	else if(finished)
	            	screen.drawSoftKeys(-1, 7, g, false);
	            else
	            	screen.drawSoftKeys(-1, 1, g, false);
	    	}else{
	    		
	    		g.setColor(2099026);
		    	g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		    
	    		game.textRenderer.setGlyphs(GameView.hudSprites);
				// Wraps the status text to the screen width minus eight margins. ListMenu.width is
				// set to a y position centred in the message area and used for the draw.
				game.textLayout.layout(game.textRenderer, LeaderboardClient.statusMessage, GameContext.screenWidth-((ListMenu.margin)<<3));
				ListMenu.width = (Layout.messageY + ((Layout.messageHeight - game.textRenderer.getHeight())>>1));
	   		 	game.textLayout.draw(g, (ListMenu.margin)<<2, ListMenu.width, 17);
	   		 	if(gamemode !=5 && gamemode !=6)
	   		 		screen.drawSoftKeys(-1, 7, g, false);
	   		 	else
	   		 		screen.drawSoftKeys(-1, 1, g, false);
	    	}
        }else{
        	int rowsY=listY+20;
        
		 	if(( gamemode ==6 && game.sequence.getCurrentIndex()==1) || ( gamemode ==17 && game.sequence.getCurrentIndex()==2)){
		 		
	    		if(LeaderboardClient.statusMessage.equals("YES")){
			 		// Rows are drawn only for non-null entries below entryCount; each score is
			 		// right-aligned to the list's right edge.
			 		for(int loop=0;loop<screen.leaderboard.scoreEntries.length;loop++)
					{
						if(screen.leaderboard.scoreEntries[loop]!=null && loop < screen.leaderboard.entryCount)
		                {
		                	
		                	game.textRenderer.setGlyphs(GameView.hudSprites);
		                	game.textRenderer.drawString(g, screen.leaderboard.scoreEntries[loop].name, listX, rowsY+(rowHeight*loop), 20);
		                	int scoreX=listX+(listWidth)-game.textRenderer.stringWidth(screen.leaderboard.scoreEntries[loop].score+"");
		                	game.textRenderer.drawString(g, screen.leaderboard.scoreEntries[loop].score+"", scoreX, rowsY+(rowHeight*loop), 20);
		                	
		                	
		                }
					}
	    		
			 		if(gamemode ==17)
			 			game.textRenderer.drawString(g, LeaderboardClient.submitResult, cx, Layout.headerY, 17);
			 		if(gamemode ==17)
			 			screen.drawSoftKeys(-1, 7, g, false);
			 		else if(gamemode ==6)
			 			screen.drawSoftKeys(-1, 1, g, false);
		 		}else{
		 			g.setColor(2099026);
			    	g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
			    
		    		game.textRenderer.setGlyphs(GameView.hudSprites);
					game.textLayout.layout(game.textRenderer, LeaderboardClient.statusMessage, GameContext.screenWidth-((ListMenu.margin)<<3));
					 ListMenu.width = (Layout.messageY + ((Layout.messageHeight - game.textRenderer.getHeight())>>1));
		   		 	game.textLayout.draw(g, (ListMenu.margin)<<2, ListMenu.width, 17);
		    		screen.drawSoftKeys(-1, 7, g, false);
		 		}
	
		 	}
		 	else if(( gamemode ==5 && game.sequence.getCurrentIndex()==1) || ( gamemode ==13 && game.sequence.getCurrentIndex()==2))
		 	{
		 		// Local names are centred on the name header's centre (anchor 17), unlike
		 		// leaderboard names, which are left-aligned at listX.
		 		for(int i=0;i<entries[GameContext.gameMode].length;i++)
				{
					
					if(entries[GameContext.gameMode][i]!=null)
	                {
	                	
	                	game.textRenderer.setGlyphs(GameView.hudSprites);
	                	game.textRenderer.drawString(g, entries[GameContext.gameMode][i].name, nameX+(nameHeaderWidth>>1), rowsY+(rowHeight*i), 17);
	                	int scoreX=listX+(listWidth)-game.textRenderer.stringWidth(entries[GameContext.gameMode][i].score+"");
	                	game.textRenderer.drawString(g, entries[GameContext.gameMode][i].score+"", scoreX, rowsY+(rowHeight*i), 20);
	                	
	                	
	                }
				}
		    
		 		// In mode 13 the left key 6 appears only when GameContext.gameMode is 0.
		 		if(gamemode ==13){
		 			if(GameContext.gameMode==0)
		 				screen.drawSoftKeys(6, 7, g, false);
		 			else
		 				screen.drawSoftKeys(-1, 7, g, false);
		 		} else if(gamemode ==5){
		    		if(finished)
		    			screen.drawSoftKeys(-1, 7, g, false);
		    		else
		    			screen.drawSoftKeys(-1, 1, g, false);
		    	}
		 	}
        }
    }
    
	
    /** Draws a rectangular box with optional rounded corners
     *  @param x top left x coordinate of the box
     *  @param y top left y coordinate of the box
     *  @param width width of the box
     *  @param height height of the box
     */
    public void drawBox(CanvasGraphics g,int x, int y, int width, int height, int fillColor, boolean rounded)
    {
        // render the shape
        g.setColor(fillColor);
        
        if (rounded)
        	GameView.fillRoundRect(g, x,y,width,height, 25, 25);
        else
        	GameView.fillRect(g, x,y,width,height);
        
        // The outline is drawn after the fill so it stays visible on top of it.
        g.setColor(0xFF000000);
        
        if (rounded)
        	GameView.drawRoundRect(g, x,y,width,height, 25, 25);
        else
        	GameView.drawRect(g, x,y,width,height);
    }
    /** Adds a new entry to the score table
     *  @param name player name
     *  @param newScore score reached
     */
    public void addEntry(String name, int newScore, int mode)
    {
        // Relies on entries being sorted with nulls trailing. The first null slot takes the new
        // entry and ends the loop. With no free slot, the last (lowest) slot is overwritten only
        // if the new score beats it, yet navigation happens either way. Example: lowest 300 and
        // new 500 overwrite slot 9, and the sort then moves 500 up.
        boolean updated=false;
		
        // add new entry and sort list
        for (int i=0; i<entries[mode].length; i++)
        {
	        if (entries[mode][i]!=null)
	        {
	            if (i==entries[mode].length-1)
	            {
	                if (entries[mode][i].score<newScore)
	                {
	                    entries[mode][i].name=name;
	                    entries[mode][i].score=newScore;
	                }
					try{
						// With the leaderboard enabled and a non-empty URL the game moves to state
						// 19. Otherwise it returns to menu screen 5 and sets finished. Any
						// exception during the check, such as a null flag, takes the menu path.
						if(GameMIDlet.leaderBoardEnabled.equals("true") && GameMIDlet.leaderboardUrl !=null && !GameMIDlet.leaderboardUrl.equals("")){
		           			GameContext.gameState=19;
		           		}else{
		           			MenuCanvas.screenState =5;
							GameContext.menuSelection = 0; 
		           			transition.setRequest( 1 , true );
		           			finished=true;
		           		}
	           		}catch (Exception e) {
	           			MenuCanvas.screenState =5;
						GameContext.menuSelection = 0; 
	           			transition.setRequest( 1 , true );
						finished=true;
	           		}
	                updated=true;
	            }
	        }
	        else
	        {
	            entries[mode][i]=new ScoreEntry();
	            entries[mode][i].name=name;
	            entries[mode][i].score=newScore;
				try{
					if(GameMIDlet.leaderBoardEnabled.equals("true") && GameMIDlet.leaderboardUrl !=null && !GameMIDlet.leaderboardUrl.equals("")){
	           			GameContext.gameState=19;
	           		}else{
	           			MenuCanvas.screenState =5;
						GameContext.menuSelection = 0; 
	           			transition.setRequest( 1 , true );
	           			finished=true;
	           		}
           		}catch (Exception e) {
           			MenuCanvas.screenState =5;
					GameContext.menuSelection = 0; 
           			transition.setRequest( 1 , true );
					finished=true;
           		}
	            updated=true;
	            break;
	        }
        }
        
        // Sorts descending before saving, so qualifies and hasScores can trust the last and first
        // slots.
        sortEntries(false, mode);
        
        if (updated)
            saveScores();
    }
    /** sorts entries to be either highest to lowest or lowest to highest
     *  @param ascending true to sort from lowest to highest, false to sort from highest to lowest
     */
    public void sortEntries(boolean ascending, int mode)
    {
        // Exchange sort that compares every pair. Null slots are never swapped, so it only gives a
        // full order when all nulls trail.
        ScoreEntry tmpEntry;
        
        if (!ascending)
        {
        	// sorting from highest to lowest
            for (int i=0; i<entries[mode].length; i++)
        	

                for (int j=i+1; j<entries[mode].length; j++)
                    if (entries[mode][i]!=null)
                        if (entries[mode][j]!=null)
                            if (entries[mode][i].score < entries[mode][j].score)
                            {
                                // swap entries
                                tmpEntry=entries[mode][i];
                                entries[mode][i]=entries[mode][j];
                                entries[mode][j]=tmpEntry;
                            }
        }
        else
        {
        	// sorting from lowest to highest
            for (int i=0; i<entries[mode].length; i++)
                for (int j=i+1; j<entries[mode].length; j++)
                    if (entries[mode][i]!=null)
                        if (entries[mode][j]!=null)
                            if (entries[mode][i].score > entries[mode][j].score)
                            {
                                // swap entries
                                tmpEntry=entries[mode][i];
                        
                                entries[mode][i]=entries[mode][j];
                                entries[mode][j]=tmpEntry;
                            }
        }
    }

    public void releaseImages()
    {
    	if( arrowLeftOn!=null)
    		arrowLeftOn =null;
    	if( arrowLeftOff!=null)
    		arrowLeftOff =null;
    	if( arrowRightOn!=null)
    		arrowRightOn =null;
    	if( arrowRightOff!=null)
    		arrowRightOff =null;
    }

    /** per-frame hooks of the level intro and the menu: nothing to do each frame */
    public void refresh() {}
    public void resetFrame() {}

    /**
     * Reads the layout saveScores writes: one byte of level, an int score, then for each mode and
     * slot a string name and an int score. An empty name marks an empty slot. Loaded data fills
     * only slots that are still null.
     */
    public void loadScores()
    {
    	GameView.readPos=0;
    	GameView.readBuffer = game.loadData( 1 );
        
		if (GameView.readBuffer!=null)
		{
			
			
			GameContext.savedLevel=GameView.readByte();
			GameContext.savedScore=GameView.readInt();
			
			System.out.println("loadgame.level..."+GameContext.savedLevel);
			System.out.println("loadgame.score..."+GameContext.savedScore);
			for (int j=0; j<modeCount; j++)
            for (int i=0; i<entries[j].length; i++)
            {
                String name=GameView.readString();
                int savedScore=GameView.readInt();

                if (!name.equals("") && entries[j][i]==null)
                {
                    entries[j][i]=new ScoreEntry();
                    entries[j][i].name=name;
                    entries[j][i].score=savedScore;
                    System.out.println("loadgame.level..."+j+" "+i+" "+entries[j][i].name+" "+entries[j][i].score);
                }
            }
			
		}
        else
		{
		System.out.println("Unable to load");
		
		// Without saved data, existing entries are reset in place. Both rows have maxEntries
		// slots, so the current mode's length is valid for either row.
		for (int j=0; j<modeCount; j++)
        for (int i=0; i < entries[GameContext.gameMode].length; i++)
        {
            if (entries[j][i]!=null)
                entries[j][i].reset();
        }
		}
    }
    /**
     * Slot 0 decides per mode because sorted tables keep nulls at the end.
     */
    public boolean hasScores()
    {
        boolean gotScores=GameContext.savedLevel>1;
        
        for (int j=0; j<modeCount; j++)
        if (entries[j][0]!=null)
            gotScores=true;
        
        return gotScores;
    }
    /** clears all score entries 
     */
    public void clearScores()
    {
    	// Resets level and score progress for a fresh game. Nothing is written here, so stored
    	// data changes only at the next saveScores.
    	GameplayScreen.enemySpeedMin=10;
    	GameplayScreen.speedCap=15;
    	GameContext.level=1;
    	GameContext.savedLevel=1;
    	GameContext.selection=0;
    	GameContext.savedScore=0;
		GameContext.carriedScore=0;
        for (int j=0; j<modeCount; j++)
        for (int i=0; i<entries[GameContext.gameMode].length; i++)
        {
            if (entries[j][i]!=null)
                entries[j][i].reset();
        }
        
        // After resetting each entry the slots are nulled, so qualifies sees every slot as free.
        for (int j=0; j<modeCount; j++)
        for (int i=0; i<entries[j].length; i++)
        {
            if (entries[j][i]!=null)
                entries[j][i]=null;
        }
    }
    /** saves changes to the high scores to the record store     
     */
    public void saveScores()
    {
    	GameView.writePos=0;
    	// All records are written into a fresh 512-byte buffer before one saveData call.
    	GameView.writeBuffer=new byte[512];
    	
    	// Outside mode 1, the current level and carried score become the saved ones; in mode 1 the
    	// previously saved values are written back unchanged.
    	if(GameContext.gameMode!=1){
         GameContext.savedLevel=GameContext.level;
         GameContext.savedScore=GameContext.carriedScore;
    	}
        GameView.writeByte(GameContext.savedLevel);
        GameView.writeInt(GameContext.savedScore);
        System.out.println("savegame.level..."+GameContext.savedLevel);
        System.out.println("savegame.score..."+GameContext.savedScore);
          
        for (int j=0; j<modeCount; j++)
        for (int i=0; i<entries[j].length; i++)
        {
            if (entries[j][i]!=null)
            {
                GameView.writeString(entries[j][i].name);
                GameView.writeInt(entries[j][i].score);
                System.out.println("loadgame.level..."+j+" "+i+" "+entries[j][i].name+" "+entries[j][i].score);
            }
            else
            {
            	// Empty slots are still written as "" and 0, so loadScores always reads the same
            	// fixed number of records.
            	GameView.writeString("");
                GameView.writeInt(0);
            }
        }
        game.saveData( 1, GameView.writeBuffer);
    }
	public void paint(CanvasGraphics gc)
    {
          paintNameEntry(gc);
    }
    
    /** paint the textual user input UI
     *  @param g Canvas object to paint into     
     */
    public void paintNameEntry(CanvasGraphics g)
    {
        int colHeight=(GameContext.rowHeight<<1) + GameContext.tileSize + GameContext.tileSize + (GameContext.tileSize<<1) + (ListMenu.margin*6);
        
        int boxY=Layout.headerY;
        
        String header=GameView.textBank.get(40);
        String scoreText=this.score+"";
        
        String promptText=GameView.textBank.get(41);
       
        String nameText=this.name;
        String hintText=GameView.textBank.get(84);
        int headerTextY=boxY+ListMenu.margin;
        
        // Header, score, prompt, name and hint are stacked downward from headerY using rowHeight,
        // tileSize and small fixed gaps.
        int scoreY=headerTextY+GameContext.rowHeight;
        int promptY=scoreY+GameContext.tileSize + 10;
        int nameY=promptY+GameContext.tileSize + 5;
        int hintY=nameY+(GameContext.tileSize<<1)+ListMenu.margin;
        
        
        game.textRenderer.setGlyphs(GameView.hudSprites);
        // The field is centred for five 'X' widths, matching maxNameLength. The name is drawn
        // left-anchored from there, so it grows to the right.
        int inputWidth=game.textRenderer.stringWidth("XXXXX");
        int inputX=((GameContext.screenWidth-inputWidth)>>1);
        // Both boxes take their width and left edge from the scrolling text bounds, plus 5 pixels
        // of width.
        int boxWidth=game.scrollingText.bounds.width + (5);
        int boxLeft=((GameContext.screenWidth-game.scrollingText.bounds.width)>>1);
       
        int scoreBoxY=headerTextY-ListMenu.margin;
        
        drawBox(g,boxLeft, scoreBoxY,boxWidth,GameContext.rowHeight+GameContext.tileSize+(ListMenu.margin<<1),2099026,false);
        
        
        drawBox(g,boxLeft, nameY-ListMenu.margin,boxWidth,GameContext.tileSize+(ListMenu.margin<<1),2099026,false);
        
        
        game.textRenderer.setGlyphs(GameView.hudSprites);
        game.textRenderer.drawString(g, header, GameContext.screenWidth>>1, headerTextY, 17);
        game.textRenderer.setGlyphs(GameView.hudSprites);
        game.textRenderer.drawString(g, scoreText, GameContext.screenWidth>>1, scoreY, 17);
        game.textRenderer.setGlyphs(GameView.hudSprites);
       
        game.textRenderer.drawString(g, promptText, GameContext.screenWidth>>1, promptY, 17);
        game.textRenderer.setGlyphs(GameView.hudSprites);
        
       
        game.textRenderer.drawString(g, nameText, inputX, nameY, 20);
        
        game.textRenderer.drawString(g, hintText, GameContext.screenWidth>>1, hintY-14, 17);
    	
    	 // draw a blinking cursor
        if (committed)
        {
        	g.setColor(0xFF000000);
        	GameView.fillRect(g, inputX+game.textRenderer.stringWidth(this.name), nameY, 2 , GameContext.tileSize);
        }
        
        // Soft key 5 appears only once at least one character is typed.
        if(this.name.length()>0)
        {
        	screen.drawSoftKeys(5, 7, g, false);
        }else
        	screen.drawSoftKeys(-1, 7, g, false);

    	// Both cursor images are loaded together the first time, since only cursor is checked.
    	if( cursor==null)
    	{
    		cursor = Resources.getImage( 28672 );
    		cursorHighlight = Resources.getImage( 28673 );
    	}
    	
    	int cursorImageX = (GameContext.screenWidth - cursor.getWidth())>>1;
    	g.drawImage( cursor, cursorImageX , hintY+10+(cursor.getHeight()>>1), 6 );
    	
    	
        // While a button is held, its highlight is drawn 8 pixels left of that button's stored
        // position.
        if(GameView.buttonHeld)
        	g.drawImage( cursorHighlight,GameView.buttonX[GameView.lastButton]-8, GameView.buttonY[GameView.lastButton], 20 );
    }
    
    
    /** returns true if the specified value would qualify as a new high score
     *  @param value value tested against existing scores
     *  @return true if the value should be the new high score, false otherwise
     */
   public boolean qualifies(int value, int mode)
    {
        // Any free slot means any score qualifies, even 0.
        boolean hasFreeSlot=false;
        
        for (int i=0; i<maxEntries; i++)
            if (entries[mode][i]==null)
            {
                hasFreeSlot=true;
                break;
            }
        
        if (hasFreeSlot)
            return true;
        
        // The table is sorted descending, so the last slot is the lowest; a tie does not qualify.
        // Example: lowest 300 and value 300 give false.
        return (value>entries[mode][entries[mode].length - 1].score);
    }
    
    /** handles name input, stores the entry once editing ends and blinks the cursor */
   public void update() 
   {
       // Input handling and the cursor blink below both run only on frames where consumeChar()
       // returns true.
       if (consumeChar())
       {
           name=getText();

           // Determine if name hits a maximum length
           if (name.length() > maxNameLength) {
               nameIdle = name.length();
           } else if (nameIdle > name.length()) {
               nameIdle = 0;
               startEditing(name);
           }


           // Once editing ends the saved text is used. A name that is empty or starts with a space
           // is rejected and editing restarts empty; otherwise the trimmed name is stored for the
           // current mode.
           if (!isActive())
           {
        	   name = getSavedText();
        	   System.out.println(name);

        	   if(!name.equals("") && !" ".equals(""+name.charAt(0))){
        		   addEntry(name.trim(), score, GameContext.gameMode);
        	   }else{
        		   startEditing("");
        	   }

           }
           
           
           // The cursor shows for the first 500 ms and is hidden until 1000 ms, when the timer
           // restarts and it shows again.
           if (System.currentTimeMillis()-blinkStart>500 && committed)
               committed=false;
           else if (System.currentTimeMillis()-blinkStart>1000)
           {
               blinkStart=System.currentTimeMillis();
               committed=true;
           }
       }
  }
}
