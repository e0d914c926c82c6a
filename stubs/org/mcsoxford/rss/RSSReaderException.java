package org.mcsoxford.rss;

/**
 * Stand-in for the RSS library's fetch error, which no registry here serves: the URL could not be
 * read, or the server answered with an HTTP error.
 */
public class RSSReaderException extends Exception {

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
