/*
 * Keeps a player's results for each mode and board size, and turns world figures into a "share of
 * players beaten" percentage. Local statistics live in SettingsManager. The getters read them, and
 * addStatistics folds one finished game into them, saves them back, then forwards the game to
 * FirestoreManager and the best values to GooglePlayGamesManager depending on the mode. World
 * figures are fetched through FirestoreManager and delivered to the listener interfaces declared
 * here. calcPlayersBeaten is static and needs no instance; it compares a player time with a world
 * best and average through the lookup table.
 */
package com.belrera.a15puzzle;

public final class StatisticsManager {
    /**
     * Rows are keyed by the value in column 0, in steps of 0.1 from 0.0 to 3.2. Columns 1 to 10
     * add a second decimal digit 0 to 9, so the entry for 1.25 is row 1.2, column 6.
     * calcPlayersBeaten finds rows by exact equality on column 0.
     */
    private static final double NormalDistributionTable[][] =
            {
                    { 0.0, 0.5, 0.504, 0.508, 0.512, 0.516, 0.52, 0.524, 0.528, 0.532, 0.536 },
                    { 0.1, 0.54, 0.544, 0.548, 0.552, 0.556, 0.56, 0.564, 0.568, 0.571, 0.575 },
                    { 0.2, 0.579, 0.583, 0.587, 0.591, 0.595, 0.599, 0.603, 0.606, 0.61, 0.614 },
                    { 0.3, 0.618, 0.622, 0.625, 0.629, 0.633, 0.637, 0.641, 0.644, 0.648, 0.652 },
                    { 0.4, 0.655, 0.659, 0.663, 0.666, 0.67, 0.674, 0.677, 0.681, 0.684, 0.688 },
                    { 0.5, 0.692, 0.695, 0.699, 0.702, 0.705, 0.709, 0.712, 0.716, 0.719, 0.722 },
                    { 0.6, 0.726, 0.729, 0.732, 0.736, 0.739, 0.742, 0.745, 0.749, 0.752, 0.755 },
                    { 0.7, 0.758, 0.761, 0.764, 0.767, 0.77, 0.773, 0.776, 0.779, 0.782, 0.785 },
                    { 0.8, 0.788, 0.791, 0.794, 0.797, 0.799, 0.802, 0.805, 0.808, 0.811, 0.813 },
                    { 0.9, 0.816, 0.819, 0.821, 0.824, 0.826, 0.829, 0.832, 0.834, 0.837, 0.839 },
                    { 1.0, 0.841, 0.844, 0.846, 0.849, 0.851, 0.853, 0.855, 0.858, 0.860, 0.862 },
                    { 1.1, 0.864, 0.867, 0.869, 0.871, 0.873, 0.875, 0.877, 0.879, 0.881, 0.883 },
                    { 1.2, 0.885, 0.887, 0.889, 0.891, 0.892, 0.894, 0.896, 0.898, 0.900, 0.901 },
                    { 1.3, 0.903, 0.905, 0.907, 0.908, 0.910, 0.911, 0.913, 0.915, 0.916, 0.918 },
                    { 1.4, 0.919, 0.921, 0.922, 0.924, 0.925, 0.926, 0.928, 0.929, 0.931, 0.932 },
                    { 1.5, 0.933, 0.934, 0.936, 0.937, 0.938, 0.939, 0.941, 0.942, 0.943, 0.944 },
                    { 1.6, 0.945, 0.946, 0.947, 0.948, 0.95, 0.951, 0.952, 0.953, 0.954, 0.955 },
                    { 1.7, 0.955, 0.956, 0.957, 0.958, 0.959, 0.960, 0.961, 0.962, 0.963, 0.963 },
                    { 1.8, 0.964, 0.965, 0.966, 0.966, 0.967, 0.968, 0.969, 0.969, 0.970, 0.971 },
                    { 1.9, 0.971, 0.972, 0.973, 0.973, 0.974, 0.974, 0.975, 0.976, 0.976, 0.977 },
                    { 2.0, 0.977, 0.978, 0.978, 0.979, 0.979, 0.980, 0.980, 0.981, 0.981, 0.982 },
                    { 2.1, 0.982, 0.983, 0.983, 0.983, 0.984, 0.984, 0.985, 0.985, 0.985, 0.986 },
                    { 2.2, 0.986, 0.986, 0.987, 0.987, 0.988, 0.988, 0.988, 0.988, 0.989, 0.989 },
                    { 2.3, 0.989, 0.990, 0.990, 0.990, 0.990, 0.991, 0.991, 0.991, 0.991, 0.992 },
                    { 2.4, 0.992, 0.992, 0.992, 0.993, 0.993, 0.993, 0.993, 0.993, 0.993, 0.994 },
                    { 2.5, 0.994, 0.994, 0.994, 0.994, 0.995, 0.995, 0.995, 0.995, 0.995, 0.995 },
                    { 2.6, 0.995, 0.996, 0.996, 0.996, 0.996, 0.996, 0.996, 0.996, 0.996, 0.996 },
                    { 2.7, 0.997, 0.997, 0.997, 0.997, 0.997, 0.997, 0.997, 0.997, 0.997, 0.997 },
                    { 2.8, 0.997, 0.998, 0.998, 0.998, 0.998, 0.998, 0.998, 0.998, 0.998, 0.998 },
                    { 2.9, 0.998, 0.998, 0.998, 0.998, 0.998, 0.998, 0.999, 0.999, 0.999, 0.999 },
                    { 3.0, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999 },
                    { 3.1, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999 },
                    { 3.2, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 0.999, 1.0 }
            };

