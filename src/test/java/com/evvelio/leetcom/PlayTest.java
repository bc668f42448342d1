/*
 * Drives Slots with simulated taps and reads or writes Game's private fields by reflection to
 * check betting, spinning, payouts, the progressive jackpot and achievements. Most tests call
 * earnAllAchievements first so that no achievement award mixes into the credits they count. The
 * pay helper sets the reel stops and coinsPlayed directly, calls checkPayouts, and returns the
 * change in credits once waitForSpin sees the spin finished. Sound checks read the shadow of the
 * SoundPool that Game's sound manager holds.
 */
package com.evvelio.leetcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

public class PlayTest extends SlotsTestCase {
	
	/**
	 * Follows mSoundManager and then its mSoundPool by reflection; Robolectric's shadow of the
	 * pool records which raw resources were played.
	 */
	private ShadowSoundPool sounds() {
		SoundPool pool = get(get(game, "mSoundManager"), "mSoundPool");
		return shadowOf(pool);
	}
	
	@Test
	public void betOneTakesACreditUpToThreeWhileCreditsRemain() throws Exception {
		startPlaying();
		game.setCredits(2);
		// Only two credits are held, so the third tap finds none: coinsPlayed stops at 2 and
		// credits at 0.
		for (int i=0;i<3;i++) tap(.15, .8);
		assertEquals(2, (int) get(game, "coinsPlayed"));
		assertEquals(0, game.getCredits());
		assertTrue(sounds().wasResourcePlayed(R.raw.coinin));
		
		game.setCredits(5);
		// With 5 credits, the first tap brings coinsPlayed to 3 and credits to 4. The second tap
		// is refused because three coins is the cap.
		for (int i=0;i<2;i++) tap(.15, .8);
		assertEquals(3, (int) get(game, "coinsPlayed"));
		assertEquals(4, game.getCredits());
	}
	
	@Test
	public void spinStopsTheReelsAndPaysIntoCredits() throws Exception {
		startPlaying();
		earnAllAchievements();
		game.setCredits(100);
		tap(.15, .8);
		// The (.3, .8) spot spins only after a coin is bet at (.15, .8), as spinNeedsCoinsPlayed
		// checks.
		tap(.3, .8);
		assertTrue(get(game, "reelsAreSpinning"));
		waitForSpin();
		Boolean[] reelSpinning = get(game, "reelSpinning");
		assertFalse(reelSpinning[0] || reelSpinning[1] || reelSpinning[2]);
		assertTrue(sounds().wasResourcePlayed(R.raw.reelstop));
		// One credit went in as the bet, so 100 becomes 99 plus whatever winnerPaid records.
		assertEquals(99 + (int) get(game, "winnerPaid"), game.getCredits());
	}
	
	@Test
	public void spinNeedsCoinsPlayed() {
		startPlaying();
		tap(.3, .8);
		assertFalse(get(game, "reelsAreSpinning"));
	}
	
	@Test
	public void betMaxReturnsCoinsTakesThreeAndCountsASpin() throws Exception {
		startPlaying();
		earnAllAchievements();
		game.setCredits(100);
		tap(.15, .8);
		// The bet-one coin comes back and three are taken: 100 - 1 + 1 - 3 = 97 before winnings.
		tap(.5, .8);
		waitFor(() -> game.getSpins() == 1);
		assertTrue(sounds().wasResourcePlayed(R.raw.betmax));
		waitForSpin();
		assertEquals(97 + (int) get(game, "winnerPaid"), game.getCredits());
	}
	
	/**
	 * Stop the reels on the given symbols and pay one coin played.
	 */
	private int pay(int... reelValue) throws Exception {
		int credits = game.getCredits();
		set(game, "reelValue", reelValue);
		set(game, "coinsPlayed", 1);
		// checkPayouts is called directly instead of spinning, so the reelValue set above is
		// exactly what gets paid.
		game.checkPayouts();
		waitForSpin();
		return game.getCredits() - credits;
	}
	
	@Test
	public void checkPayoutsPaysByItsTable() throws Exception {
		startPlaying();
		earnAllAchievements();
		//1 bar, 2 bars, triple 7, double diamond, four stars, free spin
		assertEquals("three of a kind", 10, pay(1, 1, 1));
		assertEquals("two free spins", 40, pay(6, 1, 6));
		assertEquals("one free spin and a pair", 20, pay(1, 6, 1));
		assertEquals("any bars", 5, pay(1, 2, 2));
		assertEquals("any bars and a free spin", 10, pay(2, 6, 1));
		assertEquals("any sevens, diamonds or stars", 10, pay(3, 4, 5));
		assertEquals("anything else", 1, pay(1, 3, 5));
		assertEquals("losing stop", 0, pay(1, -1, 1));
		
		//Respin: the third reel stopped on RESPIN, so the reels spin again for free
		set(game, "respin", true);
		set(game, "respins", 0);
		set(game, "reelValue", new int[] {2, 2, 2});
		set(game, "coinsPlayed", 1);
		int credits = game.getCredits();
		game.checkPayouts();
		// With respin set and respins at 0, checkPayouts starts the reels again without paying, so
		// credits stay where they were.
		assertTrue(get(game, "reelsAreSpinning"));
		assertEquals(credits, game.getCredits());
		waitForSpin();
	}
	
	@Test
	public void threeFreeSpinsPayTheProgressiveAndResetIt() throws Exception {
		startPlaying();
		earnAllAchievements();
		game.setProgressive("12000");
		// setProgressive takes the amount as a string, and three free-spin symbols pay all of it.
		assertEquals(12000, pay(6, 6, 6));
		assertEquals(12000, (int) get(game, "winnerPaid"));
		waitFor(() -> !(Boolean) get(game, "wonJackpot"));
		// After the jackpot display ends, the meter is reset below 11000 and keeps counting.
		assertTrue(progressive() < 11000);
		assertTrue(get(game, "progressiveRunning"));
	}
	
	@Test
	public void progressiveRestsWhenIdleAndATouchStartsIt() throws Exception {
		startPlaying();
		set(game, "seconds", 119);
		waitFor(() -> !(Boolean) get(game, "progressiveRunning"));
		// The short sleep lets a last update land before the idle value is read.
		Thread.sleep(50);
		double idle = progressive();
		Thread.sleep(100);
		// A delta of 0 demands that the value did not move at all.
		assertEquals(idle, progressive(), 0);
		// A touch restarts the meter, so it must climb past the idle value.
		tap(.8, .2);
		waitFor(() -> progressive() > idle);
	}
	
	@Test
	public void firstSpinAwardsAnAchievementListedInTheDialog() throws Exception {
		startPlaying();
		game.setCredits(100);
		tap(.15, .8);
		tap(.3, .8);
		// Read before the spin ends, so the 1000 here is the first achievement's award on top of
		// 99, not winnings.
		assertEquals(99 + 1000, game.getCredits());
		assertEquals(1, game.getAchievements()[0]);
		waitFor(() -> get(game, "achievementShow"));
		assertEquals(0, (int) get(game, "achievementToShow"));
		assertNotNull(get(game, "achievement1000"));
		waitForSpin();
		
		// Tapping (.05, .8) opens the achievements dialog, where only achievement 0 should be
		// checked.
		tap(.05, .8);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Achievements List", shadowOf(dialog).getTitle());
		assertTrue(((CheckBox) dialog.findViewById(R.id.achievement0)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.achievement10)).isChecked());
	}
}
