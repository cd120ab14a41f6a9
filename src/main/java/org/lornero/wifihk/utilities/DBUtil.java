/*
 * Keeps Wi-Fi hotspot reference data in a local SQLite database with six tables: areas,
 * district18s, districts, service providers, venue types and hotspots. Each table gets a create
 * method used by onCreate, an emptiness check, one or more read methods that turn cursor rows into
 * model objects, and a bulk add method that deletes the whole table and inserts the given list.
 * Every public method opens the database through getWritableDatabase and closes it before
 * returning, so no connection is held between calls. The hotspot lookups and the district-by-area
 * lookup use INNER JOINs, so a hotspot shows up only after its district, service provider and
 * venue type rows have been added.
 */
package org.lornero.wifihk.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One helper instance serves all six tables. The superclass creates the database file on the first
 * getWritableDatabase call and runs onCreate at that moment.
 */
public class DBUtil extends SQLiteOpenHelper {

    /*** Setting up */
    public static final int DATABASE_VERSION = 1;
    /**
     * Log tag used when the hand-built SQL of the join queries and the search inputs are written
     * to the debug log.
     */
    private static final String Tag = "DBUtil";

    /**
     * File name of the database; the superclass opens or creates it in the app's database
     * directory.
     */
    public static final String DATABASE_NAME = "wifihk";
    /**
     * A null factory makes SQLite hand back its default cursor type.
     */
    public static final SQLiteDatabase.CursorFactory factory = null;
    /**
     * The four-argument superclass call in the constructor does not take this handler.
     */
    public static final DatabaseErrorHandler errorHandler = null;

    /**
     * Every method declares its own local db variable, which hides this field.
     */
    private SQLiteDatabase db;
    /**
     * Set from the context's default shared preferences in the constructor.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Only records the name, factory and version; the database file is opened or created later, on
     * the first getWritableDatabase call.
     */
    public DBUtil(Context context) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Called once, when the database file does not exist yet. The tables have no foreign-key
     * constraints, so this order is not required for creation. IF NOT EXISTS in each statement
     * lets a table that is already present be skipped instead of failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAreaTable(db);
        createDistrict18Table(db);
        createDistrictTable(db);
        createServiceProviderTable(db);
        createVenueTypeTable(db);
        createHotspotTable(db);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file. It changes
     * nothing, so existing tables and rows stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** areas */
    private static final String area_table = "areas";
    /**
     * The same constant names the AreaID column in district18s, so renaming it changes both tables
     * and the area join in getDistrictByAreaID.
     */
    private static final String AreaID = "AreaID";
    private static final String AreaEN = "AreaEN";
    private static final String AreaTC = "AreaTC";
    private static final String AreaSC = "AreaSC";

    /**
     * _ID is a surrogate key. AreaID carries no UNIQUE constraint, so duplicate IDs in an input
     * list are stored as separate rows.
     */
    private void createAreaTable(SQLiteDatabase db) {
        final String DATABASE_CREATE_AREA_TABLE =
                "CREATE TABLE IF NOT EXISTS " + area_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + AreaID + "` INTEGER NOT NULL " +
                        ",`" + AreaEN + "` VARCHAR(225) NULL " +
                        ",`" + AreaTC + "` VARCHAR(225) NULL " +
                        ",`" + AreaSC + "` VARCHAR(225) NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_AREA_TABLE);
    }

