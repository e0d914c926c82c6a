/*
 * A broadcast receiver, woken by an alarm, that reminds of tasks due soon. It opens the app
 * database into sbServiceDB and reads the reminder settings from settings row 1 and every task
 * date. When reminders are on and the current hour is the reminder hour, it posts one notification
 * counting the tasks due within the configured number of days. It then sets the alarm again for
 * the same time on the next day and closes the database. Every query helper reads sbServiceDB, so
 * each must run between the open and the close in onReceive.
 */
package de.zentedex.workingbuddy.utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Vibrator;

import de.zentedex.workingbuddy.MainActivity;
import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;

import java.util.Calendar;

public class ReminderService extends BroadcastReceiver 
{
    /**
     * Opened at the start of each onReceive and closed at its end; it is not kept between
     * broadcasts.
     */
    private SQLiteDatabase sbServiceDB;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	try
    	{
	    	 sbServiceDB = context.getApplicationContext().openOrCreateDatabase(context.getString(R.string.db_name), 
				                                              Context.MODE_PRIVATE, 
				                                              null); 
    	} catch(Exception ex) {}
		
	    int daysBefore = getDaysBeforeRemind();
	    String[] arrExam4WarnDays = getExamDays();
	    
	    Calendar currentDate = Calendar.getInstance();
	    int remindHour = getRemindHour();
	    int remindMinute = getRemindMinute();
	    
	    boolean shouldRemind = getShouldRemind();
	    
	    // With reminders off, nothing is checked and no further alarm is set here, so the chain of
	    // daily alarms stops.
	    if(shouldRemind)
	    {
		    // Only the hour is compared, not the minute.
		    if (remindHour == currentDate.get(Calendar.HOUR_OF_DAY))
		    {
			    boolean examWarn = false;
			    
			    int countExams = 0;
			    for (int i = 0; i < arrExam4WarnDays.length; i++) 
			    {
			    	long diff = getDateDiff(arrExam4WarnDays[i], currentDate);
			    	
			    	// Counts tasks from today through daysBefore days ahead; past dates give -1
			    	// and are skipped. Example: with daysBefore 2, dates with a difference of 0, 1
			    	// or 2 are counted.
			    	if(diff >= 0 && diff <= daysBefore)
			    	{	
			    		examWarn = true;
			    		countExams++;
			    	}
				}
			    
			    if(examWarn) 
			    	notifiy(context, countExams);
		    }
		    
		    // Schedule the next check for the same time tomorrow
		    Calendar myAlarmDate = Calendar.getInstance();
		    myAlarmDate.add(Calendar.DATE, 1);
    		myAlarmDate.set(Calendar.HOUR_OF_DAY, remindHour);
    		myAlarmDate.set(Calendar.MINUTE, remindMinute);
    		myAlarmDate.set(Calendar.SECOND, 0);
    		
    		Intent myIntent = new Intent(context, ReminderService.class);
    		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
    		// receiver.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		alarmManager.set(AlarmManager.RTC_WAKEUP, myAlarmDate.getTimeInMillis(), pendingIntent);
    	}
    	
