/*
 * Lists all projects in a list view and lets the user add new ones through a toolbar menu entry
 * that opens NewProjectDialog. The activity registers itself as the dialog's observer. On
 * DialogSave it reloads the whole list from Project.getAll instead of updating single items. The
 * overridden setContentView must run before createActionBarMenu, because it fills the ActionBar
 * and ActionBarMenu fields that the menu setup uses.
 */
package de.zentedex.workingbuddy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.zentedex.workingbuddy.models.LocalDataAccess;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.ui.dialogs.NewProjectDialog;
import de.zentedex.workingbuddy.ui.dialogs.NewProjectDialogObserver;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewAdapter;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewItem;

import java.util.ArrayList;

public class ProjectManagementActivity extends Activity implements NewProjectDialogObserver {
    private Toolbar ActionBar;
    /**
     * This is the toolbar's own menu, so entries added to it show on the toolbar and not in an
     * options menu.
     */
    private Menu ActionBarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_projects);

        // Must follow setContentView, because ActionBar and ActionBarMenu are null until it has
        // run.
        this.createActionBarMenu();

        // Datenbank Initialisieren
        LocalDataAccess.checkDB(this);

        // The list is filled only after the database check above.
        fillListView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated against a detached LinearLayout so the root gets layout
        // parameters. The toolbar inside it is configured before the view becomes the window
        // content.
        ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(layoutResID, new LinearLayout(this), false);

        ActionBar = (Toolbar)contentView.findViewById(R.id.manage_projects_action_bar);
        ActionBar.setTitle(getResources().getText(R.string.manage_projects));
        ActionBar.setTitleTextColor(getResources().getColor(R.color.white));
        ActionBar.setNavigationIcon(R.drawable.action_back_screen_24);
        ActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectManagementActivity.this.finish();
            }
        });

        // Cached so createActionBarMenu can add entries straight to the toolbar.
        ActionBarMenu = ActionBar.getMenu();

        getWindow().setContentView(contentView);
    }

    /**
     * Die Listview mit den Projekten füllen
     */
    private void fillListView() {
        Project project = new Project();
        ArrayList<DeleteEditListViewItem> projects = project.getAll();
        // When getAll returns null, no adapter is set and any adapter already in place stays. A
        // non-null empty list still gets a new adapter.
        if (projects != null)
        {
            // das ListView Element
            ListView listview = (ListView)findViewById(R.id.manage_projects_listview);

            // den gerade erstellten Adapter mit der ArrayList verbinden und
            // außerdem die richtige Funktion aus der Adapter Klasse definieren
            DeleteEditListViewAdapter adapter = new DeleteEditListViewAdapter(projects, this, true);

            // das erledigte DisplayElement anzeigen lassen!
            listview.setAdapter(adapter);
        }
    }

    private void createActionBarMenu() {
        MenuItem item;

        /** Menüeintrag für ein neues Projekt */
        item = ActionBarMenu.add(1, 1, Menu.NONE, getResources().getText(R.string.new_project));
        item.setIcon(R.drawable.action_new);
        // Fetches the last menu entry, which is the one just added, before marking it to show on
        // the toolbar when there is room.
        item = ActionBarMenu.getItem(ActionBarMenu.size() - 1);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        /** MenuItem Listener */
        ActionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // je nach geklickten Item unterschiedliche Aktion durchführen
                switch (item.getItemId()) {
                    case 1: //Neues Projekt
                    {
                        // A new dialog is created on each click. The null and -1 arguments are
                        // passed unchanged to NewProjectDialog.
                        NewProjectDialog alert = new NewProjectDialog(ProjectManagementActivity.this, ProjectManagementActivity.this, null, -1);
                        alert.show();
                        break;
                    }
                }
                return false;  //Standard Machen lassen
            }
        });
    }

    @Override
    public void DialogSave(String projectName) {
        // Rebuilds the adapter from the stored projects; the project name passed in is not used
        // here.
        this.fillListView();
    }

    @Override
    public void DialogAbort() {
        //nichts machen
    }
}
