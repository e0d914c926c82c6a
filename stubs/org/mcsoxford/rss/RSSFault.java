package org.mcsoxford.rss;

/**
 * Stand-in for the RSS library's parse error, which no registry here serves: the answer is no
 * readable XML.
 */
public class RSSFault extends RuntimeException {

    public RSSFault(Throwable cause) {
        super(cause);
    }
}
