/*
 * Covers Slots from start-up to shutdown: the layout scaled to the display, the first-run swipe
 * hint, swiping between payouts and reels, the menu's bet max and sound toggle, pause and resume,
 * and state kept across a restart. Music is checked through isPlaying, and the progressive meter
 * through its rising value.
 */
package com.evvelio.leetcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;

public class SlotsTest extends SlotsTestCase {
	
	@Test
	public void startLaysOutTheGameAndStartsSoundAndProgressive() throws Exception {
		startSlots();
		int w = slots.getResources().getDisplayMetrics().widthPixels;
		int h = slots.getResources().getDisplayMetrics().heightPixels;
		Bitmap bg = get(game, "bg");
		assertEquals(w, bg.getWidth());
		assertEquals(h, bg.getHeight());
		// Layout values are fractions of the display height, truncated to int; for a height of 800
		// pixels they would be 576 and 368.
		assertEquals((int) (h * .72), (int) get(game, "textYLocation"));
		assertEquals((int) (h * .461), (int) get(game, "reelHeight"));
		Rect[] src = get(game, "src");
		assertNotNull(src[2]);
		assertTrue(isPlaying());
		double start = progressive();
		// The progressive meter must rise on its own after start-up.
		waitFor(() -> progressive() > start);
	}
	
	@Test
	public void swipeDownShowsThePayoutsAndSwipeUpTheReels() {
		startPlaying();
		// Swiping down from 20% to 80% of the height shows the payout table, and a tap on the bet
		// spot is ignored while it shows.
		swipe(.2, .8);
		assertTrue(get(game, "isPayoutShowing"));
		tap(.15, .8);
		assertEquals(0, (int) get(game, "coinsPlayed"));
		swipe(.8, .2);
		assertFalse(get(game, "isPayoutShowing"));
	}
	
	@Test
	public void firstRunShowsTheSwipeHintUntilASwipe() {
		startSlots();
		assertTrue(get(game, "firstStartUp"));
		// While the hint shows, a tap on the bet spot does nothing.
		tap(.15, .8);
		assertEquals(0, (int) get(game, "coinsPlayed"));
		swipe(.6, .2);
		assertFalse(get(game, "firstStartUp"));
		// The cleared flag must be saved, since a new Slots reads it back.
		restartSlots();
		assertFalse(get(game, "firstStartUp"));
	}
	
	@Test
	public void menuBetsMaxAndTurnsTheSoundOffAndOn() throws Exception {
		startPlaying();
		menu("Bet Max");
		waitFor(() -> game.getSpins() == 1);
		menu("Sound");
		// A sound setting of 1 goes with the music off, and 0 with it on.
		assertEquals(1, game.getSound());
		assertFalse(isPlaying());
		menu("Sound");
		assertEquals(0, game.getSound());
		assertTrue(isPlaying());
		// Lets the spin started by the menu's bet max finish before the test ends.
		waitForSpin();
	}
	
	@Test
	public void leavingPausesAndComingBackResumes() throws Exception {
		startPlaying();
		controller.pause();
		assertTrue(get(game, "isPaused"));
		assertFalse(isPlaying());
		// Pause also halts the progressive meter, and resume must start both the music and the
		// meter again.
		waitFor(() -> !(Boolean) get(game, "progressiveRunning"));
		controller.resume();
		assertFalse(get(game, "isPaused"));
		assertTrue(isPlaying());
		double resumed = progressive();
		waitFor(() -> progressive() > resumed);
	}
	
	@Test
	public void stateSurvivesAClosedSlots() {
		startPlaying();
		int[] achievements = {1,1,1,0,1,0,1,0,1,0,1};
		game.setAchievements(achievements);
		game.setCredits(4321);
		game.setSpins(77);
		game.setUsername("tester");
		game.setProgressive("20000");
		// Toggles the sound setting, so a restored value of 1 shows that it was saved.
		game.updateSound();
		restartSlots();
		assertEquals(4321, game.getCredits());
		assertEquals(77, game.getSpins());
		assertArrayEquals(achievements, game.getAchievements());
		assertEquals("tester", game.getUsername());
		assertEquals(1, game.getSound());
		// The check is at least 20000, since the meter keeps counting after the restart.
		assertTrue(progressive() >= 20000);
	}
}
