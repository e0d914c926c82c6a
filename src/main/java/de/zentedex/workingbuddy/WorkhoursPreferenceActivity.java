/*
 * Edits the work-hour settings in the Settings row with ID 1 and offers three actions: opening
 * ProjectManagementActivity, exporting all work time bookings through ModelCSVSerializer, and
 * importing bookings from a CSV file the user picks. The default break time summary is filled from
 * the stored row. Each change listener writes into one Settings object loaded in onCreate and
 * saves the whole row. The import goes through a system chooser started with
 * startActivityForResult. onActivityResult then hands the returned URI to ModelCSVSerializer and
 * reports the outcome with a toast.
 */
package de.zentedex.workingbuddy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.utilities.ModelCSVSerializer;

import java.util.List;

@SuppressWarnings("deprecation")
public class WorkhoursPreferenceActivity extends PreferenceActivity {
    private Toolbar ActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.workhours_prefs);

        // Datenbank Initialisieren
        LocalDataAccess.checkDB(this);
        final Settings settings = new Settings();
        settings.setValuesByID(1);

        // Einstellungen laden

        final EditTextPreference defaultBreakTimePref = (EditTextPreference) findPreference("workhour_break_time");
        // Only the summary is filled from the database; toString needs getDefaultBreakTime to
        // return a non-null object.
        defaultBreakTimePref.setSummary(settings.getDefaultBreakTime().toString());

        // Einstellungen geändert

        defaultBreakTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Empty input is ignored. Otherwise the text and summary are set by hand, because
                // the listener returns false and the framework would keep the old value.
                if (TextUtils.isEmpty(newValue.toString()) == false)
                {
                    defaultBreakTimePref.setSummary(newValue.toString());
                    defaultBreakTimePref.setText(newValue.toString());

                    // parseInt turns input such as "30" into 30 for the stored break time.
                    settings.setDefaultBreakTime(Integer.parseInt(newValue.toString()));
                    LocalDataAccess.checkDB(WorkhoursPreferenceActivity.this);
                    settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll
                }

                return false;
            }
        });

        // A change stores the flag in the shared Settings object and saves the whole row, so
        // earlier changes in this session are saved again with it.
        final CheckBoxPreference isProjectRelated = (CheckBoxPreference) findPreference("project_related_booking");

        isProjectRelated.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checkStatus = Boolean.parseBoolean(newValue.toString());
                isProjectRelated.setChecked(checkStatus);

                settings.setIsProjectRelatedWorkTime(checkStatus);
                LocalDataAccess.checkDB(WorkhoursPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                return false;
            }
        });

        // Same save pattern as the project checkbox, for the industrial time display flag.
        final CheckBoxPreference showIndustrialTime = (CheckBoxPreference) findPreference("show_industrial_time");

        showIndustrialTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checkStatus = Boolean.parseBoolean(newValue.toString());
                showIndustrialTime.setChecked(checkStatus);

                settings.setShowWorkTimeIndustrial(checkStatus);

                LocalDataAccess.checkDB(WorkhoursPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                return false;
            }
        });

        // Click Listener Buttons
        this.initializeButtons();
    }

    /**
     * Initialisiert die Buttons
     */
    private void initializeButtons() {
        // Preferences existieren schon.
        Preference manageProjectsBtn = findPreference("manage_projects");
        // All three keys must exist in workhours_prefs, or the listener calls below fail on null.
        Preference exportBtn = findPreference("export_worktime");
        Preference importBtn = findPreference("import_worktime");


        // OnClickListener
        // ON CLICK [Projekte verwalten]
        manageProjectsBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens project management on top of this screen; its back arrow finishes it and
                // returns here.
                Intent intent = new Intent(WorkhoursPreferenceActivity.this, ProjectManagementActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // ON CLICK [WORKTIME_EXPORT]
        exportBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The serializer gets this activity as its context, and the database check runs
                // before the bookings are read.
                ModelCSVSerializer serializer = new ModelCSVSerializer(WorkhoursPreferenceActivity.this);
                LocalDataAccess.checkDB(WorkhoursPreferenceActivity.this);

                WorkTimeBooking booking = new WorkTimeBooking();
                List<WorkTimeBooking> lstBookings = booking.getAll();
                // A null result from getAll skips the export, and no message is shown.
                if (lstBookings != null)
                    serializer.exportWorkTimeBooking(lstBookings);

                return false;
            }
        });

        // ON CLICK [WORKTIME_IMPORT]
        importBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent fileSelector = new Intent(Intent.ACTION_GET_CONTENT);
                // text/csv narrows the chooser to content offered as CSV; request code 1 goes with
                // the result.
                fileSelector.setType("text/csv");
                WorkhoursPreferenceActivity.this.startActivityForResult(
                        Intent.createChooser(fileSelector, getString(R.string.chooser_worktime_import)),
                        1);

                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled chooser leads to nothing. The request code is
        // not checked.
        if (resultCode == RESULT_OK)
        {
            // data carries the URI of the chosen content.
            Uri result = data.getData();

            try {
                // importWorkTimeBooking reports success as a boolean. Any exception from creating
                // the serializer or importing shows the same error toast as a false result.
                ModelCSVSerializer serializer = new ModelCSVSerializer(this);

                if (serializer.importWorkTimeBooking(result) == true)
                    Toast.makeText(getBaseContext(),getString(R.string.success_on_import),Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getBaseContext(),getString(R.string.error_on_import),Toast.LENGTH_LONG).show();
            }
            catch (Exception ex)
            {
                //Keine Datei
                Toast.makeText(getBaseContext(),getString(R.string.error_on_import),Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        // Same wrapping as the other settings screens, titled with workhours_settings.
        ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);

        ActionBar = (Toolbar)contentView.findViewById(R.id.settings_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.workhours_settings));
        ActionBar.setTitleTextColor(getResources().getColor(R.color.white));
        ActionBar.setNavigationIcon(R.drawable.action_back_screen_24);
        ActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkhoursPreferenceActivity.this.finish();
            }
        });

        ViewGroup contentWrapper = (ViewGroup)contentView.findViewById(R.id.settings_content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
        getWindow().setContentView(contentView);
    }
}
