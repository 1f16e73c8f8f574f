/*
 * Runs one tower of ten riddles as a custom Android view: it draws a scrolling tower with a chain,
 * drifting clouds or balloons, a flipping riddle card and title numbers, and it lets the player
 * step between unlocked floors and submit typed answers. The first onLayout starts loadGame on a
 * background thread. That thread sizes everything to the view, loads bitmaps and answers, then
 * starts the worker threads (interface lock, floor move, clouds, cursor flash, fade and fps).
 * These threads, onDraw and onTouchEvent all read and write the same plain fields, such as
 * offsetY, chainy1, riddleID, flipCard and lockInterface. The host drives text entry through the
 * public getters and setters, polls getRunState, and calls emptyVariables, which clears runGame so
 * every worker loop exits.
 */
package com.jalrilor.riddletowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RTGame extends View
{
	// Configuration variables
	private boolean vibrate = true;
    /**
     * Every worker thread loops while this is true, and onTouchEvent ignores input once it is
     * false. No code here sets it back to true, so stopping the game is final for this view.
     */
    private volatile boolean runGame = true;
    /**
     * Set by the host through setBackPressed; while true, playSound and updateMediaPlayer do
     * nothing.
     */
    private boolean pauseGame = false;
    /**
     * Set at the end of the constructor, before loadGame has even started, so getLoaded reports
     * true as soon as the view exists.
     */
    private boolean finishedLoad = false;
    private boolean debug = false;
    private float pointsTotal = 100;
    private float textSize = 60;
    private String gameMessage;
    /**
     * layoutProcessing makes only the first onLayout start loading. layoutDone is set as the last
     * step of loadGame, and onDraw draws only the grey fill until then, so it never touches
     * bitmaps that are not loaded yet.
     */
    private boolean layoutDone = false;
    private boolean layoutProcessing = false;
	private Paint paint = new Paint();
	Paint strokePaint = new Paint();
	Paint textPaint = new Paint();
	/**
	 * Recomputed every 10 ms by animationLock from flipCard, moveFloor and textShowCorrect.
	 * onTouchEvent and loadGame also set it directly, so input is blocked at once rather than on
	 * that thread's next pass.
	 */
	private boolean lockInterface = false;
	Context ctx = null;
	private int fpsCount = 0;
	private int fpsTotal = 0;
	private int gfx_iteration = 0;
	private int gear_iteration = 0;
	/**
	 * Set when the player taps the answer area. The host reads and clears it through getEnterText
	 * and setEnterText.
	 */
	private boolean textMode = false;
	/**
	 * The answer typed so far, supplied by the host through setEnterTextString. It is emptied when
	 * text entry opens and again at the start of each floor move.
	 */
	private String textString = "";
	private boolean textStringFlash = false;
	/**
	 * Chooses which result line replaces the typed text. textShowCorrect also keeps the interface
	 * locked, through animationLock, until the correct-answer thread clears it.
	 */
	private boolean textShowCorrect = false;
	private boolean textShowWrong = false;
	private String textCorrectColor = "#00AB00";
	private String textWrongColor = "#AB0000";
	/**
	 * Millisecond delays passed to Sleep between animation steps. For example, NORMAL at 33 ms
	 * gives about 30 steps per second, and FAST at 16 ms gives about 60.
	 */
	private final int ANIMATION_SPEED_NORMAL = 33;
	private final int ANIMATION_SPEED_FAST = 16;
	private final int ANIMATION_SPEED_FAST1 = 8;
	private final int ANIMATION_SPEED_FAST2 = 4;
	private final int ANIMATION_SPEED_SLOW = 66;
	
	// Sound variables
	private RTSoundManager rtSoundManager;
	private MediaPlayer mediaPlayer;

	// Set tower game default variables	
	private boolean flipCard = false;
	/**
	 * 0 draws the blank card face, bmpRiddleCard[0]; 1 draws the current riddle's face,
	 * bmpRiddleCard[riddleID].
	 */
	private byte flipCardState = 0;
	/**
	 * The card's drawn width as a percentage of its full width. The flip threads step it by 5
	 * between 0 and 100.
	 */
	private int flipCardPercentage = 100;
	/**
	 * True while a floor move or the completion animation is running; it keeps lockInterface set
	 * through animationLock.
	 */
	private boolean moveFloor = false;
	/**
	 * Alpha used for the background, clouds, chain, tower and card. fadeToWhite(true) raises it
	 * from 0 to 255 after loading.
	 */
	private int menuAlpha = 0;
	private int towerNo = 1;
	/**
	 * Riddles are numbered 1 to 10. Arrays sized 11 leave index 0 for the blank card, or leave it
	 * unused.
	 */
	private int riddleMax = 10;
	private int riddleMin = 1;
	/**
	 * The floor currently shown. Only the floor-move threads change it, one floor at a time, and
	 * loadGame sets it to 1.
	 */
	private int riddleID = 0;
	/**
	 * The floor a move heads for. Previous, Next and a correct answer set it before calling
	 * animateMoveFloor.
	 */
	private int riddleTargetID = 0;
	/**
	 * The highest floor the player may reach with Next. A correct answer that moves past it raises
	 * it by one.
	 */
	private int riddleLockID = 0;
	private int animationSpeed = ANIMATION_SPEED_NORMAL;
	private boolean towerComplete = false;
	private boolean towerCompleteHideInterface = false;
	private boolean towerCompleteExit = false;
	/**
	 * Layout coordinates below use a 960 by 1600 design space, scaled by scaleX and scaleY.
	 * Bitmaps are scaled by scaleX800 and scaleY800 against 480 by 800; a 1080 by 1920 view gives
	 * scaleX 1.125 and scaleX800 2.25.
	 */
	private final float maxX = 960; 	// Default width
	private final float maxY = 1600; 	// Default height
	private final float maxX2 = 480; 	// Scaled dpi width
	private final float maxY2 = 800;	// Scaled dpi height
	
	// Scaling variables
	private float scaleX = 1;
	private float scaleY = 1;
	private float scaleX800 = 1;
	private float scaleY800 = 1;
	
	// Tower game specific variables
	private int textX = 0;
	private int textY = 0;

	private float chainx1 = 37;
	private float chainy1 = 0;
	
	private float[] gearX = new float[3];
	private float[] gearY = new float[3];

	private int cloudMaxCount = 60;
	private int cloudWidth = 0;
	private int cloudHeight = 0;
	private int balloonWidth = 0;
	private int balloonHeight = 0;
	
	/**
	 * Vertical scroll of the tower and card. The move threads keep it within one view height by
	 * resetting it to 0 each time it passes cH.
	 */
	private float offsetY = 0;
	private float offsetX = 0;
	
	/**
	 * These and the button bounds below are in design coordinates until updateMeasurements
	 * multiplies them in place, which must happen exactly once.
	 */
	private float towerCardTextX = 245;
	private float towerCardTextY = 282;
	
	private float towerCompleteX = 210;
	private float towerCompleteY = 282;
	/**
	 * Y of the completion banner. animateCompletion first sets it to minus the banner height, just
	 * above the top edge, then slides it down.
	 */
	private float towerCompleteYOffset = -2000;
	private float towerCompleteHeight = 0;
	
	private float towerTitleTextX = 220;
	private float towerTitleTextY = 77;

	private float towerRiddleTitleTextX = 916;
	private float towerRiddleTitleTextY = 77;
	
	private float towerButtonPreviousX1 = 224;
	private float towerButtonPreviousX2 = 370;
	private float towerButtonPreviousY1 = 1142;
	private float towerButtonPreviousY2 = 1297;

	private float towerButtonNextX1 = 404;
	private float towerButtonNextX2 = 549;
	private float towerButtonNextY1 = 1142;
	private float towerButtonNextY2 = 1297;
	
	private float towerButtonExitX1 = 224;
	private float towerButtonExitX2 = 549;
	private float towerButtonExitY1 = 1334;
	private float towerButtonExitY2 = 1396;
	
	private float towerButtonSubmitX1 = 582;
	private float towerButtonSubmitX2 = 920;
	private float towerButtonSubmitY1 = 1142;
	private float towerButtonSubmitY2 = 1395;
	
	private float towerEnterTextX1 = 250;
	private float towerEnterTextX2 = 895;
	private float towerEnterTextY1 = 940;
	private float towerEnterTextY2 = 1075;
	
	// Step variables
	private float hStep;  
	/**
	 * Pixels the tower and chain move per animation step; loadGame sets it to STEP_VERTICAL_50.
	 */
	private float vStep;
	/**
	 * Pixel steps derived from the view size in loadGame so motion keeps the same proportion on
	 * any screen; they stay 0 until loading has run.
	 */
	private int STEP_HORIZONTAL_5;
	private int STEP_HORIZONTAL_10;
	private int STEP_HORIZONTAL_20;
	private int STEP_HORIZONTAL_30;
	private int STEP_HORIZONTAL_50;
	private int STEP_HORIZONTAL_100;
	private int STEP_VERTICAL_3;
	private int STEP_VERTICAL_5;
	private int STEP_VERTICAL_10;
	private int STEP_VERTICAL_20;
	private int STEP_VERTICAL_50;

	// Screen width and height
    private int cW;
    private int cH;

    // Font style
	private Typeface ht_Face;
	private boolean filter_bitmap = false;
	
	// Bitmaps
	private Bitmap bmpTower;
	private Bitmap bmpTowerTitle;
	private Bitmap[] bmpTowerNumber;
	private Bitmap[] bmpRiddleNumber;
	private Bitmap[] bmpRiddleCard;
	private Bitmap bmpChain;
	private Bitmap[][] bmpGears;
	private Bitmap bmpCloud;
	private Bitmap bmpBalloon;
	private Bitmap bmpBG;
	private Bitmap bmpTowerComplete;

	// Mediaplayer audio variables
    private boolean audioState = true;			// Enable/Disable Audio
	private boolean audioLock = false;			// Set while the sounds are loading
	private boolean audioLoading = false;
	/**
	 * The id returned by the sound manager for the last effect started, or -1 when there is
	 * nothing to stop.
	 */
	private int audioID = -1;	
	
	// Misc variables
	private Vibrator vibrator;
	/**
	 * Indexed [riddle][slot]. Slots 1 to 9 hold accepted answers, and checkAnswers treats the
	 * first null slot as the end of the list.
	 */
	private String[][] answers;
	private float chainWidth;
	private float chainHeight;
	/**
	 * One row per cloud or balloon: 0 centre x, 1 centre y, 2 sway offset from its start x, 3 sway
	 * direction (plus or minus 1), 4 rise speed, 5 the y at which it dies, 6 alive flag (1 or 0),
	 * 7 draw scale in percent.
	 */
	private float[][] cloudPos;
	BitmapFactory.Options bmpOptions;
	
	// Tower Constructor
  	public RTGame(Context context, boolean audio, boolean vib, int riddleID, int tower) 
  	{
  		super(context);
      	ctx = context;
      	// The given riddle becomes both the target and the highest unlocked floor. Because
      	// loadGame then starts at floor 1 and calls animateMoveFloor, a value of 4 makes the tower
      	// climb from 1 to 4 after loading.
      	riddleTargetID = riddleID;
      	riddleLockID = riddleID;
      	audioState = audio;
      	towerNo = tower;
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrate = vib;
   	    finishedLoad = true;
  	}

	// On layout is called a number of times during the creation of this view, this is needed to capture the correct width and height so the correct layout can be created
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
		super.onLayout(changed, left, top, right, bottom);

        // getWidth and getHeight are valid here, which loadGame relies on; later layout passes do
        // not reload.
        if(layoutDone == false && layoutProcessing == false)
        {
        	layoutProcessing = true;
	    	loadGame();
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;
		
	     // Once the completion animation has finished, any touch ends the game. This check comes
	     // before the lock test, so it still works while moveFloor is left set.
	     if(towerCompleteExit == true)
	     { 
	    	 runGame = false;
	     }

		// Touches during loading, flips, floor moves or the correct-answer delay fall through and
		// return true without any action.
		if(runGame == true && lockInterface == false)
		{
		   	float x = event.getX();
		   	float y = event.getY(); 
		   	
		   	 // Button has been pressed
		     if(event.getAction() == MotionEvent.ACTION_DOWN)
		     {
		    	// Previous Button
		        if(isInside(x, y, towerButtonPreviousX1, towerButtonPreviousX2, towerButtonPreviousY1, towerButtonPreviousY2) == true)
		        {
		            // At the first floor the press only plays the refusal sound. Unlike Next, the
		            // moving branch does not return, so the later hit tests still run; they miss
		            // because the button rectangles do not overlap.
		            if(riddleID != riddleMin)
		            {
			            // The card flips to its blank face first. The floor-move thread waits for
			            // that flip to end before scrolling, then reveals the new riddle.
			            riddleTargetID = riddleID - 1;
			            lockInterface = true;
		            	textShowCorrect = false;
		            	textShowWrong = false;
		            	vibratePhone();
		            	playSound(5);
		            	flipCardHide();
		            	animateMoveFloor();
		            }
		            else
		            {
		            	playSound(3);
	            		return true;
		            }
		        }
		        
		       	// Next Button 
		        if(isInside(x, y, towerButtonNextX1, towerButtonNextX2, towerButtonNextY1, towerButtonNextY2) == true)
		        {
		        	// Next is refused at the last floor and at riddleLockID. For example, with the
		        	// lock at 4, a press on floor 3 targets 4, but a press on floor 4 only plays
		        	// the refusal sound.
		        	if(riddleID != riddleMax)
		        	{
		        		if(riddleID != riddleLockID)
		        		{
				            riddleTargetID = riddleID + 1;
				            lockInterface = true;
			            	textShowCorrect = false;
			            	textShowWrong = false;
			            	vibratePhone();
			            	playSound(5);
		            		flipCardHide();
		            		animateMoveFloor();
		            		return true;			        		
		        		}
		        		else
		        		{
				            playSound(3);
				            return true;
		        		}
		        	}
		        	else
		        	{
			            playSound(3);
		        		return true;
		        	}
		        }
		        
			    // Enter Text Button
		        if(isInside(x, y, towerEnterTextX1, towerEnterTextX2, towerEnterTextY1, towerEnterTextY2) == true)
		        {
		        	// Clears any result and typed text, then raises textMode for the host to pick
		        	// up through getEnterText.
		        	textShowCorrect = false;
	            	textShowWrong = false;
		        	textString = "";
		            textMode = true;
		            vibratePhone();
		            return true;
		        }
		        
			    // Submit Button
		        if(isInside(x, y, towerButtonSubmitX1, towerButtonSubmitX2, towerButtonSubmitY1, towerButtonSubmitY2) == true && (textString != null || textString != ""))
		        {
		            // The select sound starts first. playSound stops the current effect, so the
		            // correct or wrong sound from checkAnswers replaces it.
		            vibratePhone();
		            playSound(5);
		            checkAnswers();
		            return true;
		        }
		        
			    // Exit Button
		        if(isInside(x, y, towerButtonExitX1, towerButtonExitX2, towerButtonExitY1, towerButtonExitY2) == true)
		        {
		            // Clearing runGame stops every worker loop; the host sees the change through
		            // getRunState.
		            runGame = false;
		            vibratePhone();
		            playSound(5);
		            return true;
		        }
		     }
		     else if (event.getAction() == MotionEvent.ACTION_UP)
		     {
		     }
		     else if (event.getAction() == MotionEvent.ACTION_MOVE)
		     {
		     }
			 // Actions that did not return above, including up and move events, are passed to the
			 // base View.
			 result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Create background so can debug 
		paint.setAlpha(255);
		// The grey fill is drawn every frame, even before loading ends, so the view is never left
		// undrawn.
		canvas.clipRect(0, 0, cW, cH);
		canvas.drawColor(Color.parseColor("#C9C9C9"));
		    
		if(layoutDone == true)
		{
			// Set correct alpha IF going to or from main menu 
			//(changes as page gets light/dark)
			paint.setAlpha(menuAlpha); 
			    
			// Paint to page now the background and the clouds behind the tower
			canvas.drawBitmap(bmpBG, 0, 0, paint);
			// Clouds with a scale under 100 are drawn before the chain and tower, so they sit
			// behind them; the second pass below draws scales of 100 and more in front. Scales run
			// from 5 to 204.
			for(int j = 0; j < cloudMaxCount; j++)
	        {
				// After the tower is complete, the same cloudPos rows are drawn with the balloon
				// bitmap instead.
				if(towerComplete == false)
				{
		            if(cloudPos[j][6] == 1)
		            {
		                if(cloudPos[j][7] < 100)
		                {
		                    SrcRect = getRectfromBitmap(bmpCloud);
		                    DstRect = getRectDest(bmpCloud, (int)cloudPos[j][7], (int)cloudPos[j][0], (int)cloudPos[j][1], 0);
		                    canvas.drawBitmap(bmpCloud, SrcRect, DstRect, paint);
		                }
		            }  
				}
				else
				{
		            if(cloudPos[j][6] == 1)
		            {
		                if(cloudPos[j][7] < 100)
		                {
		                    SrcRect = getRectfromBitmap(bmpBalloon);
		                    DstRect = getRectDest(bmpBalloon, (int)cloudPos[j][7], (int)cloudPos[j][0], (int)cloudPos[j][1], 0);
		                    canvas.drawBitmap(bmpBalloon, SrcRect, DstRect, paint);
		                }
		            }	    					
				}
	        }	
	    	// Draw the chain, two segments above and two below the current one
	    	if(bmpChain != null)
	    	{
	    		// Five chain copies, spaced one chain height apart, hide the seam when the move
	    		// threads snap chainy1 back to 0 after each chain height of travel.
	    		canvas.drawBitmap(bmpChain, chainx1, chainy1 - (chainHeight * 2), paint);
		    	canvas.drawBitmap(bmpChain, chainx1, chainy1 - chainHeight, paint);
		    	canvas.drawBitmap(bmpChain, chainx1, chainy1, paint);
		    	canvas.drawBitmap(bmpChain, chainx1, chainy1 + chainHeight, paint);
		    	canvas.drawBitmap(bmpChain, chainx1, chainy1 + (chainHeight * 2), paint);
	    	}
	    	
	        // Paint clouds
            for(int j = 0; j < cloudMaxCount; j++)
	        {
		        if(towerComplete == false)
		        {
		            if(cloudPos[j][6] == 1)
		            {
		                if(cloudPos[j][7] >= 100)
		                {
		                    SrcRect = getRectfromBitmap(bmpCloud);
		                    DstRect = getRectDest(bmpCloud, (int)cloudPos[j][7], (int)cloudPos[j][0], (int)cloudPos[j][1], 0);
		                    canvas.drawBitmap(bmpCloud, SrcRect, DstRect, paint);
		                }
		            }
		        }
		        else
		        {
		            if(cloudPos[j][6] == 1)
		            {
		                if(cloudPos[j][7] >= 100)
		                {
		                    SrcRect = getRectfromBitmap(bmpBalloon);
		                    DstRect = getRectDest(bmpBalloon, (int)cloudPos[j][7], (int)cloudPos[j][0], (int)cloudPos[j][1], 0);
		                    canvas.drawBitmap(bmpBalloon, SrcRect, DstRect, paint);
		                }
		            }	    					
		        }
	        }
	        
	        for(int i = 2; i >= 0; i--)
		    {
        	}
            
	        // Draw the tower, the image is no square so needs to repeat!
	        if(towerComplete == false)
	        {
	        	 // The tower bitmap is exactly one view in size. Drawing it at offsetY minus cH,
	        	 // offsetY and offsetY plus cH tiles it vertically, so the scroll looks continuous
	        	 // as offsetY wraps in either direction.
	        	 canvas.drawBitmap(bmpTower, 0, 0 - cH + offsetY, paint);
	        }
	        
	        if(towerCompleteHideInterface == false)
	        {
	        	canvas.drawBitmap(bmpTower, 0, 0 + offsetY, paint);
	        }
	        
	        if(towerComplete == false)
	        {
        		canvas.drawBitmap(bmpTower, 0, cH + 0 + offsetY, paint);
	        }
        	
	        // Paint to page the riddle card
	        if(towerCompleteHideInterface == false)
	        {
		        // When moving the floor the image will appear static so need to draw it under the screen
		        if(flipCard == false && flipCardState == 0)
		        {
		        	// While not flipping, the card scrolls with the tower and is tiled above and
		        	// below in the same way, so a moving floor always shows a card.
		        	if(towerComplete == false)
		        	{
		        		canvas.drawBitmap(bmpRiddleCard[0], towerCardTextX, (towerCardTextY - cH) + offsetY, paint);
		        	}
	        		
		            canvas.drawBitmap(bmpRiddleCard[0], towerCardTextX, towerCardTextY + offsetY, paint);
		            
		            if(towerComplete == false)
		        	{
		            	canvas.drawBitmap(bmpRiddleCard[0], towerCardTextX, (towerCardTextY + cH) + offsetY, paint);
		        	}
		        }
		        else if(flipCard == false && flipCardState == 1)
		        {
		        	if(towerComplete == false)
		        	{
		        		canvas.drawBitmap(bmpRiddleCard[riddleID], towerCardTextX, (towerCardTextY - cH) + offsetY, paint);
		        	}
	        		
		            canvas.drawBitmap(bmpRiddleCard[riddleID], towerCardTextX, towerCardTextY + offsetY, paint);
		            
		            if(towerComplete == false)
		        	{
		            	canvas.drawBitmap(bmpRiddleCard[riddleID], towerCardTextX, (towerCardTextY + cH) + offsetY, paint);
		        	}
		        }
		        else
		        {
			        // During a flip the card is drawn into DstRectCard, which the flip threads
			        // narrow and widen around the card's centre.
			        if(flipCardState == 0) canvas.drawBitmap(bmpRiddleCard[0], SrcRectCard, DstRectCard, paint);
			        if(flipCardState == 1) canvas.drawBitmap(bmpRiddleCard[riddleID], SrcRectCard, DstRectCard, paint);
		        }
	        }
	        
	        // Reset alpha for buttons after flicker
	        paint.setAlpha(255);
	        
            if(towerCompleteHideInterface == false)
            {	        
		        // The result line scrolls with offsetY, but the typed text does not. The cursor is
		        // shown only on the blink phase and while input is unlocked.
		        if(textShowCorrect == true)
		        {
		        	textPaint.setColor(Color.parseColor(textCorrectColor)); 
		        	canvas.drawText("Correct!", textX, textY + offsetY, textPaint);
		        }
		        else if(textShowWrong == true)
		        {
		        	textPaint.setColor(Color.parseColor(textWrongColor)); 
		        	canvas.drawText("Incorrect", textX, textY + offsetY, textPaint);
		        }
		        else
		        {
		        	textPaint.setColor(Color.parseColor("#182942")); 
		        	
		        	// Flash the letter _ when in text entry mode
	    			if(textStringFlash == true && lockInterface == false)
	    				canvas.drawText(textString + "_", textX, textY, textPaint);
	    			else
	    				canvas.drawText(textString, textX, textY, textPaint);		
		        }        	
            }
            
            // Once the interface is hidden, only the completion banner is drawn over the scroll,
            // at the y that animateCompletion advances.
            if(towerCompleteHideInterface == true)
            {
            	canvas.drawBitmap(bmpTowerComplete, towerCompleteX, towerCompleteYOffset, paint);
            }
	        
		    // Paint the title bar with the tower and riddle numbers
            paint.setAlpha(255); 
		    // The title bar is drawn last, at full alpha and without scroll, so it stays on top
		    // during fades and moves.
		    canvas.drawBitmap(bmpTowerTitle, 0, 0, paint);
		    canvas.drawBitmap(bmpTowerNumber[towerNo], towerTitleTextX, towerTitleTextY, paint);
		    // Subtracting the number's width right-aligns the riddle number against
		    // towerRiddleTitleTextX.
		    canvas.drawBitmap(bmpRiddleNumber[riddleID], towerRiddleTitleTextX - bmpRiddleNumber[riddleID].getWidth(), towerRiddleTitleTextY, paint);
		    
	        if(debug)
	        {
		        // Each debug frame adds to fpsCount, which the fpsTotal thread copies out and
		        // resets every second.
		        canvas.drawText("FPS: " + Integer.toString(fpsTotal), cW - paint.measureText("FPS: " + Integer.toString(fpsTotal)), (int) (paint.getTextSize() * 1.5), paint);			
		        fpsCount++;
	        }
		}
	}
	
	private void checkAnswers()
	{
		// An empty answer does nothing, not even the wrong message.
		if(textString.length() != 0)
		{
			String tmpString = textString;
			
			// The replacements apply anywhere in the text, not only at the start. For example, "A
			// Stars" becomes "a stars" and then "stars".
			tmpString = tmpString.toLowerCase().replace("a ", "").replace("the ", "").replace("an ", "");
			
			// A trailing single s is dropped unless the word ends in "ss" or "es". So "stars"
			// becomes "star", which matches tower 1's fourth riddle, while "glasses" keeps its s.
			if(tmpString.endsWith("s") && !tmpString.endsWith("ss") && !tmpString.endsWith("es"))
				tmpString = tmpString.substring(0, tmpString.length() - 1);
			
			// Checks slots 1 to 9 in order. Reaching a null slot plays the wrong sound and shows
			// "Incorrect".
			for(int i = 1; i <= 9; i++)
			{
				if(answers[riddleID][i] == null)
				{
    				playSound(3);
					textShowWrong = true;
					return;
				}
				
				// Writes every comparison to the log at error level, including the accepted
				// answer.
				Log.e("Match", answers[riddleID][i] + ":" + tmpString + Boolean.toString(answers[riddleID][i].compareTo(tmpString) == 0));
				if(answers[riddleID][i].compareTo(tmpString) == 0)
				{
					// A correct answer runs on its own thread: "Correct!" stays up for one second,
					// the card flips to blank, and after another second the result is cleared and
					// the tower either moves up one floor or starts the completion animation.
					new Thread(new Runnable()
					{
				        public void run()
				        {
				        	Sleep(1000);
							flipCardHide();
							Sleep(1000);
			            	textShowCorrect = false;
			            	
			            	// Increment the riddle or signal tower has been completed!
			            	if(riddleID < riddleMax)
			            	{
			    	            riddleTargetID = riddleID + 1;
			    	            // Moving past the current lock unlocks the next floor. For
			    	            // example, solving floor 4 with the lock at 4 sets the target and
			    	            // the lock to 5.
			    	            if(riddleTargetID > riddleLockID) riddleLockID += 1;
			    	            animateMoveFloor();
			            	}
			            	else
			            	{
			            		towerComplete = true;
			            		animateCompletion();
			            	}
				        }
				    }).start();
	    	        // The sound and textShowCorrect are set at once on this thread, so
	    	        // animationLock locks input for the whole delay.
	    	        playSound(2);
	            	textShowCorrect = true;
	            	return;
				}
			}
        	// Reached only when all nine slots are filled and none matches; this path shows
        	// "Incorrect" without a sound.
        	textShowWrong = true;
		}		
	}
	
	private Rect getRectfromBitmap(Bitmap bmp)
    {
        // Returns the whole bitmap as a source rectangle, or null when the bitmap is null.
        Rect tmpRect = null;

        if (bmp == null) return tmpRect;
        
        tmpRect = new Rect();
        tmpRect.set(0, 0, bmp.getWidth(), bmp.getHeight()); 
        
        return tmpRect;
    }

    private Rect getFrameRectfromBitmap(Bitmap bmp, int index, int frames, int width, int height)
    {
        // Picks frame index from a strip of equal-width frames. For example, a 300-wide strip with
        // 3 frames and index 2 starts at x 200, and the given width and height set the size.
        Rect tmpRect = null;
        
        if (bmp == null) return tmpRect;
        
        tmpRect = new Rect();
        tmpRect.set((bmp.getWidth() / frames) * index, 0, ((bmp.getWidth() / frames) * index) + width, height); 
        
        return tmpRect;
    }
    
    // Build a destination rect centred on x and y, scaled by the given percentage
    private Rect getRectDest(Bitmap bmp, int scale, int x, int y, int mode)
    {
    	// Example: a 200 by 100 bitmap at scale 50, centre (300, 400) and mode 0 gives a 100 by 50
    	// rectangle from (250, 375) to (350, 425).
    	Rect tmpRect = null;

		float scalef;
		float xf, yf, widthf, heightf;
		
		if (bmp == null) return tmpRect;
		
		// Calculate the image scale percentage
		scalef = scale / 100f;
		
		// Calculate the dest rect on screen, x and y are center 
		widthf = scalef * bmp.getWidth();
		
		heightf = 0;
		// Mode 0 scales both sides; mode 1 keeps the full height, which lets the card flip narrow
		// only horizontally. Any other mode leaves the height at 0.
		if(mode == 0) heightf = scalef * bmp.getHeight();
		if(mode == 1) heightf = bmp.getHeight();
		
		xf = x - (widthf / 2);
		yf = y - (heightf / 2);
		
		tmpRect = new Rect();
		tmpRect.set((int)xf, (int)yf, (int)(xf + widthf), (int)(yf + heightf));
    	
        return tmpRect;
    }

    private Rect getFrameRectDest(Bitmap bmp, int frames, int scale, int x, int y)
    {
    	Rect tmpRect = null;

		float xf, yf, widthf, heightf;
		
		if (bmp == null) return tmpRect;
				
		// The destination is one frame wide and the full bitmap height, centred on x and y, and
		// not scaled.
		widthf = bmp.getWidth() / frames;
		heightf = bmp.getHeight();
		
		xf = x - (widthf / 2);
		yf = y - (heightf / 2);
		
		tmpRect = new Rect();
		tmpRect.set((int)xf, (int)yf, (int)(xf + widthf), (int)(yf + heightf));
    	
        return tmpRect;
    }
    
	/**
	 * Reused by onDraw for each cloud. The card rectangles are written by the flip threads and
	 * read by onDraw.
	 */
	private Rect SrcRect;
	private Rect DstRect;
	private Rect SrcRectCard;
	private Rect DstRectCard;
	
    // Thread for animating the floor lift
    private void animateMoveFloor()
    {
        // Moving up. The thread below scrolls one full view height per floor.
        if(riddleID < riddleTargetID)
        {
        	// Set before the thread starts, so animationLock keeps touches locked from the press
        	// until the floor has moved.
        	moveFloor = true;
        	new Thread(new Runnable()
            {
                public void run()
                {
                	while(flipCard == true && runGame == true) Sleep(10);
                	// The thread waits for any running card flip to end, then plays the move sound
                	// and clears the typed text before scrolling.
                	playSound(4);
                	textString = "";
                	flipCardState = 0;
                    for(int i = riddleID; i < riddleTargetID; i++)
                    {
                        // The first step takes offsetY off 0 so the wrap loop below can run.
                        chainy1 += vStep;
                        offsetY += vStep;
                        Sleep(animationSpeed);
                    	
                        // Example: with cH 1600 and vStep 100, offsetY goes 100, 200 and on to
                        // 1600; then 1700 resets to 0 and the loop ends. That is 17 steps of about
                        // 33 ms for each floor.
                        while(offsetY > 0 && runGame == true)
                        {
                        	chainy1 += vStep;
                        	offsetY += vStep;
                        	if(chainy1 - chainHeight > 0) chainy1 = 0;
                        	if(offsetY - cH > 0) offsetY = 0;
                        	Sleep(animationSpeed);
                        }

                        // If the game stops mid-move, the thread ends here without changing
                        // riddleID again or revealing the card.
                        if(runGame == false)
                        {
                        	moveFloor = false;
                        	return;
                        }
                    	
                    	// The floor number goes up after each full view of scroll, so the title
                    	// number changes floor by floor.
                    	riddleID += 1;
                    }
                    playSound(1);
                	textShowCorrect = false;
                	textShowWrong = false;
                	// After arriving, the card flips from blank to the new riddle. moveFloor is
                	// cleared after the flip has started, and flipCard keeps input locked until
                	// the flip ends.
                	flipCardReveal();
                	moveFloor = false;
                }
            }).start();
        }
        else
        if(riddleID > riddleTargetID)
        {
        	// Moving down mirrors the upward case, with offsetY wrapping at minus cH.
        	moveFloor = true;
        	new Thread(new Runnable()
            {
                public void run()
                {
                	while(flipCard == true && runGame == true) Sleep(10);
                	playSound(4);
                	textString = "";
                	flipCardState = 0;
                    for(int i = riddleID; i > riddleTargetID; i--)
                    {
                        chainy1 -= vStep;
                        offsetY -= vStep;
                        Sleep(animationSpeed);
                    	
                        while(offsetY < 0 && runGame == true)
                        {
                        	chainy1 -= vStep;
                        	offsetY -= vStep;
                        	if(chainy1 + chainHeight < 0) chainy1 = 0;
                        	if(offsetY + cH < 0) offsetY = 0;
                        	Sleep(animationSpeed);
                        }
                        
                        if(runGame == false)
                        {
                        	moveFloor = false;
                        	return;
                        }
                    	
                    	riddleID -= 1;
                    }
                    playSound(1);
        			textShowCorrect = false;
        			textShowWrong = false;
                	flipCardReveal();
                	moveFloor = false;
                }
            }).start();
        }
        else
        // Game load so reveal card
        {
    		// When already on the target, only the card is revealed. This is the path at load time
    		// when the start riddle is 1.
    		flipCardReveal();
        }
    }
    
    private void animateCompletion()
    {
    	// Plays the tower-complete sequence. It runs after the last correct answer and its card
    	// flip.
    	new Thread(new Runnable()
        {
            public void run()
            {
            	while(flipCard == true && runGame == true) Sleep(10);
            	
            	// The banner starts exactly its own height above the top, out of view.
            	towerCompleteYOffset = towerCompleteHeight * -1;
            	textShowCorrect = false;
            	
            	textString = "";
            	// moveFloor is set and never cleared, so input stays locked. onTouchEvent's
            	// towerCompleteExit check still lets a touch end the game.
            	moveFloor = true;
            	flipCardState = 0;
                
                int loopCount = 0;
                
                // The tower scrolls up through three full views. After the first wrap the tower
                // and card are hidden, so only clouds or balloons and the chain keep moving.
                while(loopCount < 3 && runGame == true)
                {
                    chainy1 += vStep;
                    offsetY += vStep;
	
                    if(chainy1 - chainHeight > 0) chainy1 = 0;
                    
                    if(offsetY - cH > 0)
                    {
                    	towerCompleteHideInterface = true;
                    	offsetY = 0;
                    	
                    	loopCount ++;
                    }
                    
                    Sleep(animationSpeed);
                }

                // The banner then slides down by STEP_VERTICAL_5 per frame until it reaches
                // towerCompleteY. For example, with a 300-pixel banner, a target of 282 and a step
                // of 10, this takes about 59 frames.
                while(towerCompleteYOffset < towerCompleteY && runGame == true)
                {
                	towerCompleteYOffset += STEP_VERTICAL_5;
                    chainy1 += vStep;
                    offsetY += vStep;
	
                    if(chainy1 - chainHeight > 0) chainy1 = 0;
                    
                    if(offsetY - cH > 0)
                    {
                    	offsetY = 0;
                    }
                    
                    Sleep(animationSpeed);
                }
            	
                // Set even if the game stopped early; after this, the next touch ends the game.
                towerCompleteExit = true;
                
                if(runGame == false)
                {
                }
            }
        }).start();
    	
    }
    
    
    // Thread to finish menu animation and process movement block
    private void animationLock()
    {
        // Polls every 10 ms and derives the input lock from the animation flags, so the flags
        // never have to unlock input themselves.
        new Thread(new Runnable()
        {
            public void run()
            {
                while(runGame == true)
                {
                	// Input unlocks only when no flip, no floor move and no correct-answer delay
                	// is in progress.
                	if(flipCard == false && moveFloor == false && textShowCorrect == false)
                	{
                		lockInterface = false;
                	}
                	else
                	{
                		lockInterface = true;
                	}
                    Sleep(10);
                }
            }
        }).start();
    }
    
    // Move the clouds up the screen, swaying them side to side, and spawn new ones
    private void animateClouds()
    {
    	// Moves every live cloud each 33 ms frame, and may spawn one new cloud per frame.
    	new Thread(new Runnable()
        {
            public void run()
            {
            	float xDiff;
            	int cloudGen = 15;
            	int k = 0;
                while(runGame == true)
                {
                	for(int j = 0; j < cloudMaxCount; j++)
                    {
                        if(cloudPos[j][6] == 1)
                        {
                        	// Add to the x position to move, slower the further from the centre of the sway
                        	xDiff = cloudPos[j][2];
                        	// The sway speed depends on the distance from the sway centre: 3 times
                        	// the direction under STEP_HORIZONTAL_20, then 2, 1.5 and 1, and 0.5
                        	// beyond 80 pixels at a width of 480. This slows clouds near the ends
                        	// of their swing.
                        	if(xDiff < 0) xDiff *= -1;
                        	
                        	if(xDiff < (STEP_HORIZONTAL_20))
                        	{
                        		cloudPos[j][0] = cloudPos[j][0] + (cloudPos[j][3] * 3);
                        		cloudPos[j][2] = cloudPos[j][2] + (cloudPos[j][3] * 3);
                        	}
                        	else if(xDiff < (STEP_HORIZONTAL_20 * 2))
                        	{
                        		cloudPos[j][0] = cloudPos[j][0] + (cloudPos[j][3] * 2);
                        		cloudPos[j][2] = cloudPos[j][2] + (cloudPos[j][3] * 2);
                        	}
                        	else if(xDiff < (STEP_HORIZONTAL_50))
                        	{
                        		cloudPos[j][0] = (float)(cloudPos[j][0] + (cloudPos[j][3] * 1.5));
                        		cloudPos[j][2] = (float)(cloudPos[j][2] + (cloudPos[j][3] * 1.5));
                        	}
                        	else if(xDiff < (STEP_HORIZONTAL_50 + STEP_HORIZONTAL_30))
                        	{
                        		cloudPos[j][0] = cloudPos[j][0] + (cloudPos[j][3]);
                        		cloudPos[j][2] = cloudPos[j][2] + (cloudPos[j][3]);
                        	}
                        	else
                        	{
                        		cloudPos[j][0] = (float)(cloudPos[j][0] + (cloudPos[j][3] * 0.5));
                        		cloudPos[j][2] = (float)(cloudPos[j][2] + (cloudPos[j][3] * 0.5));
                        	}
                        	
							// Clouds rise by their own speed each frame, and die once their centre
							// is a full cloud height above the top.
							cloudPos[j][1] = cloudPos[j][1] - cloudPos[j][4];

							// Toggle direction if cloud reaches the set distance
							if(cloudPos[j][2] >= STEP_HORIZONTAL_100 || cloudPos[j][2] <= STEP_HORIZONTAL_100 * -1) 
								cloudPos[j][3] = cloudPos[j][3] * -1;
							
							// Kill the cloud once off screen
							if(cloudPos[j][1] < cloudPos[j][5]) cloudPos[j][6] = 0;
                        }
                    }
                    
                    // A random whole number from 0 to 15 must equal 15, which is a 1 in 16 chance
                    // per frame, or about two spawns per second.
                    if((int)((Math.random() * 16)) == cloudGen)
                    {
                    	// Find a dead cloud to spawn
                    	k = 0;
                    	while(cloudPos[k][6] != 0 && k <= cloudMaxCount - 2) k += 1;
                    	// When every slot is alive, slot 0 is overwritten so a spawn always
                    	// happens.
                    	if(k == cloudMaxCount - 1 && cloudPos[k][6] != 0) k = 0;
                    	
                    	// Set cloud parameters
                    	cloudPos[k][0] = (int)(cW * Math.random());
                    	// A new cloud starts one cloud height below the bottom, at a random x.
                    	cloudPos[k][1] = cH + cloudHeight;
    					cloudPos[k][2] = (int)(Math.random() * 2);
    					// A new cloud starts at one end of its swing, offset plus or minus
    					// STEP_HORIZONTAL_100, heading back toward the centre.
    					if(cloudPos[k][2] == 1)
    					{
    						cloudPos[k][2] = STEP_HORIZONTAL_100;
    						cloudPos[k][3] = -1;
    					} 
    					else 
    					{
    						cloudPos[k][2] = STEP_HORIZONTAL_100 * -1;
    						cloudPos[k][3] = 1;
    					}
    					
    					// The rise speed is 1 to STEP_VERTICAL_3 pixels per frame; at a height of
    					// 800 that is 1 to 3.
    					cloudPos[k][4] = (int)(Math.random() * STEP_VERTICAL_3) + 1;
    					cloudPos[k][5] = 0 - cloudHeight;
    					cloudPos[k][6] = 1;
                        // The draw scale is 5 to 204 percent. Values under 100 are drawn behind
                        // the tower.
                        cloudPos[k][7] = (int)(Math.random() * 200) + 5;
                    }

                    Sleep(ANIMATION_SPEED_NORMAL);
                }
            }
        }).start();
    }
    
    // Toggle the "_" cursor shown after the entered text
    private void animateTextFlash()
    {
    	// Toggles the cursor phase every 333 ms, so onDraw shows the "_" about every two-thirds of
    	// a second.
    	new Thread(new Runnable()
        {
            public void run()
            {
                while(runGame == true)
                {
                	textStringFlash = !textStringFlash;
					Sleep(333);
                }
            }
        }).start();
    }

    private void flipCardReveal()
    {
    	// Does nothing if a flip is already running.
    	if(flipCard == false)
    	{
	    	// Set before the thread starts, so a floor move called next waits for this flip
	    	flipCard = true;
	    	new Thread(new Runnable()
	        {
	            public void run()
	            {
	            	// Set global values to reflect we are flipping
	            	flipCardState = 0;
	            	
            		// The card shrinks from 100 to 0 percent width in steps of 5 while showing the
            		// blank face, then switches to the riddle face and grows back. That is 40
            		// steps of 16 ms, about 0.64 seconds.
            		while(flipCardPercentage > 1 && runGame == true)
            		{
            			flipCardPercentage -= 5;
            			DstRectCard = getRectDest(bmpRiddleCard[0], flipCardPercentage, (int)(towerCardTextX + (bmpRiddleCard[0].getWidth() / 2)), (int)(towerCardTextY + (bmpRiddleCard[0].getHeight() / 2)), 1);
            			Sleep(ANIMATION_SPEED_FAST);
            		}
	            	
	            	if(runGame == true)
	            	{
	                	// The face switches at zero width, so the change is never seen.
	                	flipCardState = 1;
	                	
	                	while(flipCardPercentage < 100 && runGame == true)
	                	{
	                		flipCardPercentage += 5;
	                		DstRectCard = getRectDest(bmpRiddleCard[0], flipCardPercentage, (int)(towerCardTextX + (bmpRiddleCard[0].getWidth() / 2)), (int)(towerCardTextY + (bmpRiddleCard[0].getHeight() / 2)), 1);
	                		Sleep(ANIMATION_SPEED_FAST);
	                	}
	                	
	                	// flipCard is cleared only if the game is still running; the waiting loops
	                	// also stop on runGame.
	                	if(runGame == true) flipCard = false;
	            	}
	            }
	        }).start();
    	}
    }

    private void flipCardHide()
    {
    	// The reverse of flipCardReveal: the riddle face shrinks and the blank face grows back. It
    	// does nothing if a flip is already running.
    	if(flipCard == false)
    	{
	    	// Set before the thread starts, so a floor move called next waits for this flip
	    	flipCard = true;
	    	new Thread(new Runnable()
	        {
	            public void run()
	            {
	            	// Set global values to reflect we are flipping
	            	flipCardState = 1;
	            	
            		while(flipCardPercentage > 1 && runGame == true)
            		{
            			flipCardPercentage -= 5;
            			DstRectCard = getRectDest(bmpRiddleCard[0], flipCardPercentage, (int)(towerCardTextX + (bmpRiddleCard[0].getWidth() / 2)), (int)(towerCardTextY + (bmpRiddleCard[0].getHeight() / 2)), 1);
            			Sleep(ANIMATION_SPEED_FAST);
            		}
	            	
	            	if(runGame == true)
	            	{
	                	// The switch to the blank face happens at zero width, like the reveal.
	                	flipCardState = 0;
	                	
	                	while(flipCardPercentage < 100 && runGame == true)
	                	{
	                		flipCardPercentage += 5;
	                		DstRectCard = getRectDest(bmpRiddleCard[0], flipCardPercentage, (int)(towerCardTextX + (bmpRiddleCard[0].getWidth() / 2)), (int)(towerCardTextY + (bmpRiddleCard[0].getHeight() / 2)), 1);
	                		Sleep(ANIMATION_SPEED_FAST);
	                	}
	                	if(runGame == true) flipCard = false;
	            	}
	            }
	        }).start();
    	}
    }
    
    private void fpsTotal()
    {
    	// Once a second, publishes the debug frame count and restarts it.
    	new Thread(new Runnable()
        {
            public void run()
            {
                while(runGame == true)
                {
                    Sleep(1000);
                    fpsTotal = fpsCount;
                    fpsCount = 0;
                }
            }
        }).start();
    }
    
    private void fadeToWhite(Boolean Out)
    {
    	// Fade the scene in
    	if(Out)
    	{
	    	// Steps menuAlpha by 1 every 3 ms, so a full fade over 255 steps takes at least about
	    	// 0.77 seconds.
	    	new Thread(new Runnable()
	        {
	            public void run()
	            {
	            	while(menuAlpha < 255) 
	            	{
	            		menuAlpha += 1;
	            		Sleep(3);
	            	}
	            }
	        }).start();
    	}
    	else // Fade the scene out
    	{
	    	new Thread(new Runnable()
	        {
	            public void run()
	            {
	            	while(menuAlpha > 0) 
	            	{
	            		menuAlpha -= 1;
	            		Sleep(3);
	            	}
	            }
	        }).start();

    	}
    }  
    
  //Load all the game resources on separate thread, allows for smoother startup
    private void loadGame()
    {
        // Loads on a background thread; everything onDraw needs must be set before layoutDone at
        // the end.
        new Thread(new Runnable()
        {
            public void run()
            {
        		int i, j;
        		
        		// Sounds load on their own thread, so playSound does nothing until the sound
        		// manager exists.
        		loadAudio(); // Load the sounds
        		lockInterface = true;
        		
        		// Play always starts on floor 1. The animateMoveFloor call below climbs to the
        		// floor given to the constructor.
        		riddleID = 1;
        		
        		// Set default options for loading bitmaps
            	bmpOptions = new BitmapFactory.Options();                        
            	bmpOptions.inSampleSize = 1; 

            	// Store canvas(screen) width and height,
        		cW = getWidth();
        		cH = getHeight();
        		
        		// Replaced by updateMeasurements with 75 times scaleY before the paints use it.
        		// For example, with cH 1600 this first gives 106.7, which is then replaced by 75.
        		textSize = cH / 15.0f;
        		
        		// Calculate the local scale percentage
        		scaleX = cW / maxX;
        		scaleY = cH / maxY;
        		
        		// Bitmaps use these 480 by 800 ratios, while positions use the 960 by 1600 ones
        		// above. For example, on a 1080 by 1920 view these give 2.25 and 2.4.
        		scaleX800 = cW / maxX2;
        		scaleY800 = cH / maxY2;

        		// Setup the gaps for each step horizontally and vertically
        		STEP_HORIZONTAL_5 = (int)(cW * 0.010416667f); // 5 pixels at 480
        		// Example: on a 1080-wide view, STEP_HORIZONTAL_100 is 225 and STEP_HORIZONTAL_20
        		// is 45.
        		STEP_HORIZONTAL_10 = (int)(cW * 0.020833334f); // 10 pixels at 480
        		STEP_HORIZONTAL_20 = (int)(cW * 0.041666668f); // 20 pixels at 480
        		STEP_HORIZONTAL_30 = (int)(cW * 0.0625f); // 30 pixels at 480
        		STEP_HORIZONTAL_50 = (int)(cW * 0.104166664f); // 50 pixels at 480
        		STEP_HORIZONTAL_100 = (int)(cW * 0.20833333f); // 100 pixels at 480
        		
        		STEP_VERTICAL_3 = (int)(cH * 0.00375f); // 3 pixels at 800 resolution
        		STEP_VERTICAL_5 = (int)(cH * 0.00625f); // 5 pixels at 800 resolution
        		STEP_VERTICAL_10 = (int)(cH * 0.0125f); // 10 pixels at 800 resolution
        		STEP_VERTICAL_20 = (int)(cH * 0.025f); // 20 pixels at 800 resolution  
        		STEP_VERTICAL_50 = (int)(cH * 0.0625f); // 50 pixels at 800 resolution

        		ht_Face = Typeface.DEFAULT_BOLD;
    			paint.setTypeface(ht_Face);
            	bmpTower = BitmapFactory.decodeResource(getResources(), R.drawable.tower);
            	// The tower is scaled to exactly the view size, because the tiling in onDraw and
            	// the wrap at cH rely on it.
            	bmpTower = Bitmap.createScaledBitmap(bmpTower, cW, cH, true);
            	// Card and number bitmaps load here, before SrcRectCard and DstRectCard are built
            	// from bmpRiddleCard[0] below.
            	loadAnswers();
            	loadTowerNumber();
            	loadRiddleNumber();
            	loadRiddleCard();
            	
            	bmpTowerTitle = BitmapFactory.decodeResource(getResources(), R.drawable.tower_title);
            	bmpTowerTitle = Bitmap.createScaledBitmap(bmpTowerTitle, (int)(bmpTowerTitle.getWidth() * scaleX800), (int)(bmpTowerTitle.getHeight() * scaleY800), true);
            	
            	bmpChain = BitmapFactory.decodeResource(getResources(), R.drawable.gfx_chain2);
                // The scaled chain height is kept as a float, because onDraw spaces the chain
                // copies by it and the move threads wrap chainy1 with it.
                chainWidth = bmpChain.getWidth() * scaleX800;
	    		chainHeight = bmpChain.getHeight() * scaleY800;
            	bmpChain = Bitmap.createScaledBitmap(bmpChain, (int)chainWidth, (int)chainHeight, true);
            	
            	bmpCloud = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
            	bmpCloud = Bitmap.createScaledBitmap(bmpCloud, (int)(bmpCloud.getWidth() * scaleX800), (int)(bmpCloud.getHeight() * scaleY800), true);
            	cloudWidth = bmpCloud.getWidth();
    			cloudHeight = bmpCloud.getHeight();
                
    			// Clouds and Balloons are the same object, only difference being bitmap. Storing in same array
    			cloudPos = new float[cloudMaxCount][8];
    			// All slots start dead; the loop below brings a fixed set to life.
    			for(i = 0; i < cloudMaxCount; i++)
    			{
    				cloudPos[i][6] = 0;
    			}

    			// Seeds the clouds shown on the first frame: slots 0 to 16 (17 clouds) start alive
    			// at random spots on screen. The bound must stay below cloudMaxCount.
    			for(i = 0; i <= 16; i++)
    			{
    				// Seeded clouds start anywhere on screen, with a random sway offset inside the
    				// swing range rather than at one end as new spawns do.
    				cloudPos[i][0] = (int)(cW * Math.random());
    				cloudPos[i][1] = (int)(cH * Math.random());
					cloudPos[i][2] = (int)(Math.random() * 2);
					
					if(cloudPos[i][2] == 1)
					{
						cloudPos[i][2] = (int)(STEP_HORIZONTAL_100 * Math.random());
						cloudPos[i][3] = -1;
					} 
					else 
					{
						cloudPos[i][2] = (int)(STEP_HORIZONTAL_100 * Math.random()) * -1;
						cloudPos[i][3] = 1;
		            }
					
					cloudPos[i][4] = (int)(Math.random() * STEP_VERTICAL_3) + 1;
					cloudPos[i][5] = 0 - cloudHeight;
					cloudPos[i][6] = 1;
					cloudPos[i][7] = (int)(Math.random() * 200) + 5;
    			}

            	// Set up the balloons so they can be drawn
            	bmpBalloon = BitmapFactory.decodeResource(getResources(), R.drawable.balloon);
            	bmpBalloon = Bitmap.createScaledBitmap(bmpBalloon, (int)(bmpBalloon.getWidth() * scaleX800), (int)(bmpBalloon.getHeight() * scaleY800), true);
        		balloonWidth = bmpBalloon.getWidth();
        		balloonHeight = bmpBalloon.getHeight();
		
            	// Load the extras and save the size
            	bmpBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
            	bmpBG = Bitmap.createScaledBitmap(bmpBG, (int)(bmpBG.getWidth() * scaleX800), (int)(bmpBG.getHeight() * scaleY800), true);
            	bmpTowerComplete = BitmapFactory.decodeResource(getResources(), R.drawable.tower_complete);
            	bmpTowerComplete = Bitmap.createScaledBitmap(bmpTowerComplete, (int)(bmpTowerComplete.getWidth() * scaleX800), (int)(bmpTowerComplete.getHeight() * scaleY800), true);
            	// animateCompletion uses this height to start the banner just above the screen.
            	towerCompleteHeight = bmpTowerComplete.getHeight();

        		// Gears
        		bmpGears = new Bitmap[3][3];
            	
            	// Gear-1 bitmaps
            	bmpGears[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_1);
            	bmpGears[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_2);
            	bmpGears[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_3);
	            
            	// Gear-2 bitmaps
            	bmpGears[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_1);
            	bmpGears[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_2);
            	bmpGears[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_3);

            	// Gear-3 bitmaps
            	bmpGears[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_1);
            	bmpGears[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_2);
            	bmpGears[2][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_3);
            	
            	// Every gear frame is scaled by the same 480 by 800 ratios as the other bitmaps.
            	for(i = 0; i <= 2; i++)
            	{
	            	for(j = 0; j <= 2; j++)
	            	{
		            	bmpGears[i][j] = Bitmap.createScaledBitmap(bmpGears[i][j], (int)(bmpGears[i][j].getWidth() * scaleX800), (int)(bmpGears[i][j].getHeight() * scaleY800), true);
	            	}
            	}
        		// Scale all positions to the screen size
            	updateMeasurements();
        		
        		// Set up the source and dest rectangles
            	SrcRectCard = getRectfromBitmap(bmpRiddleCard[0]); 
        		// This needs the positions scaled by updateMeasurements; mode 1 keeps the card's
        		// full height.
        		DstRectCard = getRectDest(bmpRiddleCard[0], 100, (int)(towerCardTextX + (bmpRiddleCard[0].getWidth() / 2)), (int)(towerCardTextY + (bmpRiddleCard[0].getHeight() / 2)), 1);
        		
      			// Text size here comes from updateMeasurements, since it ran just above.
      			strokePaint.setAntiAlias(true);
      			strokePaint.setARGB(255, 0, 0, 0); 
      			strokePaint.setTextSize(textSize);
      			strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
      			strokePaint.setStyle(Paint.Style.STROKE);
      			strokePaint.setStrokeWidth(5);
      			
      			textPaint.setAntiAlias(true);
      			textPaint.setARGB(255, 252, 255, 0); 
      			textPaint.setTextSize(textSize);
      			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                
        		// Display fps and final stuff
	            fpsTotal();
        		
	            // Set up the default game speed, the lower the value the faster the game
		        animationSpeed = ANIMATION_SPEED_NORMAL;

              	// Set up the default y movement for the floor lift
                vStep = STEP_VERTICAL_50;
                
              	// Call the threads
                animationLock();
            	// The threads start only after every bitmap and size is ready. animateMoveFloor
            	// then reveals floor 1 or climbs to the start floor, and layoutDone, set just
            	// after the fade starts, lets onDraw draw the game.
            	animateMoveFloor();
            	animateClouds();
            	animateTextFlash();
                
            	// Fade the scene in
	        	fadeToWhite(true);

            	// Mark the load complete!
	        	layoutDone = true;
            }
        }).start();
   }
    
    private void loadAnswers()
    {
    	// Rows 1 to 10 are riddles and slots 1 to 9 are answers. A tower number other than 1, 2 or
    	// 3 leaves every slot null, so every answer is judged wrong.
    	answers = new String[11][10];
    	
    	// Entries are compared with the normalised input, so they are lowercase and in the form
    	// normalisation produces.
    	if(towerNo == 1)
    	{
        	answers[1][1] = "watch";
        	answers[1][2] = "clock";

        	answers[2][1] = "stapler";
        	answers[2][2] = "staple";

        	answers[3][1] = "torch";
        	answers[3][2] = "flashlight";
        	answers[3][3] = "flash light";

        	answers[4][1] = "star";

        	answers[5][1] = "air";
        	answers[5][2] = "atmosphere";

        	// A bare "a" survives normalisation, because only "a" followed by a space is removed;
        	// typing "A" therefore matches.
        	answers[6][1] = "a";
        	answers[6][2] = "letter a";

        	answers[7][1] = "painting";
        	answers[7][2] = "portrait";

        	// "glasses" ends in "es", so it keeps its s and matches as typed; "specs" is trimmed
        	// to "spec".
        	answers[8][1] = "glasses";
        	answers[8][2] = "glass";
        	answers[8][3] = "spec";
        	answers[8][4] = "spectacles";

        	answers[9][1] = "light";
        	answers[9][2] = "photon";

        	answers[10][1] = "pi";
        	answers[10][2] = "3.14";
        	answers[10][3] = "3.141";
        	answers[10][4] = "3.1415";
        	answers[10][5] = "22/7";
    	}

    	if(towerNo == 2)
    	{
        	answers[1][1] = "fire";
        	answers[1][2] = "flame";

        	answers[2][1] = "wind";

        	answers[3][1] = "prime";
        	answers[3][2] = "prime number";
        	answers[3][3] = "primes";

        	answers[4][1] = "u";
        	answers[4][2] = "letter u";

        	answers[5][1] = "sound";
        	answers[5][2] = "noise";

        	answers[6][1] = "finger";
        	answers[6][2] = "digit";
        	answers[6][3] = "toe";

        	answers[7][1] = "engine";
        	answers[7][2] = "motor";

        	answers[8][1] = "dna";
        	answers[8][2] = "gene";
        	answers[8][3] = "double helix";

        	answers[9][1] = "nailed";

        	answers[10][1] = "excellent";
    	}

    	if(towerNo == 3)
    	{
        	answers[1][1] = "door";

        	answers[2][1] = "sword";

        	answers[3][1] = "matches";
        	answers[3][2] = "match";

        	answers[4][1] = "eye";
        	answers[4][2] = "eyes";

        	answers[5][1] = "rain";

        	answers[6][1] = "skeleton";
        	answers[6][2] = "skellington";

        	answers[7][1] = "even";

        	answers[8][1] = "potent";

        	answers[9][1] = "interesting";

        	answers[10][1] = "impressed";
    	}
    }
    
    private void loadTowerNumber()
    {
		// Indexed by towerNo, with slot 0 unused; all ten are scaled no matter which tower is
		// played.
		bmpTowerNumber = new Bitmap[11];

    	bmpTowerNumber[1] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_1);
		bmpTowerNumber[2] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_2);
		bmpTowerNumber[3] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_3);
		bmpTowerNumber[4] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_4);
		bmpTowerNumber[5] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_5);
		bmpTowerNumber[6] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_6);
		bmpTowerNumber[7] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_7);
		bmpTowerNumber[8] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_8);
		bmpTowerNumber[9] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_9);
		bmpTowerNumber[10] = BitmapFactory.decodeResource(getResources(), R.drawable.text_tower_10);
		for(int i = 1; i <= 10; i++) bmpTowerNumber[i] = Bitmap.createScaledBitmap(bmpTowerNumber[i], (int)(bmpTowerNumber[i].getWidth() * scaleX800), (int)(bmpTowerNumber[i].getHeight() * scaleY800), true);
    }
    
    private void loadRiddleNumber()
    {
		// Indexed by riddleID, with slot 0 unused, and drawn right-aligned in the title bar.
		bmpRiddleNumber = new Bitmap[11];
		
    	bmpRiddleNumber[1] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_1);
		bmpRiddleNumber[2] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_2);
		bmpRiddleNumber[3] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_3);
		bmpRiddleNumber[4] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_4);
		bmpRiddleNumber[5] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_5);
		bmpRiddleNumber[6] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_6);
		bmpRiddleNumber[7] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_7);
		bmpRiddleNumber[8] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_8);
		bmpRiddleNumber[9] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_9);
		bmpRiddleNumber[10] = BitmapFactory.decodeResource(getResources(), R.drawable.text_riddle_number_10);
		// Only slots up to riddleMax are scaled, so riddleMax must not exceed 10.
		for(int i = 1; i <= riddleMax; i++) bmpRiddleNumber[i] = Bitmap.createScaledBitmap(bmpRiddleNumber[i], (int)(bmpRiddleNumber[i].getWidth() * scaleX800), (int)(bmpRiddleNumber[i].getHeight() * scaleY800), true);
		
    }
    
    private void loadRiddleCard()
    {
		// Slot 0 is the blank face used during flips and scrolling; slots 1 to 10 are the riddles
		// of the chosen tower.
		bmpRiddleCard = new Bitmap[11];
		
		bmpRiddleCard[0] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_blank);
		
		if(towerNo == 1)
		{
			bmpRiddleCard[1] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_1);
			bmpRiddleCard[2] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_2);
			bmpRiddleCard[3] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_3);
			bmpRiddleCard[4] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_4);
			bmpRiddleCard[5] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_5);
			bmpRiddleCard[6] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_6);
			bmpRiddleCard[7] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_7);
			bmpRiddleCard[8] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_8);
			bmpRiddleCard[9] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_9);
			bmpRiddleCard[10] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_1_10);
		}

		if(towerNo == 2)
		{
			bmpRiddleCard[1] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_1);
			bmpRiddleCard[2] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_2);
			bmpRiddleCard[3] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_3);
			bmpRiddleCard[4] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_4);
			bmpRiddleCard[5] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_5);
			bmpRiddleCard[6] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_6);
			bmpRiddleCard[7] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_7);
			bmpRiddleCard[8] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_8);
			bmpRiddleCard[9] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_9);
			bmpRiddleCard[10] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_2_10);
		}

		if(towerNo == 3)
		{
			bmpRiddleCard[1] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_1);
			bmpRiddleCard[2] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_2);
			bmpRiddleCard[3] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_3);
			bmpRiddleCard[4] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_4);
			bmpRiddleCard[5] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_5);
			bmpRiddleCard[6] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_6);
			bmpRiddleCard[7] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_7);
			bmpRiddleCard[8] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_8);
			bmpRiddleCard[9] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_9);
			bmpRiddleCard[10] = BitmapFactory.decodeResource(getResources(), R.drawable.tower_card_3_10);
		}
		
		// Scales slots 0 to riddleMax, so each of them must have been decoded above.
		for(int i = 0; i <= riddleMax; i++) bmpRiddleCard[i] = Bitmap.createScaledBitmap(bmpRiddleCard[i], (int)(bmpRiddleCard[i].getWidth() * scaleX800), (int)(bmpRiddleCard[i].getHeight() * scaleY800), true);
    }
    
    private void updateMeasurements()
    {
		// chain1
		chainx1 *= scaleX;
		// Every position is multiplied in place, so this must run once, after scaleX and scaleY
		// are set; a second call would scale twice.
		chainy1 *= scaleY;
		
		// Gears
		gearX[0] = 606;
		// Gear positions are in design coordinates, and a negative x places part of a gear off the
		// left edge.
		gearY[0] = 648;
		gearX[1] = 638;
		gearY[1] = 265;
		gearX[2] = -153;
		gearY[2] = 511;
		
		for(int i = 0; i <= 2; i++)
		{
			gearX[i] *= scaleX;
			gearY[i] *= scaleY;
		}
		
		towerCardTextX *= scaleX;
		towerCardTextY *= scaleY;

		towerCompleteX *= scaleX;
		towerCompleteY *= scaleY;
		
		towerTitleTextX *= scaleX;
		towerTitleTextY *= scaleY;
		
		towerRiddleTitleTextX *= scaleX;
		towerRiddleTitleTextY *= scaleY;
		
		// Example: with scaleX 1.125, the Previous button's x range of 224 to 370 becomes 252 to
		// 416.25, which isInside truncates to 252 to 416.
		towerButtonPreviousX1 *= scaleX;
		towerButtonPreviousX2 *= scaleX;
		towerButtonPreviousY1 *= scaleY;
		towerButtonPreviousY2 *= scaleY;

		towerButtonNextX1 *= scaleX;
		towerButtonNextX2 *= scaleX;
		towerButtonNextY1 *= scaleY;
		towerButtonNextY2 *= scaleY;
		
		towerButtonExitX1 *= scaleX;
		towerButtonExitX2 *= scaleX;
		towerButtonExitY1 *= scaleY;
		towerButtonExitY2 *= scaleY;
		
		towerEnterTextX1 *= scaleX;
		towerEnterTextX2 *= scaleX;
		towerEnterTextY1 *= scaleY;
		towerEnterTextY2 *= scaleY;
		
		towerButtonSubmitX1 *= scaleX;
		towerButtonSubmitX2 *= scaleX;
		towerButtonSubmitY1 *= scaleY;
		towerButtonSubmitY2 *= scaleY;
		

		// Text
		textSize = 75 * scaleY;
		// The typed text's baseline in design coordinates is (282, 1045).
		textY = (int) (1045 * scaleY);
		textX = (int) (282 * scaleX);
    }
    
    /* Sound Manager Methods */

    // Loads all the game sounds
    public void loadAudio()
    {
    	// When audio is off, no sound manager is created, and playSound and stopSound return at
    	// once.
    	if(audioState)
    	{
	        new Thread(new Runnable()
	        {
	            public void run()
	            {
	            	// Flag that the sounds are loading
	            	audioLock = true;

	        		// A manager left from an earlier call is reused rather than replaced.
	        		if(rtSoundManager == null)
	        		{
	        			rtSoundManager = new RTSoundManager();
	        		}
	        		
	            	rtSoundManager.setAudioLoadingState(true);
	            	rtSoundManager.initSounds(ctx);
	            	
	            	// The ids used by playSound: 1 floor arrival, 2 correct, 3 refused or wrong, 4
	            	// floor move, 5 button press.
	            	rtSoundManager.addSound(1, R.raw.bing);
	            	rtSoundManager.addSound(2, R.raw.correct);
	            	rtSoundManager.addSound(3, R.raw.wrong);
	            	rtSoundManager.addSound(4, R.raw.loop);
	            	rtSoundManager.addSound(5, R.raw.menu_select);
	            	
	            	rtSoundManager.setAudioLoadingState(false);
	            	
	            	audioLock = false;
	            }
	        }).start();
    	}
    }
    
    // Plays a sound, stopping the one currently playing
    private void playSound(int snd)
    {
    	// Stops the previous effect first, so only one effect is tracked in audioID at a time.
    	if(pauseGame == false && audioState == true && rtSoundManager != null)
        {
    		stopSound();
    		audioID = rtSoundManager.playSound(snd);
        }
    }
    
    // Called to stop the sound playing
    private void stopSound()
    {
    	if(rtSoundManager == null)
        {
    		return;
        }
    	
        // With no effect recorded, only the reset to -1 happens.
        if(audioID != -1)
        {
        	rtSoundManager.stopSound(audioID);
        }
    	
        audioID = -1;
    }

    // Called to update the media player when called to play music/songs
    public void updateMediaPlayer(int Song)
    {
    	// Creates, loops and starts a new player at half volume on each call; emptyVariables stops
    	// and releases the last one.
    	if(audioState == true && runGame == true && pauseGame == false)
    	{
            mediaPlayer = MediaPlayer.create(ctx, Song);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0.5f, 0.5f);
            mediaPlayer.start();
    	}
    }
    
    // Called to vibrate the phone, short vibrate
    private void vibratePhone()
    {
    	// A 40 ms pulse, only when vibration was enabled in the constructor.
    	if(vibrate) vibrator.vibrate(40);
    }
    
    // Sleep method, used by the threads to stall them for a given period of time
    private void Sleep(float timeToSleep)
	{
	  // An interrupt prints the stack trace and ends the sleep early; the calling loop carries on.
	  try
	  {
	    Thread.sleep((long)(timeToSleep));
	  }
	  catch (InterruptedException e)
	  {
	    e.printStackTrace();
	  }
	}   
    
    public boolean isInside(float x, float y, float x1, float x2, float y1, float y2)
    {
        // Coordinates are truncated to whole pixels; Rect.contains includes the left and top edges
        // and excludes the right and bottom ones.
        Rect cRect = new Rect();

        cRect.set((int)x1, (int)y1, (int)x2, (int)y2); 

        return cRect.contains((int)x, (int)y);
    }
  	
  	// Returns whether the game is still running
  	public boolean getRunState()
  	{
  		// The host polls this to learn that Exit was pressed, the completed tower was dismissed,
  		// or emptyVariables ran.
  		return runGame;
  	}
  	
  	public void setBackPressed(boolean active)
  	{
  		// While active, playSound and updateMediaPlayer do nothing.
  		pauseGame = active;
  	}
  	
  	// Returns when the game is loaded
  	public boolean getLoaded()
  	{
  		// True as soon as the constructor returns, independent of loadGame's progress.
  		return finishedLoad;
  	}
  	
  // Returns if in text entry mode
  	public boolean getEnterText()
  	{
  		return textMode;
  	}

  	// Called to set in text mode for answering a question
  	public void setEnterText(boolean mode)
  	{
  		// The host clears this after taking input.
  		textMode = mode;
  	}

  	// Returns the string entered by the user
  	public String getEnterTextString()
  	{
  		return textString;
  	}

  	// Sets the string entered by the user 
  	public void setEnterTextString(String text)
  	{
  		// The text is shown at once with the blinking cursor and is read by checkAnswers on
  		// Submit.
  		textString = text;
  	}
  	
  	// Returns the current riddle
  	public int getRiddleCurrent()
  	{
  		// The floor shown now, which can lag riddleTargetID while a move runs.
  		return riddleID;
  	}

  	public boolean getTowerComplete()
  	{
  		// Set by the correct-answer thread when the last riddle is solved.
  		return towerComplete;
  	}
  	
  	// Returns the game message
  	public String getMessage()
	{
		return gameMessage;
	}

	// Used by the game to clear the game message
	public void setMessage()
	{
		// Resets the message to null.
		gameMessage = null;
	}

	// Returns the game total 
	public long getBank()
	{
		// Truncates pointsTotal, which this class only ever holds at its starting 100.
		return (long) pointsTotal;
	}

  	protected void onResume()
  	{
  	 }
  	
	// Used to empty variables that hold on to classes, this will prevent memory leaks
  	public void emptyVariables()
  	{
  		// runGame is cleared first, so every worker loop exits on its next check.
  		runGame = false;
  		
  		// Dispose of the sound manager and media player
  		if(rtSoundManager != null)
  		{
  			rtSoundManager.release();
  			rtSoundManager = null;
  		}
  		
  		if(mediaPlayer != null)
  		{
	  		// Stops the player only if it is playing or looping, then releases it either way.
	  		if(mediaPlayer.isPlaying() || mediaPlayer.isLooping())
	  		{
	  			mediaPlayer.stop();
	  		}
  		
	  		mediaPlayer.release();
	  		mediaPlayer = null;
  		}
  		
  		// Clear out the bitmaps
  		bmpTower = null;
  		// Dropping the bitmap, paint and context references lets them be collected along with the
  		// view.
  		bmpTowerTitle = null;
  		bmpChain = null;
  		bmpGears = null;
  		bmpCloud = null;
  		bmpBalloon = null;
  		bmpBG = null;
  		bmpTowerNumber = null;
  		bmpRiddleNumber = null;
  		bmpRiddleCard = null;
  		bmpTowerComplete = null;
  		
  		// Paint related stuff
  		paint = null;
 		textPaint = null;
		strokePaint = null;
		ctx = null;
    	
    	// Vibrator
    	vibrator = null;
 	}

}
