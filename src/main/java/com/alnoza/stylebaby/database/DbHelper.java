/*
 * Creates and upgrades the app's SQLite database file on external storage, which holds the cart
 * table used by CartDatabase and a product table. onCreate builds both tables with their full
 * column sets for a new file. onUpgrade adds any product columns an older file lacks, checking
 * each one with columnExists first. The version passed to the base class decides which of the two
 * runs when the database is opened.
 */
package com.alnoza.stylebaby.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DbHelper extends SQLiteOpenHelper {

    private static File storageDir = new File(Environment.getExternalStorageDirectory() + "");
    /**
     * The database lives at a fixed path under the external storage root, and this full path is
     * given to the base class as the database name.
     */
    private static final String databasePath = storageDir + "/PhoneCaseMaker.nomedia/DB/PHONE_CASE_MAKER";

    /**
     * Constructor
     * @param context
     * @param factory
     */
    DbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Version 3: opening a file created with a lower version runs onUpgrade, and a new file
        // runs onCreate.
        super(context, databasePath, factory, 3);
    }

    /**
     *  Checks whether an sql column exists
     *
     * @param tableName  table name
     * @param columnToCheck   column name
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnToCheck) {
        // Reports whether tableName has the column. Any error, such as a missing table, is logged
        // and reported as false.
        Cursor cursor = null;
        boolean columnExists = false;
        try {
            // query no rows, only the column names are needed
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null );
            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            columnExists = cursor.getColumnIndex(columnToCheck) != -1;
        } catch( Exception e ) {
            Log.d( "error", "When checking whether a column exists in the table, an error occurred: " + e.getMessage() );
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return columnExists;
    }

    /**
     * creates the tables
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every cart column except the id is text, so counts and statuses are stored and read as
        // strings. Only CART_CREATE_DATE may be null.
        String cartTableCreationSql =
                "create table LOCAL_CART_TABLE ("+
                        "CART_ID integer primary key autoincrement, "+
                        "ADDED_PRODUCT_IDS text not null, "+
                        "CART_PRODUCT_COUNT text not null, "+
                        "CART_UPDATED_STATUS text not null, "+
                        "CART_SYNC_STATUS text not null, "+
                        "CART_CREATE_DATE text );";

        // Columns added in later versions are included here too, so new files need no upgrade. The
        // trailing columns default to '0' when an insert omits them.
        String productTableCreationSql =
                "create table PRODUCT_TABLE ("+
                        "PRODUCT_ID integer primary key autoincrement, "+
                        "PRODUCT_Name text not null, "+
                        "PRODUCT_TYPE text not null, "+
                        "PRODUCT_QTY text not null, "+
                        "PRODUCT_IMAGE_COUNT integer not null, "+
                        "PRODUCT_IMAGE_PATH text not null, "+
                        "PRODUCT_PRE_IMAGE_COUNT integer not null, "+
                        "PRODUCT_PRE_IMAGE_PATH text not null, "+
                        "ADD_STATUS text not null, "+
                        "SYNC_STATUS text not null, "+
                        "PRODUCT_CREATE_DATE text , "+
                        "PRODUCT_ORG_PRICE text , "+
                        "PRODUCT_SPL_PRICE text , "+
                        "PRODUCT_DETAILS text , "+
                        "SERVER_PRODUCT_ID text , "+
                        "SERVER_PRODUCT_PREVIEW_IMAGE text , "+
                        "PRODUCT__EDIT_MASK_URL text , "+
                        "PRODUCT__EDIT_COVER_URL text , "+
                        "PRODUCT__EDIT_MODEL_NAME text , "+
                        "PRODUCT__OVERLAY_IMAGE_URL text , "+
                        "PRODUCT__EDIT_HAS_OVERLAY text , "+

                        "PRODUCT_DISCOUNT_PRICE text DEFAULT '0', "+
                        "PRODUCT_SHIPPING_PRICE text DEFAULT '0', "+
                        "PRODUCT_COD_CHARGES text DEFAULT '0', "+
                        "PRODUCT_PREPAID_OFF_PRICES text DEFAULT '0', "+
                        "PRODUCT_TOTAL_OFF_PRICES text DEFAULT '0', "+
                        "PRODUCT_GROUP_ID text DEFAULT '0', "+
                        "PRODUCT_STOCK_QTY text DEFAULT '0', "+
                        "PRODUCT_HOLD_FOR_ORDER text DEFAULT '0', "+

                        "PRODUCT__EXTRA1 text DEFAULT '0', "+
                        "PRODUCT__EXTRA2 text DEFAULT '0', "+
                        "PRODUCT__EXTRA3 text DEFAULT '0', "+
                        "PRODUCT__EXTRA4 text DEFAULT '0' );";
        // Creation order does not matter, since neither table references the other.
        db.execSQL(cartTableCreationSql);
        db.execSQL(productTableCreationSql);
    }

    /**
     * adds the product table columns that are missing after an upgrade
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply new db changes to tables
        if(newVersion > oldVersion){
           // Only PRODUCT_TABLE changes; the cart table stays as first created. Each column is
           // added only when absent, so a file that already has some of these columns upgrades
           // without duplicate-column errors.
           if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__OVERLAY_IMAGE_URL"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__OVERLAY_IMAGE_URL text DEFAULT ''; ");

            // Upgraded files get '' and 'false' as defaults for the two overlay columns. onCreate
            // declares those columns with no default, so new rows in a fresh file hold null unless
            // the values are set.
            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__EDIT_HAS_OVERLAY"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__EDIT_HAS_OVERLAY text DEFAULT 'false'; ");

            // The remaining columns default to '0', as in onCreate, so existing rows and inserts
            // that omit them read '0' on both paths.
            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_DISCOUNT_PRICE"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_DISCOUNT_PRICE text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_SHIPPING_PRICE"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_SHIPPING_PRICE text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_COD_CHARGES"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_COD_CHARGES text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_PREPAID_OFF_PRICES"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_PREPAID_OFF_PRICES text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_TOTAL_OFF_PRICES"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_TOTAL_OFF_PRICES text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_GROUP_ID"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_GROUP_ID text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_STOCK_QTY"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_STOCK_QTY text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT_HOLD_FOR_ORDER"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT_HOLD_FOR_ORDER text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__EXTRA1"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__EXTRA1 text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__EXTRA2"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__EXTRA2 text DEFAULT '0'; ");

            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__EXTRA3"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__EXTRA3 text DEFAULT '0'; ");

            // An ALTER that throws propagates out of onUpgrade and fails the open call.
            if(!columnExists(db,"PRODUCT_TABLE","PRODUCT__EXTRA4"))
                db.execSQL(" ALTER TABLE  PRODUCT_TABLE  ADD COLUMN  PRODUCT__EXTRA4 text DEFAULT '0'; ");
        }
    }
}
