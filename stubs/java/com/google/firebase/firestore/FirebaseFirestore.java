// Stand-in for the Cloud Firestore SDK: a document store held in memory and shared by the whole
// process (the static map m_documents, keyed "collection/document"), like the one server it
// replaces. Nothing is sent or persisted. Every call completes its Task later on the main looper,
// so listeners attached after the call still run, on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore
{
    /**
     * Every stored document: path "collection/document" -> its fields. Guarded by itself.
     */
    public static final Map<String, Map<String, Object>> m_documents = new HashMap<>();

    private static FirebaseFirestore m_instance = null;

    private FirebaseFirestore()
    {}

    public static synchronized FirebaseFirestore getInstance()
    {
        if (m_instance == null)
            m_instance = new FirebaseFirestore();

        return m_instance;
    }

    public CollectionReference collection(String collectionPath)
    {
        return new CollectionReference(collectionPath);
    }

    /**
     * Runs the function on the main looper with a Transaction that reads the current documents.
     * Its updates are applied together when the function returns; if it throws, or an update
     * names a missing document, nothing is written and the Task fails with that exception.
     */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> function)
    {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();

        post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Transaction transaction = new Transaction();
                    TResult result = function.apply(transaction);
                    transaction.commit();
                    source.setResult(result);
                }
                catch (Exception e)
                {
                    source.setException(e);
                }
            }
        });

        return source.getTask();
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A copy of the stored fields of the document, or null when there is none.
     */
    static Map<String, Object> read(String path)
    {
        synchronized (m_documents)
        {
            Map<String, Object> data = m_documents.get(path);
            return data == null ? null : new HashMap<>(data);
        }
    }
}
