/*
 * Stores project names in their own table and supplies them as delete/edit list items. Only
 * ProjectName is persisted; the lower-case id is not a column but is filled from the ID column
 * when rows are read. Each new Project runs the inherited constructor, so even building list items
 * checks that the table exists.
 */
package de.zentedex.workingbuddy.models;

import android.database.Cursor;
import android.text.TextUtils;

import de.zentedex.workingbuddy.ui.listviews.DeleteEditListViewItem;

import java.util.ArrayList;

public class Project extends LocalDataAccess implements DeleteEditListViewItem {

    protected int id;
    protected String ProjectName;

    /**
     * Returns the projects sorted by name, or null rather than an empty list when there are no
     * rows.
     */
    public ArrayList<DeleteEditListViewItem> getAll() {
        Cursor projectCursor = getAllWithCondition("ORDER BY ProjectName ASC;");
        ArrayList<DeleteEditListViewItem> lstProjects = null;

        if (projectCursor != null && projectCursor.moveToFirst()) {
            lstProjects = new ArrayList<DeleteEditListViewItem>();
            do {
                Project project = new Project();
                project.setProjectName(projectCursor.getString(projectCursor.getColumnIndex("ProjectName")));
                project.setId(projectCursor.getInt(projectCursor.getColumnIndex("ID")));
                lstProjects.add(project);
            } while (projectCursor.moveToNext());
        }
        if (projectCursor != null)
            projectCursor.close();

        return lstProjects;
    }

    /**
     * Returns the ID of the first row with exactly this name, or -1 when none matches.
     */
    public int getProjectIdByName(String projectName) {
        Cursor projectCursor = getAllWithCondition("WHERE ProjectName = '" + escapeSql(projectName) + "'");
        int retrunValue = -1;

        if (projectCursor != null && projectCursor.moveToFirst()) {
            retrunValue = projectCursor.getInt(projectCursor.getColumnIndex("ID"));
        }
        if (projectCursor != null)
            projectCursor.close();

        return retrunValue;
    }

    /**
     * Wraps getAll with unsaved placeholder projects whose id stays 0: with rows A and B and the
     * elements x, y, z, the result is x, y, A, B, z. Empty or null elements are left out.
     */
    public ArrayList<DeleteEditListViewItem> getAllWithEmptyAndAdd(String firstElement, String secondElement, String lastElement) {
        ArrayList<DeleteEditListViewItem> lstProjects = getAll();

        if (lstProjects == null)
            lstProjects = new ArrayList<DeleteEditListViewItem>();

        if (!TextUtils.isEmpty(firstElement)) {
            Project project = new Project();
            project.setProjectName(firstElement);
            lstProjects.add(0, project);
        }

        if (!TextUtils.isEmpty(secondElement)) {
            Project project = new Project();
            project.setProjectName(secondElement);
            lstProjects.add(1, project);
        }

        if (!TextUtils.isEmpty(lastElement)) {
            Project project = new Project();
            project.setProjectName(lastElement);
            lstProjects.add(lstProjects.size(), project);
        }
        return lstProjects;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getListViewItemText() {
        return ProjectName;
    }
}
