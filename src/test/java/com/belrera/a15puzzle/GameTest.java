package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game's own jobs: launch, new game, play, finish, pause, resume.
 */
public class GameTest extends AppDriver
{
	// J1: with no saved game the New Game dialog opens with the saved mode and size
	@Test
	public void launchOpensNewGameDialog()
	{
		launch();
		settle();

		assertTrue(shown(m_activity.findViewById(R.id.newGamePanelButtonsLayout)));
		assertTrue(shown(m_activity.findViewById(R.id.matrix4LayoutSelector)));
		assertTrue(shown(m_activity.findViewById(R.id.mode1LayoutSelector)));
		assertFalse(GLESProxy.isGameActive());
		assertFalse(file("state.save").exists());
	}
}
