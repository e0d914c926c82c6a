/*
 * Holds one work-time booking as date, time and info text, plus a total worked time and a booking
 * flag that are static and thus shared by every instance.
 */
package de.zentedex.workingbuddy.model;

public class WorkTimeBooking {

    private String Date;
    private String Time;
    private String Info;

    private static String TotalWorkedTime;
    private static boolean ExistsBooking;

    public WorkTimeBooking(String date, String time, String info) {
        Date = date;
        Time = time;
        Info = info;
    }

    public String getDate() {
        return Date;
    }

    public String getTime() {
        return Time;
    }

    public String getInfo() {
        return Info;
    }

    public static void setTotalWorkedTime(String value) {
        TotalWorkedTime = value;
    }

    public String getTotalWorkedTime() {
        return TotalWorkedTime;
    }

    public static void setExistsBooking(String value) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text,
        // including null, gives false.
        ExistsBooking = Boolean.valueOf(value);
    }

    public boolean getExistsBooking() {
        return ExistsBooking;
    }
}
