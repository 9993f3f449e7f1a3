/*
 * Builds and drives the game screen's overlay UI on top of views declared in XML. onFinishInflate
 * inflates the settings menu, the dialogs, the carousel, the loading, get-ready and rate panels
 * and the native ad slot, then wires their click listeners and alpha animators. Button clicks are
 * routed to dialogs, settings, sharing and the GLESProxy pause state, and the dialogs report back
 * through the on...Closed methods. Game callbacks such as time, moves, completion, pause and the
 * countdown post their work with runOnUiThread, so they can be called from any thread. Fades share
 * one pattern: showing sets VISIBLE and alpha 0 and animates to 1; hiding animates to 0, and
 * onAnimationEnd hides the view once its alpha has reached 0.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One instance serves as click listener for every button, as options observer, and as the listener
 * of all five ObjectAnimators; onAnimationEnd tells the animators apart by reference.
 */
public class MainView extends ConstraintLayout implements View.OnClickListener, Options.OptionsChangeObserver, Animator.AnimatorListener
{
	public static final boolean DEBUG_CONTROLS = false;

	private DebugView 					m_debugView 					= null;
	private SettingsMenuView 			m_settingsMenuView 				= null;
	private NewGameDialog				m_newGameDialog 				= null;
	private PictureModePanel			m_pictureModePanel 				= null;
	private WorldCupDialog				m_worldCupDialog 				= null;
	private StatisticsDialog			m_statisticsDialog 				= null;
	/**
	 * Added invisible during inflation; it is shown only through onThumbnailsDownloaded.
	 */
	private Carousel 					m_carousel						= null;
	/**
	 * Created only when the stored rate counter is 0 at inflation, otherwise it stays null, which
	 * is why each use checks for null.
	 */
	private RateAppPanel				m_rateAppView 					= null;
	/**
	 * One panel serves both the loading and the downloading messages; only its text differs.
	 */
	private LoadingPanelView 			m_loadingPanelView 				= null;
	private View 						m_getReadyPanelView 			= null;
	private GameCompleteDialog 			m_gameCompleteDialog			= null;
	/**
	 * Full-screen tint behind the pause panel; tapping it resumes the game in onClick.
	 */
	private View 						m_pausedTintView 				= null;
	private ObjectAnimator 				m_pausedTintViewAnimator 		= null;
	private ViewGroup 					m_pausedView 					= null;
	private ObjectAnimator 				m_pausedViewAnimator 			= null;
	private NativeAdView 				m_nativeAdView 					= null;
	private ObjectAnimator 				m_nativeAdViewAnimator 			= null;
	/**
	 * Both format strings are read once in onFinishInflate and then used inside the UI-thread
	 * runnables of onGameTimeChanged and onGameMovesChanged.
	 */
	private String 						m_gameTimeFormatString 			= null;
	private String 						m_gameMovesFormatString 		= null;
	private View 						m_tintView 						= null;
	private ObjectAnimator 				m_tintViewAnimator 				= null;
	/**
	 * Fades the countdown panel in and out; onAnimationEnd sets the panel to GONE after a fade to
	 * 0.
	 */
	private ObjectAnimator 				m_getReadyPanelAnimation 		= null;

	public static final boolean GOOGLE_PLAY_SCREENSHOT_MODE 			= false;
	public static final boolean SCREENSHOT_MODE 						= false;

	public static final boolean SHOW_MENU_EXPANDED 						= false;
	public static final boolean SHOW_FPS_COUNTER 						= false;
	public static final float 	MENU_BUTTON_ANIMATION_DURATION 			= 0.5f;
	public static final long 	PANEL_EXPAND_ANIMATION_DURATION 		= 500;		// Animation duration of expanding a panel out from a button.
	public static final long 	GAME_COMPLETE_PANEL_EXPAND_ANIMATION_DURATION = 750;		// Animation duration of expanding the game complete panel.
	public static final long 	PAUSED_PANEL_ANIMATION_DURATION 		= 300;		// Animation duration of showing the pause panel view.
	public static final long 	GET_READY_PANEL_FADE_ANIMATION_DURATION = 300;		// Animation duration of fading the get ready panel view.
	public static final long 	TINT_ANIMATION_DURATION 				= 200;		// Animation duration of the short tint fade.

	/**
	 * The constructors only forward to ConstraintLayout; all child panels are built in
	 * onFinishInflate, once the XML children exist and findViewById can reach them.
	 */
	public MainView(Context context)
	{
		super(context);
	}
	
	public MainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Setup runs after the XML children are inflated. Panels added with addView are drawn above
	 * earlier children in the order they are added, so the get-ready panel, added last, covers
	 * everything else here.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout editor preview has no MainActivity instance, so everything below is skipped
		// there.
		if (isInEditMode()) return;

		// Relies on MainActivity.getInstance() already being set when this layout is inflated.
		MainActivity activity = MainActivity.getInstance();
		LayoutInflater layoutInflater = activity.getLayoutInflater();

