/*
 * Declares the bridge from Java into the game's native code. Every method is a static native entry
 * point with no Java body, bound through JNI, so calling one before its native library is loaded
 * throws UnsatisfiedLinkError. The signatures use only primitives, strings and an int array, so no
 * Java objects of the game's own types cross the boundary.
 */
package com.belrera.a15puzzle;

public class GLESProxy
{
    /**
     * Each native method must match a symbol or registration on the native side; renaming a
     * method, this class or its package, or changing parameter types, breaks the link at call time
     * unless the native code changes with it.
     */
    native public static void onSurfaceCreated();
    native public static void onSurfaceChanged(int width, int height);
    native public static double onDrawFrame(boolean forScreenshot);
    native public static void onDestroy();

    native public static void setDisplayOrientation(int orientation);
    native public static void setPaused(boolean isPaused);
    native public static boolean isGamePaused();
    native public static void onResetButton();
    native public static boolean loadGame(int gameMode, int matrixSize, int worldCupPuzzleIndex, float time, int moves, float randomTextureShiftX, float randomTextureShiftY, int[] matrix, String imageFileName);
    native public static void fillMatrix(int gameMode, int matrixSize);
    native public static void changeMatrixSize(int matrixSize);
    native public static void startNewGame(int mode, int matrixSize, int seed, String imageFileName);
    native public static void beginDrag(float positionX, float positionY);
    native public static void drag(float positionX, float positionY);
    native public static void endDrag(float positionX, float positionY);

    native public static void setSoundTheme(String theme, float volume);
    native public static void setSoundEnabled(boolean enabled);

    native public static void setUseDiffuseMap(boolean useDiffuseMap);
    native public static void setUseMixMap(boolean useMixMap);
    native public static void setUseNormalMap(boolean useNormalMap);
    native public static void setTileSkin(float scale, float shiftX, float shiftY, boolean oneTileSkin, long numberColor,
                                          String diffuseMapFileName, String mixMapFileName, String normalMapFileName);
    native public static void setTileModel(String fileName, float modelAngle, float textScale, float reflectionScale);
    native public static void setTexture(String fileName);
    native public static void setTextureTilingMultiplier(int multiplier);
    native public static void setTableSkin(float scale, String fileName);
    native public static void solve();

    native public static boolean isGameActive();
    native public static int random(int maxValue);
    native public static long randoml(long maxValue);

    native public static void requestCalendarPuzzleInfo(long dayOffset);
}
