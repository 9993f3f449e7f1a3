/*
 * A ConstraintLayout panel for picking the board size and game mode of a new game, storing each
 * pick in SettingsManager and saving it at once. onFinishInflate wires every option and button to
 * onClick, builds a fade animator for each option's highlight view and a slide animator for each
 * of three sub-panels, then collapses the dialog without animation. show restores the saved picks
 * and slides the panels in. hide, the close button and the world cup and statistics buttons slide
 * them out, and onAnimationEnd then hides the whole view. Start, close and navigation actions are
 * forwarded to the MainView set through setMainView.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

/**
 * Handles clicks on its own child views and the end of its three panel slide animations, which
 * this class registers itself for.
 */
public class NewGameDialog extends ConstraintLayout implements View.OnClickListener, Animator.AnimatorListener {

    /**
     * Stays null until setMainView is called; every handler that forwards to it checks for null,
     * so earlier clicks only change the dialog itself.
     */
    private MainView m_mainView = null;

    /**
     * Index i holds the highlight for board size i + 3, so sizes 3 to 8 map to indices 0 to 5;
     * setMatrixSize depends on this order.
     */
    private final ArrayList<Selector> m_matrixSizeSelectors = new ArrayList<>();
    /**
     * Indexed by GameMode ordinal, so the mode1 to mode6 order used to fill it has to line up with
     * the enum's declaration order.
     */
    private final ArrayList<Selector> m_modeSelectors = new ArrayList<>();
    /**
     * Starts true so that the setExpanded(false, ...) call at the end of onFinishInflate is not
     * skipped by the early return for an unchanged state.
     */
    private boolean m_expanded = true;
    private View m_worldCupPanelLayout = null;
    private View m_modePanelLayout = null;
    private View m_buttonPanelLayout = null;
    /**
     * These three panel animators serve both directions; setExpanded replaces the target value and
     * interpolator before each start.
     */
    private ObjectAnimator m_worldCupPanelAnimation = null;
    private ObjectAnimator m_modePanelAnimation = null;
    private ObjectAnimator m_buttonPanelAnimation = null;
    private final AccelerateInterpolator m_accelerateInterpolator = new AccelerateInterpolator();
    private final DecelerateInterpolator m_decelerateInterpolator = new DecelerateInterpolator();
    private ObjectAnimator m_cupImageAnimator = null;

    /**
     * Pairs a highlight view with the alpha animator that fades it; the target alpha is set again
     * before every start.
     */
    private class Selector {
        public View m_view = null;
        public ObjectAnimator m_animator = null;
    }

    /**
     * Set in onFinishInflate to minus the mode panel height, so translating the mode panel by it
     * moves it up by its full height.
     */
    private float HIDDEN_TRANSLATION_Y = 0;
    /**
     * Length of one leg of the cup image pulse, which repeats in reverse while the dialog is
     * expanded.
     */
    private final long CUP_ANIMATION_DURATION = 750;
    private final long SELECTOR_FADE_ANIMATION_DURATION = 200;

    public NewGameDialog(Context context) {
        super(context);
    }

    public NewGameDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGameDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Returns early in the layout editor preview, so no listeners or animators are built there
        // and the collapsed state below is not applied.
        if (isInEditMode()) {
            return;
        }

        HIDDEN_TRANSLATION_Y = -MainActivity.getInstance().getResources().getDimension(R.dimen.new_game_gialog_mode_panel_height);

        ArrayList<View> selectors = new ArrayList<>();

        // The order added here fixes the indices: size 3 at 0 through size 8 at 5.
        selectors.add(findViewById(R.id.matrix3LayoutSelector));
        selectors.add(findViewById(R.id.matrix4LayoutSelector));
        selectors.add(findViewById(R.id.matrix5LayoutSelector));
        selectors.add(findViewById(R.id.matrix6LayoutSelector));
        selectors.add(findViewById(R.id.matrix7LayoutSelector));
        selectors.add(findViewById(R.id.matrix8LayoutSelector));

