// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document of the in-memory store
// (see FirebaseFirestore) as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot
{
    /**
     * The fields, or null when the document does not exist.
     */
    private final Map<String, Object> m_data;

    DocumentSnapshot(Map<String, Object> data)
    {
        m_data = data;
    }

    public boolean exists()
    {
        return m_data != null;
    }

    /**
     * Any stored number as a Double; null for a missing document or field.
     */
    public Double getDouble(String field)
    {
        Number value = getNumber(field);
        return value == null ? null : value.doubleValue();
    }

    /**
     * Any stored number as a Long; null for a missing document or field.
     */
    public Long getLong(String field)
    {
        Number value = getNumber(field);
        return value == null ? null : value.longValue();
    }

    private Number getNumber(String field)
    {
        Object value = m_data == null ? null : m_data.get(field);

        if (value != null && !(value instanceof Number))
            throw new RuntimeException("Field '" + field + "' is not a number: " + value);

        return (Number) value;
    }
}
