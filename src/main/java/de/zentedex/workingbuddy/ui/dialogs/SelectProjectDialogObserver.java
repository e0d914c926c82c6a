package de.zentedex.workingbuddy.ui.dialogs;

import de.zentedex.workingbuddy.models.WorkTimeBooking;

/**
 * Callback when a project was selected
 */
public interface SelectProjectDialogObserver {
    /**
     * booking already holds the chosen id: -1 for no project, -2 for all projects in filter mode.
     */
    void projectSelected(WorkTimeBooking booking);
}
