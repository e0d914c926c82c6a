/*
 * Holds the app settings as one persisted row. Every field starts with an upper-case letter, so
 * each becomes a column, and because there is no ID field the table's ID autoincrements. The field
 * initializers act as defaults until setValuesByID loads a stored row. The setters change only
 * this object until writeToDB or updateDBByID saves it, and booleans are stored as the text true
 * or false.
 */
package de.zentedex.workingbuddy.models;

public class Settings extends LocalDataAccess {
	
	/**
	 * Remind, RemindHour, RemindMinute and RemindDaysBefore feed getIsRemind, getRemindTime and
	 * their getters; the setters check no ranges.
	 */
	protected boolean Remind = false;
	protected int RemindHour = 12;
	protected int RemindMinute = 0;
	protected int RemindDaysBefore = 7;
	protected String FeedURL = "";
	protected int DefaultBreakTime = 40;
	protected boolean IsProjectRelatedWorkTime = false;
	protected boolean ShowWorkTimeIndustrial = false;
	protected boolean ShowFeed = true;
	protected boolean ShowExams = true;
	protected boolean ShowBudgetManagement = true;
	protected boolean ShowPresenter = true;
	protected boolean ShowWorkHours = true;
	protected int AppVersion = 100;
	
	public void setRemind(boolean remind){
		Remind = remind;
	}
	
	public void setRemindHour(int hour){
		RemindHour = hour;
	}
	
	public void setRemindMinute(int minute){
		RemindMinute = minute;
	}
	
	public void setRemindDaysBefore(int daysBefore){
		RemindDaysBefore = daysBefore;
	}
	
	public void setFeedURL(String url){
		FeedURL = url;
	}
	
	public void setDefaultBreakTime(int defaultTime){
		DefaultBreakTime = defaultTime;
	}
	
	public void setIsProjectRelatedWorkTime(boolean isProjectRelatedWorkTime){
		IsProjectRelatedWorkTime = isProjectRelatedWorkTime;
	}
	
	public void setShowWorkTimeIndustrial(boolean showWorkTimeIndustrial){
		ShowWorkTimeIndustrial = showWorkTimeIndustrial;
	}
	
	public void setShowFeed(boolean showFeed){
		ShowFeed = showFeed;
	}
	
	public void setShowExams(boolean showExams){
		ShowExams = showExams;
	}
	
	public void setShowBudgetManagement(boolean showBudgetManagement){
		ShowBudgetManagement = showBudgetManagement;
	}
	
	public void setShowPresenter(boolean showPresenter){
		ShowPresenter = showPresenter;
	}
	
	public void setShowWorkHours(boolean showWorkHours){
		ShowWorkHours = showWorkHours;
	}
	
	public void setAppVersion(int version){
		AppVersion = version;
	}
	
	public boolean getIsRemind(){
		return Remind;
	}
	
	public int getRemindHour(){
		return RemindHour;
	}
	
	/**
	 * Pads each part to two digits: hour 9 and minute 5 give 09:05, and hour 12 and minute 30 give
	 * 12:30. Negative values stay unpadded because their text already has two characters.
	 */
	public String getRemindTime(){
		String time = "";
		
		if(("" + RemindHour).length() < 2)
			time += "0" + RemindHour + ":";
		else
			time += RemindHour + ":";
		
		if(("" + RemindMinute).length() < 2)
			time += "0" + RemindMinute;
		else
			time += RemindMinute;
		
		return time;
	}
	
	public int getRemindMinute(){
		return RemindMinute;
	}
	
	public int getRemindDaysBefore(){
		return RemindDaysBefore;
	}
	
	public String getFeedURL(){
		return FeedURL;
	}
	
	/**
	 * Returns a boxed Integer, unlike the other int getters.
	 */
	public Integer getDefaultBreakTime(){
		return DefaultBreakTime;
	}
	
	public boolean getIsProjectRelatedWorkTime(){
		return IsProjectRelatedWorkTime;
	}
	
	public boolean getShowWorkTimeIndustrial(){
		return ShowWorkTimeIndustrial;
	}
	
	public boolean getShowFeed(){
		return ShowFeed;
	}
	
	public boolean getShowExams(){
		return ShowExams;
	}
	
	public boolean getShowBudgetManagement(){
		return ShowBudgetManagement;
	}
	
	public boolean getShowPresenter(){
		return ShowPresenter;
	}
	
	public boolean getShowWorkHours(){
		return ShowWorkHours;
	}
	
	public int getAppVersion(){
		return AppVersion;
	}
	
}
