/*
 * Keeps the puzzle's settings in one process-wide instance backed by a private SharedPreferences
 * file. The constructor loads the settings fields and writes them back through saveSettings.
 * Callers then read and change the public fields directly and call saveSettings to persist them.
 * Per-mode statistics are not cached in fields: each getter and setter reads or commits a single
 * preference under a key built from the mode and board size, or, for WorldCup, from the currently
 * selected day. The World Cup selected date is clamped while loading, and it decides which day's
 * statistics those calls touch.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final public class SettingsManager
{
	/**
	 * Sentinel value for m_rateCounter; loadSettings only decrements positive counters, so -1
	 * survives every load unchanged.
	 */
	public final static int RATE_COUNTER_DISABLED_INTERVAL = -1;
	
	/**
	 * Starting value of m_rateCounter when nothing is stored; the first load decrements it, so 2
	 * is what gets saved.
	 */
	public final static int RATE_COUNTER_INTERVAL_TIER_1 = 3;
	
	public final static int RATE_COUNTER_INTERVAL_TIER_2 = 5;
	
	
	private final static String m_preferencesFileName = "a15puzzle";
	
	public static enum GameMode { Classic, UpsideDown, Columns, Snake, Spiral, Picture, WorldCup }
	
	
	public static final String DEFAULT_TABLE_SKIN_NAME = "wood_08";
	
	public static final String DEFAULT_TILE_SKIN_NAME = "wood_01";
	
	public static final String DEFAULT_TILE_MODEL_NAME = "cube_rounded";
	
	
	private Context m_context;
	
	public boolean m_firstRun;
	
	public String m_tileSkinName;
	
	public String m_lastTileSkinName;
	
	public String m_tableSkinName;
	
	public String m_lastTableSkinName;
	
	public String m_tileModelName;
	
	public boolean m_soundEnabled;
	
	/**
	 * All three carousel scroll positions default to -1.0f when never saved.
	 */
	public float m_tileSkinsCarouselScrollPos;
	
	public float m_tableSkinsCarouselScrollPos;
	
	public float m_tileModelsCarouselScrollPos;
	
	public int m_matrixSize;
	
	public GameMode m_gameMode;
	
	public int m_newGameDialogMatrixSize;
	
	public GameMode m_newGameDialogGameMode;
	
	public boolean m_existingResultsSubmitted;
	
	public boolean m_needInteractiveGooglePlayGamesSignIn;
	
	/**
	 * Lowered by one on each loadSettings call while positive, so with the default of 3 it reads
	 * 2, 1, 0 on the first three loads and then stays at 0.
	 */
	public int m_rateCounter;
	
	/**
	 * Today at local midnight, set on each load; the selected date is clamped against it.
	 */
	public Calendar m_worldCupTodayDate = null;
	
	/**
	 * Day whose World Cup statistics the key-based getters and setters use; stored as milliseconds
	 * under world_cup_date.
	 */
	public Calendar m_worldCupSelectedDate = null;
	
	public WorldCupCalendar m_worldCupCalendar = new WorldCupCalendar();
		
	private SharedPreferences m_sharedPreferences;
	
	
	private static SettingsManager m_instance;
	
	
	private static final String FirstRunDate_Key = "firstRunDate";
	
	private static final String TileSkinName_Key = "tile_skin";
	
	private static final String LastTileSkinName_Key = "last_tile_skin";
	
	private static final String TableSkinName_Key = "table_skin";
	
	private static final String LastTableSkinName_Key = "last_table_skin";
	
	private static final String TileModelName_Key = "tile_model";
	
	private static final String SoundEnabled_Key = "sound_enabled";
	
	private static final String TileSkinsCarouselScrollPos_Key = "tile_skins_carousel_scroll_pos";
	
	private static final String TableSkinsCarouselScrollPos_Key = "table_skins_carousel_scroll_pos";
	
	private static final String TileModelsCarouselScrollPos_Key = "tile_models_carousel_scroll_pos";
	
	private static final String MatrixSize_Key = "matrix_size";
	
	private static final String GameMode_Key = "game_mode";
	
	private static final String NewGameDialogMatrixSize_Key = "new_game_dialog_matrix_size";
	
	private static final String NewGameDialogGameMode_Key = "new_game_dialog_game_mode";
	
	private static final String ExistingResultsSubmitted_key = "existing_results_submitted";
	
	private static final String NeedInteractiveGooglePlayGamesSignIn_key = "need_interactive_google_play_games_sign_in";
	
	private static final String RateCounter_Key = "rate_counter";
	
	private static final String WorldCupDate_Key = "world_cup_date";
	
	private static final String StatisticsAverageTime_Key = "statistics_average_time";
	
	private static final String StatisticsBestTime_Key = "statistics_best_time";
	
	private static final String StatisticsAverageMoves_Key = "statistics_average_moves";
	
	private static final String StatisticsBestMoves_Key = "statistics_best_moves";
	
	private static final String StatisticsTotalSolutions_Key = "statistics_total_solutions";
	
	
	private SettingsManager(Context context)
	{
		m_context = context;
		
		// MODE_PRIVATE limits the file to this app, and every instance uses the same file name.
		m_sharedPreferences = context.getSharedPreferences(m_preferencesFileName, Context.MODE_PRIVATE);
				
		loadSettings();
	}
	
	/**
	 * Creates the instance on the first call and reuses it afterwards, so context arguments on
	 * later calls are ignored.
	 */
	public static SettingsManager getInstance(Context context)
	{
		if ( null == m_instance )
		{
			m_instance = new SettingsManager(context);
		}
		
		return m_instance;
	}
	
	private void loadSettings()
	{		
		// The first-run marker is written and committed at once, so m_firstRun is true only for
		// the load that finds the key missing; saveSettings never rewrites it.
		if ( !m_sharedPreferences.contains(FirstRunDate_Key) )
		{
			MainActivity.logMessage("SettingsManager.loadSettings() !sharedPrefs.contains(FirstRunDate_Key)");
			Calendar today = Calendar.getInstance();
			MainActivity.logMessage("SettingsManager.loadSettings() today is " + today.getTime().toString());
			
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putLong(FirstRunDate_Key, today.getTimeInMillis());
			editor.commit();
			
			m_firstRun = true;
		}
		else
			m_firstRun = false;

		// Each missing key falls back to a default here; skins and model use the public DEFAULT_
		// constants.
		m_tileSkinName = m_sharedPreferences.getString(TileSkinName_Key, DEFAULT_TILE_SKIN_NAME);
		
		m_lastTileSkinName = m_sharedPreferences.getString(LastTileSkinName_Key, DEFAULT_TILE_SKIN_NAME);
		
		m_tableSkinName = m_sharedPreferences.getString(TableSkinName_Key, DEFAULT_TABLE_SKIN_NAME);
		
		m_lastTableSkinName = m_sharedPreferences.getString(LastTableSkinName_Key, DEFAULT_TABLE_SKIN_NAME);
		
		m_tileModelName = m_sharedPreferences.getString(TileModelName_Key, DEFAULT_TILE_MODEL_NAME);
		
		m_soundEnabled = m_sharedPreferences.getBoolean(SoundEnabled_Key, true);
		
		m_tileSkinsCarouselScrollPos = m_sharedPreferences.getFloat(TileSkinsCarouselScrollPos_Key, -1.0f);
		
		m_tableSkinsCarouselScrollPos = m_sharedPreferences.getFloat(TableSkinsCarouselScrollPos_Key, -1.0f);
		
		m_tileModelsCarouselScrollPos = m_sharedPreferences.getFloat(TileModelsCarouselScrollPos_Key, -1.0f);
		
		m_matrixSize = m_sharedPreferences.getInt(MatrixSize_Key, 4);
		
		// Stored as an ordinal; toGameMode maps unknown values to Classic.
		m_gameMode = toGameMode(m_sharedPreferences.getInt(GameMode_Key, 0));
		
		m_newGameDialogMatrixSize = m_sharedPreferences.getInt(NewGameDialogMatrixSize_Key, 4);
		
		m_newGameDialogGameMode = toGameMode(m_sharedPreferences.getInt(NewGameDialogGameMode_Key, 0));
		
		m_existingResultsSubmitted = m_sharedPreferences.getBoolean(ExistingResultsSubmitted_key, false);
		
		m_needInteractiveGooglePlayGamesSignIn = m_sharedPreferences.getBoolean(NeedInteractiveGooglePlayGamesSignIn_key, true);
		
		m_rateCounter = m_sharedPreferences.getInt(RateCounter_Key, RATE_COUNTER_INTERVAL_TIER_1);
		// Only positive counters count down, so 0 and the disabled -1 stay as they are.
		if ( m_rateCounter > 0 )
			--m_rateCounter;
				
		m_worldCupTodayDate = Calendar.getInstance();
		
		// Clearing the time fields makes today a midnight timestamp, so the compareTo checks below
		// compare whole days.
		m_worldCupTodayDate.set(Calendar.HOUR_OF_DAY, 0);
		m_worldCupTodayDate.set(Calendar.MINUTE, 0);
		m_worldCupTodayDate.set(Calendar.SECOND, 0);
		m_worldCupTodayDate.set(Calendar.MILLISECOND, 0);
		
		MainActivity.logMessage("SettingsManager.loadSettings() m_worldCupTodayDate = " + m_worldCupTodayDate.getTime());
		
		// Without a saved value the default is today's midnight, which passes the future-date
		// check unchanged.
		Date savedWorldCupDate = new Date(m_sharedPreferences.getLong(WorldCupDate_Key, m_worldCupTodayDate.getTime().getTime()));
		
		m_worldCupSelectedDate = Calendar.getInstance();
		m_worldCupSelectedDate.setTime(savedWorldCupDate);
		
		MainActivity.logMessage("SettingsManager.loadSettings() m_worldCupSelectedDate = " + m_worldCupSelectedDate.getTime());
		
		// Если сохранена более поздняя дата, то обнуляем выбор
		if ( m_worldCupSelectedDate.compareTo(m_worldCupTodayDate) > 0 )
		{
			MainActivity.logMessage("SettingsManager.loadSettings() (m_worldCupSelectedDate.compareTo(m_worldCupTodayDate) > 0)");
			
			m_worldCupSelectedDate.setTime(m_worldCupTodayDate.getTime());
		}
		
		// Если сохранена более ранняя дата, то обнуляем выбор
		if ( m_worldCupCalendar.compareStartDateTo(m_worldCupSelectedDate) > 0 )
		{
			MainActivity.logMessage("SettingsManager.loadSettings() (m_worldCupCalendar.compareStartDateTo(m_worldCupSelectedDate) > 0)");
			
			// Both resets use today, and the start check runs after the future check, so a date
			// already reset to today is tested against the start date too but can only be set to
			// today again.
			m_worldCupSelectedDate.setTime(m_worldCupTodayDate.getTime());
		}
		
		MainActivity.logMessage("SettingsManager.loadSettings() Corrected m_worldCupSelectedDate = " + m_worldCupSelectedDate.getTime());
		
		m_worldCupCalendar.setTime(m_worldCupSelectedDate.getTime());
		
		MainActivity.logMessage("SettingsManager.loadSettings() m_worldCupCalendar = " + m_worldCupCalendar.getTime());
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			MainActivity.logMessage("SettingsManager.loadSettings() Calendar.getInstance().getCalendarType() = " + Calendar.getInstance().getCalendarType());
		
		// Saving at the end of loading persists the decremented rate counter, the corrected World
		// Cup date and any defaults that were filled in.
		saveSettings();
	}
	
	public void saveSettings()
	{
		// Two saves never build and commit their editors at the same time; commit writes the
		// preferences synchronously before returning.
		synchronized (this)
		{
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putString(TileSkinName_Key, m_tileSkinName);
			editor.putString(LastTileSkinName_Key, m_lastTileSkinName);
			editor.putString(TableSkinName_Key, m_tableSkinName);
			editor.putString(LastTableSkinName_Key, m_lastTableSkinName);
			editor.putString(TileModelName_Key, m_tileModelName);
			editor.putBoolean(SoundEnabled_Key, m_soundEnabled);
			editor.putFloat(TileSkinsCarouselScrollPos_Key, m_tileSkinsCarouselScrollPos);
			editor.putFloat(TableSkinsCarouselScrollPos_Key, m_tableSkinsCarouselScrollPos);
			editor.putFloat(TileModelsCarouselScrollPos_Key, m_tileModelsCarouselScrollPos);
			editor.putInt(MatrixSize_Key, m_matrixSize);
			// Modes are stored by ordinal, so reordering GameMode would change what stored values
			// mean; toGameMode follows the same order.
			editor.putInt(GameMode_Key, m_gameMode.ordinal());
			editor.putInt(NewGameDialogMatrixSize_Key, m_newGameDialogMatrixSize);
			editor.putInt(NewGameDialogGameMode_Key, m_newGameDialogGameMode.ordinal());
			editor.putBoolean(ExistingResultsSubmitted_key, m_existingResultsSubmitted);
			editor.putBoolean(NeedInteractiveGooglePlayGamesSignIn_key, m_needInteractiveGooglePlayGamesSignIn);
			editor.putInt(RateCounter_Key, m_rateCounter);
			editor.putLong(WorldCupDate_Key, m_worldCupSelectedDate.getTime().getTime());
			editor.commit();
		}
	}
	
	/**
	 * Maps a stored ordinal back to a mode in declaration order; any value outside 0..6, such as a
	 * corrupted preference, yields Classic instead of throwing as indexing GameMode.values()
	 * would.
	 */
	public static SettingsManager.GameMode toGameMode(int ordinal)
	{
		SettingsManager.GameMode result = SettingsManager.GameMode.Classic;
		
		switch (ordinal)
		{
		case 0:
			result = SettingsManager.GameMode.Classic;
			break;
		case 1:
			result = SettingsManager.GameMode.UpsideDown;
			break;
		case 2:
			result = SettingsManager.GameMode.Columns;
			break;
		case 3:
			result = SettingsManager.GameMode.Snake;
			break;
		case 4:
			result = SettingsManager.GameMode.Spiral;
			break;
		case 5:
			result = SettingsManager.GameMode.Picture;
			break;
		case 6:
			result = SettingsManager.GameMode.WorldCup;
			break;
		}
		return result;
	}



	/**
	 * Statistics default to 0 when their key was never written, so an unplayed mode and size read
	 * as 0.
	 */
	public float getAverageTime(SettingsManager.GameMode mode, int matrixSize)
	{
		return m_sharedPreferences.getFloat(getStatisticsKey(SettingsManager.StatisticsAverageTime_Key, mode, matrixSize), 0.0f);
	}

	/**
	 * Each statistics setter commits its single value right away, independent of saveSettings.
	 */
	public void setAverageTime(SettingsManager.GameMode mode, int matrixSize, float value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putFloat(getStatisticsKey(SettingsManager.StatisticsAverageTime_Key, mode, matrixSize), value);
		editor.commit();
	}



	public float getBestTime(SettingsManager.GameMode mode, int matrixSize)
	{
		return m_sharedPreferences.getFloat(getStatisticsKey(SettingsManager.StatisticsBestTime_Key, mode, matrixSize), 0.0f);
	}

	public void setBestTime(SettingsManager.GameMode mode, int matrixSize, float value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putFloat(getStatisticsKey(SettingsManager.StatisticsBestTime_Key, mode, matrixSize), value);
		editor.commit();
	}





	public float getAverageMoves(SettingsManager.GameMode mode, int matrixSize)
	{
		return m_sharedPreferences.getFloat(getStatisticsKey(SettingsManager.StatisticsAverageMoves_Key, mode, matrixSize), 0.0f);
	}

	public void setAverageMoves(SettingsManager.GameMode mode, int matrixSize, float value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putFloat(getStatisticsKey(SettingsManager.StatisticsAverageMoves_Key, mode, matrixSize), value);
		editor.commit();
	}



	public long getBestMoves(SettingsManager.GameMode mode, int matrixSize)
	{
		return m_sharedPreferences.getLong(getStatisticsKey(SettingsManager.StatisticsBestMoves_Key, mode, matrixSize), 0);
	}

	public void setBestMoves(SettingsManager.GameMode mode, int matrixSize, long value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putLong(getStatisticsKey(SettingsManager.StatisticsBestMoves_Key, mode, matrixSize), value);
		editor.commit();
	}



	public long getTotalSolutions(SettingsManager.GameMode mode, int matrixSize)
	{
		return m_sharedPreferences.getLong(getStatisticsKey(SettingsManager.StatisticsTotalSolutions_Key, mode, matrixSize), 0);
	}

	public void setTotalSolutions(SettingsManager.GameMode mode, int matrixSize, long value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putLong(getStatisticsKey(SettingsManager.StatisticsTotalSolutions_Key, mode, matrixSize), value);
		editor.commit();
	}



	/**
	 * The month is turned from the zero-based Calendar value into 1-based, and no separator sits
	 * between the mode ordinal and the year: mode 6, month 0, day 5 gives "statistics_best_time_6"
	 * followed by the year and "-1-5".
	 */
	private String getWorldCupStatisticsKey(String key, GameMode mode, int year, int month, int dayOfMonth)
	{
		return key + "_" + mode.ordinal() + year + "-" + (month + 1)+ "-" + dayOfMonth;
	}

	/**
	 * For WorldCup the matrix size is ignored and the selected date picks the key; otherwise
	 * Classic on a 4x4 board with the best-time key gives "statistics_best_time_0_4".
	 */
	private String getStatisticsKey(String key, GameMode mode, int matrixSize)
	{
		if ( mode == GameMode.WorldCup )
			return getWorldCupStatisticsKey(
					key,
					mode,
					m_worldCupSelectedDate.get(Calendar.YEAR),
					m_worldCupSelectedDate.get(Calendar.MONTH),
					m_worldCupSelectedDate.get(Calendar.DAY_OF_MONTH)
			);
		else
			return key + "_" + mode.ordinal() + "_" + matrixSize;
	}

	/**
	 * Returns one flag per day: index i is day i+1, true when that day has a positive World Cup
	 * best time. month is zero-based like Calendar.MONTH; a daysInMonth of 0 or less gives an
	 * empty list.
	 */
	public ArrayList<Boolean> getWorldCupSolutionsArray(int year, int month, int daysInMonth)
	{
		ArrayList<Boolean> result = new ArrayList<Boolean>();

		for ( int dayOfMonth = 0; dayOfMonth < daysInMonth; ++dayOfMonth )
		{
			result.add(m_sharedPreferences.getFloat(getWorldCupStatisticsKey(StatisticsBestTime_Key, GameMode.WorldCup, year, month, dayOfMonth + 1), 0.0f) > 0.0f);
		}

		return result;
	}



	/**
	 * Returns the shared instance without creating it, so it is null until getInstance(Context)
	 * has run once.
	 */
	public static SettingsManager getInstance()
	{
		return m_instance;
	}
}
