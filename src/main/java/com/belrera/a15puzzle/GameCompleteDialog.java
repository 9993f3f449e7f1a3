/*
 * Shows a puzzle's results when it is solved. A results panel slides down from above and a button
 * panel slides in from the right. The panel shows the mode, tile count, time and moves, with the
 * player's own bests beside them. World bests and "players beaten" percentages are filled in
 * later, when world statistics arrive. onFinishInflate must run first: it caches the child panels,
 * builds both animators and the caption list, then collapses the dialog without animation.
 * m_expanded is the state shared by setExpanded, onSizeChanged and the animator end callbacks,
 * which make the dialog invisible once a collapse finishes.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class GameCompleteDialog extends ConstraintLayout implements View.OnClickListener, Animator.AnimatorListener, StatisticsManager.WorldStatisticsUpdateListener {
    private MainView m_mainView = null;
    /**
     * Starts as true so that the setExpanded(false, false) call at the end of onFinishInflate gets
     * past its early return and actually applies the hidden positions.
     */
    private boolean m_expanded = true;
    private ConstraintLayout m_panelLayout = null;
    private ConstraintLayout m_buttonPanelLayout = null;
    private ObjectAnimator m_panelAnimation = null;
    private ObjectAnimator m_buttonPanelAnimation = null;
    private final AccelerateInterpolator m_accelerateInterpolator = new AccelerateInterpolator();
    private final DecelerateInterpolator m_decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Named like constants but assigned in onFinishInflate: DEFAULT is the resting offset, and
     * HIDDEN is the offset that lifts the panel out of sight above it.
     */
    private float DEFAULT_TRANSLATION_Y = 0;
    private float HIDDEN_TRANSLATION_Y = 0;
    private ArrayList<String> m_gameModesStrings = null;
    private Animation m_progressAnimation = null;
    private Drawable m_cupDrawable = null;

    public GameCompleteDialog(Context context) {
        super(context);
    }

    public GameCompleteDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameCompleteDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DEFAULT_TRANSLATION_Y = 0;
        // Negated dialog height; for example, a 300 px dimension gives -300, which moves the
        // results panel up by exactly its own height.
        HIDDEN_TRANSLATION_Y = -MainActivity.getInstance().getResources().getDimension(R.dimen.game_complete_dialog_height);
        findViewById(R.id.completePanelShareButton).setOnClickListener(this);
        findViewById(R.id.completePanelCloseButton).setOnClickListener(this);

        m_panelLayout = findViewById(R.id.completePanelLayout);
        m_buttonPanelLayout = findViewById(R.id.completePanelButtonLayout);

        // The end value 0 is only a placeholder, because setExpanded replaces it with
        // setFloatValues before each start. With a single value, ObjectAnimator animates from the
        // view's current translation, so an interrupted slide reverses smoothly.
        m_panelAnimation = ObjectAnimator.ofFloat(m_panelLayout, "translationY", 0);
        m_panelAnimation.setDuration(750);
        // Both animators report to this dialog, so the end callbacks fire twice per collapse; each
        // one only checks m_expanded, so the repeat does no harm.
        m_panelAnimation.addListener(this);

        m_buttonPanelAnimation = ObjectAnimator.ofFloat(m_buttonPanelLayout, "translationX", 0);
        m_buttonPanelAnimation.setDuration(750);
        m_buttonPanelAnimation.addListener(this);

        // Order must match the GameMode ordinal order, because updateFields looks captions up by
        // gameMode.ordinal(). Only seven entries exist, so an ordinal of 7 or more would throw
        // IndexOutOfBoundsException.
        m_gameModesStrings = new ArrayList<String>();
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_1_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_2_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_3_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_4_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_5_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_6_caption));
        m_gameModesStrings.add(MainActivity.getInstance().getResources().getString(R.string.mode_7_caption));

        // One animation instance is shared by both world-best progress spinners, so starting or
        // cancelling it affects both.
        m_progressAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.progress_rotation);

        ImageView cupImageView = findViewById(R.id.completePanelCupImageView);
        if (cupImageView != null) {
            // Keeps the cup drawable from the layout, because show() clears this image for every
            // mode except WorldCup and restores this drawable for WorldCup.
            m_cupDrawable = cupImageView.getDrawable();
        }

        // The view may not be laid out yet, so getWidth() can still be 0 here; onSizeChanged
        // re-applies the off-screen X offset once the real width is known.
        setExpanded(false, false);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.completePanelShareButton) {
            onShareButtonPressed();

        } else
        if (v.getId() == R.id.completePanelCloseButton) {
            onCloseButtonPressed();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // While collapsed, moves the button panel just past the right edge at the new width. While
        // expanded its X offset is already 0 and needs no update.
        if (!m_expanded) {
            m_buttonPanelLayout.setTranslationX(getWidth());
            m_buttonPanelLayout.setTranslationY(DEFAULT_TRANSLATION_Y);
        }
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // Repeated calls in the same direction do nothing, even while an animation is still
        // running.
        if (m_expanded == expanded) return;

        m_expanded = expanded;

        // Jumps straight to the final state with no animation, so visibility is set directly here
        // rather than in onAnimationEnd.
        if (!animate) {
            if (expanded) {
                setVisibility(VISIBLE);
                m_panelLayout.setTranslationY(DEFAULT_TRANSLATION_Y);
                m_buttonPanelLayout.setTranslationX(0);
                m_buttonPanelLayout.setTranslationY(DEFAULT_TRANSLATION_Y);

            } else {
                setVisibility(INVISIBLE);
                m_panelLayout.setTranslationY(HIDDEN_TRANSLATION_Y);
                m_buttonPanelLayout.setTranslationX(getWidth());
                m_buttonPanelLayout.setTranslationY(DEFAULT_TRANSLATION_Y);
            }

        } else {
            if (expanded) {
                // Made visible before the slide so the motion can be seen. On collapse, visibility
                // is turned off only in onAnimationEnd.
                setVisibility(VISIBLE);

                // Durations are reset on every call because collapsing sets them to 500 ms:
                // expanding takes 750 ms and decelerates, collapsing takes 500 ms and accelerates.
                m_panelAnimation.setDuration(750);
                m_buttonPanelAnimation.setDuration(750);

                m_panelAnimation.setFloatValues(DEFAULT_TRANSLATION_Y);
                m_panelAnimation.setInterpolator(m_decelerateInterpolator);
                m_panelAnimation.start();

                m_buttonPanelAnimation.setFloatValues(0);
                m_buttonPanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_buttonPanelAnimation.start();

            } else {
                m_panelAnimation.setDuration(500);
                m_buttonPanelAnimation.setDuration(500);

                m_panelAnimation.setFloatValues(HIDDEN_TRANSLATION_Y);
                m_panelAnimation.setInterpolator(m_accelerateInterpolator);
                m_panelAnimation.start();

                // Uses the width at the moment of the call, so the button panel ends just beyond
                // the right edge.
                m_buttonPanelAnimation.setFloatValues(getWidth());
                m_buttonPanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_buttonPanelAnimation.start();
            }
        }
    }

    /**
     * Fills every field first, then sets the cup image, then animates the dialog open.
     */
    public void show(SettingsManager.GameMode gameMode, int matrixSize, float time, int moves, String date) {
        updateFields(gameMode, matrixSize, time, moves, date);

        ImageView cupImageView = findViewById(R.id.completePanelCupImageView);
        // For modes other than WorldCup, clears the cup image and asks the renderer for a
        // screenshot; onScreenshotReady is the method that puts a bitmap into this same view.
        if (gameMode != SettingsManager.GameMode.WorldCup) {
            if (cupImageView != null) {
                cupImageView.setImageBitmap(null);
            }

            MyGLRenderer.getInstance().setNeedMakeScreenshot();

        } else {
            if (cupImageView != null) {
                cupImageView.setImageDrawable(m_cupDrawable);
            }
        }

        setExpanded(true, true);
    }

    private void onCloseButtonPressed() {
        // Starts the collapse before telling the main view. m_mainView stays null until
        // setMainView is called, and then no one is told.
        setExpanded(false, true);

        if (m_mainView != null) {
            m_mainView.onGameCompleteDialogClosed();
        }
    }

    /**
     * Size shows the tile count, matrixSize² - 1; for example, 4 gives 15. World-best values are
     * blanked and the "beaten" rows hidden until onWorldStatisticsUpdated fills them. In Picture
     * mode the world-best labels and spinners are hidden and the spinner animation is not started.
     */
    public void updateFields(SettingsManager.GameMode gameMode, int matrixSize, float time, int moves, String date) {
        ((TextView)findViewById(R.id.completePanelModeValue)).setText(m_gameModesStrings.get(gameMode.ordinal()));
        ((TextView)findViewById(R.id.completePanelSizeValue)).setText(String.valueOf(matrixSize * matrixSize - 1));
        ((TextView)findViewById(R.id.completePanelCupDateTextView)).setText(date);
        ((TextView)findViewById(R.id.completePanelTimeValue)).setText(Util.floatTimeToString(null, time));
        ((TextView)findViewById(R.id.completePanelYourBestTimeValue)).setText(Util.floatTimeToString(null, StatisticsManager.getInstance().getBestTime(gameMode, matrixSize)));
        ((TextView)findViewById(R.id.completePanelWorldBestTimeValue)).setText("");

        findViewById(R.id.completePanelWorldBestTimeText).setVisibility(gameMode != SettingsManager.GameMode.Picture ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.completePanelPlayersBeatenTimeText).setVisibility(View.INVISIBLE);
        findViewById(R.id.completePanelPlayersBeatenTimeValue).setVisibility(View.INVISIBLE);

        ((TextView)findViewById(R.id.completePanelMovesValue)).setText(String.valueOf(moves));
        ((TextView)findViewById(R.id.completePanelYourBestMovesValue)).setText(String.valueOf(StatisticsManager.getInstance().getBestMoves(gameMode, matrixSize)));
        ((TextView)findViewById(R.id.completePanelWorldBestMovesValue)).setText("");

        findViewById(R.id.completePanelWorldBestMovesText).setVisibility(gameMode != SettingsManager.GameMode.Picture ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.completePanelPlayersBeatenMovesText).setVisibility(View.INVISIBLE);
        findViewById(R.id.completePanelPlayersBeatenMovesValue).setVisibility(View.INVISIBLE);

        findViewById(R.id.completePanelWorldBestTimeProgress).setVisibility(gameMode != SettingsManager.GameMode.Picture ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.completePanelWorldBestMovesProgress).setVisibility(gameMode != SettingsManager.GameMode.Picture ? View.VISIBLE : View.INVISIBLE);
        if (gameMode != SettingsManager.GameMode.Picture) {
            findViewById(R.id.completePanelWorldBestTimeProgress).setAnimation(m_progressAnimation);
            findViewById(R.id.completePanelWorldBestMovesProgress).setAnimation(m_progressAnimation);
            m_progressAnimation.start();
        }
    }

    /**
     * Empty callbacks are required by Animator.AnimatorListener; only the end of an animation
     * matters here.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        if (!m_expanded) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!m_expanded) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onWorldStatisticsUpdated(StatisticsManager.WorldStatistics worldStats) {
        MainActivity.logMessage("GameCompleteDialog.onWorldStatisticsReceived: " + worldStats);

        if (worldStats != null) {

            // Ignores statistics for a mode or matrix size that differ from the current settings,
            // such as a reply that arrives after the player switched games.
            if ((worldStats.m_mode != SettingsManager.getInstance().m_gameMode) || (worldStats.m_matrixSize != SettingsManager.getInstance().m_matrixSize)) {
                MainActivity.logMessage("GameCompleteDialog.onWorldStatisticsReceived: "
                        + "statistics.m_mode != SettingsManager.getInstance().m_gameMode) || (statistics.m_matrixSize != SettingsManager.getInstance().m_matrixSize)");
                return;
            }

            // On an unsuccessful result it returns early, leaving the world fields blank and the
            // spinners running.
            if (!worldStats.m_successful) {
                MainActivity.logMessage("GameCompleteDialog.onWorldStatisticsReceived: !statistics.m_successful");
                return;
            }
        }

        if (worldStats == null) {
            worldStats = new StatisticsManager.WorldStatistics();
        }

        // A best time of 0 is treated as "no world record" and shown as a dash; best moves at 274
        // follow the same rule.
        if (worldStats.m_bestTime != 0) {
            ((TextView) findViewById(R.id.completePanelWorldBestTimeValue)).setText(Util.floatTimeToString(null, (float) worldStats.m_bestTime));

        } else {
            ((TextView) findViewById(R.id.completePanelWorldBestTimeValue)).setText("–");
        }

        if (worldStats.m_bestMoves != 0) {
            ((TextView) findViewById(R.id.completePanelWorldBestMovesValue)).setText(String.valueOf(worldStats.m_bestMoves));

        } else {
            ((TextView) findViewById(R.id.completePanelWorldBestMovesValue)).setText("–");
        }

        // The percentage comes from StatisticsManager.calcPlayersBeaten using the world best, the
        // world average and this game's value. It is padded with a space on each side for display.
        float timeBeatenPercent = StatisticsManager.calcPlayersBeaten(worldStats.m_bestTime, worldStats.m_averageTime, worldStats.m_time);
        ((TextView)findViewById(R.id.completePanelPlayersBeatenTimeValue)).setText(" " + String.valueOf(timeBeatenPercent) + "% ");
        findViewById(R.id.completePanelPlayersBeatenTimeText).setVisibility(View.VISIBLE);
        findViewById(R.id.completePanelPlayersBeatenTimeValue).setVisibility(View.VISIBLE);

        float movesBeatenPercent = StatisticsManager.calcPlayersBeaten(worldStats.m_bestMoves, worldStats.m_averageMoves, worldStats.m_moves);
        ((TextView)findViewById(R.id.completePanelPlayersBeatenMovesValue)).setText(" " + String.valueOf(movesBeatenPercent) + "% ");
        findViewById(R.id.completePanelPlayersBeatenMovesText).setVisibility(View.VISIBLE);
        findViewById(R.id.completePanelPlayersBeatenMovesValue).setVisibility(View.VISIBLE);

        // Once the values are in, stops the shared spinner animation and hides both spinners.
        m_progressAnimation.cancel();
        findViewById(R.id.completePanelWorldBestTimeProgress).setVisibility(View.INVISIBLE);
        findViewById(R.id.completePanelWorldBestMovesProgress).setVisibility(View.INVISIBLE);
    }

    private void onShareButtonPressed() {
        // Renders the results panel at its laid-out size into a new bitmap. It is filled white
        // first, because the areas the layout leaves transparent would otherwise stay transparent
        // in an ARGB_8888 bitmap.
        Bitmap b = Bitmap.createBitmap(m_panelLayout.getWidth(), m_panelLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        m_panelLayout.draw(c);
        MainActivity.shareScreenshot(b);
    }

    /**
     * Puts the given bitmap into the cup image slot, the same view that show() clears for modes
     * other than WorldCup.
     */
    public void onScreenshotReady(Bitmap bitmap) {
        ImageView cupImageView = findViewById(R.id.completePanelCupImageView);
        if (cupImageView != null) {
            cupImageView.setImageBitmap(bitmap);
        }
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    /**
     * The main view set here is the only one notified when the close button is pressed.
     */
    public void setMainView(MainView mainView) {
        m_mainView = mainView;
    }
}
