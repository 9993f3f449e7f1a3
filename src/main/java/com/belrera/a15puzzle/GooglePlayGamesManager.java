/*
 * Wraps Play Games Services in a single shared object that signs the player in, submits
 * finished-game results to leaderboards and opens a leaderboard screen. Leaderboard IDs come from
 * two tables, one for time and one for moves, indexed by game-mode ordinal and then by board size
 * minus three. The static authenticated flag is set only in the sign-in callbacks and gates the
 * other calls: submitResult does nothing until it is true. showLeaderboard instead stores its
 * arguments and starts an interactive sign-in, and onSignInSuccess replays the stored request.
 * init calls PlayGamesSdk.initialize, which the SDK needs before its clients are used.
 */
package com.belrera.a15puzzle;

import android.content.Intent;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class GooglePlayGamesManager
{
	/**
	 * When true, every submission and every leaderboard shown uses the single debug leaderboard
	 * instead of the tables, and a successful sign-in also uploads the stored best results.
	 */
	private final static boolean DEBUG_MODE = false;

	private final static String DEBUG_LEADERBOARD_ID = "CgkIhY2J0_kaEAIQPQ";

	/**
	 * Rows follow the SettingsManager.GameMode ordinal (five rows) and columns follow matrixSize -
	 * 3 (six columns, sizes 3 to 8); e.g. mode ordinal 1 on a 4x4 board reads row 1, column 1. A
	 * mode ordinal of 5 or more, or a size outside 3..8, throws ArrayIndexOutOfBoundsException.
	 */
	private final static String[][] m_timeLeaderboardsID =
	{
		{
			"CgkIhY2J0_kaEAIQAQ", // 3x3
			"CgkIhY2J0_kaEAIQPw", // 4x4
			"CgkIhY2J0_kaEAIQAw", // 5x5
			"CgkIhY2J0_kaEAIQBA", // 6x6
			"CgkIhY2J0_kaEAIQBQ", // 7x7
			"CgkIhY2J0_kaEAIQBg", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQBw", // 3x3
			"CgkIhY2J0_kaEAIQCA", // 4x4
			"CgkIhY2J0_kaEAIQCQ", // 5x5
			"CgkIhY2J0_kaEAIQCg", // 6x6
			"CgkIhY2J0_kaEAIQCw", // 7x7
			"CgkIhY2J0_kaEAIQDA", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQDQ", // 3x3
			"CgkIhY2J0_kaEAIQDg", // 4x4
			"CgkIhY2J0_kaEAIQDw", // 5x5
			"CgkIhY2J0_kaEAIQEA", // 6x6
			"CgkIhY2J0_kaEAIQEQ", // 7x7
			"CgkIhY2J0_kaEAIQEg", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQEw", // 3x3
			"CgkIhY2J0_kaEAIQFA", // 4x4
			"CgkIhY2J0_kaEAIQFQ", // 5x5
			"CgkIhY2J0_kaEAIQFg", // 6x6
			"CgkIhY2J0_kaEAIQFw", // 7x7
			"CgkIhY2J0_kaEAIQGA", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQGQ", // 3x3
			"CgkIhY2J0_kaEAIQGg", // 4x4
			"CgkIhY2J0_kaEAIQGw", // 5x5
			"CgkIhY2J0_kaEAIQHA", // 6x6
			"CgkIhY2J0_kaEAIQHQ", // 7x7
			"CgkIhY2J0_kaEAIQHg", // 8x8
		}
	};

	/**
	 * Same row and column layout as the time table, used for move-count leaderboards.
	 */
	private final static String[][] m_movesLeaderboardsID =
	{
		{
			"CgkIhY2J0_kaEAIQHw", // 3x3
			"CgkIhY2J0_kaEAIQQA", // 4x4
			"CgkIhY2J0_kaEAIQIQ", // 5x5
			"CgkIhY2J0_kaEAIQIg", // 6x6
			"CgkIhY2J0_kaEAIQIw", // 7x7
			"CgkIhY2J0_kaEAIQJA", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQJQ", // 3x3
			"CgkIhY2J0_kaEAIQJg", // 4x4
			"CgkIhY2J0_kaEAIQJw", // 5x5
			"CgkIhY2J0_kaEAIQKA", // 6x6
			"CgkIhY2J0_kaEAIQKQ", // 7x7
			"CgkIhY2J0_kaEAIQKg", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQKw", // 3x3
			"CgkIhY2J0_kaEAIQLA", // 4x4
			"CgkIhY2J0_kaEAIQLQ", // 5x5
			"CgkIhY2J0_kaEAIQLg", // 6x6
			"CgkIhY2J0_kaEAIQLw", // 7x7
			"CgkIhY2J0_kaEAIQMA", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQMQ", // 3x3
			"CgkIhY2J0_kaEAIQMg", // 4x4
			"CgkIhY2J0_kaEAIQMw", // 5x5
			"CgkIhY2J0_kaEAIQNA", // 6x6
			"CgkIhY2J0_kaEAIQNQ", // 7x7
			"CgkIhY2J0_kaEAIQNg", // 8x8
		},
		{
			"CgkIhY2J0_kaEAIQNw", // 3x3
			"CgkIhY2J0_kaEAIQOA", // 4x4
			"CgkIhY2J0_kaEAIQOQ", // 5x5
			"CgkIhY2J0_kaEAIQOg", // 6x6
			"CgkIhY2J0_kaEAIQOw", // 7x7
			"CgkIhY2J0_kaEAIQPA", // 8x8
		}
	};

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static GooglePlayGamesManager m_instance = null;

	/**
	 * Pending showLeaderboard request kept while sign-in runs; onSignInSuccess consumes it and
	 * sets it back to null.
	 */
	private ShowLeaderboardParams m_showLeaderboardParams = null;
	/**
	 * Static, so every caller sees the same sign-in state; written only from the sign-in
	 * completion listeners.
	 */
	private static boolean m_isAuthenticated = false;

	private GooglePlayGamesManager()
	{

	}

	public static GooglePlayGamesManager getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new GooglePlayGamesManager();
		}

		return m_instance;
	}

	public void init()
	{
		MainActivity.logMessage("GooglePlayGamesManager.init()");

		PlayGamesSdk.initialize(MainActivity.getInstance());
	}

	/**
	 * Checks the existing authentication first and, if the player is not signed in and interactive
	 * is true, launches the sign-in flow. It returns at once when already authenticated, so
	 * repeated calls do not rerun onSignInSuccess. Both outcomes arrive later in completion
	 * listeners, not before this method returns.
	 */
	public void signIn(boolean interactive)
	{
		MainActivity.logMessage("GooglePlayGamesManager.signIn(" + interactive + ")");

		if(m_isAuthenticated)
		{
			return;
		}

		final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MainActivity.getInstance());

		gamesSignInClient.isAuthenticated().addOnCompleteListener((isAuthenticatedTask) ->
		{
			MainActivity.logMessage("GooglePlayGamesManager.signIn() isAuthenticatedTask.isSuccessful() = " + isAuthenticatedTask.isSuccessful());
			MainActivity.logMessage("GooglePlayGamesManager.signIn() isAuthenticatedTask.getResult().isAuthenticated() = " + (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated()));

			// A failed task counts as not authenticated; getResult is read only after isSuccessful
			// is true, because getResult on a failed task throws.
			m_isAuthenticated = isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated();

			MainActivity.logMessage("GooglePlayGamesManager.signIn GamesSignInClient.isAuthenticated() m_isAuthenticated = " + m_isAuthenticated);

			if (m_isAuthenticated)
			{
				onSignInSuccess();
			}
			else
			{
				// A non-interactive call stops here, leaving the flag false without showing any
				// prompt.
				if(interactive)
				{
					gamesSignInClient.signIn().addOnCompleteListener((signInTask) ->
						{
							MainActivity.logMessage("GooglePlayGamesManager.signIn GamesSignInClient.signIn() OnCompleteListener() isAuthenticatedTask.isSuccessful() = " + isAuthenticatedTask.isSuccessful());
							MainActivity.logMessage("GooglePlayGamesManager.signIn GamesSignInClient.signIn() OnCompleteListener() isAuthenticatedTask.getResult().isAuthenticated() = " + (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated()));

							// If the interactive flow fails, the flag stays false and any stored
							// leaderboard request waits for a later successful sign-in.
							m_isAuthenticated = signInTask.isSuccessful() && signInTask.getResult().isAuthenticated();

							MainActivity.logMessage("GooglePlayGamesManager.signIn GamesSignInClient.signIn() OnCompleteListener() m_isAuthenticated = " + m_isAuthenticated);

							if (m_isAuthenticated)
							{
								onSignInSuccess();
							}
						}
					);
				}
			}
		});
	}

	/**
	 * Posts one game's time and move count to the two leaderboards for its mode and size, and
	 * skips both silently when the player is not signed in. The two submissions are separate
	 * asynchronous tasks, so one can succeed while the other fails.
	 */
	public void submitResult(SettingsManager.GameMode gameMode, int matrixSize, float time, long moves)
	{
		MainActivity.logMessage("GooglePlayGamesManager.submitResult(" + gameMode + ", " + matrixSize + ", " + time + ", " + moves + ")");
		MainActivity.logMessage("GooglePlayGamesManager.submitResult() m_isAuthenticated = " + m_isAuthenticated);

		if(!m_isAuthenticated)
		{
			return;
		}

		int modeIndex = gameMode.ordinal();
		// Sizes start at 3, so a 3x3 board maps to column 0 and an 8x8 board to column 5.
		int leaderboardIndex = matrixSize - 3;

		// time, submitted in milliseconds
		final String firebaseReportTimeLeaderboardID = DEBUG_MODE ? DEBUG_LEADERBOARD_ID : m_timeLeaderboardsID[modeIndex][leaderboardIndex];
		// Seconds are scaled to milliseconds and truncated toward zero, e.g. 12.3456 s becomes
		// 12345.
		final long score = (long) (time * 1000.0f);

		PlayGames.getLeaderboardsClient(MainActivity.getInstance()).submitScoreImmediate(firebaseReportTimeLeaderboardID, score).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>()
		{
			@Override
			public void onSuccess(ScoreSubmissionData scoreSubmissionData)
			{
				MainActivity.logMessage("GooglePlayGamesManager.submitResult() time onSuccess()");

				// Analytics is reported only after the server accepts the score; a failure is only
				// logged.
				MainActivity.analyticsReportOnPlayGamesPostScore(score, firebaseReportTimeLeaderboardID);
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				MainActivity.logMessage("GooglePlayGamesManager.submitResult() time onFailure() Exception = " + e);
			}
		});

		// moves
		final String firebaseReportMovesLeaderboardID = DEBUG_MODE ? DEBUG_LEADERBOARD_ID : m_movesLeaderboardsID[modeIndex][leaderboardIndex];

		// The move count is submitted as is, with no scaling.
		PlayGames.getLeaderboardsClient(MainActivity.getInstance()).submitScoreImmediate(firebaseReportMovesLeaderboardID, moves).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>()
		{
			@Override
			public void onSuccess(ScoreSubmissionData scoreSubmissionData)
			{
				MainActivity.logMessage("GooglePlayGamesManager.submitResult() moves onSuccess()");

				MainActivity.analyticsReportOnPlayGamesPostScore(moves, firebaseReportMovesLeaderboardID);
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				MainActivity.logMessage("GooglePlayGamesManager.submitResult() moves onFailure() Exception = " + e);
			}
		});
	}

	/**
	 * Opens the Play Games screen for one leaderboard, taken from the time table when
	 * timeLeaderboard is true and from the moves table otherwise.
	 */
	public void showLeaderboard(SettingsManager.GameMode gameMode, int matrixSize, boolean timeLeaderboard)
	{
		MainActivity.logMessage("GooglePlayGamesManager.showLeaderboard(" + gameMode + ", " + matrixSize + ")");
		MainActivity.logMessage("GooglePlayGamesManager.showLeaderboard() m_isAuthenticated = " + m_isAuthenticated);

		if(!m_isAuthenticated)
		{
			// Stored so onSignInSuccess can repeat this call; a second call made before sign-in
			// completes replaces the first.
			m_showLeaderboardParams = new ShowLeaderboardParams(gameMode, matrixSize, timeLeaderboard);

			signIn(true);

			return;
		}

		final String leaderboardID;

		if(timeLeaderboard)
		{
			leaderboardID = DEBUG_MODE ? DEBUG_LEADERBOARD_ID : m_timeLeaderboardsID[gameMode.ordinal()][matrixSize - 3];
		}
		else
		{
			leaderboardID = DEBUG_MODE ? DEBUG_LEADERBOARD_ID : m_movesLeaderboardsID[gameMode.ordinal()][matrixSize - 3];
		}

		PlayGames.getLeaderboardsClient(MainActivity.getInstance()).getLeaderboardIntent(leaderboardID).addOnSuccessListener(new OnSuccessListener<Intent>()
		{
			@Override
			public void onSuccess(Intent intent)
			{
				MainActivity.logMessage("GooglePlayGamesManager.showLeaderboard() getLeaderboardIntent onSuccess()");

				// The request code lets the activity's onActivityResult recognise the return from
				// the leaderboard screen.
				MainActivity.getInstance().startActivityForResult(intent, SHOW_LEADERBOARD_REQUEST_CODE);

				MainActivity.analyticsReportOnPlayGamesShowLeaderboard(leaderboardID);
			}
		});
	}

	/**
	 * Uploads the stored best results for each mode whose ordinal is below Picture and for each
	 * size from 3 to 8. The upper bounds are exclusive, so Picture and any later mode are skipped,
	 * and a pair with no recorded time (time 0 or less) is not submitted.
	 */
	private void submitExistingResults() // for testing purpose only
	{
		MainActivity.logMessage("GooglePlayGamesManager.submitExistingResults()");
		MainActivity.logMessage("GooglePlayGamesManager.submitExistingResults() m_isAuthenticated = " + m_isAuthenticated);

		for(int modeIndex = 0; modeIndex < SettingsManager.GameMode.Picture.ordinal(); ++modeIndex)
		{
			for(int matrixSize = 3; matrixSize < 9; ++matrixSize)
			{
				float time = SettingsManager.getInstance().getBestTime(SettingsManager.toGameMode(modeIndex), matrixSize);
				long moves = SettingsManager.getInstance().getBestMoves(SettingsManager.toGameMode(modeIndex), matrixSize);

				if(time > 0.0f)
				{
					submitResult(SettingsManager.toGameMode(modeIndex), matrixSize, time, moves);
				}
			}
		}
	}

	/**
	 * Runs after either sign-in path succeeds. It reports the login, may start the statistics
	 * chain, replays a stored leaderboard request, and in debug mode uploads the stored best
	 * results.
	 */
	private void onSignInSuccess()
	{
		MainActivity.logMessage("GooglePlayGamesManager.onSignInSuccess()");
		MainActivity.logMessage("GooglePlayGamesManager.onSignInSuccess() m_isAuthenticated = " + m_isAuthenticated);

		MainActivity.analyticsReportOnPlayGamesLogin();

		if(GET_LEADERBOARD_STATISTICS)
		{
			getLeaderboardStatistics(0);
		}

		if(m_showLeaderboardParams != null)
		{
			final SettingsManager.GameMode gameMode = m_showLeaderboardParams.m_gameMode;
			final int matrixSize = m_showLeaderboardParams.m_matrixSize;
			final boolean timeLeaderboard = m_showLeaderboardParams.m_timeLeaderboard;

			// The field is cleared before the replay is posted, so the replayed call, now
			// authenticated, opens the leaderboard directly instead of storing the request again.
			m_showLeaderboardParams = null;

			// The arguments are copied into final locals first because the field is cleared before
			// the runnable runs.
			MainActivity.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					GooglePlayGamesManager.getInstance().showLeaderboard(gameMode, matrixSize, timeLeaderboard);
				}
			});
		}

		// debug code
		if(DEBUG_MODE)
		{
			submitExistingResults(); // just for export best results into Google Play leaderboards
		}
		// end of debug code
	}

	/**
	 * Loads 25 more scores at a time until a load adds no entries. It then logs min, max and mean
	 * and moves to the next board index. previousScoreCount is the count before this load.
	 */
	private void getLeaderboardStatisticsNextPage(LeaderboardsClient leaderboardsClient, LeaderboardScoreBuffer scoreBuffer, int leaderboardIndex)
	{
		final int previousScoreCount = scoreBuffer.getCount();

		// Asks for up to 25 more scores into the existing buffer; the recursion continues while
		// the returned buffer grows.
		leaderboardsClient.loadMoreScores(scoreBuffer, 25, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
		{
			@Override
			public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData)
			{
				// The buffer that was passed in is released as soon as the load returns; from here
				// on only the buffer from the result is used.
				scoreBuffer.release();

				LeaderboardsClient.LeaderboardScores leaderboardScores = leaderboardScoresAnnotatedData.get();

				if (leaderboardScores == null)
				{
					MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess leaderboardScores == null");

					return;
				}

				final LeaderboardScoreBuffer loadedScoreBuffer = leaderboardScores.getScores();

				// A higher count means this page added entries, so the next page is loaded with
				// the new buffer; an equal or lower count ends the scan of this leaderboard.
				if (loadedScoreBuffer.getCount() > previousScoreCount)
				{
					getLeaderboardStatisticsNextPage(leaderboardsClient, loadedScoreBuffer, leaderboardIndex);
				}
				else
				{
					Leaderboard leaderboard = leaderboardScores.getLeaderboard();

					MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess leaderboard \"" + leaderboard.getDisplayName() + "\"");
					MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess scoreBuffer.getCount() = " + loadedScoreBuffer.getCount());

					final LeaderboardScore minScore;

					if(loadedScoreBuffer.getCount() > 0)
					{
						// The first entry is logged as the minimum and the last as the maximum,
						// which depends on the order of the buffer.
						minScore = loadedScoreBuffer.get(0);

						MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess min score = " + minScore.getRawScore());

						final LeaderboardScore maxScore = loadedScoreBuffer.get(loadedScoreBuffer.getCount() - 1);

						MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess max score = " + maxScore.getRawScore());

						double mean = 0.0;

						// running average
						for(int i = 0; i < loadedScoreBuffer.getCount(); ++i)
						{
							LeaderboardScore score = loadedScoreBuffer.get(i);

							// Incremental mean: after each step, mean is the average of the first
							// i+1 scores, e.g. scores 10, 20, 30 give 10, then 15, then 20,
							// without keeping a running total.
							mean += (score.getRawScore() - mean) / (i + 1);
						}

						MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onSuccess average score = " + mean);
					}

					loadedScoreBuffer.release();

					// The loaded buffer is released first, then the chain moves on to the next
					// leaderboard index.
					getLeaderboardStatistics(leaderboardIndex + 1);
				}
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatisticsNextPage(" + leaderboardIndex + ") leaderboardsClient.loadMoreScores.onFailure Exception = " + e);
			}
		});
	}

	/**
	 * Indices above 29 end the chain; for 0 to 29 it only logs the index.
	 */
	private void getLeaderboardStatistics(final int leaderboardIndex)
	{
		if(leaderboardIndex > 29)
		{
			return;
		}

		MainActivity.logMessage("GooglePlayGamesManager.getLeaderboardStatistics(" + leaderboardIndex + ")");
	}

	/**
	 * Immutable copy of a showLeaderboard request, held until sign-in succeeds.
	 */
	private static class ShowLeaderboardParams
	{
		public final SettingsManager.GameMode m_gameMode;
		public final int m_matrixSize;
		public final boolean m_timeLeaderboard;

		public ShowLeaderboardParams(SettingsManager.GameMode gameMode, int matrixSize, boolean timeLeaderboard)
		{
			this.m_gameMode = gameMode;
			this.m_matrixSize = matrixSize;
			this.m_timeLeaderboard = timeLeaderboard;
		}
	}

	/**
	 * Request code passed to startActivityForResult when a leaderboard screen is opened.
	 */
	public static int SHOW_LEADERBOARD_REQUEST_CODE = 0x51;

	/**
	 * When true, onSignInSuccess starts the statistics chain at index 0.
	 */
	private static final boolean GET_LEADERBOARD_STATISTICS = false;
}
