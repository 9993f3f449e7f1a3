/*
 * Overlay panel that fades a tint child in and out over 200 ms and hides itself once the child is
 * fully transparent. show(true) makes the panel visible, resets the child alpha to 0 and animates
 * it to 1. show(false) animates the alpha to 0, and the animator's end callback then sets the
 * panel to GONE. onFinishInflate must have run outside edit mode before show is called, because it
 * finds the child and builds the animator.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LoadingPanelView extends ConstraintLayout implements Animator.AnimatorListener
{
	private boolean m_expanded = true;

	private View m_tintView = null;

	private ObjectAnimator m_tintAnimation = null;

	public LoadingPanelView(Context context)
	{
		super(context);
	}

	public LoadingPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LoadingPanelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		if(isInEditMode())
		{
			return;
		}

		m_tintView = findViewById(R.id.loadingPanelLayout);

		m_tintAnimation = ObjectAnimator.ofFloat(m_tintView, "Alpha", 1.0f);
		m_tintAnimation.setDuration(200);

		m_tintAnimation.addListener(this);
	}

	public void show(boolean show)
	{
		if(show)
		{
			setVisibility(VISIBLE);

			m_tintView.setAlpha(0.0f);

			// Only an end value is given, so the animation starts from the current alpha, which
			// was just reset to 0.
			m_tintAnimation.setFloatValues(1.0f);
			m_tintAnimation.start();
		}
		else
		{
			m_tintAnimation.setFloatValues(0.0f);
			m_tintAnimation.start();
		}
	}

	@Override
	public void onAnimationStart(Animator animator)
	{

	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		// A fade that ends at 0 hides the panel; a fade-in, or a fade-out cancelled before it
		// reaches 0, leaves the panel visible.
		if(m_tintView.getAlpha() == 0.0f)
		{
			setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationCancel(Animator animator)
	{

	}

	@Override
	public void onAnimationRepeat(Animator animator)
	{

	}
}
