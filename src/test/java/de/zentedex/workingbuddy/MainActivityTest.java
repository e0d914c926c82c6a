/*
 * Checks the main screen's own behaviour: first start and restart, tab titles and toolbar actions
 * per tab, the drawer rows, the tab settings and the presenter mail. Tab titles are read from the
 * view pager's adapter, and toolbar actions as "id title" strings from the toolbar menu. To return
 * from the tab settings, the tab test hands the main screen a cancelled result and pauses and
 * resumes it. After that, the tabs match the stored settings.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import de.zentedex.workingbuddy.models.Settings;
import de.zentedex.workingbuddy.models.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    /**
     * Titles are trimmed, so spacing around a title text does not affect the comparison.
     */
    private List<String> tabTitles() {
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString().trim());
        return titles;
    }

    private List<String> actions() {
        Menu menu = ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            items.add(menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
        return items;
    }

    @Test
    public void firstStartCreatesSettingsAndARestartKeepsTheData() {
        startMain();
        // The "DB Updated!" toast and the stored app version 140 come from the first start. The
        // restart below shows no toast and still reads the saved task.
        assertEquals("DB Updated!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Feed", "To-Dos", "Arbeitszeit", "Haushaltsbuch"), tabTitles());
        assertEquals(140, settings().getAppVersion());
        new Task("Kontrolle", "03.04.2026", "Zahnarzt").writeToDB();

        ShadowToast.reset();
        restartMain();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Zahnarzt", new Task().getAll().get(0).getName());
    }

    @Test
    public void eachTabHasItsOwnToolbarActions() {
        startMain();
        // Action ids 10 and 20 are reused, so the same id stands for a different action on each
        // tab.
        assertEquals(List.of("10 Aktualisieren"), actions());
        showTab(1);
        assertEquals(List.of("10 Neue Aufgabe"), actions());
        showTab(2);
        assertEquals(List.of("10 Nach Projekt filtern", "20 Nach Datum filtern"), actions());
        showTab(3);
        assertEquals(List.of("10 Neue Einnahme", "20 Neue Ausgabe"), actions());
    }

    @Test
    public void theOpenDrawerDisablesTheTabActions() {
        MainActivity activity = startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The drawer tells its toggle once it is open; its animation does not run here.
        DrawerLayout.DrawerListener toggle = org.robolectric.util.ReflectionHelpers.getField(drawer, "mListener");
        // The drawer's second child is passed as the opened view. Opening it disables action 10,
        // and closing it enables the action again.
        toggle.onDrawerOpened(drawer.getChildAt(1));
        assertFalse(menu.findItem(10).isEnabled());
        toggle.onDrawerClosed(drawer.getChildAt(1));
        assertTrue(menu.findItem(10).isEnabled());
    }

    @Test
    public void drawerRowsOpenTheSettingsScreensAndTheInfo() {
        MainActivity activity = startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.menu_drawer);
        // Eight positions: a header "Einstellungen" at 0, five settings rows at 1 to 5, a header
        // "Info" at 6 and one row at 7.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals("Einstellungen", drawer.getAdapter().getItem(0));
        assertEquals("Info", drawer.getAdapter().getItem(6));
        Class<?>[] screens = {FeedPreferenceActivity.class, ReminderPreferenceActivity.class,
                WorkhoursPreferenceActivity.class, BudgetManagementPreferenceActivity.class,
                ModulesPreferenceActivity.class};
        // Rows 1 to 5 start the five settings screens in the order of the array.
        for (int row = 1; row <= 5; row++) {
            drawer.performItemClick(null, row, 0);
            Intent started = nextStarted(activity);
            assertEquals(screens[row - 1].getName(), started.getComponent().getClassName());
        }
        // Row 7 shows the info dialog, titled with the app name.
        drawer.performItemClick(null, 7, 0);
        assertEquals("Working Buddy", shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void tabsSettingsHideAndShowTabs() {
        MainActivity activity = startMain();
        ((ListView) activity.findViewById(R.id.menu_drawer)).performItemClick(null, 5, 0);
        // The tabs row starts its screen for a result. The test starts that screen itself and
        // later hands a cancelled result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ModulesPreferenceActivity modules = start(ModulesPreferenceActivity.class);
        // Each click on these preferences toggles it, and the new value is already stored in
        // settings row 1.
        clickPreference(modules, "tabs_feed");
        clickPreference(modules, "tabs_bm");
        Settings settings = settings();
        assertFalse(settings.getShowFeed());
        assertFalse(settings.getShowBudgetManagement());

        // After the cancelled result and a pause and resume, the Feed and budget tabs are gone.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        main.pause().resume();
        idle();
        assertEquals(List.of("To-Dos", "Arbeitszeit"), tabTitles());

        // Toggling both preferences again brings back all four tabs in their original order.
        clickPreference(modules, "tabs_feed");
        clickPreference(modules, "tabs_bm");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        main.pause().resume();
        idle();
        assertEquals(List.of("Feed", "To-Dos", "Arbeitszeit", "Haushaltsbuch"), tabTitles());
    }

    @Test
    public void presenterSettingsMailThePresenterFile() {
        startMain();
        PresenterPreferenceActivity presenter = start(PresenterPreferenceActivity.class);
        // Sending opens a chooser around a message/rfc822 intent with the file as its stream. The
        // test waits until that file exists and then checks that it is not empty.
        clickPreference(presenter, "send_presenter");
        Intent chooser = nextStarted(presenter);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        idleUntil(attached::exists);
        assertTrue(attached.length() > 0);
    }
}
