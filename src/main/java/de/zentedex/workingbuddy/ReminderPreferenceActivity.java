/*
 * Edits the reminder settings stored in the Settings row with ID 1: an on/off checkbox, a time of
 * day and a number of days before. Each listener updates the shared Settings object, saves the
 * whole row and refreshes the summary text. The checkbox and time listeners then call
 * setBroadCastReceiver. That method reloads the row and uses the saved remind flag, plus whether a
 * matching PendingIntent already exists, to cancel the alarm, schedule a new one, or both. The
 * alarm is a single RTC_WAKEUP broadcast to ReminderService at the stored hour and minute of the
 * current day.
 */
package de.zentedex.workingbuddy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.ui.utilities.TimePickerPreference;
import de.zentedex.workingbuddy.utilities.ReminderService;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class ReminderPreferenceActivity extends PreferenceActivity {
    private Toolbar ActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tasks_prefs);

        // Datenbank Initialisieren
        LocalDataAccess.checkDB(this);
        final Settings settings = new Settings();
        settings.setValuesByID(1);

        final CheckBoxPreference remind = (CheckBoxPreference)findPreference("remind_task");
        final TimePickerPreference reminderTime = (TimePickerPreference)findPreference("time_task");
        // The keys must match tasks_prefs exactly as written, including daysbefore_taks.
        final EditTextPreference daysRemind = (EditTextPreference) findPreference("daysbefore_taks");

        // Einstellungen laden
        remind.setChecked(settings.getIsRemind());
        reminderTime.setSummary(settings.getRemindTime());
        reminderTime.setTimePickerTime(settings.getRemindHour(), settings.getRemindMinute());

        daysRemind.setDefaultValue(settings.getRemindDaysBefore());
        // The summary shows the stored number of days; the empty-string concatenation turns the
        // number into a String.
        daysRemind.setSummary("" + settings.getRemindDaysBefore());

        remind.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener returns false, so the framework does not apply the value. The
                // checkbox is set here, and the flag is saved before the alarm is updated.
                remind.setChecked(Boolean.parseBoolean(newValue.toString()));
                settings.setRemind(Boolean.parseBoolean(newValue.toString()));
                LocalDataAccess.checkDB(ReminderPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll
                // With false, a toggle only adds a missing alarm or removes an existing one and
                // does not replace an alarm that is set. The save above must come first, because
                // setBroadCastReceiver reads the flag back from the database.
                ReminderPreferenceActivity.this.setBroadCastReceiver(false);

                return false;
            }
        });

        reminderTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String time = "";
                // newValue is expected as hour and minute separated by a colon. Each part is
                // padded to two digits for the summary, so "7:5" becomes "07:05".
                String[] timeSplit = newValue.toString().split(":");

                // beide String haben eine 0,0 Form, damit dort immer 00 steht...

                if (timeSplit[0].length() < 2)
                    time += "0" + timeSplit[0] + ":";
                else
                    time += timeSplit[0] + ":";

                if (timeSplit[1].length() < 2)
                    time += "0" + timeSplit[1];
                else
                    time += timeSplit[1];

                // Only the summary shows the padded form.
                reminderTime.setSummary(time);

                // Dateneinträge

                settings.setRemindHour(Integer.parseInt(timeSplit[0]));
                settings.setRemindMinute(Integer.parseInt(timeSplit[1]));

                LocalDataAccess.checkDB(ReminderPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                // With true, if reminders are on, an existing alarm is cancelled and a new one is
                // set for the new time. If reminders are off, nothing is scheduled.
                ReminderPreferenceActivity.this.setBroadCastReceiver(true);

                return false;
            }
        });

        daysRemind.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // An empty entry is ignored, leaving the stored days and the summary unchanged.
                if (!TextUtils.isEmpty(newValue.toString())) {
                    daysRemind.setSummary(newValue.toString());

                    // parseInt turns the entered text into the stored day count, so "3" becomes 3.
                    int daysBefore = Integer.parseInt(newValue.toString());

                    settings.setRemindDaysBefore(daysBefore);
                    LocalDataAccess.checkDB(ReminderPreferenceActivity.this);
                    settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll
                }

                return false;
            }
        });
    }

    /**
     * Brings the alarm in line with the saved settings. newAlarm is true when the time was changed
     * and false when only the remind flag was toggled.
     */
    private void setBroadCastReceiver(boolean newAlarm) {
        // Starts as true and is cleared below when a lookup with FLAG_NO_CREATE finds no
        // PendingIntent for ReminderService with request code 0.
        boolean alarmExists = true;
        // Reads a fresh Settings object, not the activity's copy, so the values just saved by
        // updateDBByID are the ones used.
        Settings settings = new Settings();
        settings.setValuesByID(1);

        // Alarm Manager aktualisieren, wenn eine Änderung geschehen ist!

        // sehen ob ein solcher Alarm bereits existiert
        if (PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(getApplicationContext(), ReminderService.class),
                PendingIntent.FLAG_NO_CREATE) == null)
        {
            alarmExists = false;
        }

        // Worked cases: toggling on with no alarm only schedules, and toggling off with an alarm
        // only cancels. A time change while reminders are on cancels and reschedules. A time
        // change while they are off does nothing.
        boolean shouldAlarm = settings.getIsRemind();

        // prüfen ob ein Alarm stattfinden soll oder nicht
        if ((alarmExists && !shouldAlarm) || (newAlarm && shouldAlarm))
        {
            // Uses the same intent and request code 0 as the lookup, so FLAG_CANCEL_CURRENT acts
            // on that same PendingIntent.
            Intent intent = new Intent(getApplicationContext(), ReminderService.class);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Both the alarm and the PendingIntent itself are cancelled, so a later FLAG_NO_CREATE
            // lookup returns null and alarmExists reads false.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        if ((!alarmExists && shouldAlarm) || (newAlarm && shouldAlarm))
        {
            // Uses today's date with the stored hour and minute. Seconds are zeroed, but
            // milliseconds keep their current value. A time already past today, such as 07:00 set
            // at 09:30, is handed on unchanged.
            Calendar myAlarmDate = Calendar.getInstance();

            myAlarmDate.set(Calendar.HOUR_OF_DAY, settings.getRemindHour());
            myAlarmDate.set(Calendar.MINUTE, settings.getRemindMinute());
            myAlarmDate.set(Calendar.SECOND, 0);

            Intent intent = new Intent(getApplicationContext(), ReminderService.class);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Schedules one RTC_WAKEUP alarm at that wall-clock time; nothing here repeats it.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    myAlarmDate.getTimeInMillis(),
                    pendingIntent
            );
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Same wrapping as the other settings screens: settings_activity holds the toolbar, and
        // the requested layout is placed inside settings_content_wrapper.
        ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);

        ActionBar = (Toolbar)contentView.findViewById(R.id.settings_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.reminder_settings));
        ActionBar.setTitleTextColor(getResources().getColor(R.color.white));
        ActionBar.setNavigationIcon(R.drawable.action_back_screen_24);
        ActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderPreferenceActivity.this.finish();
            }
        });

        ViewGroup contentWrapper = (ViewGroup)contentView.findViewById(R.id.settings_content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
        getWindow().setContentView(contentView);
    }
}
