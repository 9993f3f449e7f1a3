// Stand-in for Play Games Services' LeaderboardScoreBuffer: a list of loaded scores.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer
{
    private final ArrayList<LeaderboardScore> m_scores = new ArrayList<>();

    public int getCount()
    {
        return m_scores.size();
    }

    public LeaderboardScore get(int position)
    {
        return m_scores.get(position);
    }

    public void release()
    {
        m_scores.clear();
    }
}
