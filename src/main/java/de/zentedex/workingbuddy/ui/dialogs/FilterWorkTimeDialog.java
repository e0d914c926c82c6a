/*
 * Builds the dialog for choosing a date range for work-time bookings, with start and end fields
 * and quick-filter buttons. Both dates are kept twice: as Calendar objects that seed the date
 * pickers, and as formatted day.month.year strings that go to the observer. A date picker updates
 * the Calendar first and then the string and field text. Apply reports the current strings through
 * FilterSet. The quick buttons skip Apply: they compute a range, close the dialog and report at
 * once. The project id is handed through unchanged.
 */
package de.zentedex.workingbuddy.ui.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import de.zentedex.workingbuddy.R;

import java.util.Calendar;

public class FilterWorkTimeDialog extends AlertDialog.Builder {
    private View dialog;
    private FilterWorkTimeDialogObserver observer;
    /**
     * These are the caller's Calendar instances, and the pickers change them in place, so the
     * caller's objects also move.
     */
    private Calendar calFrom;
    private Calendar calUntil;
    /**
     * Formatted strings that FilterSet receives. Pickers and quick buttons both overwrite them.
     */
    private String filterFrom;
    private String filterUntil;
    private Context context;
    /**
     * Passed to FilterSet untouched. The dialog never changes it.
     */
    private int projectId;
    /**
     * Only set by the show() override below. performClick dismisses through it, so the dialog must
     * be opened with this class's show().
     */
    private AlertDialog alertDialog;

