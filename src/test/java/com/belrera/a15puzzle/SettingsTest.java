package com.belrera.a15puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The settings menu, picture mode and sharing.
 */
public class SettingsTest extends AppDriver
{
	private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");

	// sound flips the saved setting; a picked tile skin is saved; a skin not in assets is downloaded first
	@Test
	public void settingsMenuSavesSoundAndSkins() throws Exception
	{
		File bucket = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bucket");
		System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, bucket.getPath());
		try
		{
			launch();
			settle();
			SharedPreferences preferences = m_activity.getSharedPreferences("a15puzzle", Context.MODE_PRIVATE);
			boolean sound = preferences.getBoolean("sound_enabled", true);
			click(R.id.settingsButtonLayout);
			click(R.id.settingsMenuSoundLayout);
			assertEquals(!sound, preferences.getBoolean("sound_enabled", sound));

			// the carousel opens centred on wood_01; stone_01, then marble_02 are right of it
			click(R.id.settingsButtonLayout);
			click(R.id.settingsMenuSkinLayout);
			background();
			Carousel carousel = GlThread.find(m_activity.getWindow().getDecorView(), Carousel.class);
			pick(carousel, 1);
			assertEquals("stone_01", preferences.getString("tile_skin", ""));

			pick(carousel, 1);
			assertTrue(FirebaseStorage.waitForDownloads(5000));
			idle();
			assertEquals(m_activity.getString(R.string.error_loading_image_file), ShadowToast.getTextOfLatestToast());
			assertEquals("stone_01", preferences.getString("tile_skin", ""));
			assertFalse(file("textures/marble_02_diff.png").exists());
			assertFalse(shown(R.id.loadingPanelLayout));

			byte[] texture = { 1, 2, 3, 4 };
			new File(bucket, "textures").mkdirs();
			Files.write(new File(bucket, "textures/marble_02_diff.png").toPath(), texture);
			pick(carousel, 0);
			assertTrue(FirebaseStorage.waitForDownloads(5000));
			idle();
			assertArrayEquals(texture, Files.readAllBytes(file("textures/marble_02_diff.png").toPath()));
			assertEquals("marble_02", preferences.getString("tile_skin", ""));
			assertFalse(shown(R.id.loadingPanelLayout));
		}
		finally
		{
			System.clearProperty(FirebaseStorage.STORAGE_DIR_PROPERTY);
		}
	}

	// Picture mode with no picture asks for the media permission, opens the picker, keeps the picked image and plays it
	@Test
	public void pictureModePlaysThePickedImage() throws Exception
	{
		launch();
		settle();
		click(R.id.mode6Layout);
		ShadowActivity activity = shadowOf(m_activity);
		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_MEDIA_IMAGES }, request.requestedPermissions);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", activity.getNextStartedActivity().getAction());

		shadowOf(m_activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		m_activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent picker = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		File image = new File(m_activity.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
		// the picker's stream has only the first half of the image at hand at first, as a pipe has
		byte[] png = Files.readAllBytes(image.toPath());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(m_activity.getContentResolver()).registerInputStream(picked, new SequenceInputStream(
				new ByteArrayInputStream(png, 0, png.length / 2), new ByteArrayInputStream(png, png.length / 2, png.length - png.length / 2)));
		activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		background();
		BufferedImage picture = ImageIO.read(file("user_picture"));
		assertEquals(1024, picture.getWidth());
		assertEquals(1024, picture.getHeight());
		assertTrue(file("user_picture_thumb").length() > 0);

		click(R.id.newGameStartButton1);
		settle();
		assertTrue(shown(R.id.pictureModePanelLayout));
		click(R.id.pictureModePanelStartButton);
		try (DataInputStream save = new DataInputStream(new FileInputStream(file("state.save"))))
		{
			assertEquals(SettingsManager.GameMode.Picture.ordinal(), save.readInt());
		}
	}

	// the store link and the Game Complete picture go out through the chooser; the chosen app is logged
	@Test
	public void shareGoesThroughTheChooser() throws Exception
	{
		launch();
		settle();
		click(R.id.shareButtonLayout);
		Intent chooser = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.belrera.a15puzzle", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("play_store_link_shared", choose(chooser));

		finishGame(0, 3, 10.0f, 20, -1);
		click(R.id.completePanelShareButton);
		assertTrue(new File(m_activity.getCacheDir(), "images/15Puzzle.jpg").length() > 0);
		chooser = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("content://com.belrera.a15puzzle.fileprovider/images/15Puzzle.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("screenshot_shared", choose(chooser));
	}

	// the user picks MAIL: the chooser sends its result sender with MAIL filled in, which reaches the app's receiver.
	// Returns the event that logged MAIL's package.
	private String choose(Intent chooser) throws Exception
	{
		IntentSender result = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		result.sendIntent(m_activity, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, MAIL), null, null);
		idle();
		FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.m_events.get(FirebaseAnalytics.m_events.size() - 1);
		assertEquals(MAIL.getPackageName(), event.m_params.getString("app_package"));
		return event.m_name;
	}

	// a finger taps the thumbnail that many places right of the centred one (thumbnails are 0.35 of the shorter
	// side wide, 10% apart); the carousel is drawn first, as on screen, since it places its items when drawn
	private void pick(Carousel carousel, int place)
	{
		carousel.draw(new Canvas(Bitmap.createBitmap(carousel.getWidth(), carousel.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = carousel.getWidth() / 2f + place * 0.385f * Math.min(carousel.getWidth(), carousel.getHeight());
		float y = carousel.getHeight() * 0.65f;
		long now = SystemClock.uptimeMillis();
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	// the app's AsyncTasks finish their background work, then their results run on the main thread
	private static void background() throws Exception
	{
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
		idle();
	}
}
