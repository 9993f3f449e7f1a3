// Stand-in for Play Games Services v2's LeaderboardsClient; PlayGames gives the implementation.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

/**
 * Only three of the real client's methods are declared here; others such as submitScore and
 * loadTopScores are absent.
 */
public interface LeaderboardsClient
{
    Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score);

    Task<Intent> getLeaderboardIntent(String leaderboardId);

    Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

    class LeaderboardScores
    {
        private final Leaderboard m_leaderboard;
        private final LeaderboardScoreBuffer m_scores;

        public LeaderboardScores(Leaderboard leaderboard, LeaderboardScoreBuffer scores)
        {
            m_leaderboard = leaderboard;
            m_scores = scores;
        }

        public Leaderboard getLeaderboard()
        {
            return m_leaderboard;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return m_scores;
        }

        public void release()
        {
            m_scores.release();
        }
    }
}
