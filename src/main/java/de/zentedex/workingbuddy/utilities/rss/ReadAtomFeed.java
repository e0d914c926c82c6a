/*
 * Downloads an Atom feed over HTTP, parses it with SAX through AtomHandler into the AtomContent
 * lists, and turns those lists into RSSMessage list items. The constructor only prepares the
 * client and the GET request. getRSSMessages runs the blocking request and the parse. The
 * AtomContent is created once in the constructor and is filled again by every call.
 */
package de.zentedex.workingbuddy.utilities.rss;

import de.zentedex.workingbuddy.ui.listviews.ListViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class ReadAtomFeed {
	// Apache HTTP library:
	private HttpClient client;
	private HttpGet httpGet;
	private HttpResponse response;

	private AtomContent content;
	
	public ReadAtomFeed(String url) {
		this.client = new DefaultHttpClient();
		
		// Zugriff auf die atom-Seite
		this.httpGet = new HttpGet(url);
		content = new AtomContent();
		response = null;
	}
	
	/**
	 * Returns the converted entries only after a full parse. A failed request, a status other than
	 * 200 or a parse error ends in null.
	 */
	public List<ListViewItem> getRSSMessages() {
		
		try {
			response = client.execute(httpGet);
		} catch (ClientProtocolException cpe) {
		} catch (IOException ioe) {
		}
		
		if (response != null) {
			StatusLine statusline = response.getStatusLine();
			
			// prüfen ob OK
			if (statusline.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();

				try {
					/* Create a new SAXParserFactory */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					/* AtomHandler matches local names, which only a namespace-aware parser gives */
					spf.setNamespaceAware(true);
					/* Do not resolve external entities of the downloaded feed */
					try {
						// If the parser rejects these features, the exceptions are ignored and
						// parsing goes on with the parser's defaults.
						spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e1) {
					} catch (SAXException e1) {
					}
					/* Get a SAXParser from the factory */
					SAXParser sp = null;
					try {
						sp = spf.newSAXParser();
					} catch (ParserConfigurationException e1) {
					} catch (SAXException e1) {
					}

					/* Create a new ContentHandler and parse the feed with it */
					AtomHandler myHandler = new AtomHandler(this.content);
					try {
						sp.parse(entity.getContent(), myHandler);
						return convertRSSContent();

					} catch (SAXException e) {
					} catch (IOException e) {
					}       
				} catch (IllegalStateException e) {
					e.printStackTrace();    
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks the entries by title count and pairs index i of every list into one message, so it
	 * relies on the lists staying aligned. AtomHandler pads missing summaries with an empty
	 * string, and setDate adds null for unreadable dates.
	 */
	private List<ListViewItem> convertRSSContent() {
		List<ListViewItem> rssList = new ArrayList<ListViewItem>();
		
		for (int i = 0; i < content.getTitelList().size(); i++) {
			RSSMessage rssMessage = new RSSMessage(content.getDateList().get(i),
												   content.getTitelList().get(i),
												   content.getSummaryList().get(i),
												   content.getURLList().get(i));
			rssList.add(rssMessage);
		}
		
		return rssList;
	}
}
