/*
 * Draws one month of the World Cup calendar as a grid of day cells under a row of weekday names.
 * onFinishInflate creates 31 day cells and 7 header cells once. update and updateDayOfWeek then
 * only show, hide, recolour and move those cells with translations computed from the view size,
 * which is why onSizeChanged calls both. The month shown comes from SettingsManager's shared
 * WorldCupCalendar and the highlighted day from its selected date. Tapping an open day writes the
 * selection back, saves settings, notifies the WorldCupDialog given through setWorldCupDialog, and
 * redraws.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class WorldCupCalendarView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Index i holds the cell labelled i + 1; update and onCalendarDayClick both rely on that
     * order.
     */
    private final ArrayList<View> m_dayViews = new ArrayList<>();
    private final ArrayList<View> m_dayOfWeekViews = new ArrayList<>();

    /**
     * Must be set before a day cell can be tapped, since onCalendarDayClick calls it without a
     * null check.
     */
    private WorldCupDialog m_worldCupDialog = null;

    /**
     * Used until onFinishInflate reads the theme colours.
     */
    private int m_textColor = Color.BLACK;
    private int m_textDisabledColor = Color.BLACK;
    private int m_textHolidaysColor = Color.BLACK;

    /**
     * Pixel sizes from dimension resources, 0 until onFinishInflate reads them.
     */
    private float m_dayOfWeekLayoutHeight = 0.0f;
    private float m_dayLayoutWidth = 0.0f;
    private float m_dayLayoutHeight = 0.0f;

    /**
     * Monday-first order. updateDayOfWeek maps Calendar weekday numbers onto these indices and
     * colours indices 5 and 6 as holidays.
     */
    private final int m_dayOfWeekNameStringID[] = {
        R.string.calendar_monday_text,
        R.string.calendar_tuesday_text,
        R.string.calendar_wednesday_text,
        R.string.calendar_thursday_text,
        R.string.calendar_friday_text,
        R.string.calendar_saturday_text,
        R.string.calendar_sunday_text
    };

    public WorldCupCalendarView(Context context) {
        super(context);
    }

    public WorldCupCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorldCupCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In edit mode the view stays empty and keeps the black default colours.
        if (isInEditMode()) {
            return;
        }
        
        m_textColor = MainActivity.getInstance().getResources().getColor(R.color.main_text_color);
        m_textDisabledColor = MainActivity.getInstance().getResources().getColor(R.color.main_text_disabled_color);
        m_textHolidaysColor = MainActivity.getInstance().getResources().getColor(R.color.calendar_holidays_text_color);

        LayoutInflater layoutInflater = (LayoutInflater) MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            // 31 cells cover the longest month; update hides the ones a shorter month does not
            // use.
            for (int i = 0; i < 31; i++) {
                // Inflated without attaching, then added by hand so each cell can also be kept in
                // its list.
                View calendarDayLayout = layoutInflater.inflate(R.layout.world_cup_calendar_day_layout, this, false);

                TextView calendarDayTextView = calendarDayLayout.findViewById(R.id.worldCupCalendarDayTextView);
                calendarDayTextView.setText(String.valueOf(i + 1));

                calendarDayLayout.setOnClickListener(this);

                addView(calendarDayLayout);

                m_dayViews.add(calendarDayLayout);
            }

            for (int i = 0; i < 7; i++) {
                View calendarDayOfWeekLayout = layoutInflater.inflate(R.layout.world_cup_calendar_day_of_week_layout, this, false);

                addView(calendarDayOfWeekLayout);

                m_dayOfWeekViews.add(calendarDayOfWeekLayout);
            }
        }

        m_dayOfWeekLayoutHeight = MainActivity.getInstance().getResources().getDimension(R.dimen.world_cup_calendar_day_of_week_height);
        m_dayLayoutWidth = MainActivity.getInstance().getResources().getDimension(R.dimen.world_cup_calendar_day_width);
        m_dayLayoutHeight = MainActivity.getInstance().getResources().getDimension(R.dimen.world_cup_calendar_day_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Positions depend on width and height, so both rows are laid out again on every size
        // change.
        super.onSizeChanged(w, h, oldw, oldh);

        update();
        updateDayOfWeek();
    }

    @Override
    public void onClick(View v) {
        // Only day cells register this listener; the id check keeps other views out.
        if (v.getId() == R.id.worldCupCalendarDayView) {
            onCalendarDayClick(v);
        }
    }

    public void update() {
        final int w = getWidth();
        final int h = getHeight();

        final WorldCupCalendar currentCalendar = SettingsManager.getInstance().m_worldCupCalendar;
        final int dayOfTheWeekOfFirstDay = currentCalendar.getDayOfWeekOfFirstDayInMonth();

        final int firstDayOfWeek = currentCalendar.getFirstDayOfWeek();

        // Number of blank cells before day 1: if the 1st is a Wednesday (4) and weeks start on
        // Monday (2), (4 + 7 - 2) % 7 = 2.
        final int offsetDaysCount = (dayOfTheWeekOfFirstDay + 7 - firstDayOfWeek) % 7;

        // The selector marks the selected date's day-of-month, only when the browsed month is the
        // selected one. -1 matches no cell.
        int selectedDay = SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.DATE);
        if (!currentCalendar.isSelectedMonth()) {
            selectedDay = -1;
        }

        // Days past worldCupLastDay are shown disabled, without a cup, and cannot be selected.
        final int daysInCurrentMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int worldCupLastDay = daysInCurrentMonth;
        if (currentCalendar.isLastMonth()) {
            worldCupLastDay = currentCalendar.worldCupEndDay();
        }

        // One flag per day up to worldCupLastDay; it is indexed only below that count.
        ArrayList<Boolean> worldCupSolutionsArray = SettingsManager.getInstance().getWorldCupSolutionsArray(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), worldCupLastDay);

        // Seven columns share 7/7.5 of the width and the remaining half cell is split between both
        // sides. A width of 750 gives cells of 100 and a left margin of 25, and each cell is
        // centred in its column.
        final float cellWidth = w / 7.5f;
        final float halfCellWidth = cellWidth * 0.5f;
        final float allCellsWidth = 7.0f * cellWidth;
        final float xOffset = (w - allCellsWidth) * 0.5f;
        final float centeredDayLayoutX = halfCellWidth - (m_dayLayoutWidth * 0.5f);
        final float startXPos = centeredDayLayoutX + xOffset;

        // Six rows fit any month, since at most six blanks plus 31 days reach row 5. 0.2 of a row
        // is left as margin, split above and below, beneath the header.
        final float cellHeight = (h - m_dayOfWeekLayoutHeight) / 6.2f;
        final float halfCellHeight = cellHeight * 0.5f;
        final float allCellsHeight = cellHeight * 6.0f;
        final float yOffset = (h - m_dayOfWeekLayoutHeight - allCellsHeight) * 0.5f;
        final float centeredDayLayoutY = halfCellHeight - (m_dayLayoutHeight * 0.5f);
        float yPos = centeredDayLayoutY + yOffset + m_dayOfWeekLayoutHeight;

        int calendarDayIndex = 0;
        for (int i = 0; i < daysInCurrentMonth; i++) {
            View calendarDayLayout = m_dayViews.get(calendarDayIndex);
            calendarDayLayout.setVisibility(View.VISIBLE);

            TextView calendarDayTextView = calendarDayLayout.findViewById(R.id.worldCupCalendarDayTextView);

            if (calendarDayIndex < worldCupLastDay) {
                calendarDayTextView.setTextColor(m_textColor);
            } else {
                calendarDayTextView.setTextColor(m_textDisabledColor);
            }

            if (calendarDayIndex < worldCupLastDay) {
                calendarDayLayout.findViewById(R.id.worldCupCalendarDayCupImageView).setVisibility(worldCupSolutionsArray.get(calendarDayIndex) ? View.VISIBLE : View.INVISIBLE);
            } else {
                calendarDayLayout.findViewById(R.id.worldCupCalendarDayCupImageView).setVisibility(View.INVISIBLE);
            }

            calendarDayLayout.findViewById(R.id.worldCupCalendarDaySelectorImageView).setVisibility(calendarDayIndex + 1 == selectedDay ? View.VISIBLE : View.INVISIBLE);

            // Blank cells are counted first, so with 2 blanks day 1 lands in column 2, row 0, and
            // day 6 in column 0, row 1.
            int xDayIndex = (calendarDayIndex + offsetDaysCount) % 7;
            int yDayIndex = (calendarDayIndex + offsetDaysCount) / 7;

            float xPos = xDayIndex * cellWidth;

            calendarDayLayout.setTranslationX(startXPos + xPos);
            calendarDayLayout.setTranslationY(yPos + yDayIndex * cellHeight);

            calendarDayIndex++;
        }

        // Continues from the same index and hides the cells past the month's length.
        for (int i = daysInCurrentMonth; i < 31; i++) {
            View calendarDayLayout = m_dayViews.get(calendarDayIndex);

            calendarDayLayout.setVisibility(View.INVISIBLE);

            calendarDayIndex++;
        }
    }

    public void updateDayOfWeek() {
        final int w = getWidth();

        final int firstDayOfWeek = SettingsManager.getInstance().m_worldCupCalendar.getFirstDayOfWeek();

        MainActivity.logMessage("WorldCupCalendarView.updateDayOfWeek() firstDayOfWeek = " + firstDayOfWeek);

        final float cellWidth = w / 7.5f;
        final float halfCellWidth = cellWidth * 0.5f;
        final float allCellsWidth = 7.0f * cellWidth;
        final float xOffset = (w - allCellsWidth) * 0.5f;
        final float centeredDayLayoutX = halfCellWidth - (m_dayLayoutWidth * 0.5f);
        final float startXPos = centeredDayLayoutX + xOffset;

        for (int i = 0; i < 7; i++) {
            View calendarDayOfWeekLayout = m_dayOfWeekViews.get(i);

            TextView calendarDayOfWeekTextView = calendarDayOfWeekLayout.findViewById(R.id.worldCupCalendarDayOfWeekTextView);
            // Maps the column into the Monday-first array. With weeks starting on Monday (2),
            // column 0 gives (0 + 5 + 2) % 7 = 0, Monday; starting on Sunday (1), it gives 6,
            // Sunday.
            int dayIndex = (i + 5 + firstDayOfWeek) % 7;
            calendarDayOfWeekTextView.setText(m_dayOfWeekNameStringID[dayIndex]);
            calendarDayOfWeekTextView.setTextColor(dayIndex < 5 ? m_textColor : m_textHolidaysColor);

            float xPos = i * cellWidth;

            // Only the x position is set; the header's vertical place comes from the layout.
            calendarDayOfWeekLayout.setTranslationX(startXPos + xPos);
        }
    }

    private void onCalendarDayClick(View dayView) {
        WorldCupCalendar currentCalendar = SettingsManager.getInstance().m_worldCupCalendar;

        int daysInCurrentMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int worldCupLastDay = daysInCurrentMonth;
        if (currentCalendar.isLastMonth()) {
            worldCupLastDay = currentCalendar.worldCupEndDay();
        }

        // Searches only open days, so a tap on a disabled day changes nothing but still redraws.
        for (int i = 0; i < worldCupLastDay; i++) {
            if (m_dayViews.get(i) == dayView) {
                // The browsing calendar moves to the tapped day too, and the selected date copies
                // its time from it.
                currentCalendar.set(Calendar.DATE, i + 1);
                SettingsManager.getInstance().m_worldCupSelectedDate.setTime(currentCalendar.getTime());
                SettingsManager.getInstance().saveSettings();

                m_worldCupDialog.onSelectedDateChanged();

                break;
            }
        }

        // Redraws so the selector moves to the new day.
        update();
    }

    public void setWorldCupDialog(WorldCupDialog worldCupDialog) {
        m_worldCupDialog = worldCupDialog;
    }
}
