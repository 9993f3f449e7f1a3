// Stand-in for Play Games Services' ScoreSubmissionData: what one score submission sent.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData
{
    private final String m_leaderboardId;
    private final long m_score;

    public ScoreSubmissionData(String leaderboardId, long score)
    {
        m_leaderboardId = leaderboardId;
        m_score = score;
    }

    @Override
    public String toString()
    {
        return "ScoreSubmissionData{" + m_leaderboardId + ", " + m_score + "}";
    }
}
