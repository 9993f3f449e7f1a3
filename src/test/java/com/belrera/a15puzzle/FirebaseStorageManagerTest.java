package com.belrera.a15puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * FirebaseStorageManager's rules: a skin whose textures are not in the assets is downloaded from the bucket
 * and then applied and saved; a failed download leaves no file, shows the error and keeps the skin.
 */
public class FirebaseStorageManagerTest extends AppDriver
{
	private static final byte[] TEXTURE = "marble texture".getBytes(StandardCharsets.UTF_8);

	private File m_bucket;

	@After
	public void noBucket()
	{
		System.clearProperty(FirebaseStorage.STORAGE_DIR_PROPERTY);
		new File(m_bucket, "textures/marble_02_diff.png").delete();
		new File(m_bucket, "textures").delete();
		m_bucket.delete();
	}

	// the missing texture is copied into files/textures, then the skin is applied and saved
	@Test
	public void downloadedSkinIsAppliedAndSaved() throws Exception
	{
		m_bucket = Files.createTempDirectory("bucket").toFile();
		new File(m_bucket, "textures").mkdirs();
		Files.write(new File(m_bucket, "textures/marble_02_diff.png").toPath(), TEXTURE);

		assertFalse(downloadMarbleSkin());
		assertArrayEquals(TEXTURE, Files.readAllBytes(file("textures/marble_02_diff.png").toPath()));
		assertEquals("marble_02", SettingsManager.getInstance().m_tileSkinName);
		assertEquals("marble_02", SettingsManager.getInstance().m_lastTileSkinName);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(shown(R.id.loadingPanelLayout));
	}

	// a texture missing from the bucket: its empty file is deleted, the error toast shows, the skin stays
	@Test
	public void failedDownloadShowsErrorAndKeepsSkin() throws Exception
	{
		m_bucket = Files.createTempDirectory("bucket").toFile();
		assertFalse(downloadMarbleSkin());
		assertFalse(file("textures/marble_02_diff.png").exists());
		assertEquals(m_activity.getString(R.string.error_loading_image_file), ShadowToast.getTextOfLatestToast());
		assertEquals("wood_01", SettingsManager.getInstance().m_tileSkinName);
		assertFalse(shown(R.id.loadingPanelLayout));
	}

	// asks for the marble_02 tile skin (its texture is not in the assets) with m_bucket; true if applied at once
	private boolean downloadMarbleSkin()
	{
		System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, m_bucket.getPath());
		launch();
		settle();
		Options.SkinDescription marble = null;
		for (Options.SkinDescription skin : MainActivity.getOptions().getTileSkins())
			if (skin.m_name.equals("marble_02"))
				marble = skin;
		boolean applied = FirebaseStorageManager.getInstance().setSkin(FirebaseStorageManager.TexturesMode.TILE_TEXTURES, marble);
		assertTrue(FirebaseStorage.waitForDownloads(10000));
		idle();
		settle();
		return applied;
	}
}
