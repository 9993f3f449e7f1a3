/*
 * Shows a horizontally scrolling strip of square thumbnails for tile skins, table skins or tile
 * models, slid up from the bottom of the view; items near the centre grow along a cosine-shaped
 * hill. start() builds the items from the Options lists, restores the saved scroll offset or
 * centres the current item, and animates YOffset from the view height to 0, while stop() animates
 * it back down. Touch handlers drag m_scrollOffset, fling it with ObjectAnimator through
 * setScrollOffset, or select a tapped item. onDraw recomputes every item rectangle from
 * m_scrollOffset on each frame. When the hide animation ends, the offset is stored in
 * SettingsManager for the next start().
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class Carousel extends View implements Animator.AnimatorListener, View.OnLayoutChangeListener {
    /**
     * Fraction of an item's drawn width used as the radius of the circular clip for tile skins,
     * just under half so the circle stays inside the square.
     */
    public static final float CAROUSEL_SKINS_CLIP_RADIUS = 0.491f;

    /**
     * Selects which Options list feeds the items, which SettingsManager fields hold the current
     * name and scroll offset, and how onDraw clips each thumbnail.
     */
    public enum Mode {
        TILESKINS,
        TABLESKINS,
        TILEMODELS
    }

    /**
     * One thumbnail; m_index is its fixed place in the source list, while m_pos, m_flatPos,
     * m_scale and both rectangles are rewritten on every onDraw. m_flatPos keeps the position
     * before hill scaling, which onItemTap needs to centre the item, and m_frameRect is the tap
     * target.
     */
    private static class Item implements Comparable<Item> {
        Bitmap  m_bitmap = null;
        String  m_name = "";
        int     m_index = 0;
        float   m_pos = 0;
        float   m_flatPos = 0;
        float   m_scale = 1;
        RectF   m_drawRect = new RectF();
        RectF   m_frameRect = new RectF();

        /**
         * Orders by scale only, for the drawing order in onDraw. Equal scales compare as equal.
         */
        public int compareTo(Item other) {
            return Float.compare(this.m_scale, other.m_scale);
        }
    }

    /**
     * Supplies the mode suffix of analytics event types such as "openMode" and "itemSelectedMode".
     */
    private static String modeToString(Mode mode) {
        switch (mode) {
            case TILESKINS:  return "TileSkins";
            case TABLESKINS: return "TableSkins";
            case TILEMODELS: return "TileModels";
        }

        return "Unknown";
    }

    /**
     * Item height as a fraction of view height; CAROUSEL_HEIGHT is reset by start() and shrunk by
     * the aspect ratio in portrait. The gap is a fraction of item width, the hill constants are
     * fractions of view width and extra scale, and the scroll speed and deceleration are in px per
     * millisecond.
     */
    private final float CAROUSEL_DEFAULT_HEIGHT               = 0.35f;
    private       float CAROUSEL_HEIGHT                       = CAROUSEL_DEFAULT_HEIGHT;
    private final float CAROUSEL_SKINS_TOP_MARGIN             = 0.65f;
    private final float CAROUSEL_SKINS_ITEMS_GAP              = 0.1f;
    private       float CAROUSEL_ITEMS_GAP                    = 0;
    private final float CAROUSEL_HILL_WIDTH                   = 0.9f;
    private final float CAROUSEL_HILL_HEIGHT                  = 0.4f;
    private final float CAROUSEL_ITEM_FRAME_WIDTH             = Util.pxFromDp(1.5f);
    private final float CAROUSEL_OVERSHOOT_DISTANCE           = Util.pxFromDp(100.0f);
    private final int   CAROUSEL_TIMED_POSITIONS_NUMBER       = 10;
    private final float CAROUSEL_SCROLL_DECELERATION_K        = 0.006f;
    private final float CAROUSEL_MAX_SCROLL_SPEED             = Util.pxFromDp(1.0f);
    private final long  CAROUSEL_SCROLL_TO_SELECTED_DURATION  = 200;
    private final long  CAROUSEL_SHOW_DURATION                = 500;
    private final long  CAROUSEL_HIDE_DURATION                = 500;
    private final float CAROUSEL_TOUCH_THRESHOLD              = Util.pxFromDp(10.0f);
    private final float CAROUSEL_SCROLL_BAR_MARGIN       = Util.pxFromDp(8.0f);
    private final float CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH = Util.pxFromDp(50.0f);
    private final int   SKIN_THUMBNAIL_DEFAULT_SIZE           = 512;
    private       float m_tableSkinCornerRadius               = 0;
    private       Paint m_tableSkinFramePaint                 = null;
    private       ArrayList<Item> m_items;
    private       Paint m_emptyRectPaint                      = null;
    private       Paint m_scrollBarStrokePaint                = null;
    private       Paint m_scrollBarFillPaint                  = null;
    private       Paint m_scrollBarThumbPaint                 = null;
    private       Paint m_bitmapPaint                         = null;
    /**
     * Offset of item 0 from the view centre: 0 centres the first item and m_maxOffset (negative)
     * centres the last. m_YOffset is a vertical translation, with the view height meaning fully
     * hidden and 0 fully shown; m_minY/m_maxY bound the hill band from the last draw.
     */
    private       float m_scrollOffset                        = 0;
    private       float m_YOffset                             = 0;
    private       float m_maxOffset                           = 0;
    private       float m_touchPos                            = 0;
    private       float m_startTouchPos                       = 0;
    private       float m_minY                                = 0;
    private       float m_maxY                                = 0;
    /**
     * Recent touch samples with index 0 newest; a time of 0 marks an unused slot.
     */
    private       Vector<TimedPosition> m_timedPositions      = null;
    private       boolean m_isActive                          = false;
    private       Mode    m_mode                              = Mode.TILESKINS;

    /**
     * Driven by property name, so ObjectAnimator calls setScrollOffset/setYOffset and, because
     * only an end value is given, reads the start value from the matching getter.
     */
    ObjectAnimator m_scrollAnimation                          = null;
    ObjectAnimator m_hideAnimation                            = null;
    ObjectAnimator m_showAnimation                            = null;
    /**
     * Reused on every onDraw to avoid allocating while drawing.
     */
    Rect           m_drawClipRect                             = new Rect();
    Rect           m_drawSrcRect                              = new Rect();
    Matrix         m_drawTransformMatrix                      = new Matrix();
    RectF          m_scrollBarRect                            = new RectF();
    RectF          m_scrollBarThumbRect                       = new RectF();
    Path           m_skinClipPath                             = new Path();

    private static class TimedPosition {
        float m_pos = 0;
        long m_time;
        TimedPosition(float pos, long time) {
            m_pos = pos;
            m_time = time;
        }
    }

    public Carousel(Context context) {
        super(context);
        init();
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Carousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds paints and animators once. Only the hide animation gets this view as listener, so
     * onAnimationEnd only has to react to hiding. The sample slots are preallocated so the touch
     * handlers shift values instead of allocating.
     */
    private void init() {
        m_emptyRectPaint = new Paint();
        m_emptyRectPaint.setStyle(Paint.Style.FILL);
        m_emptyRectPaint.setColor(0xB8FFFFFF);
        m_emptyRectPaint.setAntiAlias(true);

        m_scrollBarStrokePaint = new Paint();
        m_scrollBarStrokePaint.setStyle(Paint.Style.STROKE);
        m_scrollBarStrokePaint.setStrokeWidth(Util.pxFromDp(1.0f));
        m_scrollBarStrokePaint.setColor(MainActivity.getInstance().getResources().getColor(R.color.second_interface_color));
        m_scrollBarStrokePaint.setAntiAlias(true);

        m_scrollBarFillPaint = new Paint();
        m_scrollBarFillPaint.setStyle(Paint.Style.FILL);
        m_scrollBarFillPaint.setColor(0xFFDAB998);
        m_scrollBarFillPaint.setAntiAlias(true);

        m_scrollBarThumbPaint = new Paint();
        m_scrollBarThumbPaint.setStyle(Paint.Style.FILL);
        m_scrollBarThumbPaint.setColor(MainActivity.getInstance().getResources().getColor(R.color.main_interface_color));
        m_scrollBarThumbPaint.setAntiAlias(true);

        m_bitmapPaint = new Paint();
        m_bitmapPaint.setAntiAlias(true);
        m_bitmapPaint.setFilterBitmap(true);

        // The 0 target is a placeholder; setFloatValues sets the real target before each start.
        m_scrollAnimation = ObjectAnimator.ofFloat(this, "scrollOffset", 0);
        m_scrollAnimation.setInterpolator(new DecelerateInterpolator());

        m_hideAnimation = ObjectAnimator.ofFloat(this, "YOffset", 0);
        m_hideAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        m_hideAnimation.setDuration(CAROUSEL_HIDE_DURATION);
        m_hideAnimation.addListener(this);

        m_showAnimation = ObjectAnimator.ofFloat(this, "YOffset", 0);
        m_showAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        m_showAnimation.setDuration(CAROUSEL_SHOW_DURATION);

        m_tableSkinCornerRadius = MainActivity.getInstance().getResources().getDimension(R.dimen.carousel_table_skin_frame_corner_radius);
        m_tableSkinFramePaint = new Paint();
        m_tableSkinFramePaint.setStyle(Paint.Style.STROKE);
        m_tableSkinFramePaint.setStrokeWidth(MainActivity.getInstance().getResources().getDimension(R.dimen.carousel_table_skin_frame_width));
        m_tableSkinFramePaint.setColor(MainActivity.getInstance().getResources().getColor(R.color.carousel_table_skin_frame_color));
        m_tableSkinFramePaint.setAntiAlias(true);

        m_timedPositions = new Vector<TimedPosition>();
        for (int i = 0; i < CAROUSEL_TIMED_POSITIONS_NUMBER; ++i) {
            m_timedPositions.add(new TimedPosition(0, 0));
        }
    }

    /**
     * Mirrors start()'s item height, multiplied by 1.4, the largest hill scale (1 +
     * CAROUSEL_HILL_HEIGHT), so a thumbnail never needs upscaling. Example 720x1280: 0.35 * 0.5625
     * * 1280 = 252, then * 1.4 = 352. At 1080x1920 it gives 529, which exceeds 512, so 0 is
     * returned instead.
     */
    public int getMaxSkinThumbnailSize() {
        final float width = getWidth();
        final float height = getHeight();
        float carouselHeight = CAROUSEL_DEFAULT_HEIGHT;

        if (width < height) {
            carouselHeight *= width / height;
        }

        final float itemHeight = carouselHeight * height;
        int size = (int)(itemHeight * 1.4f);

        if (size > SKIN_THUMBNAIL_DEFAULT_SIZE) {
            size = 0;
        }

        return size;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every later size change reaches onLayoutChange, which rebuilds the layout while the
        // carousel is active.
        addOnLayoutChangeListener(this);
    }

    /**
     * Must run after layout, because item size and m_maxOffset come from getWidth()/getHeight().
     * It sets m_isActive first, so onLayoutChange can call it again with the same mode.
     */
    public void start(Mode mode, boolean reportOpen) {
        m_isActive = true;

        m_mode = mode;
        CAROUSEL_ITEMS_GAP = CAROUSEL_SKINS_ITEMS_GAP;

        String currentItemName = "";

        if (m_mode == Mode.TILESKINS) {
            currentItemName = SettingsManager.getInstance().m_tileSkinName;
        }

        if (m_mode == Mode.TABLESKINS) {
            currentItemName = SettingsManager.getInstance().m_tableSkinName;
        }

        if (m_mode == Mode.TILEMODELS) {
            currentItemName = SettingsManager.getInstance().m_tileModelName;
        }

        // With no current name, nothing is built or shown.
        if (currentItemName.length() == 0) {
            return;
        }

        m_items = new ArrayList<Item>();

        if (m_mode == Mode.TILESKINS || m_mode == Mode.TABLESKINS) {
            ArrayList<Options.SkinDescription> skins;

            if (m_mode == Mode.TILESKINS) {
                skins = MainActivity.getOptions().getTileSkins();
            } else {
                skins = MainActivity.getOptions().getTableSkins();
            }

            for (int i = 0; i < skins.size(); ++i) {
                final Item item = new Item();
                item.m_index = i;
                final Options.SkinDescription skinDescription = skins.get(i);
                item.m_bitmap = skinDescription.m_thumbnailBitmap;
                item.m_name = skinDescription.m_name;

                m_items.add(item);
            }
        } else if (m_mode == Mode.TILEMODELS) {
            ArrayList<Options.TileModelDescription> tileModels = MainActivity.getOptions().getTileModels();

            for (int i = 0; i < tileModels.size(); ++i) {
                Item item = new Item();
                item.m_index = i;
                Options.TileModelDescription tileModelDescription = tileModels.get(i);
                item.m_bitmap = tileModelDescription.m_thumbnailBitmap;
                item.m_name = tileModelDescription.m_name;
                m_items.add(item);
            }
        }

        final float width = getWidth();
        final float height = getHeight();
        float aspect = width / height;

        CAROUSEL_HEIGHT = CAROUSEL_DEFAULT_HEIGHT;

        // Each of the three modes takes this branch, so items are always square.
        if (m_mode == Mode.TILESKINS || m_mode == Mode.TABLESKINS || m_mode == Mode.TILEMODELS) {
            // In portrait the item height shrinks by width/height. Example 1080x1920: 0.35 *
            // 0.5625 = 0.196875, item 378 px, step 378 * 1.1 = 415.8, and five items give
            // m_maxOffset = -1663.2.
            if (width < height) {
                CAROUSEL_HEIGHT = aspect * CAROUSEL_DEFAULT_HEIGHT;
            }

            aspect = 1.0f;
        }

        float itemWidth = CAROUSEL_HEIGHT * height * aspect;
        float itemStep = itemWidth + CAROUSEL_ITEMS_GAP * itemWidth;

        m_maxOffset = -itemStep * (m_items.size() - 1);

        m_scrollOffset = 0;

        if (m_mode == Mode.TILESKINS) {
            m_scrollOffset = SettingsManager.getInstance().m_tileSkinsCarouselScrollPos;
        }

        if (m_mode == Mode.TABLESKINS) {
            m_scrollOffset = SettingsManager.getInstance().m_tableSkinsCarouselScrollPos;
        }

        if (m_mode == Mode.TILEMODELS) {
            m_scrollOffset = SettingsManager.getInstance().m_tileModelsCarouselScrollPos;
        }

        // -1 means no saved position, so the item whose name equals the current setting is centred
        // at -step * index; if none matches, the value stays -1 and the clamp below applies.
        if (m_scrollOffset == -1) {
            for (int i = 0; i < m_items.size(); ++i) {
                if (m_items.get(i).m_name.compareTo(currentItemName) == 0) {
                    m_scrollOffset = -itemStep * i;
                    break;
                }
            }
        }

        // Clamps to the exact range [m_maxOffset, 0], tighter than the overshoot band
        // checkContentPos allows.
        if (m_scrollOffset < m_maxOffset) {
            m_scrollOffset = m_maxOffset;
        }

        if (m_scrollOffset > 0) {
            m_scrollOffset = 0;
        }

        checkContentPos();

        // Cancelling a running hide animation still reaches onAnimationEnd, which makes the view
        // invisible, so VISIBLE is set afterwards. The view then starts a full height below and
        // slides up to 0.
        m_hideAnimation.cancel();
        m_YOffset = getHeight();
        m_showAnimation.setFloatValues(0);
        m_showAnimation.start();

        setVisibility(View.VISIBLE);

        if (reportOpen) {
            MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "carousel_event", "event_type", "openMode" + modeToString(m_mode));
        }

        // Calls showPauseView with false first, whereas stop() passes true, and only when the game
        // is paused.
        MainActivity.getMainView().showPauseView(false, true, true);
    }

    /**
     * Clearing m_isActive stops layout changes from restarting the carousel. The view slides down
     * by its own height, and onAnimationEnd then hides it and saves the offset.
     */
    public void stop() {
        m_showAnimation.cancel();
        m_isActive = false;
        m_hideAnimation.setFloatValues(getHeight());
        m_hideAnimation.start();

        if (MainActivity.getMainView() != null && GLESProxy.isGamePaused()) {
            MainActivity.getMainView().showPauseView(true, true, true);
        }
    }

    /**
     * Relies on start() having built m_items. The layout is recomputed from the current size on
     * each frame, including m_maxOffset and the m_minY/m_maxY band used by onTouchEventDown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(m_drawClipRect);

        final float width = getWidth();
        final float height = getHeight();
        float aspect = width / height;

        if (m_mode == Mode.TILESKINS || m_mode == Mode.TABLESKINS || m_mode == Mode.TILEMODELS) {
            aspect = 1.0f;
        }

        float itemHeight = CAROUSEL_HEIGHT * height;
        float itemWidth = itemHeight * aspect;
        float itemStep = CAROUSEL_ITEMS_GAP * itemWidth + itemWidth;

        m_maxOffset = -itemStep * (m_items.size() - 1);
        float hillCenterY = height * CAROUSEL_SKINS_TOP_MARGIN;
        // Half the height of the largest (centre) item, so the band from m_minY to m_maxY covers
        // it. Example: item 378 px at height 1920 gives centre 1248, radius 264.6, band 983.4 to
        // 1512.6.
        float hillRadius = 1.4f * (itemHeight * 0.5f);

        m_minY = hillCenterY - hillRadius;
        m_maxY = hillRadius + hillCenterY;

        for (Item item : m_items) {
            // Positions are relative to the horizontal centre of the view.
            item.m_pos = m_scrollOffset + item.m_index * itemStep;
            item.m_flatPos = item.m_pos;
            item.m_scale = 1.0f;

            // Items near the center are enlarged and pushed apart along a cosine-shaped hill
            if (item.m_pos > -CAROUSEL_HILL_WIDTH * 0.5f * width && item.m_pos < CAROUSEL_HILL_WIDTH * 0.5f * width) {
                // The scale is 1.4 at the centre and falls to exactly 1 at the hill edge (cos of
                // pi/2 is 0), so there is no jump there. Multiplying the position by the scale
                // pushes enlarged items apart. Example width 1080: pos 243 gives cos(pi/4), scale
                // 1.283, pos 311.7.
                item.m_scale = (float)(CAROUSEL_HILL_HEIGHT * Math.cos(item.m_pos / (CAROUSEL_HILL_WIDTH * width) * Math.PI) + 1.0f);
                item.m_pos *= item.m_scale;
            }

            // Centred on the item position and on the hill centre line, sized by scale, with
            // coordinates truncated to whole pixels.
            item.m_drawRect.set((int)(width * 0.5f + item.m_pos - item.m_scale * 0.5f * itemWidth),
                    (int)(hillCenterY - item.m_scale * 0.5f * itemHeight),
                    (int)(width * 0.5f + item.m_pos + item.m_scale * 0.5f * itemWidth),
                    (int)(hillCenterY + item.m_scale * 0.5f * itemHeight));

            item.m_frameRect.set(item.m_drawRect);

            // A negative inset grows the rectangle by half the frame width on each side, which
            // slightly enlarges the tap target.
            item.m_frameRect.inset(CAROUSEL_ITEM_FRAME_WIDTH * -0.5f, CAROUSEL_ITEM_FRAME_WIDTH * -0.5f);
        }

        // Ascending scale means centre items are drawn last, on top. This reorders m_items, which
        // is harmless because positions come from m_index, not list order.
        Collections.sort(m_items);

        // The translation also moves the scroll bar, so the whole carousel slides with m_YOffset.
        m_drawTransformMatrix.setTranslate(0, m_YOffset);
        canvas.setMatrix(m_drawTransformMatrix);

        for (Item item : m_items) {
            // Skips items whose rectangle does not overlap the clip bounds.
            if (item.m_drawRect.left < m_drawClipRect.right && m_drawClipRect.left < item.m_drawRect.right &&
                    item.m_drawRect.top < m_drawClipRect.bottom && m_drawClipRect.top < item.m_drawRect.bottom) {

                Bitmap bitmap = item.m_bitmap;

                if (bitmap != null) {
                    double bitmapWidth = bitmap.getWidth();
                    double bitmapHeight = bitmap.getHeight();

                    // Centre-crops the bitmap to the item aspect. Example: 512x256 with aspect 1
                    // has ratio 2, so the source becomes x 128 to 384 at full height.
                    if (bitmapWidth / bitmapHeight < aspect) {
                        double srcHeight = bitmapWidth / aspect;
                        m_drawSrcRect.set(0,
                                (int)((bitmapHeight - srcHeight) * 0.5),
                                (int)bitmapWidth,
                                (int)((bitmapHeight + srcHeight) * 0.5));
                    } else {
                        double srcWidth = aspect * bitmapHeight;
                        m_drawSrcRect.set((int)((bitmapWidth - srcWidth) * 0.5),
                                          0,
                                          (int)((bitmapWidth + srcWidth) * 0.5),
                                          (int)bitmapHeight);
                    }

                    // Each clip is bracketed by save() and the single restore() below, whose
                    // condition matches both clipping modes.
                    if (m_mode == Mode.TABLESKINS) {
                        canvas.save();
                        m_skinClipPath.reset();
                        m_skinClipPath.addRoundRect(item.m_drawRect, m_tableSkinCornerRadius, m_tableSkinCornerRadius, Path.Direction.CW);
                        canvas.clipPath(m_skinClipPath);
                    }

                    if (m_mode == Mode.TILESKINS) {
                        canvas.save();
                        m_skinClipPath.reset();
                        m_skinClipPath.addCircle(item.m_drawRect.centerX(), item.m_drawRect.centerY(), item.m_drawRect.width() * CAROUSEL_SKINS_CLIP_RADIUS, Path.Direction.CCW);
                        canvas.clipPath(m_skinClipPath);
                    }

                    canvas.drawBitmap(bitmap, m_drawSrcRect, item.m_drawRect, m_bitmapPaint);

                    if (m_mode == Mode.TABLESKINS || m_mode == Mode.TILESKINS) {
                        canvas.restore();
                    }

                    // The frame is stroked after restore so the rounded outline is not cut by its
                    // own clip.
                    if (m_mode == Mode.TABLESKINS) {
                        canvas.drawPath(m_skinClipPath, m_tableSkinFramePaint);
                    }
                }
                else {
                    // A missing thumbnail shows as a translucent filled rectangle.
                    canvas.drawRect(item.m_drawRect, m_emptyRectPaint);
                }
            }
        }

        // The bar spans the width minus margins, is inset a further 66 dp per side in landscape,
        // and sits 8 dp below the hill band, 8 dp tall.
        m_scrollBarRect.left = CAROUSEL_SCROLL_BAR_MARGIN;
        m_scrollBarRect.right = width - CAROUSEL_SCROLL_BAR_MARGIN;
        if (width > height) {
            m_scrollBarRect.left += Util.pxFromDp(66);
            m_scrollBarRect.right -= Util.pxFromDp(66);
        }

        m_scrollBarRect.top = m_maxY + Util.pxFromDp(8);
        m_scrollBarRect.bottom = m_scrollBarRect.top + Util.pxFromDp(8);

        canvas.drawRoundRect(m_scrollBarRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarFillPaint);

        // Thumb width is the view width over the scroll length, times the bar width. Example: 1080
        // / 1663.2 gives about 0.65 of the bar, never below the minimum.
        float scrollBarThumbWidth = width / -m_maxOffset * m_scrollBarRect.width();
        if (scrollBarThumbWidth < CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH) {
            scrollBarThumbWidth = CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH;
        }
        // The ratio is 0 with the first item centred and 1 with the last. Overshoot takes it
        // outside that range, and the clamps below then shorten the thumb at the ends.
        m_scrollBarThumbRect.left = m_scrollBarRect.left + m_scrollOffset / m_maxOffset * (m_scrollBarRect.width() - scrollBarThumbWidth);
        m_scrollBarThumbRect.right = m_scrollBarThumbRect.left + scrollBarThumbWidth;
        m_scrollBarThumbRect.top = m_scrollBarRect.top;
        m_scrollBarThumbRect.bottom = m_scrollBarRect.bottom;

        if (m_scrollBarThumbRect.left < m_scrollBarRect.left) {
            m_scrollBarThumbRect.left = m_scrollBarRect.left;
        }

        if (m_scrollBarThumbRect.right > m_scrollBarRect.right) {
            m_scrollBarThumbRect.right = m_scrollBarRect.right;
        }

        canvas.drawRoundRect(m_scrollBarThumbRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarThumbPaint);

        // The outline is drawn last so it lies over the thumb edges.
        canvas.drawRoundRect(m_scrollBarRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarStrokePaint);
    }

    /**
     * Only down, move and up are handled; any other action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumed = onTouchEventDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                consumed = onTouchEventMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                consumed = onTouchEventUp(event.getX(), event.getY());
                break;
        }

        return consumed;
    }

    /**
     * Cancelling the scroll animation lets the finger catch a fling in progress. A touch above or
     * below the hill band closes the carousel; otherwise all samples are cleared and this touch
     * becomes the first.
     */
    private boolean onTouchEventDown(float x, float y) {
        m_touchPos = x;
        m_startTouchPos = x;
        m_scrollAnimation.cancel();

        if (y < m_minY || y > m_maxY) {
            stop();
            return true;
        }

        for (TimedPosition tp : m_timedPositions) {
            tp.m_pos = 0;
            tp.m_time = 0;
        }

        m_timedPositions.get(0).m_pos = x;
        m_timedPositions.get(0).m_time = SystemClock.uptimeMillis();

        return true;
    }

    /**
     * Shifts the samples one slot older, dropping the oldest, and stores the newest at 0. The drag
     * moves content by the finger delta, limited to the overshoot band.
     */
    private boolean onTouchEventMove(float x) {
        float dX = x - m_touchPos;

        for (int i = CAROUSEL_TIMED_POSITIONS_NUMBER - 1; i > 0; --i) {
            m_timedPositions.get(i).m_pos = m_timedPositions.get(i - 1).m_pos;
            m_timedPositions.get(i).m_time = m_timedPositions.get(i - 1).m_time;
        }

        m_timedPositions.get(0).m_pos = x;
        m_timedPositions.get(0).m_time = SystemClock.uptimeMillis();

        m_scrollOffset += dX;

        checkContentPos();

        m_touchPos = x;

        invalidate();

        return true;
    }

    /**
     * Less than the threshold of total horizontal travel counts as a tap; otherwise the gesture
     * becomes a fling.
     */
    private boolean onTouchEventUp(float x, float y) {
        if (Math.abs(x - m_startTouchPos) < CAROUSEL_TOUCH_THRESHOLD) {
            onItemTap(x, y);
        } else {
            int actualTimedPositions = 0;

            // Counts filled samples; slots with time 0 are unused, because down cleared them.
            for (int i = 0; i < CAROUSEL_TIMED_POSITIONS_NUMBER; ++i) {
                if (m_timedPositions.get(i).m_time == 0) {
                    break;
                }

                actualTimedPositions++;
            }

            float speed = 0;

            if (actualTimedPositions > 1) {
                float period = m_timedPositions.get(0).m_time - m_timedPositions.get(actualTimedPositions - 1).m_time;

                if (period != 0) {
                    // Measured from oldest to newest position, so the speed is positive when the
                    // finger moved left, in px per ms.
                    speed = (m_timedPositions.get(actualTimedPositions - 1).m_pos - m_timedPositions.get(0).m_pos) / period;
                }
            }

            if (Math.abs(speed) > CAROUSEL_MAX_SCROLL_SPEED) {
                speed = (speed > 0 ? 1 : -1) * CAROUSEL_MAX_SCROLL_SPEED;
            }

            // Constant deceleration: stop time is speed over k, and the distance equals sign *
            // speed^2 / (2k).
            float stopTime = Math.abs(speed / CAROUSEL_SCROLL_DECELERATION_K);

            // Example: speed 0.6 gives stopTime = 0.6 / 0.006 = 100 ms and scrollDistance = 0.6 *
            // 100 - 0.006 * 100 * 100 / 2 = 30 px.
            float scrollDistance = speed * stopTime - CAROUSEL_SCROLL_DECELERATION_K * (speed > 0 ? 1 : -1) * stopTime * stopTime / 2.0f;

            float animationDuration = stopTime;

            // Short flings still animate for at least 200 ms.
            if (animationDuration < CAROUSEL_SCROLL_TO_SELECTED_DURATION) {
                animationDuration = CAROUSEL_SCROLL_TO_SELECTED_DURATION;
            }

            // Subtracting the distance moves content with the finger. A target past the ends is
            // clamped by setScrollOffset, which then bounces back.
            m_scrollAnimation.setFloatValues(m_scrollOffset - scrollDistance);
            m_scrollAnimation.setDuration((long)animationDuration);
            m_scrollAnimation.start();
        }

        return true;
    }

    /**
     * Uses rectangles from the last draw. Because the list is sorted by ascending scale, the last
     * match is the largest overlapping item, the one drawn on top.
     */
    private void onItemTap(float x, float y) {
        Item selectedItem = null;

        for (Item item : m_items) {
            if (item.m_frameRect.contains(x, y)) {
                selectedItem = item;
            }
        }

        if (selectedItem != null) {
            // flatPos - scrollOffset equals index * step, so the target -index * step centres the
            // item. Example: index 3, step 415.8 gives -1247.4.
            m_scrollAnimation.setFloatValues(-(selectedItem.m_flatPos - m_scrollOffset));
            m_scrollAnimation.setDuration(CAROUSEL_SCROLL_TO_SELECTED_DURATION);
            m_scrollAnimation.start();

            if (m_mode == Mode.TILESKINS) {
                MainActivity.getOptions().setCurrentTileSkin(selectedItem.m_name, false);
            }

            if (m_mode == Mode.TABLESKINS) {
                MainActivity.getOptions().setCurrentTableSkin(selectedItem.m_name, false);
            }

            if (m_mode == Mode.TILEMODELS) {
                MainActivity.getOptions().setCurrentTileModel(selectedItem.m_name);
            }

            // A tap on no item changes no selection and only logs the closedMode event.
            MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "carousel_event", "event_type", "itemSelectedMode" + modeToString(m_mode));
        } else {
            MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "carousel_event", "event_type", "closedMode" + modeToString(m_mode));
        }
    }

    /**
     * Called by m_scrollAnimation on each frame. If the offset went past the overshoot band, it is
     * clamped and the animation is replaced by a 100 ms move to the nearer end; after such a
     * clamp, exactly one of the two targets applies.
     */
    public void setScrollOffset(float scrollOffset) {
        m_scrollOffset = scrollOffset;

        if (checkContentPos()) {
            m_scrollAnimation.cancel();
            m_scrollAnimation.setDuration(100);

            if (m_scrollOffset > 0) {
                m_scrollAnimation.setFloatValues(0);
            }

            if (m_scrollOffset < m_maxOffset) {
                m_scrollAnimation.setFloatValues(m_maxOffset);
            }

            m_scrollAnimation.start();
        }

        invalidate();
    }

    /**
     * Setter for the show and hide animations; redraws so the translation in onDraw takes effect.
     */
    public void setYOffset(float YOffset) {
        m_YOffset = YOffset;
        invalidate();
    }

    public void onAnimationStart(Animator animation) {

    }

    /**
     * Only the hide animation reports here. The per-mode offset is stored and saved so the next
     * start() restores the scroll position instead of centring the current item.
     */
    public void onAnimationEnd(Animator animation) {
        if (animation == m_hideAnimation) {
            setVisibility(View.INVISIBLE);

            if (m_mode == Mode.TILESKINS) {
                SettingsManager.getInstance().m_tileSkinsCarouselScrollPos = m_scrollOffset;
            }

            if (m_mode == Mode.TABLESKINS) {
                SettingsManager.getInstance().m_tableSkinsCarouselScrollPos = m_scrollOffset;
            }

            if (m_mode == Mode.TILEMODELS) {
                SettingsManager.getInstance().m_tileModelsCarouselScrollPos = m_scrollOffset;
            }

            SettingsManager.getInstance().saveSettings();
        }
    }

    public void onAnimationCancel(Animator animation) {

    }

    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (m_isActive) {
            start(m_mode, false);
        }
    }

    /**
     * Allows the content to go CAROUSEL_OVERSHOOT_DISTANCE beyond both ends, giving the band
     * [m_maxOffset - D, D], and returns true only when it had to clamp.
     */
    private boolean checkContentPos() {
        boolean shifted = false;

        if (m_scrollOffset < m_maxOffset - CAROUSEL_OVERSHOOT_DISTANCE) {
            m_scrollOffset = m_maxOffset - CAROUSEL_OVERSHOOT_DISTANCE;
            shifted = true;
        }

        if (m_scrollOffset > CAROUSEL_OVERSHOOT_DISTANCE) {
            m_scrollOffset = CAROUSEL_OVERSHOOT_DISTANCE;
            shifted = true;
        }

        return shifted;
    }

    /**
     * Read by ObjectAnimator as the start value of scroll animations.
     */
    public float getScrollOffset() {
        return m_scrollOffset;
    }

    /**
     * Read by ObjectAnimator as the start value of show and hide animations.
     */
    public float getYOffset() {
        return m_YOffset;
    }
}
