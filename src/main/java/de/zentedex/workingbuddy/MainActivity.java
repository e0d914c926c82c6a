/*
 * Hosts the main screen: a toolbar, a navigation drawer that opens the settings screens or an info
 * dialog, and a ViewPager of fragments with a tab strip. The current fragment's action item i is
 * added under ID i*10. Selecting ID 10, 20 or 30 calls back into that fragment with action 1, 2 or
 * 3. On create the activity also copies a bundled asset to external storage, checks for database
 * updates and sends a screen hit to Google Analytics. The database is closed on pause, stop and
 * destroy and reopened on resume and post-create. Returning from a settings screen makes the next
 * onResume rebuild the pager and its action items.
 */
package de.zentedex.workingbuddy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.ui.fragments.WBFragments;
import de.zentedex.workingbuddy.ui.listviews.slidemenu.ListViewItemSlideMenu;
import de.zentedex.workingbuddy.ui.listviews.slidemenu.SeparatedListAdapter;
import de.zentedex.workingbuddy.ui.listviews.slidemenu.SlideMenuListviewAdapter;
import de.zentedex.workingbuddy.ui.utilities.FragmentPager;
import de.zentedex.workingbuddy.utilities.DBUpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity{

    private Toolbar ActionBar;
    private FragmentPager PagerAdapter;
    private ViewPager FragmentPager;
    private Menu ActionBarMenu;
    private DrawerLayout SlideInMenu;
    private ActionBarDrawerToggle SlideInMenuToogle;
	/**
	 * Static so that getAppContext can return the application context without an instance. It is
	 * set only while null and cleared in onDestroy.
	 */
	private static Context AppContext;
	/**
	 * Set when a settings screen returns, so that the next onResume rebuilds the tabs and action
	 * items.
	 */
	private boolean ReinitializeFragments = false;
	private Tracker analyticsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState){
        // Saved state is deliberately not restored; the fragments are always rebuilt.
        super.onCreate(null);

        // The layout must be set before initalizeApp looks up the toolbar, drawer and menu list.
        setContentView(R.layout.activity_main);

		initalizeApp();
		setAppContext();
		storeFiles();
        LocalDataAccess.checkDB(this);

		DBUpdateService updateService = new DBUpdateService();
		updateService.checkForUpdates(this);
		// Gathering-Usage-Data
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        analyticsTracker.setScreenName("ActivityStarted");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		// Intentionally does not call super, so no instance state is saved.
	}

	@Override
	protected void onResume(){
		setAppContext();
		LocalDataAccess.checkDB(this);
		// FragmentPager is still null on the first resume after onCreate, so the tabs are first
		// built here rather than in onCreate.
		if (FragmentPager == null || ReinitializeFragments){
			setSlidingTabs();
			ReinitializeFragments = false;
		}
		super.onResume();
	}

	@Override
    protected void onDestroy(){
		AppContext = null;
        LocalDataAccess.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        LocalDataAccess.closeDB();
        super.onStop();
    }

    @Override
    protected void onPause(){
        // Closed on every pause; onResume reopens it through checkDB.
        LocalDataAccess.closeDB();
        super.onPause();
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		// Matches the drawer toggle icon to the drawer's current open state.
		SlideInMenuToogle.syncState();
        LocalDataAccess.checkDB(this);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		SlideInMenuToogle.onConfigurationChanged(newConfig);
	}

	private void initalizeApp(){
		// The toolbar must be set up first, because createNavigationDrawer passes it to the drawer
		// toggle.
		setActionBar();
		createNavigationDrawer();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		ActionBarMenu = menu;
		WBFragments currentFragment = (WBFragments) PagerAdapter.getItem(FragmentPager.getCurrentItem());
		// Runs for i from 1 up to the icon count, so a count of 2 adds items 10 and 20. This needs
		// PagerAdapter and FragmentPager already set by setSlidingTabs.
		for (int i = 1; i - 1 < currentFragment.getActionBarIconsCount(); i++){
			setActionBarItem(i * 10, currentFragment.getActionIconRessource(i), currentFragment.getActionIconText(i));
		}
		return true;
	}

    private void setAppContext(){
		if (AppContext == null){
			AppContext = getApplicationContext();
		}
    }

    public static Context getAppContext(){
        return AppContext;
    }

	private void setActionBarItem(int id, int iconRessource, String description){
		// A resource of -1 marks a text-only item that always stays in the overflow. Any other
		// value adds an icon shown when there is room. Either kind is added only once the menu
		// exists.
		if (iconRessource != -1 && ActionBarMenu != null){
			ActionBarMenu.add(1, id, Menu.NONE, description).setIcon(iconRessource);
			MenuItem lastMenuItem = ActionBarMenu.getItem(ActionBarMenu.size() - 1);
			MenuItemCompat.setShowAsAction(lastMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		if (iconRessource == -1 && ActionBarMenu != null){
			ActionBarMenu.add(1, id, Menu.NONE, description);
			MenuItem lastMenuItem = ActionBarMenu.getItem(ActionBarMenu.size() - 1);
			MenuItemCompat.setShowAsAction(lastMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}
	}

	private void setActionBar(){
		ActionBar = (Toolbar) findViewById(R.id.toolbar);
        if (ActionBar != null){
            setSupportActionBar(ActionBar);
        }
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0f);
	}

	private void setSlidingTabs(){
		PagerAdapter = new FragmentPager(getSupportFragmentManager());
		FragmentPager = (ViewPager) findViewById(R.id.viewpager);
		FragmentPager.setAdapter(PagerAdapter);
		// Keeps every page in memory. With 4 pages the limit is 3, so no page is destroyed when
		// the user swipes away from it.
		FragmentPager.setOffscreenPageLimit(PagerAdapter.getCount() - 1);
		PagerSlidingTabStrip slidingTabs = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		slidingTabs.setViewPager(FragmentPager);
		WBFragments currentFragment = (WBFragments) PagerAdapter.getItem(FragmentPager.getCurrentItem());
		// On a rebuild the menu already exists, so the old items 10, 20 and 30 are removed before
		// the new fragment's items are added. On the first build the menu is still null, and
		// setActionBarItem adds nothing.
		if (ActionBarMenu != null){
			ActionBarMenu.removeItem(10);
			ActionBarMenu.removeItem(20);
			ActionBarMenu.removeItem(30);
		}
		for (int i = 1; i - 1 < currentFragment.getActionBarIconsCount(); i++){
			setActionBarItem(i * 10, currentFragment.getActionIconRessource(i), currentFragment.getActionIconText(i));
		}
		// Installs the listener that swaps the action items and sends a screen hit whenever the
		// user changes tab.
		onFragmentPageChange(slidingTabs);
	}

	private void onFragmentPageChange(PagerSlidingTabStrip slidingTabs){
		slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int currentPage){
				WBFragments currentFragment = (WBFragments) PagerAdapter.getItem(currentPage);
				ActionBarMenu.removeItem(10);
				ActionBarMenu.removeItem(20);
				ActionBarMenu.removeItem(30);
				// A fragment whose first icon is -1 gets no action items when it is selected by
				// changing tabs.
				if ((currentFragment.getActionIconRessource(1) != -1)){
					for (int i = 1; i - 1 < currentFragment.getActionBarIconsCount(); i++){
						setActionBarItem(i * 10, currentFragment.getActionIconRessource(i), currentFragment.getActionIconText(i));
                    }
				}
				// Gathering-Usage-Data
                if (analyticsTracker == null){
				    GoogleAnalytics analytics = GoogleAnalytics.getInstance(MainActivity.this);
				    analyticsTracker = analytics.newTracker(R.xml.global_tracker);
                }
				analyticsTracker.setScreenName(currentFragment.getTitle());
				analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
				currentFragment.getTitle();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2){
			}

			@Override
			public void onPageScrollStateChanged(int arg0){
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void createNavigationDrawer(){
		List<ListViewItemSlideMenu> sectionItems1 = new ArrayList<>();
		sectionItems1.add(new ListViewItemSlideMenu(getResources().getString(R.string.feed), getResources().getDrawable(R.drawable.action_web)));
		sectionItems1.add(new ListViewItemSlideMenu(getResources().getString(R.string.to_do_s), getResources().getDrawable(R.drawable.action_calendar)));
		sectionItems1.add(new ListViewItemSlideMenu(getResources().getString(R.string.workhours), getResources().getDrawable(R.drawable.action_graph)));
        sectionItems1.add(new ListViewItemSlideMenu(getResources().getString(R.string.budgetmanagement), getResources().getDrawable(R.drawable.action_budget_management)));
		sectionItems1.add(new ListViewItemSlideMenu(getResources().getString(R.string.tabs), getResources().getDrawable(R.drawable.action_add)));
		SlideMenuListviewAdapter adapterSection1 = new SlideMenuListviewAdapter(this, sectionItems1);
		List<ListViewItemSlideMenu> sectionItems2 = new ArrayList<>();
		sectionItems2.add(new ListViewItemSlideMenu(getResources().getString(R.string.info), getResources().getDrawable(R.drawable.action_about)));
		SlideMenuListviewAdapter adapterSection2 = new SlideMenuListviewAdapter(this, sectionItems2);
		SeparatedListAdapter SeperateListAdapter = new SeparatedListAdapter(this);
		SeperateListAdapter.addSection(getResources().getString(R.string.settings), adapterSection1);
		SeperateListAdapter.addSection(getResources().getString(R.string.info), adapterSection2);
		final ListView menuListView = (ListView) findViewById(R.id.menu_drawer);
		menuListView.setAdapter(SeperateListAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
				Intent intent = null;

				// Positions 0 and 6 are not handled, matching the two section headers. The five
				// settings entries are therefore positions 1 to 5 and the info entry is position
				// 7.
				switch (position){
					case 1:
						intent = new Intent(MainActivity.this, FeedPreferenceActivity.class);
						break;
					case 2:
						intent = new Intent(MainActivity.this, ReminderPreferenceActivity.class);
						break;
					case 3:
						intent = new Intent(MainActivity.this, WorkhoursPreferenceActivity.class);
						break;
					case 4:
						intent = new Intent(MainActivity.this, BudgetManagementPreferenceActivity.class);
						break;
					case 5:
						intent = new Intent(MainActivity.this, ModulesPreferenceActivity.class);
						break;
					case 7:
						showAppInfo();
						return;
				}
				// Request code 10 is what onActivityResult checks to rebuild the tabs after a
				// settings screen closes.
				startActivityForResult(intent, 10);
			}
		});
		SlideInMenu = (DrawerLayout) findViewById(R.id.drawer_layout);
		SlideInMenu.setDrawerShadow(getResources().getDrawable(R.drawable.slidin_menu_shadow), Gravity.START);
		// The toggle drives the toolbar's home icon. While the drawer is open, menu group 1, which
		// holds every fragment action item, is disabled so the items can't be triggered behind it.
		SlideInMenuToogle = new ActionBarDrawerToggle(this, SlideInMenu, ActionBar, R.string.menudrawer_open, R.string.app_name){
			@Override
			public void onDrawerClosed(View view){
				ActionBarMenu.setGroupEnabled(1, true);
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView){
				ActionBarMenu.setGroupEnabled(1, false);
				super.onDrawerOpened(drawerView);
			}
		};
		SlideInMenu.setDrawerListener(SlideInMenuToogle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each case looks up whichever page is showing at the moment of the click. The home button
		// opens or closes the drawer on the left.
		switch (item.getItemId()){
			case 10:
				WBFragments currentFragment = (WBFragments) PagerAdapter.getItem(FragmentPager.getCurrentItem());
				currentFragment.actionBarEvent(1);
				break;
			case 20:
				currentFragment = (WBFragments) PagerAdapter.getItem(FragmentPager.getCurrentItem());
				currentFragment.actionBarEvent(2);
				break;
			case 30:
				currentFragment = (WBFragments) PagerAdapter.getItem(FragmentPager.getCurrentItem());
				currentFragment.actionBarEvent(3);
				break;
			case android.R.id.home:
				if (SlideInMenu.isDrawerOpen(Gravity.LEFT)){
					SlideInMenu.closeDrawer(Gravity.LEFT);
				} else{
					SlideInMenu.openDrawer(Gravity.LEFT);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void storeFiles(){
		new Thread(new Runnable(){
			public void run(){
				// Runs on a background thread so the file copy does not block onCreate. The copy
				// is skipped once test.zip exists in the app's external folder.
				String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/de.zentedex.workingbuddy/";
				File presenterServer = new File(folderPath + "test.zip");
				if (!presenterServer.exists()){
					File folder = new File(folderPath);
					folder.mkdirs();
					OutputStream outputStream;
					try{
						outputStream = new FileOutputStream(folderPath + "/test.zip");
						InputStream inputStream = getAssets().open("test.zip");
						byte[] buffer = new byte[1024];
						int length;
						// Copies in 1024-byte chunks until read reports the end of the stream.
						while ((length = inputStream.read(buffer)) > 0){
							outputStream.write(buffer, 0, length);
						}
						outputStream.flush();
						outputStream.close();
						inputStream.close();
					} catch (FileNotFoundException e){
						e.printStackTrace();
					} catch (IOException e){
						e.printStackTrace();
					}
				}
			}

		}).start();
	}

	@SuppressWarnings("unused")
	private void backupDatabase(){
		try{
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()){
				String currentDBPath = "/data/de.zentedex.workingbuddy/databases/WorkingBuddy";
				String backupDBPath = "/Android/data/de.zentedex.workingbuddy/WorkingBuddy_backup";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if (!backupDB.exists()){
					File folder = new File(sd.getPath() + "/Android/data/de.zentedex.workingbuddy/");
					folder.mkdirs();
				}
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				Toast.makeText(getBaseContext(), backupDB.toString(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e){
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void showAppInfo(){
		// Shows the app name with a fixed message; the OK button only dismisses the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage("Developed by Jane Doe! Bug-Report to jane.doe@example.com. Thanks.");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});
		alert.show();
	}

	@SuppressWarnings("unused")
	private void wifiTest(){
		getIp();
		// Network I/O runs on a separate thread because Android forbids it on the main thread. The
		// thread opens a TCP connection, writes one fixed string through an auto-flushing
		// PrintStream and closes the socket.
		new Thread(new Runnable(){
			public void run(){
				try{
					Socket socket = new Socket("192.168.173.1", 8888);
					final PrintStream sout = new PrintStream(socket.getOutputStream(), true);
					sout.print("{F5}<EOF>");
					socket.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	private String getIp(){
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiManager.startScan();
		mWifiManager.getScanResults();
		WifiInfo info = mWifiManager.getConnectionInfo();
		int ipInt = info.getIpAddress();
		// Keeps the bytes at bits 24, 16 and 8 of the connection's IP and ends with 1. An int
		// whose bytes from high to low are a, b, c, d gives "a.b.c.1".
		String ip = ((ipInt >> 24) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + ".1";
		return ip;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result from settings-activity
		if (requestCode==10){
            ReinitializeFragments = true;
        }
	}
}
