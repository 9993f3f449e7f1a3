// Stand-in for Firebase Storage's FileDownloadTask: a real play-services Task whose every
// member is delegated to a TaskCompletionSource's task; StorageReference.getFile completes it.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot>
{
    public static class TaskSnapshot
    {
        /**
         * The SDK's snapshot exposes getBytesTransferred(); this stub has no getter.
         */
        private final long m_bytesTransferred;

        TaskSnapshot(long bytesTransferred)
        {
            m_bytesTransferred = bytesTransferred;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> m_source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> m_task = m_source.getTask();

    FileDownloadTask()
    {}

    void setResult(TaskSnapshot snapshot)
    {
        m_source.setResult(snapshot);
    }

    void setException(Exception exception)
    {
        m_source.setException(exception);
    }

    @Override
    public boolean isComplete()
    {
        return m_task.isComplete();
    }

    @Override
    public boolean isSuccessful()
    {
        return m_task.isSuccessful();
    }

    @Override
    public boolean isCanceled()
    {
        // Always false, since this stub has no cancel(), unlike Firebase Storage.
        return m_task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult()
    {
        return m_task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X
    {
        return m_task.getResult(exceptionType);
    }

    @Override
    public Exception getException()
    {
        return m_task.getException();
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener)
    {
        m_task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener)
    {
        m_task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener)
    {
        m_task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener)
    {
        m_task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener)
    {
        m_task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener)
    {
        m_task.addOnFailureListener(executor, listener);
        return this;
    }

    /**
     * Other Task members left undelegated, such as continueWith, fall to Task's defaults, which
     * throw UnsupportedOperationException, unlike Firebase Storage.
     */
    @Override
    public FileDownloadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener)
    {
        m_task.addOnCompleteListener(listener);
        return this;
    }
}
