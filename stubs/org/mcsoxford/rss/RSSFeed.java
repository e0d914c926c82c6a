package org.mcsoxford.rss;

import java.util.List;

/**
 * Stand-in for the RSS library's feed, which no registry here serves: the items of a channel.
 */
public class RSSFeed {
    private final List<RSSItem> items;

    RSSFeed(List<RSSItem> items) {
        this.items = items;
    }

    public List<RSSItem> getItems() {
        return items;
    }
}
