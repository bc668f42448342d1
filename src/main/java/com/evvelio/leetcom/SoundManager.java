package com.evvelio.leetcom;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * SoundManager
 * 
 * Plays the sound effects: 1 reel stops, 2 coin in, 3 bet max, 4 reels spinning, 5 payout.
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private int[] mSounds = new int[6];
	private int mLoopedStream;
	
	public void initSounds(Context context) {
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSounds[1] = mSoundPool.load(context, R.raw.reelstop, 1);
		mSounds[2] = mSoundPool.load(context, R.raw.coinin, 1);
		mSounds[3] = mSoundPool.load(context, R.raw.betmax, 1);
		mSounds[4] = mSoundPool.load(context, R.raw.spinning, 1);
		mSounds[5] = mSoundPool.load(context, R.raw.payoutsound, 1);
	}
	
	public void playSound(int index) {
		mSoundPool.play(mSounds[index], 1, 1, 1, 0, 1f);
	}
	
	/**
	 * Play a sound over and over until stopSound is called.
	 */
	public void playLoopedSound(int index) {
		mLoopedStream = mSoundPool.play(mSounds[index], 1, 1, 1, -1, 1f);
	}
	
	public void stopSound() {
		mSoundPool.stop(mLoopedStream);
	}
}
