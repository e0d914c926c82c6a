/*
 * Acts as a watch talking to the phone app. It connects its own client, finds the phone node and
 * sends the text commands GetProjects, GetBookings and SetBooking to the phone's listener service.
 * Replies come back as message paths, which the listener drops into a queue that ask reads with a
 * timeout. Tests check the reply text, parse it with ObjectSerializer and check the bookings that
 * SetBooking writes into the database.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import de.zentedex.workingbuddy.model.Projects;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.service.ObjectSerializer;
import de.zentedex.workingbuddy.utilities.wear.WearListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the watch: a node of the stand-in data layer that asks the phone's listener service. */
public class WatchTest extends AppTestCase {
    /**
     * The message listener adds each reply's path here; ask waits on it with a timeout.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private ServiceController<WearListenerService> service;
    private GoogleApiClient watch;
    private String phone;

    @Before
    public void pairWatch() {
        startMain();
        service = Robolectric.buildService(WearListenerService.class).create();
        watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        watch.connect();
        Wearable.MessageApi.addListener(watch, event -> replies.add(event.getPath()));
        // Exactly one connected node is expected, the phone, and its id is the target of every
        // message.
        List<Node> nodes = Wearable.NodeApi.getConnectedNodes(watch).await().getNodes();
        assertEquals(1, nodes.size());
        phone = nodes.get(0).getId();
    }

    @After
    public void unpairWatch() {
        // Runs after each test, so the next test pairs again from scratch.
        watch.disconnect();
        service.destroy();
    }

    /**
     * Sends a command and waits up to 5 seconds for a reply; with none the test fails, naming the
     * command.
     */
    private String ask(String command) throws InterruptedException {
        Wearable.MessageApi.sendMessage(watch, phone, command, null).await();
        String reply = replies.poll(5, TimeUnit.SECONDS);
        assertTrue("no reply to " + command, reply != null);
        return reply;
    }

    /**
     * Stores project-related booking in the settings row with id 1; with it off the phone answers
     * with headers only.
     */
    private static void setProjectRelated(boolean on) {
        Settings settings = settings();
        settings.setIsProjectRelatedWorkTime(on);
        settings.updateDBByID(1);
    }

    @Test
    public void phoneAnswersProjectsAndBookingsAndBooksForTheWatch() throws Exception {
        for (String name : new String[] {"App", "Website"}) {
            Project project = new Project();
            project.setProjectName(name);
            project.writeToDB();
        }
        setProjectRelated(true);
        String projects = ask("GetProjects");
        // After the "[Projects]:" header each project is written as id, ";,;", name and ";,,;".
        assertEquals("[Projects]:1;,;App;,,;2;,;Website;,,;", projects);
        List<Projects> parsed = new ObjectSerializer().getProjectsFromString(projects, "Ohne Projekt");
        // Parsing puts the given "Ohne Projekt" entry in front, so 2 projects give 3 entries and
        // Website lands at index 2.
        assertEquals(3, parsed.size());
        assertEquals(2, parsed.get(2).getId());
        assertEquals("Website", parsed.get(2).getProjectName());

        String today = inDays(0);
        // SetBooking with project id 2 starts an open booking today with a 40-minute break; the
        // test sends it without waiting for a reply.
        Wearable.MessageApi.sendMessage(watch, phone, "SetBooking;2", null).await();
        WorkTimeBooking started = new WorkTimeBooking().getValuesFromOpenBooking();
        assertEquals(today, started.getDay());
        assertEquals(2, started.getProjectId());
        assertEquals(40, started.getBreakTime());

        // 06:00 to 07:30 less the 30-minute break is 60 minutes, "1 h 0 min".
        new WorkTimeBooking(today, "06:00", "07:30", 30, 1).writeToDB();
        String bookings = ask("GetBookings");
        assertTrue(bookings, bookings.startsWith("[Bookings]:"));
        // The reply ends with a meta part holding the day's total and a flag that is true while a
        // booking is open.
        assertTrue(bookings, bookings.endsWith(";,,;[Meta]:1 h 0 min;,;true"));
        List<de.zentedex.workingbuddy.model.WorkTimeBooking> rows = new ObjectSerializer().getBookingsFromString(bookings);
        assertEquals(2, rows.size());
        // The second parsed row holds the closed booking, with project id 1 shown by its name App.
        assertEquals("06:00 - 07:30", rows.get(1).getTime());
        assertEquals("Projekt: App<br>Arbeitszeit: 1 h 0 min  (Pause: 30 min)", rows.get(1).getInfo());
        assertEquals("1 h 0 min", rows.get(0).getTotalWorkedTime());
        assertTrue(rows.get(0).getExistsBooking());

        // The same command again ends the open booking, and the flag turns false.
        Wearable.MessageApi.sendMessage(watch, phone, "SetBooking;2", null).await();
        assertFalse(new WorkTimeBooking().hasOpenBooking());
        assertTrue(ask("GetBookings").endsWith(";,;false"));
    }

    @Test
    public void phoneSendsOnlyHeadersWithoutProjectBookingOrBookings() throws Exception {
        Project project = new Project();
        project.setProjectName("App");
        project.writeToDB();
        setProjectRelated(false);
        // With project-related booking off the phone answers with headers only, though a project
        // exists; the bare bookings header parses to no rows.
        assertEquals("[Projects]:", ask("GetProjects"));
        String bookings = ask("GetBookings");
        assertEquals("[Bookings]:", bookings);
        assertEquals(0, new ObjectSerializer().getBookingsFromString(bookings).size());

        // The app's open screen still saves after the watch's requests.
        showTab(1);
        addTask("Steuer", new int[] {2026, 5, 31}, "Erklärung abgeben");
        assertEquals("Steuer", new Task().getAll().get(0).getName());
    }
}
