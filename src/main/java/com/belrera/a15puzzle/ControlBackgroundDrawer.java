/*
 * Draws a resizable control background from one bitmap resource by nine-slice scaling. init loads
 * the bitmap and an antialiased paint into static fields once, and draw needs init to have found
 * the bitmap first, since it reads the bitmap directly. draw cuts the texture into corners of two
 * fifths of its size, maps them to corners of the requested size, and stretches the middle band
 * and edges over the rest. Every draw call reuses the same static source and destination
 * rectangles.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

class ControlBackgroundDrawer
{
    /**
     * Each field is set only while it is still null, so repeated calls reuse the loaded bitmap and
     * paint; the cast requires the resource to be a bitmap drawable.
     */
    public static void init(Context context)
    {
        if (m_bitmap == null) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.control_background, null);
            if (drawable != null) {
                m_bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        if (m_paint == null)
        {
            m_paint = new Paint();
            m_paint.setAntiAlias(true);
        }
    }

    // Draws the background as nine slices: four corners, the body, then the four edges.
    public static void draw(Canvas canvas, int width, int height, float size)
    {
        int srcTexWidth = m_bitmap.getWidth();
        int srcTexHeight = m_bitmap.getHeight();
        // Each corner takes two fifths of the texture on its axis, leaving the middle fifth to
        // stretch; a 100 px texture gives 40 px corners and a body from 40 to 60.
        int srcCornerSizeX = m_bitmap.getWidth() * 2 / 5;
        int srcCornerSizeY = m_bitmap.getHeight() * 2 / 5;
        float dstCornerSizeX = width * 0.5f;
        // A corner wider than half the control is clamped to half, and its source is cut in the
        // same ratio so the art is not squashed: width 60, size 40 gives a 30 px corner from 40 *
        // 30 / 40 = 30 source pixels.
        if (size > dstCornerSizeX) {
            srcCornerSizeX = (int)(srcCornerSizeX * (dstCornerSizeX / size));
        } else {
            dstCornerSizeX = size;
        }
        float dstCornerSizeY = height * 0.5f;
        if (size > dstCornerSizeY) {
            srcCornerSizeY = (int)(srcCornerSizeY * (dstCornerSizeY / size));
        } else {
            dstCornerSizeY = size;
        }
        m_drawSrcRect.set(0, 0, srcCornerSizeX, srcCornerSizeY);
        // The extra pixel makes neighbouring antialiased slices overlap, so no seam shows between
        // them.
        m_drawDstRect.set(0.0f, 0.0f, dstCornerSizeX + 1.0f, dstCornerSizeY + 1.0f);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcTexWidth - srcCornerSizeX, 0, srcTexWidth, srcCornerSizeY);
        m_drawDstRect.set(width - dstCornerSizeX, 0.0f, width, dstCornerSizeY + 1.0f);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(0, srcTexHeight - srcCornerSizeY, srcCornerSizeX, srcTexHeight);
        m_drawDstRect.set(0.0f, height - dstCornerSizeY, dstCornerSizeX + 1.0f, height);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcTexWidth - srcCornerSizeX, srcTexHeight - srcCornerSizeY, srcTexWidth, srcTexHeight);
        m_drawDstRect.set(width - dstCornerSizeX, height - dstCornerSizeY, width, height);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcCornerSizeX, srcCornerSizeY, srcTexWidth - srcCornerSizeX, srcTexHeight - srcCornerSizeY);
        // The body starts one pixel inside the corners and ends two past them, overlapping each
        // edge slice.
        float bodyStartX = dstCornerSizeX - 1.0f;
        float bodyStartY = dstCornerSizeY - 1.0f;
        float bodyEndX = (width - dstCornerSizeX) + 2.0f;
        float bodyEndY = (height - dstCornerSizeY) + 2.0f;
        m_drawDstRect.set(bodyStartX, bodyStartY, bodyEndX, bodyEndY);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcCornerSizeX, 0, srcTexWidth - srcCornerSizeX, srcCornerSizeY);
        m_drawDstRect.set(bodyStartX, 0.0f, bodyEndX, dstCornerSizeY + 1.0f);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcCornerSizeX, srcTexHeight - srcCornerSizeY, srcTexWidth - srcCornerSizeX, srcTexHeight);
        m_drawDstRect.set(bodyStartX, height - dstCornerSizeY, bodyEndX, height);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(0, srcCornerSizeY, srcCornerSizeX, srcTexHeight - srcCornerSizeY);
        m_drawDstRect.set(0.0f, bodyStartY, dstCornerSizeX + 2.0f, bodyEndY);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);

        m_drawSrcRect.set(srcTexWidth - srcCornerSizeX, srcCornerSizeY, srcTexWidth, srcTexHeight - srcCornerSizeY);
        m_drawDstRect.set(width - dstCornerSizeX, bodyStartY, width, bodyEndY);
        canvas.drawBitmap(m_bitmap, m_drawSrcRect, m_drawDstRect, m_paint);
    }

    /**
     * Scratch rectangles are reused by every draw, so draw should run on only one thread at a
     * time.
     */
    private static final Rect m_drawSrcRect = new Rect();
    private static final RectF m_drawDstRect = new RectF();
    private static Bitmap m_bitmap = null;
    private static Paint m_paint = null;
}
