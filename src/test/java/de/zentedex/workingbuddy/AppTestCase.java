package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Settings;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs the app as its users do: MainActivity first, the other screens started from it. The app
 * keeps its database and context in static fields, so each test closes them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> main;

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    protected MainActivity restartMain() {
        main.pause().stop().destroy();
        return startMain();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** The app's settings as stored now in row 1. */
    protected static Settings settings() {
        Settings settings = new Settings();
        settings.setValuesByID(1);
        return settings;
    }

    /** The date this many days from today, as the app writes it. */
    protected static String inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
    }

    protected String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** Chooses an action of the main screen's toolbar, as a tap on it does. */
    protected void toolbarAction(int id) {
        Toolbar toolbar = (Toolbar) main.get().findViewById(R.id.toolbar);
        main.get().onOptionsItemSelected(toolbar.getMenu().findItem(id));
        idle();
    }

    /** Shows the tab at this position, as a swipe or a tab click does. */
    protected void showTab(int position) {
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(position);
        idle();
    }

    @After
    public void closeApp() {
        if (main != null)
            main.pause().stop().destroy();
        else
            LocalDataAccess.closeDB();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's worker threads to hand their result to the UI thread. */
    protected static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        if (!done.getAsBoolean())
            fail("timed out");
    }

    protected static void clickPreference(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Opens a dialog preference, lets the test fill it and saves it. */
    protected static void editPreference(PreferenceActivity activity, String key, java.util.function.Consumer<Dialog> fill) {
        clickPreference(activity, key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) activity.findPreference(key)).getDialog();
        fill.accept(dialog);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Picks a date in the date picker dialog that is showing; month is 1-based. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills the open task dialog; a null date leaves the date field as it is. */
    protected void fillTask(String name, int[] date, String description) {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.exam_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.exam_room)).setText(description);
        if (date != null) {
            dialog.findViewById(R.id.task_date).performClick();
            pickDate(date[0], date[1], date[2]);
        }
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected void addTask(String name, int[] date, String description) {
        main.get().findViewById(R.id.tasks_fab).performClick();
        fillTask(name, date, description);
    }

    protected static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(viewText(adapter.getView(i, null, list)));
        return rows;
    }

    /** The texts of a view and its children, joined by " | ". */
    protected static String viewText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = viewText(group.getChildAt(i));
                if (!child.isEmpty())
                    text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /** Picks the file in the chooser that the import entry starts. */
    protected static void importFile(PreferenceActivity screen, String key, File file) {
        clickPreference(screen, key);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
