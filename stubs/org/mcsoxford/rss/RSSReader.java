package org.mcsoxford.rss;

import android.net.Uri;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the RSS library's reader, which no registry here serves: it fetches a URL and
 * reads the items of an RSS 2.0 feed (title, link, description, pubDate). XML without RSS items
 * gives an empty list.
 */
public class RSSReader {

    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new RSSReaderException("HTTP " + status + " for " + uri, null);
            return new RSSFeed(parse(connection.getInputStream()));
        } catch (IOException e) {
            throw new RSSReaderException("Cannot read " + uri, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private List<RSSItem> parse(InputStream stream) {
        NodeList nodes;
        try {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("item");
        } catch (Exception e) {
            throw new RSSFault(e);
        }
        List<RSSItem> items = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            String link = text(item, "link");
            items.add(new RSSItem(text(item, "title"), link == null ? null : Uri.parse(link),
                    text(item, "description"), date(text(item, "pubDate"))));
        }
        return items;
    }

    private static String text(Element item, String tag) {
        NodeList found = item.getElementsByTagName(tag);
        return found.getLength() > 0 ? found.item(0).getTextContent().trim() : null;
    }

    /** RFC 822 dates as RSS 2.0 writes them; an unreadable one gives null. */
    private static Date date(String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Does nothing here, while the library's reader shuts down its HTTP client's connections.
     */
    public void close() {
    }
}
