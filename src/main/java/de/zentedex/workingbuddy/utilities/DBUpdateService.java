/*
 * Brings the local database up to the installed app version. The version stored in settings row 1
 * is compared with four thresholds in ascending order, and every step whose threshold is above it
 * runs. Afterwards the package's version code is stored and a toast reports the update.
 */
package de.zentedex.workingbuddy.utilities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import de.zentedex.workingbuddy.models.Category;
import de.zentedex.workingbuddy.models.Liquidity;
import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;
import de.zentedex.workingbuddy.models.Transaction;
import de.zentedex.workingbuddy.models.WorkTimeBooking;

import java.util.List;

public class DBUpdateService 
{	
	public void checkForUpdates(Activity app)
	{
		boolean update = false;
		Settings settings = new Settings();
		settings.setValuesByID(1);
		int dbVersion = settings.getAppVersion();
		
		// The checks are independent ifs, not else-ifs, so an old database also runs every later
		// step. Example: a stored version of 130 skips the first two steps and runs updateTo131
		// and updateTo140.
		if(dbVersion < 102)
		{
			updateTo102();
			update = true;
		}
		if(dbVersion < 130)
		{
			updateTo130();
			update = true;
		}
		if(dbVersion < 131)
		{
			updateTo131();
			update = true;
		}
		if(dbVersion < 140)
		{
			updateTo140();
			update = true;
		}
		
		if(update)
		{
			try {
				// If the package lookup throws, the stored version stays as it was and the toast
				// still shows, so the same steps run again on the next check.
				PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
				int version = pInfo.versionCode;
				// Row 1 is read again here, after the steps have run, one of which drops the
				// Settings table.
				settings.setValuesByID(1);
			    settings.setAppVersion(version);
			    settings.updateDBByID(1);
			} catch (PackageManager.NameNotFoundException e) {}
			
			Toast.makeText(app.getBaseContext(), "DB Updated!", Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateTo102()
	{
		// Each table is dropped and an instance of its model is constructed right after; all
		// existing rows in these six tables are lost.
		LocalDataAccess.deleteTable(Category.class.getSimpleName());
		Category category = new Category();
		LocalDataAccess.deleteTable(Liquidity.class.getSimpleName());
		Liquidity liquidity = new Liquidity();
		LocalDataAccess.deleteTable(Task.class.getSimpleName());
		Task tasks = new Task();
		LocalDataAccess.deleteTable(WorkTimeBooking.class.getSimpleName());
		WorkTimeBooking workTimeBooking = new WorkTimeBooking();
		LocalDataAccess.deleteTable(Transaction.class.getSimpleName());
		Transaction transaction = new Transaction();
		LocalDataAccess.deleteTable(Settings.class.getSimpleName());
		Settings settings = new Settings();		
	}
	
	private void updateTo130()
	{
		Project project = new Project();
		LocalDataAccess.addTableColumn(Settings.class.getSimpleName(), "IsProjectRelatedWorkTime", "boolean", "");
		LocalDataAccess.addTableColumn(WorkTimeBooking.class.getSimpleName(), "ProjectId", "integer","");
	}	
	
	private void updateTo131()
	{
		WorkTimeBooking b = new WorkTimeBooking();
		List<WorkTimeBooking> lstBookings = b.getAll();
		if(lstBookings != null)
		{
			for (WorkTimeBooking item : lstBookings)
			{
				// -1 is also what the CSV import stores for a booking without a project name.
				item.setProjectId(-1);
				item.updateDBByID(item.getID());
			}
		}
	}
	
	private void updateTo140()
	{
		LocalDataAccess.addTableColumn(Settings.class.getSimpleName(), "ShowWorkTimeIndustrial", "boolean", "");
	}
}
