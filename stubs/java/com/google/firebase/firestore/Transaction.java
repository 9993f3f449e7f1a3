// Stand-in for Cloud Firestore's Transaction: reads documents of the in-memory store (see
// FirebaseFirestore) and stages updates that FirebaseFirestore.runTransaction applies together
// when the function returns without throwing.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction
{
    public interface Function<TResult>
    {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    /**
     * Staged updates: document path -> fields to write, in call order.
     */
    private final Map<String, Map<String, Object>> m_updates = new LinkedHashMap<>();

    Transaction()
    {}

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException
    {
        return new DocumentSnapshot(FirebaseFirestore.read(documentRef.m_path));
    }

    /**
     * Stages field = value, then each further (field, value) pair of moreFieldsAndValues.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues)
    {
        if (moreFieldsAndValues.length % 2 != 0)
            throw new IllegalArgumentException("update() needs field and value pairs");

        Map<String, Object> fields = m_updates.get(documentRef.m_path);
        if (fields == null)
        {
            fields = new HashMap<>();
            m_updates.put(documentRef.m_path, fields);
        }

        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2)
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);

        return this;
    }

    /**
     * Applies every staged update, or none when one names a missing document.
     */
    void commit() throws FirebaseFirestoreException
    {
        synchronized (FirebaseFirestore.m_documents)
        {
            for (String path : m_updates.keySet())
            {
                if (!FirebaseFirestore.m_documents.containsKey(path))
                    throw new FirebaseFirestoreException("No document to update: " + path);
            }

            for (Map.Entry<String, Map<String, Object>> update : m_updates.entrySet())
                FirebaseFirestore.m_documents.get(update.getKey()).putAll(update.getValue());
        }
    }
}
