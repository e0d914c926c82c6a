package de.zentedex.workingbuddy.utilities.rss;

import android.net.Uri;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AtomHandler extends DefaultHandler {

	// Flags
	private boolean entryArrived;
	private boolean titleArrived;
	private boolean updatedArrived;
	private boolean summaryArrived;
	private boolean linkArrived;
	
	// Tags
	private final String ENTRY = "entry";
	private final String LINK = "link";
	private final String LINK_ATTR_HREF = "href";
	private final String TITLE = "title";
	private final String UPDATED = "updated";
	private final String SUMMARY = "summary";

	private AtomContent rssContent;

	// In progress
	private String rssTitle;
	private String rssDate;
	private String rssSummary;

	public AtomHandler(AtomContent content) {
		this.rssContent = content;
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s).
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {

		// Only elements inside an entry are collected. Feed-level title and updated pass through,
		// because entryArrived is still false.
		if (localName.equalsIgnoreCase(ENTRY)) {
			this.entryArrived = true;
			this.linkArrived = false;
		}
		else if (localName.equalsIgnoreCase(TITLE)) {
			this.titleArrived = true;
		}
		else if (localName.equalsIgnoreCase(LINK)) {
			// The link is taken from the href attribute at the opening tag, because Atom links
			// carry no text content. Only the entry's first alternate link counts (a link without
			// rel is one), so each entry gives one URL.
			String rel = atts.getValue("rel");
			if (this.entryArrived && !this.linkArrived && (rel == null || rel.equals("alternate"))) {
				rssContent.setUrl(Uri.parse(atts.getValue(LINK_ATTR_HREF)));
				this.linkArrived = true;
			}
		}
		else if (localName.equalsIgnoreCase(UPDATED)) {
			this.updatedArrived = true;
		}
		else if (localName.equalsIgnoreCase(SUMMARY)) {
			this.summaryArrived = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase(ENTRY)) {
			this.entryArrived = false;
			// An entry without a summary gets an empty one, so the lists stay aligned by index.
			if (rssContent.getSummaryList().size() < rssContent.getTitelList().size())
				rssContent.setSummary("");
		}
		else if (localName.equalsIgnoreCase(TITLE)) {
			this.titleArrived = false;
			// After storing the value, the buffer is reset to "" so that the next entry starts
			// empty.
			if (this.entryArrived) {
				rssContent.setTitel(rssTitle);
				rssTitle = "";
			}
		}
		else if (localName.equalsIgnoreCase(UPDATED)) {
			this.updatedArrived = false;
			if (this.entryArrived) {
				rssContent.setDate(rssDate);
				rssDate = "";
			}
		}
		else if (localName.equalsIgnoreCase(SUMMARY)) {
			this.summaryArrived = false;
			if (this.entryArrived) {
				rssContent.setSummary(rssSummary);
				rssSummary = "";
			}
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> 
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		String textBetween = new String(ch, start, length);
		
		if (this.entryArrived) {
			// If flags overlap, title wins over updated, and updated wins over summary.
			if (this.titleArrived) {
				rssTitle += textBetween;
			}
			else if (this.updatedArrived) {
				rssDate += textBetween;
			}
			else if (this.summaryArrived) {
				rssSummary += textBetween;
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// Init
		this.entryArrived = false;
		this.titleArrived = false;
		this.updatedArrived = false;
		this.summaryArrived = false;
		rssTitle = "";
		rssDate = "";
		rssSummary = "";
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}
}
