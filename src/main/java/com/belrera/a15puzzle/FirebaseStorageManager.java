/*
 * Finds the texture and tile model files that skins need, looking first in the bundled assets and
 * then in the app's files directory, and downloads missing textures from Firebase Storage. setSkin
 * either applies a skin at once when all its textures are found, or records a DownloadRequest,
 * starts one download per missing file and returns false. The download listeners call back through
 * the singleton, which removes each finished file from its pending request under a lock. When a
 * request has no files left, the skin is set again through Options on the UI thread. The loading
 * panel is hidden once no requests remain.
 */
package com.belrera.a15puzzle;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FirebaseStorageManager
{
    /**
     * Creates the local textures folder so that startTextureDownload can create files inside it.
     */
    private FirebaseStorageManager()
    {
        File texturesFolder = new File(MainActivity.getInstance().getFilesDir().getPath() + File.separator + TEXTURES_FOLDER_NAME);

        if (!texturesFolder.exists())
        {
            texturesFolder.mkdirs();
        }
    }

    /**
     * Created lazily on first use; the download listeners also reach the manager through this
     * method.
     */
    public static FirebaseStorageManager getInstance()
    {
        if (m_instance == null) {
            m_instance = new FirebaseStorageManager();
        }
        return m_instance;
    }

    public enum TexturesMode
    {
        TILE_TEXTURES,
        TABLE_TEXTURES,
    }

    /**
     * Opening the asset is the only existence check, and any exception counts as missing.
     */
    private boolean checkAssets(String fileName)
    {
        try {
            InputStream inputStream = MainActivity.getInstance().getResources().getAssets().open(fileName);
            inputStream.close();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    private boolean checkDownloads(String fileName)
    {
        return new File(fileName).exists();
    }

    /**
     * Returns true when the skin is applied now, and false when downloads are pending or one could
     * not start. An empty file name means the texture is not used: its path stays empty, findFile
     * returns null, no download is queued, and null is passed on to GLESProxy.
     */
    public boolean setSkin(TexturesMode i_mode, Options.SkinDescription i_skinDescription)
    {
        MainActivity.logMessage("FirebaseStorageManager.setSkin \"" + i_skinDescription.m_name + "\"");

        DownloadRequest downloadRequest = new DownloadRequest(i_mode, i_skinDescription);

        final String mixTextureStoragePath = i_skinDescription.m_mixTextureFileName.isEmpty() ? "" :
                TEXTURES_FOLDER_NAME + File.separator + i_skinDescription.m_mixTextureFileName;

        final String diffuseTextureStoragePath = i_skinDescription.m_diffuseTextureFileName.isEmpty() ? "" :
                TEXTURES_FOLDER_NAME + File.separator + i_skinDescription.m_diffuseTextureFileName;

        final String normalTextureStoragePath = i_skinDescription.m_normalTextureFileName.isEmpty() ? "" :
                TEXTURES_FOLDER_NAME + File.separator + i_skinDescription.m_normalTextureFileName;

        // A diffuse name of "wood.png" gives "textures/wood.png"; findFile returns that relative
        // path when the file is an asset, or the absolute path in the files directory when it was
        // downloaded.
        String mixTextureFileName = findFile(mixTextureStoragePath);
        if (mixTextureFileName == null && !mixTextureStoragePath.isEmpty()) {
            downloadRequest.m_textureDownloads.add(mixTextureStoragePath);
        }

        String diffuseTextureFileName = findFile(diffuseTextureStoragePath);
        if (diffuseTextureFileName == null && !diffuseTextureStoragePath.isEmpty()) {
            downloadRequest.m_textureDownloads.add(diffuseTextureStoragePath);
        }

        String normalTextureFileName = findFile(normalTextureStoragePath);
        if (normalTextureFileName == null && !normalTextureStoragePath.isEmpty()) {
            downloadRequest.m_textureDownloads.add(normalTextureStoragePath);
        }

        if (downloadRequest.m_textureDownloads.size() == 0)
        {
            // Tile skins also carry the sound theme, and sound is switched on or off again from
            // the current settings.
            if (downloadRequest.m_mode == TexturesMode.TILE_TEXTURES)
            {
                GLESProxy.setTileSkin(
                        i_skinDescription.m_scale,
                        i_skinDescription.m_shiftX,
                        i_skinDescription.m_shiftY,
                        i_skinDescription.m_oneTileSkin,
                        i_skinDescription.m_numberColor,
                        diffuseTextureFileName,
                        mixTextureFileName,
                        normalTextureFileName
                );
                GLESProxy.setSoundTheme(i_skinDescription.m_soundTheme.m_fileName, i_skinDescription.m_soundTheme.m_volume);
                GLESProxy.setSoundEnabled(SettingsManager.getInstance().m_soundEnabled);
            }
            if (downloadRequest.m_mode == TexturesMode.TABLE_TEXTURES)
                GLESProxy.setTableSkin(i_skinDescription.m_scale, diffuseTextureFileName);

            return true;
        }
        else
        {
            // The lock is held while the request is added and its downloads start, so a completion
            // callback waits until the request is complete in the list.
            synchronized (this)
            {
                m_downloadRequests.add(downloadRequest);
                for(String textureDownload : downloadRequest.m_textureDownloads)
                {
                    if (!startTextureDownload(textureDownload))
                    {
                        // A download that cannot start drops the whole request through the failure
                        // path, and the downloading panel is not shown.
                        onTextureDownloadFailure(textureDownload);
                        return false;
                    }
                }
            }
        }

        MainActivity.showDownloadingPanel();

        return false;
    }

    /**
     * Models are never downloaded; the method returns false unless the model is in the assets or
     * the files directory.
     */
    public boolean setTileModel(Options.TileModelDescription i_tileModelDescription)
    {
        MainActivity.logMessage("FirebaseStorageManager.setTileModel \"" + i_tileModelDescription.m_name + "\"");

        final String modelFileStoragePath = MODELS_FOLDER_NAME + File.separator + i_tileModelDescription.m_modelFileName;

        String resultModelFileName = findFile(modelFileStoragePath);

        if (resultModelFileName == null)
            return false;

        GLESProxy.setTileModel(
                resultModelFileName,
                i_tileModelDescription.m_modelAngle,
                i_tileModelDescription.m_textScale,
                i_tileModelDescription.m_reflectionScale
        );
        return true;
    }

    /**
     * Only the first pending request that lists this path is updated.
     */
    private void onTextureDownloadSuccess(String i_storageFileName)
    {
        MainActivity.logMessage("FirebaseStorageManager.onTextureDownloadSuccess \"" + i_storageFileName + "\"");
        synchronized (this)
        {
            DownloadRequest dr = null;
            for(DownloadRequest downloadRequest : m_downloadRequests) {
                if (downloadRequest.m_textureDownloads.contains(i_storageFileName)) {
                    dr = downloadRequest;
                    break;
                }
            }

            if (dr != null)
            {
                dr.m_textureDownloads.remove(i_storageFileName);
                if (dr.m_textureDownloads.size() == 0)
                {
                    m_downloadRequests.remove(dr);

                    final DownloadRequest localDr = dr;
                    // Setting the skin again by name runs on the UI thread, now that all its files
                    // are on disk.
                    MainActivity.getInstance().runOnUiThread(() -> {
                        if (localDr.m_mode == TexturesMode.TILE_TEXTURES)
                            MainActivity.getOptions().setCurrentTileSkin(localDr.m_skinDescription.m_name, true);
                        if (localDr.m_mode == TexturesMode.TABLE_TEXTURES)
                            MainActivity.getOptions().setCurrentTableSkin(localDr.m_skinDescription.m_name, true);
                    });
                }
            }

            // The panel is hidden whenever no requests remain, even when no request matched this
            // file.
            if (m_downloadRequests.isEmpty())
            {
                MainActivity.hideLoadingPanel();
            }
        }
    }

    /**
     * A failure discards the whole request holding this file, so later successes for its other
     * files find no request to update. The error toast shows only once no requests remain.
     */
    private void onTextureDownloadFailure(String i_storageFileName)
    {
        synchronized (this) {
            for(DownloadRequest downloadRequest : m_downloadRequests) {
                if (downloadRequest.m_textureDownloads.contains(i_storageFileName)) {
                    m_downloadRequests.remove(downloadRequest);
                    break;
                }
            }

            if (m_downloadRequests.isEmpty())
            {
                MainActivity.hideLoadingPanel();
                MainActivity.showImageLoadingErrorToast();
            }
        }
    }

    /**
     * Bundled assets take priority over downloads; an empty path returns null without any lookup.
     */
    private String findFile(String i_storagePath)
    {
        if (i_storagePath.isEmpty())
            return null;

        if (checkAssets(i_storagePath))
        {
            MainActivity.logMessage("FirebaseStorageManager.findFile: file \"" + i_storagePath + "\" exists in assets");
            return i_storagePath;
        }

        String localStorageFileName = MainActivity.getInstance().getFilesDir().getPath() + File.separator + i_storagePath;
        if (checkDownloads(localStorageFileName))
        {
            MainActivity.logMessage("FirebaseStorageManager.findFile: file \"" + localStorageFileName + "\" exists in downloads");
            return localStorageFileName;
        }
        return null;
    }

    /**
     * Any old local copy is replaced with a new empty file that the download then fills. The
     * method returns false only when the file cannot be created, and the download's result arrives
     * later through the listeners.
     */
    private boolean startTextureDownload(String i_storageFileName)
    {
        final String localStorageFileName = MainActivity.getInstance().getFilesDir().getPath() + File.separator + i_storageFileName;
        MainActivity.logMessage("FirebaseStorageManager.startTextureDownload \"" + i_storageFileName + "\" -> \"" + localStorageFileName + "\"");
        StorageReference textureRef = m_rootRef.child(i_storageFileName);

        File localFile = new File(localStorageFileName);
        try {
            if (localFile.exists())
                localFile.delete();
            localFile.createNewFile();
            textureRef.getFile(localFile)
                    .addOnSuccessListener(new OnTextureDownloadSuccessListener(i_storageFileName))
                    .addOnFailureListener(new OnTextureDownloadFailureListener(i_storageFileName, localStorageFileName));
        } catch (IOException e) {
            MainActivity.logError("FirebaseStorageManager.startTextureDownload: \"" + localFile + "\" IOException: " + e.getMessage());
            return false;
        }
        return true;
    }

    private static class OnTextureDownloadSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot>
    {
        public OnTextureDownloadSuccessListener(String i_storageFileName) {
            m_storagePath = i_storageFileName;
        }

        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            MainActivity.logMessage("OnTextureDownloadSuccessListener.onSuccess \"" + m_storagePath + "\"");
            FirebaseStorageManager.getInstance().onTextureDownloadSuccess(m_storagePath);
        }

        private final String m_storagePath;
    }

    private static class OnTextureDownloadFailureListener implements OnFailureListener
    {
        public OnTextureDownloadFailureListener(String i_storageFileName, String i_localStorageFileName) {
            m_storagePath = i_storageFileName;
            m_localPath = i_localStorageFileName;
        }

        @Override
        public void onFailure(Exception e) {
            MainActivity.logError("OnTextureDownloadFailureListener.onFailure \"" + m_storagePath + "\" exception: " + e.getMessage());

            // The failed file is deleted so that findFile does not treat it as present next time.
            File localFile = new File(m_localPath);
            localFile.delete();

            FirebaseStorageManager.getInstance().onTextureDownloadFailure(m_storagePath);
        }

        private final String m_storagePath;
        private final String m_localPath;
    }

    /**
     * m_textureDownloads holds the storage paths still pending, and the request is complete when
     * that list is empty.
     */
    private final class DownloadRequest
    {
        public DownloadRequest(TexturesMode i_mode, Options.SkinDescription i_skinDescription)
        {
            m_mode = i_mode;
            m_skinDescription = i_skinDescription;
        }

        public Options.SkinDescription m_skinDescription = null;
        public TexturesMode m_mode;
        public final ArrayList<String> m_textureDownloads = new ArrayList<>();
    }

    private static FirebaseStorageManager m_instance;
    /**
     * Child references use the same relative paths as the assets and the files directory.
     */
    private final StorageReference m_rootRef = FirebaseStorage.getInstance("gs://your-project-id.appspot.com").getReference();
    private final ArrayList<DownloadRequest> m_downloadRequests = new ArrayList<>();

    /**
     * These folder names prefix the storage paths, the asset paths and the local file paths alike.
     */
    private static final String TEXTURES_FOLDER_NAME = "textures";
    private static final String MODELS_FOLDER_NAME = "models";
}
