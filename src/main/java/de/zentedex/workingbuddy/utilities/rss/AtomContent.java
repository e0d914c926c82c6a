package de.zentedex.workingbuddy.utilities.rss;

import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listen für Atom-Feed Inhalte.
 */
public class AtomContent {
	
	/**
	 * The four lists are read together by index, so each entry needs one value in each list.
	 */
	private List<String> titel = new ArrayList<String>();
	private List<Uri> url = new ArrayList<Uri>();
	private List<Date> date = new ArrayList<Date>();
	private List<String> summary = new ArrayList<String>();
	
	public List<String> getTitelList() {
		return titel;
	}

	public List<Uri> getURLList() {
		return url;
	}

	public List<Date> getDateList() {
		return date;
	}
	
	public List<String> getSummaryList() {
		return summary;
	}
	
	public void setTitel(String newsTitel) {
		this.titel.add(newsTitel);
	}

	public void setUrl(Uri newsUrl) {
		this.url.add(newsUrl);
	}
	
	public void setSummary(String summary) {
		this.summary.add(summary);
	}

	/**
	 * Expects an Atom timestamp: "2014-05-21T10:00:00Z" splits on "-" into "2014", "05",
	 * "21T10:00:00Z". The first two characters of the day part give "21.05.2014". The time of day
	 * is dropped. A value in another form adds null, so the date list stays aligned with the others.
	 */
	public void setDate(String date) {
		String[] dateParts = date.split("-");
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		try {
			dateParts[2] = dateParts[2].substring(0, 2);
			this.date.add(formatter.parse(dateParts[2] + "." + dateParts[1] + "." + dateParts[0]));
		} catch (ParseException | IndexOutOfBoundsException e) {
			e.printStackTrace();			
			this.date.add(null);
		}
	}
}
