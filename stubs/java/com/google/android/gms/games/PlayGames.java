// Stand-in for Play Games Services v2 (PlayGames and its sign-in and leaderboard clients), no
// service behind it. The silent check answers "not signed in" until an interactive signIn(),
// which succeeds; the state is process-wide (m_signedIn). Submitted scores are kept per
// leaderboard id in m_scores. Every Task succeeds, later, on the main looper.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayGames
{
    static final String TAG = "PlayGames";

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    /**
     * True after an interactive signIn() in this process.
     */
    public static volatile boolean m_signedIn = false;
    /**
     * Every submitted score, per leaderboard id, oldest first. Guarded by itself.
     */
    public static final Map<String, List<Long>> m_scores = new HashMap<>();

    private PlayGames()
    {}

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        return new GamesSignInClient()
        {
            @Override
            public Task<AuthenticationResult> isAuthenticated()
            {
                Log.i(TAG, "isAuthenticated: " + m_signedIn);
                return completeLater(new AuthenticationResult(m_signedIn));
            }

            @Override
            public Task<AuthenticationResult> signIn()
            {
                Log.i(TAG, "signIn: signed in");
                m_signedIn = true;
                return completeLater(new AuthenticationResult(true));
            }
        };
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity)
    {
        return new LeaderboardsClient()
        {
            @Override
            public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score)
            {
                Log.i(TAG, "submitScoreImmediate " + leaderboardId + " " + score);
                synchronized (m_scores)
                {
                    List<Long> scores = m_scores.get(leaderboardId);
                    if (scores == null)
                    {
                        scores = new ArrayList<>();
                        m_scores.put(leaderboardId, scores);
                    }
                    scores.add(score);
                }
                return completeLater(new ScoreSubmissionData(leaderboardId, score));
            }

            @Override
            public Task<Intent> getLeaderboardIntent(String leaderboardId)
            {
                return completeLater(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
            }

            @Override
            public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection)
            {
                // No scores are served: the result holds nothing.
                return completeLater(new AnnotatedData<LeaderboardScores>(null));
            }
        };
    }

    private static <T> Task<T> completeLater(final T result)
    {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                source.setResult(result);
            }
        });

        return source.getTask();
    }
}
