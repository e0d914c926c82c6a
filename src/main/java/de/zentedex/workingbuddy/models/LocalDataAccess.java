/*
 * Persists subclasses by reflection into one shared SQLite database, with one table per class
 * named after its simple class name. The constructor collects the class's own fields that start
 * with an upper-case letter, sorted by name, and creates the table from them if it is missing.
 * writeToDB, updateDBByID and setValuesByID walk the same list to insert, update or load rows.
 * Only int, String, boolean and java.sql.Date fields map to columns, and checkDB must open the
 * database before any subclass is constructed.
 */
package de.zentedex.workingbuddy.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.zentedex.workingbuddy.R;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalDataAccess {

	/**
	 * Shared by every subclass; opened by checkDB and closed by closeDB.
	 */
	private static SQLiteDatabase database;
	private List<Field> writableFields;
	/**
	 * Cleared when a persisted field is named ID, which makes the table's ID a plain primary key
	 * without autoincrement.
	 */
	private boolean AutoID = true;

	public LocalDataAccess() {
		setWritableFields();
		if (!existsTable()) {
			createTable();
		}
	}

	/**
	 * Opens the database when it was never opened or has been closed since; otherwise it keeps the
	 * existing handle.
	 */
	public static void checkDB(Context activity) {
		if (database == null) {
			database = activity.openOrCreateDatabase(activity.getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
		}
		if (!database.isOpen()) {
			database = activity.openOrCreateDatabase(activity.getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
		}
	}

	public static void closeDB(){
		database.close();
	}
	
	public static void deleteTable(String tableName) {
		database.execSQL("DROP TABLE IF EXISTS '" + tableName + "';");
	}

	// Doubles single quotes so text values can be embedded in SQL string literals
	protected static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Looks up the runtime class's table in sqlite_master; it reports true when no database is
	 * open, so the constructor then skips createTable.
	 */
	private boolean existsTable() {
		boolean returnValue = true;

		if (database != null) {
			Cursor cursor = database.rawQuery("SELECT DISTINCT tbl_name from sqlite_master where tbl_name = '" + getClass().getSimpleName() + "'", null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					returnValue = true;
					cursor.close();
				} else {
					returnValue = false;
					cursor.close();
				}
			} else {
				returnValue = false;
			}

		}
		return returnValue;
	}

	/**
	 * Builds the column list from writableFields, so for Project it runs CREATE TABLE IF NOT
	 * EXISTS 'Project' (ID integer primary key autoincrement, ProjectName text);. An int field
	 * named ID is skipped because ID is already declared.
	 */
	public void createTable() {
		String tableColumns;
		if (AutoID) {
			tableColumns = "' (ID integer primary key autoincrement";
		} else {
			tableColumns = "' (ID integer primary key";
		}

		for (Field field : writableFields) {
			Class<?> fieldclass = field.getType();
			try {

				if (int.class.equals(fieldclass) && !field.getName().equals("ID")) {
					tableColumns += ", " + field.getName() + " integer";
				}

				if (String.class.equals(fieldclass)) {
					tableColumns += ", " + field.getName() + " text";
				}

				if (boolean.class.equals(fieldclass)) {
					tableColumns += ", " + field.getName() + " boolean";
				}

				if (Date.class.equals(fieldclass)) {
					tableColumns += ", " + field.getName() + " date";
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		tableColumns += ");";

		database.execSQL("CREATE TABLE IF NOT EXISTS '" + getClass().getSimpleName() + tableColumns);
	}
	
	public static void addTableColumn(String tableName, String columnName, String dataType, String fkConstraint){
		boolean columnExists = false;
				
		Cursor c = database.rawQuery("PRAGMA table_info(" + tableName + ");", null);
		if(c != null && c.moveToFirst()){
		    int columnIndex = c.getColumnIndex("name");
		    do{
		        String name = c.getString(columnIndex);
		        if(name.equals(columnName)){
		            columnExists = true;
		            break;
		         }
		    }while(c.moveToNext());

		}
		if(c != null)
			c.close();
		if(!columnExists)
			database.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN " + columnName + " " + dataType + " " + fkConstraint + ";");
	}

	/**
	 * True only when the count query returns 0; a missing cursor or row reports false.
	 */
	protected boolean isTableEmpty() {
		boolean returnValue = false;

		Cursor c = database.rawQuery("SELECT Count(*) FROM " + getClass().getSimpleName() + ";", null);
		if (c != null && c.moveToFirst()) {
			int count = c.getInt(0);
			if (count == 0)
				returnValue = true;
		}
		if (c != null)
			c.close();
		return returnValue;
	}

	private boolean existID(int id) {
		boolean returnValue = false;

		Cursor c = database.rawQuery("SELECT Count(*) FROM '" + getClass().getSimpleName() + "' WHERE ID = " + id + ";", null);
		if (c != null && c.moveToFirst()) {
			int count = c.getInt(0);
			if (count != 0)
				returnValue = true;
		}
		if (c != null)
			c.close();
		return returnValue;
	}

	/**
	 * getDeclaredFields covers only the runtime class, not its superclasses. Sorting by name fixes
	 * the column order: a Transaction table created here has columns ID, Amount, Date,
	 * Description, FK_Category, FK_Household, FK_Liquidity, FK_People, In_Out, Need at indices 0
	 * to 9.
	 */
	private void setWritableFields() {
		Field[] allClassFields = getClass().getDeclaredFields();
		writableFields = new ArrayList<Field>();

		for (Field field : allClassFields) {
			char firstChar = field.getName().charAt(0);

			// fields starting with an upper-case letter are persisted
			if (Character.isUpperCase(firstChar))
				writableFields.add(field);

			if (field.getName().equals("ID"))
				AutoID = false;

		}

		Collections.sort(writableFields, new Comparator<Field>() {
			@Override
			public int compare(final Field object1, final Field object2) {
				return object1.getName().compareTo(object2.getName());
			}

		});
	}

	/**
	 * Inserts the current field values, with no ID unless the class declares one. Strings are
	 * quote-escaped, a null String is written as the text 'null', and booleans are stored as
	 * 'true' or 'false'. A ProjectName of A's yields INSERT INTO 'Project' (ProjectName) VALUES
	 * ('A''s');. Returns false on a reflection failure before anything runs.
	 */
	public boolean writeToDB() {

		String queryValues = "(";
		String queryInserts = "(";
		boolean firstValue = true;

		for (Field field : writableFields) {
			Class<?> fieldclass = field.getType();

			if (!firstValue) {
				queryValues += ", ";
				queryInserts += ", ";
			}
			try {
				if (int.class.equals(fieldclass)) {
					queryValues += field.getName();
					queryInserts += field.getInt(this);
				}

				if (String.class.equals(fieldclass)) {
					queryValues += field.getName();
					queryInserts += "'" + escapeSql((String) field.get(this)) + "'";
				}

				if (boolean.class.equals(fieldclass)) {
					queryValues += field.getName();
					queryInserts += "'" + field.getBoolean(this) + "'";
				}

				if (Date.class.equals(fieldclass)) {
					queryValues += field.getName();
					queryInserts += "'" + (String) field.get(this) + "'";
				}

				firstValue = false;
			} catch (IllegalArgumentException | IllegalAccessException e) {
				return false;
			}
		}

		queryValues += ")";
		queryInserts += ")";

		database.execSQL("INSERT INTO '" + getClass().getSimpleName() + "' " + queryValues + " VALUES " + queryInserts + ";");
		return true;
	}

	/**
	 * Overwrites every persisted column of the row with this ID. When no such row exists it
	 * inserts instead, and unless the class persists its own ID field, the database chooses that
	 * row's ID.
	 */
	public boolean updateDBByID(int id) {
		if (existID(id)) {
			String queryString = "";
			boolean firstValue = true;

			for (Field field : writableFields) {
				Class<?> fieldclass = field.getType();

				if (!firstValue) {
					queryString += ", ";
				}

				try {
					if (int.class.equals(fieldclass)) {
						queryString += field.getName() + " = " + field.getInt(this);
					}

					if (String.class.equals(fieldclass)) {
						queryString += field.getName() + " = " + "'" + escapeSql((String) field.get(this)) + "'";
					}

					if (boolean.class.equals(fieldclass)) {
						queryString += field.getName() + " = " + "'" + field.getBoolean(this) + "'";
					}

					if (Date.class.equals(fieldclass)) {
						queryString += field.getName() + " = " + "'" + (String) field.get(this) + "'";
					}

					firstValue = false;

				} catch (IllegalArgumentException | IllegalAccessException e) {

					return false;
				}
			}

			database.execSQL("UPDATE '" + getClass().getSimpleName() + "' SET " + queryString + " WHERE ID = " + id + ";");
			return true;
		} else
			return writeToDB();
	}

	public void dropTable() {
		database.execSQL("DROP TABLE " + getClass().getSimpleName() + ";");
	}

	public void deleteRow(int ID) {
		database.execSQL("DELETE FROM '" + getClass().getSimpleName() + "' WHERE ID = " + ID + ";");
	}

	/**
	 * Callers own the cursors returned here and by the next two methods, and must close them.
	 */
	protected Cursor getAllRows() {
		Cursor cursor = database.rawQuery("SELECT * FROM '" + getClass().getSimpleName() + "';", null);
		return cursor;
	}

	protected Cursor getRowsByFK(int id, String columnName) {
		Cursor cursor = database.rawQuery("SELECT * FROM " + getClass().getSimpleName() + " WHERE " + columnName + " = " + id + ";", null);
		return cursor;
	}

	/**
	 * condition is appended raw after the quoted table name, so it must start with a clause such
	 * as WHERE or ORDER BY.
	 */
	protected Cursor getAllWithCondition(String condition) {
		Cursor cursor = database.rawQuery("SELECT * FROM '" + getClass().getSimpleName() + "' " + condition + ";", null);
		return cursor;
	}

	/**
	 * Copies the columns whose names match persisted fields; missing columns are skipped. Booleans
	 * read back true only for the stored text true, and reflection errors leave that field
	 * unchanged.
	 */
	public void setValuesByID(int id) {
		Cursor c = database.rawQuery("SELECT * FROM " + getClass().getSimpleName() + " WHERE ID = " + id + ";", null);
		if (c != null && c.moveToFirst()) {
			
			do {
				for (Field field : writableFields) {
					Class<?> fieldclass = field.getType();
					try {
						int columnIndex = c.getColumnIndex(field.getName());
						if (columnIndex > -1) {
							if (int.class.equals(fieldclass)) {
								field.set(this, c.getInt(columnIndex));
							}
							if (String.class.equals(fieldclass)) {
								field.set(this, c.getString(columnIndex));
							}
							if (boolean.class.equals(fieldclass)) {
								field.set(this, Boolean.parseBoolean(c.getString(columnIndex)));
							}
							if (Date.class.equals(fieldclass)) {
								field.set(this, c.getString(columnIndex));
							}
														
						}
					} catch (IllegalArgumentException | IllegalAccessException e) {
					}
				}
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
	}
}
