/*
 * Static methods that load bitmaps and relay game events and requests to objects reached through
 * MainActivity. Time, moves, pause, completion, countdown and calendar-puzzle results go to the
 * main view; saved state goes to SaveManager. The MainActivity instance and its main view must
 * exist before any of these methods is called.
 */
package com.belrera.a15puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class JNIProxy
{
	/**
	 * Returns null when neither source gives a bitmap. resultCount starts at 2 and drops by one
	 * for each failed source, so the error is logged only when both fail. An asset that opens but
	 * does not decode is not counted as a failure, so if the file attempt then fails, resultCount
	 * ends at 1 and nothing is logged.
	 */
	public static Bitmap loadBitmap(String filePath)
	{
		// tries the assets first, then the file system
		int resultCount = 2;

		Bitmap bitmap = null;

		try (InputStream inputStream = MainActivity.getInstance().getResources().getAssets().open(filePath))
		{
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (Exception e)
		{
			--resultCount;
		}

		// The file system path is tried only when the asset attempt left no bitmap.
		if(bitmap == null)
		{
			try
			{
				bitmap = BitmapFactory.decodeFile(filePath);

				// decodeFile returns null for a missing file rather than throwing.
				if(bitmap == null)
					--resultCount;
			}
			catch (Exception e)
			{
				--resultCount;
			}
		}

		if(resultCount == 0)
		{
			MainActivity.logError("JNIProxy.loadBitmap file: " + filePath + " not found.");
		}

		return bitmap;
	}

	public static void onGameTimeChanged(final float time)
	{
		MainActivity.getMainView().onGameTimeChanged(time);
	}

	public static void onGameMovesChanged(final int moves)
	{
		MainActivity.getMainView().onGameMovesChanged(moves);
	}

	public static void onGameComplete(final int gameMode, final int matrixSize, final float time, final int moves, final int worldCupPuzzleIndex)
	{
		MainActivity.logMessage("JNIProxy.onGameComplete(" + gameMode + ", " + matrixSize + ", " + time + ", " + moves + ", " + worldCupPuzzleIndex + ")");

		MainActivity.getMainView().onGameComplete(gameMode, matrixSize, time, moves, worldCupPuzzleIndex);
	}

	public static void onPausedStateChanged(boolean paused)
	{
		MainActivity.getMainView().onPausedStateChanged(paused);
	}

	public static void saveState(final int gameMode, final int matrixSize, final float time, final int moves, final float randomTextureShiftX, final float randomTextureShiftY, final int[] matrix, final int worldCupPuzzleIndex)
	{
		// matrix must not be null, because its length is read for the log message.
		MainActivity.logMessage("JNIProxy.saveState(" + gameMode + ", " + matrixSize + ", " + time + ", " + moves + ", " + worldCupPuzzleIndex + " matrix.length = " + matrix.length + ")");

		SaveManager.getInstance().saveState(gameMode, matrixSize, time, moves, randomTextureShiftX, randomTextureShiftY, matrix, worldCupPuzzleIndex);
	}

	public static void onCalendarPuzzleInfoRequestDone(final int matrixSize, int[] matrix)
	{
		MainActivity.getMainView().onCalendarPuzzleInfoRequestDone(matrixSize, matrix);
	}

	public static float getGameFieldOffset()
	{
		// Returns the dimension in pixels, scaled for the display by Resources.getDimension.
		return MainActivity.getInstance().getResources().getDimension(R.dimen.game_field_text_view_height);
	}

	public static void updateGetReadyPanel(int number)
	{
		MainActivity.getMainView().updateGetReadyPanel(number);
	}
}
