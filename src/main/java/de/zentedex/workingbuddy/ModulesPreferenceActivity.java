/*
 * Shows four checkboxes for the show-flags of the feed, reminder, work-hours and budget-management
 * tabs, and keeps them in step with the Settings row stored under ID 1. onCreate loads that row
 * once into a Settings object that all four listeners share. It sets each checkbox from that
 * object. On every change a listener writes the new flag into the same object and saves the whole
 * row back. setContentView wraps the preference list in a layout with a toolbar whose back arrow
 * closes the activity.
 */
package de.zentedex.workingbuddy;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Settings;

@SuppressWarnings("deprecation")
public class ModulesPreferenceActivity extends PreferenceActivity {
    private Toolbar ActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the preference list layout is in place before preferences are added from
        // the XML resource.
        super.onCreate(savedInstanceState);
        // The four keys looked up below must exist in modules_prefs; otherwise findPreference
        // returns null and the setChecked calls fail with a NullPointerException.
        addPreferencesFromResource(R.xml.modules_prefs);

        //Einstellungen Objekt und Datenbank Initialisieren
        LocalDataAccess.checkDB(this);
        // One Settings object is loaded from row 1 and captured by every listener. Each save
        // therefore writes all four flags together, including ones changed earlier in this
        // session.
        final Settings settings = new Settings();
        settings.setValuesByID(1);

        final CheckBoxPreference tabsFeed = (CheckBoxPreference)findPreference("tabs_feed");
        final CheckBoxPreference tabsExam = (CheckBoxPreference)findPreference("tabs_reminders");
        final CheckBoxPreference tabsWorkHours = (CheckBoxPreference)findPreference("tabs_workhours");
        final CheckBoxPreference tabsBM = (CheckBoxPreference)findPreference("tabs_bm");

        // Einstellungen laden
        tabsFeed.setChecked(settings.getShowFeed());
        tabsExam.setChecked(settings.getShowExams());
        tabsWorkHours.setChecked(settings.getShowWorkHours());
        tabsBM.setChecked(settings.getShowBudgetManagement());

        // Einstellungen geändert
        tabsFeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value arrives as a Boolean, and toString plus parseBoolean turns it back
                // into true or false. The checkbox is set here by hand because the listener
                // returns false.
                tabsFeed.setChecked(Boolean.parseBoolean(newValue.toString()));
                settings.setShowFeed(Boolean.parseBoolean(newValue.toString()));

                // The database check runs again before each save, because the listener can fire at
                // any time after onCreate.
                LocalDataAccess.checkDB(ModulesPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                // Returning false tells the framework not to apply the value itself, so the
                // visible state comes only from the setChecked call above.
                return false;
            }
        });

        tabsExam.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern as the feed checkbox, storing the exams flag.
                tabsExam.setChecked(Boolean.parseBoolean(newValue.toString()));
                settings.setShowExams(Boolean.parseBoolean(newValue.toString()));

                LocalDataAccess.checkDB(ModulesPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                return false;
            }
        });

        tabsWorkHours.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern, storing the work-hours flag.
                tabsWorkHours.setChecked(Boolean.parseBoolean(newValue.toString()));
                settings.setShowWorkHours(Boolean.parseBoolean(newValue.toString()));

                LocalDataAccess.checkDB(ModulesPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                return false;
            }
        });

        tabsBM.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern, storing the budget-management flag.
                tabsBM.setChecked(Boolean.parseBoolean(newValue.toString()));
                settings.setShowBudgetManagement(Boolean.parseBoolean(newValue.toString()));

                LocalDataAccess.checkDB(ModulesPreferenceActivity.this);
                settings.updateDBByID(1); // ID 1, da nur eine Einstellung gespeichert werden soll

                return false;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // settings_activity is inflated against a detached LinearLayout, so its root gets layout
        // parameters without being attached. The requested layout then goes inside
        // settings_content_wrapper, and the combined view becomes the window content.
        ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);

        ActionBar = (Toolbar)contentView.findViewById(R.id.settings_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.module_settings));
        ActionBar.setTitleTextColor(getResources().getColor(R.color.white));
        ActionBar.setNavigationIcon(R.drawable.action_back_screen_24);
        ActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only ends the activity, since every change has already been saved
                // by its listener.
                ModulesPreferenceActivity.this.finish();
            }
        });

        ViewGroup contentWrapper = (ViewGroup)contentView.findViewById(R.id.settings_content_wrapper);
        // With attachToRoot set to true, the requested layout is added straight into the wrapper.
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
        getWindow().setContentView(contentView);
    }
}
