package com.evvelio.leetcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ScoreServer;

public class ScoreTest extends SlotsTestCase {
	private static ScoreServer server;
	
	@BeforeClass
	public static void startServer() throws Exception {
		// Started once and kept in a static field, because binding port 80 a second time would
		// fail while the first server is still up.
		if (server == null) server = ScoreServer.start(80);
	}
	
	private void startOnDevice(String deviceID) {
		// ANDROID_ID is set before Slots starts; the test relies on it as the deviceID that the
		// game sends.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceID);
		startPlaying();
	}
	
	@Test
	public void submittedScoreIsRestoredOnAFreshStart() throws Exception {
		startOnDevice("device-1");
		game.setCredits(2345);
		game.setSpins(12);
		menu("Submit Score");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("tester");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the tasks the click posted, so the submit request actually
		// goes out.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "tester".equals(server.getUsername("device-1")));
		
		//A fresh install: nothing saved on the device
		close();
		// Clearing the preferences after close leaves the restart with nothing saved. Credits of
		// 2345 and spins of 12 can then only come back from the server's "2345,12" answer.
		slots.getPreferences(0).edit().clear().commit();
		startOnDevice("device-1");
		menu("Restore Credits");
		waitFor(() -> game.getCredits() == 2345 && game.getSpins() == 12);
		waitFor(() -> "Credits have been restored".equals(ShadowToast.getTextOfLatestToast()));
	}
	
	@Test
	public void restoreWithNothingHeldSaysRetrievalFailed() throws Exception {
		restoreSaysRetrievalFailed("device-2");
	}
	
	@Test
	public void restoreWithTheServerDownSaysRetrievalFailed() throws Exception {
		server.stop();
		try {
			restoreSaysRetrievalFailed("device-3");
		} finally {
			// Restarted in finally because the static server is shared by the tests that run
			// later.
			server = ScoreServer.start(80);
		}
	}
	
	private void restoreSaysRetrievalFailed(String deviceID) throws Exception {
		startOnDevice(deviceID);
		game.setCredits(500);
		menu("Restore Credits");
		waitFor(() -> "Retrieval Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(500, game.getCredits());
	}
}
