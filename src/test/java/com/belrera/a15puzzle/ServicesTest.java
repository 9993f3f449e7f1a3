package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.games.PlayGames;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The services around the game: reminder, ads and consent, sign-in, analytics, back key and rotation.
 */
public class ServicesTest extends AppDriver
{
	private static final String CHANNEL_ID = "BelreRa 15Puzzle channel ID";
	private static final long DAY = 24L * 60 * 60 * 1000;

	// resume and boot set the alarm; when it fires the notification is posted and the next alarm set; its tap opens today's World Cup
	@Test
	public void reminderOpensTodaysWorldCup() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
		ShadowAlarmManager alarms = shadowOf(alarmManager);
		launch();
		assertEquals(1, alarms.getScheduledAlarms().size());
		quit();

		long now = System.currentTimeMillis();
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		idle();
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(CHANNEL_ID, notification.getChannelId());
		assertEquals(R.layout.notification_panel, notification.contentView.getLayoutId());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(0);
		assertTrue(next.triggerAtTime > now + 2 * DAY && next.triggerAtTime < now + 8 * DAY);

		// a reboot drops the alarm; the boot receiver sets it again
		alarmManager.cancel(next.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(1, alarms.getScheduledAlarms().size());

		m_controller = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
		m_activity = m_controller.get();
		GlThread.start(m_activity);
		settle();
		assertTrue(shown(R.id.worldCupDialogStartButton));
		assertFalse(shown(R.id.newGamePanelButtonsLayout));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(R.id.worldCupDialogYearText));
	}

	// start-up asks for consent, starts the ads SDK and makes the reminder channel; no ad fills, so the pause panel shows none
	@Test
	public void adsStartButNoneShows() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		writeSave(0, 3, 5.0f, 7, oneMoveFromSolved(3), -1);
		launch();

		assertTrue(UserMessagingPlatform.m_consentInfoUpdated);
		assertTrue(MobileAds.m_initialized);
		NotificationManager notifications = m_activity.getSystemService(NotificationManager.class);
		assertNotNull(notifications.getNotificationChannel(CHANNEL_ID));
		assertTrue(logged("AdManager.createAndLoadNativeAdvancedAd() onAdFailedToLoad"));
		assertTrue(logged("AdManager.createAndLoadAppOpenAd() onAdFailedToLoad()"));

		click(R.id.pausedTintView);
		click(R.id.pauseButtonLayout);
		settle();
		assertTrue(shown(R.id.pausedView));
		ViewGroup holder = m_activity.findViewById(R.id.pausedPanelViewAdNativeHolder);
		assertTrue(holder.getChildAt(0) instanceof NativeAdView);
		assertFalse(holder.getChildAt(0).isShown());
	}

	// each resume checks sign-in silently: no prompt while signed out, the session is found once the player has one
	@Test
	public void resumeChecksSignInSilently()
	{
		launch();
		assertFalse(PlayGames.m_signedIn);
		assertNull(event(FirebaseAnalytics.Event.LOGIN));

		PlayGames.m_signedIn = true;
		m_controller.pause().resume();
		idle();
		assertNotNull(event(FirebaseAnalytics.Event.LOGIN));
	}

	// a finished game records level_end and a game started from New Game level_start, with their parameters
	@Test
	public void gamesAreReportedToAnalytics() throws Exception
	{
		finishGame(0, 3, 10.0f, 20, -1);
		Bundle end = event("level_end");
		assertEquals("0_3", end.getString("gameModeMatrixSize"));
		assertEquals("21", end.getString("solvingMoves"));
		assertTrue(end.getString("solvingTime").startsWith("10."));
		assertTrue(logged("MainActivity.analyticsReportLevelEnd"));

		click(R.id.completePanelCloseButton);
		settle();
		click(R.id.matrix5Layout);
		click(R.id.newGameStartButton1);
		assertEquals("0_5", event("level_start").getString("gameModeMatrixSize"));
	}

	// the back key sends the app to the background without finishing it; a rotation keeps the activity
	@Test
	public void backKeyAndRotationKeepTheActivity()
	{
		launch();
		m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(m_activity).isTaskMovedToBack());
		assertFalse(m_activity.isFinishing());

		RuntimeEnvironment.setQualifiers("+land");
		m_controller.configurationChange();
		assertSame(m_activity, m_controller.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, m_activity.getResources().getConfiguration().orientation);
		assertFalse(m_activity.isFinishing());
	}

	// the parameters of the last event of that name, null when none was logged
	private static Bundle event(String name)
	{
		Bundle params = null;
		for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.m_events)
			if (event.m_name.equals(name))
				params = event.m_params;
		return params;
	}

	private static boolean logged(String start)
	{
		for (String line : FirebaseCrashlytics.m_logLines)
			if (line.startsWith("com.belrera.a15puzz: " + start))
				return true;
		return false;
	}
}