    /**
     * queryNumEntries counts the table's rows. The method returns true only for zero rows and
     * closes the database before it returns.
     */
    public boolean isAreaTableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, area_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Returns null, not an empty list, when the table has no rows. Without ORDER BY the row order
     * is whatever SQLite returns. The getInt/getString indices 0 to 3 follow the order of the
     * columns array.
     */
    public ArrayList<Area> getAreas() {
        ArrayList<Area> areaArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();
        final String [] columns = {
                AreaID, AreaEN, AreaTC, AreaSC
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = null;
        Cursor cursor = db.query(
                area_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            // On an empty cursor moveToFirst returns false; the getCount check below then keeps
            // the loop and the list allocation from running.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                areaArrayList = new ArrayList<Area>();

                while (!cursor.isAfterLast()) {
                    Area area = new Area(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    );

                    areaArrayList.add(area);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // The cursor is closed before the database. A later getWritableDatabase call reopens
            // the database, so closing it here does not break other methods.
            cursor.close();
            db.close();
        }

        return areaArrayList;
    }

    /**
     * Replaces the table's contents with the list. A null or empty list returns false and leaves
     * the existing rows untouched, but the database is still opened and closed.
     */
    public boolean addAreas(ArrayList<Area> areaArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (areaArrayList != null && !areaArrayList.isEmpty()) {

            // The delete runs before beginTransaction, so it commits on its own and endTransaction
            // cannot undo it.
            db.delete(area_table, null, null);

            try {
                // Grouping the inserts in one transaction gives a single commit for the whole list
                // instead of one per row.
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < areaArrayList.size(); i++) {
                    Area area = areaArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(AreaID, area.getId());
                    values.put(AreaEN, area.getAreaEN());
                    values.put(AreaTC, area.getAreaTC());
                    values.put(AreaSC, area.getAreaSC());

                    // insert returns the new row ID, or -1 on failure. A failure only clears
                    // success; the loop goes on with the remaining items.
                    if (db.insert(area_table, null, values) < 0) {
                        success = false;
                    }

                }

                // The transaction is marked successful whatever success holds, so the rows that
                // did insert are committed. For example, if 18 areas are given and one insert
                // fails, 17 rows are stored and the method returns false.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // endTransaction commits when setTransactionSuccessful was reached. If an
                // exception skipped that call, the inserts roll back and the table stays empty,
                // because the delete already committed.
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }

    /** district18s */
    private static final String district18_table = "district18s";
    /**
     * The same constant names the District18ID column in the districts table, which is the link
     * used by the join in getDistrictByAreaID.
     */
    private static final String District18ID = "District18ID";
    private static final String District18EN = "District18EN";
    private static final String District18TC = "District18TC";
    private static final String District18SC = "District18SC";

    /**
     * AreaID here holds the parent area's AreaID value. It is nullable and not enforced as a
     * foreign key, so a district18 may point to an area that has no row.
     */
    private void createDistrict18Table(SQLiteDatabase db) {
        final String DATABASE_CREATE_DISTRICT_18_TABLE =
                "CREATE TABLE IF NOT EXISTS " + district18_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + District18ID + "` INTEGER NOT NULL " +
                        ",`" + District18EN + "` VARCHAR(225) NULL " +
                        ",`" + District18TC + "` VARCHAR(225) NULL " +
                        ",`" + District18SC + "` VARCHAR(225) NULL " +
                        ",`" + AreaID + "` INTEGER NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_DISTRICT_18_TABLE);
    }

    /**
     * Returns true only when the table has zero rows; opens and closes the database itself.
     */
    public boolean isDistrict18TableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, district18_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Returns the district18 rows whose AreaID equals areaID, sorted by the name column for the
     * locale, or null when none match. The inner catch covers a failure while picking the order,
     * such as a null currentLocale, and sorts by the English name. The outer catch returns every
     * district18 through getDistrict18 instead of the filtered list.
     */
    public ArrayList<District18> getDistrict18ByAreaID(int areaID, Locale currentLocale) {

        ArrayList<District18> district18ArrayList = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            final String [] columns = {
                    District18ID, District18EN, District18TC, District18SC, AreaID
            };
            // The ID is bound as text, e.g. 3 becomes "3". Because AreaID has INTEGER affinity,
            // SQLite converts the bound text to a number before comparing, so "3" matches the
            // stored 3.
            final String selection = AreaID + " = ? " ;
            final String[] selectionArgs = new String[] {
                    String.valueOf(areaID)
            };
            final String groupBy = null;
            final String having = null;

            String orderBy = null;
            Cursor cursor = null;
            try {
                // Locale.equals needs an exact language and country match. TRADITIONAL_CHINESE is
                // zh_TW and SIMPLIFIED_CHINESE is zh_CN, so a zh_HK or plain zh locale takes the
                // English branch.
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {

                    orderBy = District18TC + " ASC";

                    cursor = db.query(
                            district18_table, columns, selection, selectionArgs,
                            groupBy, having, orderBy, null
                    );

                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {

                    orderBy = District18SC + " ASC";

                    cursor = db.query(
                            district18_table, columns, selection, selectionArgs,
                            groupBy, having, orderBy, null
                    );

                } else {

                    orderBy = District18EN + " ASC";

                    cursor = db.query(
                            district18_table, columns, selection, selectionArgs,
                            groupBy, having, orderBy, null
                    );

                }
            } catch (Exception e) {
                // Reached when currentLocale is null, because equals is then called on null; the
                // query is rerun with English ordering.
                orderBy = District18EN + " ASC";

                cursor = db.query(
                        district18_table, columns, selection, selectionArgs,
                        groupBy, having, orderBy, null
                );
            }

            try {

                // Column indices 0 to 4 follow the columns array, with index 4 being the parent
                // AreaID.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    district18ArrayList = new ArrayList<District18>();

                    while (!cursor.isAfterLast()) {
                        District18 district18 = new District18(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getInt(4)
                        );

                        district18ArrayList.add(district18);

                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // Both closes run even if building a District18 throws. In that case the rows read
                // so far are returned.
                cursor.close();
                db.close();
            }
        } catch (Exception e) {

            e.printStackTrace();

            // Fallback when opening or querying fails. It returns every district18, not only those
            // in the requested area, so callers can get a wider list than they asked for.
            district18ArrayList = getDistrict18(currentLocale);

        }

        return district18ArrayList;
    }

   /**
    * Returns every district18 sorted by the locale's name column, or null for an empty table.
    * Unlike the area-filtered method, a failure while reading rows is only printed and not
    * retried.
    */
   public ArrayList<District18> getDistrict18(Locale currentLocale) {

        ArrayList<District18> district18ArrayList = null;

       SQLiteDatabase db = this.getWritableDatabase();

       final String [] columns = {
                District18ID, District18EN, District18TC, District18SC, AreaID
       };
       final String selection = null;
       final String[] selectionArgs = null;
       final String groupBy = null;
       final String having = null;

       String orderBy = null;
       Cursor cursor = null;
       try {
           if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {

               orderBy = District18TC + " ASC";

               cursor = db.query(
                       district18_table, columns, selection, selectionArgs,
                       groupBy, having, orderBy, null
               );

           } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {

               orderBy = District18SC + " ASC";

               cursor = db.query(
                       district18_table, columns, selection, selectionArgs,
                       groupBy, having, orderBy, null
               );

           } else {

               orderBy = District18EN + " ASC";

               cursor = db.query(
                       district18_table, columns, selection, selectionArgs,
                       groupBy, having, orderBy, null
               );

           }
       } catch (Exception e) {
           // Same null-locale fallback as in the area-filtered method: the query is rerun with
           // English ordering.
           orderBy = District18EN + " ASC";

           cursor = db.query(
                   district18_table, columns, selection, selectionArgs,
                   groupBy, having, orderBy, null
           );
       }

       try {

           cursor.moveToFirst();
           if (cursor.getCount() > 0) {
               district18ArrayList = new ArrayList<District18>();

               while (!cursor.isAfterLast()) {
                   District18 district18 = new District18(
                           cursor.getInt(0),
                           cursor.getString(1),
                           cursor.getString(2),
                           cursor.getString(3),
                           cursor.getInt(4)
                   );

                   district18ArrayList.add(district18);

                   cursor.moveToNext();
               }
           }

       } catch (Exception e) {

           e.printStackTrace();

       } finally {

           cursor.close();
           db.close();
       }

       return district18ArrayList;
    }

    /**
     * Replaces all district18 rows with the list, with the same rules as addAreas: a null or empty
     * list keeps the old rows, the delete commits before the transaction starts, and the return is
     * true only if every insert succeeded.
     */
    public boolean addDistrict18(ArrayList<District18> district18ArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (district18ArrayList != null && !district18ArrayList.isEmpty()) {

            db.delete(district18_table, null, null);

            try {
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < district18ArrayList.size(); i++) {
                    District18 district18 = district18ArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(District18ID, district18.getId());
                    values.put(District18EN, district18.getDistrict18EN());
                    values.put(District18TC, district18.getDistrict18TC());
                    values.put(District18SC, district18.getDistrict18SC());
                    // Stores each district18's parent area link, which getDistrict18ByAreaID
                    // filters on and getDistrictByAreaID joins through.
                    values.put(AreaID, district18.getAreaID());

                    if (db.insert(district18_table, null, values) < 0) {
                        success = false;
                    }

                }

                // Marked successful whether or not every insert worked, so a partial list is
                // committed while the method returns false.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }

    /** districts */
    private static final String district_table = "districts";
    /**
     * DistrictID also names a column in the hotspots table, which is why the hotspot joins qualify
     * it with the table name.
     */
    private static final String DistrictID = "DistrictID";
    private static final String DistrictEN = "DistrictEN";
    private static final String DistrictTC = "DistrictTC";
    private static final String DistrictSC = "DistrictSC";

    /**
     * District18ID is declared VARCHAR here but INTEGER in district18s, so values inserted here
     * are stored as text, e.g. 7 becomes "7".
     */
    private void createDistrictTable(SQLiteDatabase db) {
        final String DATABASE_CREATE_DISTRICT_TABLE =
                "CREATE TABLE IF NOT EXISTS " + district_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + DistrictID + "` INTEGER NOT NULL " +
                        ",`" + DistrictEN + "` VARCHAR(225) NULL " +
                        ",`" + DistrictTC + "` VARCHAR(225) NULL " +
                        ",`" + DistrictSC + "` VARCHAR(225) NULL " +
                        ",`" + District18ID + "` VARCHAR(225) NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_DISTRICT_TABLE);
    }

    /**
     * Returns true only when the table has zero rows; opens and closes the database itself.
     */
    public boolean isDistrictTableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, district_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Returns the districts whose parent district18 belongs to areaID, by joining districts to
     * district18s and district18s to areas. For areaID 2, a district is returned when its
     * District18ID matches a district18 row whose AreaID is 2. Returns null when nothing matches.
     * If the query fails, every district is returned through getDistrict.
     */
    public ArrayList<District> getDistrictByAreaID(int areaID, Locale currentLocale) {

        ArrayList<District> districtArrayList = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            StringBuilder queryBuilder = new StringBuilder();
            // Every selected column is qualified with the districts table because District18ID
            // exists in both districts and district18s. An unqualified name there would make
            // SQLite report an ambiguous column.
            queryBuilder
                    .append("SELECT ")
                    .append(district_table).append(".").append(DistrictID)
                    .append(", ")
                    .append(district_table).append(".").append(DistrictEN)
                    .append(", ")
                    .append(district_table).append(".").append(DistrictTC)
                    .append(", ")
                    .append(district_table).append(".").append(DistrictSC)
                    .append(", ")
                    .append(district_table).append(".").append(District18ID)
                    .append(" ")
            ;
            // This compares the text District18ID in districts with the integer one in
            // district18s. SQLite applies numeric affinity to the text side, so a stored "7" joins
            // to 7.
            queryBuilder
                    .append(" FROM ")
                    .append(district_table)
                    .append(" INNER JOIN ")
                    .append(district18_table)
                    .append(" ON ")
                    .append(district18_table).append(".").append(District18ID)
                    .append(" = ")
                    .append(district_table).append(".").append(District18ID)
            ;
            // The area filter sits in the ON clause with AND. For an INNER JOIN that removes the
            // same rows a WHERE clause would, and its single placeholder takes selectionArgs[0].
            queryBuilder
                    .append(" INNER JOIN ")
                    .append(area_table)
                    .append(" ON ")
                    .append(area_table).append(".").append(AreaID)
                    .append(" = ")
                    .append(district18_table).append(".").append(AreaID)
                    .append(" AND ")
                    .append(area_table).append(".").append(AreaID)
                    .append(" = ? ")
            ;
            final String[] selectionArgs = new String[] {
                    String.valueOf(areaID)
            };

            // ORDER BY without a direction sorts ascending. As in the district18 lookups, the
            // exact-match locale test sends zh_HK to English names, and a null locale is caught
            // and also sorted by English name.
            try {
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                    queryBuilder.append(" ORDER BY " ).append(district_table).append(".").append(DistrictTC);
                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    queryBuilder.append(" ORDER BY " ).append(district_table).append(".").append(DistrictSC);
                } else {
                    queryBuilder.append(" ORDER BY " ).append(district_table).append(".").append(DistrictEN);
                }
            } catch (Exception e) {
                e.printStackTrace();
                queryBuilder.append(" ORDER BY " ).append(district_table).append(".").append(DistrictEN);
            }

            Log.d(Tag, queryBuilder.toString());

            // rawQuery binds selectionArgs to the ? placeholders in order; this query has exactly
            // one.
            Cursor cursor = db.rawQuery(
                    queryBuilder.toString(), selectionArgs
            );

            try {

                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    districtArrayList = new ArrayList<District>();

                    while (!cursor.isAfterLast()) {
                        // Indices 0 to 4 follow the SELECT list: ID, the three names, then
                        // District18ID read back as an int from its text column.
                        District district = new District(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getInt(4)
                        );

                        districtArrayList.add(district);

                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                cursor.close();
                db.close();
            }
        } catch (Exception e) {

            e.printStackTrace();

            // Fallback when the join fails: every district, unordered and not limited to the area.
            districtArrayList = getDistrict();

        }

        return districtArrayList;
    }

    /**
     * Returns the districts whose District18ID equals the given ID, or null when none match. The
     * column has TEXT affinity, so the match is on text: "5" matches a stored "5" but not "05". On
     * failure it returns every district through getDistrict.
     */
    public ArrayList<District> getDistrictByDistrict18ID(int district18ID) {

        ArrayList<District> districtArrayList = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            final String [] columns = {
                    DistrictID, DistrictEN, DistrictTC, DistrictSC, District18ID
            };
            final String selection = District18ID + " = ? " ;
            final String[] selectionArgs = new String[] {
                    String.valueOf(district18ID)
            };
            final String groupBy = null;
            final String having = null;
            final String orderBy = null;
            final String limit = null;

            // No ORDER BY is given, so the result keeps SQLite's row order rather than being
            // sorted by name.
            Cursor cursor = db.query(
                    district_table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit
            );

            try {

                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    districtArrayList = new ArrayList<District>();

                    while (!cursor.isAfterLast()) {
                        District district = new District(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getInt(4)
                        );

                        districtArrayList.add(district);

                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                cursor.close();
                db.close();
            }
        } catch (Exception e) {

            e.printStackTrace();

            // Fallback on failure: every district, not only those under the requested district18.
            districtArrayList = getDistrict();

        }

        return districtArrayList;
    }

    /**
     * Returns every district unordered, or null for an empty table; it is also the fallback for
     * both filtered district lookups.
     */
    public ArrayList<District> getDistrict() {

        ArrayList<District> districtArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();

        final String [] columns = {
                DistrictID, DistrictEN, DistrictTC, DistrictSC, District18ID
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = null;
        Cursor cursor = db.query(
                district_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                districtArrayList = new ArrayList<District>();

                while (!cursor.isAfterLast()) {
                    District district = new District(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4)
                    );

                    districtArrayList.add(district);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return districtArrayList;
    }

    /**
     * Replaces all district rows with the list: a null or empty list keeps the old rows and
     * returns false. The delete commits before the transaction starts, and the return is true only
     * if no insert returned -1.
     */
    public boolean addDistrict(ArrayList<District> districtArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (districtArrayList != null && !districtArrayList.isEmpty()) {

            db.delete(district_table, null, null);

            try {
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < districtArrayList.size(); i++) {
                    District district = districtArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(DistrictID, district.getId());
                    values.put(DistrictEN, district.getDistrictEN());
                    values.put(DistrictTC, district.getDistrictTC());
                    values.put(DistrictSC, district.getDistrictSC());
                    // The value goes into a VARCHAR column, so a numeric ID is stored in its text
                    // form, which the district joins then compare by affinity.
                    values.put(District18ID, district.getDistrict18ID());

                    if (db.insert(district_table, null, values) < 0) {
                        success = false;
                    }

                }

                // Marked successful whatever success holds, so rows that did insert are committed
                // even when the method returns false.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }

    /** service_providers */
    private static final String service_provider_table = "service_providers";
    /**
     * ServiceProviderCode also names a column in hotspots, and the hotspot joins use it as the key
     * between the two tables.
     */
    private static final String ServiceProviderCode = "ServiceProviderCode";
    private static final String ServiceProviderNameEN = "ServiceProviderNameEN";
    private static final String ServiceProviderNameTC = "ServiceProviderNameTC";
    private static final String ServiceProviderNameSC = "ServiceProviderNameSC";
    private static final String EnquiryHotline = "EnquiryHotline";
    private static final String Email = "Email";
    private static final String Website = "Website";
    private static final String LogoImagePath = "LogoImagePath";
    /**
     * IsEnabled is a column in both this table and hotspots. It is stored as 1 or 0 by the add
     * methods.
     */
    private static final String IsEnabled = "IsEnabled";

    /**
     * ServiceProviderCode is NOT NULL, so inserting a provider with a null code fails and makes
     * addServiceProviders return false.
     */
    private void createServiceProviderTable(SQLiteDatabase db) {
        final String DATABASE_CREATE_SERVICE_PROVIDER_TABLE =
                "CREATE TABLE IF NOT EXISTS " + service_provider_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + ServiceProviderCode + "` VARCHAR(225) NOT NULL " +
                        ",`" + ServiceProviderNameEN + "` VARCHAR(225) NULL " +
                        ",`" + ServiceProviderNameTC + "` VARCHAR(225) NULL " +
                        ",`" + ServiceProviderNameSC + "` VARCHAR(225) NULL " +
                        ",`" + EnquiryHotline + "` VARCHAR(225) NULL " +
                        ",`" + Email + "` VARCHAR(225) NULL " +
                        ",`" + Website + "` VARCHAR(225) NULL " +
                        ",`" + LogoImagePath + "` VARCHAR(225) NULL " +
                        ",`" + IsEnabled + "` INTEGER NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_SERVICE_PROVIDER_TABLE);
    }

    /**
     * Returns true only when the table has zero rows; opens and closes the database itself.
     */
    public boolean isServiceProviderTableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, service_provider_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Looks up one provider by its code, bound as a parameter, and returns null when none matches.
     * With LIMIT 1 the loop runs at most once; if codes repeat, whichever row SQLite returns first
     * is used.
     */
    public ServiceProvider getServiceProviderById(String serviceProviderId) {

        ServiceProvider serviceProvider = null;

        SQLiteDatabase db = this.getWritableDatabase();

        final String [] columns = {
                ServiceProviderCode, ServiceProviderNameEN, ServiceProviderNameTC, ServiceProviderNameSC, EnquiryHotline, Email, Website, LogoImagePath, IsEnabled
        };
        final String selection = ServiceProviderCode + " = ? " ;
        final String[] selectionArgs = new String[] {
            serviceProviderId
        };
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = "1";
        Cursor cursor = db.query(
                service_provider_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {

                while (!cursor.isAfterLast()) {

                    // Indices 0 to 8 follow the columns array: code, three names, hotline, email,
                    // website, logo path, enabled flag.
                    serviceProvider = new ServiceProvider(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    );
                    serviceProvider.setServiceProviderContactInfo(
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6)
                    );
                    serviceProvider.setLogoImagePath(cursor.getString(7));

                    int isEnabled = cursor.getInt(8);
                    // Only 1 means enabled. Any other stored integer, including 0, gives a
                    // disabled provider.
                    if (isEnabled == 1) {
                        serviceProvider.setEnabled(true);
                    } else {
                        serviceProvider.setEnabled(false);
                    }

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return serviceProvider;
    }

    /**
     * Returns every provider unordered with contact info, logo path and enabled flag, or null for
     * an empty table.
     */
    public ArrayList<ServiceProvider> getServiceProviders() {

        ArrayList<ServiceProvider> serviceProviderArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();

        final String [] columns = {
                ServiceProviderCode, ServiceProviderNameEN, ServiceProviderNameTC, ServiceProviderNameSC, EnquiryHotline, Email, Website, LogoImagePath, IsEnabled
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = null;
        Cursor cursor = db.query(
                service_provider_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                serviceProviderArrayList = new ArrayList<ServiceProvider>();

                while (!cursor.isAfterLast()) {
                    ServiceProvider serviceProvider = new ServiceProvider(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    );
                    serviceProvider.setServiceProviderContactInfo(
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6)
                    );
                    serviceProvider.setLogoImagePath(cursor.getString(7));

                    int isEnabled = cursor.getInt(8);
                    // The same rule as the single lookup applies: only a stored 1 yields an
                    // enabled provider.
                    if (isEnabled == 1) {
                        serviceProvider.setEnabled(true);
                    } else {
                        serviceProvider.setEnabled(false);
                    }

                    serviceProviderArrayList.add(serviceProvider);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return serviceProviderArrayList;
    }

    /**
     * Replaces all provider rows with the list, with the same delete-then-insert and return rules
     * as the other add methods.
     */
    public boolean addServiceProviders(ArrayList<ServiceProvider> serviceProviderArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (serviceProviderArrayList != null && !serviceProviderArrayList.isEmpty()) {

            db.delete(service_provider_table, null, null);

            try {
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < serviceProviderArrayList.size(); i++) {
                    ServiceProvider serviceProvider = serviceProviderArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(ServiceProviderCode, serviceProvider.getServiceProviderCode());
                    values.put(ServiceProviderNameEN, serviceProvider.getServiceProviderNameEN());
                    values.put(ServiceProviderNameTC, serviceProvider.getServiceProviderNameTC());
                    values.put(ServiceProviderNameSC, serviceProvider.getServiceProviderNameSC());
                    values.put(EnquiryHotline, serviceProvider.getEnquiryHotline());
                    values.put(Email, serviceProvider.getEmail());
                    values.put(Website, serviceProvider.getWebsite());
                    values.put(LogoImagePath, serviceProvider.getLogoImagePath());

                    // The boolean is stored as 1 or 0, which the read methods turn back into true
                    // only for 1.
                    if (serviceProvider.isEnabled()) {
                        values.put(IsEnabled, 1);
                    } else {
                        values.put(IsEnabled, 0);
                    }

                    if (db.insert(service_provider_table, null, values) < 0) {
                        success = false;
                    }

                }

                // Committed whether or not every insert worked; a false return then means some
                // rows are missing, not that none were written.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }

    /** venue_types */
    private static final String venue_type_table = "venue_types";
    /**
     * VenueTypeCode also names a column in hotspots, and the hotspot joins use it as the key
     * between the two tables.
     */
    private static final String VenueTypeCode = "VenueTypeCode";
    private static final String VenueTypeNameEN = "VenueTypeNameEN";
    private static final String VenueTypeNameTC = "VenueTypeNameTC";
    private static final String VenueTypeNameSC = "VenueTypeNameSC";

    /**
     * VenueTypeCode is NOT NULL, so an item with a null code fails to insert and makes
     * addVenueTypes return false.
     */
    private void createVenueTypeTable(SQLiteDatabase db) {
        final String DATABASE_CREATE_VENUE_TYPE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + venue_type_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + VenueTypeCode + "` VARCHAR(225) NOT NULL " +
                        ",`" + VenueTypeNameEN + "` VARCHAR(225) NULL " +
                        ",`" + VenueTypeNameTC + "` VARCHAR(225) NULL " +
                        ",`" + VenueTypeNameSC + "` VARCHAR(225) NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_VENUE_TYPE_TABLE);
    }

    /**
     * Returns true only when the table has zero rows; opens and closes the database itself.
     */
    public boolean isVenueTypeTableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, venue_type_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Looks up one venue type by its code and returns null when none matches. LIMIT 1 means the
     * loop builds at most one object.
     */
    public VenueType getVenueTypeById(String venueTypeId) {

        VenueType venueType = null;

        SQLiteDatabase db = this.getWritableDatabase();

        final String [] columns = {
                VenueTypeCode, VenueTypeNameEN, VenueTypeNameTC, VenueTypeNameSC
        };
        final String selection = VenueTypeCode + " = ? " ;
        final String[] selectionArgs = new String[] {
                venueTypeId
        };
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = "1";
        Cursor cursor = db.query(
                venue_type_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {

                while (!cursor.isAfterLast()) {

                    venueType = new VenueType(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    );

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return venueType;
    }

    /**
     * Returns every venue type unordered, or null for an empty table. Indices 0 to 3 follow the
     * columns array.
     */
    public ArrayList<VenueType> getVenueTypes() {

        ArrayList<VenueType> venueTypeArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();

        final String [] columns = {
                VenueTypeCode, VenueTypeNameEN, VenueTypeNameTC, VenueTypeNameSC
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = null;
        Cursor cursor = db.query(
                venue_type_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                venueTypeArrayList = new ArrayList<VenueType>();

                while (!cursor.isAfterLast()) {
                    VenueType venueType = new VenueType(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    );

                    venueTypeArrayList.add(venueType);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return venueTypeArrayList;
    }

    /**
     * Replaces all venue type rows with the list, with the same rules as the other add methods:
     * null or empty keeps the old rows, and true means every insert succeeded.
     */
    public boolean addVenueTypes(ArrayList<VenueType> venueTypeArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (venueTypeArrayList != null && !venueTypeArrayList.isEmpty()) {

            db.delete(venue_type_table, null, null);

            try {
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < venueTypeArrayList.size(); i++) {
                    VenueType venueType = venueTypeArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(VenueTypeCode, venueType.getVenueTypeCode());
                    values.put(VenueTypeNameEN, venueType.getVenueTypeNameEN());
                    values.put(VenueTypeNameTC, venueType.getVenueTypeNameTC());
                    values.put(VenueTypeNameSC, venueType.getVenueTypeNameSC());

                    if (db.insert(venue_type_table, null, values) < 0) {
                        success = false;
                    }

                }

                // Committed even when an insert failed, so the rows that did insert stay stored.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }

    /** hotspots */
    private static final String hotspot_table = "hotspots";
    private static final String HotspotID = "HotspotID";
    private static final String LocationID = "LocationID";
    private static final String LocationNameEN = "LocationNameEN";
    private static final String LocationNameTC = "LocationNameTC";
    private static final String LocationNameSC = "LocationNameSC";
    private static final String Latitude = "Latitude";
    private static final String Longitude = "Longitude";
    private static final String AddressEN = "AddressEN";
    private static final String AddressTC = "AddressTC";
    private static final String AddressSC = "AddressSC";
    /**
     * FreePeriodMinute, NumberOfAP and SessionLimitPerDay are INTEGER columns read back with
     * getInt.
     */
    private static final String FreePeriodMinute = "FreePeriodMinute";
    private static final String FrequencyBandSupported = "FrequencyBandSupported";
    private static final String NumberOfAP = "NumberOfAP";
    private static final String SessionLimitPerDay = "SessionLimitPerDay";
    private static final String SSID = "SSID";
    private static final String Status = "Status";
    private static final String SupportHotline = "SupportHotline";
    /**
     * Distance is a stored INTEGER column. Searches sort by the value saved here and do not
     * compute it from coordinates.
     */
    private static final String Distance = "Distance";

    /**
     * The hotspot row holds ServiceProviderCode, DistrictID and VenueTypeCode as plain values that
     * the joins match against the other tables; no constraint checks that they exist. DistrictID
     * is VARCHAR here while districts declares it INTEGER, so the district join relies on SQLite's
     * affinity conversion.
     */
    private void createHotspotTable(SQLiteDatabase db) {
        final String DATABASE_CREATE_HOTSPOT_TABLE =
                "CREATE TABLE IF NOT EXISTS " + hotspot_table + " (" +
                        "`_ID` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ",`" + HotspotID + "` VARCHAR(225) NOT NULL " +
                        ",`" + LocationID + "` VARCHAR(225) NOT NULL " +
                        ",`" + LocationNameEN + "` VARCHAR(225) NULL " +
                        ",`" + LocationNameTC + "` VARCHAR(225) NULL " +
                        ",`" + LocationNameSC + "` VARCHAR(225) NULL " +
                        ",`" + Latitude + "` DOUBLE NULL " +
                        ",`" + Longitude + "` DOUBLE NULL " +
                        ",`" + AddressEN + "` VARCHAR(225) NULL " +
                        ",`" + AddressTC + "` VARCHAR(225) NULL " +
                        ",`" + AddressSC + "` VARCHAR(225) NULL " +
                        ",`" + FreePeriodMinute + "` INTEGER NULL " +
                        ",`" + FrequencyBandSupported + "` VARCHAR(225) NULL " +
                        ",`" + NumberOfAP + "` INTEGER NULL " +
                        ",`" + SessionLimitPerDay + "` INTEGER NULL " +
                        ",`" + SSID + "` VARCHAR(225) NULL " +
                        ",`" + Status + "` VARCHAR(225) NULL " +
                        ",`" + SupportHotline + "` VARCHAR(225) NULL " +
                        ",`" + IsEnabled + "` INTEGER NULL " +
                        ",`" + ServiceProviderCode + "` VARCHAR(225) NULL " +
                        ",`" + DistrictID + "` VARCHAR(225) NULL " +
                        ",`" + VenueTypeCode + "` VARCHAR(225) NULL " +
                        ",`" + Distance + "` INTEGER NULL " +
                        ");";

        db.execSQL(DATABASE_CREATE_HOTSPOT_TABLE);
    }

    /**
     * Returns true only when the table has zero rows; opens and closes the database itself.
     */
    public boolean isHotspotTableEmpty() {
        boolean flag = true;

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, hotspot_table);
        if (numRows > 0) {
            flag = false;
        }
        db.close();

        return flag;
    }

    /**
     * Returns the hotspot with this ID, with its provider, district and venue type attached, or
     * null. Because all three joins are INNER JOINs, a hotspot whose district, provider or venue
     * type row is missing also yields null even though the hotspot row exists.
     */
    public Hotspot getHotspotByID(String hotspotId) {

        Hotspot hotspot = null;

        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<String> selectionArgList = new ArrayList<>();

        StringBuilder queryBuilder = new StringBuilder();
        // The SELECT order fixes the cursor indices used below: 0 HotspotID, 1 LocationID, 2 to 4
        // names, 5 and 6 latitude and longitude, 7 to 9 addresses, 10 to 16 hotspot details, 17 to
        // 24 provider, 25 to 29 district, 30 to 33 venue type, 34 Distance.
        queryBuilder
                .append("SELECT ")
                .append(HotspotID)
                .append(", ")
                .append(LocationID)
                .append(", ")
                .append(LocationNameEN)
                .append(", ")
                .append(LocationNameTC)
                .append(", ")
                .append(LocationNameSC)
                .append(", ")
        ;
        queryBuilder
                .append(Latitude)
                .append(", ")
                .append(Longitude)
                .append(", ")
                .append(AddressEN)
                .append(", ")
                .append(AddressTC)
                .append(", ")
                .append(AddressSC)
                .append(", ")
        ;
        queryBuilder
                .append(FreePeriodMinute)
                .append(", ")
                .append(FrequencyBandSupported)
                .append(", ")
                .append(NumberOfAP)
                .append(", ")
        ;
        queryBuilder
                .append(SessionLimitPerDay)
                .append(", ")
                .append(SSID)
                .append(", ")
                .append(Status)
                .append(", ")
                .append(SupportHotline)
                .append(", ")
        ;
        // Only columns that appear in more than one joined table carry a table prefix:
        // ServiceProviderCode, DistrictID and VenueTypeCode. The others, such as
        // ServiceProviderNameEN, exist in one table only. A new column that repeats a name would
        // need the same prefix to avoid an ambiguous-column error.
        queryBuilder
                .append(service_provider_table)
                .append(".").append(ServiceProviderCode)
                .append(", ")
                .append(ServiceProviderNameEN)
                .append(", ")
                .append(ServiceProviderNameTC)
                .append(", ")
                .append(ServiceProviderNameSC)
                .append(", ")
                .append(EnquiryHotline)
                .append(", ")
                .append(Email)
                .append(", ")
                .append(Website)
                .append(", ")
                .append(LogoImagePath)
                .append(", ")
        ;
        // District18ID is left unqualified because district18s is not part of this join, so only
        // districts has that column.
        queryBuilder
                .append(district_table)
                .append(".").append(DistrictID)
                .append(", ")
                .append(DistrictEN)
                .append(", ")
                .append(DistrictTC)
                .append(", ")
                .append(DistrictSC)
                .append(", ")
                .append(District18ID)
                .append(", ")
        ;
        queryBuilder
                .append(venue_type_table)
                .append(".").append(VenueTypeCode)
                .append(", ")
                .append(VenueTypeNameEN)
                .append(", ")
                .append(VenueTypeNameTC)
                .append(", ")
                .append(VenueTypeNameSC)
                .append(", ")
        ;
        // Distance is selected last, at index 34, with no trailing comma before FROM.
        queryBuilder
                .append(Distance)
        ;
        queryBuilder
                .append(" FROM ")
                .append(hotspot_table)
        ;
        queryBuilder
                .append(" INNER JOIN ")
                .append(district_table)
                .append(" ON ")
                .append(district_table).append(".").append(DistrictID)
                .append(" = ")
                .append(hotspot_table).append(".").append(DistrictID)
        ;
        queryBuilder
                .append(" INNER JOIN ")
                .append(service_provider_table)
                .append(" ON ")
                .append(service_provider_table).append(".").append(ServiceProviderCode)
                .append(" = ")
                .append(hotspot_table).append(".").append(ServiceProviderCode)
        ;
        queryBuilder
                .append(" INNER JOIN ")
                .append(venue_type_table)
                .append(" ON ")
                .append(venue_type_table).append(".").append(VenueTypeCode)
                .append(" = ")
                .append(hotspot_table).append(".").append(VenueTypeCode)
        ;
        // HotspotID needs no prefix because only the hotspots table has it. The single placeholder
        // is filled by the one value added to selectionArgList.
        queryBuilder
                .append(" WHERE ")
                .append(" ( ")
        ;
            queryBuilder
                    .append(HotspotID).append(" = ? ")
            ;
            selectionArgList.add(hotspotId);
        queryBuilder
                .append(" ) ")
        ;
        // If several rows share the ID, only the first one SQLite returns is kept.
        queryBuilder
                .append(" LIMIT 1; ")
        ;

        Log.d(Tag, queryBuilder.toString());
        Log.d(Tag, "size: " + selectionArgList.size());

        // The list always holds exactly one element here, so selectionArgs[0] in the log line
        // below exists.
        String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        Log.d(Tag, "size: " + selectionArgs.length);
        Log.d(Tag, "size: " + selectionArgs[0]);

        Cursor cursor = db.rawQuery(
                queryBuilder.toString(), selectionArgs
        );

        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    // The five strings are HotspotID, LocationID and the English, traditional and
                    // simplified location names.
                    hotspot = new Hotspot(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)
                    );
                    hotspot.setHotspotLatLng(
                            cursor.getDouble(5),
                            cursor.getDouble(6)
                    );
                    hotspot.setHotspotAddress(
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9)
                    );
                    hotspot.setFreePeriodMinute(
                            cursor.getInt(10)
                    );
                    hotspot.setFrequencyBandSupported(
                            cursor.getString(11)
                    );
                    hotspot.setNumberOfAP(
                            cursor.getInt(12)
                    );
                    hotspot.setSessionLimitPerDay(
                            cursor.getInt(13)
                    );
                    hotspot.setSSID(
                            cursor.getString(14)
                    );
                    hotspot.setStatus(
                            cursor.getString(15)
                    );
                    hotspot.setSupportHotline(
                            cursor.getString(16)
                    );
                    // IsEnabled is not in this SELECT list, so every hotspot returned by this
                    // lookup is marked enabled whatever its stored flag.
                    hotspot.setEnabled(
                            true
                    );

                    hotspot.setServiceProviderCode(
                            cursor.getString(17)
                    );
                    // Index 17 is the provider code, shared by the hotspot and the provider
                    // object. The provider's own IsEnabled is not selected, so setEnabled is never
                    // called on it here.
                    ServiceProvider serviceProvider = new ServiceProvider(
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20)
                    );
                    serviceProvider.setServiceProviderContactInfo(
                            cursor.getString(21),
                            cursor.getString(22),
                            cursor.getString(23)
                    );
                    serviceProvider.setLogoImagePath(
                            cursor.getString(24)
                    );

                    // Column 25 is read twice: as a string for the hotspot's DistrictID and as an
                    // int for the District object.
                    hotspot.setDistrictID(
                            cursor.getString(25)
                    );
                    // Index 29 is the district's District18ID, read as an int from its text
                    // column.
                    District district = new District(
                            cursor.getInt(25),
                            cursor.getString(26),
                            cursor.getString(27),
                            cursor.getString(28),
                            cursor.getInt(29)
                    );

                    hotspot.setVenueTypeCode(
                            cursor.getString(30)
                    );
                    VenueType venueType = new VenueType(
                            cursor.getString(30),
                            cursor.getString(31),
                            cursor.getString(32),
                            cursor.getString(33)
                    );

                    hotspot.setServiceProvider(serviceProvider);
                    hotspot.setDistrict(district);
                    hotspot.setVenueType(venueType);

                    // The distance comes from the stored column, not from the hotspot's latitude
                    // and longitude.
                    hotspot.setDistance(
                            cursor.getInt(34)
                    );

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return hotspot;
    }

    /**
     * Returns up to 200 hotspots with provider, district and venue type attached, or null when
     * none match. A null or empty filter list puts no restriction on that dimension. IDs within
     * one list are ORed and the lists are ANDed through the joins. A non-empty keyword adds a
     * WHERE clause, and lat and lng only choose between distance order and name order.
     */
    public ArrayList<Hotspot> getHotspotsBySearch(
            ArrayList<String> districtIDArrayList,
            ArrayList<String> serviceProviderCodeArrayList,
            ArrayList<String> venueTypeCodeArrayList,
            String keyword,
            double lat,
            double lng,
            Locale currentLocale
    ) {

        ArrayList<Hotspot> hotspotArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();

        // Placeholders are appended to the SQL in a fixed order (districts, providers, venue
        // types, then the 12 keyword ones), and values must be added to this list in the same
        // order, because rawQuery binds them by position.
        ArrayList<String> selectionArgList = new ArrayList<>();

        StringBuilder queryBuilder = new StringBuilder();
        // The SELECT list matches getHotspotByID exactly, so the same cursor indices 0 to 34 apply
        // in the row loop below.
        queryBuilder
                .append("SELECT ")
                .append(HotspotID)
                .append(", ")
                .append(LocationID)
                .append(", ")
                .append(LocationNameEN)
                .append(", ")
                .append(LocationNameTC)
                .append(", ")
                .append(LocationNameSC)
                .append(", ")
        ;
        queryBuilder
                .append(Latitude)
                .append(", ")
                .append(Longitude)
                .append(", ")
                .append(AddressEN)
                .append(", ")
                .append(AddressTC)
                .append(", ")
                .append(AddressSC)
                .append(", ")
        ;
        queryBuilder
                .append(FreePeriodMinute)
                .append(", ")
                .append(FrequencyBandSupported)
                .append(", ")
                .append(NumberOfAP)
                .append(", ")
        ;
        queryBuilder
                .append(SessionLimitPerDay)
                .append(", ")
                .append(SSID)
                .append(", ")
                .append(Status)
                .append(", ")
                .append(SupportHotline)
                .append(", ")
        ;
        queryBuilder
                .append(service_provider_table)
                .append(".").append(ServiceProviderCode)
                .append(", ")
                .append(ServiceProviderNameEN)
                .append(", ")
                .append(ServiceProviderNameTC)
                .append(", ")
                .append(ServiceProviderNameSC)
                .append(", ")
                .append(EnquiryHotline)
                .append(", ")
                .append(Email)
                .append(", ")
                .append(Website)
                .append(", ")
                .append(LogoImagePath)
                .append(", ")
        ;
        queryBuilder
                .append(district_table)
                .append(".").append(DistrictID)
                .append(", ")
                .append(DistrictEN)
                .append(", ")
                .append(DistrictTC)
                .append(", ")
                .append(DistrictSC)
                .append(", ")
                .append(District18ID)
                .append(", ")
        ;
        queryBuilder
                .append(venue_type_table)
                .append(".").append(VenueTypeCode)
                .append(", ")
                .append(VenueTypeNameEN)
                .append(", ")
                .append(VenueTypeNameTC)
                .append(", ")
                .append(VenueTypeNameSC)
                .append(", ")
        ;
        queryBuilder
                .append(Distance)
        ;
        queryBuilder
                .append(" FROM ")
                .append(hotspot_table)
        ;
        queryBuilder
                .append(" INNER JOIN ")
                .append(district_table)
                .append(" ON ")
                .append(district_table).append(".").append(DistrictID)
                .append(" = ")
                .append(hotspot_table).append(".").append(DistrictID)
        ;
            // The district filter is added to the district join's ON clause. For ["1","4"] the
            // join becomes ON districts.DistrictID = hotspots.DistrictID AND (
            // districts.DistrictID = ? OR districts.DistrictID = ? ), with "1" and "4" added as
            // arguments; hotspots in other districts drop out of the inner join.
            if (districtIDArrayList != null && !districtIDArrayList.isEmpty()) {
                queryBuilder
                        .append(" AND ")
                        .append(" ( ")
                ;
                for (int i = 0; i < districtIDArrayList.size(); i++) {
                    String districtID = districtIDArrayList.get(i);

                    try {
                        // OR is written only before the second and later terms, so the group never
                        // starts with a dangling OR.
                        if (i > 0) {
                            queryBuilder
                                    .append(" OR ")
                            ;
                        }
                        queryBuilder
                                .append(district_table).append(".").append(DistrictID).append(" = ? ")
                        ;
                        selectionArgList.add(districtID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                queryBuilder
                        .append(" ) ")
                ;
            }
        queryBuilder
                .append(" INNER JOIN ")
                .append(service_provider_table)
                .append(" ON ")
                .append(service_provider_table).append(".").append(ServiceProviderCode)
                .append(" = ")
                .append(hotspot_table).append(".").append(ServiceProviderCode)
        ;
            // Provider codes are added the same way, inside the provider join's ON clause. For
            // ["A","B"] only hotspots whose provider code is A or B stay in the result, and their
            // arguments come after any district IDs.
            if (serviceProviderCodeArrayList != null && !serviceProviderCodeArrayList.isEmpty()) {
                queryBuilder
                        .append(" AND ")
                        .append(" ( ")
                ;
                for (int i = 0; i < serviceProviderCodeArrayList.size(); i++) {
                    String serviceProviderCode = serviceProviderCodeArrayList.get(i);

                    try {
                        if (i > 0) {
                            queryBuilder
                                    .append(" OR ")
                            ;
                        }
                        queryBuilder
                                .append(service_provider_table).append(".").append(ServiceProviderCode).append(" = ? ")
                        ;
                        selectionArgList.add(serviceProviderCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                queryBuilder
                        .append(" ) ")
                ;
            }
        queryBuilder
                .append(" INNER JOIN ")
                .append(venue_type_table)
                .append(" ON ")
                .append(venue_type_table).append(".").append(VenueTypeCode)
                .append(" = ")
                .append(hotspot_table).append(".").append(VenueTypeCode)
        ;
            // Venue type codes are the last filter inside the joins, so their arguments follow the
            // district and provider ones and come before any keyword arguments.
            if (venueTypeCodeArrayList != null && !venueTypeCodeArrayList.isEmpty()) {
                queryBuilder
                        .append(" AND ")
                        .append(" ( ")
                ;
                for (int i = 0; i < venueTypeCodeArrayList.size(); i++) {
                    String venueTypeCode = venueTypeCodeArrayList.get(i);

                    try {
                        if (i > 0) {
                            queryBuilder
                                    .append(" OR ")
                            ;
                        }
                        queryBuilder
                                .append(venue_type_table).append(".").append(VenueTypeCode).append(" = ? ")
                        ;
                        selectionArgList.add(venueTypeCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                queryBuilder
                        .append(" ) ")
                ;
            }

        // The WHERE clause is three parenthesised groups joined by OR: six location-name and
        // address columns, three district names, and three venue type names. That makes 12
        // placeholders, each bound to the same pattern; for "mall" every one gets "%mall%". A % or
        // _ typed in the keyword acts as a LIKE wildcard, and SQLite's LIKE ignores case only for
        // ASCII letters.
        if (keyword != null && !keyword.isEmpty()) {
            // keyword is bound as a parameter, one per LIKE placeholder
            String likeKeyword = "%" + keyword + "%";
            queryBuilder
                    .append(" WHERE ")
                    .append(" ( ")
            ;
                queryBuilder
                        .append(LocationNameEN).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(LocationNameTC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(LocationNameSC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(AddressEN).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(AddressTC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(AddressSC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
            queryBuilder
                    .append(" ) ")
            ;
            // Joining the groups with OR means a hotspot matches when any one field contains the
            // keyword. No outer parentheses are needed because nothing else is ANDed in this WHERE
            // clause.
            queryBuilder.append(" OR (");
                queryBuilder
                        .append(DistrictEN).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(DistrictTC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(DistrictSC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
            queryBuilder
                    .append(" ) ")
            ;
            queryBuilder.append(" OR (");
                queryBuilder
                        .append(VenueTypeNameEN).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(VenueTypeNameTC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
                queryBuilder.append(" OR ");
                queryBuilder
                        .append(VenueTypeNameSC).append(" LIKE ? ")
                ;
                selectionArgList.add(likeKeyword);
            queryBuilder
                    .append(" ) ")
            ;
        }

        Log.d(Tag, "lat: " + lat);
        Log.d(Tag, "lng: " + lng);

        // Distance order is used only when both coordinates are non-zero. For example, lat 22.3
        // with lng 114.2 sorts by the stored Distance, but lat 22.3 with lng 0.0 falls back to
        // name order. The coordinate values themselves are never put into the SQL.
        if (lat != 0.0D && lng != 0.0D) {
            queryBuilder
                    .append(" ORDER BY " )
                    .append(Distance)
                    .append(" ASC ")
            ;
        } else {
            // Name order follows the same exact locale match as the district lookups, zh_TW for
            // traditional and zh_CN for simplified, with English for all other locales and for a
            // null locale caught below.
            try {
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                    queryBuilder
                            .append(" ORDER BY " )
                            .append(hotspot_table).append(".").append(LocationNameTC)
                            .append(" ASC ")
                    ;
                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    queryBuilder
                            .append(" ORDER BY " )
                            .append(hotspot_table).append(".").append(LocationNameSC)
                            .append(" ASC ")
                    ;
                } else {
                    queryBuilder
                            .append(" ORDER BY " )
                            .append(hotspot_table).append(".").append(LocationNameEN)
                            .append(" ASC ")
                    ;
                }
            } catch (Exception e) {
                queryBuilder
                        .append(" ORDER BY " )
                        .append(hotspot_table).append(".").append(LocationNameEN)
                        .append(" ASC ")
                ;
            }
        }

        // The limit applies after ORDER BY, so the 200 nearest or first-by-name hotspots are
        // returned.
        queryBuilder
                .append(" LIMIT 200; ")
        ;

        Log.d(Tag, queryBuilder.toString());

        // Converts the collected arguments in their appended order; when no filter or keyword is
        // given the array is empty, matching a query with no placeholders.
        String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        Cursor cursor = db.rawQuery(
                queryBuilder.toString(), selectionArgs
        );

        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                hotspotArrayList = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    Hotspot hotspot = new Hotspot(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)
                    );
                    hotspot.setHotspotLatLng(
                            cursor.getDouble(5),
                            cursor.getDouble(6)
                    );
                    hotspot.setHotspotAddress(
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9)
                    );
                    hotspot.setFreePeriodMinute(
                            cursor.getInt(10)
                    );
                    hotspot.setFrequencyBandSupported(
                            cursor.getString(11)
                    );
                    hotspot.setNumberOfAP(
                            cursor.getInt(12)
                    );
                    hotspot.setSessionLimitPerDay(
                            cursor.getInt(13)
                    );
                    hotspot.setSSID(
                            cursor.getString(14)
                    );
                    hotspot.setStatus(
                            cursor.getString(15)
                    );
                    hotspot.setSupportHotline(
                            cursor.getString(16)
                    );
                    // As in getHotspotByID, IsEnabled is not selected, so each search result is
                    // marked enabled.
                    hotspot.setEnabled(
                            true
                    );

                    hotspot.setServiceProviderCode(
                            cursor.getString(17)
                    );
                    ServiceProvider serviceProvider = new ServiceProvider(
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20)
                    );
                    serviceProvider.setServiceProviderContactInfo(
                            cursor.getString(21),
                            cursor.getString(22),
                            cursor.getString(23)
                    );
                    serviceProvider.setLogoImagePath(
                            cursor.getString(24)
                    );

                    hotspot.setDistrictID(
                            cursor.getString(25)
                    );
                    // Index 25 again feeds both the hotspot's string DistrictID and the District
                    // object's int ID, and index 29 is the District18ID.
                    District district = new District(
                            cursor.getInt(25),
                            cursor.getString(26),
                            cursor.getString(27),
                            cursor.getString(28),
                            cursor.getInt(29)
                    );

                    hotspot.setVenueTypeCode(
                            cursor.getString(30)
                    );
                    VenueType venueType = new VenueType(
                            cursor.getString(30),
                            cursor.getString(31),
                            cursor.getString(32),
                            cursor.getString(33)
                    );

                    hotspot.setServiceProvider(serviceProvider);
                    hotspot.setDistrict(district);
                    hotspot.setVenueType(venueType);

                    // Distance is copied from the stored column, the same value the ORDER BY above
                    // used.
                    hotspot.setDistance(
                            cursor.getInt(34)
                    );

                    hotspotArrayList.add(hotspot);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return hotspotArrayList;
    }

    /**
     * Reads every hotspot straight from its own table without joins, so hotspots whose district,
     * provider or venue type rows are missing are included. Only the three codes are set; no
     * ServiceProvider, District or VenueType objects are attached. Returns null for an empty
     * table.
     */
    public ArrayList<Hotspot> getHotspots() {

        ArrayList<Hotspot> hotspotArrayList = null;

        SQLiteDatabase db = this.getWritableDatabase();

        // This column list differs from the join queries: IsEnabled sits at index 17, followed by
        // the provider code, DistrictID, VenueTypeCode and Distance at 18 to 21.
        final String [] columns = {
                HotspotID, LocationID, LocationNameEN, LocationNameTC, LocationNameSC, Latitude, Longitude, AddressEN, AddressTC, AddressSC, FreePeriodMinute, FrequencyBandSupported, NumberOfAP, SessionLimitPerDay, SSID, Status, SupportHotline, IsEnabled, ServiceProviderCode, DistrictID, VenueTypeCode, Distance
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final String limit = null;
        Cursor cursor = db.query(
                hotspot_table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit
        );
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                hotspotArrayList = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    Hotspot hotspot = new Hotspot(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)
                    );
                    hotspot.setHotspotLatLng(
                            cursor.getDouble(5),
                            cursor.getDouble(6)
                    );
                    hotspot.setHotspotAddress(
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9)
                    );
                    hotspot.setFreePeriodMinute(
                            cursor.getInt(10)
                    );
                    hotspot.setFrequencyBandSupported(
                            cursor.getString(11)
                    );
                    hotspot.setNumberOfAP(
                            cursor.getInt(12)
                    );
                    hotspot.setSessionLimitPerDay(
                            cursor.getInt(13)
                    );
                    hotspot.setSSID(
                            cursor.getString(14)
                    );
                    hotspot.setStatus(
                            cursor.getString(15)
                    );
                    hotspot.setSupportHotline(
                            cursor.getString(16)
                    );
                    // Unlike the join queries, the stored flag is read here: any value above 0
                    // means enabled.
                    if (cursor.getInt(17) > 0) {
                        hotspot.setEnabled(true);
                    } else {
                        hotspot.setEnabled(false);
                    }

                    hotspot.setServiceProviderCode(
                            cursor.getString(18)
                    );
                    hotspot.setDistrictID(
                            cursor.getString(19)
                    );
                    hotspot.setVenueTypeCode(
                            cursor.getString(20)
                    );

                    hotspot.setDistance(
                            cursor.getInt(21)
                    );

                    hotspotArrayList.add(hotspot);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            db.close();
        }

        return hotspotArrayList;
    }

    /**
     * Replaces every hotspot row with the list: a null or empty list keeps the old rows and
     * returns false. The delete commits before the transaction starts, and true means every insert
     * succeeded.
     */
    public boolean addHotspots(ArrayList<Hotspot> hotspotArrayList) {

        boolean flag = false;

        SQLiteDatabase db = this.getWritableDatabase();

        if (hotspotArrayList != null && !hotspotArrayList.isEmpty()) {

            db.delete(hotspot_table, null, null);

            try {
                db.beginTransaction();

                boolean success = true;

                for (int i = 0; i < hotspotArrayList.size(); i++) {
                    Hotspot hotspot = hotspotArrayList.get(i);

                    ContentValues values = new ContentValues();
                    values.put(HotspotID, hotspot.getHotspotID());
                    values.put(LocationID, hotspot.getLocationID());
                    values.put(LocationNameEN, hotspot.getLocationNameEN());
                    values.put(LocationNameTC, hotspot.getLocationNameTC());
                    values.put(LocationNameSC, hotspot.getLocationNameSC());
                    // Coordinates go into DOUBLE columns, which SQLite stores as REAL and
                    // getDouble reads back.
                    values.put(Latitude, hotspot.getLatitude());
                    values.put(Longitude, hotspot.getLongitude());
                    values.put(AddressEN, hotspot.getAddressEN());
                    values.put(AddressTC, hotspot.getAddressTC());
                    values.put(AddressSC, hotspot.getAddressSC());
                    values.put(FreePeriodMinute, hotspot.getFreePeriodMinute());
                    values.put(FrequencyBandSupported, hotspot.getFrequencyBandSupported());
                    values.put(NumberOfAP, hotspot.getNumberOfAP());
                    values.put(SessionLimitPerDay, hotspot.getSessionLimitPerDay());
                    values.put(SSID, hotspot.getSSID());
                    values.put(Status, hotspot.getStatus());
                    values.put(SupportHotline, hotspot.getSupportHotline());
                    // Stored as 1 or 0; getHotspots treats anything above 0 as enabled.
                    if (hotspot.isEnabled()) {
                        values.put(IsEnabled, 1);
                    } else {
                        values.put(IsEnabled, 0);
                    }

                    // These three codes are the values the search and ID joins match against the
                    // provider, district and venue type tables. A code with no matching row hides
                    // the hotspot from those queries.
                    values.put(ServiceProviderCode, hotspot.getServiceProviderCode());
                    values.put(DistrictID, hotspot.getDistrictID());
                    values.put(VenueTypeCode, hotspot.getVenueTypeCode());

                    // Whatever distance the hotspot holds when it is saved is the value searches
                    // later sort by.
                    values.put(Distance, hotspot.getDistance());

                    if (db.insert(hotspot_table, null, values) < 0) {
                        success = false;
                    }

                }

                // Committed whether or not every insert worked, so a false return can still leave
                // some hotspots stored.
                db.setTransactionSuccessful();

                if (success) {
                    flag = true;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        return flag;
    }
}
