/*
 * Turns an image the user picked into the app's square puzzle picture and its thumbnail, off the
 * UI thread. doInBackground reads all bytes from the content URI, saves them to a temporary file
 * and decodes that file. It cuts the largest centred square while flipping it top to bottom, then
 * writes a 1024-pixel PNG and a thumbnail PNG into the app's files directory. It returns the
 * picture's path, or an empty string at the first failing step, and onPostExecute passes that
 * result to MainActivity on the UI thread.
 */
package com.belrera.a15puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryImageLoadingOperation extends AsyncTask<String, Void, String>
{
    /**
     * Source of the picked image, set by the constructor and opened in doInBackground.
     */
    Uri m_imageUri = null;

    public static String USER_PICTURE_FILE_NAME = "user_picture";
    public static String USER_PICTURE_THUMBNAIL_FILE_NAME = "user_picture_thumb";
    public static String USER_PICTURE_TEMP_FILE_NAME = "user_picture_temp";
    /**
     * Edge in pixels of the saved square picture; every picture is scaled to it, up or down.
     */
    public static int USER_PICTURE_MAXIMUM_SIZE = 1024;

    public GalleryImageLoadingOperation(Uri imageUri)
    {
        m_imageUri = imageUri;
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected String doInBackground(String... params)
    {
        InputStream input = null;
        OutputStream output = null;
        byte[] buffer = null;
        Bitmap bitmap = null, croppedBitmap = null, scaledBitmap = null, thumbnailBitmap = null;
        String tempFileName = MainActivity.getInstance().getFilesDir() + File.separator + USER_PICTURE_TEMP_FILE_NAME;
        int cropSize = 0, scaledSize = 0, thumbnailSize = 0;

        try
        {
            input = MainActivity.getInstance().getContentResolver().openInputStream(m_imageUri);

            // available() may count only the bytes at hand, so the stream is read to its end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; )
                bytes.write(buffer, 0, count);
            buffer = bytes.toByteArray();
            input.close();
        }
        catch (IOException ex)
        {
            MainActivity.logException(ex);

            return "";
        }

        try
        {
            // The raw bytes go to a file because the decoding step below reads from a path with
            // decodeFile.
            output = new FileOutputStream(tempFileName);

            output.write(buffer);
            output.close();
        }
        catch (IOException ex)
        {
            MainActivity.logException(ex);

            return "";
        }

        try
        {
            // decodeFile returns null rather than throwing for data it cannot decode, which the
            // null check below handles.
            bitmap = BitmapFactory.decodeFile(tempFileName);
        }
        catch (Exception ex)
        {
            MainActivity.logMessage("GalleryImageLoadingOperation.doInBackground bitmap");
            MainActivity.logException(ex);
        }

        if (bitmap == null)
        {
            MainActivity.logError("GalleryImageLoadingOperation.createCroppedBitmap() BitmapFactory.decodeFile(fileName) == null");

            return "";
        }

        // Shorter side of the image: for 1200 by 800 pixels cropSize is 800.
        cropSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();

        MainActivity.logMessage("GalleryImageLoadingOperation " + "bitmap.getWidth() = " + bitmap.getWidth() + " bitmap.getHeight() = " + bitmap.getHeight());
        MainActivity.logMessage("GalleryImageLoadingOperation cropSize = " + cropSize);

        Matrix matrix = new Matrix();
        // Mirrors top to bottom about the image centre; createBitmap applies it to the cut square,
        // so the saved picture is upside down relative to the source.
        matrix.postScale(1.0f, -1.0f, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);

        try
        {
            // Offsets centre the square: for 1200 by 800, x = (1200 - 800) / 2 = 200 and y = 0.
            croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropSize) / 2, (bitmap.getHeight() - cropSize) / 2,
                    cropSize, cropSize,
                    matrix,
                    true
            );
        }
        catch (Exception ex)
        {
            MainActivity.logMessage("GalleryImageLoadingOperation.doInBackground croppedBitmap");
            MainActivity.logException(ex);
        }

        if (croppedBitmap == null)
        {
            MainActivity.logError("GalleryImageLoadingOperation.createCroppedBitmap() croppedBitmap == null");

            return "";
        }

        // Fixed whatever the source size, so an 800-pixel square is scaled up to 1024.
        scaledSize = USER_PICTURE_MAXIMUM_SIZE;

        MainActivity.logMessage("GalleryImageLoadingOperation scaledSize = " + scaledSize);

        try
        {
            scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, scaledSize, scaledSize, true);
        }
        catch (Exception ex)
        {
            MainActivity.logMessage("GalleryImageLoadingOperation.doInBackground scaledBitmap");
            MainActivity.logException(ex);
        }

        if (scaledBitmap == null)
        {
            MainActivity.logError("GalleryImageLoadingOperation scaledBitmap == null");

            return "";
        }

        // Same path getUserPictureFileName builds; it is returned on success.
        String fileName = MainActivity.getInstance().getFilesDir() + File.separator + USER_PICTURE_FILE_NAME;

        try
        {
            output = new FileOutputStream(fileName);

            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
        }
        catch (IOException ex)
        {
            MainActivity.logMessage("GalleryImageLoadingOperation.doInBackground scaledBitmap.compress");
            MainActivity.logException(ex);

            return "";
        }

        // Dimension resource converted to pixels for the current display density.
        thumbnailSize = MainActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.new_game_dialog_mode_image_size);

        MainActivity.logMessage("GalleryImageLoadingOperation thumbnailSize = " + thumbnailSize);

        try
        {
            // Scaled from croppedBitmap, not scaledBitmap, so the thumbnail comes from the
            // full-resolution square.
            thumbnailBitmap = Bitmap.createScaledBitmap(croppedBitmap, thumbnailSize, thumbnailSize, true);
        }
        catch (Exception ex)
        {
            MainActivity.logMessage("GalleryImageLoadingOperation.doInBackground thumbnailBitmap");
            MainActivity.logException(ex);
        }

        if (thumbnailBitmap == null)
        {
            MainActivity.logError("GalleryImageLoadingOperation thumbnailBitmap == null");

            return "";
        }

        String thumbnailFileName = MainActivity.getInstance().getFilesDir() + File.separator + USER_PICTURE_THUMBNAIL_FILE_NAME;

        try
        {
            output = new FileOutputStream(thumbnailFileName);

            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
        }
        catch (IOException ex)
        {
            MainActivity.logException(ex);

            return "";
        }

        return fileName;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {

    }

    @Override
    protected void onPostExecute(String path)
    {
        MainActivity.logMessage("GalleryImageLoadingOperation.onPostExecute path = " + path);

        MainActivity.getInstance().callUserBackgroundDownloaded(path);
    }

    static public String getUserPictureFileName()
    {
        return  MainActivity.getInstance().getFilesDir() + File.separator + USER_PICTURE_FILE_NAME;
    }

    static public String getUserPictureThumbnailFileName()
    {
        return  MainActivity.getInstance().getFilesDir() + File.separator + USER_PICTURE_THUMBNAIL_FILE_NAME;
    }

    /**
     * Checks only the main picture file, not the thumbnail.
     */
    static public boolean isUserPictureFileExists()
    {
        File file = new File(getUserPictureFileName());

        return file.exists();
    }
}
