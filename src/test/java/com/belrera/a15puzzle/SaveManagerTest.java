package com.belrera.a15puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * SaveManager's rules: what saveState writes loadState reads back; an older save without the World Cup index;
 * neither leaves the file open.
 */
public class SaveManagerTest extends AppDriver
{
	// every field written is read back as it was
	@Test
	public void savedStateIsLoadedBack() throws Exception
	{
		launch();
		int[] matrix = new int[2 * 5 * 5];
		for (int i = 0; i < matrix.length; ++i)
			matrix[i] = i * 7 % 25;
		SaveManager.getInstance().saveState(3, 5, 12.5f, 77, 0.25f, 0.75f, matrix, 123);

		SaveManager.State state = SaveManager.getInstance().loadState();
		assertEquals(3, state.m_mode);
		assertEquals(5, state.m_matrixSize);
		assertEquals(12.5f, state.m_time, 0.0f);
		assertEquals(77, state.m_moves);
		assertEquals(0.25f, state.m_randomTextureShiftX, 0.0f);
		assertEquals(0.75f, state.m_randomTextureShiftY, 0.0f);
		assertArrayEquals(matrix, state.m_matrix);
		assertEquals(123, state.m_worldCupPuzzleIndex);
		assertEquals(0, openHandles("state.save"));
	}

	// a save that ends after the board loads with World Cup index -1; one that ends inside the board does not load
	@Test
	public void saveWithoutWorldCupIndexLoadsAsNoWorldCup() throws Exception
	{
		launch();
		writeSave(0, 3, 10.0f, 4, oneMoveFromSolved(3), 42);
		try (RandomAccessFile save = new RandomAccessFile(file("state.save"), "rw"))
		{
			save.setLength(save.length() - 8);
		}
		SaveManager.State state = SaveManager.getInstance().loadState();
		assertEquals(-1, state.m_worldCupPuzzleIndex);
		assertEquals(3, state.m_matrixSize);
		assertEquals(4, state.m_moves);
		assertEquals(8, state.m_matrix[16]);
		assertEquals(7, state.m_matrix[17]);

		try (RandomAccessFile save = new RandomAccessFile(file("state.save"), "rw"))
		{
			save.setLength(save.length() - 4);
		}
		assertNull(SaveManager.getInstance().loadState());
		assertEquals(0, openHandles("state.save"));
	}

	// how many of the process's open files are the named file
	private static long openHandles(String name) throws IOException
	{
		try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd")))
		{
			return handles.filter(handle ->
			{
				try
				{
					return Files.readSymbolicLink(handle).endsWith(name);
				}
				catch (IOException gone)
				{
					return false;
				}
			}).count();
		}
	}
}