        for (View selector : selectors) {
            Selector sel = new Selector();
            sel.m_view = selector;
            // With a single value the animator runs from the view's current alpha to that value;
            // setMatrixSize replaces the value with 0 or 1 before each start.
            sel.m_animator = ObjectAnimator.ofFloat(sel.m_view, "Alpha", 0.0f);
            sel.m_animator.setDuration(SELECTOR_FADE_ANIMATION_DURATION);

            m_matrixSizeSelectors.add(sel);
        }

        // The whole option layout is the click target, not its highlight view.
        findViewById(R.id.matrix3Layout).setOnClickListener(this);
        findViewById(R.id.matrix4Layout).setOnClickListener(this);
        findViewById(R.id.matrix5Layout).setOnClickListener(this);
        findViewById(R.id.matrix6Layout).setOnClickListener(this);
        findViewById(R.id.matrix7Layout).setOnClickListener(this);
        findViewById(R.id.matrix8Layout).setOnClickListener(this);

        // The list is reused for the mode highlights; the size Selectors already hold their own
        // view references.
        selectors.clear();
        selectors.add(findViewById(R.id.mode1LayoutSelector));
        selectors.add(findViewById(R.id.mode2LayoutSelector));
        selectors.add(findViewById(R.id.mode3LayoutSelector));
        selectors.add(findViewById(R.id.mode4LayoutSelector));
        selectors.add(findViewById(R.id.mode5LayoutSelector));
        selectors.add(findViewById(R.id.mode6LayoutSelector));

        for (View selector : selectors) {
            Selector sel = new Selector();
            sel.m_view = selector;
            sel.m_animator = ObjectAnimator.ofFloat(sel.m_view, "Alpha", 0.0f);
            sel.m_animator.setDuration(SELECTOR_FADE_ANIMATION_DURATION);

            m_modeSelectors.add(sel);
        }

        findViewById(R.id.mode1Layout).setOnClickListener(this);
        findViewById(R.id.mode2Layout).setOnClickListener(this);
        findViewById(R.id.mode3Layout).setOnClickListener(this);
        findViewById(R.id.mode4Layout).setOnClickListener(this);
        findViewById(R.id.mode5Layout).setOnClickListener(this);
        findViewById(R.id.mode6Layout).setOnClickListener(this);

        findViewById(R.id.newGameStartButton1).setOnClickListener(this);
        findViewById(R.id.newGameStartButton2).setOnClickListener(this);
        findViewById(R.id.newGameCloseButton).setOnClickListener(this);
        findViewById(R.id.newGameWorldCupLayout).setOnClickListener(this);
        findViewById(R.id.newGameStatisticsButton).setOnClickListener(this);

        m_worldCupPanelLayout = findViewById(R.id.newGameWorldCupLayout);
        m_modePanelLayout = findViewById(R.id.newGameModePanelLayout);
        m_buttonPanelLayout = findViewById(R.id.newGamePanelButtonsLayout);
        // Each panel animator gets a single target value that setExpanded replaces before starting
        // it, and this class as listener so onAnimationEnd runs when a slide finishes.
        m_worldCupPanelAnimation = ObjectAnimator.ofFloat(m_worldCupPanelLayout, "translationX", 0);
        m_worldCupPanelAnimation.setDuration(500);
        m_worldCupPanelAnimation.addListener(this);
        m_modePanelAnimation = ObjectAnimator.ofFloat(m_modePanelLayout, "translationY", 0);
        m_modePanelAnimation.setDuration(500);
        m_modePanelAnimation.addListener(this);
        m_buttonPanelAnimation = ObjectAnimator.ofFloat(m_buttonPanelLayout, "translationX", 0);
        m_buttonPanelAnimation.setDuration(500);
        m_buttonPanelAnimation.addListener(this);

