/*
 * Shows the feed settings screen with a single editable feed URL, loaded from and saved back to
 * the settings row with ID 1 in the local database. The stored URL is shown both as the edit text
 * and as the summary. Every change updates both and is written to the database at once.
 * setContentView wraps the screen in a layout with a toolbar whose back arrow finishes the
 * activity.
 */
package de.zentedex.workingbuddy;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.ui.utilities.EditTextPreferenceWithClearBtn;

public class FeedPreferenceActivity extends PreferenceActivity{

    private Toolbar ActionBar;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.feed_prefs);

        // The database must be open before Settings loads row 1.
        LocalDataAccess.checkDB(this);
        final Settings settings = new Settings();
        settings.setValuesByID(1);
        final EditTextPreferenceWithClearBtn feedUrlPref = (EditTextPreferenceWithClearBtn) findPreference("feed_url");

        feedUrlPref.setText(settings.getFeedURL());
        // An empty stored URL shows the placeholder text "Feed-URL" instead of a blank summary.
        if (!"".equals(settings.getFeedURL()))
            feedUrlPref.setSummary(settings.getFeedURL());
        else
            feedUrlPref.setSummary("Feed-URL");
        feedUrlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                feedUrlPref.setSummary(newValue.toString());
                feedUrlPref.setText(newValue.toString());
                settings.setFeedURL(newValue.toString());
                // Opens the database again if needed before row 1 is written, since it may have
                // been closed while the screen was shown.
                LocalDataAccess.checkDB(FeedPreferenceActivity.this);
                settings.updateDBByID(1);
                // Returning false stops the preference from persisting the value itself. The text
                // and summary are set by hand above, and the value is kept only in the database
                // row.
                return false;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID){
        // Inflates the settings layout unattached, puts the toolbar title and back action on it,
        // inflates the requested layout into the content wrapper, and makes the tree the window
        // content.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);
        ActionBar = (Toolbar) contentView.findViewById(R.id.settings_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.feed_settings));
        ActionBar.setTitleTextColor(getResources().getColor(R.color.white));
        ActionBar.setNavigationIcon(R.drawable.action_back_screen_24);
        ActionBar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.settings_content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
        getWindow().setContentView(contentView);
    }
}
