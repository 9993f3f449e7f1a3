/*
 * Slides a picture-mode overlay in and out. The panel layout moves vertically by its own height,
 * while the change button and the button row move horizontally in opposite directions, each driven
 * by its own 500 ms animator. m_expanded is the shared state: setExpanded changes it,
 * onSizeChanged keeps the hidden offsets in step with the width, and the animation-end callbacks
 * hide the view only while it is still collapsed. show() reloads the user picture before animating
 * in, and button clicks go either to MainActivity or to the MainView set through setMainView.
 * onFinishInflate must have run before any other method, since it creates the child references and
 * animators.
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

public class PictureModePanel extends ConstraintLayout implements View.OnClickListener, Animator.AnimatorListener
{
	/**
	 * Receives close and start events; while it is null, those buttons only collapse the panel.
	 */
	private MainView m_mainView = null;

	/**
	 * Starts true so that the setExpanded(false, false) call at the end of inflation is not
	 * skipped by its same-state check.
	 */
	private boolean	m_expanded = true;

	private View	m_panel = null;
	private View	m_changeButton = null;
	private View	m_buttonPanel = null;

	private ObjectAnimator m_panelAnimation = null;
	private ObjectAnimator m_changeButtonAnimation = null;
	private ObjectAnimator m_buttonPanelAnimation = null;

	private final AccelerateInterpolator m_accelerateInterpolator = new AccelerateInterpolator();
	private final DecelerateInterpolator m_decelerateInterpolator = new DecelerateInterpolator();

	/**
	 * Holds the negative panel height from resources, so a hidden panel sits one full height above
	 * its laid-out place; a 200 px dimension gives -200.
	 */
	private float HIDDEN_TRANSLATION_Y = 0.0f;

	//==========================================================================================
	public PictureModePanel(Context context)
	{
		super(context);
	}

	//==========================================================================================
	public PictureModePanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//==========================================================================================
	public PictureModePanel(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	//==========================================================================================
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		HIDDEN_TRANSLATION_Y = -MainActivity.getInstance().getResources().getDimension(R.dimen.picture_mode_panel_height);

		findViewById(R.id.pictureModePanelCloseButton).setOnClickListener(this);
		findViewById(R.id.pictureModePanelChangeButton).setOnClickListener(this);
		findViewById(R.id.pictureModePanelStartButton).setOnClickListener(this);

		m_panel = findViewById(R.id.pictureModePanelLayout);

		m_changeButton = findViewById(R.id.pictureModePanelChangeButton);
		m_buttonPanel = findViewById(R.id.pictureModePanelButtonLayout);

		// Each animator is built with a single target value and retargeted through setFloatValues,
		// so every run starts from the property's current value and a reversal mid-slide carries
		// on from where the view is.
		m_panelAnimation = ObjectAnimator.ofFloat(m_panel, View.TRANSLATION_Y, 0.0f);
		m_panelAnimation.setDuration(500);
		m_panelAnimation.addListener(this);

		m_changeButtonAnimation = ObjectAnimator.ofFloat(m_changeButton, View.TRANSLATION_X, 0.0f);
		m_changeButtonAnimation.setDuration(500);
		m_changeButtonAnimation.addListener(this);

		m_buttonPanelAnimation = ObjectAnimator.ofFloat(m_buttonPanel, View.TRANSLATION_X, 0.0f);
		m_buttonPanelAnimation.setDuration(500);
		m_buttonPanelAnimation.addListener(this);

		// Before layout getWidth() is 0, so the horizontal hidden offsets stay 0 until
		// onSizeChanged sets them.
		setExpanded(false, false);
	}

	//==========================================================================================
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.pictureModePanelChangeButton)
			onChangeButtonPressed();
		else if (v.getId() == R.id.pictureModePanelStartButton)
			onStartButtonPressed();
		else if (v.getId() == R.id.pictureModePanelCloseButton)
			onCloseButtonPressed();
	}

	//==========================================================================================
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Only the hidden offsets depend on width; the expanded ones are 0 and need no update.
		if (!m_expanded)
		{
			m_changeButton.setTranslationX(getWidth());
			m_buttonPanel.setTranslationX(-getWidth());
		}
	}

	//==========================================================================================
	public void setExpanded(boolean expanded, boolean animate)
	{
		// Same-state calls return at once, so repeated show() calls or close clicks don't restart
		// the animations.
		if (m_expanded == expanded)
			return;

		m_expanded = expanded;

		if (!animate)
		{
			if (expanded)
			{
				setVisibility(VISIBLE);
				m_panel.setTranslationY(0.0f);
				m_changeButton.setTranslationX(0.0f);
				m_buttonPanel.setTranslationX(0.0f);
			}
			else
			{
				setVisibility(INVISIBLE);
				m_panel.setTranslationY(HIDDEN_TRANSLATION_Y);
				// With a width of 1080 the change button is placed 1080 px to the right and the
				// button row 1080 px to the left, both off screen.
				m_changeButton.setTranslationX(getWidth());
				m_buttonPanel.setTranslationX(-getWidth());
			}
		}
		else
		{
			if (expanded)
			{
				// The view is made visible before the slide starts so the motion can be seen;
				// collapsing leaves it visible until onAnimationEnd runs.
				setVisibility(VISIBLE);

				m_panelAnimation.setFloatValues(0.0f);
				// Showing uses deceleration and hiding uses acceleration, so the pieces ease into
				// place and speed up as they leave.
				m_panelAnimation.setInterpolator(m_decelerateInterpolator);
				m_panelAnimation.start();

				m_changeButtonAnimation.setFloatValues(0.0f);
				m_changeButtonAnimation.setInterpolator(m_decelerateInterpolator);
				m_changeButtonAnimation.start();

				m_buttonPanelAnimation.setFloatValues(0.0f);
				m_buttonPanelAnimation.setInterpolator(m_decelerateInterpolator);
				m_buttonPanelAnimation.start();
			}
			else
			{
				m_panelAnimation.setFloatValues(HIDDEN_TRANSLATION_Y);
				m_panelAnimation.setInterpolator(m_accelerateInterpolator);
				m_panelAnimation.start();

				m_changeButtonAnimation.setFloatValues(getWidth());
				m_changeButtonAnimation.setInterpolator(m_accelerateInterpolator);
				m_changeButtonAnimation.start();

				m_buttonPanelAnimation.setFloatValues(-getWidth());
				m_buttonPanelAnimation.setInterpolator(m_accelerateInterpolator);
				m_buttonPanelAnimation.start();
			}
		}
	}

	//==========================================================================================
	public void show()
	{
		updatePicture();
		setExpanded(true, true);
	}

	//==========================================================================================
	private void onChangeButtonPressed()
	{
		// This only asks the activity to pick an image; the image view changes only when
		// updatePicture runs again.
		MainActivity.getInstance().startImagePickerIntent();
	}

	//==========================================================================================
	private void onCloseButtonPressed()
	{
		// The main view is told before the collapse begins.
		if (m_mainView != null)
			m_mainView.onPictureModePanelClosed();

		setExpanded(false, true);
	}

	//==========================================================================================
	private void onStartButtonPressed()
	{
		setExpanded(false, true);

		// Mode and size come from the values SettingsManager holds for the new-game dialog.
		if (m_mainView != null)
			m_mainView.startNewGame(SettingsManager.getInstance().m_newGameDialogGameMode, SettingsManager.getInstance().m_newGameDialogMatrixSize, -1, true, false);
	}

	//==========================================================================================
	@Override
	public void onAnimationStart(Animator animation)
	{

	}

	//==========================================================================================
	@Override
	public void onAnimationEnd(Animator animation, boolean isReverse)
	{
		// Both end callbacks behave alike, so the result does not depend on which one the platform
		// calls. Each of the three animators fires it, and the m_expanded check keeps the panel
		// visible if it was reopened before the hide finished.
		if (!m_expanded)
			setVisibility(INVISIBLE);
	}

	//==========================================================================================
	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (!m_expanded)
			setVisibility(INVISIBLE);
	}

	//==========================================================================================
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	//==========================================================================================
	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	//==========================================================================================
	public void updatePicture()
	{
		if (GalleryImageLoadingOperation.isUserPictureFileExists())
		{
			ImageView imageView = findViewById(R.id.pictureModePanelImageView);

			// Clearing the drawable first resets the stored URI, so setImageURI reloads the file
			// even when its path has not changed; with no user picture, the previous image stays.
			imageView.setImageDrawable(null);
			imageView.setImageURI(Uri.parse(GalleryImageLoadingOperation.getUserPictureFileName()));
		}
	}

	//==========================================================================================
	public boolean isExpanded()
	{
		return m_expanded;
	}

	//==========================================================================================
	public void setMainView(MainView mainView)
	{
		m_mainView = mainView;
	}

}
