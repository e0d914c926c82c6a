/*
 * Callbacks for NewProjectDialog; DialogSave gets the stored project name.
 */
package de.zentedex.workingbuddy.ui.dialogs;

public interface NewProjectDialogObserver {
    void DialogSave(String savedValue);
    void DialogAbort();
}
