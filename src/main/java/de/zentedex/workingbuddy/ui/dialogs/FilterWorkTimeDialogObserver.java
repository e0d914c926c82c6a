/*
 * Receives the chosen day.month.year range and the unchanged project id.
 */
package de.zentedex.workingbuddy.ui.dialogs;

public interface FilterWorkTimeDialogObserver {
    void FilterSet(String from, String until, int projectId);
}
