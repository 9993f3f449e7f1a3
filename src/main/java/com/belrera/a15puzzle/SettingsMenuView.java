/*
 * A settings menu overlay whose four option buttons slide down into place when it expands and
 * slide back up when it collapses. Each button has its own translationY animator, built once after
 * inflation. Every change of the expansion state in m_expanded goes through setExpanded, which
 * either snaps the buttons into place or animates them. A tap on a button collapses the menu, then
 * either hands off to MainView or toggles sound; a tap anywhere else is consumed and collapses the
 * menu. setMainView must be called before any button click or any updateButtons call, since both
 * use m_mainView.
 */
package com.belrera.a15puzzle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SettingsMenuView extends ConstraintLayout implements View.OnClickListener, View.OnLayoutChangeListener,
	Animator.AnimatorListener
{
	/**
	 * Starts true so that the setExpanded(false, false) call at the end of onFinishInflate is not
	 * skipped by its same-state early return, and the buttons really get hidden.
	 */
	private boolean m_expanded = true;
	
	/**
	 * Pixel sizes read from dimension resources; a button's hidden translationY is always -(its
	 * offset + BUTTON_HEIGHT).
	 */
	private float BUTTON_HEIGHT;
	private float BUTTON1_OFFSET;
	private float BUTTON2_OFFSET;
	private float BUTTON3_OFFSET;
	private float BUTTON4_OFFSET;

	MainView m_mainView = null;

	View			m_backgroundButtonLayout = null;
	View			m_skinButtonLayout = null;
	View			m_modelButtonLayout = null;
	View 			m_soundButtonLayout = null;

	/**
	 * One animator per button, reused for both directions by setting its target value before each
	 * start.
	 */
	ObjectAnimator	m_button1AnimationY = null;
	ObjectAnimator	m_button2AnimationY = null;
	ObjectAnimator	m_button3AnimationY = null;
	ObjectAnimator	m_button4AnimationY = null;

	public SettingsMenuView(Context context)
	{
		super(context);
	}
	public SettingsMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public SettingsMenuView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		float duration; 

		BUTTON_HEIGHT = MainActivity.getInstance().getResources().getDimension(R.dimen.setting_menu_item_height);
		BUTTON1_OFFSET = MainActivity.getInstance().getResources().getDimension(R.dimen.setting_menu_item_margin_top_2);
		BUTTON2_OFFSET = MainActivity.getInstance().getResources().getDimension(R.dimen.setting_menu_item_margin_top_3);
		BUTTON3_OFFSET = MainActivity.getInstance().getResources().getDimension(R.dimen.setting_menu_item_margin_top_4);
		BUTTON4_OFFSET = MainActivity.getInstance().getResources().getDimension(R.dimen.setting_menu_item_margin_top_5);

		findViewById(R.id.settingsMenuTableLayout).setOnClickListener(this);
		findViewById(R.id.settingsMenuSkinLayout).setOnClickListener(this);
		findViewById(R.id.settingsMenuShapeLayout).setOnClickListener(this);
		findViewById(R.id.settingsMenuSoundLayout).setOnClickListener(this);

		m_backgroundButtonLayout = findViewById(R.id.settingsMenuTableLayout);
		m_button1AnimationY = ObjectAnimator.ofFloat(m_backgroundButtonLayout, "translationY", 0);

		// Duration grows with travel distance at half a millisecond per pixel, e.g. an offset of
		// 100 px plus a height of 50 px gives 150 * 0.5 = 75 ms.
		duration = (BUTTON1_OFFSET + BUTTON_HEIGHT) * 0.5f;
		m_button1AnimationY.setDuration((long)duration);
		m_button1AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

		m_skinButtonLayout = findViewById(R.id.settingsMenuSkinLayout);
		m_button2AnimationY = ObjectAnimator.ofFloat(m_skinButtonLayout, "translationY", 0);

		duration = (BUTTON2_OFFSET + BUTTON_HEIGHT) * 0.5f;
		m_button2AnimationY.setDuration((long)duration);
		m_button2AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

		m_modelButtonLayout = findViewById(R.id.settingsMenuShapeLayout);
		m_button3AnimationY = ObjectAnimator.ofFloat(m_modelButtonLayout, "translationY", 0);

		duration = (BUTTON3_OFFSET + BUTTON_HEIGHT) * 0.5f;
		m_button3AnimationY.setDuration((long)duration);
		m_button3AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

		m_soundButtonLayout = findViewById(R.id.settingsMenuSoundLayout);
		m_button4AnimationY = ObjectAnimator.ofFloat(m_soundButtonLayout, "translationY", 0);

		duration = (BUTTON4_OFFSET + BUTTON_HEIGHT) * 0.5f;
		m_button4AnimationY.setDuration((long)duration);
		m_button4AnimationY.setInterpolator(new AnticipateOvershootInterpolator());
		// Only the fourth animator has a listener, so the view is hidden when that one ends, not
		// when all four have ended.
		m_button4AnimationY.addListener(this);

		// Decoded once here; updateButtons picks one of them according to the sound flag.
		m_soundOnBitmap = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.icon_sound_on);
		m_soundOffBitmap = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.icon_sound_off);

		setExpanded(false, false);

		// Listens to its own layout changes so that an expanded menu can replay its slide-in.
		addOnLayoutChangeListener(this);
	}

	@Override public void onClick(View view)
	{
		int id = view.getId();

		if(id == R.id.settingsMenuTableLayout)
		{
			setExpanded(false, true);
			
			m_mainView.startTableSkinsCarousel();
		}
		else if(id == R.id.settingsMenuSkinLayout)
		{
			setExpanded(false, true);
			
			m_mainView.startTileSkinsCarousel();
		}
		else if(id == R.id.settingsMenuShapeLayout)
		{
			setExpanded(false, true);
			
			m_mainView.startModelsCarousel();
		}
		else if(id == R.id.settingsMenuSoundLayout)
		{
			setExpanded(false, true);

			// Flips the sound flag, saves it, refreshes the icon, then passes the new value to
			// GLESProxy.
			SettingsManager.getInstance().m_soundEnabled = !SettingsManager.getInstance().m_soundEnabled;
			SettingsManager.getInstance().saveSettings();
			
			updateButtons();
			
			GLESProxy.setSoundEnabled(SettingsManager.getInstance().m_soundEnabled);
		}
	}

	@Override public boolean onTouchEvent(MotionEvent motionEvent)
	{
		int action = motionEvent.getAction();

		// A press outside the buttons while expanded closes the menu; the event is consumed either
		// way.
		if(action == MotionEvent.ACTION_DOWN && m_expanded)
		setExpanded(false, true);

		//This is to receive all the MotionEvents in the parent, so the touch on board get blocked
		return true;
	}
	
	public void setExpanded(boolean expanded, boolean animated)
	{
		// Requests for the current state are ignored, so callers that want a replay first switch
		// to the opposite state.
		if(m_expanded == expanded)
		return;

		// Other menus are hidden before this one opens; the null check allows expanding before
		// setMainView has been called.
		if(expanded && m_mainView != null)
		m_mainView.hideMenus();

		m_expanded = expanded;

		if(!animated)
		{
			if(expanded)
			{
				setVisibility(View.VISIBLE);

				m_backgroundButtonLayout.setTranslationY(0);
				m_skinButtonLayout.setTranslationY(0);
				m_modelButtonLayout.setTranslationY(0);
				m_soundButtonLayout.setTranslationY(0);
			}
			else
			{
				setVisibility(View.INVISIBLE);

				m_backgroundButtonLayout.setTranslationY(-(BUTTON1_OFFSET + BUTTON_HEIGHT));
				m_skinButtonLayout.setTranslationY(-(BUTTON2_OFFSET + BUTTON_HEIGHT));
				m_modelButtonLayout.setTranslationY(-(BUTTON3_OFFSET + BUTTON_HEIGHT));
				m_soundButtonLayout.setTranslationY(-(BUTTON4_OFFSET + BUTTON_HEIGHT));
			}
		}
		else
		{
			if(expanded)
			{
				setVisibility(View.VISIBLE);

				// Snapping to the hidden offsets first makes the animations always start from
				// above, even if an earlier animation left the buttons elsewhere.
				m_backgroundButtonLayout.setTranslationY(-(BUTTON1_OFFSET + BUTTON_HEIGHT));
				m_skinButtonLayout.setTranslationY(-(BUTTON2_OFFSET + BUTTON_HEIGHT));
				m_modelButtonLayout.setTranslationY(-(BUTTON3_OFFSET + BUTTON_HEIGHT));
				m_soundButtonLayout.setTranslationY(-(BUTTON4_OFFSET + BUTTON_HEIGHT));

				m_button1AnimationY.setFloatValues(0);
				m_button1AnimationY.start();

				m_button2AnimationY.setFloatValues(0);
				m_button2AnimationY.start();

				m_button3AnimationY.setFloatValues(0);
				m_button3AnimationY.start();

				m_button4AnimationY.setFloatValues(0);
				m_button4AnimationY.start();
			}
			else
			{
				// The view stays visible while the buttons slide up; onAnimationEnd hides it
				// afterwards.
				m_button1AnimationY.setFloatValues(-(BUTTON1_OFFSET + BUTTON_HEIGHT));
				m_button1AnimationY.start();

				m_button2AnimationY.setFloatValues(-(BUTTON2_OFFSET + BUTTON_HEIGHT));
				m_button2AnimationY.start();

				m_button3AnimationY.setFloatValues(-(BUTTON3_OFFSET + BUTTON_HEIGHT));
				m_button3AnimationY.start();

				m_button4AnimationY.setFloatValues(-(BUTTON4_OFFSET + BUTTON_HEIGHT));
				m_button4AnimationY.start();
			}
		}
	}

	/**
	 * Thumbnail sizes come from m_mainView, so this must not run before setMainView.
	 */
	public void updateButtons()
	{
		((ImageView)findViewById(R.id.settingsMenuTableImage)).setImageBitmap(MainActivity.getOptions().getCurrentTableSkinThumbnail(m_mainView.getCarouselMaxSkinThumbnailSize()));
		((ImageView)findViewById(R.id.settingsMenuSkinImage)).setImageBitmap(MainActivity.getOptions().getCurrentTileSkinThumbnail(m_mainView.getCarouselMaxSkinThumbnailSize()));
		((ImageView)findViewById(R.id.settingsMenuShapeImage)).setImageBitmap(MainActivity.getOptions().getCurrentTileModelThumbnail(m_mainView.getCarouselMaxSkinThumbnailSize()));
		
		((ImageView)findViewById(R.id.settingsMenuSoundImage)).setImageBitmap(SettingsManager.getInstance().m_soundEnabled ?m_soundOnBitmap:m_soundOffBitmap);
	}

	@Override public void onLayoutChange(View view,
		int left, int top, int right, int bottom,
		int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Snaps shut and reopens with animation so the buttons slide in again; the first call is
		// needed because setExpanded returns early when the state is unchanged.
		if(m_expanded)
		{
			setExpanded(false, false);
			setExpanded(true, true);
		}
	}

	@Override public void onAnimationEnd(Animator animation)
	{
		// The same animator also runs when expanding, and in that case the view must stay visible.
		if(!m_expanded)
		setVisibility(View.INVISIBLE);
	}

	@Override public void onAnimationCancel(Animator animation)
	{

	}
	
	@Override public void onAnimationRepeat(Animator animation)
	{

	}

	@Override public void onAnimationStart(Animator animation)
	{

	}
	
	public boolean isExpanded()
	{
		return (m_expanded);
	}

	public void setMainView(MainView mainView)
	{
		m_mainView = mainView;
	}

	private Bitmap	m_soundOnBitmap = null;
	private Bitmap	m_soundOffBitmap = null;
}
