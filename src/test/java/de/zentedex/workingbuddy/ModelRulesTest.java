/*
 * Checks model rules directly against the database of the started app. It covers how a booking
 * turns times and break into a signed duration text, how booking queries filter by day range and
 * project, and how a task splits its date. It also checks which stored app versions make the next
 * start change the data. Each test calls startMain before touching a model, and setSettings stores
 * settings changes before they are read.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;
import de.zentedex.workingbuddy.models.WorkTimeBooking;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class ModelRulesTest extends AppTestCase {

    /**
     * Writes both values into the settings row with id 1, where later reads and app starts find
     * them.
     */
    private static void setSettings(boolean industrial, int appVersion) {
        Settings settings = settings();
        settings.setShowWorkTimeIndustrial(industrial);
        settings.setAppVersion(appVersion);
        settings.updateDBByID(1);
    }

    @Test
    public void durationsCarryTheSignAndTheBreak() {
        startMain();
        WorkTimeBooking booking = new WorkTimeBooking("01.02.2026", "08:00", "10:00", 30, -1);
        // 08:00 to 10:00 is 120 minutes; less the 30-minute break that gives 90 minutes, or
        // 5,400,000 ms.
        assertEquals(90 * 60000, booking.getMillisecondDifference());
        assertEquals("1 h 30 min", booking.getDifferenceString(booking.getMillisecondDifference()));
        assertEquals("-1 h 30 min", booking.getDifferenceString(-90 * 60000));
        // The minus sign stays even when the hour part is zero.
        assertEquals("-0 h 30 min", booking.getDifferenceString(-30 * 60000));
        // A booking made only from a day and a start time counts as zero.
        assertEquals(0, new WorkTimeBooking("01.02.2026", "08:00").getMillisecondDifference());

        setSettings(true, 140);
        WorkTimeBooking decimal = new WorkTimeBooking();
        // With industrial time on, 90 minutes is written as 1.5 hours; String.format uses the
        // default locale, so the expectation follows its decimal sign.
        assertEquals(String.format("%.2f h", 1.5), decimal.getDifferenceString(90 * 60000));
        assertEquals(String.format("-%.2f h", 0.5), decimal.getDifferenceString(-30 * 60000));
    }

    @Test
    public void getAllFiltersByDayRangeAndProject() {
        startMain();
        new WorkTimeBooking("31.01.2026", "08:00", "09:00", 0, -1).writeToDB();
        new WorkTimeBooking("01.02.2026", "08:00", "09:00", 0, 4).writeToDB();
        new WorkTimeBooking("01.02.2026", "10:00", "11:00", 0, -1).writeToDB();
        new WorkTimeBooking("01.03.2025", "08:00", "09:00", 0, 4).writeToDB();
        WorkTimeBooking all = new WorkTimeBooking();
        // Project -2 takes every project, -1 only bookings without one, and any other value that
        // project id.
        List<WorkTimeBooking> february = all.getAll("01.02.2026", "28.02.2026", -2);
        assertEquals(2, february.size());
        // On the same day the 10:00 booking comes before the 08:00 one.
        assertEquals("10:00", february.get(0).getFromTime());
        assertEquals(1, all.getAll("01.02.2026", "28.02.2026", 4).size());
        assertEquals(1, all.getAll("01.02.2026", "28.02.2026", -1).size());
        assertEquals(4, all.getAll("01.01.2025", "31.12.2026", -2).size());
        // A range without bookings yields null, not an empty list.
        assertNull(all.getAll("01.01.2027", "31.12.2027", -2));
    }

    @Test
    public void taskDatePartsFallBackToThisYear() {
        startMain();
        Task task = new Task("", "07.03.2026", "");
        // The parts come as year, month, day, with months counted from 1.
        assertArrayEquals(new int[] {2026, 3, 7}, task.getCurrentDate());
        assertEquals(3, task.getDateMonth());
        // A date without a year takes the current one.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), new Task("", "07.03", "").getDateYear());
    }

    @Test
    public void databaseUpdatesRunTheStepsAboveTheStoredVersion() {
        startMain();
        new WorkTimeBooking("01.02.2026", "08:00", "09:00", 0, 4).writeToDB();
        new Task("Beschreibung", "01.02.2026", "Name").writeToDB();
        setSettings(false, 140);
        // Clears earlier toasts so the null check sees only what this restart shows.
        ShadowToast.reset();
        restartMain();
        assertNull(ShadowToast.getTextOfLatestToast());
        // With stored version 140 the restart shows no toast and keeps the project id.
        assertEquals(4, new WorkTimeBooking().getAll().get(0).getProjectId());

        setSettings(false, 130);
        restartMain();
        assertEquals("DB Updated!", ShadowToast.getTextOfLatestToast());
        // From 130 the restart sets the booking's project to -1 and keeps the task.
        assertEquals(-1, new WorkTimeBooking().getAll().get(0).getProjectId());
        assertEquals(1, new Task().getAll().size());

        setSettings(false, 101);
        restartMain();
        // From 101 both tables end up empty, and the stored version is raised to 140.
        assertNull(new Task().getAll());
        assertNull(new WorkTimeBooking().getAll());
        assertEquals(140, settings().getAppVersion());
    }
}
