/*
 * Draws an animated tower-selection menu with an options overlay for audio, vibration and progress
 * reset. The first layout starts loadMenu on a worker thread. That thread reads the view size,
 * scales the hit boxes from a 960x1600 design grid and the bitmaps from a 480x800 basis, seeds the
 * clouds, starts the animateGFX loop and only then sets layoutDone. Touches set flags (Exit, Play
 * through fadeToWhite, showShare, gameReset) that the host reads through the getters. The volatile
 * runMenu keeps the animation loop running and drawing enabled; emptyVariables clears it and drops
 * the sound manager and bitmaps.
 */
package com.jalrilor.riddletowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RTMenu extends View {

    private Paint     paint = new Paint();
  
    /**
     * Written last by the load thread and read on the UI thread. Until it is true, onDraw paints
     * only the backdrop and onTouchEvent ignores input.
     */
    private volatile boolean layoutDone = false;
    private boolean   layoutProcessing  = false;

    private boolean   debug             = false;
    private boolean   vibrate           = false;
    private boolean   pauseGame         = false;
    private boolean   firstRun          = false;
    
    /**
     * Loop condition of the animation thread and gate for onDraw. It is cleared by the fade, the
     * Exit button, stopRunning and emptyVariables.
     */
    private volatile boolean runMenu    = true;
    private boolean   launchUpgrade     = false;
    private boolean   launchScores      = false;
    private boolean   submitScores      = false;
    private boolean   showOpt           = false;
    private boolean   showShare         = false;
    private boolean   showHeyzap        = false;
	 
    int       curMac            = 1;
    int       maxMac            = 3;
    int       macDir            = 0;
    
    /**
     * Set when a tower is touched and left set, so onTouchEvent ignores every later touch during
     * the fade.
     */
    private boolean   Clicked           = false;
    private boolean   Exit              = false;
    private boolean   Play              = false;
    private boolean   Credits           = false;
    /**
     * One-based number of the chosen tower; it stays 0 until a tower box is hit.
     */
    private int       towerID           = 0;
    
    /**
     * gfx_iteration counts animation ticks, and gear_iteration is the gear frame index, kept in
     * the range 0 to 2.
     */
    private int       gfx_iteration     = 0;
    private int       gear_iteration    = 0;
    
    /**
     * Paint alpha for every menu layer. fadeToWhite lowers it from 255 to 0.
     */
    private int       menuAlpha         = 255;

    private int       towerCount        = 3;
    private boolean   gameReset         = false;
    
    /**
     * Design grid for hit boxes and positions. For a 1080x1920 view, scaleX is 1080/960 = 1.125
     * and scaleY is 1920/1600 = 1.2.
     */
    private final float maxX      = 960;
    private final float maxY      = 1600;
    
    /**
     * Basis for bitmap scaling. For a 1080x1920 view, scaleX800 is 2.25 and scaleY800 is 2.4.
     */
    private final float maxX2     = 480;
    private final float maxY2     = 800;
    
    private float   scaleX            = 1.0f;
    private float   scaleY            = 1.0f;
    
    private float   scaleX800         = 1.0f;
    private float   scaleY800         = 1.0f;
    
    /**
     * Sleep per animation tick in milliseconds, about 30 ticks a second.
     */
    private final int ANIMATION_SPEED_NORMAL = 33;
    private final int ANIMATION_SPEED_FAST   = 16;
    private final int ANIMATION_SPEED_FAST1  = 8;
    private final int ANIMATION_SPEED_FAST2  = 4;
    private final int ANIMATION_SPEED_SLOW   = 66;
    
    private float   textSize          = 60f;
        
    /**
     * Button boxes are in design-grid units, with X1/X2 as the left and right edges and Y1/Y2 as
     * the top and bottom edges, as isInside expects. updateMeasurements multiplies them in place
     * once.
     */
    private float   btnCreditsX1      = 218;
    private float   btnCreditsY1      = 1321;
    private float   btnCreditsX2      = 381;
    private float   btnCreditsY2      = 1444;
    
    private float   btnFullX1         = 0;
    private float   btnFullY1         = 0;
    private float   btnFullX2         = 0;
    private float   btnFullY2         = 0;
        
    private float   btnAudioX1        = 0;
    private float   btnAudioY1        = 0;
    private float   btnAudioX2        = 0;
    private float   btnAudioY2        = 0;
    
    private float   btnExitX1         = 104;
    private float   btnExitY1         = 1286;
    private float   btnExitX2         = 332;
    private float   btnExitY2         = 1408;
    
    private float   btnOptionsX1         = 367;
    private float   btnOptionsY1         = 1286;
    private float   btnOptionsX2         = 593;
    private float   btnOptionsY2         = 1408;
    
    private float   btnPlayX1         = 38;
    private float   btnPlayY1         = 1041;
    private float   btnPlayX2         = 305;
    private float   btnPlayY2         = 1173;
    
    private float   btnShareX1         = 631;
    private float   btnShareY1         = 1286;
    private float   btnShareX2         = 857;
    private float   btnShareY2         = 1408;
    
    private float   btnHeyzapX1         = 24;
    private float   btnHeyzapY1         = 214;
    private float   btnHeyzapX2         = 177;
    private float   btnHeyzapY2         = 433;
    

    
    
    private float   chainWidth;
    private float   chainHeight;
    /**
     * Left edge of the scrolling chain strip. The animation moves it one pixel left per tick.
     */
    private float   chainx1           = 0;
    private float   chainy1           = 1110;
    
    private float[]  gearX             = new float[3];
    private float[]  gearY             = new float[3];
    
    /**
     * Pixel distances derived from the view width in loadMenu. For a 1080-wide view,
     * STEP_HORIZONTAL_20 is 45, STEP_HORIZONTAL_30 is 67 and STEP_HORIZONTAL_50 is 112.
     */
    private int     STEP_HORIZONTAL_5;
    private int     STEP_HORIZONTAL_10;
    private int     STEP_HORIZONTAL_20;
    private int     STEP_HORIZONTAL_30;
    private int     STEP_HORIZONTAL_50;
    private int     STEP_HORIZONTAL_100;
    
    private int     STEP_VERTICAL_3;
    private int     STEP_VERTICAL_5;
    private int     STEP_VERTICAL_10;
    private int     STEP_VERTICAL_20;
    private int     STEP_VERTICAL_50;
    
    /**
     * Cloud slots, each with eight values: 0 is the centre x, 1 is the centre y, 2 is the sway
     * offset, 3 is the sway direction (+1 or -1), 4 is the upward speed per tick, 5 is the y below
     * which the cloud retires, 6 is the active flag (1 or 0) and 7 is the size percent.
     */
    private int     cloudMaxCount = 60;
    private float[][] cloudPos;
    private int     cloudWidth            = 0;
    private int     cloudHeight           = 0;
    
    private int     tickWidth             = 0;
    private int     tickHeight            = 0;
    
    /**
     * Origin of the options panel. The options hit boxes are offsets that get added to it.
     */
    private float optionsX            = 94;
    private float optionsY            = 164;

    private float optionsAudioX1      = 632;
    private float optionsAudioX2      = 718;
    private float optionsAudioY1      = 180;
    private float optionsAudioY2      = 260;
    
    private float optionsVibrateX1    = 632;
    private float optionsVibrateX2    = 718;
    private float optionsVibrateY1    = 308;
    private float optionsVibrateY2    = 388;
    
    private float optionsResetX1      = 64;
    private float optionsResetX2      = 718;
    private float optionsResetY1      = 480;
    private float optionsResetY2      = 588;
    
    private float optionsCloseX1      = 201;
    private float optionsCloseX2      = 578;
    private float optionsCloseY1      = 962;
    private float optionsCloseY2      = 1070;
    
    private float txtPointsX          = 234;
    private float txtPointsY          = 210;
    
    /**
     * One row per tower. Column 0 is the left or top edge of its touch box and column 1 is the
     * right or bottom edge.
     */
    private float towerX[][];
    private float towerY[][];
    
    private Bitmap  bmpTick;
    private Bitmap  bmpBG;
    private Bitmap  bmpCloud;
    private Bitmap  bmpMenu;
    private Bitmap  bmpChain;
    private Bitmap  bmpOpt;
    /**
     * Index 0 is the "off" image and index 1 is the "on" image of an options switch.
     */
    private Bitmap  bmpOptSelect[];
    /**
     * Indexed by gear, then by animation frame.
     */
    private Bitmap  bmpGears[][];

    private Rect    SrcRect;
    private Rect    DstRect;
    
    private Context ctx;
    private Vibrator vibrator;
    
    BitmapFactory.Options bmpOptions;
    
    /**
     * Read at indices 1 through towerCount, so it needs at least towerCount+1 entries; index 0 is
     * not drawn.
     */
    private boolean[] towerStatus;
    
    private RTSoundManager      rtSoundManager;
    private boolean audioState    = true;
    /**
     * Stream id from the last playSound call; -1 means there is nothing to stop.
     */
    private int audioID           = -1;
    
    /**
     * View width and height. They are 0 until loadMenu reads them.
     */
    private int cW, cH;
    
    /**
     * The towerCompleted array is kept as given and must hold towerCount+1 entries, because onDraw
     * reads up to index towerCount. Sound loading starts here on its own thread when audio is on.
     */
    public RTMenu(Context context, boolean audio, boolean vib, boolean[] towerCompleted, int towers) 
    {
        super(context);
        
        ctx = context;
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        
        vibrate = vib;
        audioState = audio;
        towerStatus = towerCompleted;
        towerCount = towers;

        loadAudio();
  
        
    }
  
  @Override
   public boolean  onTouchEvent(MotionEvent event)
   { 
      boolean RetCode = true;
      // After a tower is chosen, Clicked stays true, and every later touch is consumed without
      // action while the fade runs. Touches before the load has finished are consumed the same
      // way, as the hit boxes are not yet scaled.
      if (Clicked == false && layoutDone == true)
      {
         float x = event.getX();
         float y = event.getY();
         switch (event.getAction()) 
         {
            case MotionEvent.ACTION_DOWN:
            { // Touches
               
               // When firstRun is set, the first touch only gives a fixed 40 ms buzz, whatever the
               // vibrate setting, and does nothing else.
               if(firstRun){
                  vibrator.vibrate(40);
                  firstRun = false;
                  return RetCode;
               }
               
               /*OPTIONS AUDIO*/
               if(showOpt){
                  // The options hit boxes are tested only while the overlay is shown, and the
                  // panel origin is added to each offset.
                  if (isInside(x, y, optionsX + optionsAudioX1, optionsX + optionsAudioX2, optionsY + optionsAudioY1, optionsY + optionsAudioY2) == true)
                  {
                     vibratePhone();
                     
                     // Turning audio on makes sure a manager exists for setAudioPlayState.
                     // loadAudio then builds a fresh one on a thread and releases the previous
                     // one.
                     if(audioState == true){
                        audioState = false;
                        rtSoundManager.setAudioPlayState(audioState);
                     }else{
                        audioState = true;
                        
                        if(rtSoundManager == null){
                           rtSoundManager = new RTSoundManager();
                        }
                        
                        rtSoundManager.setAudioPlayState(audioState);
                        loadAudio();
                     }
                     
                     return RetCode;
                  }
               }
               
               /*OPTIONS VIBRATE*/
               if(showOpt){
                  if (isInside(x, y, optionsX + optionsVibrateX1, optionsX + optionsVibrateX2, optionsY + optionsVibrateY1, optionsY + optionsVibrateY2) == true)
                  {
                        // The buzz here ignores the vibrate setting, so the user feels the toggle
                        // even when switching it on.
                        vibrator.vibrate(40);
                        vibrate = !vibrate;  
                        return RetCode;
                  }
               }
               
               /*OPTIONS RESET*/
               if(showOpt){
                  if (isInside(x, y, optionsX + optionsResetX1, optionsX + optionsResetX2, optionsY + optionsResetY1, optionsY + optionsResetY2) == true)
                  {
                     vibratePhone();                    
                     // The host reads gameReset through getGameReset and clears it with
                     // setGameReset. The completion array is swapped for an all-false one of size
                     // towerCount+1, so every tick disappears on the next draw.
                     gameReset = true;
                     towerStatus = new boolean[towerCount+1];
                     return RetCode;
                  }
               }
               
               /*OPTIONS CLOSE*/
               if(showOpt){
                  if (isInside(x, y, optionsX + optionsCloseX1, optionsX + optionsCloseX2, optionsY + optionsCloseY1, optionsY + optionsCloseY2) == true)
                  {
                     vibratePhone();
                     showOpt = !showOpt;
                     return RetCode;
                  }
               }
               
               /*Hide stuff*/
               if(showOpt){
                  // While the overlay is open, every other touch is swallowed, so the buttons
                  // beneath it cannot fire.
                  return RetCode;
               }
               
               
               /*Options*/
               if (isInside(x, y, btnOptionsX1, btnOptionsX2, btnOptionsY1, btnOptionsY2) == true)
               {
                  vibratePhone();
                  showOpt = !showOpt;
                  return RetCode;
               }
               
               /*Share*/
               if (isInside(x, y, btnShareX1, btnShareX2, btnShareY1, btnShareY2) == true)
               {
                  // Sharing only raises a flag for the host to read through getShared and clear
                  // through setShare.
                  vibratePhone();
                  showShare = true;
                  return RetCode;
               }
               
               /*Towers*/
               for (int t = 0; t <= towerCount - 1; t++)
               {
                  if (isInside(x, y, towerX[t][0], towerX[t][1], towerY[t][0], towerY[t][1]) == true)
                  {
                    vibratePhone();
                    playSound(1);
                    towerID = t + 1;
                    Clicked = true;
                    
                    // The fade thread sets Play and clears runMenu when it finishes; until then
                    // the menu keeps animating.
                    fadeToWhite();
                    return RetCode;
                  }
               }
               
               /*Exit*/
               if (isInside(x, y, btnExitX1, btnExitX2, btnExitY1, btnExitY2) == true)
               {
                  vibratePhone();
                  Exit = true;
                  // Clearing runMenu ends the animation loop and blanks onDraw, leaving the host
                  // to act on Exit.
                  runMenu = false;
                  return RetCode;
               }
            }
         }
         // Non-down events, and down events that hit nothing, reach this line and go to View's
         // default handling.
         RetCode = super.onTouchEvent(event); 
      }
      return RetCode;
   }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) 
  {
     super.onLayout(changed, l, t, r, b);
     
     // Layout can happen many times. The layoutProcessing flag makes sure loadMenu starts only
     // once, even before its thread has set layoutDone.
     if(layoutDone == false && layoutProcessing == false) 
     {
        layoutProcessing = true;
        loadMenu();
     }
  } 
  
  @Override
  protected void onDraw(Canvas canvas) 
  {
     super.onDraw(canvas);
     
     // Full alpha here keeps the grey backdrop opaque whatever the fade level.
     paint.setAlpha(255);
     
     // While cW and cH are still 0, this clip is empty, so even the grey fill draws nothing.
     canvas.clipRect(0, 0 ,cW, cH);
     canvas.drawColor(Color.parseColor("#C9C9C9"));
     
     // Bitmaps and cloud slots exist only after loading, and the bitmaps are dropped when the menu
     // stops.
     if(runMenu == false || layoutDone == false) {return;}
     
     // Every menu layer uses the fade alpha, so the whole scene fades toward the grey fill
     // together.
     paint.setAlpha(menuAlpha);
     
     int i;
     
     //Draw background
     canvas.drawBitmap(bmpBG, 0, 0, paint);

     //Draw foreground1
     for (i = 0; i < cloudMaxCount; i++){
        if (cloudPos[i][6] == 1 && cloudPos[i][7] < 100){
           SrcRect = getRectfromBitmap(bmpCloud);
           // getRectDest scales the cloud by its percent and centres it on the slot's x and y.
           DstRect = getRectDest(bmpCloud, (int)cloudPos[i][7], (int)cloudPos[i][0], (int)cloudPos[i][1]);
           canvas.drawBitmap(bmpCloud, SrcRect, DstRect, paint);
        }
     }
     
     if (bmpChain != null){
        // Three copies sit end to end. chainx1 stays between -chainWidth and 0, so the strip keeps
        // its start hidden while it scrolls.
        canvas.drawBitmap(bmpChain, chainx1, chainy1, paint);
        canvas.drawBitmap(bmpChain, chainx1 + chainWidth, chainy1, paint);
        canvas.drawBitmap(bmpChain, chainx1 + (chainWidth * 2), chainy1, paint);
     }
     
     // Drawn from index 2 down to 0, so gear 0 ends up on top. All gears share one frame index.
     for(i = 2; i >= 0; i--){
        canvas.drawBitmap(bmpGears[i][gear_iteration], (int)gearX[i], (int)gearY[i], paint);
     }

     for (i = 0; i < cloudMaxCount; i++){
        if (cloudPos[i][6] == 1 && cloudPos[i][7] >= 100){
           SrcRect = getRectfromBitmap(bmpCloud);
           DstRect = getRectDest(bmpCloud, (int)cloudPos[i][7], (int)cloudPos[i][0], (int)cloudPos[i][1]);
           canvas.drawBitmap(bmpCloud, SrcRect, DstRect, paint);
        }
     }
     
     if (bmpMenu != null){
        canvas.drawBitmap(bmpMenu, 0, 0, paint);
     }
     
     for(i = 1; i <= towerCount; i++){
        if(towerStatus[i]){
           
           // The tick sits flush with the right edge of the tower's box and is raised a third of
           // its height above the box top.
           canvas.drawBitmap(bmpTick, towerX[i-1][1] - tickWidth, towerY[i-1][0]-(tickHeight / 3), paint);
        }
     }
     
     if(showOpt){
        // The paint colour is never set unless debug is on, so this draws a translucent veil in
        // the default colour over the menu.
        paint.setAlpha(150);
        
        canvas.drawRect(0, 0, cW, cH, paint);
        
        // The panel and switches go back to full alpha, so they ignore the menu fade.
        paint.setAlpha(255);
        canvas.drawBitmap(bmpOpt, optionsX, optionsY, paint);
        
        if(audioState){
           canvas.drawBitmap(bmpOptSelect[1], optionsX + optionsAudioX1, optionsY + optionsAudioY1, paint);
        }
        if(!audioState){
           canvas.drawBitmap(bmpOptSelect[0], optionsX + optionsAudioX1, optionsY + optionsAudioY1, paint);
        }

        if(vibrate){
           canvas.drawBitmap(bmpOptSelect[1], optionsX + optionsVibrateX1, optionsY + optionsVibrateY1, paint);
        }
        if(!vibrate){
           canvas.drawBitmap(bmpOptSelect[0], optionsX + optionsVibrateX1, optionsY + optionsVibrateY1, paint);
        } 
     }
     
     if(debug){
        paint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(scaleY), 0, 30, paint);
     }

  }   

  /**
   * Starts the worker loop that moves the chain, gears and clouds once per tick until runMenu is
   * cleared. It only changes fields; drawing stays in onDraw.
   */
  private void animateGFX()
  {
     Thread thread = new Thread(new Runnable()
        {
           @Override public void run()
           {
              int i;
              int cloudNum;
              
              float speed = 0;

              while (runMenu == true)
              {     
                 //Animate Chain
                 chainx1 -= 1;
                 // Once a whole chain tile has moved past the left edge, the strip jumps back to
                 // 0. Because of the three copies, the jump is not visible.
                 if (chainx1 + chainWidth < 0){
                    chainx1 = 0;
                 }

              
                 //Animate Gear
                 gfx_iteration++;
                 // The gear frame advances every 10 ticks, about 330 ms, cycling through 0, 1 and
                 // 2.
                 if(gfx_iteration == 10){
                    if(gear_iteration == 2){
                       gear_iteration = 0;
                    }else{
                       gear_iteration++;
                    }
                    gfx_iteration = 0;
                 }
                 
                 //Animate Clouds
                 for (i = 0; i < cloudMaxCount; i++)
                 {
                    if(cloudPos[i][6] == 1){
                       // Speed depends on the distance from the sway centre: faster near the
                       // centre, slower toward the ends. With a 1080-wide view, a cloud moves 3 px
                       // per tick under 45, 2 under 90, 1.5 under 112, 1 under 179 and 0.5 beyond
                       // that.
                       speed = cloudPos[i][2] < 0 ? cloudPos[i][2] * -1 : cloudPos[i][2];
                       
                       if(speed < STEP_HORIZONTAL_20){
                          cloudPos[i][0] += 3 * cloudPos[i][3];
                          cloudPos[i][2] += 3 * cloudPos[i][3];
                       }else if(speed < STEP_HORIZONTAL_20 * 2){
                          cloudPos[i][0] += 2 * cloudPos[i][3];
                          cloudPos[i][2] += 2 * cloudPos[i][3];
                       }else if(speed < STEP_HORIZONTAL_50){
                          cloudPos[i][0] += 1.5 * cloudPos[i][3];
                          cloudPos[i][2] += 1.5 * cloudPos[i][3];
                       }else if(speed < STEP_HORIZONTAL_50 +STEP_HORIZONTAL_30){
                          cloudPos[i][0] += cloudPos[i][3];
                          cloudPos[i][2] += cloudPos[i][3];
                       }else{
                          cloudPos[i][0] += 0.5 * cloudPos[i][3];
                          cloudPos[i][2] += 0.5 * cloudPos[i][3];
                       }
                       
                       // Clouds rise by their own speed every tick.
                       cloudPos[i][1] -= cloudPos[i][4];

                       // Reaching STEP_HORIZONTAL_100 on either side flips the direction, so the
                       // cloud sways left and right while it rises.
                       if(cloudPos[i][2] >= STEP_HORIZONTAL_100 || cloudPos[i][2] <= STEP_HORIZONTAL_100 * -1){
                          cloudPos[i][3] *= -1;
                       }
                       
                       // A cloud is retired once its centre rises above minus one cloud height,
                       // which frees the slot for reuse.
                       if(cloudPos[i][1] < cloudPos[i][5]){
                          cloudPos[i][6] = 0;
                       }
                              
                    }
                 }

                 // The product ranges over 0 to 15, so a new cloud spawns on about one tick in
                 // sixteen.
                 if ((int)(Math.random() * 16) == 15)
                 {
                    cloudNum = 0;
                    
                    int curLoop = 0;
                    
                    // The scan stops at index cloudMaxCount-1 at the latest. Only when that last
                    // slot is taken too is slot 0 reused, replacing its active cloud.
                    while(cloudPos[cloudNum][6] != 0 && curLoop <= cloudMaxCount-2){
                       cloudNum++;
                       curLoop++;
                    }
                    
                    if(cloudNum == cloudMaxCount-1 && cloudPos[cloudNum][6] != 0){
                       cloudNum = 0;
                    }
                    
                    // New clouds start one cloud height below the bottom edge at a random x.
                    cloudPos[cloudNum][0] = (int)(cW * Math.random());
                    cloudPos[cloudNum][1] = (cH + cloudHeight);
                    cloudPos[cloudNum][2] = (int)(Math.random() * (2));
                    
                    // Each new cloud starts at one end of its sway, with its direction set back
                    // toward the other end.
                    if(cloudPos[cloudNum][2] == 1){
                       cloudPos[cloudNum][2] = STEP_HORIZONTAL_100;
                       cloudPos[cloudNum][3] = -1;
                    }else{
                       cloudPos[cloudNum][2] = STEP_HORIZONTAL_100 * -1;
                       cloudPos[cloudNum][3] = 1;
                    }
                    
                    // The upward speed is 1 to STEP_VERTICAL_3 px per tick; a 1920-high view gives
                    // 7, so the range is 1 to 7.
                    cloudPos[cloudNum][4] = (int)(Math.random() * STEP_VERTICAL_3) + 1;
                    cloudPos[cloudNum][5] = (0 - cloudHeight);
                    cloudPos[cloudNum][6] = 1;
                    // Size percent from 5 to 204. This also decides whether the cloud draws behind
                    // or in front of the gears.
                    cloudPos[cloudNum][7] = (int)(Math.random() * 200) + 5;
                 }

                 Sleep(ANIMATION_SPEED_NORMAL);
              }
              return;
           }
        });
     
     thread.start();
     return;  
  }
  
  /**
   * Lowers menuAlpha by one about every 3 ms, so 255 steps take at least about 0.77 s. Play is set
   * before runMenu is cleared, so a host that sees the run state end finds Play already true.
   */
  private void fadeToWhite()
  {
     Thread thread = new Thread(new Runnable()
        {
           @Override public void run()
           {
           
              while(menuAlpha > 0){
                 menuAlpha --;
                 
                 Sleep(3);
              }

              Play = true;
              runMenu = false;
           }
        });
     
     thread.start();
     return;  
  }
  
  /**
   * Runs once, from onLayout, so getWidth and getHeight already hold the laid-out size. Everything
   * that onDraw and onTouchEvent need is built before layoutDone is set.
   */
  private void loadMenu()
  {
     Thread thread = new Thread(new Runnable()
        {
           @Override public void run()
           {
              bmpOptions = new BitmapFactory.Options();
              bmpOptions.inSampleSize = 1;
           
              int i, j;
             
              cW = getWidth();
              cH = getHeight();
              
              // The text size is a fortieth of the height; a 1920-high view gives 48.
              textSize = (float)cH / 40;
             
              scaleX = cW / maxX;
              scaleY = cH / maxY; 
             
              scaleX800 = getWidth() / maxX2;
              scaleY800 = getHeight() / maxY2;

              STEP_HORIZONTAL_5 = (int)(0.010416667f * cW);
              STEP_HORIZONTAL_10 = (int)(0.020833334f * cW);
              STEP_HORIZONTAL_20 = (int)(0.041666668f * cW);
              STEP_HORIZONTAL_30 = (int)(0.0625f * cW);
              STEP_HORIZONTAL_50 = (int)(0.104166664f * cW);
              STEP_HORIZONTAL_100 = (int)(0.20833333f * cW);

              STEP_VERTICAL_3 = (int)(0.00375f * cH);
              STEP_VERTICAL_5 = (int)(0.00625f * cH );
              STEP_VERTICAL_10 = (int)(0.0125f * cH);
              STEP_VERTICAL_20 = (int)(0.025f * cH);
              STEP_VERTICAL_50 = (int)(0.0625f * cH);

              // Tower boxes are built in design units first; updateMeasurements scales them later.
              // Index 2, for example, spans 202 to 730 across and 604 to 750 down.
              towerX = new float[towerCount][2];
              towerY = new float[towerCount][2];
           
              for (i = 0; i <= towerCount - 1; i++)
              {
                 towerX[i][0] = 202;
                 towerX[i][1] = 730;
              
                 towerY[i][0] = (178 * i) + 248;
                 towerY[i][1] = (178 * i) + 394;
              }
              
              bmpCloud = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
              // Sprites are scaled against their decoded size with the 480x800 factors, not the
              // 960x1600 ones.
              bmpCloud = Bitmap.createScaledBitmap(bmpCloud, (int)(bmpCloud.getWidth() * scaleX800), (int)(bmpCloud.getHeight() * scaleY800), true);
              
              cloudWidth = bmpCloud.getWidth();
              cloudHeight = bmpCloud.getHeight();

              cloudPos = new float[cloudMaxCount][8];
              
              // All slots start inactive. Then slots 0 to 16 are placed at random spots across the
              // screen, each with a random sway offset inside its range, so the scene opens
              // already full of clouds.
              for (i = 0; i < cloudMaxCount; i++) { cloudPos[i][6] = 0; }
              
              for (i = 0; i <= 16; i++)
              {
                 cloudPos[i][0] = (int)(cW * Math.random());
                 cloudPos[i][1] = (int)(cH * Math.random());
                 cloudPos[i][2] = (int)(Math.random() * (2));
                 if(cloudPos[i][2] == 1){
                    cloudPos[i][2] = (int)(STEP_HORIZONTAL_100 * Math.random());
                    cloudPos[i][3] = -1;
                 }else{
                    cloudPos[i][2] = ((int)(STEP_HORIZONTAL_100 * Math.random()) * -1);
                    cloudPos[i][3] = 1;
                 }
                 
                 cloudPos[i][4] = (int)(Math.random() * STEP_VERTICAL_3) + 1;
                 cloudPos[i][5] = (0 - cloudHeight);
                 cloudPos[i][6] = 1;
                 cloudPos[i][7] = (int)(Math.random() * 200) + 5;

              }

              bmpBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
              bmpBG = Bitmap.createScaledBitmap(bmpBG, (int)(bmpBG.getWidth() * scaleX800), (int)(bmpBG.getHeight() * scaleY800), true);
              
              bmpTick = BitmapFactory.decodeResource(getResources(), R.drawable.tower_complete_tick);
              bmpTick = Bitmap.createScaledBitmap(bmpTick, (int)(bmpTick.getWidth() * scaleX800), (int)(bmpTick.getHeight() * scaleY800), true);
              
              tickWidth = bmpTick.getWidth();
              tickHeight = bmpTick.getHeight();
              
              // Must run exactly once, after the scale factors and tower boxes are set, because it
              // multiplies fields in place; a second call would scale them again.
              updateMeasurements();
              
              bmpMenu = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
              // Unlike the sprites, the menu artwork is stretched to the exact view size.
              bmpMenu = Bitmap.createScaledBitmap(bmpMenu, cW, cH, true);
              
              bmpOpt = BitmapFactory.decodeResource(getResources(), R.drawable.options);
              bmpOpt = Bitmap.createScaledBitmap(bmpOpt, (int)(bmpOpt.getWidth() * scaleX800), (int)(bmpOpt.getHeight() * scaleY800), true);
              
              
              bmpOptSelect = new Bitmap[2];
              
              bmpOptSelect[0] = BitmapFactory.decodeResource(getResources(), R.drawable.options_off);
              bmpOptSelect[0] = Bitmap.createScaledBitmap(bmpOptSelect[0], (int)(bmpOptSelect[0].getWidth() * scaleX800), (int)(bmpOptSelect[0].getHeight() * scaleY800), true);
              
              bmpOptSelect[1] = BitmapFactory.decodeResource(getResources(), R.drawable.options_on);
              bmpOptSelect[1] = Bitmap.createScaledBitmap(bmpOptSelect[1], (int)(bmpOptSelect[1].getWidth() * scaleX800), (int)(bmpOptSelect[1].getHeight() * scaleY800), true);
             
              bmpChain = BitmapFactory.decodeResource(getResources(), R.drawable.gfx_chain);
              // The float width is kept for tiling and for the wrap test in the animation loop.
              chainWidth = bmpChain.getWidth() * scaleX800;
              chainHeight = bmpChain.getHeight() * scaleY800;
              
              bmpChain = Bitmap.createScaledBitmap(bmpChain, (int)chainWidth, (int)chainHeight, true);
             
              bmpGears = new Bitmap[3][3];
              
              bmpGears[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_1);
              bmpGears[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_2);
              bmpGears[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_1_3);
              bmpGears[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_1);
              bmpGears[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_2);
              bmpGears[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_2_3);
              bmpGears[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_1);
              bmpGears[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_2);
              bmpGears[2][2] = BitmapFactory.decodeResource(getResources(), R.drawable.gear_3_3);
              
              for(i=0; i <= 2; i++){
                 for(j=0; j <= 2; j++){
                    bmpGears[i][j] = Bitmap.createScaledBitmap(bmpGears[i][j], (int)(bmpGears[i][j].getWidth() * scaleX800), (int)(bmpGears[i][j].getHeight() * scaleY800), true);
                 }
              }
              
              // The cloud slots, step sizes and chain width are all set before the animation
              // thread starts reading them.
              animateGFX();
             
              // Written last, so this volatile flag publishes everything loaded above to the UI
              // thread.
              layoutDone = true;
           }
        });
     
     thread.start();
      
     return;
  }  
  
  /**
   * Converts design-grid coordinates to pixels by multiplying each field in place. With scaleX at
   * 1.125, the Exit button's 104 to 332 becomes 117 to 373.5. Repeated calls compound everything
   * except the gears.
   */
  public void updateMeasurements(){
     
     //menu
     btnCreditsX1 = btnCreditsX1 * scaleX;
     btnCreditsY1 = btnCreditsY1 * scaleY;
     btnCreditsX2 = btnCreditsX2 * scaleX;
     btnCreditsY2 = btnCreditsY2 * scaleY;
     
     btnFullX1 = btnFullX1 * scaleX;
     btnFullY1 = btnFullY1 * scaleY;
     btnFullX2 = btnFullX2 * scaleX;
     btnFullY2 = btnFullY2 * scaleY;
     
     btnAudioX1 = btnAudioX1 * scaleX;
     btnAudioY1 = btnAudioY1 * scaleY;
     btnAudioX2 = btnAudioX2 * scaleX;
     btnAudioY2 = btnAudioY2 * scaleY;
     
     btnExitX1 = btnExitX1 * scaleX;
     btnExitY1 = btnExitY1 * scaleY;
     btnExitX2 = btnExitX2 * scaleX;
     btnExitY2 = btnExitY2 * scaleY;
     
     btnOptionsX1 = btnOptionsX1 * scaleX;
     btnOptionsY1 = btnOptionsY1 * scaleY;
     btnOptionsX2 = btnOptionsX2 * scaleX;
     btnOptionsY2 = btnOptionsY2 * scaleY;
     
     btnPlayX1 = btnPlayX1 * scaleX;
     btnPlayY1 = btnPlayY1 * scaleY;
     btnPlayX2 = btnPlayX2 * scaleX;
     btnPlayY2 = btnPlayY2 * scaleY;
     
     btnShareX1 = btnShareX1 * scaleX;
     btnShareY1 = btnShareY1 * scaleY;
     btnShareX2 = btnShareX2 * scaleX;
     btnShareY2 = btnShareY2 * scaleY;
     
     btnHeyzapX1 = btnHeyzapX1 * scaleX;
     btnHeyzapY1 = btnHeyzapY1 * scaleY;
     btnHeyzapX2 = btnHeyzapX2 * scaleX;
     btnHeyzapY2 = btnHeyzapY2 * scaleY;
     
     optionsX = optionsX * scaleX;
     optionsY = optionsY * scaleY;

     optionsAudioX1 = optionsAudioX1 * scaleX;
     optionsAudioX2 = optionsAudioX2 * scaleX;
     optionsAudioY1 = optionsAudioY1 * scaleY;
     optionsAudioY2 = optionsAudioY2 * scaleY;
    
     optionsVibrateX1 = optionsVibrateX1 * scaleX;
     optionsVibrateX2 = optionsVibrateX2 * scaleX;
     optionsVibrateY1 = optionsVibrateY1 * scaleY;
     optionsVibrateY2 = optionsVibrateY2 * scaleY;
     
     optionsResetX1 = optionsResetX1 * scaleX;
     optionsResetX2 = optionsResetX2 * scaleX;
     optionsResetY1 = optionsResetY1 * scaleY;
     optionsResetY2 = optionsResetY2 * scaleY;
    
     optionsCloseX1 = optionsCloseX1 * scaleX;
     optionsCloseX2 = optionsCloseX2 * scaleX;
     optionsCloseY1 = optionsCloseY1 * scaleY;
     optionsCloseY2 = optionsCloseY2 * scaleY;

     Log.e("option x", Float.toString(optionsX));
     
     //towers
     int i;

     for (i = 0; i <= towerCount - 1; i++)
     {
        towerX[i][0] = towerX[i][0] * scaleX;
        towerX[i][1] = towerX[i][1] * scaleX;
        towerY[i][0] = towerY[i][0] * scaleY;
        towerY[i][1] = towerY[i][1] * scaleY;
     }
     
     chainx1 = chainx1 * scaleX;
     chainy1 = chainy1 * scaleY;
     
     // Gear positions are reassigned from constants before scaling, so these few do not compound.
     // Gear 2 starts left of the screen edge.
     gearX[0] = 606;
     gearY[0] = 648;
     
     gearX[1] = 638;
     gearY[1] = 265;
     
     gearX[2] = -153;
     gearY[2] = 511;
     
     for(i = 0; i <= 2; i++){
        gearX[i] = gearX[i] * scaleX;
        gearY[i] = gearY[i] * scaleY;
     }
     
     txtPointsX = txtPointsX * scaleX;
     txtPointsY = txtPointsY * scaleY;
  }
  
  /**
   * Source rectangle covering the whole bitmap, or null for a null bitmap.
   */
  private Rect getRectfromBitmap(Bitmap bmp) 
  {
     Rect        tempRect;
     
     if(bmp == null){
        tempRect = null;
     }else{
        tempRect = new Rect();
        tempRect.set(0,0,bmp.getWidth(),bmp.getHeight());
     }
     return tempRect;
  }

  /**
   * Source rectangle for one frame of a horizontal strip. The frame pitch is the width divided by
   * the frame count using integer division: a 300-wide strip with 3 frames puts index 2 at x 200
   * to 200+width.
   */
  private Rect getFrameRectfromBitmap(Bitmap bmp, int index, int frames, int width, int height) 
  {
     Rect tempRect;
     
     if(bmp == null){
        tempRect = null;
     }else{
        tempRect = new Rect();
        tempRect.set((bmp.getWidth()/frames) * index, 0, ((bmp.getWidth()/frames) * index) + width, height);
     }
     
     return tempRect;
  }
  
  /**
   * Scale is a percent. A 100x60 bitmap at 150 becomes 150x90 and is centred on (x, y), giving a
   * left edge of x-75 and a top edge of y-45.
   */
  private Rect getRectDest(Bitmap bmp, int scale, int x, int y)
  {
     Rect tempRect;
     float temp_scale = 0;
     float temp_width = 0;
     float temp_height = 0;
     float temp_x = 0;
     float temp_y = 0;
     
     if(bmp == null){
        tempRect = null;
     }else{
        temp_scale = scale / 100f;
        temp_width = bmp.getWidth() * temp_scale;
        temp_height = bmp.getHeight() * temp_scale;
        temp_x = x - (temp_width / 2);
        temp_y = y - (temp_height / 2);
        tempRect = new Rect();
        tempRect.set((int)temp_x, (int)temp_y, (int)(temp_x + temp_width), (int)(temp_y + temp_height));
     }
     
     return tempRect;
  }
  
  /**
   * Destination for one unscaled frame, centred on (x, y); the width is the strip width divided by
   * frames.
   */
  private Rect getFrameRectDest(Bitmap bmp, int frames, int scale, int x, int y)
  {
     Rect tempRect;
     float temp_width = 0;
     float temp_height = 0;
     float temp_x = 0;
     float temp_y = 0;
     
     if(bmp == null){
        tempRect = null;
     }else{
        temp_width = bmp.getWidth() / frames;
        temp_height = bmp.getHeight();
        temp_x = x - (temp_width / 2);
        temp_y = y - (temp_height / 2);
        tempRect = new Rect();
        tempRect.set((int)temp_x, (int)temp_y, (int)(temp_x + temp_width), (int)(temp_y + temp_height));
     }
     
     return tempRect;
  }

  /**
   * A 40 ms buzz, given only when vibration is enabled.
   */
  private void vibratePhone()
  {
    if(vibrate == true){vibrator.vibrate(40);}
  }

  /**
   * Does nothing while audio is off. Loading is asynchronous, so the manager can be null for a
   * while, which playSound checks for.
   */
  public void loadAudio(){
     if(audioState == true){
        Thread thread = new Thread(new Runnable()
           {
              @Override public void run()
              {
                 // A manager from an earlier load is released before it is replaced.
                 if(rtSoundManager != null) rtSoundManager.release();
                 rtSoundManager = new RTSoundManager();
                 rtSoundManager.initSounds(ctx);
                 rtSoundManager.addSound(1, R.raw.menu_select);
              }
           });
        
        thread.start();
     }
  }
  
  /**
   * Plays only when audio is on and the game is not paused, and keeps the stream id for stopSound.
   */
  private void playSound(int snd) 
  {
     if(pauseGame == false && audioState == true){
        if (rtSoundManager != null){
           audioID = rtSoundManager.playSound(snd);
        }
     }
   
     return;  
  }

  /**
   * Stops the remembered stream, if there is one, and forgets its id.
   */
  private void stopSound() 
  {
      if(rtSoundManager != null){
         if(audioID != -1){
            rtSoundManager.stopSound(audioID);
         }
         audioID = -1;
      }
  }
  
  /**
   * An interrupt just ends the pause early, so the calling loop keeps running.
   */
  private void Sleep(int timeToSleep)
  {
     try
     {
        Thread.sleep(timeToSleep);
    
     } catch (InterruptedException e) { e.printStackTrace();}
  }
  
  /**
   * Coordinates are truncated to int. Rect.contains includes the left and top edges, excludes the
   * right and bottom ones, and is false for an empty box. For example, a box from 104 to 332
   * accepts x=104 but not x=332.
   */
  public boolean isInside(float x, float y, float x1, float x2, float y1, float y2)
  {
     final Rect cRect = new Rect();
     cRect.set((int)x1, (int)y1, (int)x2, (int)y2);
     return cRect.contains((int)x, (int)y);
  }
  
  //Exposed
  public boolean getRunState(){return runMenu;}

  /**
   * Flags the host reads after touches; setGameReset clears the reset flag once it has been
   * handled.
   */
  public boolean getExitState(){return Exit;}
  public boolean getCreditsState(){return Credits;}
  public boolean getGameState(){return Play;}
  public boolean getGameReset(){return gameReset;}
  public void setGameReset(){gameReset = false;}
  
  public int  getTowerID(){return towerID;}
  
  /**
   * Ends the animation loop and drawing, then frees the resources.
   */
  public void stopRunning(){runMenu = false;emptyVariables();}
  
  public boolean getShared(){return showShare;}
  public void setShare(boolean share){showShare = share;}
  
  public boolean getHeyzap(){return showHeyzap;}
  public void setHeyzap(boolean share){showHeyzap = share;}
  
  public boolean getLaunchUpgrade(){return launchUpgrade;}
  public void setLaunchUpgrade(boolean launch){launchUpgrade = launch;}
  
  public boolean getAudio(){return audioState;}
  public boolean getVibrate(){return vibrate;}
  
  public boolean getLaunchScores(){return launchScores;}
  public void setLaunchScores(boolean launch){launchScores = launch;}
  
  public boolean getSubmitScores(){return submitScores;}
  public void setSubmitScores(boolean submit){submitScores = submit;}

  /**
   * Clearing runMenu first makes onDraw return before it can reach the bitmaps nulled below. The
   * sound is stopped before the manager is released.
   */
  public void emptyVariables(){
     
     runMenu = false;

     if(rtSoundManager != null){
        stopSound();
        rtSoundManager.release();
        rtSoundManager = null;
     }
     
     bmpOptions = null;
     bmpMenu = null;
     bmpChain = null;
     bmpGears = null;
     bmpCloud = null;
     bmpBG = null;
     bmpOpt = null;
     bmpOptSelect = null;
     bmpTick = null;
     
     Clicked = false;
     ctx = null;
     vibrator = null;
     
  }
}
