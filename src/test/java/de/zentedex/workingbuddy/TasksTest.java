/*
 * Drives the task tab and the reminder settings through their screens and checks the database,
 * alarm manager and notifications behind them. Tasks are listed by date, edited by a tap and
 * deleted by a long press and confirmation. Turning reminders on schedules one alarm at the chosen
 * time aimed at ReminderService, and a new time replaces it. Turning them off cancels it. When
 * that broadcast arrives with reminders on, the tasks due within the set number of days are
 * counted in one notification and the next day's alarm is set; with reminders off nothing happens.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;
import de.zentedex.workingbuddy.utilities.ReminderService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TasksTest extends AppTestCase {

    private ListView taskList() {
        return (ListView) main.get().findViewById(R.id.reminder_listview);
    }

    @Test
    public void tasksAreAddedEditedAndDeletedInDateOrder() {
        startMain();
        showTab(1);
        // With no tasks the empty-list hint is visible.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.info_reminder).getVisibility());

        // Dates are given as year, month, day with months from 1, so {2026, 5, 31} shows as
        // 31.05.2026.
        addTask("Steuer", new int[] {2026, 5, 31}, "Erklärung abgeben");
        assertEquals("Aufgabe gespeichert", ShadowToast.getTextOfLatestToast());
        addTask("Arzt", new int[] {2026, 4, 2}, "Kontrolle");
        addTask("Auto", new int[] {2026, 4, 20}, "TÜV");
        // Once tasks exist the hint is hidden, and rows sort by date, not by the order they were
        // added.
        assertEquals(View.GONE, main.get().findViewById(R.id.info_reminder).getVisibility());
        assertEquals(List.of("02.04.2026 | Arzt | Kontrolle", "20.04.2026 | Auto | TÜV",
                "31.05.2026 | Steuer | Erklärung abgeben"), rowTexts(taskList()));

        ShadowToast.reset();
        // A task without a name is refused, and so is one without a date; neither reaches the
        // list.
        addTask("", new int[] {2026, 4, 3}, "ohne Namen");
        assertEquals("Name und Datum sind Pflichtfelder!", ShadowToast.getTextOfLatestToast());
        addTask("ohne Datum", null, "");
        assertEquals("Name und Datum sind Pflichtfelder!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, taskList().getAdapter().getCount());

        // Position 1 is the Auto task, and its edit dialog opens filled with its values.
        taskList().performItemClick(null, 1, 0);
        AlertDialog edit = latestAlert();
        assertEquals("Auto", ((EditText) edit.findViewById(R.id.exam_name)).getText().toString());
        assertEquals("20.04.2026", ((EditText) edit.findViewById(R.id.task_date)).getText().toString());
        // Moving its date to 01.06.2026 moves the row to the end.
        fillTask("Auto waschen", new int[] {2026, 6, 1}, "TÜV");
        assertEquals(List.of("02.04.2026 | Arzt | Kontrolle", "31.05.2026 | Steuer | Erklärung abgeben",
                "01.06.2026 | Auto waschen | TÜV"), rowTexts(taskList()));

        // A long press on row 0, the Arzt task, followed by confirmation deletes it from list and
        // database.
        taskList().getOnItemLongClickListener().onItemLongClick(taskList(), null, 0, 0);
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, taskList().getAdapter().getCount());
        // The database list is sorted by date too, so Steuer on 31.05 comes first.
        assertEquals("Steuer", new Task().getAll().get(0).getName());

        // The toolbar action here opens an empty task dialog for a new entry.
        toolbarAction(10);
        assertEquals("", ((EditText) latestAlert().findViewById(R.id.exam_name)).getText().toString());
        assertEquals("Aufgabe", shadowOf(latestAlert()).getTitle().toString());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderSettingsSetReplaceAndCancelTheAlarm() {
        startMain();
        ReminderPreferenceActivity screen = start(ReminderPreferenceActivity.class);
        // The reminder time reads 12:00 before anything was set.
        assertEquals("12:00", screen.findPreference("time_task").getSummary());

        clickPreference(screen, "remind_task");
        // Turning reminders on schedules exactly one alarm.
        assertTrue(settings().getIsRemind());
        assertEquals(1, alarms().getScheduledAlarms().size());

        editPreference(screen, "time_task", dialog -> {
            // The time picker is the first child of the dialog's custom frame.
            TimePicker picker = (TimePicker) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            picker.setCurrentHour(7);
            picker.setCurrentMinute(5);
        });
        assertEquals("07:05", screen.findPreference("time_task").getSummary());
        assertEquals(7, settings().getRemindHour());
        assertEquals(5, settings().getRemindMinute());
        // The new time replaces the alarm instead of adding a second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("07:05:00", new SimpleDateFormat("HH:mm:ss").format(alarm.getTime()));
        // The alarm's pending intent targets ReminderService.
        assertEquals(ReminderService.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        editPreference(screen, "daysbefore_taks", dialog -> ((EditText) dialog.findViewById(android.R.id.edit)).setText("3"));
        assertEquals("3", screen.findPreference("daysbefore_taks").getSummary());
        // An empty entry is ignored: both the summary and the stored value stay 3.
        editPreference(screen, "daysbefore_taks", dialog -> ((EditText) dialog.findViewById(android.R.id.edit)).setText(""));
        assertEquals("3", screen.findPreference("daysbefore_taks").getSummary());
        assertEquals(3, settings().getRemindDaysBefore());

        clickPreference(screen, "remind_task");
        assertEquals(false, settings().getIsRemind());
        // Turning reminders off cancels the alarm; turning them on again reschedules it at the
        // stored 07:05.
        assertEquals(0, alarms().getScheduledAlarms().size());
        clickPreference(screen, "remind_task");
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarm.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("07:05:00", new SimpleDateFormat("HH:mm:ss").format(alarm.getTime()));
    }

    /**
     * Writes tasks due today, in 3 days, in 30 days and yesterday. It sets the reminder to the
     * current hour at minute 30, looking 7 days ahead, then sends the broadcast straight to
     * ReminderService and lets queued work run.
     */
    private void deliverAlarm(boolean remind) {
        startMain();
        for (int days : new int[] {0, 3, 30, -1})
            new Task("Beschreibung", inDays(days), "Aufgabe " + days).writeToDB();
        Settings settings = settings();
        settings.setRemind(remind);
        settings.setRemindHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        settings.setRemindMinute(30);
        settings.setRemindDaysBefore(7);
        settings.updateDBByID(1);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, ReminderService.class));
        idle();
    }

    @Test
    public void reminderAlarmCountsTheTasksDueSoonAndSetsTomorrowsAlarm() {
        deliverAlarm(true);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Of the four tasks only today's and the one in 3 days fall inside the 7 days; yesterday's
        // and the one in 30 days are not counted.
        assertEquals("Es stehen 2 Aufgaben an.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // The next alarm is set for tomorrow at the stored minute 30.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
        assertEquals(30, alarm.get(Calendar.MINUTE));
    }

    @Test
    public void reminderAlarmDoesNothingWhenRemindersAreOff() {
        deliverAlarm(false);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // With reminders off nothing is posted and no alarm is scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
