package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Options' rules, on the options MainActivity parses from the app's assets: defaults for what an item
 * leaves out, and the default skins and model for names that are not there.
 */
public class OptionsTest extends AppDriver
{
	// saved names no longer in the assets fall back to wood_01, wood_08 and cube_rounded
	@Test
	public void unknownSavedNamesFallBackToTheDefaults()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("a15puzzle", Context.MODE_PRIVATE).edit()
				.putString("tile_skin", "gone_01").putString("table_skin", "gone_02").putString("tile_model", "gone_03").commit();
		launch();

		Options options = MainActivity.getOptions();
		assertEquals("wood_01", options.getCurrentTileSkinDescription().m_name);
		assertEquals("wood_08", options.getCurrentTableSkinDescription().m_name);
		assertEquals("cube_rounded", options.getCurrentTileModelDescription().m_name);
	}

	// attributes an item leaves out take their defaults; given ones are parsed and sound themes linked
	@Test
	public void omittedAttributesTakeTheirDefaults()
	{
		launch();
		Options options = MainActivity.getOptions();

		Options.SkinDescription cloth = find(options.getTableSkins(), "cloth_02");
		assertEquals(0.5f, cloth.m_scale, 0.0f);
		assertEquals(0.0f, cloth.m_shiftX, 0.0f);
		assertEquals(0.0f, cloth.m_shiftY, 0.0f);
		assertFalse(cloth.m_oneTileSkin);
		assertEquals(0xFFFFFFL, cloth.m_numberColor);
		assertEquals("", cloth.m_soundThemeName);
		assertNull(cloth.m_soundTheme);

		Options.SkinDescription marble = find(options.getTileSkins(), "marble_02");
		assertTrue(marble.m_oneTileSkin);
		assertEquals(0x303040L, marble.m_numberColor);
		assertEquals("stone", marble.m_soundTheme.m_name);
		assertEquals(0.8f, marble.m_soundTheme.m_volume, 0.0f);
		assertEquals("", marble.m_mixTextureFileName);
	}

	private static Options.SkinDescription find(Iterable<Options.SkinDescription> skins, String name)
	{
		for (Options.SkinDescription skin : skins)
			if (skin.m_name.equals(name))
				return skin;
		throw new AssertionError(name + " is not in the assets");
	}
}
