/*
 * Holds one feed entry's date, title, shortened description and link, and serves them through the
 * list-item getters, the first of which is the date as day.month.year. convert builds these from
 * parsed RSS items, while ReadAtomFeed builds them from the Atom lists.
 */
package de.zentedex.workingbuddy.utilities.rss;

import android.net.Uri;

import de.zentedex.workingbuddy.ui.listviews.ListViewItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.mcsoxford.rss.RSSItem;

/**
 * RSSMessage enthält Daten für einen RSS-Eintrag (Datum, Titel, Beschreibung, URL)
 * und dient als ListItem
 */
public class RSSMessage implements ListViewItem {

	private String Title;
	private Date PubDate;
	private String Description;
	private Uri URL;
	
	public RSSMessage(Date pubDate, String title, String description, Uri url) {
		this.PubDate = pubDate;
		this.Title = title;
		this.URL = url;
		// The description keeps at most 200 characters and always ends with " [...]": a
		// 350-character text keeps its first 200, while a 50-character text stays whole before the
		// suffix.
		int maxLength = 200;
		if (description.length() < maxLength) { maxLength = description.length(); }
		this.Description = description.substring(0, maxLength) + " [...]";
	}
	
	// Converting
	public static List<ListViewItem> convert(List<RSSItem> rssitems) {
		List<ListViewItem> lstRssItems = new ArrayList<ListViewItem>();
		if (rssitems.size() > 0) {
			// At most the first 30 items are converted: 12 items give 12 messages, and an empty
			// list gives an empty result.
			int countTo = 30;
			if (rssitems.size() < 30) { countTo = rssitems.size(); }
			ListViewItem sbItem;
			for (int i = 0; i < countTo; i++) {
				sbItem = new RSSMessage(rssitems.get(i).getPubDate(), rssitems.get(i).getTitle(), rssitems.get(i).getDescription(), rssitems.get(i).getLink());
				lstRssItems.add(sbItem);
			}
		}
		return lstRssItems;
	}
	
	// Methods
	@Override
	public String getFirst() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		// A missing date shows as an empty string.
		return (this.PubDate != null ? formatter.format(this.PubDate) : "");
	}

	@Override
	public String getSecond() {
		return this.Title;
	}
	
	@Override
	public String getThird() {
		return this.Description;
	}
	
	@Override
	public Uri getURL() {
		return this.URL;
	}
}
