/*
 * Keeps one saved puzzle game in a file named state.save in the app's files directory, written and
 * read as big-endian binary through DataOutputStream and DataInputStream. saveState and loadState
 * must agree on field order: mode, matrix size, time, moves, the two texture shifts, the matrix
 * ints, then the World Cup puzzle index. loadState returns null when there is no file or the read
 * fails, and deleteState removes the file.
 */
package com.belrera.a15puzzle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SaveManager
{
	private static final String STATE_FILE_NAME = "state.save";

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static SaveManager m_instance = null;

	//==========================================================================================
	private SaveManager()
	{
	}

	//==========================================================================================
	public static SaveManager getInstance()
	{
		if (m_instance == null)
			m_instance = new SaveManager();

		return m_instance;
	}

	//==========================================================================================
	public void saveState(int mode, int matrixSize, float time, int moves, float randomTextureShiftX, float randomTextureShiftY, int[] matrix, int worldCupPuzzleIndex)
	{
		MainActivity.logMessage("SaveManager.saveState("+mode+", "+matrixSize+", "+time+", "+moves+", "+worldCupPuzzleIndex+", matrix.length = "+matrix.length+")");

		String stateFilePath = MainActivity.getInstance().getFilesDir() + File.separator + STATE_FILE_NAME;

		// Opening the stream truncates any earlier save, so the file holds just the latest state.
		try (FileOutputStream fileOutputStream = new FileOutputStream(stateFilePath))
		{
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);

			dataOutputStream.writeInt(mode);
			dataOutputStream.writeInt(matrixSize);
			dataOutputStream.writeFloat(time);
			dataOutputStream.writeInt(moves);
			dataOutputStream.writeFloat(randomTextureShiftX);
			dataOutputStream.writeFloat(randomTextureShiftY);

			// matrix.length ints are written with no length prefix; the reader works out the count
			// from the matrix size.
			for (int i : matrix)
				dataOutputStream.writeInt(i);

			// World Cup puzzle index, stored as a long
			dataOutputStream.writeLong(worldCupPuzzleIndex);

			dataOutputStream.flush();
			fileOutputStream.flush();
		}
		catch (IOException e)
		{
			// A failed write deletes the file so that a partial state is not loaded later.
			new File(stateFilePath).delete();
			MainActivity.logException(e);
		}
	}

	//==========================================================================================
	public State loadState()
	{
		MainActivity.logMessage("SaveManager.loadState()");

		String stateFilePath = MainActivity.getInstance().getFilesDir() + File.separator + STATE_FILE_NAME;

		// No file means no saved game, so null is returned without logging an error.
		if (!new File(stateFilePath).exists())
			return null;

		State res = new State();
		try (FileInputStream fileInputStream = new FileInputStream(stateFilePath))
		{
			DataInputStream dataInputStream = new DataInputStream(fileInputStream);

			res.m_mode = dataInputStream.readInt();
			res.m_matrixSize = dataInputStream.readInt();
			res.m_time = dataInputStream.readFloat();
			res.m_moves = dataInputStream.readInt();
			res.m_randomTextureShiftX = dataInputStream.readFloat();
			res.m_randomTextureShiftY = dataInputStream.readFloat();

			// The count is matrixSize * 2 * matrixSize, so a size of 4 reads 32 ints; with the 24
			// header bytes and the 8-byte index, that file is 160 bytes.
			res.m_matrix = new int[res.m_matrixSize * 2 * res.m_matrixSize];

			for (int i = 0; i < res.m_matrixSize * 2 * res.m_matrixSize; i++)
				res.m_matrix[i] = dataInputStream.readInt();

			// Older save files may end before the World Cup puzzle index
			try
			{
				// Only this read is guarded against end of file; running out of data earlier
				// raises an EOFException that the outer catch handles, so the whole load returns
				// null.
				res.m_worldCupPuzzleIndex = (int) dataInputStream.readLong();
			}
			catch (EOFException ex)
			{
				// -1 matches State's default for an absent index.
				res.m_worldCupPuzzleIndex = -1;
				MainActivity.logMessage("SaveManager.loadState() worldCupPuzzleIndex is absent");
				MainActivity.logMessage("SaveManager.loadState() worldCupPuzzleIndex  = " + res.m_worldCupPuzzleIndex);
			}

			return res;
		}
		catch (IOException | ArrayIndexOutOfBoundsException e)
		{
			MainActivity.logException(e);
			return null;
		}
	}

	//==========================================================================================
	public void deleteState()
	{
		String stateFilePath = MainActivity.getInstance().getFilesDir() + File.separator + STATE_FILE_NAME;
		new File(stateFilePath).delete();
	}

	//==========================================================================================
	public class State
	{
		/**
		 * Fields follow the file order; the defaults hold only until loadState fills them, and
		 * m_worldCupPuzzleIndex stays -1 when the file ends before it.
		 */
		public int		m_mode = 0;
		public int		m_matrixSize = 4;
		float			m_time = 0.0f;
		int				m_moves = 0;
		float			m_randomTextureShiftX = 0.0f;
		float			m_randomTextureShiftY = 0.0f;
		int[]			m_matrix = null;
		int				m_worldCupPuzzleIndex = -1;
	}

}
