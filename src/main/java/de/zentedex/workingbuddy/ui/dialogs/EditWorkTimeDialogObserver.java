/*
 * Callback interface for owners of EditWorkTimeDialog, called after a booking is saved.
 */
package de.zentedex.workingbuddy.ui.dialogs;

public interface EditWorkTimeDialogObserver {
    void DialogSave();
    void DialogAbort();
}
