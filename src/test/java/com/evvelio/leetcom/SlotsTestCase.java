/*
 * Base for the Slots tests under Robolectric. Each test builds a Slots activity through its
 * lifecycle, takes its private game field, and drives it with synthetic touches and menu picks
 * given as fractions of the screen. Private state is read and written by reflection through get
 * and set. Spins, the meter and network results are awaited by polling with waitFor rather than
 * returned. close tears the activity down after every test and may also be called mid-test to
 * restart it.
 */
package com.evvelio.leetcom;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts Slots as Android does and reaches into the Game that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SlotsTestCase {
	protected ActivityController<Slots> controller;
	protected Slots slots;
	protected Game game;
	
	/**
	 * Gives every data source a 1000 ms clip with no preparation delay, so MediaPlayer.create can
	 * load the background sound.
	 */
	@Before
	public void knowTheMedia() {
		//The host's part: MediaPlayer.create finds the background sound
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
	
	@After
	public void close() {
		// The controller is null when a test never started Slots; pause, stop and destroy take the
		// lifecycle back down in order.
		if (controller != null) controller.pause().stop().destroy();
	}
	
	protected void startSlots() {
		// setup() runs create, start and resume, so Slots is visible and ready for touches.
		controller = Robolectric.buildActivity(Slots.class).setup();
		slots = controller.get();
		game = get(slots, "game");
	}
	
	/**
	 * Start Slots and swipe the first start-up hint away.
	 */
	protected void startPlaying() {
		startSlots();
		// An upward swipe clears the first start-up hint, which otherwise swallows taps.
		swipe(.6, .2);
	}
	
	protected void restartSlots() {
		close();
		startSlots();
	}
	
	/**
	 * Pick the options menu item of that title.
	 */
	protected void menu(String title) {
		// A fresh menu is built on each call. Items are matched by title, and nothing is selected
		// if no title matches.
		Menu menu = new RoboMenu(slots);
		slots.onCreateOptionsMenu(menu);
		for (int i=0;i<menu.size();i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle())) slots.onOptionsItemSelected(item);
		}
	}
	
	protected void touch(int action, double x, double y) {
		int w = slots.getResources().getDisplayMetrics().widthPixels;
		int h = slots.getResources().getDisplayMetrics().heightPixels;
		// Fractions become pixels: on a 480-pixel width, x = .15 gives 72.
		slots.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (x * w), (float) (y * h), 0));
	}
	
	protected void tap(double x, double y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
	
	protected void swipe(double fromY, double toY) {
		touch(MotionEvent.ACTION_DOWN, .7, fromY);
		// Every swipe runs at 70% of the width, with one move halfway between the start and end
		// heights.
		touch(MotionEvent.ACTION_MOVE, .7, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_UP, .7, toY);
	}
	
	/**
	 * Achievements already earned award no credits, so the credits can be counted.
	 */
	protected void earnAllAchievements() {
		game.setAchievements(new int[] {1,1,1,1,1,1,1,1,1,1,1});
	}
	
	protected boolean isPlaying() {
		MediaPlayer mp = get(game, "mp");
		// A null mp counts as not playing.
		return mp != null && mp.isPlaying();
	}
	
	protected double progressive() {
		return Double.parseDouble(game.getProgressive());
	}
	
	/**
	 * Wait for the reels and the payout to end.
	 */
	protected void waitForSpin() throws Exception {
		// The spin counts as over only when the reels stop, the payout ends and coinsPlayed is
		// back to 0.
		waitFor(() -> !(Boolean) get(game, "reelsAreSpinning") && !(Boolean) get(game, "isPayout") && (int) get(game, "coinsPlayed") == 0);
	}
	
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks first, so a condition that already holds returns at once. Otherwise it polls
		// every 20 ms and fails with "timed out" after 30 seconds; exceptions from the condition
		// propagate.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object object, String name) {
		try {
			// getDeclaredField sees only fields declared by the object's own class, not inherited
			// ones, and a missing name becomes an AssertionError that fails the test.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// The cast is unchecked: T comes from the caller's target type, so a wrong type fails
			// at the caller with a ClassCastException. An (int) cast unboxes an Integer.
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	
	protected static void set(Object object, String name, Object value) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// Field.set unwraps boxed values for primitive fields, so set(game, "coinsPlayed", 1)
			// works; the value must still match the field's type.
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