		// Pause stuff animations.
		m_pausedTintView = findViewById(R.id.pausedTintView);
		// Both pause views start INVISIBLE because showPauseView decides whether to fade in by
		// checking that they are not yet VISIBLE.
		m_pausedTintView.setVisibility(View.INVISIBLE);
		m_pausedTintView.setOnClickListener(this);
		m_pausedView = findViewById(R.id.pausedView);
		m_pausedView.setVisibility(View.INVISIBLE);
		// Needs pausedView to carry a LayoutTransition, for example from animateLayoutChanges in
		// its XML. Enabling CHANGING also animates size changes of its children, not only adds and
		// removes.
		m_pausedView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		m_pausedView.getLayoutTransition().setDuration(PANEL_EXPAND_ANIMATION_DURATION);
		// With a single value, ObjectAnimator reads the current alpha as the start value when
		// started; showPauseView later replaces the target with setFloatValues.
		m_pausedTintViewAnimator = ObjectAnimator.ofFloat(m_pausedTintView, "Alpha", 0);
		m_pausedTintViewAnimator.setDuration(PAUSED_PANEL_ANIMATION_DURATION);
		m_pausedTintViewAnimator.addListener(this);
		m_pausedViewAnimator = ObjectAnimator.ofFloat(m_pausedView, "Alpha", 0);
		m_pausedViewAnimator.setDuration(PAUSED_PANEL_ANIMATION_DURATION);
		m_pausedViewAnimator.addListener(this);

		// Get ad native view.
		FrameLayout pausedPanelViewAdNativeHolder = findViewById(R.id.pausedPanelViewAdNativeHolder);
		// Inflated without a parent, so the root layout params in the XML are dropped and the
		// holder's default params apply once it is added.
		m_nativeAdView = (NativeAdView) layoutInflater.inflate(R.layout.ad_native_view,null);
		// Clears whatever the holder already contains, so the inflated ad view is its only child.
		pausedPanelViewAdNativeHolder.removeAllViews();
		pausedPanelViewAdNativeHolder.addView(m_nativeAdView);
		// Stays invisible until updateNativeAdView finds an ad and fades it in.
		m_nativeAdView.setVisibility(INVISIBLE);
		m_nativeAdViewAnimator = ObjectAnimator.ofFloat(m_nativeAdView, "Alpha", 0);
		m_nativeAdViewAnimator.setDuration(PAUSED_PANEL_ANIMATION_DURATION);
		m_nativeAdViewAnimator.addListener(this);

		// Settings menu view.
		m_settingsMenuView = (SettingsMenuView) layoutInflater.inflate(R.layout.settings_menu_view, this, false);
		// Gives the panel a reference back to this view so it can call back into it, for example
		// through the on...Closed methods.
		m_settingsMenuView.setMainView(this);
		addView(m_settingsMenuView);

		// New game dialog.
		m_newGameDialog = (NewGameDialog) layoutInflater.inflate(R.layout.new_game_dialog, this, false);
		m_newGameDialog.setMainView(this);
		addView(m_newGameDialog);

		// Picture mode panel.
		m_pictureModePanel = (PictureModePanel) layoutInflater.inflate(R.layout.picture_mode_panel_view, this, false);
		m_pictureModePanel.setMainView(this);
		addView(m_pictureModePanel);

		// WorldCupDialog.
		m_worldCupDialog = (WorldCupDialog) layoutInflater.inflate(R.layout.world_cup_dialog, this, false);
		m_worldCupDialog.setMainView(this);
		addView(m_worldCupDialog);

		// Statistics Dialog.
		m_statisticsDialog = (StatisticsDialog) layoutInflater.inflate(R.layout.statistics_dialog, this, false);
		m_statisticsDialog.setMainView(this);
		addView(m_statisticsDialog);

		// Carousel.
		m_carousel = (Carousel) layoutInflater.inflate(R.layout.carousel_view, this, false);
		addView(m_carousel);
		// Hidden here after adding, so it still takes part in layout and can be measured before
		// the first onThumbnailsDownloaded.
		m_carousel.setVisibility(View.INVISIBLE);

		// Update buttons here, lastly to avoid the onSelectorChanged event in buttons before creating them.
		if ( m_settingsMenuView != null ) m_settingsMenuView.updateButtons();

		// GameCompleteDialog view.
		m_gameCompleteDialog = (GameCompleteDialog) layoutInflater.inflate(R.layout.game_complete_panel_view, this, false);
		// Added after the menu's updateButtons call; this dialog is also the statistics target
		// passed in onGameComplete.
		m_gameCompleteDialog.setMainView(this);
		addView(m_gameCompleteDialog);

		// The pause button, the menu buttons and both tints all go through onClick, which tells
		// them apart by view id.
		findViewById(R.id.pauseButtonLayout).setOnClickListener(this);

		// Debug stuff.
		CheckBox debugCheckBox = findViewById(R.id.debugCheckBox);
		// The debug checkbox always starts unchecked and hidden.
		debugCheckBox.setChecked(false);
		debugCheckBox.setOnClickListener(this);
		debugCheckBox.setVisibility(INVISIBLE);

		findViewById(R.id.newGameButtonLayout).setOnClickListener(this);
		findViewById(R.id.settingsButtonLayout).setOnClickListener(this);
		findViewById(R.id.shareButtonLayout).setOnClickListener(this);

