/*
 * Persists money transactions and turns stored rows into display objects. Upper-case fields are
 * columns; the lower-case fields hold display text and the row ID and are never written. The
 * ten-argument constructor builds display objects from rows and the nine-argument one builds a new
 * record for writeToDB. Every constructor reaches LocalDataAccess through an implicit or explicit
 * super call, so the table is ensured each time.
 */
package de.zentedex.workingbuddy.models;

import android.database.Cursor;

import de.zentedex.workingbuddy.MainActivity;
import de.zentedex.workingbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class Transaction extends LocalDataAccess {

    private String people;
    private String category;
    private String household;
    private String liquidity;
    private int id;

    protected String Amount;
    protected String Date;
    protected String Description;
    protected int In_Out;
    protected int Need;
    protected int FK_Category;
    protected int FK_Household;
    protected int FK_Liquidity;
    protected int FK_People;

    public Transaction(int id, String amount, String date, String description, String category, String household, String liquidity, String people, int inOut, int need) {
        this.id = id;
        Amount = amount;
        Date = date;
        Description = description;
        this.category = category;
        this.household = household;
        this.liquidity = liquidity;
        this.people = people;
        In_Out = inOut;
        Need = need;
    }

    public Transaction(String amount, String date, String description, int fkCategory, int fkHousehold, int fkLiquidity, int fkPeople, int inOut, int need) {
        super();
        Amount = amount;
        Date = date;
        Description = description;
        FK_Category = fkCategory;
        FK_Household = fkHousehold;
        FK_Liquidity = fkLiquidity;
        FK_People = fkPeople;
        In_Out = inOut;
        Need = need;
    }

    public Transaction() {

    }

    /**
     * Reads columns by position, relying on the alphabetical order from setWritableFields: 0 ID, 1
     * Amount, 2 Date, 3 Description, 4 FK_Category, 6 FK_Liquidity, 8 In_Out, 9 Need. Category and
     * Liquidity are constructed first so their names are loaded before lookup. Household and
     * people get fixed strings, and columns 5 and 7 are not read. Closes the cursor and returns
     * null when it has no rows.
     */
    private List<Transaction> getList(Cursor transactionCursor) {
        Category bmCategory = new Category();
        Liquidity bmLiquidity = new Liquidity();
        List<Transaction> lstTransaction = null;

        if (transactionCursor != null && transactionCursor.moveToFirst()) {
            lstTransaction = new ArrayList<Transaction>();
            do {
                Transaction transaction = new Transaction(transactionCursor.getInt(0), transactionCursor.getString(1),
                        transactionCursor.getString(2), transactionCursor.getString(3), bmCategory.getDescription(transactionCursor.getInt(4)), "lokal",
                        bmLiquidity.getLiquidity(transactionCursor.getInt(6)), "WorkingBuddy", transactionCursor.getInt(8), transactionCursor.getInt(9));

                transaction.setFK_Category(transactionCursor.getInt(4));
                transaction.setFK_Liquidity(transactionCursor.getInt(6));
                lstTransaction.add(transaction);
            } while (transactionCursor.moveToNext());
        }
        if (transactionCursor != null)
            transactionCursor.close();
        return lstTransaction;
    }

    /**
     * period is MM/yyyy; it becomes the text range yyyyMM01 to yyyyMM31, compared against each
     * row's yyyyMMdd key, so every day of the month matches. Returns rows with in_out 0, newest
     * first; a period without a slash throws ArrayIndexOutOfBoundsException.
     */
    public List<Transaction> getAllIncoming(String period) {
        String[] periodsplit = period.split("/");

        String from = " '" + periodsplit[1] + periodsplit[0] + "01' ";
        String to = " '" + periodsplit[1] + periodsplit[0] + "31' ";
        String date = " substr(Date,7)||substr(Date,4,2)||substr(Date,1,2) ";

        return getList(getAllWithCondition("WHERE in_out = 0 AND" + date + "BETWEEN" + from + "AND" + to + "ORDER BY" + date + "DESC"));
    }

    /**
     * Uses the same month filter as getAllIncoming, for rows with in_out 1.
     */
    public List<Transaction> getAllOutgoing(String period) {
        String[] periodsplit = period.split("/");

        String from = " '" + periodsplit[1] + periodsplit[0] + "01' ";
        String to = " '" + periodsplit[1] + periodsplit[0] + "31' ";
        String date = " substr(Date,7)||substr(Date,4,2)||substr(Date,1,2) ";

        return getList(getAllWithCondition("WHERE in_out = 1 AND" + date + "BETWEEN" + from + "AND" + to + "ORDER BY" + date + "DESC"));
    }

    public List<Transaction> getAll() {
        return getList(getAllWithCondition("ORDER BY substr(Date,7)||substr(Date,4,2)||substr(Date,1,2) DESC"));
    }

    public String getDescription() {
        return Description;
    }

    public String getAmount() {
        return Amount;
    }

    public String getDate() {
        return Date;
    }

    public String getPeopleName() {
        return people;
    }

    public String getCategory() {
        return category;
    }

    public String getLiquidity() {
        return liquidity;
    }

    /**
     * Need is a 1-based index into the need string array: Need 1 returns its first entry.
     */
    public String getNeed() {
        String[] need = MainActivity.getAppContext().getResources().getStringArray(R.array.bm_need);
        return need[Need - 1];
    }

    public int getIn_Out() {
        return In_Out;
    }

    public int getFK_Category() {
        return FK_Category;
    }

    public int getFK_Liquidity() {
        return FK_Liquidity;
    }

    public int getFK_Need() {
        return Need;
    }

    public int getID() {
        return id;
    }

    /**
     * Throws NumberFormatException when Amount is not numeric and NullPointerException when it is
     * null.
     */
    public Double getAmountDouble() {
        return Double.parseDouble(Amount);
    }

    public String getHouseholdString() {
        return household;
    }

    public void setFK_Category(int i) {
        FK_Category = i;
    }

    public void setFK_Liquidity(int value) {
        FK_Liquidity = value;
    }

}
