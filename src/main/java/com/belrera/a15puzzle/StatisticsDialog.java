/*
 * Shows a sliding statistics panel for one game mode and board size: games played and personal
 * best time and moves from StatisticsManager, plus world bests and "players beaten" percentages
 * that arrive later through onWorldStatisticsReceived. onFinishInflate collects the highlight
 * views, wires click listeners and builds the slide and fade animators, then collapses the panel
 * without animation. show() takes mode and size from SettingsManager, fills the fields, requests
 * world data and slides the panel in. Row clicks change m_gameMode or m_matrixSize and refresh
 * everything for the new key. The close button slides the panel out and notifies the MainView.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

/**
 * Listens to clicks on its own rows, to the end of its three slide animators, and to
 * world-statistics replies requested in updateStatisticsFields.
 */
public class StatisticsDialog extends ConstraintLayout
    implements View.OnClickListener, Animator.AnimatorListener, StatisticsManager.WorldStatisticsRequestListener
{
    public StatisticsDialog(Context context)
    {
        super(context);
    }

    public StatisticsDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StatisticsDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pairs a highlight view with an alpha animator; the animator is reused by changing its target
     * with setFloatValues before each start.
     */
    private class Selector
    {
        public View m_view = null;
        public ObjectAnimator m_animator = null;
    }

    private MainView m_mainView = null;
    private final ArrayList<Selector> m_matrixSizeSelectors = new ArrayList<>();
    private final ArrayList<Selector> m_modeSelectors = new ArrayList<>();
    /**
     * Starts true so that the setExpanded(false, false) call at the end of onFinishInflate passes
     * the same-state guard and actually applies the hidden offsets.
     */
    private boolean m_expanded = true;
    private View m_topPanelLayout = null;
    private View m_bottomPanelLayout = null;
    private View m_closeButton = null;
    private ObjectAnimator m_topPanelAnimation = null;
    private ObjectAnimator m_bottomPanelAnimation = null;
    private ObjectAnimator m_closeButtonAnimation = null;
    private final AccelerateInterpolator m_accelerateInterpolator = new AccelerateInterpolator();
    private final DecelerateInterpolator m_decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Together with m_gameMode, this is the key for every StatisticsManager lookup and for the
     * leaderboard; both are set by show() or by row clicks.
     */
    private int m_matrixSize;
    private SettingsManager.GameMode m_gameMode;

    /**
     * Set in onFinishInflate to minus the mode panel height, so the top panel is moved up by its
     * own height, e.g. a height of 120 px gives -120.
     */
    private float HIDDEN_TRANSLATION_Y = 0;

    private final long SELECTOR_FADE_ANIMATION_DURATION = 200L;
    /**
     * One rotation animation is shared by both world-statistics spinners, so starting or
     * cancelling it affects both at once.
     */
    private Animation m_progressAnimation = null;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Layout editors run this in edit mode, where MainActivity.getInstance() and the lookups
        // below cannot be used, so only the plain layout is kept.
        if (isInEditMode())
            return;

        HIDDEN_TRANSLATION_Y = -MainActivity.getInstance().getResources().getDimension(R.dimen.new_game_gialog_mode_panel_height);

        // List order matters: setMatrixSize picks a selector by matrixSize - 3, so the 3x3 row
        // must be index 0 and the 8x8 row index 5.
        ArrayList<View> matrixSizeSelectorViews = new ArrayList<View>();
        matrixSizeSelectorViews.add(findViewById(R.id.matrix3LayoutSelector));
        matrixSizeSelectorViews.add(findViewById(R.id.matrix4LayoutSelector));
        matrixSizeSelectorViews.add(findViewById(R.id.matrix5LayoutSelector));
        matrixSizeSelectorViews.add(findViewById(R.id.matrix6LayoutSelector));
        matrixSizeSelectorViews.add(findViewById(R.id.matrix7LayoutSelector));
        matrixSizeSelectorViews.add(findViewById(R.id.matrix8LayoutSelector));

        for (View view : matrixSizeSelectorViews)
        {
            Selector selector = new Selector();
            selector.m_view = view;
            // The 0 target is a placeholder; setMatrixSize and setGameMode set the real target
            // before each start.
            selector.m_animator = ObjectAnimator.ofFloat(selector.m_view, "Alpha", 0.0f);
            selector.m_animator.setDuration(SELECTOR_FADE_ANIMATION_DURATION);
            m_matrixSizeSelectors.add(selector);
        }

        findViewById(R.id.matrix3Layout).setOnClickListener(this);
        findViewById(R.id.matrix4Layout).setOnClickListener(this);
        findViewById(R.id.matrix5Layout).setOnClickListener(this);
        findViewById(R.id.matrix6Layout).setOnClickListener(this);
        findViewById(R.id.matrix7Layout).setOnClickListener(this);
        findViewById(R.id.matrix8Layout).setOnClickListener(this);

        // The list index must equal the GameMode ordinal that onClick assigns to that row, because
        // setGameMode picks a selector by gameMode.ordinal().
        ArrayList<View> modeSelectorViews = new ArrayList<View>();
        modeSelectorViews.add(findViewById(R.id.mode1LayoutSelector));
        modeSelectorViews.add(findViewById(R.id.mode2LayoutSelector));
        modeSelectorViews.add(findViewById(R.id.mode3LayoutSelector));
        modeSelectorViews.add(findViewById(R.id.mode4LayoutSelector));
        modeSelectorViews.add(findViewById(R.id.mode5LayoutSelector));
        modeSelectorViews.add(findViewById(R.id.mode6LayoutSelector));

        for (View view : modeSelectorViews)
        {
            Selector selector = new Selector();
            selector.m_view = view;
            selector.m_animator = ObjectAnimator.ofFloat(selector.m_view, "Alpha", 0.0f);
            selector.m_animator.setDuration(SELECTOR_FADE_ANIMATION_DURATION);
            m_modeSelectors.add(selector);
        }

        findViewById(R.id.mode1Layout).setOnClickListener(this);
        findViewById(R.id.mode2Layout).setOnClickListener(this);
        findViewById(R.id.mode3Layout).setOnClickListener(this);
        findViewById(R.id.mode4Layout).setOnClickListener(this);
        findViewById(R.id.mode5Layout).setOnClickListener(this);
        findViewById(R.id.mode6Layout).setOnClickListener(this);

        findViewById(R.id.statisticsPanelGooglePlayGamesTimeLeaderboardLayout).setOnClickListener(this);
        findViewById(R.id.statisticsPanelGooglePlayGamesMovesLeaderboardLayout).setOnClickListener(this);

        findViewById(R.id.statisticsPanelCloseButton).setOnClickListener(this);

        m_topPanelLayout = findViewById(R.id.statisticsPanelTopPanelLayout);
        m_bottomPanelLayout = findViewById(R.id.statisticsPanelBottomPanelLayout);
        m_closeButton = findViewById(R.id.statisticsPanelCloseButton);

        // All three slide animators last 500 ms and report to this class, so onAnimationEnd runs
        // once for each of them.
        m_topPanelAnimation = ObjectAnimator.ofFloat(m_topPanelLayout, "translationY", 0.0f);
        m_topPanelAnimation.setDuration(500);
        m_topPanelAnimation.addListener(this);

        m_bottomPanelAnimation = ObjectAnimator.ofFloat(m_bottomPanelLayout, "translationX", 0.0f);
        m_bottomPanelAnimation.setDuration(500);
        m_bottomPanelAnimation.addListener(this);

        m_closeButtonAnimation = ObjectAnimator.ofFloat(m_closeButton, "translationX", 0.0f);
        m_closeButtonAnimation.setDuration(500);
        m_closeButtonAnimation.addListener(this);

        m_progressAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.progress_rotation);

        // Width may still be 0 here, so the horizontal hidden offsets are reapplied in
        // onSizeChanged once the real width is known.
        setExpanded(false, false);
    }

    @Override
    public void onClick(View v)
    {
        // Each size or mode row updates the selection with a fade and a new world request; the two
        // leaderboard rows differ only in the time flag.
        if (v.getId() == R.id.statisticsPanelCloseButton)
        {
            onCloseButtonPressed();
        }
        else if (v.getId() == R.id.statisticsPanelGooglePlayGamesTimeLeaderboardLayout)
        {
            onLeaderboardLayoutPressed(true);
        }
        else if (v.getId() == R.id.statisticsPanelGooglePlayGamesMovesLeaderboardLayout)
        {
            onLeaderboardLayoutPressed(false);
        }
        else if (v.getId() == R.id.matrix3Layout)
        {
            setMatrixSize(3, true, true);
        }
        else if (v.getId() == R.id.matrix4Layout)
        {
            setMatrixSize(4, true, true);
        }
        else if (v.getId() == R.id.matrix5Layout)
        {
            setMatrixSize(5, true, true);
        }
        else if (v.getId() == R.id.matrix6Layout)
        {
            setMatrixSize(6, true, true);
        }
        else if (v.getId() == R.id.matrix7Layout)
        {
            setMatrixSize(7, true, true);
        }
        else if (v.getId() == R.id.matrix8Layout)
        {
            setMatrixSize(8, true, true);
        }
        else if (v.getId() == R.id.mode1Layout)
        {
            setGameMode(SettingsManager.GameMode.Classic, true, true);
        }
        else if (v.getId() == R.id.mode2Layout)
        {
            setGameMode(SettingsManager.GameMode.UpsideDown, true, true);
        }
        else if (v.getId() == R.id.mode3Layout)
        {
            setGameMode(SettingsManager.GameMode.Columns, true, true);
        }
        else if (v.getId() == R.id.mode4Layout)
        {
            setGameMode(SettingsManager.GameMode.Snake, true, true);
        }
        else if (v.getId() == R.id.mode5Layout)
        {
            setGameMode(SettingsManager.GameMode.Spiral, true, true);
        }
        else if (v.getId() == R.id.mode6Layout)
        {
            setGameMode(SettingsManager.GameMode.Picture, true, true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Hidden offsets depend on the width, e.g. at 1080 px the bottom panel sits at -1080 and
        // the close button at +1080; the top panel uses a fixed height and needs no update.
        if (!m_expanded)
        {
            m_bottomPanelLayout.setTranslationX(-getWidth());
            m_closeButton.setTranslationX(getWidth());
        }
    }

    /**
     * Top panel slides vertically, bottom panel off to the left and close button off to the right.
     * Each animator gets a single target value, so it starts from the view's current translation
     * and a reversal mid-slide continues from where the view is.
     */
    public void setExpanded(boolean expand, boolean animation)
    {
        // A repeat call with the current state does nothing, so a running slide is not restarted.
        if (m_expanded == expand)
            return;

        m_expanded = expand;

        if (!animation)
        {
            if (expand)
            {
                setVisibility(VISIBLE);
                m_topPanelLayout.setTranslationY(0);
                m_bottomPanelLayout.setTranslationX(0);
                m_closeButton.setTranslationX(0);
            }
            else
            {
                setVisibility(INVISIBLE);
                m_topPanelLayout.setTranslationY(HIDDEN_TRANSLATION_Y);
                m_bottomPanelLayout.setTranslationX(-getWidth());
                m_closeButton.setTranslationX(getWidth());
            }
        }
        else
        {
            if (expand)
            {
                // Made visible before the slide so the panels can be seen coming in; a collapse
                // instead stays visible until onAnimationEnd hides it.
                setVisibility(VISIBLE);

                m_topPanelAnimation.setFloatValues(0.0f);
                // Decelerate for coming in and accelerate for going out.
                m_topPanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_topPanelAnimation.start();

                m_bottomPanelAnimation.setFloatValues(0.0f);
                m_bottomPanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_bottomPanelAnimation.start();

                m_closeButtonAnimation.setFloatValues(0.0f);
                m_closeButtonAnimation.setInterpolator(m_decelerateInterpolator);
                m_closeButtonAnimation.start();
            }
            else
            {
                m_topPanelAnimation.setFloatValues(HIDDEN_TRANSLATION_Y);
                m_topPanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_topPanelAnimation.start();

                m_bottomPanelAnimation.setFloatValues(-getWidth());
                m_bottomPanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_bottomPanelAnimation.start();

                m_closeButtonAnimation.setFloatValues(getWidth());
                m_closeButtonAnimation.setInterpolator(m_accelerateInterpolator);
                m_closeButtonAnimation.start();
            }
        }
    }

    public void show()
    {
        // Mode and size are set without a world request because the size may still be stale when
        // the mode is set; the single request in updateStatisticsFields(true) happens once both
        // keys are current.
        setGameMode(SettingsManager.getInstance().m_newGameDialogGameMode, true, false);
        setMatrixSize(SettingsManager.getInstance().m_newGameDialogMatrixSize, true, false);
        updateStatisticsFields(true);
        setExpanded(true, true);
    }

    /**
     * Valid sizes are 3 to 8; any other value makes the selector lookup throw
     * IndexOutOfBoundsException.
     */
    private void setMatrixSize(int matrixSize, boolean animation, boolean requestWorldStatistics)
    {
        m_matrixSize = matrixSize;
        updateStatisticsFields(requestWorldStatistics);

        // The immediate path only toggles visibility and leaves alpha alone, which is why the
        // animated path below sets the chosen view VISIBLE before fading it in.
        if (!animation)
        {
            for (Selector selector : m_matrixSizeSelectors)
            {
                selector.m_view.setVisibility(INVISIBLE);
            }

            Selector selector = m_matrixSizeSelectors.get(matrixSize - 3);
            selector.m_view.setVisibility(VISIBLE);
        }
        else
        {
            // Fades out every highlight still showing. If the chosen one is among them, its
            // fade-out is replaced at once by the fade-in below, so it stays highlighted. Example
            // from 4 to 6: index 1 fades to 0 while index 3 fades to 1.
            for (Selector selector : m_matrixSizeSelectors)
            {
                if (selector.m_view.getAlpha() > 0)
                {
                    selector.m_animator.setFloatValues(0.0f);
                    selector.m_animator.start();
                }
            }

            Selector selector = m_matrixSizeSelectors.get(matrixSize - 3);
            selector.m_view.setVisibility(VISIBLE);
            selector.m_animator.setFloatValues(1.0f);
            selector.m_animator.start();
        }
    }

    /**
     * Mirrors setMatrixSize, except that the selector is picked by the mode's ordinal.
     */
    private void setGameMode(SettingsManager.GameMode gameMode, boolean animation, boolean requestWorldStatistics)
    {
        m_gameMode = gameMode;
        updateStatisticsFields(requestWorldStatistics);

        if (!animation)
        {
            for (Selector selector : m_modeSelectors)
            {
                selector.m_view.setVisibility(INVISIBLE);
            }

            Selector selector = m_modeSelectors.get(gameMode.ordinal());
            selector.m_view.setVisibility(VISIBLE);
        }
        else
        {
            for (Selector selector : m_modeSelectors)
            {
                if (selector.m_view.getAlpha() > 0)
                {
                    selector.m_animator.setFloatValues(0.0f);
                    selector.m_animator.start();
                }
            }

            Selector selector = m_modeSelectors.get(gameMode.ordinal());
            selector.m_view.setVisibility(VISIBLE);
            selector.m_animator.setFloatValues(1.0f);
            selector.m_animator.start();
        }
    }

    private void onCloseButtonPressed()
    {
        // Collapse is animated; hiding happens in onAnimationEnd. The MainView is told straight
        // away, without waiting for the slide to finish.
        setExpanded(false, true);

        if (m_mainView != null)
        {
            m_mainView.onStatisticsDialogClosed();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Fires for each slide animator; checking m_expanded keeps a finished expand from hiding
        // the panel.
        if (!m_expanded)
            setVisibility(INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    /**
     * Local values come straight from StatisticsManager; world values are cleared and the
     * players-beaten rows hidden until onWorldStatisticsReceived fills them for the same mode and
     * size.
     */
    public void updateStatisticsFields(boolean requestWorldStatistics)
    {
        ((TextView)findViewById(R.id.statisticsPanelGamesPlayedValue)).setText(String.valueOf(StatisticsManager.getInstance().getGamesPlayed(m_gameMode, m_matrixSize)));

        // A best time of 0 means no record and is shown as a dash.
        float bestTime = StatisticsManager.getInstance().getBestTime(m_gameMode, m_matrixSize);
        ((TextView)findViewById(R.id.statisticsPanelYourBestTimeValue)).setText((bestTime == 0) ? "–" : Util.floatTimeToString(null, bestTime));

        ((TextView)findViewById(R.id.statisticsPanelWorldBestTimeValue)).setText("");
        // Picture mode has no world results, so its world labels, spinners and leaderboard rows
        // are hidden and nothing is requested.
        findViewById(R.id.statisticsPanelWorldBestTimeText).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);

        findViewById(R.id.statisticsPanelPlayersBeatenTimeText).setVisibility(INVISIBLE);
        findViewById(R.id.statisticsPanelPlayersBeatenTimeValue).setVisibility(INVISIBLE);

        // As with time, 0 moves means no record and is shown as a dash.
        long bestMoves = StatisticsManager.getInstance().getBestMoves(m_gameMode, m_matrixSize);
        ((TextView)findViewById(R.id.statisticsPanelYourBestMovesValue)).setText((bestMoves != 0) ? String.valueOf(bestMoves) : "–");

        ((TextView)findViewById(R.id.statisticsPanelWorldBestMovesValue)).setText("");
        findViewById(R.id.statisticsPanelWorldBestMovesText).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);

        findViewById(R.id.statisticsPanelPlayersBeatenMovesText).setVisibility(INVISIBLE);
        findViewById(R.id.statisticsPanelPlayersBeatenMovesValue).setVisibility(INVISIBLE);

        findViewById(R.id.statisticsPanelWorldBestTimeProgress).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);
        findViewById(R.id.statisticsPanelWorldBestMovesProgress).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);

        findViewById(R.id.statisticsPanelGooglePlayGamesTimeLeaderboardLayout).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);
        findViewById(R.id.statisticsPanelGooglePlayGamesMovesLeaderboardLayout).setVisibility((m_gameMode != SettingsManager.GameMode.Picture) ? VISIBLE : INVISIBLE);

        // Spinners turn until a matching successful reply, or a null reply, arrives and cancels
        // the animation.
        if (m_gameMode != SettingsManager.GameMode.Picture)
        {
            findViewById(R.id.statisticsPanelWorldBestTimeProgress).setAnimation(m_progressAnimation);
            findViewById(R.id.statisticsPanelWorldBestMovesProgress).setAnimation(m_progressAnimation);
            m_progressAnimation.start();
        }

        if (m_gameMode != SettingsManager.GameMode.Picture && requestWorldStatistics)
        {
            // The personal bests go with the request together with mode and size; the reply comes
            // back through onWorldStatisticsReceived.
            StatisticsManager.getInstance().requestWorldStatistics(m_gameMode, m_matrixSize, bestTime, bestMoves, this);
        }
    }

    @Override
    public void onWorldStatisticsReceived(StatisticsManager.WorldStatistics statistics)
    {
        // Replies may arrive after the user has switched rows, so each one is checked against the
        // current key before use.
        MainActivity.logMessage("StatisticsDialog.onWorldStatisticsReceived: " + statistics);

        if (statistics != null)
        {
            // A reply for another mode or size is dropped, e.g. a 4x4 reply arriving after
            // switching to 5x5; the 5x5 request still pending will fill the fields.
            if (statistics.m_mode != m_gameMode || statistics.m_matrixSize != m_matrixSize)
            {
                MainActivity.logMessage("StatisticsDialog.onWorldStatisticsReceived: statistics.m_mode != m_gameMode) || (statistics.m_matrixSize != m_matrixSize)");
                return;
            }

            // On failure the fields stay blank and the spinners keep turning.
            if (!statistics.m_successful)
            {
                MainActivity.logMessage("StatisticsDialog.onWorldStatisticsReceived: !statistics.m_successful");
                return;
            }
        }

        // A null reply is replaced by a default-constructed WorldStatistics, so the fields below
        // are filled from its default values.
        if (statistics == null)
            statistics = new StatisticsManager.WorldStatistics();

        // As with local bests, 0 from the server is shown as a dash.
        if (statistics.m_bestTime != 0)
        {
            ((TextView)findViewById(R.id.statisticsPanelWorldBestTimeValue)).setText(Util.floatTimeToString(null, (float)(statistics.m_bestTime)));
        }
        else
        {
            ((TextView)findViewById(R.id.statisticsPanelWorldBestTimeValue)).setText("–");
        }

        if (statistics.m_bestMoves != 0)
        {
            ((TextView)findViewById(R.id.statisticsPanelWorldBestMovesValue)).setText(String.valueOf(statistics.m_bestMoves));
        }
        else
        {
            ((TextView)findViewById(R.id.statisticsPanelWorldBestMovesValue)).setText("–");
        }

        // Players beaten is shown only when the reply carries the player's own time;
        // calcPlayersBeaten turns world best, world average and that time into a percentage,
        // padded with a space on each side.
        if (statistics.m_time != 0)
        {
            float playersBeaten = StatisticsManager.calcPlayersBeaten(statistics.m_bestTime, statistics.m_averageTime, statistics.m_time);
            ((TextView)findViewById(R.id.statisticsPanelPlayersBeatenTimeValue)).setText(" " + String.valueOf(playersBeaten) + "% ");
            findViewById(R.id.statisticsPanelPlayersBeatenTimeText).setVisibility(VISIBLE);
            findViewById(R.id.statisticsPanelPlayersBeatenTimeValue).setVisibility(VISIBLE);
        }

        // Same rule for moves, using the world best and average move counts.
        if (statistics.m_moves != 0)
        {
            float playersBeaten = StatisticsManager.calcPlayersBeaten(statistics.m_bestMoves, statistics.m_averageMoves, statistics.m_moves);
            ((TextView)findViewById(R.id.statisticsPanelPlayersBeatenMovesValue)).setText(" " + String.valueOf(playersBeaten) + "% ");
            findViewById(R.id.statisticsPanelPlayersBeatenMovesText).setVisibility(VISIBLE);
            findViewById(R.id.statisticsPanelPlayersBeatenMovesValue).setVisibility(VISIBLE);
        }

        // Stops the shared rotation and hides both spinners once any accepted reply, including a
        // null one, has been shown.
        m_progressAnimation.cancel();

        findViewById(R.id.statisticsPanelWorldBestTimeProgress).setVisibility(INVISIBLE);
        findViewById(R.id.statisticsPanelWorldBestMovesProgress).setVisibility(INVISIBLE);
    }

    private void onLeaderboardLayoutPressed(boolean timeLeaderboard)
    {
        // Opens the leaderboard for the current mode and size; true selects the time board, false
        // the moves board.
        GooglePlayGamesManager.getInstance().showLeaderboard(m_gameMode, m_matrixSize, timeLeaderboard);
    }

    /**
     * The MainView is told when the close button is pressed; while it is null the panel closes
     * without telling anyone.
     */
    public void setMainView(MainView mainView)
    {
        m_mainView = mainView;
    }
}
