/*
 * Creates and versions the SQLite file that StickerDao uses. On first open it creates five tables.
 * When the stored version differs from DB_VERSTION, it drops all five tables and recreates them,
 * so every cached row is lost.
 */
package com.evnonex.stickerlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StickerDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "stickerDb";
    /**
     * Raising this makes the next open call onUpgrade, which wipes all cached data.
     */
    private static final int DB_VERSTION = 1;

    StickerDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSTION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sqlInfo = "create table infoSticker( cat_count integer,cat_type integer,version text)";
        String sqlads = "create table ads(name text,dest_url text,desc text,package_id text,priority integer,ad_icon text,ad_banner text)";
        // cat_id as integer primary key aliases the rowid, so insertCategory's return value is the
        // category id and duplicate ids are rejected.
        String sqlMaster = "create table category(cat_name text,cat_id integer primary key,lock_type integer,icon_url text,banner_url text,product_id text,cat_version text,item_count integer,lock_status integer,json text)";
        // The unique image_url key lets getImageBytes find a single row by URL, and the NOT NULL
        // columns reject images with no type or bytes.
        String sqlimages = "create table images(cat_id integer,image_url text primary key,image_type integer NOT NULL,image_data blob NOT NULL)";
        String addlock = "create table addlock(addlockstatus integer,catid integer,addlockPackage text)";

        db.execSQL(sqlInfo);
        db.execSQL(sqlads);
        db.execSQL(sqlMaster);
        db.execSQL(sqlimages);
        db.execSQL(addlock);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The schema version numbers are not consulted; any version change rebuilds the schema
        // from empty.
        db.execSQL("DROP TABLE IF EXISTS infoSticker");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS ads");
        db.execSQL("DROP TABLE IF EXISTS addlock");


        onCreate(db);

    }
}
