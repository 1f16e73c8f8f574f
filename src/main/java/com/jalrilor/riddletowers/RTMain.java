/*
 * Runs a portrait, full-screen riddle game in one activity that shows an intro view, then a tower
 * menu, then a riddle game view, with viewType marking the live one. One loop sends updateHandler
 * a message about every 33 ms, so the main thread redraws the live view and switches views once it
 * stops running. A second loop polls the menu and game every 200 ms and posts saves of settings
 * and progress to SharedPreferences, and a third counts seconds in demo mode. All three stop when
 * superRun is cleared. In demo mode the views sit in a RelativeLayout above a bottom banner ad.
 */
package com.jalrilor.riddletowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RTMain extends Activity {
	private AdView _ad;
	public Handler updateHandler;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private RTIntro rtIntro;
	GoogleAnalyticsTracker tracker;
	private RTMenu rtMenu;
	private RTGame rtGame;
	RelativeLayout rl;

	/**
	 * Hold the display's longer and shorter side; onCreate swaps them when the device reports
	 * landscape.
	 */
	private int height;
	private int width;
	/**
	 * Set just before the code calls onBackPressed itself, so the confirmation dialog is skipped;
	 * the game path resets it afterward.
	 */
	private boolean bypassOBP = false;
	private boolean audioMusic = true;
	private boolean audioSFX = true;
	/**
	 * Last saved values, compared with the live ones in updateVariables to decide on a save. They
	 * start from the initializer value true, not from the stored setting, so a stored false is
	 * written again on the first poll.
	 */
	private boolean audioMusic_Old = audioMusic;
	private boolean audioSFX_Old = audioSFX;
	private boolean doVibrate = true;
	private boolean doVibrate_Old = true;
	private boolean gameReset;
	private boolean firstRun;
	/**
	 * Volatile because the three background loops read it; clearing it ends each loop after its
	 * current sleep.
	 */
	private volatile boolean superRun;
	private int activeRiddle;
	/**
	 * Launch count, read, incremented and stored again on each onCreate.
	 */
	private long runCount;
	private int towerCurrent = 0;
	private int riddleCurrent = 0;
	/**
	 * The progress arrays are sized max + 1 and indexed from 1; a towerCurrent or riddleCurrent of
	 * 0 means none is chosen.
	 */
	private final int towersMax = 3;
	private final int RiddlesMax = 10;
	private boolean[] towerActive;
	private boolean[][] riddleActive;
	private boolean[] towerCompleted;
	private int viewType = 0;//: 0=intro, 1=menu, 2=game
	private String userId = "";
	private String userName = "";
	private String answerStr = "";
	private boolean demo = true;
	/**
	 * Seconds counted by the updateAd loop, reset to 0 whenever a menu or game view is created.
	 */
	private int adTimer = 0;
	RelativeLayout.LayoutParams adsParams;
	private boolean showAd = false;
	
	public RTMain() {
		gameReset = false;
		firstRun = true;
		runCount = 0;
		superRun = true;
		
		// A Handler built with no arguments binds to the looper of the constructing thread, the
		// main thread for an activity, so handleMessage may touch views.
		updateHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The cases have no break at their ends, so control falls into the next case; for
				// example when the intro ends, the same message goes on to redraw the new menu in
				// case 1. Breaks appear only after a view switch.
				switch (viewType) {
					case 0:
						if( rtIntro != null) {
							rtIntro.invalidate();
							if(!rtIntro.getRunningState()) {
								rtIntro = null;
								viewType = 1;
								createMenu();
								firstRun = false;
								// runCount includes this launch, so the rating prompt appears when
								// the intro ends on the third launch.
								if (runCount == 3) {
									requestRating();
								}
							}
						}
					case 1:
						if (rtMenu != null) {
							rtMenu.invalidate();
							// A stopped menu has either asked to exit or chosen a tower; the exit
							// path goes through onBackPressed with bypassOBP set, which finishes
							// the activity through emptyVariables.
							if(!rtMenu.getRunState()) {
								if(rtMenu.getExitState()) {
									bypassOBP = true;
									onBackPressed();
									break;
								}else if (rtMenu.getGameState()) {
									towerCurrent = rtMenu.getTowerID();
									towerActive[towerCurrent] = true;
									
									// Starts at the furthest riddle reached in the chosen tower,
									// as the last true index wins: with riddles 1 to 4 recorded
									// riddleCurrent becomes 4, and with none it stays 1.
									riddleCurrent = 1;
									for(int ii = 0; ii <= RiddlesMax; ii++) {
										if(riddleActive[towerCurrent][ii] == true)
											riddleCurrent = ii;	
									}
									// The menu is released and detached from rl before createGame
									// adds the new game view to rl.
									rtMenu.emptyVariables();
									rl.removeView(rtMenu);
									rtMenu = null;
									viewType = 2;
									
									createGame();
									tracker.trackPageView("/play_game_1.03");
									break;
								}
							}
						}
					case 2:
						if( rtGame != null) {
							if(rtGame.getMessage() != null) {
								Toast toast = Toast.makeText(RTMain.this,rtGame.getMessage(),Toast.LENGTH_SHORT);
								toast.show();
								rtGame.setMessage();
							}
							// The flag is turned off before the dialog opens, so the next frame
							// does not open a second answer dialog.
							if (rtGame.getEnterText() ==  true){
								rtGame.setEnterText(false);
								loadTextInterface();
							}
							rtGame.invalidate();
							// When the game stops on its own, the back-key path runs with
							// bypassOBP set, returning to the menu without a dialog.
							if(!rtGame.getRunState()) {
								bypassOBP = true;
								onBackPressed();
								break;
							}
						}
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature below must come before any setContentView, which happens only
		// further down.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
 
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", 20, this);
		
       	// If width exceeds height the two are read again swapped, so height is always the longer
       	// side.
       	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		
		if(width > height) {
			height = display.getWidth();
			width = display.getHeight();
		}
		
		// Progress keys are "tower<i>" for a tower entered, "towerc<i>" for a tower completed and
		// "riddle-<i>-<j>" for a riddle reached, read for towers 1 to towersMax and riddles 1 to
		// RiddlesMax.
		settings = getSharedPreferences("MMCSK", 0);
		userId = settings.getString("UID", "");
		userName = settings.getString("UN", "");
		
		audioMusic = settings.getBoolean("Audio", true);
		doVibrate = settings.getBoolean("Vibrate", true);
		
		towerActive = new boolean[towersMax + 1];
		riddleActive = new boolean[towersMax + 1][RiddlesMax + 1];
		towerCompleted = new boolean[towersMax + 1];
		
		for(int i = 1; i <= towersMax;i++){
			towerActive[i] = settings.getBoolean("tower" + Integer.toString(i), false);
			towerCompleted[i] = settings.getBoolean("towerc" + Integer.toString(i), false);
			
			for(int j = 1; j <= RiddlesMax;j++){
				riddleActive[i][j] = settings.getBoolean("riddle-" + Integer.toString(i) + "-" + Integer.toString(j), false);
			}
		}
		
		// firstRun keeps the stored flag for this launch while "FR" is written false, so only the
		// first launch reads true.
		firstRun = settings.getBoolean("FR", true);
		runCount = settings.getLong("rC", 0);
		runCount++;
		
		editor = settings.edit();
		editor.putLong("rC", runCount);
		editor.putBoolean("FR", false);
		
		// The comparison is by reference and matches the "" default passed to getString, that is
		// when no id was stored; the new key is saved in the same commit as the run count.
		if(userId == ""){
			userId = createUniqueKey(24);
			editor.putString("UID", userId);
		}
		editor.commit();
		
		// rl and the bottom-aligned adsParams are used only in demo mode by createMenu and
		// createGame.
		rl = new RelativeLayout(this);
		adsParams = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT,AdView.LayoutParams.WRAP_CONTENT);
		adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   
		
		// The intro is set as content directly, not inside rl.
		rtIntro = new RTIntro(this, audioMusic);
		setContentView(rtIntro);
		
		// All three loops run until superRun turns false in emptyVariables or onDestroy.
		Thread myThread = new Thread(new UpdateThread());
		myThread.start();
		Thread variableThread = new Thread(new updateVariables());
		variableThread.start();
		
		// The ad timer loop is started only in demo mode.
		if (demo == true){
			Thread advThread = new Thread(new updateAd());
			advThread.start();
		}
		
		tracker.trackPageView("/menu_1.03");
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called from the handler on the main thread; the dialog is built in a later posted Runnable,
	 * after the current frame has been handled.
	 */
	public void loadTextInterface(){
		updateHandler.post(new Runnable()
		{
			@Override
			public void run() { 

			AlertDialog.Builder alertbox = new AlertDialog.Builder(RTMain.this);
			alertbox.setMessage("Answer:");
			final EditText answer = new EditText(RTMain.this);
			
			alertbox.setView(answer);
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog){

				}
			});

			alertbox.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String answerText = answer.getText().toString();
						
						// Empty answers are dropped; a non-empty one reaches the game only if it
						// is still the live view and the loops still run, since the dialog can
						// outlive the game.
						if(!answerText.equals(""))
						{
							answerStr = answerText;
							if(rtGame != null & viewType == 2 & superRun == true) {
								rtGame.setEnterTextString(answerStr);
							}
						}
					}
				});
			alertbox.setNegativeButton("Cancel", 
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        }
		   );

			AlertDialog enterAnswer = alertbox.show();
			// Opens the soft keyboard at once for the answer field.
			enterAnswer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			}
		});
	}
	/**
	 * OK opens the store page for this package from a Runnable posted to the main thread.
	 */
	public void requestRating(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(RTMain.this);
		alertbox.setMessage("Please help us by rating Riddle Towers!");
		alertbox.setTitle("Rate Riddle Towers");
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){

			}
		});

		alertbox.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					updateHandler.post(new Runnable(){
						public void run() { 
							Intent intent = new Intent(Intent.ACTION_VIEW);
							try{
							tracker.trackPageView("/rate_app_1.03");
							intent.setData(Uri.parse("market://details?id=com.jalrilor.riddletowers"));
							startActivity(intent);
							}catch(NullPointerException | ActivityNotFoundException ex){
								Toast toast = Toast.makeText(RTMain.this,"Failed to connect.",Toast.LENGTH_SHORT);
								toast.show();	
							}
						}});
				}
		});
		alertbox.setNegativeButton("Cancel", 
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        }
	   );
		

		alertbox.show();
	}

	@Override
	protected void onPause() {
	 super.onPause();
	}
	
	@Override
	protected void onResume() {
	 super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The system may destroy the activity without the menu's Exit, so the loops and the
		// view's threads are ended here too.
		superRun = false;
		if(rtMenu != null) rtMenu.stopRunning();
		if(rtGame != null) rtGame.emptyVariables();
		rtMenu = null;
		rtGame = null;
		super.onDestroy();
	}

	/**
	 * Back does nothing during the intro. With bypassOBP set, or viewType 5, the action runs
	 * without a dialog: from the menu the activity finishes, from the game the menu comes back.
	 * Otherwise a confirmation dialog does the same on Yes.
	 */
	public void onBackPressed() {
		if (viewType != 0) {
			if(bypassOBP == true || viewType == 5){
				if(viewType == 1 && rtMenu != null ) {
					emptyVariables();
					return;
				}
				if(viewType == 2 && rtGame != null) {
					rtGame.emptyVariables();
					rl.removeView(rtGame);
					rtGame = null;
					createMenu();
					tracker.trackPageView("/menu_1.03"); 
					viewType = 1;
					bypassOBP = false;
					return;
				}
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			if(viewType == 1) alertbox.setMessage("Do you want to Quit Riddle Towers?");
			if(viewType == 2) { 
				alertbox.setMessage("Leave this Tower?");
				// While the game is not loaded, back does nothing; once loaded,
				// setBackPressed(true) holds while the dialog is open and is undone on No or
				// cancel.
				if(!rtGame.getLoaded()) {
					return;
				}
				rtGame.setBackPressed(true);
			}
			alertbox.setTitle("Quit Game?");
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog){
					if(viewType == 2) rtGame.setBackPressed(false);
				}
			});

			alertbox.setPositiveButton("Yes", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(viewType == 1 && rtMenu != null ) emptyVariables();
						if(viewType == 2 && rtGame != null) {
							rtGame.emptyVariables();
							rl.removeView(rtGame);
							rtGame = null;
							createMenu();
							tracker.trackPageView("/menu_1.03"); 
							viewType = 1;
							bypassOBP = false;
						}
					}
			});
			alertbox.setNegativeButton("No", 
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	if(viewType == 2) rtGame.setBackPressed(false);
		            }
		        }
		   );

			alertbox.show();
		}
	}
	public void onReceiveAd(AdView adView) {
		
	}
	public void onFailedToReceiveAd(AdView adView) {
		
	}
	public void onReceiveRefreshedAd(AdView adView) {
		
	}
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		
	}
	
	
	/**
	 * Builds Size characters, each taken from the 62-symbol alphabet at index (int)(Math.random()
	 * * 62), which lies in 0 to 61, then appends the decimal sum of their char codes. For Size 2
	 * drawing 'a' (97) and 'B' (66) the key is "aB163".
	 */
	private String createUniqueKey(int Size) {
		String key = "";
		String Digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		long chkSum = 0;
		for(int i = 0; i < Size; i++){
			int rPos = (int) (Math.random() * 62);
			key +=  Digits.charAt(rPos);
			chkSum += Digits.charAt(rPos);
		}
		key += Long.toString(chkSum);
		return key;
	}
	
	private void submitScore(){
	}
	
	/**
	 * Needs a non-null rtMenu, which every caller checks first. Clearing superRun ends all three
	 * loops after their current sleep, and finish() closes the activity.
	 */
	private void emptyVariables() {
		tracker.stopSession();
		rtMenu.stopRunning();
		rtMenu.emptyVariables();
		rtMenu = null;
		_ad = null;
		adsParams= null;
		rl = null;
		settings = null;
		editor = null;
		superRun = false;
		finish();
	}
	/**
	 * Without demo mode the game view is the whole content. In demo mode the banner is built and
	 * loaded once and kept in _ad; on later calls it is already in rl and is brought to front,
	 * because the game view added after it would otherwise draw over it.
	 */
	public void createGame() {
    	if (demo == false) {
    		
    		rtGame = new RTGame(this,audioMusic,doVibrate,riddleCurrent,towerCurrent);
    		setContentView(rtGame);
    	}else{
    		boolean addAdView = false;
    		if(_ad == null){
    			_ad = new AdView(this);
    			_ad.setAdSize(AdSize.BANNER);
    			_ad.setAdUnitId("YOUR_AD_UNIT_ID");
    			AdRequest request = new AdRequest.Builder().build();
    			_ad.loadAd(request);
    			addAdView = true;
    		}
    	
			rtGame = new RTGame(this,audioMusic,doVibrate,riddleCurrent,towerCurrent);
			rl.addView(rtGame);
    		if(addAdView) rl.addView(_ad,adsParams);
    		if(addAdView != true) rl.bringChildToFront(_ad);
			setContentView(rl);
			showAd = true;
			adTimer = 0;
    	}
	}
	/**
	 * Follows the same layout steps as createGame, handing the menu the current towerCompleted
	 * array and towersMax.
	 */
	public void createMenu() {
    	if (demo == false) {
    		rtMenu = new RTMenu(this,audioMusic,doVibrate,towerCompleted,towersMax);
    		setContentView(rtMenu);
    	}else{
    		boolean addAdView = false;
    		if(_ad == null){
    			_ad = new AdView(this);
    			_ad.setAdSize(AdSize.BANNER);
    			_ad.setAdUnitId("YOUR_AD_UNIT_ID");
    			AdRequest request = new AdRequest.Builder().build();
    		
    			_ad.loadAd(request);
    			addAdView = true;
    		}
    	
			rtMenu = new RTMenu(this,audioMusic,doVibrate,towerCompleted,towersMax);
			rl.addView(rtMenu);
    		if(addAdView) rl.addView(_ad,adsParams);
    		if(addAdView != true) rl.bringChildToFront(_ad);
			setContentView(rl);
			showAd = true;
			adTimer = 0;
    	}
	}
	
	/**
	 * Wakes about every 33 ms and sends an empty message; handleMessage ignores the what value and
	 * acts on viewType. An interrupt only prints its trace and the loop continues.
	 */
	public class UpdateThread implements Runnable {
		public void run() {
	        while (superRun) {
	            try {
	                Thread.sleep(33);// ~30 fps
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	             updateHandler.sendEmptyMessage(0);
	        }
	    }
	}
	
	/**
	 * Adds one to adTimer about each second while superRun holds.
	 */
	public class updateAd implements Runnable {
		public void run() {
	        while (superRun) {
	            try {
	                Thread.sleep(1000);// ~1 fps
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            adTimer++;
	        }
	    }
	}
	
	public class updateVariables implements Runnable {
		public void run() {//update audio settings;
			// Holds the completion flag of the current tower as last seen, so a completion found
			// in a later poll differs from it and forces a save.
			Boolean towerCompCheck = towerCompleted[towerCurrent];
	        while (superRun) {
	            try {
	                Thread.sleep(200);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            // Read once, as the main thread may null the view between the check and its use.
	            RTMenu menu = rtMenu;
	            RTGame game = rtGame;
	            // Menu settings are copied into the fields each poll; a difference from the _Old
	            // values triggers the save below.
	            if(menu != null && viewType == 1) {
	            	audioMusic = menu.getAudio();
	                doVibrate = menu.getVibrate();   
	                if(menu.getShared() == true) {
	                	// Each request flag is turned off before posting, so one request gives one
	                	// share chooser; the work runs on the main thread through updateHandler.
	                	menu.setShare(false);
	    				updateHandler.post(new Runnable() { public void run() { 

	    				int curLevel = 0;
	    				int curTower = 0;
	    				int maxTower = 0;
	    				
	    				// maxTower ends as the highest completed tower, curTower as the highest
	    				// entered one, and curLevel as the highest riddle reached in the highest
	    				// entered tower that has any. Example: tower 1 completed, towers 1 and 2
	    				// entered, riddles 1 to 3 of tower 2 reached gives maxTower 1, curTower 2
	    				// and curLevel 3.
	    				for(int ii = 1; ii <= towersMax; ii++){
	    					if(towerCompleted[ii] == true) {
	    						maxTower = ii;
	    					}
	    					if( towerActive[ii] == true) {
	    						curTower = ii;
		    					for(int j = 1; j <= RiddlesMax; j++){
		    						if(riddleActive[ii][j] == true) {
		    							curLevel = j;
		    						}
		    					}
	    					}
	    				}
	            		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    				sharingIntent.setType("text/plain");
	    				
	    				String shareBody = "";
	    				if(maxTower > 0) shareBody += "I've riddled my way through Tower " + Integer.toString(maxTower) + " on Riddle Towers for Android. Can you match that?";
	    				if(curTower > 0 && maxTower == 0) shareBody += "I'm currently riddling my way through Tower " + Integer.toString(curTower) + " on Riddle Towers for Android. I've reached riddle " + curLevel + ".";
	    				if(curTower == 0 && maxTower == 0) shareBody += "Try beating the puzzle challenge on Riddle Towers for Android! I'm just starting my journey.";
	    				if(curTower > maxTower && maxTower > 0){
	    					shareBody += " I'm working my way through Tower " + Integer.toString(curTower) + ", at riddle " + curLevel + ".";
	    				}
	    				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Riddle Towers");
	    				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

	    				startActivity(Intent.createChooser(sharingIntent, "Share via"));
	    				
	    				}});
	                }
	                // Same flag handling and progress scan as the share request.
	                if(menu.getHeyzap() == true) {
	                	menu.setHeyzap(false);
	    				updateHandler.post(new Runnable() { public void run() { 

	    				int curLevel = 0;
	    				int curTower = 0;
	    				int maxTower = 0;
	    				
	    				for(int ii = 1; ii <= towersMax; ii++){
	    					if(towerCompleted[ii] == true) {
	    						maxTower = ii;
	    					}
	    					if( towerActive[ii] == true) {
	    						curTower = ii;
		    					for(int j = 1; j <= RiddlesMax; j++){
		    						if(riddleActive[ii][j] == true) {
		    							curLevel = j;
		    						}
		    					}
	    					}
	    				}
	    				
	    				// the message is built but not sent anywhere
	    				String shareBody = "";
	    				if(maxTower > 0) shareBody += "I've riddled my way through Tower " + Integer.toString(maxTower) + ". Genius!";
	    				if(curTower > 0 && maxTower == 0) shareBody += "I'm currently riddling my way through Tower " + Integer.toString(curTower) + " on Riddle Towers for Android. I've reached riddle " + curLevel + ".";
	    				if(curTower == 0 && maxTower == 0) shareBody += "I'm just starting my journey, Riddle on!";
	    				if(curTower > maxTower && maxTower > 0){
	    					shareBody += " I'm reached riddle " + curLevel + " on Tower " + Integer.toString(curTower) + ".";
	    				}
	    				
	    				}});
	                }

	                // The menu's reset request is moved into gameReset, which the save check picks
	                // up; the confirmation dialog appears only in the posted block.
	                if(menu.getGameReset() == true) {
	                	gameReset = true;
	                	menu.setGameReset();
	                }
	            }
	            if( game != null && viewType == 2) {
	            	// towerCompCheck is refreshed before the completion flag may be set, so the
	            	// two differ only in the poll that first sees the tower completed.
	            	riddleCurrent = game.getRiddleCurrent();
	            	towerCompCheck = towerCompleted[towerCurrent];
		            if(game.getTowerComplete() == true) towerCompleted[towerCurrent] = true;
	           
	            }
	            
	            // A save is posted when a setting changed, the current tower was just completed,
	            // the current tower or riddle is not yet recorded, or a reset was requested. The
	            // tower and riddle tests skip index 0, which means none is chosen.
	            if(audioMusic != audioMusic_Old || 
	               audioSFX != audioSFX_Old || 
	               doVibrate != doVibrate_Old || 
	               towerCompleted[towerCurrent] != towerCompCheck ||
	               (towerActive[towerCurrent] == false && towerCurrent != 0) ||
	               (riddleActive[towerCurrent][riddleCurrent] == false && riddleCurrent != 0) ||
	               gameReset) {
	            // The block does nothing once superRun is false, as emptyVariables clears it at
	            // the same time as it nulls editor.
	            updateHandler.post(new Runnable() { public void run() { if(superRun) {
	            	
	            	if(audioMusic == true) {
		            }
	    			if(audioMusic == false) {
	    			}
	            	
	    			if(doVibrate == true) {
	    			}
	            	
	    			if(doVibrate == false) {
	    			}
	    			// Marking the riddle here makes the unrecorded-riddle test false on the next
	    			// poll, so the same riddle does not keep causing saves.
	    			if(towerCurrent > 0 && riddleCurrent > 0){
	    				riddleActive[towerCurrent][riddleCurrent] = true;
	    				editor.putBoolean("tower" + Integer.toString(towerCurrent), true);
	    				editor.putBoolean("riddle-" + Integer.toString(towerCurrent) + "-" + Integer.toString(riddleCurrent), true);
	    			}
	    			editor.putBoolean("towerc" + Integer.toString(towerCurrent), towerCompleted[towerCurrent]);
	    			editor.putBoolean("Audio", audioMusic);
	    			editor.putBoolean("Vibrate", doVibrate);
	    			editor.commit();
	    			
    				// On Yes every progress key and both settings are reset, while "rC", "FR" and
    				// "UID" are left as they are.
    				if(gameReset) {
    					AlertDialog.Builder alertbox = new AlertDialog.Builder(RTMain.this);
    					alertbox.setMessage("Reset all saved data for Riddle Towers?");
    					alertbox.setTitle("Reset Game?");

    					alertbox.setPositiveButton("Yes", 
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								audioMusic = true;
    		    					doVibrate = true;
    		    					for(int i = 1; i <= towersMax;i++){
    		    						editor.putBoolean("tower" + Integer.toString(i), false);
    		    						editor.putBoolean("towerc" + Integer.toString(i), false);
    		    						for(int j = 1; j <= RiddlesMax;j++){
    		    							editor.putBoolean("riddle-" + Integer.toString(i) + "-" + Integer.toString(j), false);
    		    						}
    		    					}
    		    					editor.putBoolean("Audio", true);
    		    					editor.putBoolean("Vibrate", true);
    		    					audioMusic = true;
    		    					audioSFX = true;
    		    					doVibrate = true;
    		    					// The _Old values are matched to the new ones and the current
    		    					// tower and riddle set to 0, so the next poll finds nothing to
    		    					// save.
    		    					audioMusic_Old = audioMusic;
    		    					audioSFX_Old = audioSFX;
    		    					doVibrate_Old = doVibrate;
    		    					towerCurrent = 0;
    		    					riddleCurrent = 0;
    		    					// Fresh arrays replace the old ones, and the menu is rebuilt
    		    					// through createMenu so it receives the new towerCompleted
    		    					// array.
    		    					towerActive = new boolean[towersMax + 1];
    		    					riddleActive = new boolean[towersMax + 1][RiddlesMax + 1];
    		    					towerCompleted = new boolean[towersMax + 1];
    		    					editor.commit();
    		    					
    		    					rtMenu.emptyVariables();
    		    					rl.removeView(rtMenu);
    		    					rtMenu = null;
    		    					viewType = 1;
    		    					
    		    					createMenu();
    		    					
    		    					tracker.trackPageView("/reset_game_1.03");
    							}
    					});
    					alertbox.setNegativeButton("No", 
    				        new DialogInterface.OnClickListener() {
    				            public void onClick(DialogInterface dialog, int which) {
    				            }
    				        }
    				   );

    					alertbox.show();
    				}
    				// gameReset and the _Old values are updated here in the posted block, not in
    				// the loop, so the save condition stays true until this block has run.
    				gameReset = false;
	            
	            audioMusic_Old = audioMusic;
	            audioSFX_Old = audioSFX;
	            doVibrate_Old = doVibrate;
	           
	            }}});
	        }
	        }
	    }
	}
}
