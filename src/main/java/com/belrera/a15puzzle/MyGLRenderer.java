/*
 * Renders the game field through GLESProxy and manages game start-up and screenshots. When the
 * surface is created, it applies the current tile skin, table skin and tile model. It then
 * restores a saved game, or starts a new one if there is no save or loading fails, and finally
 * sets the display orientation and notifies MainActivity. Each frame is drawn by GLESProxy. A
 * screenshot requested from another thread is taken on the next frame, read back from the
 * framebuffer, and handed to the main view on the UI thread.
 */
package com.belrera.a15puzzle;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// класс рендеринга
public class MyGLRenderer implements GLSurfaceView.Renderer {

    /**
     * Holds the most recently constructed renderer; getInstance returns null until one is
     * constructed.
     */
    static private MyGLRenderer m_instance;
    private View m_surfaceView;
    /**
     * Set by setNeedMakeScreenshot and cleared in onDrawFrame on the render thread; both access it
     * under this renderer's monitor.
     */
    private boolean m_needMakeScreenshot = false;

    MyGLRenderer(View surfaceView) {
        MainActivity.logMessage("MyGLRenderer.MyGLRenderer()");

        m_instance = this;
        m_surfaceView = surfaceView;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        MainActivity.logMessage("MyGLRenderer.onSurfaceCreated()");

        GLESProxy.onSurfaceCreated();

        Options options = MainActivity.getOptions();
            // Each of the three descriptions is applied only when non-null; a null one is logged
            // and skipped.
            Options.SkinDescription tileSkinDescription = options.getCurrentTileSkinDescription();
            if(tileSkinDescription == null) {
                MainActivity.logError("MyGLRenderer::onSurfaceCreated() tileSkinDescription = null");
            }
            if(tileSkinDescription != null) {
                FirebaseStorageManager.getInstance().setSkin(FirebaseStorageManager.TexturesMode.TILE_TEXTURES, tileSkinDescription);
            }

            Options.SkinDescription tableSkinDescription = options.getCurrentTableSkinDescription();
            if(tableSkinDescription == null) {
                MainActivity.logError("MyGLRenderer::onSurfaceCreated() tableSkinDescription = null");
            }
            if(tableSkinDescription != null) {
                FirebaseStorageManager.getInstance().setSkin(FirebaseStorageManager.TexturesMode.TABLE_TEXTURES, tableSkinDescription);
            }

            Options.TileModelDescription tileModelDescription = options.getCurrentTileModelDescription();
            if(tileModelDescription == null) {
                MainActivity.logError("MyGLRenderer::onSurfaceCreated() tileModelDescription = null");
            }
            if(tileModelDescription != null) {
                FirebaseStorageManager.getInstance().setTileModel(tileModelDescription);
            }

        // восстанавливаем сохраненное состояние, если оно есть
        SaveManager.State state = SaveManager.getInstance().loadState();

        // есть сохраненное состояние
        if(state != null) {
            MainActivity.logMessage("MyGLRenderer.onSurfaceCreated() state != null");
            MainActivity.logMessage("MyGLRenderer.onSurfaceCreated() state.m_mode = " + state.m_mode);
            MainActivity.logMessage("MyGLRenderer.onSurfaceCreated() state.m_matrixSize = " + state.m_matrixSize);
            MainActivity.logMessage("MyGLRenderer.onSurfaceCreated() state.worldCupPuzzleIndex = " + state.m_worldCupPuzzleIndex);

            // Settings are overwritten from the save and persisted before loading, so the fallback
            // fillMatrix below starts a new game with the saved mode and size.
            SettingsManager.getInstance().m_gameMode = SettingsManager.toGameMode(state.m_mode);
            SettingsManager.getInstance().m_matrixSize = state.m_matrixSize;
            SettingsManager.getInstance().saveSettings();

            String userPictureFilePath = null;
            // A user picture path is passed only in Picture mode; other modes pass null.
            if(SettingsManager.getInstance().m_gameMode == SettingsManager.GameMode.Picture) {
                userPictureFilePath = GalleryImageLoadingOperation.getUserPictureFileName();
            }

            // пытаемся загрузить игру из сохраненного состояния
            boolean loaded = GLESProxy.loadGame(state.m_mode, state.m_matrixSize,
                    state.m_worldCupPuzzleIndex, state.m_time, state.m_moves,
                    state.m_randomTextureShiftX, state.m_randomTextureShiftY,
                    state.m_matrix, userPictureFilePath);
            // не удалось загрузить оставленное состояние игры...
            if(!loaded) {
                // ...удаляем такую игру...
                SaveManager.getInstance().deleteState();
                // ...и запускаем новую
                MainActivity.getInstance().showNewGameDialog(false);
                // The game mode is passed to GLESProxy as its enum ordinal.
                GLESProxy.fillMatrix(SettingsManager.getInstance().m_gameMode.ordinal(), SettingsManager.getInstance().m_matrixSize);
            }
        }
        // сохраненного состояния нет - запускаем новую игру
        else {
            MainActivity.getInstance().showNewGameDialog(false);
            GLESProxy.fillMatrix(SettingsManager.getInstance().m_gameMode.ordinal(), SettingsManager.getInstance().m_matrixSize);
        }
        // Runs after both the restore and the new-game branches, so the orientation applies either
        // way.
        setDisplayOrientation();
        MainActivity.getInstance().onGameLogicsInitialized();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        MainActivity.logMessage("MyGLRenderer.onSurfaceChanged() width = " + width + " height = " + height);

        GLESProxy.onSurfaceChanged(width, height);
    }

