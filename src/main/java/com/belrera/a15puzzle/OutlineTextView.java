/*
 * Draws its text twice on each frame: first stroked as an outline in a color and width read from
 * XML attributes, then filled in the normal text color on top.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlineTextView extends AppCompatTextView {
    static boolean logAttrs = true;
    /**
     * onDraw overwrites the view's text color on every frame, so the fill color is kept here.
     */
    private int m_textColor = Color.WHITE;
    private float m_outlineWidth = 1.0f;
    private int m_outlineColor = Color.BLACK;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        m_outlineColor = a.getColor(R.styleable.OutlineTextView_backgroundColor, m_outlineColor);
        // getDimension returns pixels; the default outline is 1 px wide.
        m_outlineWidth = a.getDimension(R.styleable.OutlineTextView_backgroundWidth, m_outlineWidth);
        a.recycle();

        // Read after the superclass constructor has applied the XML text color and before onDraw
        // first replaces it.
        m_textColor = getTextColors().getDefaultColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the outline as a stroke first, then the text fill on top
        getPaint().setStrokeWidth(m_outlineWidth);
        setTextColor(m_outlineColor);
        getPaint().setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);
        setTextColor(m_textColor);
        // The style goes back to FILL so the second pass draws solid glyphs over the outline.
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }
}
