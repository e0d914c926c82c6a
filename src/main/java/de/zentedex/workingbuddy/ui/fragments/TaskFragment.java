/*
 * Shows the stored tasks in a list and lets the user create, edit or delete them through dialogs.
 * Once the activity exists, the floating button is wired and setExamTable loads every task into
 * lstExams and the list view. lstExams stays the lookup for row positions, so it must be reloaded
 * whenever the adapter is. A tap opens the edit dialog for that task, and a long tap asks to
 * delete it. The floating button and the action-bar icon both open the dialog empty, and each save
 * or delete calls setExamTable again to refresh.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Task;
import de.zentedex.workingbuddy.ui.listviews.ListViewItem;
import de.zentedex.workingbuddy.ui.listviews.WBListviewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskFragment extends WBFragments
{
	/**
	 * Holds the tasks in the same order as the list rows; the click handlers index it by row
	 * position, so setExamTable replaces it together with the adapter.
	 */
	public List<Task> lstExams;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // Inflate the layout for this fragment
		if (container == null)
			return null;
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		FrameLayout frmBase = (FrameLayout) inflater.inflate(R.layout.fragment_tasks,
		    									container, false);

	    return frmBase;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);

	    // Both calls look up views through the activity, so they need the fragment layout already
	    // attached, which holds by onActivityCreated.
	    setFloatingActionButton();
	    setExamTable();
	}
	
	/**
	 * inflate floating action button to add tasks 
	 */
	private void setFloatingActionButton()
    {
    	FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.tasks_fab);
        fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing null selects the private Task overload and opens an empty create dialog.
				actionBarEvent(null);
			}
		});
    }
	
	/**
	 * method to set the tasks into list view
	 */
	private void setExamTable()
	{
		Task exam = new Task();
		lstExams = exam.getAll();
        // On a null result the info text is shown and an empty adapter is set, so rows from an
        // earlier load disappear.
        if (lstExams != null)
        {
        	List<ListViewItem> lstListItems = new ArrayList<ListViewItem>();
        	// Each Task goes into the rows directly as a ListViewItem, keeping the order of
        	// lstExams.
        	for (Task t : lstExams)
        		lstListItems.add(t);
        	final List<ListViewItem> examList = lstListItems;
        	// runOnUiThread runs the block at once when already on the UI thread, as it is when
        	// called from the dialog buttons.
        	getActivity().runOnUiThread(new Runnable() {			  
            	@Override
            	public void run() {
            		TextView tvInfo = (TextView) getActivity().findViewById(R.id.info_reminder);
            		tvInfo.setVisibility(View.GONE);
            	    WBListviewAdapter lvAdapter = new WBListviewAdapter(getActivity(), examList);
        	    	final ListView listview = (ListView) getActivity().findViewById(R.id.reminder_listview);
        	    	listview.setAdapter(lvAdapter);
        	    	// The listeners are set again on each refresh; setting them replaces the
        	    	// previous ones.
        	    	setListViewClickListener(listview); 
          		}
        	});
        }
        else
        {
        	TextView tvInfo = (TextView) getActivity().findViewById(R.id.info_reminder);
        	tvInfo.setVisibility(View.VISIBLE);
        	// clear list view
        	ListView listview = (ListView) getActivity().findViewById(R.id.reminder_listview);
        	ListAdapter la = new ArrayAdapter<String>(getActivity(),
	                android.R.layout.simple_list_item_1, new ArrayList<String>());
		     listview.setAdapter(la);
        }
	}
	
	/**
	 * set on click listener for list entries
	 * on click open edit dialog, on long click open delete dialog 
	 * @param listView the list view showing the tasks
	 */
	private void setListViewClickListener(final ListView listView)
	{
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				//open edit field for clicked task
				 final Task exam = lstExams.get(position);
				 // Opens the same dialog used for creation, prefilled with this task.
				 actionBarEvent(exam);
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// delete task dialog for clicked task
				final Task exam = lstExams.get(position);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(getStringFromRessource(R.string.delete_task));
				alert.setMessage(getStringFromRessource(R.string.delete_task_confirm1) + exam.getName() + getStringFromRessource(R.string.delete_task_confirm2));
	  
				alert.setPositiveButton(getStringFromRessource(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletes the stored row by the task's id, then reloads lstExams and the
						// adapter so that row positions match the stored tasks again.
						exam.deleteRow(exam.getId());
						setExamTable();
					}
				});

				alert.setNegativeButton(getStringFromRessource(R.string.abort), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});
				
				// A 20 ms vibration marks the long press before the dialog appears.
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		    	v.vibrate(20);
				alert.show();
				
				// Returning true consumes the long press, so the plain click listener does not
				// also open the edit dialog.
				return true;
			}
		});
	}
	
	
	@Override
	public String getTitle()
	{
		return "   " + getStringFromRessource(R.string.to_do_s) + "   ";
	}
	
	@Override
	public int getActionIconRessource(int count)
	{
		// The count argument is ignored; with a single icon, every index gets the new-task icon.
		return R.drawable.action_new;
	}
	
	@Override
	public String getActionIconText(int count)
	{
		return getStringFromRessource(R.string.new_task);
	}
	
	@Override
	public void actionBarEvent(int count) {
		FragmentActivity fa = getActivity();
		// The activity check guards against a detached fragment. An int can never be null, so the
		// null argument binds only to the private Task overload, which opens the create dialog
		// instead of recursing.
		if (fa != null)
			actionBarEvent(null);
	}
	
	@SuppressLint("NewApi")
	/**
	 * method that shows a dialog to create a new task or to edit an existing one
	 * @param exam existing exam to edit, null to create new task
	 */
	private void actionBarEvent(final Task exam)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		// Forces the inverted dialog background only on devices older than Ice Cream Sandwich.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    // AlertDialog code for API level lower than ICE CREAM SANDWICH 
			alert.setInverseBackgroundForced(true);
		}

		// Inflated with a null parent because setView hands the dialog its own container.
		final View examdialog = LayoutInflater.from(
			    getActivity()).inflate(R.layout.dialog_new_task, null);
		final EditText taskDate = (EditText) examdialog.findViewById(R.id.task_date);
		// The date is entered through the picker on tap; the listener captures exam to choose
		// which date is preselected.
		taskDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DatePickerDialog dpDialog;
				// active existing date if existing entry is set
				if (exam != null)
				    dpDialog = getDatePickerDialog(exam.getCurrentDate(), taskDate);
				else
				{
					// set current date otherwise
					Calendar c = Calendar.getInstance();
					// Calendar months are 0-based, so one is added to give the 1-based month that
					// getDatePickerDialog expects and then subtracts; March is 2 from Calendar, 3
					// here and 2 again for the picker.
					int dayValues[] = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
			        dpDialog = getDatePickerDialog(dayValues, taskDate);
				}
				dpDialog.show();
			}
		});
		
		// Existing values are prefilled; getDateMonth is reduced by one because getDateString adds
		// one back.
		if (exam != null)
		{
		    ((EditText) examdialog.findViewById(R.id.exam_name)).setText(exam.getName());
		    ((EditText) examdialog.findViewById(R.id.exam_room)).setText(exam.getRoom());
		    ((EditText) examdialog.findViewById(R.id.task_date)).setText(getDateString(exam.getDateYear(), exam.getDateMonth() - 1, exam.getDateDay()));  
		}

		alert.setTitle(getStringFromRessource(R.string.create_task));
		alert.setView(examdialog);
		
		alert.setPositiveButton(getStringFromRessource(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// read values from dialog
				final String name = ((EditText) examdialog.findViewById(R.id.exam_name)).getText().toString();
				final String room = ((EditText) examdialog.findViewById(R.id.exam_room)).getText().toString();
				final String date = taskDate.getText().toString();
				
				// An empty name or date only shows a toast, and the positive button still closes
				// the dialog, so the entered text is lost. The room may be empty.
				if (name.equals("") || date.equals(""))
					Toast.makeText(getActivity().getApplicationContext(), getStringFromRessource(R.string.new_task_validation_message), Toast.LENGTH_LONG).show();
				else
				{
					// Editing updates the stored row by id and always refreshes the list. Creating
					// refreshes only when writeToDB returns true and otherwise shows the aborted
					// message.
					if (exam != null)
					{
						exam.setName(room);
						exam.setDate(date);
						exam.setDescription(name);
						exam.updateDBByID(exam.getId());
						setExamTable();
					}
					else
					{
						Task NewExam = new Task(room, date, name);
						if (NewExam.writeToDB())
						{
							Toast.makeText(getActivity().getApplicationContext(), getStringFromRessource(R.string.new_task_insert_confirm), Toast.LENGTH_SHORT).show();
							setExamTable();
						}
						else
							Toast.makeText(getActivity().getApplicationContext(), getStringFromRessource(R.string.new_task_insert_aborted), Toast.LENGTH_LONG).show();
					}
				}
				
			}
		});

		alert.setNegativeButton(getStringFromRessource(R.string.abort), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});
		alert.show();
	}
	
	/**
	 * get DatePickerDialog and set predefined or current date into dialog
	 * sets date to input field on confirmation
	 * @param dayValues year, month (1-based) and day to preselect
	 * @param itemToInsert input field that receives the chosen date
	 * @return initialized DateDialog to show
	 */
	private DatePickerDialog getDatePickerDialog(int[] dayValues, final EditText itemToInsert) 
	{
	        // date picker dialog
	        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
	            // on date set
	            public void onDateSet(DatePicker view, int year, int monthOfYear,
	                                  int dayOfMonth) {
	                // The picker's monthOfYear is 0-based, which is what getDateString expects.
	                itemToInsert.setText(getDateString(year, monthOfYear, dayOfMonth));
	            }
	        }, dayValues[0], dayValues[1] - 1, dayValues[2]); 
	        
	        return datePickerDialog;
	 }
	
	/**
	 * method to build string format dd.mm.yyyy from date values
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return formated string date
	 */
	private String getDateString(int year, int monthOfYear, int dayOfMonth)
	{
		// monthOfYear is 0-based, as both DatePicker and Calendar deliver it, so one is added for
		// display.
		int month = monthOfYear + 1;
		String singleMonthFiller = "";
        // Single-digit months and days get a leading zero so both always show two digits; day 5
        // with monthOfYear 2 gives 05.03. followed by the year, which is not padded.
        if (month < 10)
			singleMonthFiller = "0";
        
        String singleDayFiller = "";
        if (dayOfMonth < 10)
			singleDayFiller = "0";
		
		return singleDayFiller + dayOfMonth + "." + singleMonthFiller +
				month + "." + year;
	}
	
	@Override
	public int getActionBarIconsCount()
	{
		// One icon, matching the single new-task icon and text returned for any count.
		return 1;
	}
}
