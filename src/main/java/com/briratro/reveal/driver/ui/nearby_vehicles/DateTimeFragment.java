/*
 * Lets the user pick a date and time within the last 168 hours and hands the result to the host
 * activity in UTC. The pickers come from DatePickerDialog and TimePickerDialog subclasses that are
 * not shown as dialogs here; their widgets are placed in dateTimeMainLayout once the first layout
 * pass gives its width. The two subclasses watch each other. Moving the date to the first or last
 * allowed day resets an out-of-range time to now. Moving the time past now on the last day, or
 * before now on the first day, shifts the date by one day. Done and Back go to
 * DateTimeActionListener, which the host activity must implement.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;

import java.lang.reflect.Field;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

public class DateTimeFragment extends Fragment implements TimePicker.OnTimeChangedListener {
    public static final String TAG = DateTimeFragment.class.getSimpleName();
    public static final String BUNDLE_TITLE_EXTRA = "Bundle.TITLE_EXTRA";
    public static final String BUNDLE_DATE_TIME_EXTRA = "Bundle.DATE_TIME_EXTRA";
    /**
     * The time picker gets 13 of 20 parts of the measured width and the date picker 7; a 1000 px
     * container gives 650 px and 350 px.
     */
    private static final float DATE_TIME_PICKER_WEIGHT_SUM = 20.0f;
    private static final float TIME_PICKER_LAYOUT_WEIGHT = 13.0f;
    private static final float DATE_PICKER_LAYOUT_WEIGHT = 7.0f;
    private static final float SCALE_90_PERCENT = 0.9f;
    /**
     * Extra width in dp added at each side of each picker and cancelled by an equal negative
     * margin; see the layout-params methods.
     */
    private static final int MOVE_DP = 12;
    /**
     * Limit for a preset date from the arguments, counted in whole days by Days.daysBetween.
     */
    private static final int MAX_DAYS_IN_PAST = 7;
    /**
     * 168 hours is 7 days; this sets the earliest moment the date picker allows.
     */
    private static final int MAX_HOURS_IN_PAST = 168;
    /**
     * Passed to the time picker; false gives the 12-hour AM/PM layout.
     */
    private static final boolean IS_24_HOUR_VIEW = false;

    private LinearLayout dateTimeMainLayout;
    private TextView dateTimeTitleSelectTextView;
    private Button doneButton, backButton;
    private CustomDatePickerDialog datePickerDialog;
    private CustomTimePickerDialog timePickerDialog;
    /**
     * Set from the main layout's width in the first global-layout callback; the picker width
     * methods read it, so it is 0 before then.
     */
    private int containerWidth;
    /**
     * Local time used to seed both pickers, chosen in the global-layout callback.
     */
    private DateTime defaultLocalDateTime;

    private DateTimeActionListener dateTimeActionListener;

    /**
     * Reuses the instance already registered under TAG, or else builds one titled with the
     * change-assignment-date string.
     */
    public static DateTimeFragment createAssignmentDateTimeFragment(FragmentManager fragmentManager) {
        DateTimeFragment fragment = (DateTimeFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = DateTimeFragment.newInstance(R.string.change_assignment_date_title);
        }
        return fragment;
    }

    /**
     * Only the title resource id is stored here; onViewCreated also reads BUNDLE_DATE_TIME_EXTRA
     * when a caller has put it in the arguments.
     */
    public static DateTimeFragment newInstance(int titleResId) {
        DateTimeFragment fragment = new DateTimeFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TITLE_EXTRA, titleResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws because the Done and Back click handlers call the listener without a null check.
        if (activity instanceof DateTimeActionListener) {
            dateTimeActionListener = (DateTimeActionListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                    + DateTimeActionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dateTimeActionListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_time, container, false);
        dateTimeMainLayout = view.findViewById(R.id.fragment_date_time_main_layout);
        // The layout is emptied so the pickers added later are its only children; onTimeChanged
        // counts on the date picker being the only child when the time picker arrives.
        dateTimeMainLayout.removeAllViews();
        dateTimeTitleSelectTextView = view.findViewById(R.id.fragment_date_time_title_select_text_view);
        doneButton = view.findViewById(R.id.fragment_date_time_done_button);
        backButton = view.findViewById(R.id.fragment_date_time_back_button);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Picker widths depend on the layout's measured width, which is known only after layout,
        // so the pickers are built in a one-time global-layout callback.
        ViewTreeObserver viewTreeObserver = dateTimeMainLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    containerWidth = dateTimeMainLayout.getWidth();

                    defaultLocalDateTime = DateUtils.getLocalDateTime();
                    if (getArguments() != null) {
                        DateTime extraDate = (DateTime) getArguments().getSerializable(BUNDLE_DATE_TIME_EXTRA);
                        // A preset date is used only if it lies fewer than 7 whole days before
                        // now; a date 8 days back falls back to the current local time. A date
                        // after now gives a negative count and is also accepted.
                        if (extraDate != null && Days.daysBetween(extraDate, DateTime.now()).getDays() < MAX_DAYS_IN_PAST) {
                            defaultLocalDateTime = extraDate.withZone(DateUtils.getLocalTimeZone());
                        }
                        // The title is the string resource id stored by newInstance.
                        dateTimeTitleSelectTextView.setText(getArguments().getInt(BUNDLE_TITLE_EXTRA, 0));
                    }

                    // Skipped when the fragment has no activity, since the dialogs need it as
                    // their context.
                    if (getActivity() != null) {
                        // The date picker is created first. It is added to the layout at once, and
                        // the time dialog's first callback reads datePickerDialog.
                        createDatePicker(defaultLocalDateTime);
                        createTimePicker(defaultLocalDateTime);
                    }

                    // Removed after the first run so later layout passes don't add another set of
                    // pickers.
                    AppUiUtils.removeOnGlobalLayoutListener(dateTimeMainLayout, this);
                }
            });
        }
        // Converts the current picker values to UTC when Done is tapped.
        doneButton.setOnClickListener(view1 -> dateTimeActionListener.onDateTimeDone(getSelectedUtcDateTime()));
        backButton.setOnClickListener(view1 -> dateTimeActionListener.onDateTimeBack());
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // Called from the time dialog's init. While only the date picker is in the layout, the
        // time picker is added after it at 90% scale; later calls find two children and add
        // nothing.
        if (dateTimeMainLayout.getChildCount() < 2) {
            timePicker.setScaleX(SCALE_90_PERCENT);
            timePicker.setScaleY(SCALE_90_PERCENT);
            dateTimeMainLayout.addView(timePicker, getTimePickerLayoutParams());
        }
    }

    private void changeTimePickerAmPmLocale(TimePicker timePicker, int hour) {
        // Looks up the platform's internal amPm view by name, as it has no public id; nothing
        // changes if it is not found.
        int amPmNumberPickerResId = Resources.getSystem().getIdentifier("amPm", "id", "android");
        View amPm = timePicker.findViewById(amPmNumberPickerResId);
        if (amPm != null) {
            // Forces fixed AM/PM labels. A spinner-style picker is set by index, so hour 13
            // selects 1 (PM), and a button-style picker is set by text.
            String[] values = new String[]{"AM", "PM"};
            if (amPm instanceof NumberPicker) {
                NumberPicker numberPicker = (NumberPicker) amPm;
                numberPicker.setDisplayedValues(values);
                numberPicker.setValue(hour < 12 ? 0 : 1);
            } else if (amPm instanceof Button) {
                ((Button) amPm).setText(hour >= 12 ? values[1] : values[0]);
            }
        }
    }

    private LinearLayout.LayoutParams getTimePickerLayoutParams() {
        // The width is the time picker's share plus 12 dp on each side, and the negative margins
        // take those 24 dp back. For example, at 3 px per dp a 650 px share becomes 722 px wide
        // with -36 px margins and still fills 650 px of the row, while its content can spread 36
        // px past each edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getTimePickerWidth() + (2 * AppUiUtils.dpToPx(getActivity(), MOVE_DP)),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = -AppUiUtils.dpToPx(getActivity(), MOVE_DP);
        layoutParams.rightMargin = -AppUiUtils.dpToPx(getActivity(), MOVE_DP);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private LinearLayout.LayoutParams getDatePickerLayoutParams() {
        // Same layout as the time picker, built from the date picker's share.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getDatePickerWidth() + (2 * AppUiUtils.dpToPx(getActivity(), MOVE_DP)),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = -AppUiUtils.dpToPx(getActivity(), MOVE_DP);
        layoutParams.rightMargin = -AppUiUtils.dpToPx(getActivity(), MOVE_DP);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private int getTimePickerWidth() {
        // The cast truncates: a 1001 px container gives 650.65, stored as 650.
        return (int) ((TIME_PICKER_LAYOUT_WEIGHT / DATE_TIME_PICKER_WEIGHT_SUM) * containerWidth);
    }

    private int getDatePickerWidth() {
        return (int) ((DATE_PICKER_LAYOUT_WEIGHT / DATE_TIME_PICKER_WEIGHT_SUM) * containerWidth);
    }

    private void createDatePicker(DateTime defaultLocalDateTime) {
        // The dialog builds and bounds the DatePicker; only that widget is put into this layout,
        // and the dialog itself is not shown here.
        datePickerDialog = new CustomDatePickerDialog(getActivity(), defaultLocalDateTime);
        datePickerDialog.getDatePicker().setScaleX(SCALE_90_PERCENT);
        datePickerDialog.getDatePicker().setScaleY(SCALE_90_PERCENT);
        dateTimeMainLayout.addView(datePickerDialog.getDatePicker(), getDatePickerLayoutParams());
    }

    private void createTimePicker(DateTime defaultLocalDateTime) {
        // Nothing is added to the layout here; the constructor's time update calls back into
        // onTimeChanged, which adds the picker.
        timePickerDialog = new CustomTimePickerDialog(getActivity(), defaultLocalDateTime, IS_24_HOUR_VIEW, this);
    }

    private DateTime getSelectedUtcDateTime() {
        // The same instant, expressed in UTC.
        return getSelectedLocalDateTime().toDateTime(DateTimeZone.UTC);
    }

    private DateTime getSelectedLocalDateTime() {
        DatePicker picker = datePickerDialog.getDatePicker();
        TimePicker timePicker = timePickerDialog.getTimePicker();

        int year = picker.getYear();
        // DatePicker months start at 0 and Joda months at 1, so picker month 2 becomes month 3.
        int month = picker.getMonth() + 1;
        int day = picker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // Starts from the current instant, so the seconds and milliseconds are those of now. The
        // fields are set in the default zone, and withZone then changes only the zone the same
        // instant is shown in.
        return new DateTime()
                .withYear(year)
                .withMonthOfYear(month)
                .withDayOfMonth(day)
                .withHourOfDay(hour)
                .withMinuteOfHour(minute)
                .withZone(DateUtils.getLocalTimeZone());
    }

    private void setDisabledTextViews(ViewGroup viewGroup) {
        // Recurses into every nested group and disables each TextView it finds, including Buttons,
        // since Button extends TextView.
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View child = viewGroup.getChildAt(index);
            if (child instanceof TextView) {
                child.setEnabled(false);
            } else if (child instanceof ViewGroup) {
                setDisabledTextViews(((ViewGroup) child));
            }
        }
    }

    public interface DateTimeActionListener {
        void onDateTimeDone(DateTime selectedDateTime);

        void onDateTimeBack();
    }

    private class CustomDatePickerDialog extends DatePickerDialog {
        /**
         * Bounds fixed in init from the local time when the dialog is built; they don't move while
         * the screen stays open.
         */
        private DateTime maxDateTime;
        private DateTime minDateTime;

        public CustomDatePickerDialog(Context context, int themeResId, LocalDateTime localDateTime) {
            super(context, themeResId, null, localDateTime.getYear(), localDateTime.getMonthOfYear(), localDateTime.getDayOfMonth());
            init();
        }

        public CustomDatePickerDialog(Context context, DateTime localDateTime) {
            // Subtracts 1 because DatePickerDialog takes a 0-based month. The listener is null
            // because the picker's values are read directly.
            super(context, R.style.DateTimeDialogTheme, null, localDateTime.getYear(), localDateTime.getMonthOfYear() - 1, localDateTime.getDayOfMonth());
            init();
        }

        private void init() {
            maxDateTime = DateUtils.getLocalDateTime();
            // The lower bound is exactly 168 hours before the upper one, so the first allowed day
            // is seven days back and its time of day matches now.
            minDateTime = maxDateTime.minusHours(MAX_HOURS_IN_PAST).toDateTime();

            DatePicker datePicker = getDatePicker();
            // Hides the calendar so only the spinners show.
            datePicker.setCalendarViewShown(false);

            datePicker.setMaxDate(maxDateTime.getMillis());
            datePicker.setMinDate(minDateTime.getMillis());

            // Hide the year selector through the picker's private fields
            try {
                // Any failure, including a field value that is not a View, is caught and ignored,
                // and the year stays visible.
                Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    if ("mYearPicker".equals(datePickerField.getName()) || "mYearSpinner".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object yearPicker = datePickerField.get(datePicker);
                        ((View) yearPicker).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onDateChanged(DatePicker datePicker, int newYear, int newMonth, int newDay) {
            super.onDateChanged(datePicker, newYear, newMonth, newDay);
            // newMonth is 0-based here, as the helpers expect. With now at 10:30, choosing today
            // with 11:00 set, or the day seven days back with 09:00 set, resets the time to 10:30.
            if (isFutureDate(newYear, newMonth, newDay) || isBeforeMinDate(newYear, newMonth, newDay)) {
                // set time to now
                timePickerDialog.setTimeToNow();
            }
        }

        private boolean isFutureDate(int newYear, int newMonth, int newDay) {
            // Needs the time dialog, which is created after this one; until it exists the check is
            // false.
            return isMaxDate(newYear, newMonth, newDay) && timePickerDialog != null && timePickerDialog.isAfterCurrentTime();
        }

        private boolean isBeforeMinDate(int newYear, int newMonth, int newDay) {
            return isMinDate(newYear, newMonth, newDay) && timePickerDialog != null && timePickerDialog.isBeforeCurrentTime();
        }

        private boolean isMaxDate(int newYear, int newMonth, int newDay) {
            boolean isMaxDate = false;
            // Adds 1 to the DatePicker's 0-based month to compare it with Joda's 1-based month.
            if (newYear == maxDateTime.getYear() && newMonth + 1 == maxDateTime.getMonthOfYear() && newDay == maxDateTime.getDayOfMonth()) {
                isMaxDate = true;
            }
            return isMaxDate;
        }

        public boolean isMaxDate() {
            DatePicker datePicker = getDatePicker();
            // Passes the picker's raw month; the private overload adds the 1.
            return isMaxDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }

        public void setDateMinus1Day() {
            // Recomputes now minus one day instead of using maxDateTime, so the result follows the
            // clock at call time; the month goes back to 0-based for updateDate.
            DateTime maxDateMinus1 = DateUtils.getLocalDateTime().minusDays(1);
            getDatePicker().updateDate(maxDateMinus1.getYear(), maxDateMinus1.getMonthOfYear() - 1, maxDateMinus1.getDayOfMonth());
        }

        public void setDatePlus1Day() {
            // The second allowed day, counted from the lower bound fixed in init.
            DateTime minDatePlus1 = minDateTime.plusDays(1);
            getDatePicker().updateDate(minDatePlus1.getYear(), minDatePlus1.getMonthOfYear() - 1, minDatePlus1.getDayOfMonth());
        }

        public boolean isMinDate() {
            DatePicker datePicker = getDatePicker();
            return isMinDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }

        private boolean isMinDate(int newYear, int newMonth, int newDay) {
            boolean isMinDate = false;
            if (newYear == minDateTime.getYear() && newMonth + 1 == minDateTime.getMonthOfYear() && newDay == minDateTime.getDayOfMonth()) {
                isMinDate = true;
            }
            return isMinDate;
        }
    }

    /**
     * Built one hour off the given time, so init's updateTime always changes the time. The
     * listener is connected only during init's updateTime, so the fragment only sees that first
     * update.
     */
    private class CustomTimePickerDialog extends TimePickerDialog {
        private TimePicker.OnTimeChangedListener onTimeChangedListener;
        private TimePicker timePicker;

        public CustomTimePickerDialog(Context context, DateTime dateTime, boolean is24HourView, TimePicker.OnTimeChangedListener listener) {
            // (hour + 1) % 24 keeps the start value within 0-23. A default of 23:15 starts the
            // picker at 0:00, and init then moves it to 23:15.
            super(context, R.style.DateTimeDialogTheme, null, (dateTime.getHourOfDay() + 1) % 24, 0, is24HourView);
            init(dateTime, listener);
        }

        private void init(DateTime dateTime, TimePicker.OnTimeChangedListener listener) {
            onTimeChangedListener = listener;
            // This update differs from the constructor's value, so it reaches onTimeChanged while
            // the fragment's listener is set.
            updateTime(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
            onTimeChangedListener = null;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);
            if (onTimeChangedListener != null) {
                onTimeChangedListener.onTimeChanged(view, hourOfDay, minute);
            }
            // The widget is captured only here, and getTimePicker returns this field, so it is
            // null until the first time change. It is stored before the range checks, which read
            // it.
            timePicker = view;
            // On the last allowed day a time after now moves the date back one day; on the first
            // day a time before now moves it forward one day.
            if (isFutureTime()) {
                datePickerDialog.setDateMinus1Day();
            } else if (isBeforeMinTime()) {
                datePickerDialog.setDatePlus1Day();
            }
        }

        private boolean isFutureTime() {
            return isAfterCurrentTime() && datePickerDialog != null && datePickerDialog.isMaxDate();
        }

        private boolean isBeforeMinTime() {
            return isBeforeCurrentTime() && datePickerDialog != null && datePickerDialog.isMinDate();
        }

        public boolean isAfterCurrentTime() {
            DateTime currentTime = DateUtils.getLocalDateTime();
            // Compares only hour and minute and ignores the date. With now at 14:20, 14:25 and
            // 15:00 count as after, but 14:20 does not.
            return (getTimePicker().getCurrentHour() == currentTime.getHourOfDay() && getTimePicker().getCurrentMinute() > currentTime.getMinuteOfHour()
                    || (getTimePicker().getCurrentHour() > currentTime.getHourOfDay()));
        }

        public boolean isBeforeCurrentTime() {
            DateTime currentTime = DateUtils.getLocalDateTime();
            // Mirror of the check above; with now at 14:20, 14:05 and 13:50 count as before.
            return (getTimePicker().getCurrentHour() == currentTime.getHourOfDay() && getTimePicker().getCurrentMinute() < currentTime.getMinuteOfHour())
                    || (getTimePicker().getCurrentHour() < currentTime.getHourOfDay());
        }

        @Override
        public TimePicker getTimePicker() {
            return timePicker;
        }

        public void setTimeToNow() {
            DateTime dateTime = DateUtils.getLocalDateTime();
            // Within the same minute the time is then neither after nor before now, so
            // onTimeChanged normally leaves the date unchanged.
            updateTime(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
        }
    }
}
