/*
 * Holds a description and an amount, both as text and fixed at construction.
 */
package de.zentedex.workingbuddy.ui.utilities;

public class In_Out 
{
	private String Description;
	private String Amount;
	
	public In_Out(String Description, String Amount) {
		this.Description = Description;
		this.Amount = Amount;
	}

	public String getDescription() {
		return Description;
	}

	public String getAmount() {
		return Amount;
	}
}
