/*
 * Hosts the Game view and keeps its state across runs in the activity's private preferences.
 * onCreate restores credits, spins, progressive, sound, username, ID and achievements before
 * sizing the game to the screen. onPause stops sound and the progressive, then saves the same
 * keys. onResume restarts them only after a pause. Vertical swipes and the options menu are passed
 * on to Game.
 */
package com.evvelio.leetcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

public class Slots extends Activity {
	private Game game;
	private SharedPreferences settings;
	private Boolean isPaused = false;
	private float touchStartY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = new Game(this);
		setContentView(game);
		
		//Put the saved state back into the game
		settings = getPreferences(MODE_PRIVATE);
		game.setCredits(settings.getInt("credits", game.getCredits()));
		game.setSpins(settings.getInt("spins", 0));
		game.setProgressive(settings.getString("progressive", game.getProgressive()));
		game.setSound(settings.getInt("sound", 0));
		game.setUsername(settings.getString("username", ""));
		game.setUniqueID(settings.getString("uniqueID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
		// Achievements are stored as one digit per entry. Each value must stay within 0–9 for the
		// string written in onPause to read back to the same array.
		String achieved = settings.getString("achievements", "00000000000");
		int[] achievements = new int[achieved.length()];
		for (int i=0;i<achievements.length;i++) achievements[i] = achieved.charAt(i) - '0';
		game.setAchievements(achievements);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		game.runSetDefaults(dm.widthPixels, dm.heightPixels);
		//Show the swipe hint on the very first run
		if (!settings.contains("credits")) game.setFirstStartUp();
		game.startSound();
		game.progressiveStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set so the onResume that follows onCreate is skipped, because onCreate has already
		// started sound and the progressive.
		isPaused = true;
		game.setIsPaused(true);
		try {
			game.stopSounds();
		} catch (Exception e) {}
		game.progressiveStop();
		
		//Save the state for the next run
		String achieved = "";
		// Each int is appended as its decimal text, giving the digit string that onCreate parses.
		for (int a : game.getAchievements()) achieved += a;
		settings.edit()
			.putInt("credits", game.getCredits())
			.putInt("spins", game.getSpins())
			.putString("progressive", game.getProgressive())
			.putInt("sound", game.getSound())
			.putString("username", game.getUsername())
			.putString("uniqueID", game.getUniqueID())
			.putString("achievements", achieved)
			.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isPaused) return;
		isPaused = false;
		game.setIsPaused(false);
		try {
			game.startSounds();
		} catch (Exception e) {}
		game.progressiveStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		game.cleanup();
	}
	
	/**
	 * Game passes its touches on: a swipe down shows the payouts, a swipe up the reels.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getY() - touchStartY) > game.getHeight() / 5) {
			game.removeFirstStartUp();
			if (e.getY() > touchStartY) game.swipeDown();
			else game.swipeUp();
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Bet Max");
		menu.add(0, 2, 0, "Sound");
		menu.add(0, 3, 0, "Submit Score");
		menu.add(0, 4, 0, "Restore Credits");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These ids match the ones given to menu.add in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 1:
			game.run3();
			break;
		case 2:
			game.updateSound();
			break;
		case 3:
			//Ask for the user name to send with the score
			final EditText name = new EditText(this);
			name.setText(game.getUsername());
			new AlertDialog.Builder(this)
				.setTitle("Submit Score")
				.setView(name)
				.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						game.submitScore(name.getText().toString());
					}
				})
				.show();
			break;
		case 4:
			game.retrieveScore();
			break;
		}
		return true;
	}
}
