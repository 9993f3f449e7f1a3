// Stand-in for the Firebase Storage SDK. The bucket is a local folder named by the Java system
// property "a15puzzle.storage.dir" (read at each download, so it may be set after getInstance);
// an object "textures/a.png" is the file <dir>/textures/a.png. getFile copies it on one
// background thread and succeeds, or fails when the property is missing or the file is not there.
// Nothing is fetched from the network. Test hook: waitForDownloads().
package com.google.firebase.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FirebaseStorage
{
    public static final String STORAGE_DIR_PROPERTY = "a15puzzle.storage.dir";

    /**
     * The one thread that copies downloads, in the order they were asked for.
     */
    static final ExecutorService m_downloadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "FirebaseStorage-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String m_bucketUrl;

    private FirebaseStorage(String bucketUrl)
    {
        m_bucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance(String url)
    {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference()
    {
        return new StorageReference(m_bucketUrl, "");
    }

    /**
     * Waits until every download asked for so far has finished copying and completed its task
     * (the listeners are then posted to the main looper). Returns false on timeout.
     */
    public static boolean waitForDownloads(long timeoutMillis)
    {
        try
        {
            m_downloadExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {}
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