		m_tintView = findViewById(R.id.tintView);
		m_tintView.setVisibility(View.INVISIBLE);
		m_tintViewAnimator = ObjectAnimator.ofFloat(m_tintView, "Alpha", 0);
		// This duration is only a starting value; showTintView sets the duration again on every
		// fade.
		m_tintViewAnimator.setDuration(PANEL_EXPAND_ANIMATION_DURATION);
		m_tintViewAnimator.addListener(this);

		// A counter of exactly 0 means the rating prompt is due; any other value skips creating
		// the panel, and it stays null for the rest of this view's life.
		if ( SettingsManager.getInstance().m_rateCounter == 0 )
		{
			if (layoutInflater != null) m_rateAppView = (RateAppPanel) layoutInflater.inflate(R.layout.rate_app_view, this, false);
			addView(m_rateAppView);
			m_rateAppView.setOnClickListener(this);
			// The panel and its three buttons all report to onClick, where each button stores its
			// own counter value and saves the settings.
			m_rateAppView.findViewById(R.id.rate_now_button).setOnClickListener(this);
			m_rateAppView.findViewById(R.id.rate_later_button).setOnClickListener(this);
			m_rateAppView.findViewById(R.id.rate_dont_like_button).setOnClickListener(this);
		}

		// The rotation is attached with setAnimation, so it plays whenever the progress view is
		// drawn while the panel is visible.
		Animation progressRotationAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.progress_rotation);
		m_loadingPanelView = (LoadingPanelView)layoutInflater.inflate(R.layout.loading_panel_view, this, false);
		View loadingPanelProgressBar = m_loadingPanelView.findViewById(R.id.loadingPanelProgressBar);
		loadingPanelProgressBar.setAnimation(progressRotationAnimation);
		addView(m_loadingPanelView);
		// GONE instead of INVISIBLE so the panel takes no room until show(true) is called.
		m_loadingPanelView.setVisibility(View.GONE);

		Animation getReadyProgressRotationAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.get_ready_progress_rotation);
		m_getReadyPanelView = layoutInflater.inflate(R.layout.get_ready_panel_view, this, false);
		View getReadyPanelProgressBar = m_getReadyPanelView.findViewById(R.id.getReadyPanelProgressBar);
		getReadyPanelProgressBar.setAnimation(getReadyProgressRotationAnimation);

		addView(m_getReadyPanelView);
		// Starts GONE; updateGetReadyPanel makes it VISIBLE on the first nonzero count.
		m_getReadyPanelView.setVisibility(View.GONE);

		m_getReadyPanelAnimation = ObjectAnimator.ofFloat(m_getReadyPanelView, "Alpha", 0);
		m_getReadyPanelAnimation.setDuration(GET_READY_PANEL_FADE_ANIMATION_DURATION);
		m_getReadyPanelAnimation.addListener(this);

		// Game time & moves text.
		m_gameTimeFormatString = MainActivity.getInstance().getString(R.string.game_time_text);
		// The moves format is filled with String.format, and the time format is passed to
		// Util.floatTimeToString.
		m_gameMovesFormatString = MainActivity.getInstance().getString(R.string.game_moves_text);

		// Register for options changed events.
		MainActivity.getOptions().setOptionsChangeObserver(this);

		// Show rate app view.
		if ( m_rateAppView != null ) m_rateAppView.show(true);
	}
	/**
	 * Only tablets change the XML margins: the time text gets a left margin and the moves text a
	 * right margin of 6.5% of the new width. For example, w = 1600 gives (int)(0.065 * 1600) = 104
	 * px on each side.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if ( MainActivity.isTablet() )
		{
			// Layout time elements for tablets.
			int marginSize = (int)(0.065f * w);

			// Time.
			View gameTimeTextView = findViewById(R.id.gameTimeTextView);
			ConstraintLayout.LayoutParams gameTimeLayoutParams = (ConstraintLayout.LayoutParams)gameTimeTextView.getLayoutParams();
			gameTimeLayoutParams.setMargins(marginSize, 0, 0, 0);
			// Setting the mutated params again is what requests a new layout with the changed
			// margin.
			gameTimeTextView.setLayoutParams(gameTimeLayoutParams);

			// Moves.
			View gameMovesTextView = findViewById(R.id.gameMovesTextView);
			ConstraintLayout.LayoutParams gameMovesLayoutParams = (ConstraintLayout.LayoutParams)gameMovesTextView.getLayoutParams();
			gameMovesLayoutParams.setMargins(0, 0, marginSize, 0);
			gameMovesTextView.setLayoutParams(gameMovesLayoutParams);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ids are compared one by one; an id not listed here falls through and does nothing.
		int id = v.getId();
		if ( id == R.id.newGameButtonLayout )
		{
			// Show new game dialog.
			showNewGameDialog(true, false);
		}
		else if ( id == R.id.settingsButtonLayout )
		{
			// A click while the menu is already expanded is ignored. Buttons are refreshed after
			// expanding so they match the current options.
			if ( m_settingsMenuView != null && !m_settingsMenuView.isExpanded() )
			{
				// Open the menu.
				m_settingsMenuView.setExpanded(true, true);

				// Update menu buttons.
				m_settingsMenuView.updateButtons();
			}
		}
		else if ( id == R.id.shareButtonLayout )
		{
			// Show share dialog.
			MainActivity.shareGooglePlayStoreLink(null);
		}
		else if ( id == R.id.debugCheckBox )
		{
			CheckBox debugCheckBox = (CheckBox)v;
			m_debugView.setVisibility(!debugCheckBox.isChecked() ? View.INVISIBLE : View.VISIBLE);
		}
		else if ( id == R.id.rate_now_button )
		{
			// Reset rate counter to -1 and never show again.
			SettingsManager.getInstance().m_rateCounter = SettingsManager.RATE_COUNTER_DISABLED_INTERVAL;
			// Saved at once so the changed counter survives a restart; the rate-later and
			// dont-like branches do the same.
			SettingsManager.getInstance().saveSettings();

			// Open play store app page.
			MainActivity.showApplicationPage();

			// Hide view.
			hideRateAppView();

			// Analytics.
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me_button_now", "language", MainActivity.getInstance().getResources().getString(R.string.language));
			// Two events are sent: one carrying the UI language string and one carrying which
			// button was pressed.
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me", "button", "rate_now");
		}
		else if ( id == R.id.rate_later_button )
		{
			// Ask again later.
			SettingsManager.getInstance().m_rateCounter = SettingsManager.RATE_COUNTER_INTERVAL_TIER_2;
			// Unlike the other two buttons, this stores the tier-2 interval instead of the
			// disabled value; the panel is created again only when the counter is 0 at inflation.
			SettingsManager.getInstance().saveSettings();

			// Hide view.
			hideRateAppView();

			// Analytics.
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me_button_later", "language", MainActivity.getInstance().getResources().getString(R.string.language));
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me", "button", "rate_later");
		}
		else if ( id == R.id.rate_dont_like_button )
		{
			// Reset rate counter to -1 and never show again.
			SettingsManager.getInstance().m_rateCounter = SettingsManager.RATE_COUNTER_DISABLED_INTERVAL;
			SettingsManager.getInstance().saveSettings();

			// Hide view.
			hideRateAppView();

			// Analytics.
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me_button_dont_like", "language", MainActivity.getInstance().getResources().getString(R.string.language));
			MainActivity.analyticsCustomEvent(MainActivity.getInstance(), "rate_me", "button", "rate_dont_like");
		}
		else if ( id == R.id.pausedTintView )
		{
			// Tapping the pause tint always resumes, and GLESProxy then reports the change through
			// onPausedStateChanged.
			GLESProxy.setPaused(false);
		}
		else if ( id ==R.id.pauseButtonLayout )
		{
			// Pauses only while a game is active; with no active game this passes false.
			GLESProxy.setPaused(GLESProxy.isGameActive());
		}
	}
	public void hideMenus()
	{
	}


	public void hideRateAppView()
	{
		// The panel may never have been created, see onFinishInflate.
		if ( m_rateAppView != null ) m_rateAppView.show(false);
	}

	public void showLoadingPanel()
	{
		// The same panel as showDownloadingPanel; only the text resource differs.
		TextView loadingText = m_loadingPanelView.findViewById(R.id.loadingPanelText);
		loadingText.setText(MainActivity.getInstance().getResources().getString(R.string.loading));
		m_loadingPanelView.show(true);
	}

	public void showDownloadingPanel()
	{
		TextView downloadingText = m_loadingPanelView.findViewById(R.id.loadingPanelText);
		downloadingText.setText(MainActivity.getInstance().getResources().getString(R.string.downloading));
		m_loadingPanelView.show(true);
	}

	public void hideLoadingPanel()
	{
		m_loadingPanelView.show(false);
	}

	public int getCarouselMaxSkinThumbnailSize()
	{
		// Returns 0 when there is no carousel, so callers get a size of zero rather than an
		// exception.
		return m_carousel != null ? m_carousel.getMaxSkinThumbnailSize() : 0;
	}

	// Thumbnails got downloaded.
	public void onThumbnailsDownloaded(Carousel.Mode mode)
	{
		// Hides the loading panel that the start...Carousel methods show before an asynchronous
		// load; requestLayout comes before start so the carousel is measured with the new
		// thumbnails.
		hideLoadingPanel();
		m_carousel.requestLayout();
		m_carousel.start(mode, true);
	}

	/**
	 * If the thumbnails are not loaded yet, the loading panel is shown and an asynchronous load is
	 * started with this view passed to it; otherwise the carousel opens at once in TILESKINS mode.
	 */
	public void startTileSkinsCarousel()
	{
		if ( !MainActivity.getOptions().isTileSkinsThumbnailsLoaded() )
		{
			showLoadingPanel();
			MainActivity.getOptions().loadTileSkinsThumbnailsAsync(this);
		}
		else
		{
			onThumbnailsDownloaded(Carousel.Mode.TILESKINS);
		}
	}

	public void startTableSkinsCarousel()
	{
		// Same flow as startTileSkinsCarousel, using the table skin thumbnails and TABLESKINS
		// mode.
		if ( !MainActivity.getOptions().isTableSkinsThumbnailsLoaded())
		{
			showLoadingPanel();
			MainActivity.getOptions().loadTableSkinsThumbnailsAsync(this);
		}
		else
		{
			onThumbnailsDownloaded(Carousel.Mode.TABLESKINS);
		}
	}

	public void startModelsCarousel()
	{
		// Same flow again, using the model thumbnails and TILEMODELS mode.
		if ( !MainActivity.getOptions().isModelsThumbnailsLoaded() )
		{
			showLoadingPanel();
			MainActivity.getOptions().loadModelsThumbnailsAsync(this);
		}
		else
		{
			onThumbnailsDownloaded(Carousel.Mode.TILEMODELS);
		}
	}


	/**
	 * Called because onFinishInflate registers this view as the options observer; it only
	 * refreshes the settings menu buttons.
	 */
	@Override
	public void onOptionsChanged()
	{
		// Options have been changed.

		// Update buttons.
		if ( m_settingsMenuView != null ) m_settingsMenuView.updateButtons();
	}

	/**
	 * There are three outcomes for Picture mode. With no stored picture, the image picker opens
	 * and nothing else changes. With a picture but newGamePressed false, the new game dialog
	 * closes and the picture panel opens instead. Otherwise, like every other mode, the dialog
	 * closes, mode and size are stored in settings without saving, and the native game starts.
	 */
	public void startNewGame(SettingsManager.GameMode gameMode, int size, int seed, boolean newGamePressed, boolean save)
	{
		// Remains null for every mode except Picture.
		String imageFileName = null;

		if ( gameMode == SettingsManager.GameMode.Picture )
		{
			imageFileName = GalleryImageLoadingOperation.getUserPictureFileName();

			// If picture file does not exist, open the gallery application.
			if ( !GalleryImageLoadingOperation.isUserPictureFileExists() )
			{
				MainActivity.getInstance().startImagePickerIntent();
				return;
			}

			if ( !newGamePressed )
			{
				// If the picture panel is missing, this returns without hiding the dialog.
				if (m_pictureModePanel != null)
				{
					// Hide the game dialog.
					m_newGameDialog.setExpanded(false, true, save);
					m_pictureModePanel.show();
				}
				return;
			}
		}

		// Hide the new game dialog.
		m_newGameDialog.setExpanded(false, true, save);

		// Report analytics.
		MainActivity.analyticsReportLevelStart(gameMode, size);

		// Update settings.
		SettingsManager.getInstance().m_gameMode = gameMode;
		SettingsManager.getInstance().m_matrixSize = size;

		// The mode is passed as its enum ordinal, so the order of GameMode constants is part of
		// the contract with GLESProxy.
		GLESProxy.startNewGame(gameMode.ordinal(), size, seed, imageFileName);
	}

	public void showWorldCupDialog()
	{
		// show(false) opens the calendar as is; showTodayWorldCupDialog passes true and closes the
		// new game dialog first.
		if ( m_worldCupDialog != null ) m_worldCupDialog.show(false);
	}

	public void showStatisticsDialog()
	{
		if ( m_statisticsDialog != null ) m_statisticsDialog.show();
	}

	public void showTodayWorldCupDialog()
	{
		if ( m_worldCupDialog != null )
		{
			// Closes the new game dialog first so both are not open at once.
			if ( m_newGameDialog != null ) m_newGameDialog.hide();
			m_worldCupDialog.show(true);
		}
	}

	// Called when the game time changes.
	public void onGameTimeChanged(final float time)
	{
		// Posted to the UI thread because views may only be touched there; the text view is looked
		// up on each call.
		MainActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TextView gameTimeTextView = findViewById(R.id.gameTimeTextView);
				gameTimeTextView.setText(Util.floatTimeToString(m_gameTimeFormatString, time));
			}
		});
	}

	// Called when the game moves change.
	public void onGameMovesChanged(final int moves)
	{
		MainActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Locale.ENGLISH keeps the number in ASCII digits whatever the device locale;
				// moves = 42 fills the format's number slot with "42".
				String moveText = String.format(Locale.ENGLISH, m_gameMovesFormatString, moves);
				TextView gameMovesTextView = findViewById(R.id.gameMovesTextView);
				gameMovesTextView.setText(moveText);
			}
		});
	}

	// Called when a game is complete.
	public void onGameComplete(final int mode, final int matrixSize, final float time, final int moves, final long worldCupPuzzleIndex)
	{
		// Logs the raw arguments before any of them are converted.
		MainActivity.logMessage("MainView.onGameComplete(" + mode+ ", " + matrixSize + ", " + time + ", " + moves + ", " + worldCupPuzzleIndex + ")");
		// All of this work runs on the UI thread, in the order shown.
		MainActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Delete saved state.
				SaveManager.getInstance().deleteState();

				// The int mode from the caller is turned back into a GameMode and stored, together
				// with the size, before saveSettings below.
				SettingsManager.GameMode gameMode = SettingsManager.toGameMode(mode);
				SettingsManager.getInstance().m_gameMode = gameMode;
				SettingsManager.getInstance().m_matrixSize = matrixSize;
				// Stays empty unless worldCupPuzzleIndex is not -1; -1 marks a game that is not a
				// daily puzzle.
				String worldCupDateString = "";

				if ( worldCupPuzzleIndex != -1 )
				{
					// The index is turned into a date counted from the calendar's start day, and
					// both the selected date and the calendar are moved to it.
					Date date = SettingsManager.getInstance().m_worldCupCalendar.getDateFromStartDay(worldCupPuzzleIndex);
					SettingsManager.getInstance().m_worldCupSelectedDate.setTime(date);
					SettingsManager.getInstance().m_worldCupCalendar.setTime(date); // Updates the calendar, needs to be done to see the final date nicely colored on the calendar.
					// Formats the date in the device's default locale and short style for the
					// completion dialog.
					SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
					worldCupDateString = dateFormat.format(date);
				}

				// Persists the mode, size and any moved world cup dates in a single save.
				SettingsManager.getInstance().saveSettings();

				// Add the statistics and update dialog if its open.
				StatisticsManager.getInstance().addStatistics(gameMode, matrixSize, time, moves, m_gameCompleteDialog);

				// Yay, finished, show the dialog.
				m_gameCompleteDialog.show(gameMode, matrixSize, time, moves, worldCupDateString);

				// Fades in the dimming tint behind the completion dialog with the longer panel
				// duration.
				showTintView(true, true);

				// Analytics.
				MainActivity.analyticsReportLevelEnd(gameMode, matrixSize, time, moves);
			}
		});
	}

	// Update paused state.
	public void onPausedStateChanged(boolean paused)
	{
		// Ignores calls that arrive before onFinishInflate has set up the pause views.
		if ( m_pausedTintView != null )
		{
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// paused is passed as both show and animate: pausing fades the panel and its
					// tint in, while resuming hides both at once without a fade.
					showPauseView(paused, true, paused);
				}
			});
		}
	}

	// Show and hide pause view.
	public void showPauseView(boolean show, boolean showBackground, boolean animate)
	{
		if ( show )
		{
			// Update native ad info.
			updateNativeAdView();
		}

		if ( showBackground )
		{
			if ( show && m_pausedTintView.getVisibility() != View.VISIBLE )
			{
				m_pausedTintView.setVisibility(View.VISIBLE);

				// Animate.
				if ( animate )
				{
					// Alpha is reset to 0 before fading in, because the animator starts from the
					// view's current alpha.
					m_pausedTintView.setAlpha(0);
					m_pausedTintViewAnimator.setFloatValues(1);
					m_pausedTintViewAnimator.start();
				}
			}

			if ( !show && m_pausedTintView.getVisibility() == View.VISIBLE )
			{
				// Animate.
				if ( animate )
				{
					// Fades from whatever alpha the view has now; onAnimationEnd makes the view
					// INVISIBLE once alpha is 0.
					m_pausedTintViewAnimator.setFloatValues(0);
					m_pausedTintViewAnimator.start();
				}
				else
				{
					// Without animation the view is hidden at once and its alpha is left
					// unchanged.
					m_pausedTintView.setVisibility(View.INVISIBLE);
				}
			}
		}

		// The panel follows the same rules as the tint above, but regardless of showBackground.
		if ( show && m_pausedView.getVisibility() != View.VISIBLE )
		{
			m_pausedView.setVisibility(View.VISIBLE);

			// Animate.
			if ( animate )
			{
				m_pausedView.setAlpha(0);
				m_pausedViewAnimator.setFloatValues(1);
				m_pausedViewAnimator.start();
			}
		}

		if ( !show && m_pausedView.getVisibility() == View.VISIBLE )
		{
			// Animate.
			if ( animate )
			{
				m_pausedViewAnimator.setFloatValues(0);
				m_pausedViewAnimator.start();
			}
			else
			{
				m_pausedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The game is paused before any dialog opens. World cup mode reopens the calendar unless save
	 * is true, which the on...Closed callbacks pass so that closing a dialog leads to the normal
	 * new game dialog. Finally the tint fades in and only the pause panel is hidden.
	 */
	public void showNewGameDialog(boolean instant, boolean save)
	{
		// Stop game, important to do first.
		if ( GLESProxy.isGameActive() ) GLESProxy.setPaused(true);

		// Open the dialog.
		if ( SettingsManager.getInstance().m_gameMode == SettingsManager.GameMode.WorldCup && !save )
		{
			showWorldCupDialog();
		}
		else
		{
			m_newGameDialog.show(instant);
		}

		showTintView(true, true);
		showPauseView(false, false, true);
	}

	public void onGameCompleteDialogClosed()
	{
		// After a completed game the dialog opens animated (instant false), and world cup mode
		// goes back to the calendar.
		showNewGameDialog(false, false);
	}

	public void onWorldCupDialogClosed()
	{
		// Opens without animation when the game is paused; save true keeps the world cup dialog
		// from opening again.
		showNewGameDialog(GLESProxy.isGamePaused(), true);
	}

	public void onStatisticsDialogClosed()
	{
		showNewGameDialog(GLESProxy.isGamePaused(), true);
	}

	/**
	 * Passes the requested puzzle data straight to the world cup dialog; this requires the dialog
	 * to exist.
	 */
	public void onCalendarPuzzleInfoRequestDone(int matrixSize, int[] matrix)
	{
		// Send results to update the world cup dialog's calendar.
		m_worldCupDialog.onCalendarPuzzleInfoRequestDone(matrixSize, matrix);
	}

	public void onPictureModePanelClosed()
	{
		showNewGameDialog(GLESProxy.isGamePaused(), true);
	}

	public void updatePictureModePicture()
	{
		// Refreshes both places that show the chosen picture, skipping any that are missing.
		if ( m_newGameDialog != null ) m_newGameDialog.updatePictureModeThumbnail();
		if ( m_pictureModePanel != null ) m_pictureModePanel.updatePicture();
	}

	/**
	 * Drives the countdown: the first nonzero value fades the panel in with all balls hidden, and
	 * 3, 2 and 1 each show exactly one ball (ball3, ball2, ball1). A value of 0 fades the panel
	 * out and also fades out the tint.
	 */
	public void updateGetReadyPanel(final int number)
	{
		if ( m_getReadyPanelView != null )
		{
			MainActivity.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Zero also clears the tint with the short duration, since instant is false.
					if ( number == 0 )
					{
						m_getReadyPanelAnimation.setFloatValues(0);
						m_getReadyPanelAnimation.start();
						showTintView(false, false);
					}
					else
					{
						// Only the first call of a countdown, made while the panel is not VISIBLE,
						// starts the fade in.
						if ( m_getReadyPanelView.getVisibility() != View.VISIBLE )
						{
							m_getReadyPanelView.setVisibility(View.VISIBLE);

							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall1).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall2).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall3).setVisibility(View.INVISIBLE);

							m_getReadyPanelView.setAlpha(0);
							m_getReadyPanelAnimation.setFloatValues(1);
							m_getReadyPanelAnimation.start();
						}

						// For example, the sequence 3, 2, 1, 0 shows ball3, then ball2, then
						// ball1, then fades out.
						if ( number == 3 )
						{
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall1).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall2).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall3).setVisibility(View.VISIBLE);
						}

						if ( number == 2 )
						{
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall1).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall2).setVisibility(View.VISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall3).setVisibility(View.INVISIBLE);
						}

						if ( number == 1 )
						{
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall1).setVisibility(View.VISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall2).setVisibility(View.INVISIBLE);
							m_getReadyPanelView.findViewById(R.id.getReadyPanelBall3).setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	public void onScreenshotReady(final Bitmap bitmap)
	{
		// Forwarded only to the completion dialog, and ignored when it is missing.
		if ( m_gameCompleteDialog != null ) m_gameCompleteDialog.onScreenshotReady(bitmap);
	}

	// Show and hide tint view with a fade; instant selects the longer panel duration, otherwise the short tint duration.
	void showTintView(boolean show, boolean instant)
	{
		if ( m_tintView != null )
		{
			if ( show && m_tintView.getVisibility() != View.VISIBLE )
			{
				m_tintView.setVisibility(View.VISIBLE);
				// Alpha is set explicitly at both ends so each fade starts from a known value even
				// if an earlier fade was cut short.
				m_tintView.setAlpha(0);
				m_tintViewAnimator.setFloatValues(1);
				m_tintViewAnimator.setDuration(instant ? PANEL_EXPAND_ANIMATION_DURATION : TINT_ANIMATION_DURATION);
				m_tintViewAnimator.start();
			}

			if ( !show && m_tintView.getVisibility() == View.VISIBLE )
			{
				m_tintView.setAlpha(1);
				m_tintViewAnimator.setFloatValues(0);
				// Same choice as above written the other way round: instant picks
				// PANEL_EXPAND_ANIMATION_DURATION (500 ms), otherwise TINT_ANIMATION_DURATION (200
				// ms).
				m_tintViewAnimator.setDuration(!instant ? TINT_ANIMATION_DURATION : PANEL_EXPAND_ANIMATION_DURATION);
				m_tintViewAnimator.start();
			}
		}
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	/**
	 * Runs for every fade, in and out. A view is hidden only if its alpha ended at 0, so a
	 * finished fade in leaves it visible. The tint and get-ready views become GONE, while the
	 * pause views become INVISIBLE.
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Show or hide tint view.
		if ( animation == m_tintViewAnimator )
		{
			if ( m_tintView != null )
			{
				if ( m_tintView.getAlpha() == 0 )
				{
					m_tintView.setVisibility(View.GONE);
				}
			}
		}

		if ( animation == m_pausedTintViewAnimator )
		{
			if ( m_pausedTintView != null )
			{
				if ( m_pausedTintView.getAlpha() == 0 )
				{
					m_pausedTintView.setVisibility(View.INVISIBLE);
				}
			}
		}

		if ( animation == m_pausedViewAnimator )
		{
			if ( m_pausedView != null )
			{
				if ( m_pausedView.getAlpha() == 0 )
				{
					m_pausedView.setVisibility(View.INVISIBLE);
				}
			}
		}

		if ( animation == m_getReadyPanelAnimation )
		{
			if ( m_getReadyPanelView != null )
			{
				if ( m_getReadyPanelView.getAlpha() == 0 )
				{
					m_getReadyPanelView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	/**
	 * True only when the ad names a store but no advertiser; with both filled, the advertiser wins
	 * in updateNativeAdView.
	 */
	private boolean adHasOnlyStore(NativeAd nativeAd)
	{
		String store = nativeAd.getStore();
		String advertiser = nativeAd.getAdvertiser();
		return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
	}

	public void updateNativeAdView()
	{
		// With no current ad, this returns early and leaves the ad view as it was.
		NativeAd nativeAd = AdManager.getCurrentNativeAd();

		MainActivity.logMessage("MainView.updateNativeAdView nativeAd = " + nativeAd);

		if ( nativeAd == null )
		{
			return;
		}

		// Fade in the native ad view.
		m_nativeAdView.setVisibility(VISIBLE);
		// Fades the ad view in on every call, even if it is already showing.
		m_nativeAdView.setAlpha(0);
		m_nativeAdViewAnimator.setFloatValues(1);
		m_nativeAdViewAnimator.start();

		// Set other ad assets.
		String store = nativeAd.getStore();
		String advertiser = nativeAd.getAdvertiser();
		String headline = nativeAd.getHeadline();
		String body = nativeAd.getBody();
		String cta = nativeAd.getCallToAction();
		Double starRating = nativeAd.getStarRating();
		NativeAd.Image icon = nativeAd.getIcon();
		String price = nativeAd.getPrice();

		TextView headlineTextView = m_nativeAdView.findViewById(R.id.ad_native_headline_text_view);
		TextView secondaryTextView = m_nativeAdView.findViewById(R.id.ad_native_secondary_text_view);
		TextView bodyText = m_nativeAdView.findViewById(R.id.ad_native_body_text_view);
		RatingBar ratingBar = m_nativeAdView.findViewById(R.id.ad_native_rating_bar);
		// The rating bar is display only and never takes user input.
		ratingBar.setEnabled(false);

		TextView ratingText = m_nativeAdView.findViewById(R.id.ad_native_rating_text_view);
		TextView priceTextView = m_nativeAdView.findViewById(R.id.ad_native_price_text_view);
		Button ctaButton = m_nativeAdView.findViewById(R.id.ad_native_call_to_action_button);
		ImageView iconView = m_nativeAdView.findViewById(R.id.ad_native_icon_view);
		View iconIntervalView = m_nativeAdView.findViewById(R.id.ad_native_interval_view);
		MediaView mediaViewInContainer = m_nativeAdView.findViewById(R.id.ad_native_media_view);

		// The call-to-action button should always be used. Use setXView methods to override clicks for other assets.
		m_nativeAdView.setCallToActionView(ctaButton);
		m_nativeAdView.setHeadlineView(headlineTextView);
		m_nativeAdView.setMediaView(mediaViewInContainer);
		// The secondary line is shown by default and hidden below when a star rating takes its
		// place.
		secondaryTextView.setVisibility(View.VISIBLE);

		// The secondary line shows the store name when only a store is given, otherwise the
		// advertiser, and an empty string when neither is set.
		if (adHasOnlyStore(nativeAd))
		{
			m_nativeAdView.setStoreView(secondaryTextView);
			advertiser = store;
		}
		else if (!TextUtils.isEmpty(advertiser))
		{
			m_nativeAdView.setAdvertiserView(secondaryTextView);
		}
		else
		{
			advertiser = "";
		}

		headlineTextView.setText(headline);
		ctaButton.setText(cta);

		// Set the secondary view to be the star rating if available.
		if ( starRating != null && starRating > 0 )
		{
			// A positive rating shows the bar, the rating as text and the price, and hides the
			// secondary line. For example, 4.5 sets the bar to 4.5 and the text to "4.5".
			ratingBar.setRating(starRating.floatValue());
			m_nativeAdView.setStarRatingView(ratingBar);
			ratingBar.setVisibility(View.VISIBLE);

			ratingText.setText(String.valueOf(starRating.floatValue()));
			ratingText.setVisibility(View.VISIBLE);

			priceTextView.setText(price);
			priceTextView.setVisibility(View.VISIBLE);
			m_nativeAdView.setPriceView(priceTextView);
			secondaryTextView.setVisibility(View.GONE);

		}
		else
		{
			secondaryTextView.setText(advertiser);
			secondaryTextView.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
			ratingText.setVisibility(View.GONE);
			priceTextView.setVisibility(View.GONE);
		}

		if ( icon != null )
		{
			// The spacer view is shown or hidden together with the icon, so no gap is left when
			// there is no icon.
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(icon.getDrawable());
			iconIntervalView.setVisibility(View.VISIBLE);
		}
		else
		{
			iconView.setVisibility(View.GONE);
			iconIntervalView.setVisibility(View.GONE);
		}

		// The body is set only when the layout has a body view. setNativeAd is called last, after
		// every asset view has been registered.
		if (bodyText != null)
		{
			bodyText.setText(body);
			m_nativeAdView.setBodyView(bodyText);
		}

		// Assign native ad object to the native view.
		m_nativeAdView.setNativeAd(nativeAd);

	}
}
