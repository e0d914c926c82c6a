/*
 * Drives the work hours part of the app: the project management screen, the bookings tab with its
 * start/stop button, edit dialog and day and project filters, and the work hours settings with CSV
 * export and import. Helpers read projects and bookings straight from the database as short
 * strings, so each step is checked both on screen and in storage. Settings read by the main screen
 * are stored first, and restartMain then makes the screen pick them up.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkhoursTest extends AppTestCase {

    /**
     * Lists projects as "id name"; getAll can return null, which leaves the result empty here.
     */
    private static List<String> projectNames() {
        List<String> names = new ArrayList<>();
        List<DeleteEditListViewItem> projects = new Project().getAll();
        if (projects != null)
            for (DeleteEditListViewItem project : projects)
                names.add(project.getId() + " " + project.getListViewItemText());
        return names;
    }

    /**
     * Saves the project and reads back the id the database gave it; in a fresh database the first
     * project gets id 1, as the tests below show.
     */
    private static int addProject(String name) {
        Project project = new Project();
        project.setProjectName(name);
        project.writeToDB();
        return project.getProjectIdByName(name);
    }

    /**
     * One "day from-until break projectId" string per booking, e.g. "01.02.2026 08:00-09:30 0 1";
     * a null result from getAll gives an empty list.
     */
    private static List<String> bookings() {
        List<String> rows = new ArrayList<>();
        List<WorkTimeBooking> all = new WorkTimeBooking().getAll();
        if (all != null)
            for (WorkTimeBooking b : all)
                rows.add(b.getDay() + " " + b.getFromTime() + "-" + b.getUntilTime() + " " + b.getBreakTime() + " " + b.getProjectId());
        return rows;
    }

    /** Clicks a row's button in the project list, as the user taps it. */
    private static void clickRowButton(ListView list, int row, int button) {
        // Builds a fresh view of the row through the adapter and clicks the given button in it.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        idle();
    }

    private static void saveProjectDialog(String name) {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.project_name)).setText(name);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void projectsAreAddedRenamedAndDeletedUnlessUsed() {
        startMain();
        WorkhoursPreferenceActivity settingsScreen = start(WorkhoursPreferenceActivity.class);
        clickPreference(settingsScreen, "manage_projects");
        // Robolectric records the started intent without launching the activity, so the test
        // starts the management screen itself.
        assertEquals(ProjectManagementActivity.class.getName(), nextStarted(settingsScreen).getComponent().getClassName());
        ProjectManagementActivity screen = start(ProjectManagementActivity.class);
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.manage_projects_action_bar);

        toolbar.getMenu().performIdentifierAction(1, 0);
        saveProjectDialog("Website");
        toolbar.getMenu().performIdentifierAction(1, 0);
        saveProjectDialog("App");
        toolbar.getMenu().performIdentifierAction(1, 0);
        // An empty name is refused with a toast and adds no row.
        saveProjectDialog("");
        assertEquals("Bitte alle Pflichtfelder ausfüllen!", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) screen.findViewById(R.id.manage_projects_listview);
        // Rows are sorted by name, so App comes before Website even though it was added later.
        assertEquals(List.of("App", "Website"), rowTexts(list));

        clickRowButton(list, 1, R.id.delete_edit_listview_btnedit);
        assertEquals("Website", ((EditText) latestAlert().findViewById(R.id.project_name)).getText().toString());
        // Renaming keeps the id: Website, added first as id 1, becomes "1 Webshop", and deleting
        // App leaves only that one.
        saveProjectDialog("Webshop");
        clickRowButton(list, 0, R.id.delete_edit_listview_btndelete);
        assertEquals(List.of("Webshop"), rowTexts(list));
        assertEquals(List.of("1 Webshop"), projectNames());

        new WorkTimeBooking(inDays(0), "08:00", "09:00", 0, 1).writeToDB();
        // A booking now uses project 1, so deleting it is refused and the project stays.
        clickRowButton(list, 0, R.id.delete_edit_listview_btndelete);
        assertEquals("Das Projekt wird von einer Buchung verwendet und kann nicht gelöscht werden.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1 Webshop"), projectNames());
    }

    private ListView bookingList() {
        return (ListView) main.get().findViewById(R.id.workHours_listview);
    }

    private void pressFab() {
        main.get().findViewById(R.id.workhours_fab).performClick();
        idle();
    }

    /**
     * Sets the newest time picker and confirms it, which fills the field that opened it.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Taps a row in the project list of the newest dialog.
     */
    private static void selectRow(int row) {
        ((ListView) latestAlert().findViewById(R.id.project_dialog_projectname)).performItemClick(null, row, 0);
        idle();
    }

    @Test
    public void bookingsAreStartedEndedEditedFilteredAndDeleted() {
        startMain();
        showTab(2);
        pressFab();
        // The start button opens a booking for today with "--:--" as its end, a 40-minute break
        // and project -1, and the booking shows as the first row.
        List<WorkTimeBooking> open = new WorkTimeBooking().getAll();
        assertEquals(1, open.size());
        assertEquals(inDays(0), open.get(0).getDay());
        assertEquals("--:--", open.get(0).getUntilTime());
        assertEquals(40, open.get(0).getBreakTime());
        assertEquals(-1, open.get(0).getProjectId());
        assertTrue(rowTexts(bookingList()).get(0).contains(open.get(0).getFromTime() + " - --:--"));
        pressFab();
        // A second press ends that booking.
        assertFalse(new WorkTimeBooking().hasOpenBooking());

        int website = addProject("Website");
        Settings settings = settings();
        settings.setIsProjectRelatedWorkTime(true);
        settings.updateDBByID(1);
        // Restarting lets the main screen read project-related booking from the settings.
        restartMain();
        showTab(2);

        // Edit the booking to two days ago, 08:00-09:30, no break, project Website.
        bookingList().performItemClick(null, 0, 0);
        AlertDialog edit = latestAlert();
        edit.findViewById(R.id.booking_date).performClick();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        pickDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH) + 1, twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        edit.findViewById(R.id.booking_from).performClick();
        pickTime(8, 0);
        edit.findViewById(R.id.booking_until).performClick();
        pickTime(9, 30);
        ((EditText) edit.findViewById(R.id.booking_breaktime)).setText("");
        edit.findViewById(R.id.booking_project).performClick();
        // Row 0 is "Kein Projekt" and row 1 is Website.
        selectRow(1);
        assertEquals("Website", ((EditText) edit.findViewById(R.id.booking_project)).getText().toString());
        clickButton(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(inDays(-2) + " 08:00-09:30 0 " + website), bookings());

        // With project-related booking the project is chosen first: once Website, once none. A
        // project filter dismissed before that leaves the filter as it is.
        String projectFilter = text(R.id.workhours_filter_settings_value2);
        toolbarAction(10);
        // Cancelling the project filter dialog leaves its label unchanged, as checked further
        // down.
        latestAlert().cancel();
        idle();
        pressFab();
        ListView choices = (ListView) latestAlert().findViewById(R.id.project_dialog_projectname);
        // With project-related booking on, starting asks for a project first, with a last row for
        // adding one.
        assertEquals(List.of("Kein Projekt", "Website", "Projekt hinzufügen"), rowTexts(choices));
        selectRow(1);
        assertEquals(website, new WorkTimeBooking().getValuesFromOpenBooking().getProjectId());
        assertEquals(projectFilter, text(R.id.workhours_filter_settings_value2));
        // The first press ends the Website booking and the second opens the chooser again.
        pressFab();
        pressFab();
        selectRow(0);
        assertEquals(-1, new WorkTimeBooking().getValuesFromOpenBooking().getProjectId());
        pressFab();

        toolbarAction(20);
        latestAlert().findViewById(R.id.btn_filter_two_days_ago).performClick();
        idle();
        // Two days ago holds only the edited booking, so the sum line shows its 1 h 30 min.
        assertEquals(inDays(-2) + " - " + inDays(-2), text(R.id.workhours_filter_settings_value1));
        assertEquals(1, bookingList().getAdapter().getCount());
        assertTrue(rowTexts(bookingList()).get(0).contains("Projekt: Website\nArbeitszeit: 1 h 30 min  (Pause: 0 min)"));
        assertEquals("Summe: 1 h 30 min", text(R.id.workhours_sum));

        toolbarAction(20);
        latestAlert().findViewById(R.id.btn_filter_today).performClick();
        idle();
        // Today holds the two bookings started through the project chooser; yesterday holds none.
        assertEquals(2, bookingList().getAdapter().getCount());
        toolbarAction(20);
        latestAlert().findViewById(R.id.btn_filter_yesterday).performClick();
        idle();
        assertEquals(0, bookingList().getAdapter().getCount());

        toolbarAction(20);
        AlertDialog filter = latestAlert();
        filter.findViewById(R.id.filter_booking_date_from).performClick();
        pickDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH) + 1, twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        filter.findViewById(R.id.filter_booking_date_until).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        // From two days ago to tomorrow covers all three bookings.
        clickButton(filter, DialogInterface.BUTTON_POSITIVE);
        assertEquals(inDays(-2) + " - " + inDays(1), text(R.id.workhours_filter_settings_value1));
        assertEquals(3, bookingList().getAdapter().getCount());

        toolbarAction(10);
        // The filter list starts with "Alle Projekte" and offers no row for adding a project.
        assertEquals(List.of("Alle Projekte", "Kein Projekt", "Website"),
                rowTexts((ListView) latestAlert().findViewById(R.id.project_dialog_projectname)));
        selectRow(2);
        assertEquals("Website", text(R.id.workhours_filter_settings_value2));
        // Website matches the edited booking and the one started with Website; "Kein Projekt"
        // matches the remaining one.
        assertEquals(2, bookingList().getAdapter().getCount());
        toolbarAction(10);
        selectRow(1);
        assertEquals("Kein Projekt", text(R.id.workhours_filter_settings_value2));
        assertEquals(1, bookingList().getAdapter().getCount());
        toolbarAction(10);
        selectRow(0);
        assertEquals("Alle Projekte", text(R.id.workhours_filter_settings_value2));
        assertEquals(3, bookingList().getAdapter().getCount());

        // A long press on row 0 followed by confirmation deletes that booking from list and
        // database.
        bookingList().getOnItemLongClickListener().onItemLongClick(bookingList(), null, 0, 0);
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, bookingList().getAdapter().getCount());
        assertEquals(2, new WorkTimeBooking().getAll().size());
    }

    private static File exportFile(String name) {
        // The export file lies in the app's folder on external storage.
        return new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/de.zentedex.workingbuddy/" + name);
    }

    /**
     * Builds the expected row text of today's 08:00 to 10:00 Website booking with a 30-minute
     * break; the weekday is the default locale's short name.
     */
    private static String bookingRow(String duration) {
        String day = inDays(0);
        String weekday = "";
        try {
            weekday = new SimpleDateFormat("EEE").format(new SimpleDateFormat("dd.MM.yyyy").parse(day));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
        return weekday + ", " + day + " | 08:00 - 10:00 | Projekt: Website\nArbeitszeit: " + duration + "  (Pause: 30 min)";
    }

    @Test
    public void workhoursSettingsChangeBookingsAndExportAndImportThem() throws Exception {
        startMain();
        WorkhoursPreferenceActivity screen = start(WorkhoursPreferenceActivity.class);
        editPreference(screen, "workhour_break_time", dialog -> ((EditText) dialog.findViewById(android.R.id.edit)).setText("25"));
        editPreference(screen, "workhour_break_time", dialog -> ((EditText) dialog.findViewById(android.R.id.edit)).setText(""));
        // An empty entry is ignored, and the break stays 25.
        assertEquals("25", screen.findPreference("workhour_break_time").getSummary());
        assertEquals(25, settings().getDefaultBreakTime().intValue());
        clickPreference(screen, "project_related_booking");
        assertTrue(settings().getIsProjectRelatedWorkTime());
        clickPreference(screen, "project_related_booking");
        // Two clicks leave project-related booking off again.
        assertFalse(settings().getIsProjectRelatedWorkTime());
        clickPreference(screen, "show_industrial_time");
        assertTrue(settings().getShowWorkTimeIndustrial());

        restartMain();
        showTab(2);
        pressFab();
        // New bookings now start with the 25-minute break.
        assertEquals(25, new WorkTimeBooking().getValuesFromOpenBooking().getBreakTime());
        int website = addProject("Website");
        // The name holds a semicolon, the CSV separator, so the export has to quote it.
        int app = addProject("App; Web");
        new WorkTimeBooking(inDays(0), "11:00", "12:00", 0, app).writeToDB();
        new WorkTimeBooking(inDays(0), "08:00", "10:00", 30, website).writeToDB();
        restartMain();
        showTab(2);
        // 08:00 to 10:00 less 30 minutes is 90 minutes, shown as 1.5 hours in industrial time,
        // with the decimal sign of the default locale.
        assertTrue(rowTexts(bookingList()).contains(bookingRow(String.format("%.2f h", 1.5))));
        // The settings screen opened before the restarts still switches industrial time off.
        clickPreference(screen, "show_industrial_time");
        restartMain();
        showTab(2);
        assertTrue(rowTexts(bookingList()).contains(bookingRow("1 h 30 min")));

        clickPreference(screen, "export_worktime");
        Intent chooser = nextStarted(screen);
        // The export is offered through a chooser whose inner intent attaches the CSV file as a
        // stream.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(exportFile("WorkTime_Export.csv")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        List<String> lines = Files.readAllLines(exportFile("WorkTime_Export.csv").toPath());
        // The header quotes every field, while data rows quote only the project name that holds a
        // semicolon.
        assertEquals("\"Day\";\"FromTime\";\"UntilTime\";\"BreakTime\";\"ProjectName\"", lines.get(0));
        assertEquals(inDays(0) + ";11:00;12:00;0;\"App; Web\"", lines.get(2));
        assertEquals(inDays(0) + ";08:00;10:00;30;Website", lines.get(3));
        // The open booking has "--:--" as its end, a break of 25 and an empty project field.
        assertTrue(lines.get(1).matches(inDays(0) + ";\\d\\d:\\d\\d;--:--;25;"));
        // The header plus three bookings.
        assertEquals(4, lines.size());

        // Import into a database that holds other bookings and projects.
        File csv = new File(screen.getCacheDir(), "mein import.csv");
        // The copy gets a file name with a space.
        Files.copy(exportFile("WorkTime_Export.csv").toPath(), csv.toPath());
        addProject("Alt");
        // Project Alt gets id 3, and a 2020 booking uses it, so four bookings exist before the
        // import.
        new WorkTimeBooking("01.01.2020", "07:00", "08:00", 0, 3).writeToDB();
        File bad = new File(screen.getCacheDir(), "bad.csv");
        // The break field is not a number, so this file must fail.
        Files.write(bad.toPath(), (lines.get(0) + "\r\n01.02.2026;08:00;09:00;keine Zahl;\r\n").getBytes(StandardCharsets.UTF_8));
        importFile(screen, "import_worktime", bad);
        assertEquals("Fehler beim Import", ShadowToast.getTextOfLatestToast());
        // The failed import leaves all four bookings as they were.
        assertEquals(4, bookings().size());

        importFile(screen, "import_worktime", csv);
        assertEquals("Import erfolgreich", ShadowToast.getTextOfLatestToast());
        // A successful import replaces the data: Alt and the 2020 booking are gone, and the
        // projects get new ids, App; Web 1 and Website 2, while the bookings point to them by
        // name.
        assertEquals(List.of("1 App; Web", "2 Website"), projectNames());
        List<String> imported = bookings();
        assertEquals(3, imported.size());
        assertTrue(imported.contains(inDays(0) + " 11:00-12:00 0 1"));
        assertTrue(imported.contains(inDays(0) + " 08:00-10:00 30 2"));
    }
}
