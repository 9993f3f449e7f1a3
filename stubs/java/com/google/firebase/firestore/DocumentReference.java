// Stand-in for Cloud Firestore's DocumentReference: set and get one document of the in-memory
// store (see FirebaseFirestore); each Task completes later on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference
{
    final String m_path;

    DocumentReference(String path)
    {
        m_path = path;
    }

    /**
     * Replaces the whole document with the fields of the given Map.
     */
    public Task<Void> set(final Object data)
    {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

        FirebaseFirestore.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A non-Map fails the Task here, unlike Firestore, whose set() also takes a plain
                // object and maps its properties to fields.
                if (!(data instanceof Map))
                {
                    source.setException(new IllegalArgumentException("set() takes a Map of fields, got " + data));
                    return;
                }

                Map<String, Object> fields = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet())
                    fields.put(String.valueOf(entry.getKey()), entry.getValue());

                synchronized (FirebaseFirestore.m_documents)
                {
                    FirebaseFirestore.m_documents.put(m_path, fields);
                }
                source.setResult(null);
            }
        });

        return source.getTask();
    }

    public Task<DocumentSnapshot> get()
    {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();

        FirebaseFirestore.post(new Runnable()
        {
            @Override
            public void run()
            {
                source.setResult(new DocumentSnapshot(FirebaseFirestore.read(m_path)));
            }
        });

        return source.getTask();
    }
}
