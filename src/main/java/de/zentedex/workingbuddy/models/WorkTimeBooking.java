/*
 * Holds one work-time booking (a day as dd.MM.yyyy, from and until times as HH:mm, break minutes
 * and a project id) and reads bookings through the inherited getAllRows and getAllWithCondition
 * queries. Each constructor reads settings row 1 once to decide whether durations are shown as
 * decimal hours. An open booking carries the "--:--" placeholder as its until time, and
 * hasOpenBooking, getValuesFromOpenBooking and setStartetBooking find it by that exact text.
 * getFirst, getSecond and getThird build the list-row text. getThird works out the worked time
 * through getDifferenceString and uses the current time while a booking is still open.
 */
package de.zentedex.workingbuddy.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.zentedex.workingbuddy.MainActivity;
import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.ui.listviews.ListViewItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkTimeBooking extends LocalDataAccess implements ListViewItem {
    protected int id;
    protected String Day;
    protected String FromTime;
    protected String UntilTime;
    protected int BreakTime;
    protected int ProjectId;
    /**
     * The open-booking queries match UntilTime against this exact text, so rows stored with a
     * different marker would no longer be found as open.
     */
    public static String pLACEHOLDER_NO_TIME = "--:--";
    protected String projectName;

    /**
     * Fixed at construction from settings row 1, so a changed setting only affects objects created
     * afterwards.
     */
    private final boolean isIndustrialTime;

    /**
     * Day stays null here, so existBooking is false until setStartetBooking finds a row or setDay
     * is called.
     */
    public WorkTimeBooking() {
        Settings s = new Settings();
        s.setValuesByID(1);
        isIndustrialTime = s.getShowWorkTimeIndustrial();
    }

    /**
     * Starting a booking: the until time gets the placeholder, so the queries treat the booking as
     * open.
     */
    public WorkTimeBooking(String Day, String FromTime) {
        this.Day = Day;
        this.FromTime = FromTime;
        this.UntilTime =  pLACEHOLDER_NO_TIME;

        Settings s = new Settings();
        s.setValuesByID(1);
        isIndustrialTime = s.getShowWorkTimeIndustrial();
    }

    public WorkTimeBooking(String Day, String FromTime, String UntilTime, int BreakTime, int ProjectId) {
        this.Day = Day;
        this.FromTime = FromTime;
        this.UntilTime = UntilTime;
        this.BreakTime = BreakTime;
        this.ProjectId = ProjectId;

        Settings s = new Settings();
        s.setValuesByID(1);
        isIndustrialTime = s.getShowWorkTimeIndustrial();
    }

    /**
     * Only Day is checked. setStartetBooking leaves the fields untouched when nothing matches, so
     * this is how callers tell whether it loaded a row.
     */
    public boolean existBooking() {
        if (this.Day == null) {
            return false;
        }
        return true;
    }

    @Override
    public String getFirst() {
        String dayOfWeekStr = "";
        try {
            // "EEE" gives the weekday abbreviation in the default locale. If Day fails to parse,
            // the prefix stays empty and the text is ", " followed by Day.
            SimpleDateFormat parseFormat = new SimpleDateFormat("EEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            Date returnDate = dateFormat.parse(Day);

            dayOfWeekStr = parseFormat.format(returnDate);
        } catch ( ParseException ex) {
            ex.printStackTrace();
        }

        return dayOfWeekStr + ", " + Day;
    }

    @Override
    public String getSecond() {
        return FromTime + " - " + UntilTime;
    }

    @Override
    public String getThird() {
        return getThird(MainActivity.getAppContext(), false);
    }

    /**
     * forWear only changes the line break between the project line and the hours line.
     */
    public String getThird(Context context, boolean forWear) {
        String returnValue = "";
        // A negative project id means no project, so the project line is left out.
        if (ProjectId >= 0) {
            returnValue = context.getResources().getString(R.string.project) + ": " + getProjectName(ProjectId);
            if (forWear) {
                //HTML line break for wear output
                returnValue += "<br>";
            } else {
                returnValue += System.getProperty("line.separator");
            }
        }

        //until time may not be set. use actual time instead
        String UntilTimeToUse;
        // With no end time yet, the span runs up to now and the label changes to the "until"
        // wording.
        if (UntilTime == null || UntilTime.equals(pLACEHOLDER_NO_TIME)) {
            UntilTimeToUse = getCurrentTimeString();
            returnValue += context.getResources().getString(R.string.workhours_until) + ": ";
        } else {
            UntilTimeToUse = UntilTime;
            returnValue += context.getResources().getString(R.string.workhours)+ ": ";
        }

        long difference = 0;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Date date1 = timeFormat.parse(FromTime);
            Date date2 = timeFormat.parse(UntilTimeToUse);

            // Both times parse onto the same day, so a span past midnight (22:00 to 01:00) comes
            // out negative. The break is minutes turned into ms (30 min = 1,800,000). On a parse
            // failure difference stays 0.
            difference = date2.getTime() - date1.getTime() - (BreakTime*60*1000);

        } catch ( ParseException ex ) {
        }

        return returnValue + getDifferenceString(difference) + "  (" + context.getResources().getString(R.string.break_time) + ": " + getBreakTime() + " min)";

    }

    @Override
    public Uri getURL() {
        return null;
    }

    public String getFromTime() {
        return FromTime;
    }

    public String getUntilTime() {
        return UntilTime;
    }

    /**
     * UntilTime must be non-null here, because equals is called on it.
     */
    public boolean isUntilTimeSet(){
        return ! UntilTime.equals(pLACEHOLDER_NO_TIME);
    }

    public int getBreakTime() {
        return BreakTime;
    }

    public int getProjectId() {
        return ProjectId;
    }

    public String getDay() {
        return Day;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Like every getList caller, this gets null rather than an empty list when there are no rows.
     */
    public List<WorkTimeBooking> getAll() {
        Cursor results = getAllRows();
        return getList(results);
    }

    public List<WorkTimeBooking> getAll(String begin, String end, int projectId) {
        String whereClause = "";
        // Ids of -1 and above filter on that project. Anything below -1 leaves out the filter and
        // returns all projects.
        if (projectId >= -1) {
            whereClause = "AND ProjectId = " + projectId + " ";
        }

        // The substr calls turn the stored dd.MM.yyyy into yyyyMMdd, so text comparison orders
        // dates correctly. getSQLiteDate puts begin and end into the same form.
        Cursor results = getAllWithCondition("WHERE substr(Day,7)||substr(Day,4,2)||substr(Day,1,2) BETWEEN '"
                + getSQLiteDate(begin) + "' AND '" + getSQLiteDate(end) + "' " + whereClause
                + "ORDER BY substr(Day,7)||substr(Day,4,2)||substr(Day,1,2) DESC, FromTime DESC");
        return getList(results);
    }

    //Convert Cursor Object to list of WorkTimeBookings
    private List<WorkTimeBooking> getList(Cursor results) {
        // Stays null when the cursor is null or empty, so callers must handle null.
        List<WorkTimeBooking> lstBooking = null;

        if (results != null && results.moveToFirst()) {
            lstBooking = new ArrayList<>();

            // get the column indices
            int dayIndex = results.getColumnIndex("Day");
            int fromTimeIndex = results.getColumnIndex("FromTime");
            int untilTimeIndex = results.getColumnIndex("UntilTime");
            int breakTimeIndex = results.getColumnIndex("BreakTime");
            int projectIdIndex = results.getColumnIndex("ProjectId");
            int idIndex = results.getColumnIndex("ID");

            do {
                WorkTimeBooking wtb = new WorkTimeBooking(results.getString(dayIndex),
                                    results.getString(fromTimeIndex),
                                    results.getString(untilTimeIndex),
                                    results.getInt(breakTimeIndex),
                                    results.getInt(projectIdIndex));
                wtb.id = results.getInt(idIndex);

                lstBooking.add(wtb);

            } while (results.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (results != null)
            results.close();

        return lstBooking;
    }

    public WorkTimeBooking getValuesFromOpenBooking() {
        WorkTimeBooking wtb = null;
        // If several bookings are open, only the first row returned is used.
        Cursor result = getAllWithCondition("WHERE UntilTime = '" + pLACEHOLDER_NO_TIME + "'");

        if (result != null && result.moveToFirst()) {
            // Get the data from the cursor
            int dayIndex = result.getColumnIndex("Day");
            int fromTimeIndex = result.getColumnIndex("FromTime");
            int untilTimeIndex = result.getColumnIndex("UntilTime");
            int breakTimeIndex = result.getColumnIndex("BreakTime");
            int projectIdIndex = result.getColumnIndex("ProjectId");
            int idIndex = result.getColumnIndex("ID");

            wtb = new WorkTimeBooking(result.getString(dayIndex),
                                    result.getString(fromTimeIndex),
                                    result.getString(untilTimeIndex),
                                    result.getInt(breakTimeIndex),
                                    result.getInt(projectIdIndex));
            wtb.id = result.getInt(idIndex);
        }
        if (result != null)
            result.close();

        return wtb;
    }

    public boolean projectIsUsed(int ProjectId){
        Cursor data = getAllWithCondition("WHERE ProjectId = " + ProjectId);
        // True when at least one row uses the project. A null cursor counts as unused.
        boolean isUsed = (data != null) && (data.getCount() > 0);
        if (data != null)
            data.close();
        return isUsed;
    }

    public boolean hasOpenBooking(){
        Cursor data = getAllWithCondition("WHERE UntilTime = '" + pLACEHOLDER_NO_TIME + "'");
        boolean hasOpen = (data != null) && (data.getCount() > 0);
        if (data != null)
            data.close();
        return hasOpen;
    }

    public int getID() {
        return id;
    }

    public String getDescription() {
        return Day + " (" + getSecond() + ")";
    }

    /**
     * from_until 0 reads FromTime, 1 reads UntilTime and any other value gives 12. An empty or
     * placeholder time also gives 12, and "08:45" gives 8.
     */
    public int getCurrentHour(int from_until) {
        int returnHour;
        switch(from_until){
            case 0:
                returnHour = 12;

                if (!FromTime.equals("") && !FromTime.equals(pLACEHOLDER_NO_TIME)) {
                    String fromTime[] = FromTime.split(":");
                    returnHour = Integer.parseInt(fromTime[0]);
                }
                break;
            case 1:
                returnHour = 12;

                if (!UntilTime.equals("") && !UntilTime.equals(pLACEHOLDER_NO_TIME)) {
                    String untilTime[] = UntilTime.split(":");
                    returnHour = Integer.parseInt(untilTime[0]);
                }
                break;
            default:
                returnHour = 12;
        }

        return returnHour;
    }

    /**
     * Same selection as getCurrentHour, with 0 as the default: "08:45" gives 45.
     */
    public int getCurrentMinute(int from_until) {
        int returnMinute;
        switch(from_until){
            case 0:
                returnMinute = 0;

                if (!FromTime.equals("") && !FromTime.equals(pLACEHOLDER_NO_TIME)) {
                    String fromTime[] = FromTime.split(":");
                    returnMinute = Integer.parseInt(fromTime[1]);
                }
                break;
            case 1:
                returnMinute = 0;

                if (!UntilTime.equals("") && !UntilTime.equals(pLACEHOLDER_NO_TIME)) {
                    String untilTime[] = UntilTime.split(":");
                    returnMinute = Integer.parseInt(untilTime[1]);
                }
                break;
            default:
                returnMinute = 0;
        }

        return returnMinute;
    }

    /**
     * Reverses the dot-separated parts, so dd.MM.yyyy becomes {yyyy, MM, dd} as ints, with the
     * month still 1-based.
     */
    public int[] getCurrentDate() {
        String dateSplit[] = Day.split("\\.");

        int[] returnValue = new int[dateSplit.length];
        for (int i = 0; i < dateSplit.length; i++) {
            returnValue[dateSplit.length - (i + 1)] = Integer.parseInt(dateSplit[i]);
        }

        return returnValue;
    }

    /**
     * An empty or null date means today. Otherwise dd.MM.yyyy is reordered to yyyyMMdd to match
     * the substr expression used in getAll.
     */
    private String getSQLiteDate(String date) {
        String return_date;
        if (TextUtils.isEmpty(date)) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);

            return_date = getSqlDateString(year, month, day);
        } else {
            String dateSplit[] = date.split("\\.");
            return_date = dateSplit[2] + dateSplit[1] + dateSplit[0];
        }

        return return_date;
    }

    /**
     * The span in milliseconds, less the break. It is 0 when either time fails to parse, which
     * includes the "--:--" of an open booking.
     */
    public long getMillisecondDifference() {
        // Unlike getThird, no current time is used, so an open booking gives 0 and not its running
        // time.
        long difference = 0;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Date date1 = timeFormat.parse(FromTime);
            Date date2 = timeFormat.parse(UntilTime);

            difference = date2.getTime() - date1.getTime() - (BreakTime * 60 * 1000);
        } catch (ParseException ex) {
        }
        return difference;
    }

    /**
     * The value is cast to int before dividing, so hours truncate toward zero. For example,
     * 5,400,000 ms gives hours 1 and minutes (5,400,000 - 3,600,000) / 60000 = 30, shown as "1 h
     * 30 min" or "1.50 h".
     */
    public String getDifferenceString(double millisec) {
        int hours = (int)millisec / 3600000;
        int minutes = (int)(millisec - hours*60*60*1000) / 60000;
        String result = "";

        // Borrows an hour when the minutes are negative. For -1,800,000 ms, hours 0 and minutes
        // -30 become minutes 30 and hours -1.
        if (minutes < 0) {
            minutes = 60 + minutes;
            hours--;
        }

        // Turns the borrow back into a magnitude. In the -30 min case, hours -1 become 0 and
        // minutes become 60 - 30 = 30, and since hours are now 0 the sign is carried by a leading
        // "-". The result is "-0 h 30 min" or "-0.50 h".
        if (hours < 0) {
            hours++;
            minutes = 60 - minutes;

            if (hours == 0) {
                result = "-";
            }
        }

        if (isIndustrialTime) {
            double decMinutes = minutes;
            // Below -1 h the minutes count away from zero, like the hours: -1 h 30 min is -1.50.
            double resultDecimal = hours + (hours < 0 ? -decMinutes : decMinutes) / 60;

            // String.format uses the default locale, so the decimal separator may be a comma.
            result += (String.format("%.2f", resultDecimal) + " h");
        } else {
            result += hours + " h " + minutes + " min";
        }

        return result;
    }

    /**
     * Loads the Project row on every call, so each list row shown through getThird makes its own
     * lookup.
     */
    public String getProjectName(int ProjectId) {
        Project p = new Project();
        p.setValuesByID(ProjectId);
        return p.getProjectName();
    }

    //Fill this Class with Data from Database
    public void setStartetBooking(String Day) {
        // Fills this object from the first open booking on the given day. If none matches, every
        // field keeps its value.
        Cursor result = getAllWithCondition("WHERE Day = '" + Day + "' AND UntilTime = '" + pLACEHOLDER_NO_TIME + "'");

        if (result != null && result.moveToFirst()) {
            this.Day = result.getString(result.getColumnIndex("Day"));
            this.FromTime = result.getString(result.getColumnIndex("FromTime"));
            this.UntilTime = result.getString(result.getColumnIndex("UntilTime"));
            this.BreakTime = result.getInt(result.getColumnIndex("BreakTime"));
            this.ProjectId = result.getInt(result.getColumnIndex("ProjectId"));
            this.id = result.getInt(result.getColumnIndex("ID"));
        }
        if (result != null)
            result.close();
    }

    public void setBreakTime(int BreakTime) {
        this.BreakTime = BreakTime;
    }

    public void setFromTime(String FromTime) {
        this.FromTime = FromTime;
    }

    public void setUntilTime(String UntilTime) {
        this.UntilTime = UntilTime;
    }

    public void setProjectId(int ProjectId) {
        this.ProjectId = ProjectId;
    }

    public void setDay(String Day) {this.Day = Day; }

    public void setProjectName(String ProjectName) {this.projectName = ProjectName; }

    private String getSqlDateString(int year, int month, int day) {
        // Calendar.MONTH is 0-based, so it is incremented before padding. Month index 2 becomes
        // "03" and day 7 becomes "07", giving yyyyMMdd.
        month++;
        String monthString = "";
        if (month < 10) {
            monthString = "0";
        }

        String dayString = "";
        if (day < 10) {
            dayString = "0";
        }

        return year + monthString + month + dayString + day;
    }

    /**
     * Builds a zero-padded HH:mm string in the same form as the stored times. 9:05 becomes
     * "09:05", which getThird then parses as the until time.
     */
    private String getCurrentTimeString() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String hourString = "";
        if (hour < 10) {
            hourString = "0";
        }

        String minuteString = "";
        if (minute < 10) {
            minuteString = "0";
        }

        return hourString + hour + ":" + minuteString + minute;
    }

}
