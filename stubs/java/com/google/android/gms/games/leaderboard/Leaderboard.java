// Stand-in for Play Games Services' Leaderboard: only its display name is read.
package com.google.android.gms.games.leaderboard;

public interface Leaderboard
{
    String getDisplayName();
}
