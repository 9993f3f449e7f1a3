package com.belrera.a15puzzle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.PlayGames;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Runs the app as a user does: each test is a new process (the app's singletons are cleared), the
 * activity is built by Robolectric, the GL thread's part is done by GlThread, input is clicks on
 * the app's views and touches on the MyGLSurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver
{
	protected ActivityController<MainActivity> m_controller;
	protected MainActivity m_activity;

	@Before
	public void newInstall() throws Exception
	{
		FirebaseFirestore.m_documents.clear();
		FirebaseAnalytics.m_events.clear();
		FirebaseCrashlytics.m_logLines.clear();
		PlayGames.m_signedIn = false;
		PlayGames.m_scores.clear();
		newProcess();
	}

	// the app's singletons are gone, as after the process ends; files and preferences stay
	protected static void newProcess() throws Exception
	{
		for (Class<?> singleton : new Class<?>[] { MainActivity.class, SettingsManager.class, SaveManager.class, FirestoreManager.class,
				FirebaseStorageManager.class, AdManager.class, GooglePlayGamesManager.class, StatisticsManager.class, MyGLRenderer.class })
		{
			Field field = singleton.getDeclaredField("m_instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Field authenticated = GooglePlayGamesManager.class.getDeclaredField("m_isAuthenticated");
		authenticated.setAccessible(true);
		authenticated.set(null, false);
		UserMessagingPlatform.m_consentInfoUpdated = false;
		MobileAds.m_initialized = false;
	}

	// the user leaves the app and its process ends
	protected void quit() throws Exception
	{
		m_controller.pause().stop().destroy();
		m_controller = null;
		newProcess();
	}

	protected MainActivity relaunch() throws Exception
	{
		quit();
		return launch();
	}

	protected MainActivity launch()
	{
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_activity = m_controller.get();
		GlThread.start(m_activity);
		return m_activity;
	}

	protected void click(int id)
	{
		View view = m_activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// lets the panels' animations finish
	protected static void settle()
	{
		GlThread.frames(25);
	}

	protected String text(int id)
	{
		return ((TextView) m_activity.findViewById(id)).getText().toString();
	}

	// the view and every parent of it are visible
	protected boolean shown(int id)
	{
		return m_activity.findViewById(id).isShown();
	}

	protected File file(String name)
	{
		return new File(m_activity.getFilesDir(), name);
	}

	// a finger put down and lifted on the cell of the board (row and column from the top-left)
	protected void tap(int size, int row, int column)
	{
		MyGLSurfaceView surface = GlThread.find(m_activity.getWindow().getDecorView(), MyGLSurfaceView.class);
		float cell = surface.getWidth() / (float) size;
		float x = (column + 0.5f) * cell;
		float y = (surface.getHeight() - surface.getWidth()) / 2f + JNIProxy.getGameFieldOffset() + (row + 0.5f) * cell;
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	// the tiles of the saved game, row by row, 0 for the empty cell
	protected int[] savedTiles()
	{
		SaveManager.State state = SaveManager.getInstance().loadState();
		int[] tiles = new int[state.m_matrixSize * state.m_matrixSize];
		for (int i = 0; i < tiles.length; ++i)
			tiles[i] = state.m_matrix[2 * i];
		return tiles;
	}

	// the state.save an earlier game left, in the format SaveManager reads
	protected static void writeSave(int mode, int size, float time, int moves, int[] tiles, long worldCupIndex) throws IOException
	{
		File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		filesDir.mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(filesDir, "state.save"))))
		{
			out.writeInt(mode);
			out.writeInt(size);
			out.writeFloat(time);
			out.writeInt(moves);
			out.writeFloat(0);
			out.writeFloat(0);
			for (int i = 0; i < tiles.length; ++i)
			{
				out.writeInt(tiles[i]);
				out.writeInt(tiles[i] == 0 ? tiles.length - 1 : tiles[i] - 1);
			}
			out.writeLong(worldCupIndex);
		}
	}

	// a row-by-row board (Classic, Picture, World Cup) one move from solved: the last tile beside the empty cell
	protected static int[] oneMoveFromSolved(int size)
	{
		int[] tiles = new int[size * size];
		for (int i = 0; i < tiles.length - 1; ++i)
			tiles[i] = i + 1;
		tiles[tiles.length - 2] = 0;
		tiles[tiles.length - 1] = tiles.length - 1;
		return tiles;
	}

	// a returning user resumes a saved game one move from solved and makes that move
	protected void finishGame(int mode, int size, float time, int moves, long worldCupIndex) throws Exception
	{
		if (m_controller != null)
			quit();
		writeSave(mode, size, time, moves, oneMoveFromSolved(size), worldCupIndex);
		launch();
		click(R.id.pausedTintView);
		tap(size, size - 1, size - 1);
		settle();
	}
}
