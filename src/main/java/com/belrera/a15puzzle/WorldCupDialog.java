/*
 * Drives a panel that slides in to let the player pick a calendar date and see that date's puzzle.
 * The panel shows the puzzle's size and tile layout, the player's own best time and moves, and
 * world statistics fetched in the background. show() can first reset the shared WorldCupCalendar
 * and selected date held in SettingsManager to today, then calls updateCalendar and updateFields.
 * updateFields asks GLESProxy for the puzzle at the calendar's current date offset and starts
 * loading spinners. onCalendarPuzzleInfoRequestDone fills the size and tiles and asks for world
 * statistics, and onWorldStatisticsReceived fills those values and stops the spinners. Expanding
 * and collapsing move three sub-panels with animators that onFinishInflate creates, so it must run
 * before setExpanded.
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

import java.util.Calendar;

public class WorldCupDialog
      extends       ConstraintLayout
      implements    View.OnClickListener,
                    Animator.AnimatorListener,
                    StatisticsManager.WorldStatisticsRequestListener {

   // Member fields

   private MainView                 m_mainView              = null;
   /**
    * Starts true so that the setExpanded(false, false) call in onFinishInflate passes the equality
    * check and really moves the panels off screen and hides the view.
    */
   private boolean                  m_expanded              = true;
   /**
    * Side length of the current puzzle grid, stored by onCalendarPuzzleInfoRequestDone; it stays 0
    * until a result arrives and is passed unchanged to startNewGame.
    */
   private int                      m_matrixSize            = 0;

   /**
    * The top panel hides by sliding up, the bottom panel by sliding one view width to the left,
    * and the button panel by sliding one view width to the right.
    */
   private View                     m_panelTopLayout        = null;
   private View                     m_panelBottomLayout     = null;
   private View                     m_buttonPanelLayout     = null;
   private WorldCupCalendarView     m_calendarView          = null;
   /**
    * Indexed by Calendar.MONTH, which counts from 0 for January, so the entries must stay in order
    * from January to December.
    */
   private final int[]              m_monthNameStringID     =
   {
      R.string.calendar_january_text,
      R.string.calendar_february_text,
      R.string.calendar_march_text,
      R.string.calendar_april_text,
      R.string.calendar_may_text,
      R.string.calendar_june_text,
      R.string.calendar_july_text,
      R.string.calendar_august_text,
      R.string.calendar_september_text,
      R.string.calendar_october_text,
      R.string.calendar_november_text,
      R.string.calendar_december_text,
   };

   /**
    * Each animator is created once in onFinishInflate and given a new target on every setExpanded
    * call. With a single value, ObjectAnimator starts from the view's current translation, so a
    * reversal partway through carries on from where the panel is.
    */
   private ObjectAnimator           m_panelTopAnimation     = null;
   private ObjectAnimator           m_panelBottomAnimation  = null;
   private ObjectAnimator           m_buttonPanelAnimation  = null;
   /**
    * The accelerating curve is used when hiding and the decelerating curve when showing.
    */
   private final AccelerateInterpolator
                                    m_accelerateInterpolator = new AccelerateInterpolator();
   private final DecelerateInterpolator
                                    m_decelerateInterpolator = new DecelerateInterpolator();

   /**
    * The negative height of the top layout, so hiding moves the top panel up by exactly its own
    * height; it stays 0 until onFinishInflate sets it.
    */
   private float                    HIDDEN_TRANSLATION_Y    = 0.0f;

   /**
    * Shared by both world-best spinners: updateFields starts it and onWorldStatisticsReceived
    * cancels it.
    */
   private Animation                m_progressAnimation     = null;

   // Constructors

   public WorldCupDialog( Context context )
   {
      super( context );
   }

   public WorldCupDialog( Context context, AttributeSet attrs )
   {
      super( context, attrs );
   }

   public WorldCupDialog( Context context, AttributeSet attrs, int defStyleAttr )
   {
      super( context, attrs, defStyleAttr );
   }

   // === WorldCupDialog ====================================================================================================================

   public void setMainView( MainView mainView )
   {
      // May remain null; the start and close handlers check for null before calling it.
      m_mainView = mainView;
   }

   public boolean isExpanded()
   {
      return m_expanded;
   }


   // === ConstraintLayout ====================================================================================================================

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();

      // In the layout editor, setup stops here because the steps below need the MainActivity
      // instance.
      if( isInEditMode() )
         return;

      // For example, a dimension of 120 px gives a hidden top position of translationY -120.
      HIDDEN_TRANSLATION_Y = -MainActivity.getInstance().getResources().getDimension( R.dimen.world_cup_dialog_top_layout_height );

      findViewById( R.id.worldCupDialogArrowLeft ).setOnClickListener( this );
      findViewById( R.id.worldCupDialogArrowRight ).setOnClickListener( this );
      findViewById( R.id.worldCupDialogStartButton ).setOnClickListener( this );
      findViewById( R.id.worldCupDialogCloseButton ).setOnClickListener( this );

      m_panelTopLayout    = findViewById( R.id.worldCupDialogPanelTopLayout );
      m_panelBottomLayout = findViewById( R.id.worldCupDialogPanelBottomLayout );
      m_buttonPanelLayout = findViewById( R.id.worldCupDialogButtonLayout );
      m_calendarView      = findViewById( R.id.worldCupDialogCalendarView );
      // Gives the calendar view a reference back to this dialog.
      m_calendarView.setWorldCupDialog( this );

      m_panelTopAnimation = ObjectAnimator.ofFloat( m_panelTopLayout, "translationY", 0.0f );
      m_panelTopAnimation.setDuration( 500 );
      // The dialog listens to each animator so that onAnimationEnd can hide the whole view once a
      // collapse finishes.
      m_panelTopAnimation.addListener( this );

      m_panelBottomAnimation = ObjectAnimator.ofFloat( m_panelBottomLayout, "translationX", 0.0f );
      m_panelBottomAnimation.setDuration( 500 );
      m_panelBottomAnimation.addListener( this );

      m_buttonPanelAnimation = ObjectAnimator.ofFloat(  m_buttonPanelLayout, "translationX", 0.0f );
      m_buttonPanelAnimation.setDuration( 500 );
      m_buttonPanelAnimation.addListener( this );

      // Loaded once and reused on every updateFields call.
      m_progressAnimation = AnimationUtils.loadAnimation( MainActivity.getInstance(), R.anim.progress_rotation );

      // Starts collapsed with no animation. The view may not be laid out yet, so getWidth() can be
      // 0 here; onSizeChanged applies the side offsets again once the real width is known.
      setExpanded( false, false );
   }

   // === View.OnClickListener ================================================================================================================

   @Override
   public void onClick( View view )
   {
      // Picks the action by view id; a click on any other view does nothing.
      if( view.getId() == R.id.worldCupDialogStartButton )
         onStartButtonPressed();
      else if( view.getId() == R.id.worldCupDialogCloseButton )
         onCloseButtonPressed();
      else if( view.getId() == R.id.worldCupDialogArrowLeft )
         onLeftArrowPressed();
      else if( view.getId() == R.id.worldCupDialogArrowRight )
         onRightArrowPressed();
   }

   // === View ====================================================================================================================

   @Override
   protected void onSizeChanged( int w, int h, int oldw, int oldh )
   {
      super.onSizeChanged( w, h, oldw, oldh );

      // Only a collapsed dialog needs its side panels moved to match the new width. For a width of
      // 1080, the bottom panel goes to -1080 and the button panel to +1080; expanded panels sit at
      // 0 whatever the width.
      if( !m_expanded )
      {
         m_panelBottomLayout.setTranslationX( -getWidth() );
         m_buttonPanelLayout.setTranslationX( getWidth() );
      }
   }

   // === WorldCupDialog ====================================================================================================================

   public void setExpanded( boolean expanded, boolean animated )
   {
      // Returns early when the state is unchanged, so calling show() while already expanded does
      // not restart the animations.
      if( m_expanded == expanded )
         return;

      m_expanded = expanded;

      // Without animation, the final positions and the visibility are applied at once.
      if( !animated )
      {
         if( expanded )
         {
            setVisibility( VISIBLE );
            m_panelTopLayout.setTranslationY( 0 );
            m_panelBottomLayout.setTranslationX( 0 );
            m_buttonPanelLayout.setTranslationX( 0 );
         }
         else
         {
            setVisibility( INVISIBLE );
            m_panelTopLayout.setTranslationY( HIDDEN_TRANSLATION_Y );
            m_panelBottomLayout.setTranslationX( -getWidth() );
            m_buttonPanelLayout.setTranslationX( getWidth() );
         }
      }
      else
      {
         if( expanded )
         {
            // The view is made visible before the slide starts so the panels can be seen moving
            // in.
            setVisibility( VISIBLE );

            m_panelTopAnimation.setFloatValues( 0.0f );
            m_panelTopAnimation.setInterpolator( m_decelerateInterpolator );
            m_panelTopAnimation.start();

            m_panelBottomAnimation.setFloatValues( 0.0f );
            m_panelBottomAnimation.setInterpolator( m_decelerateInterpolator );
            m_panelBottomAnimation.start();

            m_buttonPanelAnimation.setFloatValues( 0.0f );
            m_buttonPanelAnimation.setInterpolator( m_decelerateInterpolator );
            m_buttonPanelAnimation.start();
         }
         else
         {
            // The collapse path does not hide the view here. onAnimationEnd hides it afterwards,
            // but only if m_expanded is still false, so an expand begun in the meantime keeps it
            // visible.
            m_panelTopAnimation.setFloatValues( HIDDEN_TRANSLATION_Y );
            m_panelTopAnimation.setInterpolator( m_accelerateInterpolator );
            m_panelTopAnimation.start();

            m_panelBottomAnimation.setFloatValues( -getWidth() );
            m_panelBottomAnimation.setInterpolator( m_accelerateInterpolator );
            m_panelBottomAnimation.start();

            m_buttonPanelAnimation.setFloatValues( getWidth() );
            m_buttonPanelAnimation.setInterpolator( m_accelerateInterpolator );
            m_buttonPanelAnimation.start();
         }
      }
   }

   public void show( boolean resetToDefaultDate )
   {
      MainActivity.logMessage( "WorldCupDialog.show(" + resetToDefaultDate + ")" );

      // Copies today's date into both the selected date and the calendar's current time, so the
      // calendar opens on today's month.
      if( resetToDefaultDate )
      {
         SettingsManager.getInstance().m_worldCupSelectedDate.setTime(
               SettingsManager.getInstance().m_worldCupTodayDate.getTime() );

         SettingsManager.getInstance().m_worldCupCalendar.setTime(
               SettingsManager.getInstance().m_worldCupTodayDate.getTime() );
      }

      MainActivity.logMessage( "WorldCupDialog.show() SettingsManager.getInstance().m_worldCupCalendar.getTime() = " + SettingsManager.getInstance().m_worldCupCalendar.getTime()  );
      MainActivity.logMessage( "WorldCupDialog.show() SettingsManager.getInstance().m_worldCupSelectedDate.getTime() = " + SettingsManager.getInstance().m_worldCupSelectedDate.getTime()  );
      MainActivity.logMessage( "WorldCupDialog.show() SettingsManager.getInstance().m_worldCupTodayDate.getTime() = " + SettingsManager.getInstance().m_worldCupTodayDate.getTime()  );

      // The month header and calendar view are refreshed before updateFields requests the puzzle
      // for the calendar's current date offset.
      updateCalendar();
      updateFields( true );
      setExpanded( true, true );
   }

   private void onStartButtonPressed()
   {
      // Collapses the dialog, then starts a game of the size last received (0 if no puzzle info
      // has arrived) at the calendar's current date offset.
      setExpanded( false, true );

      if( m_mainView != null )
         m_mainView.startNewGame(
               SettingsManager.GameMode.WorldCup,
               m_matrixSize,
               SettingsManager.getInstance().m_worldCupCalendar.getCurrentDateOffset(),
               false,
               false );
   }

   private void onCloseButtonPressed()
   {
      // Collapses the dialog and lets the main view react to the dialog being closed, if one has
      // been set.
      setExpanded( false, true );

      if( m_mainView != null )
         m_mainView.onWorldCupDialogClosed();
   }

   /**
    * Dims an arrow to 0.38 alpha at either end of the allowed month range. onLeftArrowPressed and
    * onRightArrowPressed refuse to move past those ends, so a dimmed arrow does nothing.
    */
   public void updateCalendar()
   {
      WorldCupCalendar calendar = SettingsManager.getInstance().m_worldCupCalendar;

      findViewById( R.id.worldCupDialogArrowLeft ).setAlpha( calendar.isFirstMonth() ? 0.38f : 1.0f );
      findViewById( R.id.worldCupDialogArrowRight ).setAlpha( calendar.isLastMonth() ? 0.38f : 1.0f );
      ( ( TextView )findViewById( R.id.worldCupDialogMonthText ) ).setText( m_monthNameStringID[ calendar.get( Calendar.MONTH ) ] );
      ( ( TextView )findViewById( R.id.worldCupDialogYearText ) ).setText( String.valueOf( calendar.get( Calendar.YEAR ) ) );

      m_calendarView.update();
   }

   /**
    * Resets the display for the currently chosen date. Personal bests are filled at once, world
    * values are cleared, the players-beaten rows are hidden and the spinners are shown. The rest
    * is filled in by the puzzle-info and statistics callbacks.
    */
   public void updateFields( boolean logDetails )
   {
      if( logDetails )
      {
         MainActivity.logMessage( "WorldCupDialog.updateFields() SettingsManager.getInstance().m_worldCupSelectedDate = " + SettingsManager.getInstance().m_worldCupSelectedDate.getTime() );
         MainActivity.logMessage( "WorldCupDialog.updateFields() SettingsManager.getInstance().m_worldCupCalendar.getCurrentDateOffset() = " + SettingsManager.getInstance().m_worldCupCalendar.getCurrentDateOffset() );
      }

      // Requests the puzzle for the calendar's current date offset;
      // onCalendarPuzzleInfoRequestDone takes the answer.
      GLESProxy.requestCalendarPuzzleInfo( SettingsManager.getInstance().m_worldCupCalendar.getCurrentDateOffset() );

      // A best value of 0 or less means there is no record yet, and an en dash is shown instead.
      float bestTime = StatisticsManager.getInstance().getBestTime( SettingsManager.GameMode.WorldCup, 0 );
      String bestTimeString = bestTime > 0 ? Util.floatTimeToString( null, bestTime ) : "\u2013";

      long bestMoves = StatisticsManager.getInstance().getBestMoves( SettingsManager.GameMode.WorldCup, 0 );
      String bestMovesString = bestMoves > 0 ? String.valueOf( bestMoves ) : "\u2013";

      ( ( TextView )findViewById( R.id.worldCupDialogTimeValue ) ).setText( bestTimeString );
      ( ( TextView )findViewById( R.id.worldCupDialogWorldBestTimeValue ) ).setText( "" );
      findViewById( R.id.worldCupDialogPlayersBeatenTimeText ).setVisibility( View.INVISIBLE );
      findViewById( R.id.worldCupDialogPlayersBeatenTimeValue ).setVisibility( View.INVISIBLE );

      ( ( TextView )findViewById( R.id.worldCupDialogMovesValue ) ).setText( bestMovesString );
      ( ( TextView )findViewById( R.id.worldCupDialogWorldBestMovesValue ) ).setText( "" );
      findViewById( R.id.worldCupDialogPlayersBeatenMovesText ).setVisibility( View.INVISIBLE );
      findViewById( R.id.worldCupDialogPlayersBeatenMovesValue ).setVisibility( View.INVISIBLE );

      findViewById( R.id.worldCupDialogWorldBestTimeProgress ).setVisibility( View.VISIBLE );
      findViewById( R.id.worldCupDialogWorldBestMovesProgress ).setVisibility( View.VISIBLE );
      // The same Animation instance is attached to both spinners, so a single start or cancel
      // drives both.
      findViewById( R.id.worldCupDialogWorldBestTimeProgress ).setAnimation( m_progressAnimation );
      findViewById( R.id.worldCupDialogWorldBestMovesProgress ).setAnimation( m_progressAnimation );

      m_progressAnimation.start();
   }

   public void onSelectedDateChanged()
   {
      // Runs the same refresh as show() but without the detailed logging.
      updateFields( false );
   }

   // === Animator.AnimatorListener ====================================================================================================================

   @Override
   public void onAnimationStart( Animator animation )
   {

   }

   @Override
   public void onAnimationCancel( Animator animation )
   {

   }

   @Override
   public void onAnimationRepeat( Animator animation )
   {

   }

   @Override
   public void onAnimationEnd( Animator animation, boolean isReverse )
   {
      // All three animators report their end here, so the view may be set invisible up to three
      // times in a row; each call sets the same value.
      if( !m_expanded )
         setVisibility( INVISIBLE );
   }

   @Override
   public void onAnimationEnd( Animator animation )
   {
      if( !m_expanded )
         setVisibility( INVISIBLE );
   }

   // === WorldStatisticsRequestListener ====================================================================================================================

   @Override
   public void onWorldStatisticsReceived( StatisticsManager.WorldStatistics worldStatistics )
   {
      MainActivity.logMessage( "WorldCupDialog.onWorldStatisticsReceived: " + worldStatistics );

      // Drops replies for another game mode, or replies whose date in milliseconds differs from
      // the currently selected date, so a late answer for an earlier date cannot overwrite the
      // display. A null reply is not dropped.
      if( ( worldStatistics != null ) &&
          ( ( worldStatistics.m_mode != SettingsManager.GameMode.WorldCup ) ||
            ( worldStatistics.m_worldCupDate != SettingsManager.getInstance().m_worldCupSelectedDate.getTime().getTime() ) ) )
      {
         MainActivity.logMessage( "WorldCupDialog.onWorldStatisticsReceived: statistics.m_mode != SettingsManager.GameMode.WorldCup) || (statistics.m_worldCupDate != SettingsManager.getInstance().m_worldCupSelectedDate.getTime().getTime())" );
         return;
      }

      // A null reply is turned into empty statistics, so the world values show dashes, the
      // players-beaten rows are hidden and the spinners still stop.
      if( worldStatistics == null )
         worldStatistics = new StatisticsManager.WorldStatistics();

      // A world best of zero means no world data, shown as an en dash.
      if( worldStatistics.m_bestTime != 0.0 )
         ( ( TextView )findViewById( R.id.worldCupDialogWorldBestTimeValue ) ).setText( Util.floatTimeToString( null, ( float )worldStatistics.m_bestTime ) );
      else
         ( ( TextView )findViewById( R.id.worldCupDialogWorldBestTimeValue ) ).setText( "\u2013" );

      if( worldStatistics.m_bestMoves != 0 )
         ( ( TextView )findViewById( R.id.worldCupDialogWorldBestMovesValue ) ).setText( String.valueOf( worldStatistics.m_bestMoves ) );
      else
         ( ( TextView )findViewById( R.id.worldCupDialogWorldBestMovesValue ) ).setText( "\u2013" );

      // The players-beaten share is shown only when the reply carries a positive time of the
      // player's own. It is computed from the world best, the world average and that time, and
      // displayed padded with spaces and a percent sign; for example, 42.5 becomes " 42.5% ".
      if( worldStatistics.m_time > 0 )
      {
         float playersBeaten = StatisticsManager.calcPlayersBeaten( worldStatistics.m_bestTime, worldStatistics.m_averageTime, worldStatistics.m_time );
         findViewById( R.id.worldCupDialogPlayersBeatenTimeText ).setVisibility( View.VISIBLE );
         findViewById( R.id.worldCupDialogPlayersBeatenTimeValue ).setVisibility( View.VISIBLE );
         ( ( TextView )findViewById( R.id.worldCupDialogPlayersBeatenTimeValue ) ).setText( " " + String.valueOf( playersBeaten ) + "% " );
      }
      else
      {
         findViewById( R.id.worldCupDialogPlayersBeatenTimeText ).setVisibility( View.INVISIBLE );
         findViewById( R.id.worldCupDialogPlayersBeatenTimeValue ).setVisibility( View.INVISIBLE );
      }

      // The same rule as for time, applied to move counts.
      if( worldStatistics.m_moves > 0 )
      {
         float playersBeaten = StatisticsManager.calcPlayersBeaten( worldStatistics.m_bestMoves, worldStatistics.m_averageMoves, worldStatistics.m_moves );
         findViewById( R.id.worldCupDialogPlayersBeatenMovesText ).setVisibility( View.VISIBLE );
         findViewById( R.id.worldCupDialogPlayersBeatenMovesValue ).setVisibility( View.VISIBLE );
         ( ( TextView )findViewById( R.id.worldCupDialogPlayersBeatenMovesValue ) ).setText( " " + String.valueOf( playersBeaten ) + "% " );
      }
      else
      {
         findViewById( R.id.worldCupDialogPlayersBeatenMovesText ).setVisibility( View.INVISIBLE );
         findViewById( R.id.worldCupDialogPlayersBeatenMovesValue ).setVisibility( View.INVISIBLE );
      }

      // The spinners stop and disappear once values are shown, including after a null reply.
      m_progressAnimation.cancel();
      findViewById( R.id.worldCupDialogWorldBestTimeProgress ).setVisibility( View.INVISIBLE );
      findViewById( R.id.worldCupDialogWorldBestMovesProgress ).setVisibility( View.INVISIBLE );
   }

   // === WorldCupDialog ====================================================================================================================

   public void onCalendarPuzzleInfoRequestDone( int matrixSize, int[] matrix )
   {
      // Takes the grid side length and tile layout for the requested date. The size label shows
      // the tile count, side squared minus one; for example, a side of 4 gives 15.
      MainActivity.logMessage( "WorldCupDialog.onCalendarPuzzleInfoRequestDone matrixSize = " + matrixSize );

      m_matrixSize = matrixSize;

      ( ( TextView )findViewById( R.id.worldCupDialogSizeValue ) ).setText( String.valueOf( m_matrixSize * m_matrixSize - 1 ) );

      // World statistics are requested only after the tiles are filled, because the request needs
      // the matrix size that arrives here.
      fillMatrix( matrix );
      requestWorldStatistics( matrixSize );
   }

   // === PRIVATE ==========================================================================

   private void onLeftArrowPressed()
   {
      WorldCupCalendar calendar = SettingsManager.getInstance().m_worldCupCalendar;

      // Steps back one month only when the calendar is not already at its first allowed month,
      // then redraws the header and calendar.
      if( !calendar.isFirstMonth() )
      {
         calendar.add( Calendar.MONTH, -1 );
         updateCalendar();
      }
   }

   private void onRightArrowPressed()
   {
      WorldCupCalendar calendar = SettingsManager.getInstance().m_worldCupCalendar;

      // Steps forward one month only when the calendar is not already at its last allowed month.
      if( !calendar.isLastMonth() )
      {
         calendar.add( Calendar.MONTH, 1 );
         updateCalendar();
      }
   }

   /**
    * Sends the same personal bests that updateFields displays and registers this dialog as the
    * listener, so the reply reaches onWorldStatisticsReceived.
    */
   private void requestWorldStatistics( int matrixSize )
   {

      StatisticsManager.getInstance().requestWorldStatistics(
            SettingsManager.GameMode.WorldCup,
            matrixSize,
            StatisticsManager.getInstance().getBestTime( SettingsManager.GameMode.WorldCup, 0 ),
            StatisticsManager.getInstance().getBestMoves( SettingsManager.GameMode.WorldCup, 0 ),
            this );
   }

   /**
    * Writes into sixteen fixed text views whatever the matrix size, so the array must hold at
    * least 16 entries. A 0 entry is shown as a blank cell.
    */
   private void fillMatrix( int[] matrix )
   {
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_1 ) ).setText( matrix[ 0] != 0 ? String.valueOf( matrix[ 0 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_2 ) ).setText( matrix[ 1] != 0 ? String.valueOf( matrix[ 1 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_3 ) ).setText( matrix[ 2] != 0 ? String.valueOf( matrix[ 2 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_4 ) ).setText( matrix[ 3] != 0 ? String.valueOf( matrix[ 3 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_5 ) ).setText( matrix[ 4] != 0 ? String.valueOf( matrix[ 4 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_6 ) ).setText( matrix[ 5] != 0 ? String.valueOf( matrix[ 5 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_7 ) ).setText( matrix[ 6] != 0 ? String.valueOf( matrix[ 6 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_8 ) ).setText( matrix[ 7] != 0 ? String.valueOf( matrix[ 7 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_9 ) ).setText( matrix[ 8] != 0 ? String.valueOf( matrix[ 8 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_10 ) ).setText( matrix[ 9] != 0 ? String.valueOf( matrix[ 9 ]  ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_11 ) ).setText( matrix[ 10] != 0 ? String.valueOf( matrix[ 10 ]  ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_12 ) ).setText( matrix[ 11] != 0 ? String.valueOf( matrix[ 11 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_13 ) ).setText( matrix[ 12] != 0 ? String.valueOf( matrix[ 12 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_14 ) ).setText( matrix[ 13] != 0 ? String.valueOf( matrix[ 13 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_15 ) ).setText( matrix[ 14] != 0 ? String.valueOf( matrix[ 14 ] ) : "" );
      ( ( TextView )findViewById( R.id.worldCupDialogMatrixView_16 ) ).setText( matrix[ 15] != 0 ? String.valueOf( matrix[ 15] ) : "" );
   }

}
