/*
 * Builds the dialog for editing one existing work-time booking and fills its fields from that
 * booking. Tapping the date or time fields opens pickers that write formatted text back into the
 * field. The project field behaves in one of three ways, depending on a settings flag and on
 * whether the booking already has a project name. When the flag is on, the field hands off to
 * SelectProjectDialog, which sets the project id on the same booking and reports back through
 * projectSelected. Save copies the field texts into the booking, stores it by its id and then
 * calls observer.DialogSave().
 */
package de.zentedex.workingbuddy.ui.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.WorkTimeBooking;

public class EditWorkTimeDialog extends AlertDialog.Builder implements SelectProjectDialogObserver {
    /**
     * The inflated content view, not a Dialog; every field lookup in the constructor goes through
     * it.
     */
    private View dialog;
    /**
     * Kept as a field so that projectSelected can refresh the shown name after SelectProjectDialog
     * returns.
     */
    private EditText projectEditText;

    public EditWorkTimeDialog(Context context, final EditWorkTimeDialogObserver observer, final WorkTimeBooking booking) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = inflater.inflate(R.layout.dialog_edit_workbooking, null);

        // A final copy of the parameter, because the anonymous listeners below capture it.
        final Context finalContext = context;

        // Settings are filled through setValuesByID(1). getIsProjectRelatedWorkTime then picks one
        // of the three project-field behaviours below.
        Settings set = new Settings();
        set.setValuesByID(1);

        String projectName = booking.getProjectName(booking.getProjectId());

        projectEditText = (EditText)dialog.findViewById(R.id.booking_project);
        projectEditText.setText(projectName);
        // Flag on: the field opens the project chooser. Flag off with no name: the field and its
        // label are hidden. Flag off with a name: the name stays visible, but tapping only shows a
        // toast.
        if (set.getIsProjectRelatedWorkTime()){
            projectEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isFilter is false, so the chooser offers "no project" and an add-project
                    // row. It calls projectSelected on this builder with the same booking, whose
                    // project id it has already changed.
                    SelectProjectDialog dialog = new SelectProjectDialog(finalContext, EditWorkTimeDialog.this, booking, false);
                    dialog.show();
                }
            });
        } else if (TextUtils.isEmpty(projectName) == true){
            projectEditText.setVisibility(View.GONE);
            TextView lbl = (TextView)dialog.findViewById(R.id.booking_project_label);
            lbl.setVisibility(View.GONE);
        } else {
            projectEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(finalContext, finalContext.getString(R.string.project_related_booking_is_disabled), Toast.LENGTH_SHORT).show();
                }
            });
        }

        final EditText breaktimeView = (EditText) dialog.findViewById(R.id.booking_breaktime);
        // Appending an empty string turns the int into text for the EditText.
        breaktimeView.setText(booking.getBreakTime() + "");

        final EditText dayBooking = (EditText) dialog.findViewById(R.id.booking_date);
        dayBooking.setText(booking.getDay());
        dayBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dateDialog = getDatePickerDialog(finalContext, booking.getCurrentDate(), dayBooking);
                dateDialog.show();
            }
        });

        final EditText fromBooking = (EditText) dialog.findViewById(R.id.booking_from);
        fromBooking.setText(booking.getFromTime());
        fromBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 asks the booking for the start time and index 1 for the end time,
                // matching the from and until fields.
                TimePickerDialog fromDialog = getTimePickerDialog(finalContext, booking.getCurrentHour(0), booking.getCurrentMinute(0), fromBooking);
                fromDialog.show();
            }
        });

        final EditText untilBooking = (EditText) dialog.findViewById(R.id.booking_until);
        untilBooking.setText(booking.getUntilTime());
        untilBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog untilDialog = getTimePickerDialog(finalContext, booking.getCurrentHour(1), booking.getCurrentMinute(1), untilBooking);
                untilDialog.show();
            }
        });

        // Forced inverse background is only applied below API 14.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setInverseBackgroundForced(true);
        }

        this.setTitle(context.getString(R.string.edit_workhour));
        this.setView(dialog);

        this.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String from = fromBooking.getText().toString();
                String until = untilBooking.getText().toString();
                String day = dayBooking.getText().toString();
                String breaktime = breaktimeView.getText().toString();

                // The texts are written into the booking object the caller passed in, so the
                // caller's instance changes before the database write.
                booking.setDay(day);
                booking.setFromTime(from);
                booking.setUntilTime(until);

                // An empty break field is stored as 0 rather than parsed.
                if (breaktime.equals("")){
                    booking.setBreakTime(0);
                } else {
                    booking.setBreakTime(Integer.parseInt(breaktime));
                }

                // The booking is stored under its own id before the observer is notified, so
                // DialogSave runs after the data is written.
                booking.updateDBByID(booking.getID());
                observer.DialogSave();

            }
        });

        // Abort only closes the dialog through AlertDialog's default button handling. The observer
        // is not called and the fields are not copied.
        this.setNegativeButton(context.getString(R.string.abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
    }

    /**
     * dayValues is read as year, 1-based month, day. Subtracting one from the month gives the
     * 0-based index that DatePickerDialog expects.
     */
    private DatePickerDialog getDatePickerDialog(Context context, int[] dayValues, final EditText itemToInsert) {
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String newDate = getDateString(year, monthOfYear, dayOfMonth);
                itemToInsert.setText(newDate);
            }
        }, dayValues[0], dayValues[1] - 1, dayValues[2]);
    }

    /**
     * Turns a 0-based month into a 1-based one and zero-pads day and month. For example, (y, 2, 5)
     * gives "05.03." followed by y.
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
     * The final true makes the picker use the 24-hour format, matching the "HH:mm" text that
     * getTimeString builds.
     */
    private TimePickerDialog getTimePickerDialog(Context context, int hour, int minute, final EditText itemToInsert) {
        return new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                String newTime = getTimeString(selectedHour, selectedMinute);
                itemToInsert.setText(newTime);
            }
        }, hour, minute, true);
    }

    /**
     * Zero-pads hour and minute to two digits. For example, (9, 5) gives "09:05" and (14, 30)
     * gives "14:30".
     */
    private String getTimeString(int hourOfDay, int minute) {
        String singleHourFiller = "";
        String singleMinuteFiller = "";

        if (hourOfDay < 10) {
            singleHourFiller = "0";
        }

        if (minute < 10) {
            singleMinuteFiller = "0";
        }

        String newTime = singleHourFiller + hourOfDay + ":" + singleMinuteFiller + minute;

        return newTime;
    }

    /**
     * Reads the name through the booking's project id, which SelectProjectDialog has just set.
     */
    @Override
    public void projectSelected(WorkTimeBooking booking) {
        projectEditText.setText(booking.getProjectName(booking.getProjectId()));
    }
}
