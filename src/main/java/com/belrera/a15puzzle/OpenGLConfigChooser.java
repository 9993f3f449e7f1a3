/*
 * Chooses an EGL configuration for a GLSurfaceView by asking for looser requirements on each try:
 * 8-bit RGB with a 16-bit depth buffer and 4 samples, then 2 samples, then no multisampling. The
 * first request that finds a config is returned, each attempt is logged, and null comes back with
 * an error log when all three fail.
 */
package com.belrera.a15puzzle;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class OpenGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Attribute lists are key and value pairs closed by EGL_NONE; EGL_LEVEL 0 asks for the
        // main frame buffer layer, and SAMPLE_BUFFERS 1 with SAMPLES 4 asks for 4x multisampling.
        int[] attribs1 = {
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        };

        // Same as the first list except that it accepts 2 samples per pixel.
        int[] attribs2 = {
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,
                EGL10.EGL_NONE
        };

        // Leaves out the sample attributes, so multisampling is no longer required.
        int[] attribs3 = {
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE
        };

        // Only one config is requested. numConfigs[0] receives how many were found, so 1 means success.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // Success is judged only by the count written to numConfigs, which each attempt
        // overwrites.
        egl.eglChooseConfig(display, attribs1, configs, 1, numConfigs);
        if (numConfigs[0] == 1) {
            MainActivity.logMessage("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig first attempt success.");
            return configs[0];
        }

        MainActivity.logMessage("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig first attempt fail.");

        egl.eglChooseConfig(display, attribs2, configs, 1, numConfigs);
        if (numConfigs[0] == 1) {
            MainActivity.logMessage("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig second attempt success.");
            return configs[0];
        }

        MainActivity.logMessage("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig second attempt fail.");

        egl.eglChooseConfig(display, attribs3, configs, 1, numConfigs);
        if (numConfigs[0] == 1) {
            MainActivity.logMessage("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig third attempt success.");
            return configs[0];
        }

        MainActivity.logError("OpenGLConfigChooser.chooseConfig EGL10.eglChooseConfig third attempt fail.");

        return null;
    }
}
