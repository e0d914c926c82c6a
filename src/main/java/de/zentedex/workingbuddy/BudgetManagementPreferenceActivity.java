/*
 * Shows the budget-management settings screen with two actions. Export reads every transaction
 * from the local database and hands the list to ModelCSVSerializer. Import opens a file chooser
 * for CSV files, and the picked URI comes back in onActivityResult, which passes it to the same
 * serializer and reports the outcome in a toast. setContentView is overridden so that any layout
 * the base activity installs is placed inside a wrapper with a toolbar, whose back arrow finishes
 * the activity.
 */
package de.zentedex.workingbuddy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Transaction;
import de.zentedex.workingbuddy.utilities.ModelCSVSerializer;

import java.util.List;

public class BudgetManagementPreferenceActivity extends PreferenceActivity{

    private Toolbar ActionBar;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before initializeButtons looks them up by key; otherwise
        // findPreference returns null and setting the listeners fails.
        addPreferencesFromResource(R.xml.budgetmanagement_prefs);
        initializeButtons();
    }

    private void initializeButtons(){
        // These keys must match the entries in budgetmanagement_prefs. A missing key yields null,
        // and the listener call below then throws.
        final Preference exportBtn = findPreference("export_budgetmanagement");
        final Preference importBtn = findPreference("import_budgetmanagement");
		exportBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference){
				ModelCSVSerializer serializer = new ModelCSVSerializer(BudgetManagementPreferenceActivity.this);
				// Makes sure the database is open before Transaction reads all rows from it.
				LocalDataAccess.checkDB(BudgetManagementPreferenceActivity.this);
				Transaction transaction = new Transaction();
				List<Transaction> lstTransactions = transaction.getAll();
				// A null list means nothing is exported and no message is shown.
				if (lstTransactions !=null ) {
					serializer.exportBudgetManagement(lstTransactions);
				}
				// Returning false leaves the click to the preference's default handling after the
				// export.
				return false;
			}
		});
        importBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent fileSelector = new Intent(Intent.ACTION_GET_CONTENT);
                fileSelector.setType("text/csv");
                // Request code 1 is never checked on return; onActivityResult treats every OK
                // result as an import.
                startActivityForResult(Intent.createChooser(fileSelector, getString(R.string.chooser_bm_import)), 1);

				return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled pick does nothing. Otherwise a success toast, a failure toast, or the same
        // failure toast for any exception thrown during import is shown.
        if (resultCode==RESULT_OK){
            Uri uri=data.getData();
            try{
                ModelCSVSerializer serializer = new ModelCSVSerializer(this);
                if (serializer.importBudgetManagement(uri)){
                    Toast.makeText(getBaseContext(), getString(R.string.success_on_import),Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getBaseContext(), getString(R.string.error_on_import),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                Toast.makeText(getBaseContext(), getString(R.string.error_on_import),Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID){
        // Inflates the shared settings layout without attaching it; the throwaway LinearLayout
        // only supplies layout params. The requested layout is then inflated into the wrapper, and
        // the whole tree becomes the window content.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);
        ActionBar = (Toolbar) contentView.findViewById(R.id.settings_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.budgetmanagement_settings));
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
