/*
 * Builds the dialog that lists projects and lets the user pick one, either for a booking or as a
 * filter. A tapped row is turned into a project id, written into the given WorkTimeBooking, and
 * the booking is then passed to the observer. Filter mode uses special ids for its first two rows.
 * Selection mode offers an add-project row that opens NewProjectDialog, and this class rebuilds
 * the list when that dialog saves. The AlertDialog is created once in the constructor and reused
 * by show().
 */
package de.zentedex.workingbuddy.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Project;
import de.zentedex.workingbuddy.models.WorkTimeBooking;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewAdapter;
import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewItem;

import java.util.ArrayList;

public class SelectProjectDialog extends AlertDialog.Builder implements NewProjectDialogObserver {
    private View dialog;
    /**
     * A shared reference whose project id is overwritten on selection, so the caller's object
     * changes directly.
     */
    private WorkTimeBooking booking;
    private SelectProjectDialogObserver observer;
    private AlertDialog alertDialog;

    /**
     * Project Selection Dialog
     * @param context Context
     * @param observer Observer
     * @param worktime WorkTime Object
     * @param isFilter If set to true, get Project values for filter building. If set to false, for selection in booking dialog.
     */
    public SelectProjectDialog(Context context, SelectProjectDialogObserver observer, WorkTimeBooking worktime, boolean isFilter){
        super(context);

        this.booking = worktime;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = inflater.inflate(R.layout.dialog_project_selection, null);

        ListView listview = setListViewAdapter(context, isFilter);

        this.setView(dialog);

        this.observer = observer;

        // Created once here so that show() and the click handler work on the same dialog instance.
        alertDialog = this.create();

        if (isFilter){
            // The title lives in the custom view, so changing it after create() still takes
            // effect.
            TextView title = (TextView)dialog.findViewById(R.id.dialog_project_selection_title);
            title.setText(context.getString(R.string.filter_project));
            title.setTypeface(null, Typeface.BOLD);
        }

        registerEvents(listview, isFilter);
    }

    @Override
    public AlertDialog show() {
        // Shows the prebuilt dialog instead of letting Builder.show() create a second one that the
        // click handler could not dismiss.
        alertDialog.show();
        return alertDialog;
    }

    private void registerEvents(final ListView listview, final boolean isFilterSelection){
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Fixed rows by mode. Selection mode: row 0 sets -1. Filter mode: row 0 sets -2
                // and row 1 sets -1. The order of the checks matters: with a single row, row 0 in
                // selection mode takes the first branch, not the add branch.
                if (position == 0 && !isFilterSelection){
                    booking.setProjectId(-1);
                } else if (position == 0 && isFilterSelection){
                    booking.setProjectId(-2);
                } else if (position == 1 && isFilterSelection){
                    booking.setProjectId(-1);
                } else if (position == listview.getCount() - 1 && !isFilterSelection) {
                    // This returns before the dismiss, so the chooser stays open under the
                    // new-project dialog and the observer is not called.
                    NewProjectDialog dialog = new NewProjectDialog(view.getContext(), SelectProjectDialog.this, "", -1);
                    dialog.show();
                    return;
                } else {
                    // All other rows use the adapter's item id, cast to int, as the project id.
                    int selectedProjectId = (int) listview.getAdapter().getItemId(position);
                    booking.setProjectId(selectedProjectId);
                }

                // The chooser closes before the observer runs.
                alertDialog.dismiss();
                observer.projectSelected(booking);
            }

        });
    }

    /* Project observer */

    @Override
    public void DialogSave(String savedValue) {
        // NewProjectDialog is only opened in selection mode, so the list is rebuilt with isFilter
        // false to show the new project.
        setListViewAdapter(dialog.getContext(), false);
    }

    @Override
    public void DialogAbort() {
    }

    /* End project observer */

    private ListView setListViewAdapter(Context context, boolean isFilterSelection){
        // Each call sets a new adapter on the same ListView, so the click listener added in
        // registerEvents stays in place.
        Project p = new Project();

        ArrayList<DeleteEditListViewItem> list;
        if (isFilterSelection){
            list = p.getAllWithEmptyAndAdd(context.getString(R.string.all_projects), context.getString(R.string.no_project_selection), "");
        } else {
            list = p.getAllWithEmptyAndAdd(context.getString(R.string.no_project_selection), "", context.getString(R.string.add_project_selection));
        }

        ListView listview = (ListView)dialog.findViewById(R.id.project_dialog_projectname);
        DeleteEditListViewAdapter adapter = new DeleteEditListViewAdapter(list, context, false);
        listview.setAdapter(adapter);

        return listview;
    }
}