    public FilterWorkTimeDialog(final Context context, FilterWorkTimeDialogObserver obs, Calendar startdate, Calendar endate, int projectId) {
        super(context);

        this.projectId = projectId;
        this.context = context;
        this.observer = obs;
        this.calFrom = startdate;
        this.calUntil = endate;
        // Calendar.MONTH is 0-based, which matches the month argument of getDateString.
        this.filterFrom = getDateString(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH));
        this.filterUntil = getDateString(calUntil.get(Calendar.YEAR), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.DAY_OF_MONTH));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = inflater.inflate(R.layout.dialog_filter_worktimebookings, null);

        this.setTitle(context.getString(R.string.filter_date));
        this.setView(dialog);

        // This must follow inflation and setView, because the registration methods look up views
        // inside dialog and add the buttons to this builder.
        registerEvents(context);
    }

    @Override
    public AlertDialog show() {
        // Keeps the created dialog so the quick-filter buttons can close it later.
        alertDialog = super.show();
        return alertDialog;
    }

    private void registerEvents(Context context){
        // The two date fields are filled from filterFrom and filterUntil, then Apply/Abort and the
        // quick buttons are attached.
        registerFromEvents();
        registerUntilEvents();
        registerDialogConfirmButtons(context);
        registerQuickFilerButtons();
    }

    private void registerUntilEvents() {
        final EditText until = (EditText) this.dialog.findViewById(R.id.filter_booking_date_until);
        until.setText(filterUntil);
        until.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DatePickerDialog and Calendar both use 0-based months, so values pass straight
                // through with no offset.
                DatePickerDialog dateDialog = new DatePickerDialog(FilterWorkTimeDialog.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // The Calendar is updated before the text, so reopening the picker starts
                        // on the date just chosen.
                        FilterWorkTimeDialog.this.calUntil.set(Calendar.YEAR, year);
                        FilterWorkTimeDialog.this.calUntil.set(Calendar.MONTH, month);
                        FilterWorkTimeDialog.this.calUntil.set(Calendar.DAY_OF_MONTH, day);

                        String filterDate = getDateString(FilterWorkTimeDialog.this.calUntil.get(Calendar.YEAR), FilterWorkTimeDialog.this.calUntil.get(Calendar.MONTH), FilterWorkTimeDialog.this.calUntil.get(Calendar.DAY_OF_MONTH));

                        until.setText(filterDate);
                        filterUntil = filterDate;
                    }
                }, FilterWorkTimeDialog.this.calUntil.get(Calendar.YEAR), FilterWorkTimeDialog.this.calUntil.get(Calendar.MONTH), FilterWorkTimeDialog.this.calUntil.get(Calendar.DAY_OF_MONTH));

                dateDialog.show();
            }
        });
    }

    private void registerFromEvents() {
        final EditText from = (EditText) this.dialog.findViewById(R.id.filter_booking_date_from);
        from.setText(filterFrom);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dateDialog = new DatePickerDialog(FilterWorkTimeDialog.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // Same flow as the end field, but for the start date and calFrom.
                        FilterWorkTimeDialog.this.calFrom.set(Calendar.YEAR, year);
                        FilterWorkTimeDialog.this.calFrom.set(Calendar.MONTH, month);
                        FilterWorkTimeDialog.this.calFrom.set(Calendar.DAY_OF_MONTH, day);

                        String filterDate = getDateString(FilterWorkTimeDialog.this.calFrom.get(Calendar.YEAR), FilterWorkTimeDialog.this.calFrom.get(Calendar.MONTH), FilterWorkTimeDialog.this.calFrom.get(Calendar.DAY_OF_MONTH));

                        from.setText(filterDate);
                        filterFrom = filterDate;
                    }
                }, FilterWorkTimeDialog.this.calFrom.get(Calendar.YEAR), FilterWorkTimeDialog.this.calFrom.get(Calendar.MONTH), FilterWorkTimeDialog.this.calFrom.get(Calendar.DAY_OF_MONTH));

                dateDialog.show();

            }
        });
    }

    private void registerDialogConfirmButtons(Context context) {
        this.setPositiveButton(context.getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reports whatever the strings hold at that moment: the initial dates or the last
                // picker choices.
                observer.FilterSet(filterFrom, filterUntil, projectId);
            }
        });

        // Only closes the dialog; FilterSet is not called.
        this.setNegativeButton(context.getString(R.string.abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }

    private void registerQuickFilerButtons() {
        Button week = (Button)dialog.findViewById(R.id.btn_filter_current_week);
        Button today = (Button)dialog.findViewById(R.id.btn_filter_today);
        Button yesterday = (Button)dialog.findViewById(R.id.btn_filter_yesterday);
        Button twoDays = (Button)dialog.findViewById(R.id.btn_filter_two_days_ago);

        // The range runs from the Monday on or before today to the Sunday on or after today.
        week.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar calendarStart = getWeekStartCalendar();
                Calendar calendarEnd = getWeekEndCalendar();
                performClick(calendarStart, calendarEnd);
            }
        });

        today.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same instance serves as both ends, giving a one-day range.
                Calendar todayCalendar = Calendar.getInstance();
                performClick(todayCalendar, todayCalendar);
            }
        });

        yesterday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar todayCalendar = Calendar.getInstance();
                // Calendar.add rolls across month and year boundaries, so on the first day of a
                // month this gives the previous month's last day.
                todayCalendar.add(Calendar.DATE, -1);
                performClick(todayCalendar, todayCalendar);
            }
        });

        twoDays.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.add(Calendar.DATE, -2);
                performClick(todayCalendar, todayCalendar);
            }
        });
    }

    /**
     * Only the strings change; calFrom and calUntil keep their earlier values. The dialog is
     * dismissed before the observer is called.
     */
    private void performClick(Calendar calendarFrom, Calendar calendarUntil){
        filterFrom = getDateString(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH));
        filterUntil = getDateString(calendarUntil.get(Calendar.YEAR), calendarUntil.get(Calendar.MONTH), calendarUntil.get(Calendar.DAY_OF_MONTH));
        alertDialog.dismiss();
        observer.FilterSet(filterFrom, filterUntil, projectId);
    }

    /**
     * Same formatting as in EditWorkTimeDialog. For example, (y, 11, 31) gives "31.12." followed
     * by y.
     */
    private String getDateString(int year, int monthOfYear, int dayOfMonth) {
        String singleMonthFiller = "";
        String singleDayFiller = "";
        int month = monthOfYear + 1;

        if (month < 10) {
            singleMonthFiller = "0";
        }

        if (dayOfMonth < 10) {
            singleDayFiller = "0";
        }

        String newDate = singleDayFiller + dayOfMonth + "." + singleMonthFiller
                + month + "." + year;
        return newDate;
    }

    /**
     * Steps back one day at a time, 0 to 6 steps. On a Wednesday it steps back 2 days; on a Monday
     * it returns today.
     */
    private Calendar getWeekStartCalendar(){
        Calendar c = Calendar.getInstance();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c;
    }

    /**
     * Steps forward until Sunday. On a Wednesday it moves 4 days; on a Sunday it returns today.
     */
    private Calendar getWeekEndCalendar(){
        Calendar c = Calendar.getInstance();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }
}
