/*
 * Runs a three-reel slot machine drawn on a SurfaceView: reel bitmaps scroll behind overlays, stop
 * at random times, snap to a symbol, and pay credits by the symbol mix. runSetDefaults must run
 * first, because it scales the bitmaps and builds the src/dst rectangles and flags that drawing
 * and spinning read. A touch or run3 calls restartReels, which starts a RunReels thread; that
 * thread scrolls the reels, stops them in order through checkReelSpacing, then calls checkPayouts,
 * which may start a RunPayout or RunProgressivePayout thread to count credits up. Credits, bets,
 * rectangles and flags are shared fields that these threads, the Progressive ticker and
 * updateScreen read and write without locking. RetrieveScore and SubmitScore exchange credits and
 * spins with a server over HTTP form posts.
 */
package com.evvelio.leetcom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class Game extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Canvas canvas;
	/**
	 * Decoded from resources in setupGame, then replaced with screen-scaled copies in SetDefaults.
	 */
	private Bitmap bg,reel,reel2,reel3,overlay,payOutBG,swipe,achievement1000,achievement5000;
	private int[] overLayX = new int[3];
	/**
	 * Endpoints of the horizontal line drawn across the overlays, stored as {x, y} and set in
	 * SetDefaults.
	 */
	private int[] startLine = new int[2];
	private int[] endLine = new int[2];
	private int coinsPlayedLocation,creditsLocation,winnerPaidLocation,winnerPaidLocation2,progressiveYLocation,progressiveXLocation,screenWidth,screenHeight;
	private int textYLocation,overLayY;
	/**
	 * Tick schedule for RunReels: [n][0] is the tick at which reel n starts and [n][1] the tick at
	 * which it stops. Reel 0 is started by the RunReels constructor, so [0][0] is never set.
	 */
	private int[][] moveReelNum = new int[3][2];
	/**
	 * Only [n][0] is used: the left x of reel n's destination rectangle.
	 */
	private int[][] reels = new int[3][2];
	/**
	 * Symbol under each reel's center after it stops, as set by checkReelSpacing: -1 means no
	 * valid symbol, 1 to 5 are ordinary symbols, and 6 acts as a partial wildcard and, three in a
	 * row, wins the progressive.
	 */
	private int[] reelValue = new int[3];
	/**
	 * seconds is reset to 1 by touches and payouts and advanced by the Progressive thread, which
	 * stops at 120. maxReelHeight is the wrap threshold used by spinReels.
	 */
	private int reelTotalHeight,reelHeight,reelHeightCenter,maxReelHeight,coinsPlayed,seconds = 1,reelTotalWidth,spins;
	private int credits = 1000;
	private int winnerPaid;
	/**
	 * 0 means background sound is on, 1 means it is off.
	 */
	private int sound = 0;
	/**
	 * Incremented on every checkPayouts call and reset to 0 by each RunPayout constructor, so it
	 * counts finished spins since the last win.
	 */
	private int timesLost = 0;
	/**
	 * One 0/1 flag per achievement, indexed as listed in the achievements dialog; code indexes up
	 * to 10, so the array needs 11 entries.
	 */
	private int[] achievements;
	/**
	 * Count of consecutive payouts of 150 credits or more; a smaller payout resets it.
	 */
	private int winBig = 0;
	/**
	 * Counts checkPayouts calls since a respin was triggered on reel 2.
	 */
	private int respins = 0;
	private RunReels rr;
	private static Random randomizer = new Random(System.currentTimeMillis());
	private Paint paint = new Paint(),paint2 = new Paint();
	/**
	 * Progressive jackpot shown at the top; grows by 0.1 per Progressive tick and resets to 10000
	 * after a jackpot.
	 */
	private double progressive = 10000;
	/**
	 * 0 selects the 1000-credit achievement banner; any other value selects the 5000 banner.
	 */
	private int achievementToShow;
	private Boolean reelsAreSpinning = false;
	private Boolean payoutRunning = false;
	private Boolean progressiveRunning = true;
	private Boolean wonJackpot = false;
	private Boolean isPayout = false,isPayoutShowing = false,isPaused = false,firstStartUp = false;
	private Boolean smallScreen = false;
	private Boolean achievementShow = false,respin = false;
	private float imgPercentHeight, imgPercentWidth;
	/**
	 * Per-reel moving flags; the elements are null until SetDefaults sets them to false, so
	 * spinReels and checkReelSpacing need SetDefaults to have run.
	 */
	private Boolean[] reelSpinning = new Boolean[3];
	/**
	 * Screen rectangles the reels are drawn into; they stay fixed after SetDefaults.
	 */
	private Rect[] dst = new Rect[3];
	private Progressive pg;
	private MediaPlayer mp;
	/**
	 * Window into each reel bitmap; moving its top and bottom scrolls the reel on screen.
	 */
	private Rect[] src = new Rect[3];
	private String uniqueID = "",user = "",username = "";
	private SoundManager mSoundManager = new SoundManager();
	public Surface surface;
	private Context context;
	/**
	 * Formats the progressive with exactly two decimals, for example 10000.1 as 10000.10.
	 */
	private NumberFormat formatter = new DecimalFormat("#####0.00");
	private BitmapUtils bu = new BitmapUtils();
	
    /**
     * All three constructors allocate the achievement flags before setupGame, since later code
     * indexes them directly.
     */
    public Game(Context contextGame) {
          super(contextGame);
          achievements = new int[11];
          this.context = contextGame;
          setupGame();

    }
    
    public Game(Context contextGame, AttributeSet attrs) {
        super(contextGame, attrs);
        achievements = new int[11];
        this.context = contextGame;
        setupGame();

    }
    
    public Game(Context contextGame, AttributeSet attrs, int defStyle) {
        super(contextGame, attrs, defStyle);
        achievements = new int[11];
        this.context = contextGame;
        setupGame();
    }

  
	/**
	 * Loads the bitmaps and registers for surface callbacks. Any failure is swallowed, leaving the
	 * affected bitmaps null.
	 */
	public void setupGame() { 
		try {
	
			//Set bitmaps
			setWillNotDraw(false);
			bg=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg));
			overlay=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay));
			reel=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reel));
			reel2=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reel2));
			reel3=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.reel3));
			payOutBG=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.payout));
			achievement1000=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.achievement1000));
			achievement5000=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.achievement5000));
			holder = getHolder();
			holder.setFormat(PixelFormat.RGBA_8888);
			// Registering the callback makes surfaceChanged trigger the first redraw once the
			// surface has a size.
			holder.addCallback(this);
			surface = holder.getSurface();
			mSoundManager.initSounds(context);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Wrapper class to call the setDefaults class.
	 */
	public void runSetDefaults(int w, int h) {
		try {
			// SetDefaults starts itself in its constructor; join blocks the caller until all
			// layout values are computed, so nothing draws with half-set fields. An interrupt
			// during the wait is ignored.
			new SetDefaults(w,h).join();
		} catch (InterruptedException e) {}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Redraws whenever the surface is resized or first gets a size.
		updateScreen();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
		
	 /**
	  * Return a random number between two # of numbers given.
	  */
	public static int getRandomInt(int min, int max) {
		// Both bounds are inclusive: for (10, 50), nextInt(41) gives 0 to 40, and adding 10 gives
		// 10 to 50. max must be at least min.
		return randomizer.nextInt((max - min) + 1) + min;
	}

	/**
	 * Method to move each reel up ten pixels and reset is bottom position if on the last image.
	 */
	public void spinReels() {
		// Each call shifts every moving reel's window 10 pixels toward the top of its bitmap. Once
		// the bottom reaches maxReelHeight, the window jumps back to 79% of the bitmap, so the
		// reel loops. Example with reelTotalHeight 2000 and reelHeight 400: the threshold is 500,
		// and the reset puts top at 1580 and bottom at 1980.
		int move = -10;
		for (int n=0;n<reelSpinning.length;n++) {
			if (reelSpinning[n]) {
				src[n].top += move;
				src[n].bottom += move;
				if (src[n].bottom <= maxReelHeight) {
					src[n].top = (int) (reelTotalHeight*.79);
					src[n].bottom = src[n].top + reelHeight;
				}
			}
		 }
	}
	
	/**
	 *Move reel to full icon so both top and center parts of next icon are not showen.
	 *
	 *@param RP percent place to move the reel to
	 *@param W which reel to move (0,1 or 2)
	 */
	private void moveReelToCenterIcon(double RP,int W) {
		// Places the window so the point at fraction RP of the bitmap sits in the middle of the
		// window. Example: total 2000, RP .125, reelHeight 400 gives top 250 - 200 = 50 and bottom
		// 450.
		src[W].top = (int) ((reelTotalHeight*RP) - (reelHeight/2));
		src[W].bottom = src[W].top + reelHeight;
	}
	
	/**
	 * Check each reel to make sure its at a full reel spacing distance.
	 * 
	 * @param reel	Which reel to check. reel - 0 is the first reel, 1 the second and 2 the third
	 */
	private void checkReelSpacing(int reel) {
		try {
			double reelPercent;
			// Fraction of the reel bitmap at the window's center. Example: top 100, center offset
			// 200, total 2000 gives 300/2000 = .15, which on reel 0 falls in the first band, so
			// the value becomes 3 and the reel snaps to .125.
			reelPercent = (double) (src[reel].top + reelHeightCenter) /  reelTotalHeight;
			// Marks the reel stopped before its symbol is read; each case below holds the band
			// table for that reel's own bitmap layout.
			reelSpinning[reel] = false;
			switch (reel) {
			case 0:
				if (reelPercent > .078 && reelPercent < .17) {
					//triple 7
					reelValue[reel] = 3;				
					moveReelToCenterIcon(.125,reel);
				} else if (reelPercent > .2 && reelPercent < .25) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.228,reel);
				} else if (reelPercent > .261 && reelPercent < .36) {
					//triple 7
					reelValue[reel] = 3;
					moveReelToCenterIcon(.305,reel);
				} else if (reelPercent > .36 && reelPercent < .42) {
					//free spin
					reelValue[reel] = 6;
					moveReelToCenterIcon(.418,reel);
				} else if (reelPercent >= .42 && reelPercent <= .465) {
					//invalid score
					reelValue[reel] = -1;
					moveReelToCenterIcon(.47,reel);		
				} else if (reelPercent > .48 && reelPercent < .54) {
					//Double Diamond
					reelValue[reel] = 4;
					moveReelToCenterIcon(.515,reel);
				} else if (reelPercent > .57 && reelPercent < .63) {
					//2 Bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.610,reel);
				} else if (reelPercent > .67 && reelPercent < .76) {
					//Four Stars
					reelValue[reel] = 5;
					moveReelToCenterIcon(.708,reel);
				} else if (reelPercent >= .76 && reelPercent <= .76) {
					//invalid score
					reelValue[reel] = -1;
					moveReelToCenterIcon(.77,reel);
				} else if (reelPercent > .77 && reelPercent < .85) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.810,reel);
				} else if (reelPercent > .86 && reelPercent < .92) {
					//2 Bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.899,reel);
				} else {
					// A center outside every band leaves the window where it stopped and records
					// no symbol, which checkPayouts treats as a loss.
					reelValue[reel] = -1;
				}
				// Re-derives bottom from top so the window keeps its height in every branch,
				// including the one that does not move it.
				src[reel].bottom = src[reel].top + reelHeight;
				break;
			case 1:
				if (reelPercent > .07 && reelPercent < .13) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.099,reel);
				} else if (reelPercent > .15 && reelPercent < .235) {
					//Triple Diamond
					reelValue[reel] = 3;
					moveReelToCenterIcon(.193,reel);
				} else if (reelPercent > .271 && reelPercent < .336) {
					//2 Bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.306,reel);
				} else if (reelPercent > .38 && reelPercent < .438) {
					//Double Diamond
					reelValue[reel] = 4;
					moveReelToCenterIcon(.407,reel);
				} else if (reelPercent > .48 && reelPercent < .593) {
					//2 Bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.511,reel);
				} else if (reelPercent > .55 && reelPercent < .61) {
					//free spin
					reelValue[reel] = 6;
					moveReelToCenterIcon(.607,reel);
				} else if (reelPercent >= .61 && reelPercent <= .653) {
					//invalid score
					reelValue[reel] = -1;
					moveReelToCenterIcon(.66,reel);
				} else if (reelPercent > .67 && reelPercent < .76) {
					//Four Stars
					reelValue[reel] = 5;
					moveReelToCenterIcon(.708,reel);
				} else if (reelPercent >= .76 && reelPercent <= .76) {
					//invalid score
					reelValue[reel] = -1;
					moveReelToCenterIcon(.77,reel);
				} else if (reelPercent > .782 && reelPercent < .841) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.811,reel);
				} else if (reelPercent > .855 && reelPercent < .92) {
					//Triple Diamond
					reelValue[reel] = 3;
					moveReelToCenterIcon(.894,reel);
				} else {
					reelValue[reel] = -1;
				}
				src[reel].bottom = src[reel].top + reelHeight;
				break;
				
			case 2:
				if (reelPercent > .07 && reelPercent < .13) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.099,reel);
				} else if (reelPercent > .162 && reelPercent < .227) {
					//Double Diamond
					reelValue[reel] = 4;
					moveReelToCenterIcon(.193,reel);
				} else if (reelPercent > .26 && reelPercent < .321) {
					//2 bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.29,reel);
				} else if (reelPercent > .343 && reelPercent < .435) {
					//1 bar / RESPIN
					reelValue[reel] = 1;
					moveReelToCenterIcon(.388,reel);
					// Landing in this band flags a respin and restarts the respin count;
					// checkPayouts, called right after reel 2 stops, acts on it.
					respin = true;
					respins = 0;
				} else if (reelPercent > .453 && reelPercent < .545) {
					//Triple Diamond
					reelValue[reel] = 3;
					moveReelToCenterIcon(.501,reel);
				} else if (reelPercent > .569 && reelPercent < .628) {
					//2 Bars
					reelValue[reel] = 2;
					moveReelToCenterIcon(.599,reel);
				} else if (reelPercent > .67 && reelPercent < .76) {
					//Four Stars
					reelValue[reel] = 5;
					moveReelToCenterIcon(.708,reel);
				} else if (reelPercent >= .76 && reelPercent <= .76) {
					//invalid score
					reelValue[reel] = -1;
					moveReelToCenterIcon(.77,reel);
				} else if (reelPercent > .788 && reelPercent < .84) {
					//1 bar
					reelValue[reel] = 1;
					moveReelToCenterIcon(.811,reel);
				} else if (reelPercent > .85 && reelPercent < .91) {
					//free spins
					reelValue[reel] = 6;
					moveReelToCenterIcon(.899,reel);
				} else if (reelPercent >= .91 && reelPercent <= .93) {
					//invalid score 3
					reelValue[reel] = -1;
					moveReelToCenterIcon(.848,reel);
				} else {
					reelValue[reel] = -1;
				}
				src[reel].bottom = src[reel].top + reelHeight;
				break;
			}
		} catch (Exception e) {}
	}
	
	 //Check to see if the user won, then pay them out if won
	public void checkPayouts() {
		// Reads the three reelValue entries and either restarts the reels, clears a lost bet, or
		// starts a payout thread. RunPayout multiplies the per-credit rate passed here by
		// coinsPlayed, while the jackpot pays the whole progressive. Exceptions are swallowed, but
		// seconds is still reset afterwards.
		try {
			int doubles = 0;
			Boolean userLost = false;
			// On a win, RunPayout's constructor later in this call resets the count, so reaching 5
			// or 10 means that many finished spins with no payout in between.
			timesLost++;
			if (timesLost == 5 && achievements[4] == 0) {
				// RunAchievement starts its own thread and adds 1000 credits for argument 0 or
				// 5000 for any other.
				new RunAchievement(0);
				achievements[4] = 1;
			}
			if (timesLost == 10 && achievements[5] == 0) {
				new RunAchievement(1);
				achievements[5] = 1;
			}
			// doubles counts reels showing symbol 6.
			if (reelValue[0] == 6) doubles++;
			if (reelValue[1] == 6) doubles++;
			if (reelValue[2] == 6) doubles++;
			
			if (reelValue[0] == -1 || reelValue[1] == -1 || reelValue[2] == -1) userLost = true;

			// Respin handling: with the flag set, a losing result restarts the reels with the same
			// coins, and so does a winning result on the first call after the trigger. Example:
			// reel 2 lands in the respin band, so respins is reset to 0 and then counts to 1 here;
			// a non-losing result then spins again, and the following call, now at 2, falls
			// through to pay.
			respins++;
			if (respin && userLost) {
				restartReels(false);
			} else if (respin && !userLost && respins == 1) {
				restartReels(false);
			} else if (reelValue[0] == -1 || reelValue[1] == -1 || reelValue[2] == -1) {
				// A loss drops the bet; those coins already left credits when they were played.
				coinsPlayed = 0;
			} else {
				// Reaching the payout stage ends any pending respin.
				respins = 0;
				respin = false;
				// Three of a kind. Example: three 2-bar symbols with 3 coins played gives 25 × 3 =
				// 75 credits.
				if (reelValue[0] == reelValue[1] && reelValue[1] == reelValue[2]) {
					//3 matches
					RunPayout rp;
					RunProgressivePayout rpp;
					switch (reelValue[0]) {
					case 1:
						//3 1 bars
						rp = new RunPayout(10);
						rp.start();
						break;
					case 2:
						//3 2 bars
						rp = new RunPayout(25);
						rp.start();
						break;
					case 3:
						//3 Triple 7s
						rp = new RunPayout(50);
						rp.start();
						break;
					case 4:
						//3 Double Diamonds
						rp = new RunPayout(75);
						rp.start();
						break;
					case 5:
						//3 Four Stars
						rp = new RunPayout(150);
						rp.start();
						break;
					case 6:
						//JACKPOT - 3 Free Spins
						int progressiveInt = (int)progressive;
						rpp = new RunProgressivePayout(progressiveInt);
						wonJackpot = true;
						rpp.start();
						break;
					}
				} else if (doubles == 2) {
					// With exactly two 6s, these assignments leave reelToUse on the single reel
					// that is not a 6, and its symbol sets the rate.
					int reelToUse = 0;
					if (reelValue[0] != 6) reelToUse = 0;
					if (reelValue[1] != 6) reelToUse = 1;
					if (reelValue[2] != 6) reelToUse = 2;
					 //2 Free Spins
					RunPayout rp;
					switch (reelValue[reelToUse]) {
					case 1:
						//2 & 1 bar
						rp = new RunPayout(40);
						rp.start();
						break;
					case 2:
						//2 & 2 bars
						rp = new RunPayout(100);
						rp.start();
						break;
					case 3:
						//2 & Triple 7s
						rp = new RunPayout(200);
						rp.start();
						break;
					case 4:
						//2 & Double Diamonds
						rp = new RunPayout(300);
						rp.start();
						break;
					case 5:
						//2 & Four Stars
						rp = new RunPayout(600);
						rp.start();
						break;
					}		
				} else if (doubles == 1 && (reelValue[0] == reelValue[1] || reelValue[1] == reelValue[2] || reelValue[0] == reelValue[2])) {
					 //Free Spin
					int reelToUse = 0;
					if (reelValue[0] != 6) reelToUse = 0;
					if (reelValue[1] != 6) reelToUse = 1;
					if (reelValue[2] != 6) reelToUse = 2;
					RunPayout rp;
					switch (reelValue[reelToUse]) {
					case 1:
						//1 & 1 bars
						rp = new RunPayout(20);
						rp.start();
						break;
					case 2:
						//1 & 2 bars
						rp = new RunPayout(50);
						rp.start();
						break;
					case 3:
						//1 & Triple 7s
						rp = new RunPayout(100);
						rp.start();
						break;
					case 4:
						//1 & Double Diamonds
						rp = new RunPayout(150);
						rp.start();
						break;
					case 5:
						//1 & Four Stars
						rp = new RunPayout(300);
						rp.start();
						break;
					}
				} else {
					
					RunPayout rp;
					if (reelValue[0] == -1 || reelValue[1] == -1 || reelValue[2] == -1) {
						
					} else if ((reelValue[0] == 1 || reelValue[0] == 2 || reelValue[0] == 6) && (reelValue[1] == 1 || reelValue[1] == 2 || reelValue[1] == 6) && (reelValue[2] == 1 || reelValue[2] == 2 || reelValue[2] == 6)) {
						
						//A single free spin doubles the amount paid out
						if (doubles == 1) {
							// All three reels are in the bar group {1, 2, 6}. doubles can only be
							// 0 or 1 here, because two or three 6s were handled above.
							rp = new RunPayout(10);
						} else {
							rp = new RunPayout(5);
						}
						rp.start();
					} else if ((reelValue[0] == 3 || reelValue[0] == 4 || reelValue[0] == 5 || reelValue[0] == 6) && (reelValue[1] == 3 || reelValue[1] == 4 || reelValue[1] == 5 || reelValue[1] == 6) && (reelValue[2] == 3 || reelValue[2] == 4 || reelValue[2] == 5 || reelValue[2] == 6)) {
						//A single free spin doubles the amount paid out
						if (doubles == 1) {
							// All three reels are in the group {3, 4, 5, 6}; a 6 fits either
							// group.
							rp = new RunPayout(20);
						} else {
							rp = new RunPayout(10);
						}
						rp.start();
					} else {
						//A single free spin doubles the amount paid out
						if (doubles == 1) {
							// Any other mix with no -1 still pays 1 credit per coin, or 2 with a
							// single 6.
							rp = new RunPayout(2);
						} else {
							rp = new RunPayout(1);
						}
						rp.start();
					}	
				}
			}
		} catch (Exception e) {}
		// Resetting seconds keeps the Progressive ticker running for another full period.
		seconds = 1;
	}
	
	//Restart the reels for another match attempt if the user still has credits
	public void restartReels(boolean maxCreditButton) {
		// Stops the current RunReels by clearing its loop flag and interrupting it; on the first
		// call rr is null and the resulting exception is caught.
		try {
			reelsAreSpinning = false;
			rr.interrupt();
		} catch (Exception e) {}
		try {
			reelsAreSpinning = true;
			// With true, the new thread deducts three credits itself before spinning; with false,
			// it spins on the coins already played.
			rr = new RunReels(maxCreditButton);
			rr.start();
		} catch (Exception e) {}
	}
	
	/*
	 * Method to show all onscreen popups
	 * 
	 * @param textToShow - The string of text to be displayed in the popup
	 */
	private void showToastPopup(String textToShow) {
		try {
			// Toast needs a thread with a Looper, which is why the HTTP threads prepare one; any
			// failure here is swallowed.
			Toast toast = Toast.makeText(context, textToShow, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {}
	}
	
	/**
	 * Return user current credits
	 */
	public int getCredits() {
		return credits;
	}
	
	/**
	 * Set user current credits
	 */
	public void setCredits(int credits) {
		this.credits = credits;
	}
	
	public void setSpins(int spins) {
		this.spins = spins;

	}
	
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	public String getUniqueID() {
		return uniqueID;
	}
	
	/**
	 * Submit score to the server.
	 */
	public void submitScore(String username) {
		SubmitScore ss = new SubmitScore(username);
		ss.start();
	}
	
	/**
	 * Restore user credits from server based on current user ID
	 */
	public void retrieveScore() {
		RetrieveScore rs = new RetrieveScore();
		rs.start();
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setProgressive(String progr) {
		// A non-numeric string throws NumberFormatException to the caller.
		progressive = Double.parseDouble(progr);
	}
	
	public String getProgressive() {
		return String.valueOf(progressive);
	}
	
	/**
	 * Stop all sounds from playing.
	 */
	public void stopSounds() {
		// Needs startSound to have created the player; otherwise mp is null.
		mp.pause();
	}
	
	/**
	 * Start all sounds.
	 */
	public void startSounds() {
		//Only start the sound back up if its not disabled
		if (sound == 0) mp.start();
	}
	
	public void progressiveStop() {
		progressiveRunning = false;
	}
	
	public void progressiveStart() {
		progressiveRunning = true;
		// Each call starts a new Progressive thread; onTouchEvent only calls it when the ticker
		// has stopped.
		pg = new Progressive();
		pg.start();
	}
	
	public void swipeDown() {
		isPayoutShowing = true;
		updateScreen();
	}
	
	public void swipeUp() {
		isPayoutShowing = false;
		updateScreen();
	}
	
	public String getObscuredCredits() {
		String creds = String.valueOf(credits);
		str_replace(creds,"1","9");
		str_replace(creds,"2","1");
		str_replace(creds,"3","3");
		str_replace(creds,"4","2");
		str_replace(creds,"5","7");
		str_replace(creds,"6","5");
		str_replace(creds,"7","6");
		str_replace(creds,"8","4");
		str_replace(creds,"9","");
		str_replace(creds,"0","8");
		return creds;
	}

	/**
	 * Returns a copy of the third argument with every occurrence of the first replaced by the
	 * second, scanning again from the same position after each replacement. Example: ("ab", "x",
	 * "cabab") gives "cxx".
	 */
	public String str_replace(String search,String rep, String mainStr){
	    StringBuffer result = new StringBuffer( mainStr );
	    int pos = 0;
	    for( ;( pos=result.indexOf( search, pos ) ) != -1 ; ) {
	        result.replace( pos, pos+search.length(), rep );
	    }
	    return result.toString();
	}
	
	public void updateSound() {
		try {
			// Toggles sound: turning it off stops the player, and turning it on builds a fresh
			// player through startSound, since a stopped MediaPlayer is not restarted here.
			if (sound == 0) {
				sound = 1;
				try {
					mp.stop();
				} catch (Exception e) {}
				showToastPopup("Background sound disabled");
			} else {
				sound = 0;
				startSound();
				showToastPopup("Background sound enabled");
			}
		} catch (Exception e) {}
	}
	
	public void setSound(int sound) {
		this.sound = sound;
	}
	
	public void startSound() {
		//Only start the sound back up if its not disabled
		if (sound == 0) {
			// A new looping player is created on each call while sound is enabled.
			mp = MediaPlayer.create(context, R.raw.whitenoise);
			mp.start();
			mp.setLooping(true);
		}
	}
	
	public int getSound() {
		return sound;
	}
	
	public void setIsPaused(boolean paused) {
		isPaused = paused;
	}
	
	public void setFirstStartUp() {
		swipe=Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.swipe));
		// Scales with the factors from SetDefaults, so this must run after runSetDefaults; before
		// that the factors are 0.
		swipe = bu.resizeBitmap(swipe,imgPercentWidth,imgPercentHeight);
		firstStartUp = true;
	}
	
	public void removeFirstStartUp() {
		firstStartUp = false;
	}
	
	public void setAchievements(int[] acheive) {
		// Keeps the caller's array itself, so later unlocks write into it; it needs at least 11
		// entries.
		achievements = acheive;
	}
	
	public int[] getAchievements() {
		return achievements;
	}
	
	public int getSpins() {
		return spins;
	}
	
	public void cleanup() {
		try {
			// Stops the background player and drops the sound manager; a null player throws, and
			// the exception is ignored.
			mp.stop();
			mp = null;
			mSoundManager = null;
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every touch restarts the progressive timeout, and restarts the ticker if it timed out,
		// except while a jackpot payout runs, since that payout restarts it itself.
		seconds = 1;
		if (!wonJackpot && !progressiveRunning) {
			try {
				progressiveStart();
			} catch (Exception e1) {}
		}
		// Input is ignored while the swipe hint is shown or the jackpot is being paid.
		if (firstStartUp || wonJackpot) {
			return false;
		}
		// Returning false from ACTION_DOWN means Android sends no further events for the gesture,
		// so only presses are handled.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if (reelsAreSpinning || isPayout || isPayoutShowing) {
					return false;
				}
				// Converts the touch to screen fractions; buttons live in the bottom 30%. Example:
				// x 400 on an 800-wide screen gives .5, the run-3 button.
				float touchX = e.getX() / screenWidth;
				float touchY = e.getY() / screenHeight;
				if (touchY > .7) {
					if (touchX > .425 && touchX <.61) {
						//Run 3 button
						credits = credits + coinsPlayed;
						coinsPlayed = 0;
						if (coinsPlayed < 3 && credits >= (3 - coinsPlayed)) {
							restartReels(true);
							mSoundManager.playSound(3);
						}
					} else if (touchX > .23 && touchX < .4) {
						//Spin wheels
						if (coinsPlayed > 0) restartReels(false);
					} else if (touchX > .12 && touchX < .23) {
						//Add credit to be played
						if (coinsPlayed < 3 && credits >= 1) {
							mSoundManager.playSound(2);
							coinsPlayed++;
							credits--;
						}
					} else if (touchX < .1) {
						//Open achievements popup
		    	        	Dialog dialog = new Dialog(context);
		    	            dialog.setContentView(R.layout.achievements);
		    	            dialog.setTitle("Achievements List");
		    	            dialog.setCancelable(true);
		    				
		    				try {
		    					int resID;
		    					CheckBox checkBox;
		    					for (int i=0;i<achievements.length;i++) {
		    						// Check boxes are looked up by the ids achievement0 to
		    						// achievement10; a missing id yields a null view, and the
		    						// resulting exception is logged, ending the loop early.
		    						resID = getResources().getIdentifier("achievement"+i, "id", "com.evvelio.leetcom");
			    					checkBox = dialog.findViewById(resID);
			    					switch (i) {
			    					case 0:
			    						checkBox.setText("Welcome: Completed your first spin");
			    						break;
			    					case 1:
			    						checkBox.setText("Night Owl: Play between 2am-4am");
			    						break;
			    					case 2:
			    						checkBox.setText("Lunch Time: Play between 12pm-1pm");
			    						break;
			    					case 3:
			    						checkBox.setText("Hit 3 Triple 7's while playing only 1 credit");
			    						break;
			    					case 4:
			    						checkBox.setText("Unlucky: Didn't win anything 5 times in a row");
			    						break;
			    					case 5:
			    						checkBox.setText("Super Unlucky: Didn't win anything 10 times in a row");
			    						break;
			    					case 6:
			    						checkBox.setText("Big Winner: Win more then 150 credits 3 times in a row");
			    						break;
			    					case 7:
			    						checkBox.setText("Player: Complete 1,000 spins");
			    						break;
			    					case 8:
			    						checkBox.setText("Motivated: Complete 5,000 spins");
			    						break;
			    					case 9:
			    						checkBox.setText("Dedication: Complete 10,000 spins");
			    						break;
			    					case 10:
			    						checkBox.setText("Insane: Complete over 25,000 spins");
			    						break;
			    					}
			    					if (achievements[i] == 1) checkBox.setChecked(true);
		    					}
		    				} catch (Exception e1) {
		    					Log.e("ERR",e1.toString());
		    				}
		    				
		    	            dialog.show();
					}
				}
			} catch (Exception e1) {}
		}
		return false;
	}
	
	public void run3() {
		try {
			// Same action as the run-3 button, for callers outside touch handling; it skips when
			// reels spin or a payout runs.
			if (reelsAreSpinning || isPayout) return;
			credits = credits + coinsPlayed;
			coinsPlayed = 0;
			if (coinsPlayed < 3 && credits >= (3 - coinsPlayed)) {
				mSoundManager.playSound(3);
				restartReels(true);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Update screen with correct reels at the correct number.
	 */
	private void updateScreen() {
		// Draws one frame. It is called from the surface callback and from the payout, progressive
		// and achievement threads.
		if (isPaused) return;
		try {
			// lockCanvas returns null before the surface exists; drawing then throws and is
			// swallowed, and the unlock failure is logged.
			canvas = holder.lockCanvas();
			if (!isPayoutShowing) {
				//Draw the background image
				canvas.drawBitmap(bg, 0,0, null);
				//Draw all 3 reels
				canvas.drawBitmap(reel, src[0], dst[0], null);
				canvas.drawBitmap(reel2, src[1], dst[1], null);
				canvas.drawBitmap(reel3, src[2], dst[2], null);
				//Draw each overlay
				canvas.drawBitmap(overlay, overLayX[0], overLayY, null);
				canvas.drawBitmap(overlay, overLayX[1], overLayY, null);
				canvas.drawBitmap(overlay, overLayX[2], overLayY, null);
				//Draw the line on overlay
				canvas.drawLine(startLine[0], startLine[1], endLine[0], endLine[1], paint);
				//Draw corresponding credits information on every update
				canvas.drawText(String.valueOf(coinsPlayed),coinsPlayedLocation + paint.getTextSize(),textYLocation , paint);
				canvas.drawText(String.valueOf(credits),creditsLocation + paint.getTextSize(),textYLocation , paint);
				if (!smallScreen) canvas.drawText(String.valueOf(winnerPaid),winnerPaidLocation + paint.getTextSize(),textYLocation , paint);
				else canvas.drawText(String.valueOf(winnerPaid),winnerPaidLocation2,textYLocation , paint);
				canvas.drawText("$"+formatter.format(progressive),progressiveXLocation + paint2.getTextSize(),progressiveYLocation , paint2);
			} else {			
				//Show the payout status as you swipe down
				canvas.drawBitmap(payOutBG, 0,0, null);
			}
			// The swipe hint and the achievement banner are drawn last, over either screen.
			if (firstStartUp) canvas.drawBitmap(swipe, 0,0, null);
			
			if (achievementShow) {
				if (achievementToShow == 0) canvas.drawBitmap(achievement1000, 0,0, null);
				else canvas.drawBitmap(achievement5000, 0,0, null);
			}
		 } catch (Exception e) {
		}
		 try {
			 //Unlock canvas
	   		 holder.unlockCanvasAndPost(canvas);
		 } catch (Exception e) {
			Log.e("ERROR",e.toString());
		}
   	}
	
	/**
	 * RunReels
	 * 
	 * Thread class that runs the reels to display on screen.
	 */
	public class RunReels extends Thread {
		/**
		 * Thread for one spin. The constructor sets the schedule and the run loop advances one
		 * tick roughly every 5 ms until the third reel stops.
		 */
		boolean maxCreditButton = false;
		
		 public RunReels(boolean maxCredit) {
			try {
				// The first spin ever unlocks achievement 0 (+1000 credits).
				if (achievements[0] == 0) {
					new RunAchievement(0);
					achievements[0] = 1;
				}
				maxCreditButton = maxCredit;
				//Set spin speed
				moveReelNum[1][0] = getRandomInt(10,50);
				moveReelNum[2][0] = moveReelNum[1][0] + getRandomInt(10,50);
				moveReelNum[0][1] = getRandomInt(175,225);
				moveReelNum[1][1] = moveReelNum[0][1] + getRandomInt(75,100);
				moveReelNum[2][1] = moveReelNum[1][1] + getRandomInt(50,100);
				winnerPaid = 0;
				reelSpinning[0] = true;
			} catch (Exception e) {}
		 }
		
		 @Override
		 public void run() {
			// A max bet takes one credit per 233 ms so the counters visibly tick. Spin-count
			// achievements are checked only on this path.
			if (maxCreditButton) {
				try {
					for (int i=0; i<3;i++) {
						credits--;
						coinsPlayed++;
						sleep(233);
					}
					spins++;
					if (spins >= 1000 && achievements[7] == 0) {
						new RunAchievement(0);
						achievements[7] = 1;
					}
					if (spins >= 5000 && achievements[8] == 0) {
						new RunAchievement(0);
						achievements[8] = 1;
					}
					if (spins >= 10000 && achievements[9] == 0) {
						new RunAchievement(0);
						achievements[9] = 1;
					}
					if (spins >= 25000 && achievements[10] == 0) {
						new RunAchievement(1);
						achievements[10] = 1;
					}
					mSoundManager.playLoopedSound(4);
				} catch (InterruptedException e) {}
			} else {
				try {
					mSoundManager.playLoopedSound(4);
					reelsAreSpinning = true;
				} catch (Exception e) {}
			}
			// This local tick counter hides the seconds field, which the Progressive thread uses.
			int seconds = 0;
		    while (reelsAreSpinning) {
				if (seconds == moveReelNum[1][0]) {
			 		reelSpinning[1] = true;
			 	} else if (seconds == moveReelNum[2][0]) {
			 		reelSpinning[2] = true;
			 	} else if (seconds == moveReelNum[0][1]) {
			 		mSoundManager.playSound(1);
			 		reelSpinning[0] = false;
			 		checkReelSpacing(0);
			 	} else if (seconds == moveReelNum[1][1]) {
			 		mSoundManager.playSound(1);
			 		reelSpinning[1] = false;
			 		checkReelSpacing(1);
			 	} else if (seconds == moveReelNum[2][1]) {
			 		mSoundManager.playSound(1);
			 		mSoundManager.stopSound();
			 		reelSpinning[2] = false;
			 		reelsAreSpinning = false;
			 		// rr is this thread here, since restartReels stored it; checkReelSpacing(2)
			 		// must run before checkPayouts so reelValue[2] is set.
			 		rr.interrupt();
			 		checkReelSpacing(2);
			 		checkPayouts();
			 		//This spin is done; a respin runs in a new thread that needs reelsAreSpinning left set
			 		return;
			 	}
				spinReels();
				seconds++;
				try {
					// An interrupt from restartReels ends the loop.
					sleep(5);
				} catch (InterruptedException e) {
					reelsAreSpinning = false;
				}
		    }
		 }
	}
	
	/**
	 * AlignReels
	 * 
	 * Thread to move the requested reel if it is stoped between two icons.
	 * Stops once it has been aligned.
	 * 
	 * reel 0 - first reel
	 * reel 1 - second reel
	 * reel 2 - last reels
	 */
	class AlignReels extends Thread {
		private int reel = 0;
		AlignReels (int r) {
			reel = r;
		 }
		 
		 @Override
		 public void run() {
			 while (reelValue[reel] == -1) {
				   src[reel].top -= 2;
				   src[reel].bottom -= 2;
				   if (src[reel].bottom <= maxReelHeight) {
					   src[reel].top = (int) (reelTotalHeight*.79);
					   src[reel].bottom = src[reel].top + reelHeight;
				   }
				   checkReelSpacing(reel);
					try {
						sleep(50);
					} catch (InterruptedException e) {}
			 }
			 if (reelValue[0] == -1 || reelValue[1] == -1 || reelValue[2] == -1) return;
			 try {
				 sleep(100);
			 } catch (InterruptedException e) {}
			 //Sleeps a bit longer before checking to allow for any aligning.
			 checkPayouts();
		 }
	}
	
	public class RunPayout extends Thread {
		int payoutAmount = 0;
		int paidOut = 0;
		
		RunPayout(int payForEachCredit) {
			// A single coin paid at the 150 rate unlocks achievement 3 (+5000 credits).
			if (coinsPlayed == 1 && payForEachCredit == 150 && achievements[3] == 0) {
				new RunAchievement(1);
				achievements[3] = 1;
			}
			timesLost = 0;
			// isPayout blocks touches and run3 until the count-up ends.
			isPayout = true;
			payoutRunning = true;
			mSoundManager.playLoopedSound(5);
			// Example: 2 coins at 75 per coin gives 150, which counts toward the three-big-wins
			// achievement.
			payoutAmount = coinsPlayed * payForEachCredit;
			if (payoutAmount >= 150) {
				winBig++;
				if (winBig == 3 && achievements[6] == 0) {
					new RunAchievement(1);
					achievements[6] = 1;
				}
			} else winBig = 0;
		}
		
		@Override
		 public void run() {
			// Moves one credit per pass into credits and winnerPaid; continue re-tests the flag,
			// which ends the loop.
			while (payoutRunning) {
				paidOut++;
				credits++;
				winnerPaid++;
				
				if (paidOut >= payoutAmount) {
					payoutRunning = false;
					coinsPlayed = 0;
					continue;
				}
				
				// Pacing by size: up to 20 credits at 100 ms each, 21 to 200 at 50 ms, 201 to 1799
				// at 25 ms, and 1800 or more with no sleep, redrawing on every fifth credit.
				if (payoutAmount <= 20) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						payoutRunning = false;
					}
				} else if (payoutAmount > 200 && payoutAmount < 1800) {
					try {
						sleep(25);
					} catch (InterruptedException e) {
						payoutRunning = false;
					}
				} else if (payoutAmount >= 1800) {
					if (paidOut % 5 == 1) updateScreen();
				} else {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						payoutRunning = false;
					}
				}
			}
			mSoundManager.stopSound();
			isPayout = false;
		}
	}
	
	public class RunProgressivePayout extends Thread {
		int payoutAmount = 0;
		int paidOut = 0;
		int divider = 0;
		
		/**
		 * Pays the jackpot in steps of one thousandth, so about 1000 redraws at 5 ms regardless of
		 * size; integer division drops the remainder.
		 */
		RunProgressivePayout(int payForEachCredit) {
			try {
				isPayout = true;
				payoutAmount = payForEachCredit;
				divider = payForEachCredit / 1000;
				payoutRunning = true;
				// Freezes the jackpot display while it is paid.
				progressiveStop();
				mSoundManager.playLoopedSound(5);
				
			} catch (Exception e) {}
		}
		
		@Override
		 public void run() {
			while (payoutRunning) {
				paidOut = (paidOut + divider);
				credits = credits + divider;
				winnerPaid = winnerPaid + divider;
				if (paidOut >= payoutAmount) {
					payoutRunning = false;
					coinsPlayed = 0;
				} else {
					try {
						updateScreen();
						sleep(5);
					} catch (Exception e) {}
				}
			}
			// Shows the exact jackpot, then reseeds the progressive at 10000 and restarts its
			// ticker before releasing input.
			winnerPaid = payoutAmount;
			mSoundManager.stopSound();
			progressive = 10000;
			progressiveStart();
			wonJackpot = false;
			isPayout = false;
		}
	}
	
	/**
	 * Set default values for all global variables
	 */
	class SetDefaults extends Thread {
		int w;
		int h;
		/**
		 * Widths of 480 or less use the alternate winnerPaid position. The thread starts itself,
		 * and runSetDefaults joins it.
		 */
		SetDefaults(int screenWidth,int screenHeight) {
			w = screenWidth;
			h = screenHeight;
			if (screenWidth <= 480) smallScreen = true;
			start();
		}
		
		 @Override
		 public void run() {
	    	   try {
					// Reads the unscaled reel size first; both values are re-read after scaling.
					reelTotalHeight = reel.getHeight();
					reelTotalWidth = reel.getWidth();
					
					//Set all defaults for text views
					paint.setColor(Color.rgb(205, 12, 28));
					paint.setStrokeWidth(3);
					paint.setTextAlign(Paint.Align.LEFT);
					
					paint2.setColor(Color.rgb(205, 12, 28));
					
					reelSpinning[0] = false;
					reelSpinning[1] = false;
					reelSpinning[2] = false;
					
					//Get screen height for ratioing
					screenWidth = w;
					screenHeight = h;
					
					//Find the percent the new image is smaller then the original image to keep all graphic look consistent with any resolution
					imgPercentWidth = ((float)w / bg.getWidth());
			        imgPercentHeight = ((float)h / bg.getHeight());
			        //Resize each bitmap to the new size
			        bg = bu.resizeBitmap(bg, imgPercentWidth, imgPercentHeight);
			        overlay = bu.resizeBitmap(overlay, imgPercentWidth, imgPercentHeight);
			        reel = bu.resizeBitmap(reel, imgPercentWidth, imgPercentHeight);
			        reel2 = bu.resizeBitmap(reel2, imgPercentWidth, imgPercentHeight);
			        reel3 = bu.resizeBitmap(reel3, imgPercentWidth, imgPercentHeight);
					payOutBG = bu.resizeBitmap(payOutBG, imgPercentWidth, imgPercentHeight);
					achievement1000 = bu.resizeBitmap(achievement1000, imgPercentWidth, imgPercentHeight);
					achievement5000 = bu.resizeBitmap(achievement5000, imgPercentWidth, imgPercentHeight);

			        reelTotalHeight = reel.getHeight();
					reelTotalWidth = reel.getWidth();
					// The lowest 25% of the reel bitmap is the wrap zone for spinReels and the
					// lower bound for random start positions.
					maxReelHeight = (int)(reelTotalHeight * .25);
					
					//Set paint options to work with custom font
					paint.setTextSize((int) (h*.06));
					paint.setAntiAlias(true);
		        	paint.setTypeface(Typeface.createFromAsset(Game.this.getContext().getAssets(),"DS-DIGII.TTF"));
					paint.setTextAlign(Paint.Align.RIGHT);
					
					paint2.setTextSize((int) (h*.07));
					paint2.setAntiAlias(true);
		        	paint2.setTypeface(Typeface.createFromAsset(Game.this.getContext().getAssets(),"DS-DIGII.TTF"));
					paint2.setTextAlign(Paint.Align.RIGHT);
					
					//Calulate the start and end of the line on the top overlay and reposition it to a new location
					startLine[0] = (int) (w*.12);
					startLine[1] = (int) (h*.37);
					endLine[0] = (int) (w*.95);
					endLine[1] = (int) (h*.37);
					
					//Calulate the height of all credit text views
					textYLocation = (int) (h * .72);
					progressiveYLocation = (int) (h * .10);
					
					//Calulate the X location of each text view
					coinsPlayedLocation = (int) (w*.03);
					creditsLocation = (int) (w*.18);
					winnerPaidLocation = (int) (w*.32);
					winnerPaidLocation2 = (int) (w*.28);
					progressiveXLocation = (int) (w*.9);
					
					//Update values to corresponding % of screen
					reels[0][0] = (int) (w*.145);
					reels[1][0] = (int) (w*.44);
					reels[2][0] = (int) (w*.740);
					
					//Update values to corresponding % of screen
					overLayX[0] = (int) (w*.123);
					overLayX[1] = (int) (w*.413);
					overLayX[2] = (int) (w*.713);
					overLayY = (int) (h*.133);
					
					//Set reel Height based on percent of % of screen
					reelHeight = (int) (h*.461);
					reelHeightCenter = reelHeight/2;
				   
					//Create a base rectangle for each reel
					dst[0] = new Rect(reels[0][0], overLayY, (reels[0][0]+reelTotalWidth),(overLayY+reelHeight));
					dst[1] = new Rect(reels[1][0], overLayY, (reels[1][0]+reelTotalWidth),(overLayY+reelHeight));
					dst[2] = new Rect(reels[2][0], overLayY, (reels[2][0]+reelTotalWidth),(overLayY+reelHeight));
					
					//Create base source rectangle for each reel
					src[0] = new Rect(0,0,reelTotalWidth,reelHeight);
					// Each reel starts at a random top between 25% and 79% of its bitmap, the same
					// band spinReels loops within.
					src[0].top = getRandomInt(maxReelHeight,(int) (reelTotalHeight*.79));
					src[0].bottom = src[0].top + reelHeight;
				 
					src[1] = new Rect(0,0,reelTotalWidth,reelHeight);
					src[1].top = getRandomInt(maxReelHeight,(int) (reelTotalHeight*.79));
					src[1].bottom = src[1].top + reelHeight;
				 	
					src[2] = new Rect(0,0,reelTotalWidth,reelHeight);
					src[2].top = getRandomInt(maxReelHeight,(int) (reelTotalHeight*.79));
					src[2].bottom = src[2].top + reelHeight;
					
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour clock
					
					//Check for achievements that are checked every time the application starts.
					if (hour >= 2 && hour <= 4 && achievements[1] == 0) {
						new RunAchievement(0);
						achievements[1] = 1;
					}
					if (hour >= 12 && hour <= 13 && achievements[2] == 0) {
						new RunAchievement(0);
						achievements[2] = 1;
					}
	    	   } catch (Exception e) {}
		 }
	}
	
	/**
	 * RetrieveScore
	 * 
	 * Retrieve credits and spins from host.
	 */
	public class RetrieveScore extends Thread {
		String text = "";
		RetrieveScore() {
			// Runs on the creating thread before start.
			showToastPopup("Grabbing credits from server...");
		}
		
		@Override
		 public void run() {
			// Looper.prepare lets showToastPopup work on this thread; Looper.loop at the end keeps
			// the thread processing those messages.
			Looper.prepare();
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost("http://www.slotsserver.example/android/scoreToDB.php");
		    try {
		        // Form fields ask the server to retrieve the stored record for this device ID.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		        nameValuePairs.add(new BasicNameValuePair("game", "0"));
		        nameValuePairs.add(new BasicNameValuePair("retrieve", "1"));
		        nameValuePairs.add(new BasicNameValuePair("deviceID", uniqueID));
		  
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        HttpResponse response = httpclient.execute(httppost);
		        InputStream is = response.getEntity().getContent();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        ByteArrayBuffer baf = new ByteArrayBuffer(20);
		        int current = 0;
		        // Reads the whole response body one byte at a time into a growable buffer.
		        while((current = bis.read()) != -1){
		            baf.append((byte)current);
		        }
		        text = new String(baf.toByteArray());
		        //Split up the credits and spins sent back from the server
		        String[] tokens = text.split(",");
		        credits = Integer.parseInt(tokens[0]);
		        spins = Integer.parseInt(tokens[1]);
		    } catch (Exception e) {
		    	text = "Retrieval Failed";
		    }
		    if (!"Retrieval Failed".equals(text)) showToastPopup("Credits have been restored");
		    else showToastPopup("Retrieval Failed");
		    Looper.loop();
		 }
	}
	
	/**
	 * RunAchievement
	 * 
	 * Thread class that runs achievements to display on screen.
	 */
	public class RunAchievement extends Thread {
		
		 /**
		  * Adds 1000 credits for gift 0, or 5000 otherwise, and starts its own thread to show the
		  * matching banner.
		  */
		 RunAchievement(int gift) {
			achievementToShow = gift;
			if (gift == 0) credits = credits + 1000;
			else credits = credits + 5000;
			start();
		 }
		 
		 @Override
		 public void run() {
			// The banner is drawn once here and stays on later redraws by other threads for about
			// 3 seconds, until the flag is cleared.
			achievementShow = true;
			updateScreen();
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				achievementShow = false;
			}
			achievementShow = false;
		 }
	}
	
	/**
	 * Progressive
	 * 
	 * Thread class that updates information on progressive text view on screen.
	 */
	public class Progressive extends Thread {
		/**
		 * Counts ticks toward the next advance of the shared seconds field.
		 */
		int runs = 0;
		
		@Override
		 public void run() {
			while (progressiveRunning) {
				// Each tick adds 0.1, so 20 ticks raise the jackpot by 2.00.
				progressive = progressive + .1;
				try {
					sleep(5);
				} catch (InterruptedException e) {
					progressiveRunning = false;
				}
				updateScreen();
				runs++;
				// Every 20 ticks advance seconds; at 120 the ticker stops, after about 2400 ticks
				// with no touch or payout to reset seconds.
				if (runs == 20) {
					seconds++;
					runs = 0;
					if (seconds == 120) {
						progressiveRunning = false;
						seconds = 0;
					}
				}
			}
		 }
	}
	
	/**
	 * SubmitScore
	 * 
	 * Submit score to host.
	 */
	public class SubmitScore extends Thread {
		String text = "";
		/**
		 * Overwrites the shared username field before the thread starts.
		 */
		SubmitScore(String user) {
			showToastPopup("Sending score to server...");
			username = user;
		}
		
		@Override
		 public void run() {
			Looper.prepare();
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost("http://www.slotsserver.example/android/scoreToDB.php");
		    try {
		        // Posts the device ID, the credits string from getObscuredCredits, the game id,
		        // the user and username fields, and the spin count under the key xyz.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		        nameValuePairs.add(new BasicNameValuePair("deviceID", uniqueID));
		        nameValuePairs.add(new BasicNameValuePair("score", getObscuredCredits()));
		        nameValuePairs.add(new BasicNameValuePair("game", "0"));
		        nameValuePairs.add(new BasicNameValuePair("user", user));
		        nameValuePairs.add(new BasicNameValuePair("xyz", String.valueOf(spins)));
		        nameValuePairs.add(new BasicNameValuePair("username", username));

		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        HttpResponse response = httpclient.execute(httppost);
		        InputStream is = response.getEntity().getContent();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        ByteArrayBuffer baf = new ByteArrayBuffer(20);
		        int current = 0;
		        // The response is read fully into text; errors are swallowed, and Looper.loop
		        // keeps the thread alive for toast messages.
		        while((current = bis.read()) != -1){
		            baf.append((byte)current);
		        }
		        text = new String(baf.toByteArray());
		    } catch (Exception e) {
		    }
		    Looper.loop();
		 }
	}
}