    /**
     * Plain holder with public fields that callers fill and read directly; the defaults describe
     * an empty Classic 4x4 record.
     */
    public static class WorldStatistics {
        public SettingsManager.GameMode m_mode = SettingsManager.GameMode.Classic;
        public int m_matrixSize = 4;
        public double m_bestTime = 0.0;
        public double m_averageTime = 0.0;
        public long m_bestMoves = 0;
        public double m_averageMoves = 0.0;
        public long m_worldCupDate = 0;
        public boolean m_successful = false;

        public double m_time;
        public long m_moves;
    }

    /**
     * Callback for requestWorldStatistics, which hands it on unchanged to FirestoreManager.
     */
    public interface WorldStatisticsRequestListener {
        void onWorldStatisticsReceived(WorldStatistics worldStatistics);
    }

    /**
     * Callback for addStatistics, passed to FirestoreManager.updateStatistics; Picture games never
     * reach that call, so it goes unused for them.
     */
    public interface WorldStatisticsUpdateListener {
        void onWorldStatisticsUpdated(WorldStatistics worldStatistics);
    }

    // private constructor to avoid client applications to use constructor
    private StatisticsManager() {
    }

    /**
     * Created on the first getInstance call and reused after that; the instance itself holds no
     * state.
     */
    private static StatisticsManager m_instance = null;
    public static StatisticsManager getInstance() {
        if(m_instance == null) {
            m_instance = new StatisticsManager();
        }

        return m_instance;
    }

    /**
     * These getters only delegate to SettingsManager with the same mode and size.
     */
    public float getAverageTime(SettingsManager.GameMode mode, int matrixSize) {
        return SettingsManager.getInstance().getAverageTime(mode, matrixSize);
    }

    public float getBestTime(SettingsManager.GameMode mode, int matrixSize) {
        return SettingsManager.getInstance().getBestTime(mode, matrixSize);
    }

    public float getAverageMoves(SettingsManager.GameMode mode, int matrixSize) {
        return SettingsManager.getInstance().getAverageMoves(mode, matrixSize);
    }

    public long getBestMoves(SettingsManager.GameMode mode, int matrixSize) {
        return SettingsManager.getInstance().getBestMoves(mode, matrixSize);
    }

    /**
     * Games played is the stored total of solutions.
     */
    public long getGamesPlayed(SettingsManager.GameMode mode, int matrixSize) {
        return SettingsManager.getInstance().getTotalSolutions(mode, matrixSize);
    }

