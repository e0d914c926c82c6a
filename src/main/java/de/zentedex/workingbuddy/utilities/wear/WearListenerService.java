/*
 * Answers messages from connected wearable nodes, using each message's path as the command.
 * "GetProjects" and "GetBookings" read the local database and send one text reply to every
 * connected node. "SetBooking;<id>" updates or starts today's booking. The GoogleApiClient is
 * built on the first message, asked to connect on each message and disconnected in onDestroy. Each
 * reply starts with a bracketed header, separates fields with ";,;" and ends each record with
 * ";,,;".
 */
package de.zentedex.workingbuddy.utilities.wear;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WearListenerService extends WearableListenerService {

    private GoogleApiClient googleApiClient;

    /**
     * Separates the fields of one record; objectDelimiter ends each record.
     */
    private final String itemDelimiter = ";,;";
    private final String objectDelimiter = ";,,;";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Created on the first message and reused for later messages and for the sending threads.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
        }
        if (!googleApiClient.isConnected())
            googleApiClient.connect();

        String toDo = messageEvent.getPath();

        switch (toDo) {
            case "GetProjects":
                sendProjects();
                break;

            case "GetBookings":
                sendBookings();
                break;

            default:
                break;
        }

        // Checked after the switch because the project id is part of the path: "SetBooking;5"
        // yields 5. A suffix that is not a number makes parseInt throw NumberFormatException.
        if (toDo.startsWith("SetBooking;")) {
            String projectId = toDo.replace("SetBooking;", "");
            setNewBooking(Integer.parseInt(projectId));
        }
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();

        super.onDestroy();
    }

    private void sendProjects() {
        LocalDataAccess.checkDB(this.getApplicationContext());
        Project project = new Project();
        ArrayList<DeleteEditListViewItem> projects = project.getAll();
        Settings settings = new Settings();
        settings.setValuesByID(1);

        // Projects are listed only when settings row 1 enables project-related work time;
        // otherwise only the header is sent. Two projects give, for example,
        // "[Projects]:3;,;Office;,,;4;,;Home;,,;".
        String projectsString = "[Projects]:";
        if (projects != null) {
            if (settings.getIsProjectRelatedWorkTime()) {
                for (DeleteEditListViewItem item : projects)
                    projectsString += item.getId() + itemDelimiter + item.getListViewItemText() + objectDelimiter;
            }
        }

        connectAndSendMessage(projectsString);
    }

    private void sendBookings() {
        Calendar today = Calendar.getInstance();
        String todayString = this.getDateString(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        LocalDataAccess.checkDB(this.getApplicationContext());
        // Both range bounds are today's date string.
        List<WorkTimeBooking> lstBookings = new WorkTimeBooking().getAll(todayString, todayString, -2);
        long workedTime = 0;
        String bookingString;
        boolean endBooking = false;

        // Message format: "[Bookings]:" followed by first;,;second;,;third;,,; for each booking.
        // After that comes "[Meta]:", the total worked time formatted from all millisecond
        // differences, then ;,; and whether any booking is still open. With no bookings, only the
        // header is sent.
        bookingString = "[Bookings]:";
        if (lstBookings != null && (lstBookings.size() > 0)) {
            for (WorkTimeBooking booking : lstBookings) {
                bookingString += booking.getFirst() + itemDelimiter + booking.getSecond() + itemDelimiter + booking.getThird(this.getApplicationContext(), true) + objectDelimiter;
                // Adds up every booking's millisecond difference, and the first booking's
                // getDifferenceString then formats the total. endBooking becomes true once any
                // booking reports an open booking.
                workedTime += booking.getMillisecondDifference();
                if (!endBooking && booking.hasOpenBooking())
                    endBooking = true;
            }
            bookingString += "[Meta]:" + lstBookings.get(0).getDifferenceString(workedTime) + itemDelimiter + endBooking;
        }

        connectAndSendMessage(bookingString);
    }

    /**
     * Runs on a new thread because await() blocks until the node list arrives and until each send
     * finishes. The whole text goes out as the message path with no data bytes, to every node
     * connected at that moment.
     */
    private void connectAndSendMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), message, null).await();
                }
            }
        }).start();
    }

    /**
     * Uses the current day and time. After setStartetBooking(day), if existBooking is true, the
     * current time becomes that booking's until time and the booking is saved by its ID. Otherwise
     * a new booking starts now, with the default break from settings row 1 and the given project.
     */
    private void setNewBooking(int projectId) {
        Calendar cal = Calendar.getInstance();
        String day = getDateString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        String from_until = getTimeString(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        LocalDataAccess.checkDB(this.getApplicationContext());
        WorkTimeBooking booking = new WorkTimeBooking();
        booking.setStartetBooking(day);
        if (booking.existBooking()) {
            booking.setUntilTime(from_until);
            booking.updateDBByID(booking.getID());
        } else {
            Settings settings = new Settings();
            settings.setValuesByID(1);
            WorkTimeBooking newBooking = new WorkTimeBooking(day, from_until);
            newBooking.setBreakTime(settings.getDefaultBreakTime());
            newBooking.setProjectId(projectId);
            newBooking.writeToDB();
        }
    }

    /**
     * The month is Calendar's zero-based value, hence the +1: (2014, 4, 7) gives "07.05.2014".
     */
    private String getDateString(int year, int month, int day) {
        String singleMonthFiller = "";
        if (month + 1 < 10) {
            singleMonthFiller = "0";
        }
        String singleDayFiller = "";
        if (day < 10) {
            singleDayFiller = "0";
        }

        return singleDayFiller + day + "." + singleMonthFiller + (month + 1) + "." + year;
    }

    /**
     * Pads hour and minute to two digits: (9, 5) gives "09:05".
     */
    private String getTimeString(int hour, int minute) {
        String singleHourFiller = "";
        if (hour < 10) {
            singleHourFiller = "0";
        }
        String singleMinuteFiller = "";
        if (minute < 10) {
            singleMinuteFiller = "0";
        }

        return singleHourFiller + hour + ":" + singleMinuteFiller + minute;
    }
}
