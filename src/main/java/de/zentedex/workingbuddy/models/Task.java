/*
 * Persists tasks that have a name, a description and a day.month.year date string, and exposes
 * them to list views. Name, Date and Description are columns, while id is filled from the ID
 * column when rows are read. Both constructors run the inherited constructor, so the table is
 * created if it is missing.
 */
package de.zentedex.workingbuddy.models;

import android.database.Cursor;
import android.net.Uri;

import de.zentedex.workingbuddy.ui.listviews.ListViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Task extends LocalDataAccess implements ListViewItem {

    protected int id;
    protected String Name;
    protected String Date;
    protected String Description;

    public Task(String name, String date, String description) {
        super();
        Name = name;
        Date = date;
        Description = description;
    }

    public Task() {

    }

    public List<Task> getAll() {
        // Sorts by date by rebuilding each dd.MM.yyyy string as yyyyMMdd with substr, which orders
        // correctly only when day and month have two digits. Returns null when there are no rows.
        Cursor tastCursor = getAllWithCondition("ORDER BY substr(Date,7)||substr(Date,4,2)||substr(Date,1,2) ASC");
        List<Task> lstTasks = null;

        if (tastCursor != null && tastCursor.moveToFirst()) {
            lstTasks = new ArrayList<Task>();
            do {
                Task task = new Task(tastCursor.getString(2), tastCursor.getString(1), tastCursor.getString(3));
                task.id = tastCursor.getInt(0);

                lstTasks.add(task);
            } while (tastCursor.moveToNext());
        }
        if (tastCursor != null)
            tastCursor.close();

        return lstTasks;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getName() {
        return Name;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return Date;
    }

    public String getRoom() {
        return Description;
    }

    /**
     * Falls back to the current year when the date has no third part or that part is not a number.
     */
    public int getDateYear() {
        String[] ss = Date.split("\\.");
        int year = 0;
        try {
            year = Integer.parseInt(ss[2]);
        } catch (Exception e) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        return year;
    }

    public int getDateMonth() {
        return Integer.parseInt(Date.split("\\.")[1]);
    }

    public int getDateDay() {
        return Integer.parseInt(Date.split("\\.")[0]);
    }

    /**
     * Reverses the date parts, so a dd.MM.yyyy date gives year, month and day in that order.
     */
    public int[] getCurrentDate() {
        String[] split = Date.split("\\.");

        int[] returnValue = new int[split.length];

        for (int i = 0; i < split.length; i++) {
            returnValue[split.length - (i + 1)] = Integer.parseInt(split[i]);
        }

        return returnValue;
    }

    @Override
    public String getFirst() {
        return Date;
    }

    @Override
    public String getSecond() {
        return Name;
    }

    @Override
    public String getThird() {
        return Description;
    }

    /**
     * Tasks carry no link, so this always returns null.
     */
    @Override
    public Uri getURL() {
        return null;
    }
}
