// Stand-in for Cloud Firestore's CollectionReference: names documents of one collection of the
// in-memory store (see FirebaseFirestore).
package com.google.firebase.firestore;

public class CollectionReference
{
    private final String m_path;

    CollectionReference(String path)
    {
        m_path = path;
    }

    public DocumentReference document(String documentPath)
    {
        return new DocumentReference(m_path + "/" + documentPath);
    }
}