    	try
    	{
    		sbServiceDB.close();
    	} catch(Exception ex){}
    }
    
    private void notifiy(Context context, int NrOfExams)
    {
    	Vibrator vibrator ;
    	vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        Notification notifyDetails = new Notification(R.drawable.notification_icon, context.getString(R.string.upcoming_events), Calendar.getInstance().getTimeInMillis());
        // The LED flashes white, one second on and four off; the notification is removed when
        // tapped, and the tap opens MainActivity.
        notifyDetails.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notifyDetails.ledARGB = Color.WHITE;
        notifyDetails.ledOnMS = 1000;
        notifyDetails.ledOffMS = 4000;
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        String NotificationText = context.getString(R.string.upcoming_events_notify1) +
        						  " " + NrOfExams + " " +
        						  context.getString(R.string.upcoming_events_notify2);
        
        notifyDetails.setLatestEventInfo(context, context.getString(R.string.app_name),
                                                     NotificationText, contentIntent);
        notifyDetails.defaults |= Notification.DEFAULT_LIGHTS;
		notifyDetails.defaults |= Notification.DEFAULT_SOUND;
		notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
        
        // Notification ID 0 means a new reminder replaces the previous one rather than adding a
        // second.
        mNotificationManager.notify(0, notifyDetails);
    }
    
    private long getDateDiff(String examDate, Calendar currDate) 
    {
    	Calendar SelectedDateTime = stringToDate(examDate);  
		// Integer division by the milliseconds in a day counts whole days. Example: a task dated
		// today ends at 23:59:59, so at 10:00 the difference is about 14 hours and gives 0; any
		// date before today gives -1.
		long diff = SelectedDateTime.getTimeInMillis() - currDate.getTimeInMillis();
		long days = 0;
		
		if(diff > 0)
		{
			days = diff / (24 * 60 * 60 * 1000);
		}
		else
			days = -1;
		
		return days;
    }
   
    private Calendar stringToDate(String str) 
    {
		// Expects day, month and year separated by dots; the month is shifted to Calendar's
		// zero-based months and the time is set to 23:59:59.
		String[] dateParam = str.split("\\.");
	    Calendar SelectedDateTime = Calendar.getInstance();
	    SelectedDateTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParam[0]));
	    SelectedDateTime.set(Calendar.MONTH, Integer.parseInt(dateParam[1])-1);
	    SelectedDateTime.set(Calendar.YEAR, Integer.parseInt(dateParam[2]));	    
	    SelectedDateTime.set(Calendar.HOUR_OF_DAY, 23);
	    SelectedDateTime.set(Calendar.MINUTE, 59);
		SelectedDateTime.set(Calendar.SECOND, 59);
		
		return SelectedDateTime;
	}
    
    private int getDaysBeforeRemind()
    {
		String strQuery = "SELECT * " +
  				"FROM " + Settings.class.getSimpleName() + " " +
  				"WHERE ID = 1;";
  		
  		// Only the last row read counts; with no settings row, the value is 0.
  		Cursor c = sbServiceDB.rawQuery(strQuery, null);
  		
  		int retValue = 0;
  		
  		if(c != null && c.moveToFirst())
  		{
  			do 
  			{
  				int colValue = c.getColumnIndex("RemindDaysBefore");
  				retValue = c.getInt(colValue);
  			}while(c.moveToNext());
  		}
  		if(c != null)
  			c.close();
  		return retValue;
    }   
    
    private int getRemindHour()
    {
		String strQuery = "SELECT * " +
  				"FROM " + Settings.class.getSimpleName() + " " +
  				"WHERE ID = 1;";
  		
  		// Same pattern as getDaysBeforeRemind: the last row wins and no row gives 0.
  		Cursor c = sbServiceDB.rawQuery(strQuery, null);
  		
  		int retValue = 0;
  		
  		if(c != null && c.moveToFirst())
  		{
  			do 
  			{
  				int colValue = c.getColumnIndex("RemindHour");
  				retValue = c.getInt(colValue);
  			}while(c.moveToNext());
  		}
  		if(c != null)
  			c.close();
  		return retValue;
    }
    
    private int getRemindMinute()
    {
		String strQuery = "SELECT * " +
  				"FROM " + Settings.class.getSimpleName() + " " +
  				"WHERE ID = 1;";
  		
  		Cursor c = sbServiceDB.rawQuery(strQuery, null);
  		
  		int retValue = 0;
  		
  		if(c != null && c.moveToFirst())
  		{
  			do 
  			{
  				int colValue = c.getColumnIndex("RemindMinute");
  				retValue = c.getInt(colValue);
  			}while(c.moveToNext());
  		}
  		if(c != null)
  			c.close();
  		return retValue;
    }
    
    private String[] getExamDays()
    {   	
    	// Builds a year, month, day key from a dd.MM.yyyy string for ordering; the count in
    	// onReceive does not depend on the order.
    	String strQuery_OrderByClause = "ORDER BY date(substr(Date,7)||substr(Date,4,2)||substr(Date,1,2)) ASC";
   		
    	Cursor c = sbServiceDB.rawQuery("SELECT * " +
  				"FROM " + "'" + Task.class.getSimpleName() + "' " +
  				strQuery_OrderByClause + ";", null);
  		
  		int i = 0;
  		// The array has one slot per task row, filled in query order.
  		String[] retValue = new String[c.getCount()];
  		
  		if(c != null && c.moveToFirst())
  		{
  			int colValue = c.getColumnIndex("Date");
  			do 
  			{
  				retValue[i] = c.getString(colValue);
  				i++;
  			}while(c.moveToNext());
  		}
  		if(c != null)
  			c.close();
  		return retValue;
    }
    
    private boolean getShouldRemind()
    {
		String strQuery = "SELECT * " +
  				"FROM " + Settings.class.getSimpleName() + " " +
  				"WHERE ID = 1;";
  		
  		Cursor c = sbServiceDB.rawQuery(strQuery, null);
  		
  		boolean retValue = false;
  		
  		if(c != null && c.moveToFirst())
  		{
  			do 
  			{
  				int colValue = c.getColumnIndex("Remind");
  				// Remind is stored as text; only "true", in any letter case, turns reminders on,
  				// and no row gives false.
  				retValue = Boolean.parseBoolean(c.getString(colValue));
  			}while(c.moveToNext());
  		}
  		if(c != null)
  			c.close();
  		return retValue;
    }
    
}
