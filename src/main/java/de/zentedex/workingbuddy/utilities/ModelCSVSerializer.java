/*
 * Moves work time bookings and budget transactions between the database and semicolon-separated
 * CSV files. Export builds the whole text in memory, writes it to a fixed file in the app's
 * directory on external storage and opens a share chooser with the file attached. Import reads a
 * file line by line, skips the header, splits each record with splitRecord and replaces the
 * matching tables only after every row has parsed. Each public method shows a blocking spinner
 * that is dismissed before it returns, whatever the outcome, and returns false when an exception
 * was caught.
 */
package de.zentedex.workingbuddy.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Category;
import de.zentedex.workingbuddy.models.Liquidity;
import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Transaction;
import de.zentedex.workingbuddy.models.WorkTimeBooking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCSVSerializer 
{
	/**
	 * Activity used for the dialogs, the string resources and starting the chooser.
	 */
	private Activity app;
	public ModelCSVSerializer(Activity activity)
	{
		app = activity;
	}
		
	public boolean exportWorkTimeBooking(List<WorkTimeBooking> lstBookings)
	{
		boolean success = true;
		
		ProgressDialog progressDialog = new ProgressDialog(app);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Export");
		progressDialog.show();
		
		
		String rootPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/de.zentedex.workingbuddy/";
		File exportFile = new File(rootPath + "WorkTime_Export.csv");
		// The directory is created only when the file is missing; an existing file is overwritten
		// by the FileWriter.
		if(!exportFile.exists())
		{
			File dir = new File(rootPath);
			dir.mkdirs();
		}
		
		String exportStream;
		
		try {
			exportStream = getWorkTimeStream(lstBookings);
			
			FileWriter out = new FileWriter(exportFile);
			try {
				out.write(exportStream);
				out.flush();
			} finally {
				out.close();
			}
			
			// Reached only after the file was written; on an exception no chooser opens and false
			// is returned.
			sendMail(exportFile, 
					app.getString(R.string.mailtext_worktime_export),
					app.getString(R.string.send_worktime_export));
			
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		
		progressDialog.dismiss();
		return success;
	}
	
	public boolean exportBudgetManagement(List<Transaction> lstTransactions)
	{
		boolean success = true;
		
		ProgressDialog progressDialog = new ProgressDialog(app);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Export");
		progressDialog.show();
		
		String rootPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/de.zentedex.workingbuddy/";
		File exportFile = new File(rootPath + "BudgetManagement_Export.csv");
		if(!exportFile.exists())
		{
			File dir = new File(rootPath);
			dir.mkdirs();
		}

		String exportStream;
		
		try {
			exportStream = getBudgetManagementStream(lstTransactions);
			FileWriter out = new FileWriter(exportFile);
			try {
				out.write(exportStream);
				out.flush();
			} finally {
				out.close();
			}

			sendMail(exportFile, 
					app.getString(R.string.mailtext_bm_export), 
					app.getString(R.string.send_bm_export));
			
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		
		progressDialog.dismiss();
		
		return success;
	}
	
	public boolean importWorkTimeBooking(Uri path)
	{
		boolean success = true;
		
		ProgressDialog progressDialog = new ProgressDialog(app);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Import");
		progressDialog.show();
				
		// Uses the URI's path directly as a file path.
		File importFile = new File(path.getPath());
		List<WorkTimeBooking> lstImport = new ArrayList<WorkTimeBooking>();
		
		// Check if table exists
		LocalDataAccess.checkDB(app);
		
		FileInputStream fInStream = null;
		try {
			fInStream = new FileInputStream(importFile);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(fInStream));
			String str;
			
	        boolean isFirst = true; 
	        while ((str = in.readLine()) != null) 
	        {
	        	if(!isFirst)
	        	{	        		
	        		// splitRecord may read further lines from in when a quoted field spans a line
	        		// break, so the loop's next readLine continues after that record.
	        		String[] fields = splitRecord(str, in);
	        		WorkTimeBooking workTimeBooking = new WorkTimeBooking();
	        		
	        		workTimeBooking.setDay(fields[0]);
	        		workTimeBooking.setFromTime(fields[1]);
	        		workTimeBooking.setUntilTime(fields[2]);
	        		// A non-numeric break time or a row with fewer than four fields throws, which
	        		// lands in the catch and leaves the stored data untouched.
	        		workTimeBooking.setBreakTime(Integer.parseInt(fields[3]));
	        		// A row with only four fields gets an empty project name.
	        		if(fields.length > 4)
	        			workTimeBooking.setProjectName(fields[4]);
	        		else
	        			workTimeBooking.setProjectName("");
	        		lstImport.add(workTimeBooking);
	        	} 
	        	else
	        		isFirst = false;
	        }
	        
	        in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fInStream != null)
					fInStream.close();
			} catch (IOException e) {
			}
		}
		
        // The tables are cleared only when at least one row was read and nothing failed; a file
        // holding just the header changes nothing and returns true.
        if(lstImport.size() > 0 && success)
        {
        	// Maps each project name to its new ID for this import, so repeated names share one
        	// project.
        	Map<String,Integer> projects = new HashMap<String,Integer>();
        	// Projects are dropped along with bookings, so every ID comes from projects created
        	// during this import.
        	LocalDataAccess.deleteTable(Project.class.getSimpleName());
        	Project project = new Project();
        	LocalDataAccess.deleteTable(WorkTimeBooking.class.getSimpleName());
        	WorkTimeBooking workTimeBooking = new WorkTimeBooking();
        	for (WorkTimeBooking item : lstImport)
        	{
        		int projectId = -1;
        		String projectName = item.getProjectName();
        		if(!TextUtils.isEmpty(projectName))
        			projectId = getProjectId(projectName, projects);
        		
        		item.setProjectId(projectId);
        		item.writeToDB();
        	}
        }
        
		progressDialog.dismiss();
		
		return success;
	}
	
	public boolean importBudgetManagement(Uri path)
	{
		boolean success = true;
		
		ProgressDialog progressDialog = new ProgressDialog(app);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Import");
		progressDialog.show();
		
		
		File importFile = new File(path.getPath());
		List<Transaction> lstImport = new ArrayList<Transaction>();
		
		FileInputStream fInStream = null;
		
		// Check if table exists
		LocalDataAccess.checkDB(app);
		
		try {
			fInStream = new FileInputStream(importFile);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(fInStream));
			String str;
			
	        boolean isFirst = true; 
	        while ((str = in.readLine()) != null) 
	        {
	        	if(!isFirst)
	        	{	
	        		//"Amount";"Date";"Description";"FK_Category";"FK_Liquidity";"In_Out";"Need"

	        		String[] fields = splitRecord(str, in);
	        		
	        		// IDs outside the valid range are replaced, not rejected. Example: with 4
	        		// categories, a category ID of 7 or 0 becomes 1.
	        		int categoryID = Integer.parseInt(fields[3]);
	        		if (categoryID > Category.getAll().length || categoryID < 1)
	        			categoryID = 1;
	        		
	        		int liquidityID = Integer.parseInt(fields[4]);
	        		if (liquidityID > Liquidity.getAll().length || liquidityID < 1)
	        			liquidityID = 1;		
	        		
	        		// A need outside 1 to 5 becomes 3, and an in/out value other than 0 or 1
	        		// becomes 0.
	        		int needID = Integer.parseInt(fields[6]);
	        		if (needID > 5 || needID < 1)
	        			needID = 3;		
	        		
	        		int in_outID = Integer.parseInt(fields[5]);
	        		if (in_outID > 1 || in_outID < 0)
	        			in_outID = 0;
	        			
	        		
	        		Transaction transaction = new Transaction(
	        				fields[0],
	        				fields[1],
	        				fields[2], 
	        				categoryID,
	        				-1,
	        				liquidityID,
	        				-1,
	        				in_outID,
	        				needID);
	        		lstImport.add(transaction);
	        	} 
	        	else
	        		isFirst = false;
	        }
	        
	        in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fInStream != null)
					fInStream.close();
			} catch (IOException e) {
			}
		}
		
        if(lstImport.size() > 0 && success)
        {
        	// As with bookings, the old transactions are dropped only after the whole file has
        	// parsed.
        	LocalDataAccess.deleteTable(Transaction.class.getSimpleName());
        	Transaction transaction = new Transaction();
        	for (Transaction item : lstImport)
        	{
        		item.writeToDB();
        	}
        }
        
		progressDialog.dismiss();
		
		return success;
	}
	
	private String getWorkTimeStream(List<WorkTimeBooking> bookings)
	{
		// The header is quoted, and so is a project name that holds a ";", a quote or a line
		// break; lines end in CRLF.
		String returnStream = "\"Day\";\"FromTime\";\"UntilTime\";\"BreakTime\";\"ProjectName\"\r\n";
			
		// Caches project ID to name, so each ID is looked up in the database once per export.
		Map<Integer,String> projects = new HashMap<Integer,String>();
		for(WorkTimeBooking item : bookings)
		{
			int projectId = item.getProjectId();
			String projectName = getProjectName(projectId, projects, item);
			
			// Only the project name goes through quote; day, times and break time are written as
			// they are, and the import parses the break time with Integer.parseInt.
			returnStream += item.getDay() + ";" +
					item.getFromTime() + ";" +
					item.getUntilTime() + ";" +
					item.getBreakTime() + ";" +
					quote(projectName) + "\r\n";
		}
		
		return returnStream;
	}
	
	private String getBudgetManagementStream(List<Transaction> t)
	{
		String returnStream = "\"Amount\";\"Date\";\"Description\";\"FK_Category\";\"FK_Liquidity\";\"In_Out\";\"Need\"\r\n";
		
		for(Transaction item : t)
		{
			// Only the description goes through quote; the columns follow the header order that
			// importBudgetManagement reads by index.
			returnStream += item.getAmount() + ";" +
					item.getDate() + ";" +
					quote(item.getDescription()) + ";" +
					item.getFK_Category() + ";" +
					item.getFK_Liquidity() + ";" +
					item.getIn_Out() + ";" +
					item.getFK_Need() + "\r\n";
		}
		
		return returnStream;
	}
	
	/**
	 * Text holding a ";", a quote or a line break is put in quotes, with each quote doubled, so
	 * that splitRecord reads it back whole. Other text is written as it is.
	 */
	private String quote(String value)
	{
		// (?s) lets the dot match line breaks too. Example: a;b becomes "a;b", and say "hi"
		// becomes "say ""hi""". A null value comes back unchanged.
		if (value == null || !value.matches("(?s).*[;\"\r\n].*"))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Splits a line at each ";" outside quotes. A field that starts with a quote runs to the
	 * closing quote, "" inside it stands for one quote, and a line break inside it continues the
	 * field with the next line of the reader.
	 */
	private String[] splitRecord(String line, BufferedReader in) throws IOException
	{
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		// Reading continues past the end of the line while a quoted field is open, which pulls in
		// the next line.
		while (i < line.length() || quoted)
		{
			if (i == line.length())
			{
				String next = in.readLine();
				// If the reader ends inside a quoted field, the text read so far becomes the last
				// field.
				if (next == null)
					break;
				// readLine drops the line terminator, so a break inside a field comes back as a
				// single \n even if the file held CRLF.
				field.append("\n");
				line = next;
				i = 0;
				continue;
			}
			char c = line.charAt(i++);
			// A doubled quote inside a quoted field adds one quote and skips both characters. A
			// quote opens a field only at its start; a quote later in an unquoted field is kept as
			// text.
			if (quoted && c == '"' && i < line.length() && line.charAt(i) == '"')
				field.append(line.charAt(i++));
			else if (c == '"' && (quoted || field.length() == 0))
				quoted = !quoted;
			else if (c == ';' && !quoted)
			{
				fields.add(field.toString());
				field.setLength(0);
			}
			else
				field.append(c);
		}
		// The last field is added even when empty. Example: x;"a;b";"c""d" gives x, a;b and c"d,
		// and an empty line gives one empty field.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}
	
	private void sendMail(File file, String mailText, String chooserText)
	{
		// The file is attached as a file URI stream, and the type marks the content as a mail
		// message; chooserText titles the chooser.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Working Buddy Export");		
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));		
		emailIntent.setType("message/rfc822");
		app.startActivity(Intent.createChooser(emailIntent, chooserText));
	}
	
	private String getProjectName(int projectId, Map<Integer,String> projects, WorkTimeBooking item)
	{
		String projectName = "";
		// Anstatt jedes mal die Datenbank zu befragen und gerade bei reinen Stundeneinträgen ohne
		// Projekt einen leeren String zurück zu bekommen, suche ich vorher bereits im HashMap
		
		if(projects.containsKey(projectId))
			projectName = projects.get(projectId);
		else
		{
			String tmpProjectName = item.getProjectName(projectId);
			// A null lookup result is not cached, so that ID is asked for again with each booking
			// and yields an empty name.
			if(tmpProjectName != null)
			{
				projectName = tmpProjectName;
				projects.put(projectId, projectName);
			}
		}
		
		return projectName;
	}
	
	
	private int getProjectId(String projectName, Map<String,Integer> projects)
	{
		int projectId;
		// Look up the cache first; unknown projects are created in the database
		
		if(projects.containsKey(projectName))
			projectId = projects.get(projectName);
		else
		{			
			Project newProject = new Project();
			newProject.setProjectName(projectName);
			newProject.writeToDB();
			// The ID is read back by name after the write and cached for the rest of the import.
			projectId = newProject.getProjectIdByName(projectName);
			projects.put(projectName, projectId);
		}
		
		return projectId;
	}
}