    /**
     * Local records are updated and saved before any remote call is made.
     */
    public void addStatistics(SettingsManager.GameMode mode, int matrixSize, float time, int moves, WorldStatisticsUpdateListener listener) {
        MainActivity.logMessage("StatisticsManager.addStatistics(" + mode + ", " + matrixSize + ", " + time + ", " + moves + ")");

        float averageTime = SettingsManager.getInstance().getAverageTime(mode, matrixSize);
        float bestTime = SettingsManager.getInstance().getBestTime(mode, matrixSize);
        float averageMoves = SettingsManager.getInstance().getAverageMoves(mode, matrixSize);
        long bestMoves = SettingsManager.getInstance().getBestMoves(mode, matrixSize);
        // Counts this game, so the divisor below is the new game total; with no earlier games it
        // is 1 and the averages become this game's values.
        long gamesPlayed = SettingsManager.getInstance().getTotalSolutions(mode, matrixSize) + 1;

        // A stored best of 0 is treated as no record yet, so the first game always sets it.
        if(bestTime == 0.0f || time < bestTime) {
            bestTime = time;
        }

        // Running mean without a stored sum: an average of 40 over 3 games and a new time of 20
        // give 40 + (20 - 40) / 4 = 35.
        averageTime += (time - averageTime) / gamesPlayed;

        if(bestMoves == 0 || moves < bestMoves) {
            bestMoves = moves;
        }

        // Same update for moves; the subtraction is done in float, so the fraction is kept.
        averageMoves += (moves - averageMoves) / gamesPlayed;

        SettingsManager.getInstance().setAverageTime(mode, matrixSize, averageTime);
        SettingsManager.getInstance().setBestTime(mode, matrixSize, bestTime);
        SettingsManager.getInstance().setAverageMoves(mode, matrixSize, averageMoves);
        SettingsManager.getInstance().setBestMoves(mode, matrixSize, bestMoves);
        SettingsManager.getInstance().setTotalSolutions(mode, matrixSize, gamesPlayed);

        // Picture games stay local and World Cup games go only to Firestore. Every other mode also
        // submits to Google Play Games, sending the updated best time and moves rather than this
        // game's values.
        if(mode != SettingsManager.GameMode.Picture) {
            FirestoreManager.getInstance().updateStatistics(mode, matrixSize, time, moves, listener);

            if(mode != SettingsManager.GameMode.WorldCup) {
                GooglePlayGamesManager.getInstance().submitResult(mode, matrixSize, bestTime, bestMoves);
            }
        }
    }

    public void requestWorldStatistics(SettingsManager.GameMode mode, int matrixSize, double time, long date, WorldStatisticsRequestListener listener) {
        FirestoreManager.getInstance().requestWorldStatistics(mode, matrixSize, time, date, listener);
    }

    /**
     * Returns a percentage from 0 to 100. The spread between world best and average is scaled into
     * sigma, the player's time becomes a z value, and the absolute value of z is looked up by
     * tenths and hundredths. For z = 1.25: tenths 12, row 1.2, cents 5, column 6, value 0.894, and
     * since z is positive the result is (1 - 0.894) * 100, about 10.6. For z = -1.25 it is about
     * 89.4.
     */
    public static float calcPlayersBeaten(double worldBestTime, double worldAverageTime, double playerTime) {
        MainActivity.logMessage("StatisticsManager.calcUsersBeaten(" + worldBestTime + ", " + worldAverageTime + ", " + playerTime + ")");

        // Places the world best 3.29 sigma below the average, so z is -3.29 at the world best.
        double sigma = (worldAverageTime - worldBestTime) / 3.29;

        // no spread between world best and average
        if(sigma == 0.0) {
            return 100.0f;
        }

        // player is better than world best?
        if(worldBestTime >= playerTime) {
            return 100.0f;
        }

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten sigma = " + sigma);

        // Positive when the player is slower than the world average.
        double z = (playerTime - worldAverageTime) / sigma;

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten Z = " + z);

        double absZ = Math.abs(z);

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten absZ = " + absZ);

        // Second decimal digit of absZ, truncated: 1.47 gives 147 % 10 = 7.
        int cents = (int)(absZ * 100.0) % 10;

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten cents = " + cents);

        // table row key: absZ truncated to one decimal place
        int tenths = (int)(absZ * 10.0);
        // Dividing the integer by 10.0 yields the same double as literal keys such as 1.2, so the
        // equality test in the loop can match.
        double tableVal = tenths / 10.0;

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten tableVal = " + tableVal);

        double funcValue = 0.0;
        boolean foundLine = false;

        // Keys are unique, so at most one row matches.
        for(double[] line : NormalDistributionTable) {
            if(line[0] == tableVal) {
                foundLine = true;
                funcValue = line[cents + 1];
            }
        }

        MainActivity.logMessage("StatisticsManager.calcUsersBeaten funcValue = " + funcValue);

        // An absZ of 3.3 or more has no row: far below average counts as beating everyone, far
        // above as beating no one.
        if(!foundLine) {
            MainActivity.logMessage("StatisticsManager.calcUsersBeaten !foundLine");
            return z < 0 ? 100.0f : 0.0f;
        }

        double finalValue;

        // A time faster than average uses the table value directly and a slower one its
        // complement, so z = 0 gives row 0.0, value 0.5, and 50 either way.
        if(z < 0) {
            finalValue = funcValue;
        }
        else {
            finalValue = 1.0 - funcValue;
        }

        return (float)(finalValue * 100.0);
    }
}
