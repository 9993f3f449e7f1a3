// Stand-in for Firebase Storage's StorageReference: a path in the local-folder bucket (see
// FirebaseStorage) and the download of the object at that path.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds a bucket URL and a slash-joined path; getFile queues a copy whose task gets the byte count
 * or the thrown exception.
 */
public class StorageReference
{
    private final String m_bucketUrl;
    private final String m_path;

    StorageReference(String bucketUrl, String path)
    {
        m_bucketUrl = bucketUrl;
        m_path = path;
    }

    public StorageReference child(String pathString)
    {
        String child = pathString.replaceAll("^/+|/+$", "");

        return new StorageReference(m_bucketUrl, m_path.isEmpty() ? child : m_path + "/" + child);
    }

    /**
     * Copies <a15puzzle.storage.dir>/<path> into destinationFile on the download thread.
     */
    public FileDownloadTask getFile(final File destinationFile)
    {
        final FileDownloadTask task = new FileDownloadTask();

        FirebaseStorage.m_downloadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.setResult(new FileDownloadTask.TaskSnapshot(copy(destinationFile)));
                }
                catch (Exception e)
                {
                    task.setException(e);
                }
            }
        });

        return task;
    }

    private long copy(File destinationFile) throws Exception
    {
        String bucketDir = System.getProperty(FirebaseStorage.STORAGE_DIR_PROPERTY);
        if (bucketDir == null || bucketDir.isEmpty())
            throw new IllegalStateException("No bucket folder: the system property " + FirebaseStorage.STORAGE_DIR_PROPERTY + " is not set");

        // The bucket URL only appears in the error message; the file is found through the system
        // property, not fetched from the bucket as in Firebase.
        File source = new File(bucketDir, m_path);
        if (!source.isFile())
            throw new FileNotFoundException("Object does not exist at location: " + m_bucketUrl + "/" + m_path);

        long bytes = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationFile))
        {
            for (int read; (read = in.read(buffer)) > 0; bytes += read)
                out.write(buffer, 0, read);
        }

        return bytes;
    }
}
