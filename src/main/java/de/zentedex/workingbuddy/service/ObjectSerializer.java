/*
 * Turns the text payloads received from the paired device into model objects. Objects are
 * separated by ";,,;" and fields by ";,;", so a payload is split first into objects and then each
 * object into fields. A booking payload may carry a "[Meta]:" object whose fields go into the
 * static totals of WorkTimeBooking instead of the list.
 */
package de.zentedex.workingbuddy.service;

import de.zentedex.workingbuddy.model.Projects;
import de.zentedex.workingbuddy.model.WorkTimeBooking;

import java.util.ArrayList;
import java.util.List;

public class ObjectSerializer {

    private final String itemDelimiter;
    private final String objectDelimiter;

    public ObjectSerializer() {
        this.itemDelimiter = ";,;";
        this.objectDelimiter = ";,,;";
    }

    public List<WorkTimeBooking> getBookingsFromString(String toParse) {

        List<WorkTimeBooking> lstBookings = new ArrayList<>();

        // replace removes every occurrence of the prefix; a payload with nothing after it yields
        // an empty list.
        String bookingsString = toParse.replace("[Bookings]:", "");

        if(!bookingsString.isEmpty()) {

            String[] bookings = bookingsString.split(objectDelimiter);

            fillBookingsList(lstBookings, bookings);
        }

        return lstBookings;
    }

    public List<Projects> getProjectsFromString(String toParse, String collectiveBookingsString) {

        List<Projects> lstProjects = new ArrayList<>();

        String projectsString = toParse.replace("[Projects]:", "");

        if(!projectsString.isEmpty()) {

            String[] projects = projectsString.split(objectDelimiter);

            // Entry with id -1 stands for booking without a project
            lstProjects.add(new Projects("-1", collectiveBookingsString));

            // The -1 entry is added only when some project text was sent, e.g.
            // "[Projects]:3;,;Office" gives the -1 entry named collectiveBookingsString, then
            // project 3 named Office.
            fillProjectsList(lstProjects, projects);
        }

        return lstProjects;
    }

    private void fillBookingsList(List<WorkTimeBooking> lstBookings, String[] bookings) {

        for (String booking : bookings) {

            // The first "[Meta]:" object ends the loop, so objects after it are skipped; e.g.
            // "A;,;B;,;C;,,;[Meta]:7:30;,;true" gives one booking (A, B, C), total "7:30" and flag
            // true.
            if(booking.startsWith("[Meta]:")) {

                setMetaParts("[Meta]:", booking);

                break;
            } else {

                String[] bookingParts = booking.split(itemDelimiter);
                // Each booking needs at least three fields, otherwise indexing throws
                // ArrayIndexOutOfBoundsException; any fields beyond the third are ignored.
                lstBookings.add(new WorkTimeBooking(bookingParts[0], bookingParts[1], bookingParts[2]));
            }
        }
    }

    private void fillProjectsList(List<Projects> lstProjects, String[] projects) {

        for (String project : projects) {

            String[] projectParts = project.split(itemDelimiter);
            lstProjects.add(new Projects(projectParts[0], projectParts[1]));
        }
    }

    private void setMetaParts(String metaDelimiter, String metaPartString) {

        String[] metaParts = metaPartString.replace(metaDelimiter, "").split(itemDelimiter);
        WorkTimeBooking.setTotalWorkedTime(metaParts[0]);
        WorkTimeBooking.setExistsBooking(metaParts[1]);
    }
}
