/*
 * Drives the budget tab of the main screen and the budget settings screen through their views. It
 * then checks list rows, overview sums, sum colors, toasts and stored Transaction rows. View ids
 * are looked up by names built from "incoming" or "outgoing", so one form helper serves both entry
 * screens. The Transaction constructor is called with amount, date and description, then category,
 * liquidity, the in/out flag (0 incoming, 1 outgoing) and need; the assertions and the export
 * columns show this order.
 */
package de.zentedex.workingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.zentedex.workingbuddy.models.Transaction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BudgetTest extends AppTestCase {

    private View view(int id) {
        return main.get().findViewById(id);
    }

    /** Fills and saves the form of the income ("incoming") or outgoing screen. */
    private void addEntry(String kind, String amount, int[] date, String description, int category, int liquidity, int need) {
        // The add button is clicked only when the form is not visible yet, so a form that is
        // already open stays as it is.
        int form = id("spacer_new_" + kind);
        if (view(form).getVisibility() != View.VISIBLE)
            view(id("btn_add_" + kind)).performClick();
        ((EditText) view(id("bm_" + kind + "_amount"))).setText(amount);
        EditText dateField = (EditText) view(id("bm_" + kind + "_date"));
        // Cleared first, so a null date leaves the field empty instead of keeping the date of the
        // previous entry.
        dateField.setText("");
        if (date != null) {
            // The date picker opens when the field gains focus, so the focus listener is called
            // directly. pickDate then answers the dialog it showed, with a 1-based month.
            dateField.getOnFocusChangeListener().onFocusChange(dateField, true);
            pickDate(date[0], date[1], date[2]);
        }
        ((EditText) view(id("bm_" + kind + "_description"))).setText(description);
        ((Spinner) view(id("bm_" + kind + "_category"))).setSelection(category);
        ((Spinner) view(id("bm_" + kind + "_liquidity"))).setSelection(liquidity);
        ((Spinner) view(id("bm_" + kind + "_need"))).setSelection(need);
        view(id("bm_" + kind + "_save")).performClick();
        idle();
    }

    /**
     * Resolves an id by its resource name at runtime. A misspelt name gives 0, which matches no
     * view.
     */
    private int id(String name) {
        return main.get().getResources().getIdentifier(name, "id", main.get().getPackageName());
    }

    /**
     * The section rows of the overview list followed by the sum line, for example "Einnahmen |
     * 0.00 €", "Ausgaben | 0.00 €", "Summe: 0.00 €".
     */
    private List<String> overview() {
        List<String> rows = rowTexts((ListView) view(R.id.bm_menu_list));
        rows.add(text(R.id.bm_overview_sum));
        return rows;
    }

    /**
     * Selects the spinner entry whose text equals the period. A period that is not offered leaves
     * the selection unchanged.
     */
    private void choosePeriod(String period) {
        Spinner periods = (Spinner) view(R.id.bm_periods_in_out);
        for (int i = 0; i < periods.getCount(); i++)
            if (periods.getItemAtPosition(i).equals(period))
                periods.setSelection(i);
        idle();
    }

    private int sumColor() {
        return ((TextView) view(R.id.bm_overview_sum)).getCurrentTextColor();
    }

    @Test
    public void incomeAndOutgoingsAreEnteredAndBalancedPerMonth() {
        startMain();
        // Tab 3 is "Haushaltsbuch". With no entries, both sections and the sum are 0.00 €.
        showTab(3);
        assertEquals(List.of("Einnahmen | 0.00 €", "Ausgaben | 0.00 €", "Summe: 0.00 €"), overview());
        int red = main.get().getResources().getColor(R.color.red);
        int green = main.get().getResources().getColor(R.color.green);
        // A zero sum is red, like the negative April sum later. Only the positive March sum turns
        // green.
        assertEquals(red, sumColor());

        // On this tab, toolbar action 10 is "Neue Einnahme" and 20 is "Neue Ausgabe".
        toolbarAction(10);
        addEntry("incoming", "1200", new int[] {2026, 3, 1}, "Gehalt März", 4, 1, 0);
        assertEquals("Gespeichert", ShadowToast.getTextOfLatestToast());
        // The amount "50,5" uses a decimal comma and is listed as 50.50 €. Spinner positions 5, 0
        // and 2 show as "Sonstiges", "Bar" and "Mittel".
        addEntry("incoming", "50,5", new int[] {2026, 3, 31}, "Flohmarkt", 5, 0, 2);
        // An entry tapped and then collapsed is left alone by the next new one.
        ListView incoming = (ListView) view(R.id.bm_incoming_listview);
        incoming.performItemClick(null, 0, 0);
        view(R.id.btn_add_incoming).performClick();
        addEntry("incoming", "1300", new int[] {2026, 4, 1}, "Gehalt April", 4, 1, 0);
        ShadowToast.reset();
        // An empty amount, a lone "." and a lone "," are each refused with the required-fields
        // toast.
        addEntry("incoming", "", new int[] {2026, 4, 2}, "ohne Betrag", 0, 0, 0);
        assertEquals("Bitte alle Pflichtfelder ausfüllen!", ShadowToast.getTextOfLatestToast());
        addEntry("incoming", ".", new int[] {2026, 4, 2}, "nur Punkt", 0, 0, 0);
        assertEquals("Bitte alle Pflichtfelder ausfüllen!", ShadowToast.getTextOfLatestToast());
        // Neither the entry without a date nor the one with an empty description is stored: after
        // the edit below, the store holds exactly three entries.
        addEntry("incoming", "5", null, "ohne Datum", 0, 0, 0);
        addEntry("incoming", "5", new int[] {2026, 4, 2}, "", 0, 0, 0);
        // Only the two March entries are listed, 31.03 before 01.03, even though the April salary
        // was saved.
        assertEquals(List.of("50.50 € | Sonstiges | 31.03.2026 | Flohmarkt | Bar | Mittel",
                "1200.00 € | Gehalt | 01.03.2026 | Gehalt März | Girokonto | Sehr hoch"), rowTexts(incoming));

        // Tapping a row loads it into the form, and saving updates that entry in place. So 50.50
        // becomes 60.00 and the count stays at three.
        incoming.performItemClick(null, 0, 0);
        assertEquals("50.50", ((EditText) view(R.id.bm_incoming_amount)).getText().toString());
        assertEquals(5, ((Spinner) view(R.id.bm_incoming_category)).getSelectedItemPosition());
        ((EditText) view(R.id.bm_incoming_amount)).setText("60");
        view(R.id.bm_incoming_save).performClick();
        idle();
        assertTrue(rowTexts(incoming).get(0).startsWith("60.00 € | Sonstiges"));
        assertEquals(3, new Transaction().getAll().size());

        view(R.id.btn_back_to_bm).performClick();
        idle();
        toolbarAction(20);
        addEntry("outgoing", "700", new int[] {2026, 4, 3}, "Miete", 1, 1, 0);
        addEntry("outgoing", "2000", new int[] {2026, 4, 20}, "Urlaub", 3, 2, 4);
        ListView outgoing = (ListView) view(R.id.bm_outgoing_listview);
        outgoing.performItemClick(null, 0, 0);
        view(R.id.btn_add_outgoing).performClick();
        // As with income, the row that was tapped and then collapsed is not overwritten. The new
        // "Kino" entry goes to the top because its date, 21.04, is the latest.
        addEntry("outgoing", "9,5", new int[] {2026, 4, 21}, "Kino", 3, 0, 3);
        ShadowToast.reset();
        addEntry("outgoing", ",", new int[] {2026, 4, 22}, "nur Komma", 0, 0, 0);
        assertEquals("Bitte alle Pflichtfelder ausfüllen!", ShadowToast.getTextOfLatestToast());
        assertTrue(rowTexts(outgoing).get(0).startsWith("9.50 € | Freizeit"));
        assertEquals(3, outgoing.getAdapter().getCount());
        // A long click asks for confirmation, and the positive button deletes the top row, the
        // 9.50 entry.
        outgoing.getOnItemLongClickListener().onItemLongClick(outgoing, null, 0, outgoing.getAdapter().getItemId(0));
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("2000.00 € | Freizeit | 20.04.2026 | Urlaub | Kreditkarte | Sehr niedrig",
                "700.00 € | Wohnen | 03.04.2026 | Miete | Girokonto | Sehr hoch"), rowTexts(outgoing));

        view(R.id.btn_back_to_bm2).performClick();
        idle();
        Spinner periods = (Spinner) view(R.id.bm_periods_in_out);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < periods.getCount(); i++)
            offered.add(periods.getItemAtPosition(i));
        // Periods are offered only for months that have entries, newest first.
        assertEquals(List.of("04/2026", "03/2026"), offered);
        choosePeriod("03/2026");
        // March holds 1200 + 60 = 1260 income and no outgoings. April holds 1300 income against
        // 700 + 2000 = 2700, so the sum is 1300 - 2700 = -1400.
        assertEquals(List.of("Einnahmen | 1260.00 €", "Ausgaben | 0.00 €", "Summe: 1260.00 €"), overview());
        assertEquals(green, sumColor());
        choosePeriod("04/2026");
        assertEquals(List.of("Einnahmen | 1300.00 €", "Ausgaben | 2700.00 €", "Summe: -1400.00 €"), overview());
        assertEquals(red, sumColor());

        ((ListView) view(R.id.bm_menu_list)).performItemClick(null, 1, 0);
        idle();
        // Menu row 1, "Ausgaben", opens the outgoing list with the two remaining April entries.
        assertEquals(2, ((ListView) view(R.id.bm_outgoing_listview)).getAdapter().getCount());
    }

    @Test
    public void monthRangeHoldsTheWholeMonthAndNoMore() {
        startMain();
        // Boundary dates: of the 1.00 entries, only 01.03.2026 and 31.03.2026 fall in 03/2026. The
        // day before, the day after and March of the previous year must be left out.
        for (String date : new String[] {"28.02.2026", "01.03.2026", "31.03.2026", "01.04.2026", "15.03.2025"})
            new Transaction("1.00", date, "x", 1, -1, 1, -1, 0, 3).writeToDB();
        new Transaction("2.00", "15.03.2026", "y", 1, -1, 1, -1, 1, 3).writeToDB();
        assertEquals(2, new Transaction().getAllIncoming("03/2026").size());
        assertEquals(1, new Transaction().getAllOutgoing("03/2026").size());
        // A month without matching entries yields null, not an empty list.
        assertNull(new Transaction().getAllOutgoing("02/2026"));
        // The first result is 31.03, so results come newest first.
        assertEquals("31.03.2026", new Transaction().getAllIncoming("03/2026").get(0).getDate());
    }

    @Test
    public void budgetIsExportedAndImportedWithRangeDefaults() throws Exception {
        startMain();
        // The descriptions hold a semicolon, a newline and double quotes to exercise the CSV
        // quoting.
        new Transaction("12.50", "01.03.2026", "Essen; Trinken", 1, -1, 2, -1, 1, 3).writeToDB();
        new Transaction("1200.00", "02.03.2026", "Gehalt\n\"März\"", 5, -1, 2, -1, 0, 1).writeToDB();
        BudgetManagementPreferenceActivity screen = start(BudgetManagementPreferenceActivity.class);
        clickPreference(screen, "export_budgetmanagement");
        Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        File export = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("BudgetManagement_Export.csv", export.getName());
        // The header is quoted. Each record gives amount and date unquoted, then the description
        // in quotes with inner quotes doubled, then category, liquidity, in/out and need. The
        // newline inside the description splits one record over two file lines, and records are
        // written newest first.
        assertEquals(List.of("\"Amount\";\"Date\";\"Description\";\"FK_Category\";\"FK_Liquidity\";\"In_Out\";\"Need\"",
                "1200.00;02.03.2026;\"Gehalt", "\"\"März\"\"\";5;2;0;1", "12.50;01.03.2026;\"Essen; Trinken\";1;2;1;3"),
                Files.readAllLines(export.toPath()));

        // The export reads back whole, from a folder whose name the file URI encodes.
        File folder = new File(screen.getCacheDir(), "mein Ordner");
        folder.mkdirs();
        File copy = new File(folder, export.getName());
        Files.copy(export.toPath(), copy.toPath());
        // Removes one of the two stored entries before the import, so the import has to bring it
        // back.
        new Transaction().deleteRow(1);
        importFile(screen, "import_budgetmanagement", copy);
        assertEquals("Import erfolgreich", ShadowToast.getTextOfLatestToast());
        List<String> descriptions = new ArrayList<>();
        for (Transaction t : new Transaction().getAll())
            descriptions.add(t.getDescription() + " " + t.getFK_Category() + " " + t.getFK_Need());
        assertEquals(List.of("Gehalt\n\"März\" 5 1", "Essen; Trinken 1 3"), descriptions);

        File bad = new File(screen.getCacheDir(), "bad.csv");
        // A record with six fields instead of seven makes the import fail, and the two stored
        // entries stay.
        Files.write(bad.toPath(), "header\r\n5.00;01.05.2026;Eis;1;1;1\r\n".getBytes(StandardCharsets.UTF_8));
        importFile(screen, "import_budgetmanagement", bad);
        assertEquals("Fehler beim Import", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new Transaction().getAll().size());

        File csv = new File(screen.getCacheDir(), "import.csv");
        // Out-of-range values fall back to defaults: for "Eis", category 99 becomes 1, liquidity 0
        // becomes 1, in/out 7 becomes 0 and need 9 becomes 3. The values of "Brot", 6, 3, 1 and 5,
        // are kept.
        Files.write(csv.toPath(), "header\r\n5.00;01.05.2026;Eis;99;0;7;9\r\n3.00;02.05.2026;Brot;6;3;1;5\r\n"
                .getBytes(StandardCharsets.UTF_8));
        importFile(screen, "import_budgetmanagement", csv);
        assertEquals("Import erfolgreich", ShadowToast.getTextOfLatestToast());
        List<String> imported = new ArrayList<>();
        for (Transaction t : new Transaction().getAll())
            imported.add(t.getAmount() + " " + t.getDescription() + " " + t.getFK_Category() + " "
                    + t.getFK_Liquidity() + " " + t.getIn_Out() + " " + t.getFK_Need());
        // Only the two imported rows remain, so a successful import replaces the earlier entries.
        // They are read back newest first.
        assertEquals(List.of("3.00 Brot 6 3 1 5", "5.00 Eis 1 1 0 3"), imported);
    }
}
