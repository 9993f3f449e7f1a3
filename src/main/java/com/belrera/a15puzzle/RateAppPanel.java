/*
 * Slides a rate-app overlay in and out. The text moves off to the right, the button row moves off
 * to the left, and a tint view fades, all over 500 ms. m_expanded holds the state: setExpanded
 * either jumps or animates to it, onSizeChanged refreshes the width-based hidden offsets, and
 * onAnimationEnd takes the view out of layout with GONE once a hide completes. show(boolean) is
 * the animated entry point for both directions.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RateAppPanel extends ConstraintLayout implements Animator.AnimatorListener
{
	/**
	 * Starts true so that the collapse at the end of inflation is not skipped; in edit mode it
	 * stays true, which also keeps onSizeChanged from touching the unset child views.
	 */
	private boolean	m_expanded = true;

	private View	m_textPanel = null;
	private View	m_buttonPanel = null;
	private View	m_tintView = null;

	private ObjectAnimator m_textPanelAnimation = null;
	private ObjectAnimator m_buttonPanelAnimation = null;
	private ObjectAnimator m_tintAnimation = null;

	private final AccelerateInterpolator m_accelerateInterpolator = new AccelerateInterpolator();
	private final DecelerateInterpolator m_decelerateInterpolator = new DecelerateInterpolator();


	//==========================================================================================
	public RateAppPanel(Context context)
	{
		super(context);
	}

	//==========================================================================================
	public RateAppPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//==========================================================================================
	public RateAppPanel(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	//==========================================================================================
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// In the layout editor no views or animators are set up, and the panel keeps its expanded
		// look.
		if (isInEditMode())
			return;

		m_textPanel = findViewById(R.id.rateAppText);
		m_buttonPanel = findViewById(R.id.rateAppButtonsLayout);

		m_textPanelAnimation = ObjectAnimator.ofFloat(m_textPanel, View.TRANSLATION_X, 0.0f);
		m_textPanelAnimation.setDuration(500);
		m_textPanelAnimation.addListener(this);

		m_buttonPanelAnimation = ObjectAnimator.ofFloat(m_buttonPanel, View.TRANSLATION_X, 0.0f);
		m_buttonPanelAnimation.setDuration(500);
		m_buttonPanelAnimation.addListener(this);

		m_tintView = findViewById(R.id.rateAppTintView);
		// The property is given by name, so the animator calls setAlpha on the tint view.
		m_tintAnimation = ObjectAnimator.ofFloat(m_tintView, "Alpha", 1.0f);
		m_tintAnimation.setDuration(500);
		m_tintAnimation.addListener(this);

		// getWidth() is 0 before layout, so the hidden text and button offsets are 0 here.
		// onSizeChanged puts them off-screen once the real width is known.
		setExpanded(false, false);
	}

	//==========================================================================================
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The hidden offsets are the view width, so they are redone whenever the width changes.
		if (!m_expanded)
		{
			m_textPanel.setTranslationX(getWidth());
			m_buttonPanel.setTranslationX(-getWidth());
		}
	}

	//==========================================================================================
	public void setExpanded(boolean expanded, boolean animate)
	{
		// Same-state calls return at once, so calling show(true) twice does not restart the slide.
		if (m_expanded == expanded)
			return;

		m_expanded = expanded;

		if (!animate)
		{
			if (expanded)
			{
				// The non-animated path moves only the text and buttons; the tint alpha is left as
				// it is.
				setVisibility(VISIBLE);
				m_textPanel.setTranslationX(0.0f);
				m_buttonPanel.setTranslationX(0.0f);
			}
			else
			{
				setVisibility(INVISIBLE);
				m_textPanel.setTranslationX(getWidth());
				m_buttonPanel.setTranslationX(-getWidth());
			}
		}
		else
		{
			if (expanded)
			{
				setVisibility(VISIBLE);

				m_textPanelAnimation.setFloatValues(0.0f);
				m_textPanelAnimation.setInterpolator(m_decelerateInterpolator);
				m_textPanelAnimation.start();

				m_buttonPanelAnimation.setFloatValues(0.0f);
				m_buttonPanelAnimation.setInterpolator(m_decelerateInterpolator);
				m_buttonPanelAnimation.start();

				// Unlike the slides, the tint's start value is forced, so each fade runs the full
				// 0 to 1 or 1 to 0 range; no interpolator is set, so the animator's default
				// applies.
				m_tintView.setAlpha(0.0f);
				m_tintAnimation.setFloatValues(1.0f);
				m_tintAnimation.start();
			}
			else
			{
				// For a width of 720 the text ends 720 px to the right and the buttons 720 px to
				// the left.
				m_textPanelAnimation.setFloatValues(getWidth());
				m_textPanelAnimation.setInterpolator(m_accelerateInterpolator);
				m_textPanelAnimation.start();

				m_buttonPanelAnimation.setFloatValues(-getWidth());
				m_buttonPanelAnimation.setInterpolator(m_accelerateInterpolator);
				m_buttonPanelAnimation.start();

				m_tintView.setAlpha(1.0f);
				m_tintAnimation.setFloatValues(0.0f);
				m_tintAnimation.start();
			}
		}
	}

	//==========================================================================================
	public void show(boolean shown)
	{
		// Both directions animate: false hides the panel and true reveals it.
		setExpanded(shown, true);
	}

	//==========================================================================================
	@Override
	public void onAnimationStart(Animator animation)
	{

	}

	//==========================================================================================
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Each of the three animators fires this. GONE takes the panel out of layout, unlike the
		// INVISIBLE used for an instant hide, and the check skips hiding if the panel was reopened
		// before the animation ended.
		if (!m_expanded)
			setVisibility(GONE);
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

}
