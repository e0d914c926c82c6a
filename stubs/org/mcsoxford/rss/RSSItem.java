package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

/**
 * Stand-in for the RSS library's item, which no registry here serves.
 */
public class RSSItem {
    /**
     * Only these four values are kept, while the library's item also carries categories and
     * thumbnails.
     */
    private final String title;
    private final Uri link;
    private final String description;
    private final Date pubDate;

    RSSItem(String title, Uri link, String description, Date pubDate) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public Uri getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public Date getPubDate() {
        return pubDate;
    }
}
