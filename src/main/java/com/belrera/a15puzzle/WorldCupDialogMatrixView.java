/*
 * Draws a square grid of puzzle tiles by cutting each numbered tile out of a bitmap split into a 4
 * by 4 sheet and scaling it into its grid cell. setMatrix stores the side length and tile values
 * and asks for a redraw; onDraw then maps each non-zero value to its cell on the sheet and each
 * array index to its cell in the view.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class WorldCupDialogMatrixView
        extends       AppCompatImageView {

    // Member fields

    private int          m_matrixSize                = 5;
    /**
     * Starts as the solved order for up to 8 by 8 (64 entries), where 0 marks the empty cell that
     * onDraw skips. Only the first size-squared entries are used.
     */
    private final int[]  m_matrix                    =
    {
         1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
        24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
        47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,  0
    };

    /**
     * Reused on every draw so that onDraw allocates no objects.
     */
    private final Rect   m_drawSrcRect                   = new Rect();
    private final RectF  m_drawDstRect                   = new RectF();
    private final Paint  m_drawPaint                     = new Paint();
    private Bitmap       m_bitmap                        = null;

    // Constructors

    public WorldCupDialogMatrixView( Context context )
    {
        super( context );
        init();
    }

    public WorldCupDialogMatrixView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    public WorldCupDialogMatrixView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init();
    }

    // === PRIVATE ===========================================================================

    private void init()
    {
        // The tile sheet is decoded once per view, when the view is built.
        m_bitmap = BitmapFactory.decodeResource(  MainActivity.getInstance().getResources(), R.drawable.calendar_matrix  );

        m_drawPaint.setAntiAlias( true );
    }

    // === WorldCupDialogMatrixView ====================================================================================================================

    public void setMatrix( int matrixSize, int[] matrix )
    {
        m_matrixSize = matrixSize;

        // Copies size-squared entries, so the source array must hold that many and the size must
        // be 8 or less to fit the 64-entry buffer.
        for( int i = 0; i < m_matrixSize * m_matrixSize; i++ )
            m_matrix[ i ] = matrix[ i ];

        invalidate();
    }

    // === View ====================================================================================================================

    @Override
    protected void onDraw( Canvas canvas )
    {
        float    cx       = getWidth();
        float    cy       = getHeight();
        // The sheet is always treated as 4 by 4 cells, whatever the grid size.
        float    inWidth = m_bitmap.getWidth() / 4.0f;
        float    inHeight = m_bitmap.getHeight() / 4.0f;
        float    outWidth = cx / m_matrixSize;
        float    outHeight = cy / m_matrixSize;

        for( int i = 0; i < m_matrixSize * m_matrixSize; i++ )
        {
            if( m_matrix[ i ] == 0 )
                continue;

            // Tile value v comes from sheet column (v-1)%4 and row (v-1)/4; for example, 6 gives
            // column 1, row 1.
            float    inX = m_bitmap.getWidth() / 4.0f *  ( ( m_matrix[ i ] - 1 ) % 4 );
            float    inY = m_bitmap.getHeight() / 4.0f *  ( ( m_matrix[ i ] - 1 ) / 4 );
            // Index i goes to column i % size and row i / size; for example, with size 5, i = 7
            // lands in column 2, row 1.
            float    outX = cx / m_matrixSize * (i % m_matrixSize);
            float    outY = cy / m_matrixSize * (i / m_matrixSize);

            m_drawSrcRect.set( (int)inX, (int)inY, (int)(inX + inWidth), (int)(inY + inHeight ));

            m_drawDstRect.set( outX, outY, outX + outWidth, outY + outHeight );

            canvas.drawBitmap( m_bitmap, m_drawSrcRect, m_drawDstRect, m_drawPaint );
        }
    }
}
