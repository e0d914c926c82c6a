/*
 * Lets a settings screen pick a time of day in a 24-hour dialog and stores it as a string.
 * onCreateDialogView builds the picker. onBindDialogView fills it from the hour and minute fields.
 * onDialogClosed reads it back into those fields, but only when the positive button closed it.
 * Minutes are not zero-padded, so 9:05 is stored as "9:5".
 */
package de.zentedex.workingbuddy.ui.utilities;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import de.zentedex.workingbuddy.R;

/**
 * Preference dialog with a 24-hour time picker. On save the change listener gets the time as
 * "hour:minute", e.g. "9:5".
 */
public class TimePickerPreference extends DialogPreference {

    /**
     * The time a dialog shows until setTimePickerTime or a saved dialog changes it, which is
     * 12:00.
     */
    private int hour = 12;
    private int minute = 0;
    /**
     * Set only in onCreateDialogView, so the bind and close callbacks depend on that method having
     * run first.
     */
    private TimePicker timePicker = null;

    public TimePickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPositiveButtonText(ctxt.getString(R.string.save));
        setNegativeButtonText(ctxt.getString(R.string.abort));
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog leaves hour and minute unchanged, so the next dialog shows the last
        // saved or set time.
        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            String time = hour + ":" + minute;
            // The fields have already been updated at this point, even if the listener rejects the
            // value and nothing is persisted.
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    /**
     * Only sets what the next dialog shows; nothing is persisted here.
     */
    public void setTimePickerTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
