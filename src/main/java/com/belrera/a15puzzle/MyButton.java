package com.belrera.a15puzzle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Special version of AppCompatButton that draws the unified custom background of control panels.
// Uses the PanelBackground styleable attributes from the layout XML.
@SuppressWarnings("unused")
public class MyButton extends AppCompatButton {
    /**
     * The one-argument constructor skips localInit, so such buttons keep this 60 and never call
     * ControlBackgroundDrawer.init.
     */
    private float m_size = 60.0f;

    // initialize custom panel using provided attributes and common background
    private void localInit(Context context, AttributeSet attrs) {
        // get reference from XML layout properties
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PanelBackground, 0, 0);
        // In pixels. If the attribute is missing, 30 dp converted to pixels is used.
        m_size = a.getDimension(R.styleable.PanelBackground_size, Util.pxFromDp(context, 30.0f));
        a.recycle();

        ControlBackgroundDrawer.init(context);
    }
    public MyButton(Context context) {
        super(context);
    }
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        localInit(context, attrs);
    }
    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        localInit(context, attrs);
    }

    // custom drawing to use special background
    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super.onDraw, so the text appears on top of it.
        ControlBackgroundDrawer.draw(canvas, getWidth(), getHeight(), m_size);
        super.onDraw(canvas);
    }
}
