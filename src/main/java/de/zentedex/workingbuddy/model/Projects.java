/*
 * Holds one project as a numeric id and a display name.
 */
package de.zentedex.workingbuddy.model;

public class Projects {

    protected String ProjectName;
    protected int id;

    public Projects(String ProjectId, String ProjectName) {
        // The id arrives as text and is parsed here, so a non-numeric id throws
        // NumberFormatException; the serializer passes "-1" for its no-project entry.
        this.id = Integer.parseInt(ProjectId);
        this.ProjectName = ProjectName;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String ProjectName) {
        this.ProjectName = ProjectName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {

        return id;
    }


}
