/*
 * A view that hands all of its drawing to ControlBackgroundDrawer, passing its current width and
 * height and a size read from its size XML attribute.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PanelBackground extends View {
    private float m_size = 60.0f;

    private void localInit(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PanelBackground,
                0, 0);

        // Without the attribute the size is 30 dp in pixels; with the single-argument constructor
        // localInit does not run and m_size stays 60 px.
        m_size = a.getDimension(R.styleable.PanelBackground_size, Util.pxFromDp(context, 30.0f));
        a.recycle();

        ControlBackgroundDrawer.init(context);
    }

    public PanelBackground(Context context) {
        super(context);
    }

    public PanelBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        localInit(context, attrs);
    }

    public PanelBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        localInit(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawer is given the full view bounds on every draw, so it follows any size change.
        ControlBackgroundDrawer.draw(canvas, getWidth(), getHeight(), m_size);
    }
}