    /**
     * Static, so the count is shared by every renderer instance.
     */
    static int m_frameCounter = 0;

    @Override
    public void onDrawFrame(GL10 unused) {
        // The screenshot frame is drawn with true and read back at once, before the ordinary frame
        // below draws over it. Clearing the flag inside the same lock means a request arriving
        // during capture waits and is served on the next frame.
        synchronized (this) {
            if(m_needMakeScreenshot) {
                GLESProxy.onDrawFrame(true);
                makeScreenshot();
                m_needMakeScreenshot = false;
            }
        }

        double fps = GLESProxy.onDrawFrame(false);

        ++m_frameCounter;
        // FPS is reported only on every tenth frame (frames 10, 20, 30…), truncated to an int.
        if(m_frameCounter % 10 == 0) {
            MainActivity.setFPS((int)fps);
        }
    }

    /**
     * Touch input from MyGLSurfaceView goes to GLESProxy directly; these methods forward
     * coordinates unchanged.
     */
    public void beginDrag(float x, float y) {
        GLESProxy.beginDrag(x, y);
    }

    public void drag(float x, float y) {
        GLESProxy.drag(x, y);
    }

    public void endDrag(float x, float y) {
        GLESProxy.endDrag(x, y);
    }

    public void setDisplayOrientation() {
        // Passes the display's rotation constant as reported by the window manager.
        GLESProxy.setDisplayOrientation(MainActivity.getInstance().getWindowManager().getDefaultDisplay().getRotation());
    }

    public void setNeedMakeScreenshot() {
        synchronized (this) {
            m_needMakeScreenshot = true;
        }
    }

    private void makeScreenshot() {
        if(m_surfaceView == null) {
            // Without a view there is nothing to size the capture by, so null is shared instead of
            // a bitmap.
            MainActivity.shareScreenshot(null);
            return;
        }

        // glReadPixels counts rows from the bottom, so this is the bottom edge of the square
        // field: half the surplus height minus the text view height. For example, a 1080×1920 view
        // with a 100 px dimension gives 0.5×(1920−1080)−100 = 320.
        int screenShiftY = (int)(0.5f * (m_surfaceView.getHeight() - m_surfaceView.getWidth()) - MainActivity.getInstance().getResources().getDimension(R.dimen.game_field_text_view_height));
        // Both sides use the view width because the field is square.
        final int width = m_surfaceView.getWidth(), height = m_surfaceView.getWidth(); // у нас всегда квадратное игровое поле
        final int[] bitmapSource = new int[width * height];
        int[] bitmapBuffer = new int[width * height];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        // The loop below treats each pixel's low byte as red and bits 16–23 as blue.
        GLES20.glReadPixels(0, screenShiftY, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
        // переворачиваем изображение по вертикали и меняем местами красный и синий каналы
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                // Row i of the read-back lands at row height−i−1; with height 1080, row 0 goes to
                // row 1079. The mask keeps alpha and green while red and blue trade places, giving
                // the ARGB layout the Bitmap expects.
                int pixel = bitmapBuffer[i * width + j];
                int red = ((pixel) & 0xff) << 16;
                int blue = (pixel >> 16) & 0xff;
                bitmapSource[(height - i - 1) * width + j] = ((pixel & 0xff00ff00) | red | blue);
            }
        }

        // The bitmap is built and delivered on the UI thread and is dropped if the main view is
        // null at that moment.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MainActivity.getMainView() != null) {
                    MainActivity.getMainView().onScreenshotReady(Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888));
                }
            }
        });
    }

    /**
     * Returns the static instance set by the constructor.
     */
    static MyGLRenderer getInstance() { return m_instance; }

}
