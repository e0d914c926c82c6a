/*
 * Serves feeds from a local HTTP server, points the app's stored feed URL at it, and checks the
 * feed tab's rows, error texts and the link intents it starts. The handler reads the status and
 * body fields on every request. They are volatile because the server thread reads them while the
 * test thread changes them between reloads. The last test uses the feed settings screen instead
 * and checks the stored URL and the preference summary.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.zentedex.workingbuddy.models.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FeedTest extends AppTestCase {
    /**
     * 250 characters, more than the 200 that a row shows before " [...]".
     */
    private static final String LONG_TEXT = "x".repeat(250);
    private HttpServer server;
    private volatile int status = 200;
    private volatile String feed;

    @Before
    public void serveFeed() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the chosen port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is answered with the current status and body, so a test changes the
        // response by assigning those fields before the next load.
        server.createContext("/feed", exchange -> {
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    /** Stores the URL as the feed settings do, before the app starts. */
    private void useFeed(String body) {
        feed = body;
        // The first start creates settings row 1, which the URL is written into. The restart then
        // makes the app load the feed from the new URL.
        MainActivity activity = startMain();
        Settings settings = settings();
        settings.setFeedURL(url());
        settings.updateDBByID(1);
        restartMain();
    }

    private static String rss(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                + String.join("", items) + "</channel></rss>";
    }

    /**
     * The pubDate falls in March 2026 on the given day, so day "02" is listed as "02.03.2026".
     */
    private static String item(String title, String day, String description) {
        return "<item><title>" + title + "</title><link>http://example.org/" + title + "</link><description>"
                + description + "</description><pubDate>Mon, " + day + " Mar 2026 10:00:00 +0000</pubDate></item>";
    }

    private ListView feedList() {
        return (ListView) main.get().findViewById(R.id.feed_listview);
    }

    /**
     * Returns an empty string while the error view is hidden, so a test compares either the
     * visible text or nothing.
     */
    private String errorText() {
        TextView error = (TextView) main.get().findViewById(R.id.news_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /**
     * Polls until the loading view is GONE, which happens once the worker thread's result has
     * reached the UI thread.
     */
    private void waitForFeed() {
        idleUntil(() -> main.get().findViewById(R.id.feed_loading_wrapper).getVisibility() == View.GONE);
    }

    @Test
    public void rssFeedListsItsItemsAndOpensTheirLinks() {
        useFeed(rss(item("Eins", "02", LONG_TEXT), item("Zwei", "03", "kurz"), item("Drei", "04", "mittel")));
        waitForFeed();
        // Rows keep feed order. A description longer than 200 characters is cut to 200, and every
        // description ends with " [...]".
        assertEquals(List.of("02.03.2026 | Eins | " + "x".repeat(200) + " [...]", "03.03.2026 | Zwei | kurz [...]",
                "04.03.2026 | Drei | mittel [...]"), rowTexts(feedList()));

        // Tapping row 1 starts a VIEW intent for that item's link.
        feedList().performItemClick(null, 1, 0);
        Intent view = nextStarted(main.get());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/Zwei", view.getData().toString());
    }

    @Test
    public void atomFeedIsReadThroughReadAtomFeed() {
        // The first entry's "alternate" link is opened rather than its "replies" link, and the
        // second entry's link has no rel. The summary text is shown, while the second entry's
        // content leaves its description empty.
        useFeed("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
                + "<updated>2026-01-01T00:00:00Z</updated><entry><title>Atom</title><link rel=\"replies\" href=\"http://example.org/a/c\"/>"
                + "<link rel=\"alternate\" href=\"http://example.org/a\"/><updated>2026-05-21T10:00:00Z</updated>"
                + "<summary>Zusammenfassung</summary></entry><entry><title>Zwei</title><link href=\"http://example.org/b\"/>"
                + "<updated>2026-05-22T10:00:00Z</updated><content>Inhalt</content></entry></feed>");
        waitForFeed();
        assertEquals(List.of("21.05.2026 | Atom | Zusammenfassung [...]", "22.05.2026 | Zwei |  [...]"), rowTexts(feedList()));
        feedList().performItemClick(null, 0, 0);
        assertEquals("http://example.org/a", nextStarted(main.get()).getData().toString());
        feedList().performItemClick(null, 1, 0);
        assertEquals("http://example.org/b", nextStarted(main.get()).getData().toString());
    }

    @Test
    public void refreshShowsTheChangedFeed() {
        useFeed(rss(item("Alt", "02", "a")));
        waitForFeed();
        feed = rss(item("Neu", "05", "b"), item("Neuer", "06", "c"));
        // On the feed tab, toolbar action 10 is "Aktualisieren", which reloads the feed with the
        // new body.
        toolbarAction(10);
        waitForFeed();
        assertEquals(2, feedList().getAdapter().getCount());
    }

    @Test
    public void errorsShowTheirTexts() {
        // An empty channel gives the no-news text and an empty list. A 404 status and a body that
        // is not XML both give the invalid-feed text.
        useFeed(rss());
        waitForFeed();
        assertEquals("Keine News vorhanden.", errorText());
        assertEquals(0, feedList().getAdapter().getCount());

        status = 404;
        restartMain();
        waitForFeed();
        assertEquals("Der Feed ist ungültig oder nicht erreichbar.", errorText());

        status = 200;
        feed = "kein XML";
        restartMain();
        waitForFeed();
        assertEquals("Der Feed ist ungültig oder nicht erreichbar.", errorText());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, InternetAccess reports offline. The app then shows a toast and
        // an error text right after the restart, without waiting for a load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        restartMain();
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
        assertEquals("Ohne Internetverbindung können keine News geladen werden.", errorText());
    }

    @Test
    public void feedSettingsStoreAndShowTheUrl() {
        startMain();
        FeedPreferenceActivity settingsScreen = start(FeedPreferenceActivity.class);
        // Saves the URL through the dialog; the summary then shows the stored URL.
        editPreference(settingsScreen, "feed_url", dialog ->
                ((EditText) dialog.findViewById(R.id.pref_feed_url)).setText("http://example.org/rss"));
        Settings settings = settings();
        assertEquals("http://example.org/rss", settings.getFeedURL());
        assertEquals("http://example.org/rss", settingsScreen.findPreference("feed_url").getSummary());

        editPreference(settingsScreen, "feed_url", dialog -> {
            EditText url = (EditText) dialog.findViewById(R.id.pref_feed_url);
            assertEquals("http://example.org/rss", url.getText().toString());
            // The clear button empties the field. After saving, the stored URL is empty and a
            // freshly started screen shows "Feed-URL" as the summary.
            dialog.findViewById(R.id.pref_clear_feed_url).performClick();
            assertEquals("", url.getText().toString());
        });
        assertEquals("", settings().getFeedURL());
        assertEquals("Feed-URL", start(FeedPreferenceActivity.class).findPreference("feed_url").getSummary());
    }
}