        // Pulses the cup images' alpha from 0.3 to 1.0 and back, each leg taking 750 ms, until
        // setExpanded cancels it on collapse.
        m_cupImageAnimator = ObjectAnimator.ofFloat(findViewById(R.id.newGameWorldCupImagesLayout), "Alpha", 0.3f, 1.0f);
        m_cupImageAnimator.setInterpolator(new AccelerateInterpolator());
        m_cupImageAnimator.setDuration(CUP_ANIMATION_DURATION);
        m_cupImageAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        m_cupImageAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Before layout getWidth() can be 0, so the side panels only land off screen once
        // onSizeChanged applies the real width.
        setExpanded(false, false, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids not listed here fall through and are ignored.
        if (v.getId() == R.id.newGameStartButton1) {
            onStartButtonPressed1();
        } else if (v.getId() == R.id.newGameStartButton2) {
            onStartButtonPressed2();
        } else if (v.getId() == R.id.newGameCloseButton) {
            onCloseButtonPressed();
        } else if (v.getId() == R.id.newGameWorldCupLayout) {
            onWorldCupPressed();
        } else if (v.getId() == R.id.newGameStatisticsButton) {
            onStatisticsPressed();
        } else if (v.getId() == R.id.matrix3Layout) {
            // The side length passed here, from 3 to 8, becomes list index size - 3 in
            // setMatrixSize.
            setMatrixSize(3, true);
        } else if (v.getId() == R.id.matrix4Layout) {
            setMatrixSize(4, true);
        } else if (v.getId() == R.id.matrix5Layout) {
            setMatrixSize(5, true);
        } else if (v.getId() == R.id.matrix6Layout) {
            setMatrixSize(6, true);
        } else if (v.getId() == R.id.matrix7Layout) {
            setMatrixSize(7, true);
        } else if (v.getId() == R.id.matrix8Layout) {
            setMatrixSize(8, true);
        } else if (v.getId() == R.id.mode1Layout) {
            // pictureChoosing is true only for taps, so only a tap on the picture option can open
            // the image picker; show passes false.
            setGameMode(SettingsManager.GameMode.Classic, true, true);
        } else if (v.getId() == R.id.mode2Layout) {
            setGameMode(SettingsManager.GameMode.UpsideDown, true, true);
        } else if (v.getId() == R.id.mode3Layout) {
            setGameMode(SettingsManager.GameMode.Columns, true, true);
        } else if (v.getId() == R.id.mode4Layout) {
            setGameMode(SettingsManager.GameMode.Snake, true, true);
        } else if (v.getId() == R.id.mode5Layout) {
            setGameMode(SettingsManager.GameMode.Spiral, true, true);
        } else if (v.getId() == R.id.mode6Layout) {
            setGameMode(SettingsManager.GameMode.Picture, true, true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // While collapsed, keeps the side panels just outside the new width so they stay out of
        // sight after a resize.
        if (!m_expanded) {
            m_worldCupPanelLayout.setTranslationX(-getWidth());
            m_buttonPanelLayout.setTranslationX(getWidth());
        }
    }

    /**
     * Returns at once when the state does not change, and then showStartButton2 is ignored as
     * well. Expanding makes the view visible and slides all panels to 0 with deceleration;
     * collapsing slides the world cup panel left by the width, the button panel right by the width
     * and the mode panel up, with acceleration.
     */
    public void setExpanded(boolean expanded, boolean animated, boolean showStartButton2) {
        if (m_expanded == expanded) {
            return;
        }

        m_expanded = expanded;

        // The cup pulse runs only while the dialog is expanded.
        if (m_expanded) {
            m_cupImageAnimator.start();
        } else {
            m_cupImageAnimator.cancel();
        }

        // Exactly one of start button 1 and button layout 2 is visible, chosen by
        // showStartButton2.
        findViewById(R.id.newGameStartButton1).setVisibility(showStartButton2 ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.newGamePanelButtonLayout2).setVisibility(showStartButton2 ? View.VISIBLE : View.INVISIBLE);

        // The instant path sets the final positions and visibility directly, with no
        // onAnimationEnd call.
        if (!animated) {
            if (m_expanded){
                setVisibility(View.VISIBLE);
                m_worldCupPanelLayout.setTranslationX(0);
                m_modePanelLayout.setTranslationY(0);
                m_buttonPanelLayout.setTranslationX(0);
            } else {
                setVisibility(View.INVISIBLE);
                m_modePanelLayout.setTranslationY(HIDDEN_TRANSLATION_Y);
                m_worldCupPanelLayout.setTranslationX(-getWidth());
                m_buttonPanelLayout.setTranslationX(getWidth());
            }
        } else {
            if (m_expanded) {
                // Made visible before the slide starts so the panels are seen coming in; each
                // slide starts from the panel's current offset.
                setVisibility(View.VISIBLE);
                m_worldCupPanelAnimation.setFloatValues(0);
                m_worldCupPanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_worldCupPanelAnimation.start();
                m_modePanelAnimation.setFloatValues(0);
                m_modePanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_modePanelAnimation.start();
                m_buttonPanelAnimation.setFloatValues(0);
                m_buttonPanelAnimation.setInterpolator(m_decelerateInterpolator);
                m_buttonPanelAnimation.start();
            } else {
                // The view is hidden in onAnimationEnd once the panels have slid out
                m_modePanelAnimation.setFloatValues(HIDDEN_TRANSLATION_Y);
                m_modePanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_modePanelAnimation.start();
                // Off-screen targets use the current width, e.g. a 1080 px wide dialog moves the
                // world cup panel to -1080 and the button panel to 1080.
                m_worldCupPanelAnimation.setFloatValues(-getWidth());
                m_worldCupPanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_worldCupPanelAnimation.start();
                m_buttonPanelAnimation.setFloatValues(getWidth());
                m_buttonPanelAnimation.setInterpolator(m_accelerateInterpolator);
                m_buttonPanelAnimation.start();
            }
        }
    }

    /**
     * Restores the last saved size and mode with no fade and no picker, refreshes the picture
     * thumbnail, then slides the dialog in.
     */
    public void show(boolean showStartButton2) {
        setMatrixSize(SettingsManager.getInstance().m_newGameDialogMatrixSize, false);
        setGameMode(SettingsManager.getInstance().m_newGameDialogGameMode, false, false);
        updatePictureModeThumbnail();
        setExpanded(true, true, showStartButton2);
    }

    public void hide() {
        // Passes on the current visibility of button layout 2 so collapsing keeps the same start
        // button choice.
        setExpanded(false, true, findViewById(R.id.newGamePanelButtonLayout2).getVisibility() == View.VISIBLE);
    }

    public void updatePictureModeThumbnail() {
        // Runs only when a user picture file exists; otherwise the image view keeps what it shows
        // now.
        if (GalleryImageLoadingOperation.isUserPictureFileExists()) {
            ImageView imageView = findViewById(R.id.mode6LayoutImageView);
            // Clearing the drawable first resets the URI the ImageView remembers, so setImageURI
            // reloads the thumbnail even when the path is unchanged.
            imageView.setImageDrawable(null);
            imageView.setImageURI(Uri.parse(GalleryImageLoadingOperation.getUserPictureThumbnailFileName()));
        }
    }

    /**
     * size must be between 3 and 8, or get(size - 3) throws IndexOutOfBoundsException; the choice
     * is saved on every call, including the one from show.
     */
    private void setMatrixSize(int size, boolean animate) {
        SettingsManager.getInstance().m_newGameDialogMatrixSize = size;
        SettingsManager.getInstance().saveSettings();

        // The instant path toggles visibility only; the animated path fades out every highlight
        // with alpha above 0 and fades the target in. E.g. going from 4 to 6 fades index 1 to 0
        // and index 3 to 1.
        if (!animate) {
            for (Selector selector : m_matrixSizeSelectors) {
                selector.m_view.setVisibility(View.INVISIBLE);
            }
            m_matrixSizeSelectors.get(size - 3).m_view.setVisibility(View.VISIBLE);
        } else {
            for (Selector selector : m_matrixSizeSelectors) {
                if (selector.m_view.getAlpha() > 0) {
                    selector.m_animator.setFloatValues(0.0f);
                    selector.m_animator.start();
                }
            }
            // If the target was already shown, the loop above started it fading to 0; starting the
            // same animator again toward 1 leaves it fully shown.
            Selector targetSelector = m_matrixSizeSelectors.get(size - 3);
            targetSelector.m_view.setVisibility(View.VISIBLE);
            targetSelector.m_animator.setFloatValues(1.0f);
            targetSelector.m_animator.start();
        }
    }

    private void setGameMode(SettingsManager.GameMode mode, boolean pictureChoosing, boolean animate) {
        // The previous mode is kept to tell a repeated tap on the picture option from a first one.
        SettingsManager.GameMode lastChoosen = SettingsManager.getInstance().m_newGameDialogGameMode;

        SettingsManager.getInstance().m_newGameDialogGameMode = mode;
        SettingsManager.getInstance().saveSettings();

        if (pictureChoosing) {
            if (mode == SettingsManager.GameMode.Picture) {
                // The picker opens when Picture was already the chosen mode or no user picture
                // exists yet; switching to Picture with a saved picture only selects it.
                if ((mode == lastChoosen) || !GalleryImageLoadingOperation.isUserPictureFileExists()) {
                    MainActivity.getInstance().startImagePickerIntent();
                }
            }
        }

        if (!animate) {
            for (Selector selector : m_modeSelectors) {
                selector.m_view.setVisibility(View.INVISIBLE);
            }
            // Looked up by enum ordinal, matching the order in which m_modeSelectors was filled.
            m_modeSelectors.get(mode.ordinal()).m_view.setVisibility(View.VISIBLE);
        } else {
            for (Selector selector : m_modeSelectors) {
                if (selector.m_view.getAlpha() > 0) {
                    selector.m_animator.setFloatValues(0.0f);
                    selector.m_animator.start();
                }
            }
            Selector targetSelector = m_modeSelectors.get(mode.ordinal());
            targetSelector.m_view.setVisibility(View.VISIBLE);
            targetSelector.m_animator.setFloatValues(1.0f);
            targetSelector.m_animator.start();
        }
    }

    /**
     * Starts a game with the saved mode and size; the two start handlers differ only in the last
     * argument they pass to startNewGame.
     */
    private void onStartButtonPressed1() {
        if (m_mainView != null) {
            m_mainView.startNewGame(SettingsManager.getInstance().m_newGameDialogGameMode, SettingsManager.getInstance().m_newGameDialogMatrixSize, -1, false, false);
        }
    }

    private void onStartButtonPressed2() {
        if (m_mainView != null) {
            m_mainView.startNewGame(SettingsManager.getInstance().m_newGameDialogGameMode, SettingsManager.getInstance().m_newGameDialogMatrixSize, -1, false, true);
        }
    }

    /**
     * Slides the dialog out, then has MainView remove the tint and show the pause view, if a
     * MainView is set.
     */
    private void onCloseButtonPressed() {
        setExpanded(false, true, true);
        if (m_mainView != null) {
            m_mainView.showTintView(false, true);
            m_mainView.showPauseView(true, false, true);
        }
    }

    private void onWorldCupPressed() {
        // Keeps the current start button choice while collapsing, then hands off to the world cup
        // dialog.
        setExpanded(false, true, findViewById(R.id.newGamePanelButtonLayout2).getVisibility() == View.VISIBLE);
        if (m_mainView != null) {
            m_mainView.showWorldCupDialog();
        }
    }

    private void onStatisticsPressed() {
        // Same collapse as for the world cup button, then hands off to the statistics dialog.
        setExpanded(false, true, findViewById(R.id.newGamePanelButtonLayout2).getVisibility() == View.VISIBLE);
        if (m_mainView != null) {
            m_mainView.showStatisticsDialog();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!m_expanded) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Until this is called, start, close, world cup and statistics actions only change the dialog.
     */
    public void setMainView(MainView mainView) {
        m_mainView = mainView;
    }
}
