package com.belrera.a15puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * The engine stand-in's deals as the app gets them: from each mode's solved board, solvable, never solved,
 * the same for the same World Cup day; and the boards loadGame refuses.
 */
public class EngineTest extends AppDriver
{
	// the 4x4 solved boards of Classic, UpsideDown, Columns, Snake, Spiral, Picture, WorldCup, row by row
	private static final int[] CLASSIC = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0 };
	private static final int[][] SOLVED = {
		CLASSIC,
		{ 13, 14, 15, 0, 9, 10, 11, 12, 5, 6, 7, 8, 1, 2, 3, 4 },
		{ 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15, 4, 8, 12, 0 },
		{ 1, 2, 3, 4, 8, 7, 6, 5, 9, 10, 11, 12, 0, 15, 14, 13 },
		{ 1, 2, 3, 4, 12, 13, 14, 5, 11, 0, 15, 6, 10, 9, 8, 7 },
		CLASSIC,
		CLASSIC };

	// each mode's deal: the saved home cells lay that mode's solved board; the deal is solvable and not solved
	@Test
	public void eachModeDealsASolvableBoardOfItsSolvedOrder()
	{
		launch();
		for (int mode = 0; mode < SOLVED.length; ++mode)
		{
			GLESProxy.startNewGame(mode, 4, -1, null);
			SaveManager.State state = SaveManager.getInstance().loadState();
			assertEquals(mode, state.m_mode);
			int[] tiles = new int[16], home = new int[16], solved = new int[16];
			for (int cell = 0; cell < 16; ++cell)
			{
				tiles[cell] = state.m_matrix[2 * cell];
				home[cell] = state.m_matrix[2 * cell + 1];
				solved[home[cell]] = tiles[cell];
			}
			assertArrayEquals("mode " + mode, SOLVED[mode], solved);
			assertFalse("mode " + mode, Arrays.equals(SOLVED[mode], tiles));
			assertTrue("mode " + mode, solvable(4, tiles, home));
		}
	}

	// a World Cup day (the seed) deals the same board each time; random deals differ
	@Test
	public void seededDealsRepeatAndRandomDealsDiffer()
	{
		launch();
		GLESProxy.startNewGame(6, 4, 100, null);
		int[] day = savedTiles();
		GLESProxy.startNewGame(6, 4, 100, null);
		assertArrayEquals(day, savedTiles());
		GLESProxy.startNewGame(6, 4, -1, null);
		int[] random = savedTiles();
		GLESProxy.startNewGame(6, 4, -1, null);
		assertFalse(Arrays.equals(random, savedTiles()));
	}

	// loadGame refuses a board that is not a permutation, a size outside 3..8 and an unknown mode, changing nothing
	@Test
	public void loadGameRefusesBrokenBoards()
	{
		launch();
		int[] tiles = { 1, 0, 1, 1, 3, 2, 4, 3, 5, 4, 6, 5, 7, 6, 8, 7, 0, 8 }; // tile 1 twice, no 2
		assertFalse(GLESProxy.loadGame(0, 3, -1, 0, 0, 0, 0, tiles, null));
		assertFalse(GLESProxy.loadGame(0, 9, -1, 0, 0, 0, 0, new int[2 * 81], null));
		assertFalse(GLESProxy.loadGame(7, 3, -1, 0, 0, 0, 0, new int[] { 1, 0, 2, 1, 3, 2, 4, 3, 5, 4, 6, 5, 7, 6, 0, 8, 8, 7 }, null));
		assertFalse(GLESProxy.isGameActive());

		tiles[2] = 2;
		assertTrue(GLESProxy.loadGame(0, 3, -1, 0, 0, 0, 0, tiles, null));
		assertTrue(GLESProxy.isGamePaused());
	}

	// a sliding board is reachable from its solved one when the permutation taking each tile home has the
	// parity of the empty cell's distance from its home
	private static boolean solvable(int size, int[] tiles, int[] home)
	{
		int swaps = 0, empty = 0;
		boolean[] seen = new boolean[tiles.length];
		for (int cell = 0; cell < tiles.length; ++cell)
		{
			if (tiles[cell] == 0)
				empty = cell;
			for (int next = home[cell]; !seen[cell] && next != cell; next = home[next], ++swaps)
				seen[next] = true;
			seen[cell] = true;
		}
		int distance = Math.abs(empty / size - home[empty] / size) + Math.abs(empty % size - home[empty] % size);
		return swaps % 2 == distance % 2;
	}
}
