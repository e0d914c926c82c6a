/*
 * Builds the dialog for creating or renaming a project. A non-empty projectName prefills the field
 * and switches the title to edit mode. Save checks that the field is not empty, then writes a
 * Project under projectId or as a new row and reports the name to the observer.
 */
package de.zentedex.workingbuddy.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Project;

public class NewProjectDialog extends AlertDialog.Builder {
    private View dialog;

    public NewProjectDialog(Context context, final NewProjectDialogObserver observer, String projectName, final int projectId){
        super(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = inflater.inflate(R.layout.dialog_new_project, null);

        // The title defaults to "new project" and is replaced only when a name is given.
        String title = context.getResources().getText(R.string.new_project).toString();
        if (!TextUtils.isEmpty(projectName)){
            setCurrentProjectName(projectName);
            title =  context.getResources().getText(R.string.edit_project).toString();
        }

        this.setTitle(title);
        this.setView(dialog);

        registerButtonEvents(context, observer, projectId);
    }

    /**
     * Both helpers look up the EditText again on each call instead of caching it.
     */
    private String getCurrentProjectName(){
        return ((EditText)dialog.findViewById(R.id.project_name)).getText().toString();
    }

    private void setCurrentProjectName(String value){
        ((EditText)dialog.findViewById(R.id.project_name)).setText(value);
    }

    private void registerButtonEvents(final Context context, final NewProjectDialogObserver observer, final int projectId){
        this.setPositiveButton(context.getResources().getText(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String projectName = getCurrentProjectName();

                // Only an exactly empty string is rejected, so a name of spaces is saved. On
                // rejection, AlertDialog's button handling still closes the dialog and the
                // observer is not called.
                if (projectName.equals("")) {
                    Toast.makeText(context, context.getResources().getText(R.string.common_validation_message), Toast.LENGTH_LONG).show();
                } else {
                    // A fresh Project with only its name set, used for both the update and the
                    // insert path.
                    Project p = new Project();
                    p.setProjectName(projectName);

                    // Zero or above updates that id. A negative id, such as the -1 that
                    // SelectProjectDialog passes, inserts a new project.
                    if (projectId >= 0){
                        p.updateDBByID(projectId);
                    } else {
                        p.writeToDB();
                    }

                    // Reached only after a database write, with the name as typed.
                    observer.DialogSave(projectName);
                }

            }
        });

        this.setNegativeButton(context.getResources().getText(R.string.abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }
}
