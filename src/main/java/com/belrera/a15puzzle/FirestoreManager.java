/*
 * Records solved puzzles in Cloud Firestore and reads them back as world statistics for
 * StatisticsManager's listeners. updateStatistics runs a transaction on one document per mode and
 * matrix size, or per selected World Cup day. The transaction creates that document on the first
 * solution, or else folds the new time and moves into the stored running averages, bests and
 * count. requestWorldStatistics only reads the same document. Both paths fill a WorldStatistics
 * whose reported averages are derived from the best values, and both hand it to the listener on
 * the UI thread.
 */
package com.belrera.a15puzzle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirestoreManager
{
    /**
     * Extra factor applied on top of the per-size coefficients when averages are reported from
     * best values; it is not used when averages are first stored.
     */
    private static final float FAKE_AVERAGE_COEFFICIENT = 1.5f;
    /**
     * Every mode except WorldCup shares this collection; World Cup documents live in the next one.
     */
    private static final String STATISTICS_DATABASE = "statistics_database";
    private static final String WORLD_CUP_STATISTICS_DATABASE = "world_cup_statistics_database";
    /**
     * Filled with the mode's ordinal and the matrix size, so ordinal 1 at size 4 gives
     * mode_1_size_4; reordering the GameMode enum would point existing modes at other documents.
     */
    private static final String STATISTICS_DOCUMENT_FORMAT = "mode_%1$d_size_%2$d";
    /**
     * Year, one-based month and day, the last two zero-padded; matrix size is not part of it, so
     * all sizes played on one World Cup day share a document.
     */
    private static final String WORLD_CUP_STATISTICS_DOCUMENT_FORMAT = "%1$d-%2$02d-%3$02d";
    /**
     * Field names inside each document; averages and best time are read back with getDouble, best
     * moves and the count with getLong, matching the types written on creation.
     */
    private static final String AVERAGE_TIME_KEY = "average_time";
    private static final String BEST_TIME_KEY = "best_time";
    private static final String AVERAGE_MOVES_KEY = "average_moves";
    private static final String BEST_MOVES_KEY = "best_moves";
    private static final String TOTAL_SOLUTIONS_KEY = "total_solutions";

    /**
     * Both arrays are indexed by matrixSize - 3, so their six entries cover sizes 3 through 8; any
     * other size throws ArrayIndexOutOfBoundsException where they are read.
     */
    private static final float AVERAGE_SOLUTION_TIME_COEFFICIENT[] = {37.428f, 12.3846f, 10.3283f, 5.7012f, 4.3202f, 3.385f};
    private static final float AVERAGE_SOLUTION_MOVES_COEFFICIENT[] = {38.736f, 4.928f, 4.4155f, 2.5098f, 2.1333f, 1.8181f};

    /**
     * Assigned by the constructor itself, so building a second FirestoreManager replaces the one
     * getInstance returns.
     */
    private static FirestoreManager m_instance = null;

    private FirebaseFirestore m_database = null;

    FirestoreManager()
    {
        MainActivity.logMessage("FirestoreManager.FirestoreManager()");

        m_instance = this;

        m_database = FirebaseFirestore.getInstance();
    }

    /**
     * Creates the manager on first use and returns the same one afterwards.
     */
    public static FirestoreManager getInstance()
    {
        if (m_instance == null)
            m_instance = new FirestoreManager();

        return m_instance;
    }

    public void updateStatistics(final SettingsManager.GameMode mode, final int matrixSize, final float time, final int moves,
                                 StatisticsManager.WorldStatisticsUpdateListener listener)
    {
        MainActivity.logMessage("FirestoreManager.updateStatistics(" + mode + ", " + matrixSize + ", " + time + ", " + moves + ")");

        // Epoch milliseconds of the selected World Cup date, copied into the result for every
        // mode, not only WorldCup.
        final long worldCupDate = SettingsManager.getInstance().m_worldCupSelectedDate.getTime().getTime();

        // Starts with the caller's time and moves; best values, averages and m_successful are
        // filled in only by the callbacks below.
        final StatisticsManager.WorldStatistics resultStatistics = new StatisticsManager.WorldStatistics();
        resultStatistics.m_mode = mode;
        resultStatistics.m_matrixSize = matrixSize;
        resultStatistics.m_time = time;
        resultStatistics.m_moves = moves;
        resultStatistics.m_worldCupDate = worldCupDate;

        // One-element arrays let the anonymous callbacks change these flags, since captured locals
        // must be effectively final. needRunListener is cleared when the document is first
        // created, because the set call's own callbacks then notify the listener instead of the
        // transaction's.
        final boolean needRunListener[] = {true}, needUpdateResultBestTime[] = {false}, needUpdateResultBestMoves[] = {false};

        final String documentName = getStatisticsDocumentName(mode, matrixSize);
        final DocumentReference document = m_database
                .collection(mode == SettingsManager.GameMode.WorldCup ? WORLD_CUP_STATISTICS_DATABASE : STATISTICS_DATABASE)
                .document(documentName);

        // The function reads the current snapshot and stages updates that commit together only if
        // the document did not change meanwhile; the success or failure listener chained below
        // runs once the transaction settles.
        m_database.runTransaction(
                new Transaction.Function<Void>()
                {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException
                    {
                        // Firestore may run this function again if the document changes before
                        // commit, so the flags of an earlier run are cleared.
                        needUpdateResultBestTime[0] = needUpdateResultBestMoves[0] = false;
                        DocumentSnapshot snapshot = transaction.get(document);

                        if (!snapshot.exists())
                        {
                            needRunListener[0] = false;

                            Map<String, Object> data = new HashMap<>();
                            // First stored averages are the solution's values times the size
                            // coefficient, without FAKE_AVERAGE_COEFFICIENT; for size 4 and 10
                            // seconds this stores 10 * 12.3846 = 123.846.
                            data.put(AVERAGE_TIME_KEY, (double)(time) * AVERAGE_SOLUTION_TIME_COEFFICIENT[matrixSize - 3]);
                            data.put(BEST_TIME_KEY, (double)(time));
                            data.put(AVERAGE_MOVES_KEY, (double)(moves) * AVERAGE_SOLUTION_MOVES_COEFFICIENT[matrixSize - 3]);
                            data.put(BEST_MOVES_KEY,  (long)moves);
                            data.put(TOTAL_SOLUTIONS_KEY, 1L);

                            // The new document is written with its own set call rather than
                            // through transaction, and the function returns with no staged writes;
                            // these listeners report this first solution to the caller.
                            document.set(data)
                                    .addOnSuccessListener(new OnSuccessListener<Void>()
                                    {
                                        @Override
                                        public void onSuccess(Void vl)
                                        {
                                            // The first solution is reported as the best in both
                                            // time and moves, and the averages derive from it.
                                            resultStatistics.m_bestTime = time;
                                            resultStatistics.m_bestMoves = moves;
                                            setAveragesFromBestValues(resultStatistics);
                                            resultStatistics.m_successful = true;

                                            MainActivity.logMessage("FirestoreManager.updateStatistics() add record \"" + documentName + "\" success!");

                                            callWorldStatisticsUpdateListener(listener, resultStatistics);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener()
                                    {
                                        @Override
                                        public void onFailure(Exception ex)
                                        {
                                            MainActivity.logError("FirestoreManager.updateStatistics() add record \"" + documentName + "\" failure!");
                                            MainActivity.logException(ex);

                                            // On failure the listener still runs, with
                                            // m_successful never set to true.
                                            callWorldStatisticsUpdateListener(listener, resultStatistics);
                                        }
                                    });

                            return null;
                        }

                        double averageTimeSnapshot = snapshot.getDouble(AVERAGE_TIME_KEY),
                                bestTimeSnapshot = snapshot.getDouble(BEST_TIME_KEY),
                                averageMovesSnapshot = snapshot.getDouble(AVERAGE_MOVES_KEY);
                        long bestMovesSnapshot = snapshot.getLong(BEST_MOVES_KEY),
                                totalSolutionsSnapshot = snapshot.getLong(TOTAL_SOLUTIONS_KEY);

                        // The result first takes the stored bests; the transaction's success
                        // callback replaces them with the new solution when the flags below say it
                        // beat them.
                        resultStatistics.m_bestTime = bestTimeSnapshot;
                        resultStatistics.m_bestMoves = bestMovesSnapshot;
                        setAveragesFromBestValues(resultStatistics);

                        final double averageTime, averageMoves;
                        final long totalSolutions;

                        // Count including this solution, used as the divisor of both running
                        // averages.
                        totalSolutions = totalSolutionsSnapshot + 1L;

                        // A stored best of 0.0 counts as no best yet, so any time replaces it;
                        // otherwise only a strictly smaller time does, and an equal time leaves
                        // the flag false.
                        if (bestTimeSnapshot == 0.0 || time < bestTimeSnapshot)
                        {
                            bestTimeSnapshot = (double)time;

                            needUpdateResultBestTime[0] = true;
                        }

                        // Incremental mean: with a stored average of 40, three earlier solutions
                        // and a time of 30, totalSolutions is 4 and the new average is 40 + (30 -
                        // 40) / 4 = 37.5.
                        averageTime = averageTimeSnapshot + ((double)time - averageTimeSnapshot) / (double)totalSolutions;

                        // Same rule for moves: a stored 0 means no best yet, otherwise only fewer
                        // moves win.
                        if (bestMovesSnapshot == 0 || moves < bestMovesSnapshot)
                        {
                            bestMovesSnapshot = (long)moves;

                            needUpdateResultBestMoves[0] = true;
                        }

                        averageMoves = averageMovesSnapshot + ((double)moves - averageMovesSnapshot) / (double)totalSolutions;

                        // All five fields are staged in the transaction and commit together, or
                        // none of them if it fails.
                        transaction.update(document, AVERAGE_TIME_KEY, averageTime);
                        transaction.update(document, BEST_TIME_KEY, bestTimeSnapshot);
                        transaction.update(document, AVERAGE_MOVES_KEY, averageMoves);
                        transaction.update(document, BEST_MOVES_KEY, bestMovesSnapshot);
                        transaction.update(document, TOTAL_SOLUTIONS_KEY, totalSolutions);

                        return null;
                    }
                }
        ).addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void vl)
            {
                MainActivity.logMessage("FirestoreManager.updateStatistics() document \"" + documentName + "\" Transaction success!");

                // False when the document was just created, because the set call's callbacks
                // already notify in that case.
                if (needRunListener[0])
                {
                    // The flags left by the last run of the function decide whether the new
                    // solution is reported as the best.
                    if (needUpdateResultBestTime[0])
                        resultStatistics.m_bestTime = time;

                    if (needUpdateResultBestMoves[0])
                        resultStatistics.m_bestMoves = moves;

                    // The averages follow the best values that are reported.
                    setAveragesFromBestValues(resultStatistics);

                    resultStatistics.m_successful = true;

                    callWorldStatisticsUpdateListener(listener, resultStatistics);
                }
            }
        })
        .addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception ex)
            {
                MainActivity.logError("FirestoreManager.updateStatistics() document \"" + documentName + "\" Transaction failure!");
                MainActivity.logException(ex);

                // Same guard as on success, so a first-solution run does not notify the listener
                // twice.
                if (needRunListener[0])
                    callWorldStatisticsUpdateListener(listener, resultStatistics);
            }
        });
    }

    /**
     * Reads the document updateStatistics would use, without changing it; the given time and moves
     * are only copied into the result.
     */
    public void requestWorldStatistics(final SettingsManager.GameMode mode, final int matrixSize, final double time, final long moves,
                                       StatisticsManager.WorldStatisticsRequestListener listener)
    {
        MainActivity.logMessage("FirestoreManager.requestWorldStatistics(" + mode + ", " + matrixSize + ")");

        final long worldCupDate = SettingsManager.getInstance().m_worldCupSelectedDate.getTime().getTime();

        final StatisticsManager.WorldStatistics resultStatistics = new StatisticsManager.WorldStatistics();
        resultStatistics.m_mode = mode;
        resultStatistics.m_matrixSize = matrixSize;
        resultStatistics.m_time = time;
        resultStatistics.m_moves = moves;
        resultStatistics.m_worldCupDate = worldCupDate;

        final String documentName = getStatisticsDocumentName(mode, matrixSize);

        m_database.collection(mode == SettingsManager.GameMode.WorldCup ? WORLD_CUP_STATISTICS_DATABASE : STATISTICS_DATABASE)
                .document(documentName).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
                {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task)
                    {
                        if (task.isSuccessful())
                        {
                            DocumentSnapshot snapshot = task.getResult();

                            // A missing document is reported with best values left as constructed
                            // and m_successful never set to true.
                            if (snapshot.exists())
                            {
                                // Only the bests are read; the stored running averages are ignored
                                // and the averages are derived from the bests.
                                resultStatistics.m_bestTime = snapshot.getDouble(BEST_TIME_KEY);
                                resultStatistics.m_bestMoves = snapshot.getLong(BEST_MOVES_KEY);
                                setAveragesFromBestValues(resultStatistics);

                                resultStatistics.m_successful = true;

                                callWorldStatisticsRequestListener(listener, resultStatistics);
                            }
                            else
                            {
                                MainActivity.logError("FirestoreManager.requestWorldStatistics() error: No such document \"" + documentName + "\"");

                                callWorldStatisticsRequestListener(listener, resultStatistics);
                            }
                        }
                        else
                        {
                            MainActivity.logError("FirestoreManager.requestWorldStatistics() get failed with: " + task.getException());

                            callWorldStatisticsRequestListener(listener, resultStatistics);
                        }
                    }
                });
    }

    /**
     * Delivers the result through MainActivity's runOnUiThread, which runs it at once when already
     * on the UI thread and otherwise queues it there.
     */
    private void callWorldStatisticsRequestListener(final StatisticsManager.WorldStatisticsRequestListener listener,
                                                    final StatisticsManager.WorldStatistics statistics)
    {
        MainActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onWorldStatisticsReceived(statistics);
            }
        });
    }

    /**
     * Same delivery as the request listener, for the update callback.
     */
    private void callWorldStatisticsUpdateListener(final StatisticsManager.WorldStatisticsUpdateListener listener,
                                                   final StatisticsManager.WorldStatistics statistics)
    {
        MainActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onWorldStatisticsUpdated(statistics);
            }
        });
    }

    /**
     * Averages reported to the listeners come from the best values, not from the stored running
     * averages.
     */
    private static void setAveragesFromBestValues(StatisticsManager.WorldStatistics statistics)
    {
        // For size 4 and a best time of 20 seconds: 20 * 12.3846 * 1.5 = 371.538; moves follow the
        // same formula with the moves coefficient.
        statistics.m_averageTime = statistics.m_bestTime * AVERAGE_SOLUTION_TIME_COEFFICIENT[statistics.m_matrixSize - 3] * FAKE_AVERAGE_COEFFICIENT;
        statistics.m_averageMoves = statistics.m_bestMoves * AVERAGE_SOLUTION_MOVES_COEFFICIENT[statistics.m_matrixSize - 3] * FAKE_AVERAGE_COEFFICIENT;
    }

    private String getStatisticsDocumentName(SettingsManager.GameMode mode, int matrixSize)
    {
        if (mode == SettingsManager.GameMode.WorldCup)
        {
            int year = SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.YEAR);
            int month = SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.MONTH);
            int day = SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH counts from zero, hence month + 1; Locale.ENGLISH keeps the digits
            // ASCII whatever the device locale.
            return String.format(Locale.ENGLISH, WORLD_CUP_STATISTICS_DOCUMENT_FORMAT, year, month + 1, day);
        }
        else
            return String.format(Locale.ENGLISH, STATISTICS_DOCUMENT_FORMAT, mode.ordinal(), matrixSize);
    }
}
