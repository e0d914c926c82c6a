/*
 * Lists the work-time bookings that match a date range and a project filter, shows their summed
 * duration, and lets the user start or stop a booking with the floating button, edit one by
 * tapping it and delete one by long-pressing it. onActivityCreated wires the button, loads the
 * settings record with ID 1 and sets the range to the current Monday–Sunday week before the first
 * loadBookings. The filter fields are shared state. Each dialog callback that changes data or
 * filters ends in loadBookings, which rebuilds the adapter, the total and the button icon.
 * projectFilterSelected tells projectSelected whether the project dialog was opened as a filter or
 * to assign a project to a new booking.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.ui.dialogs.EditWorkTimeDialog;
import de.zentedex.workingbuddy.ui.dialogs.EditWorkTimeDialogObserver;
import de.zentedex.workingbuddy.ui.dialogs.FilterWorkTimeDialog;
import de.zentedex.workingbuddy.ui.dialogs.FilterWorkTimeDialogObserver;
import de.zentedex.workingbuddy.ui.dialogs.SelectProjectDialog;
import de.zentedex.workingbuddy.ui.dialogs.SelectProjectDialogObserver;
import de.zentedex.workingbuddy.ui.listviews.ListViewItem;
import de.zentedex.workingbuddy.ui.listviews.WBListviewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkhoursFragment extends WBFragments implements SelectProjectDialogObserver, EditWorkTimeDialogObserver, FilterWorkTimeDialogObserver {

    /**
     * Loaded from the settings record with ID 1; supplies the default break time and the flag that
     * decides whether new bookings ask for a project.
     */
    private Settings settings;
    /**
     * Sum of getMillisecondDifference over the loaded bookings; reset to 0 on every load so
     * reloads never add up.
     */
    private long workedTime;
    private FloatingActionButton floatingActionButton;
    /**
     * Items are added to the adapter in this list's order, so list view positions index straight
     * into it in the click handlers.
     */
    private List<WorkTimeBooking> lstBookings;

    /**
     * Date bounds in dd.mm.yyyy form, passed unchanged to WorkTimeBooking.getAll.
     */
    private String filterFrom;
    private String filterUntil;
    /**
     * Below -1 (the initial -2) is shown as all projects, -1 as no project selection, and 0 or
     * more as a project ID; the value goes unchanged to getAll.
     */
    private int projectIdFilter = -2;
    /**
     * Week bounds from setDateInputs, handed to the date filter dialog as its starting values.
     */
    private Calendar calFrom;
    private Calendar calUntil;

    private boolean projectFilterSelected = false; //true, if projectfilter has been selected

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container no view is inflated and null is returned.
        return container == null ? null : (FrameLayout) inflater.inflate(
                R.layout.fragment_workhours, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button must exist before loadBookings sets its icon, and the date strings must be
        // set before loadBookings queries with them.
        setFloatingActionButton();
        settings = new Settings();
        settings.setValuesByID(1);
        setDateInputs();
        loadBookings();
    }

    private void setFloatingActionButton() {
        //Setup floating button and onclick... functionality
        floatingActionButton = (FloatingActionButton)getActivity().findViewById(R.id.workhours_fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBooking();
            }
        });
    }

    private void setDateInputs() {
        calFrom = getWeekStartCalendar();
        calUntil = getWeekEndCalendar();

        // Calendar months start at 0, so day 5 with month index 2 becomes "05.03." followed by the
        // year.
        filterFrom = getDateString(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH));
        filterUntil = getDateString(calUntil.get(Calendar.YEAR), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.DAY_OF_MONTH));
    }

    public void loadBookings() {
        setFilterSettingsText();

        workedTime = 0;

        WorkTimeBooking booking = new WorkTimeBooking();
        // getAll may return null; that case gets an empty adapter below instead of the booking
        // adapter.
        lstBookings = booking.getAll(filterFrom, filterUntil, projectIdFilter);
        if (lstBookings != null) {
            List<ListViewItem> lstListItems = new ArrayList<ListViewItem>();
            for (WorkTimeBooking b : lstBookings) {
                lstListItems.add(b);
                workedTime += b.getMillisecondDifference();
            }
            final List<ListViewItem> fBookingList = lstListItems;
            // Adapter creation, list setup and resizing run on the UI thread; resizing needs the
            // adapter that is built here.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    final WBListviewAdapter adapter = new WBListviewAdapter(getActivity(), fBookingList);
                    ListView listview = (ListView) getActivity().findViewById(R.id.workHours_listview);
                    listview.setAdapter(adapter);
                    setListViewClickListener(listview);
                    resizeListView(adapter, listview);
                }
            });
            // The icon is only refreshed when a list came back; in the null branch it keeps its
            // previous image.
            setFloatingActionButtonResource(booking);
        } else {
            ListView listview = (ListView) getActivity().findViewById(R.id.workHours_listview);
            ListAdapter emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList());
            listview.setAdapter(emptyAdapter);
        }

        TextView sum = (TextView)getActivity().findViewById(R.id.workhours_sum);
        // Written in both branches, so with no bookings the total shows getDifferenceString(0).
        sum.setText(this.getActivity().getString(R.string.sum) + ": " + booking.getDifferenceString(this.workedTime));
    }

    private void setBooking() {
        // Now is used both as the date of the booking and as its start or end time.
        Calendar cal = Calendar.getInstance();
        String day = getDateString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        String from_until = getTimeString(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        // Called before any WorkTimeBooking database access in this handler.
        LocalDataAccess.checkDB(getActivity());
        final WorkTimeBooking booking = new WorkTimeBooking();
        // An open booking means the timer is running, so this press stops it with the current
        // time.
        if (booking.hasOpenBooking()) { //Button maintenance, if state is OFF
            closeOpenBooking(booking, from_until);
        } else { //Button maintenance, if state is ON (also first start)
            booking.setStartetBooking(day);
            // When a booking is found after setStartetBooking(day), its until time is set to now
            // and saved by its ID instead of creating another booking.
            if (booking.existBooking()) {
                booking.setUntilTime(from_until);
                booking.updateDBByID(booking.getID());
                loadBookings(); //reload listview
            } else {
                WorkTimeBooking newBooking = new WorkTimeBooking(day, from_until);
                // New bookings start with the default break time from settings; the project is
                // assigned or skipped in showProjectDialog.
                newBooking.setBreakTime(settings.getDefaultBreakTime());
                showProjectDialog(newBooking);
            }
        }
    }

    private void closeOpenBooking(final WorkTimeBooking booking, final String from_until) {
        final WorkTimeBooking openBooking = booking.getValuesFromOpenBooking();
        // If no open booking values come back, nothing is saved and the list is not reloaded.
        if (null != openBooking) {
            openBooking.setUntilTime(from_until);
            openBooking.updateDBByID(openBooking.getID());
            loadBookings();
        }
    }

    private void resizeListView(WBListviewAdapter adapter, ListView listview) {
        int totalHeight = 0;
        // Each row is inflated and measured with measure(0, 0), which for both dimensions is an
        // unspecified spec, so it reports its natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Adds one divider between each pair of rows; e.g. 3 rows of 100 px and a 2 px divider
        // give 300 + 2 * 2 = 304 px, so the whole list fits inside the scroll view.
        params.height = totalHeight + (listview.getDividerHeight() * (adapter.getCount()-1));

        listview.setLayoutParams(params);

        //reset to top of scrollview
        ScrollView scrollView = (ScrollView)getActivity().findViewById(R.id.workhours_scrollview);
        // Each reload scrolls the page back to its top.
        scrollView.smoothScrollTo(0, 0);
    }

    private void setListViewClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A tap opens the edit dialog; DialogSave then reloads the list.
                WorkTimeBooking booking = lstBookings.get(position);
                showEditDialog(booking);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final WorkTimeBooking booking = lstBookings.get(position);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getStringFromRessource(R.string.delete_workhour));
                alert.setMessage(getStringFromRessource(R.string.delete_workhour_confirm1) + booking.getDescription() + getStringFromRessource(R.string.delete_workhour_confirm2));

                alert.setPositiveButton(getStringFromRessource(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The row is removed by its ID and the list is reloaded so positions match
                        // lstBookings again.
                        LocalDataAccess.checkDB(getActivity());
                        booking.deleteRow(booking.getID());
                        loadBookings(); //reload listview
                    }
                });

                alert.setNegativeButton(getStringFromRessource(R.string.abort), new DialogInterface.OnClickListener() {
                    // Aborting only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {}
                });

                Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Short 20 ms vibration as feedback for the long press.
                vib.vibrate(20);
                alert.show();
                // Returning true consumes the long press so the tap handler does not also open the
                // edit dialog.
                return true;
            }
        });
    }

    private void showEditDialog(WorkTimeBooking booking) {
        EditWorkTimeDialog dialog = new EditWorkTimeDialog(getActivity(), this, booking);
        dialog.show();
    }

    private void showProjectDialog(WorkTimeBooking newBooking) {
        //If Project referenced work time is activated, show project selection dialog
        if (settings.getIsProjectRelatedWorkTime() == true) {
            // Cleared so that projectSelected saves the booking instead of treating the choice as
            // a filter; the false argument opens the dialog in this booking mode.
            projectFilterSelected = false;
            SelectProjectDialog alert = new SelectProjectDialog(getActivity(), this, newBooking, false);
            alert.show();
            // If Project referenced work time is not activated, set no project (id=-1) and fast save
        } else {
            // Project ID -1 stands for no project, so the booking is saved at once without a
            // dialog.
            newBooking.setProjectId(-1);
            newBooking.writeToDB();
            loadBookings(); //reload listview
        }
    }

    private void setFilterSettingsText() {
        TextView filterSettingsText = (TextView)getActivity().findViewById(R.id.workhours_filter_settings_value1);
        filterSettingsText.setText(filterFrom + " - " + filterUntil);

        TextView filterSettingsText2 = (TextView)getActivity().findViewById(R.id.workhours_filter_settings_value2);
        filterSettingsText2.setText(getProjectName());
    }

    private String getProjectName() {
        String projectName;

        // Three ranges: 0 or more loads the project's name, below -1 shows all projects, exactly
        // -1 shows no project selection.
        if (projectIdFilter >= 0) {
            Project project = new Project();
            project.setValuesByID(projectIdFilter);
            projectName = project.getProjectName();
        } else {
            if (projectIdFilter < -1) {
                projectName = getStringFromRessource(R.string.all_projects);
            } else {
                projectName = getStringFromRessource(R.string.no_project_selection);
            }
        }

        return projectName;
    }

    private void setFloatingActionButtonResource(WorkTimeBooking booking) {
        // While a booking is open the icon shows the stop state, matching what the next press of
        // setBooking does.
        if (booking.hasOpenBooking()) {
            floatingActionButton.setImageResource(R.drawable.action_timer_off_36);
        } else {
            floatingActionButton.setImageResource(R.drawable.action_timer_36);
        }
    }

    //get date (dd.mm.yyyy) string from input
    private String getDateString(int year, int monthOfYear, int dayOfMonth) {
        monthOfYear++; //jan = 0
        String singleMonthFiller = "";
        // Pads only to two digits; the year is appended as it is.
        if (monthOfYear < 10) {
            singleMonthFiller = "0";
        }
        String singleDayFiller = "";
        if (dayOfMonth < 10) {
            singleDayFiller = "0";
        }
        return singleDayFiller + dayOfMonth + "." + singleMonthFiller + monthOfYear + "." + year;
    }
    //get time (hh:mm) string from input
    private String getTimeString(int hour, int minutes) {
        // E.g. hour 9, minute 5 becomes "09:05".
        String singleHourFiller = "";
        if (hour < 10) {
            singleHourFiller = "0";
        }
        String singleMinuteFiller = "";
        if (minutes < 10) {
            singleMinuteFiller = "0";
        }
        return singleHourFiller + hour + ":" + singleMinuteFiller + minutes;
    }

    public Calendar getWeekStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Steps back one day at a time to Monday; on a Monday it returns today. The time of day is
        // kept.
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar;
    }

    public Calendar getWeekEndCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Steps forward one day at a time to Sunday; on a Sunday it returns today. Together with
        // the start this makes a Monday–Sunday week.
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar;
    }

    @Override
    public String getTitle() {
        // Padded with three spaces on each side.
        return "   " + getStringFromRessource(R.string.workhours) + "   ";
    }

    @Override
    public int getActionIconRessource(int count) {
        // Index 1 gets the project filter icon; 2 and any other value get the date filter icon,
        // matching the two icons from getActionBarIconsCount.
        int returnValue = R.drawable.action_history; //filter by date

        switch (count) {
            case 1: returnValue = R.drawable.action_business; //filter by project
                break;
            case 2: returnValue = R.drawable.action_history; //filter by date
                break;
        }

        return returnValue;
    }

    @Override
    public String getActionIconText(int count) {
        // Same index mapping as getActionIconRessource, so each icon gets its matching label.
        String returnValue = getStringFromRessource(R.string.filter_date); //filter by date

        switch (count) {
            case 1: returnValue = getStringFromRessource(R.string.filter_project); //filter by project
                break;
            case 2: returnValue = getStringFromRessource(R.string.filter_date); //filter by date
                break;
        }

        return returnValue;
    }

    @Override
    public void actionBarEvent(int count) {
        FragmentActivity activity = getActivity(); //activity may be null if the fragment is detached
        if (activity != null) {
            // Index 1 opens the project dialog in filter mode with an empty booking; index 2 opens
            // the date filter with the current bounds and project filter. Other values do nothing.
            switch (count) {
                case 1:
                    //set to true, how dialog has been selected
                    projectFilterSelected = true;
                    SelectProjectDialog alert = new SelectProjectDialog(getActivity(), this, new WorkTimeBooking(), true);
                    alert.show();
                    break;
                case 2:
                    FilterWorkTimeDialog filterDialog = new FilterWorkTimeDialog(getActivity(), this, calFrom, calUntil, projectIdFilter);
                    filterDialog.show();
                    break;
            }
        }
    }

    @Override
    public int getActionBarIconsCount() {
        return 2;
    }

    @Override
    public void projectSelected(WorkTimeBooking booking) {
        // In filter mode only the project ID of the returned booking is used as the new filter;
        // otherwise the booking is the new one from setBooking and is written before reloading.
        if (projectFilterSelected) {
            projectIdFilter = booking.getProjectId();
            loadBookings();
        } else {
            booking.writeToDB();
            loadBookings();
        }
        //set to false, how dialog has been done
        projectFilterSelected = false;
    }

    @Override
    public void DialogSave() {
        //load bookings from db again
        loadBookings();
    }

    /**
     * The list is left as it is.
     */
    @Override
    public void DialogAbort() {
    }

    @Override
    public void FilterSet(String filterFrom, String filterUntil, int projectId) {
        // All three filters are replaced together and the list reloaded with them.
        this.filterFrom = filterFrom;
        this.filterUntil = filterUntil;
        this.projectIdFilter = projectId;
        loadBookings();
    }
}
