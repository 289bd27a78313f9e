/*
 * Stores and reads the sticker library's cached data in a local SQLite database: a single version
 * row, a prioritised ad list, categories, per-category image blobs and per-category unlock
 * records. open() must run first, because db stays null until then; every method checks db and
 * returns a default (0, null or false, or does nothing) instead of touching the database. Write
 * methods turn model getters into ContentValues keyed by column name, and read methods run a query
 * and copy each cursor row back into a model, looking columns up by name. The table layout comes
 * from StickerDbHelper.
 */
package com.evnonex.stickerlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.StickerItem;

import java.util.ArrayList;

public class StickerDao {

    /**
     * Null until open() succeeds; each method tests it and falls back to its default when it is
     * null.
     */
    private SQLiteDatabase db;
    private StickerDbHelper dbHelper;

    /**
     * Projection for getStickerItems; columns are later found by name, so their order here does
     * not matter.
     */
    private String[] columns = {
            "cat_id",
            "image_url",
            "image_type",
            "image_data"
    };

    public StickerDao(Context context) {
        dbHelper = new StickerDbHelper(context);
    }

    /**
     * getWritableDatabase creates the schema through the helper's onCreate, or rebuilds it through
     * onUpgrade, the first time the file is opened.
     */
    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }


    /**
     * Closes the database the helper opened; call open() again before any further reads or writes.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes every infoSticker row before inserting, so after a successful call the table holds
     * exactly one row for getInfoStickerVersion. It returns the new rowid cast to int, -1 if
     * SQLite rejects the insert, or 0 when the database is not open.
     */
    public int replaceInfoSticker(int count, String type, String version) {

        int id = 0;
        if (db != null) {
            db.delete("infoSticker", null, null);

            ContentValues values = new ContentValues();

            values.put("cat_count", count);
            values.put("cat_type", type);
            values.put("version", version);
            if (db != null) {
                id = (int) db.insert("infoSticker", null, values);
            }
        }

        return id;
    }

    /**
     * Appends without clearing, so the table can hold several rows; getInfoStickerVersion then
     * reads only the first row the query returns.
     */
    public int insertInfoSticker(int count, String type, String version) {

        int id = 0;
        ContentValues values = new ContentValues();

        values.put("cat_count", count);
        values.put("cat_type", type);
        values.put("version", version);
        if (db != null) {
            id = (int) db.insert("infoSticker", null, values);
        }

        return id;
    }

    public void insertAd(Ads_Model ads_model) {

        if (db != null) {
            ContentValues values = new ContentValues();

            // The model's description goes into the desc column, which getAds reads back into
            // setDescription.
            values.put("name", ads_model.getName());
            values.put("desc", ads_model.getDescription());
            values.put("dest_url", ads_model.getDestination_url());
            values.put("package_id", ads_model.getPackage_id());
            values.put("priority", ads_model.getPriority());
            values.put("ad_icon", ads_model.getIcon_url());
            values.put("ad_banner", ads_model.getBanner_url());

            db.insert("ads", null, values);

            Log.i("", "");
        }

    }

    /**
     * Clears the table first, so the stored ads match the array exactly; an empty array leaves no
     * ads.
     */
    public void replaceAds(Ads_Model[] ads_models) {
        if (db != null) {
            db.delete("ads", null, null);
            for (Ads_Model model : ads_models) {
                insertAd(model);
            }
        }
    }

    /**
     * lock_status always starts at 0, and cat_version and json start as empty strings. Because
     * cat_id is declared integer primary key it aliases the rowid, so a successful insert of
     * cat_id 7 returns 7. A second category with the same cat_id is rejected and returns -1.
     */
    public int insertCategory(MasterCategory category) {

        if (db != null) {
            ContentValues values = new ContentValues();

            values.put("cat_name", category.getCat_Name());
            values.put("cat_id", category.getCat_Id());
            values.put("lock_type", category.getLock());
            values.put("icon_url", category.getIcon_Image());
            values.put("banner_url", category.getBanner_Image());
            values.put("product_id", category.getInapp_product_id());
            values.put("cat_version", "");
            values.put("lock_status", 0);
            values.put("item_count", category.getCount());
            values.put("json", "");

            int id = (int) db.insert("category", null, values);

            Log.i("", "");

            return id;
        }

        return 0;
    }

    /**
     * image_url is the table's primary key and image_type and image_data are NOT NULL, so a
     * repeated URL or a null type or byte array makes insert return -1. The method returns 0 when
     * the database is not open.
     */
    public long insertImage(ImageModel image) {
        long id = 0;
        ContentValues values = new ContentValues();

        values.put("cat_id", image.getCat_id());
        values.put("image_url", image.getUrl());
        values.put("image_type", image.getType());
        values.put("image_data", image.getImageBytes());

        // insert into database
        if (db != null) {
            id = db.insert("images", null, values);
            Log.i("image", id + "");
        }

        return id;

    }

    /**
     * Rows come back sorted by priority, lowest first. The method returns null, not an empty list,
     * when there are no ads or the database is not open, so callers must check for null.
     */
    public ArrayList<Ads_Model> getAds() {

        ArrayList<Ads_Model> ads_model_list = null;

        if (db != null) {
            Cursor cursor = db.query("ads", new String[]{"name", "dest_url", "desc", "package_id", "priority", "ad_icon", "ad_banner"}, null, null, null, null, "priority");

            if (cursor.moveToFirst()) {

                ads_model_list = new ArrayList<>();

                do {
                    Ads_Model model = new Ads_Model();

                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setDestination_url(cursor.getString(cursor.getColumnIndex("dest_url")));
                    model.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                    model.setPackage_id(cursor.getString(cursor.getColumnIndex("package_id")));
                    model.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                    model.setIcon_url(cursor.getString(cursor.getColumnIndex("ad_icon")));
                    model.setBanner_url(cursor.getString(cursor.getColumnIndex("ad_banner")));

                    ads_model_list.add(model);

                } while (cursor.moveToNext());
            }
        }

        return ads_model_list;

    }

    public String getInfoStickerVersion() {

        String ver = null;
        if (db != null) {
            // No selection and no ordering, so with several rows the version comes from whichever
            // row SQLite returns first; null when the table is empty.
            Cursor cursor = db.query("infoSticker", new String[]{"version"}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                ver = cursor.getString(cursor.getColumnIndex("version"));
            }
            cursor.close();
        }

        return ver;
    }

    /**
     * Deletes all categories and images but leaves ads, infoSticker and addlock rows in place. It
     * returns true only if both tables lost at least one row: with 3 categories and no images, the
     * categories are deleted and the result is false.
     */
    public boolean clearAll() {
        if (db != null) {
            int row1 = db.delete("category", null, null);
            int row2 = db.delete("images", null, null);

            if (row1 > 0 && row2 > 0)
                return true;
            else return false;

        }
        return false;
    }

    /**
     * Returns null when the table is empty or the database is not open; otherwise it returns an
     * array sized to the row count, filled in cursor order.
     */
    public MasterCategory[] getCategories() {

        Cursor cursor = null;
        MasterCategory[] category_list = null;

        if (db != null) {
            try {
                cursor = db.query("category", new String[]{"cat_name", "cat_id", "lock_type", "icon_url", "banner_url", "lock_status"}, null, null, null, null, null);

                int count = cursor.getCount();
                if (count > 0) {

                    category_list = new MasterCategory[cursor.getCount()];


                    if (cursor.moveToFirst()) {

                        int index = 0;
                        do {

                            MasterCategory model = new MasterCategory();

                            model.setCat_Name(cursor.getString(cursor.getColumnIndex("cat_name")));
                            model.setCat_Id(cursor.getInt(cursor.getColumnIndex("cat_id")));
                            model.setLock(cursor.getInt(cursor.getColumnIndex("lock_type")));
                            model.setIcon_Image(cursor.getString(cursor.getColumnIndex("icon_url")));
                            model.setBanner_Image(cursor.getString(cursor.getColumnIndex("banner_url")));
                            model.setLock_Status(cursor.getInt(cursor.getColumnIndex("lock_status")));

                            // If an exception stops the loop, the slots after the last model
                            // filled stay null.
                            category_list[index] = model;
                            index++;
                        } while (cursor.moveToNext());


                    }

                }
            } catch (Exception e) {
                // return whatever was read so far
            } finally {
                cursor.close();
            }

        }

        return category_list;
    }

    /**
     * Matches on both category and image type; the int arguments are passed as strings and SQLite
     * compares them against the integer columns. Every item gets the category id as its item id,
     * so items in one result are told apart only by URL and bytes. Returns null when nothing
     * matches.
     */
    public StickerItem[] getStickerItems(int cat_id, int type) {

        StickerItem[] stickerItems_list = null;

        Cursor cursor = null;
        if (db != null) {

            try {
                cursor = db.query("images", columns, "cat_id=? and image_type =?", new String[]{String.valueOf(cat_id), String.valueOf(type)}, null, null, null);

                if (cursor.moveToFirst()) {
                    stickerItems_list = new StickerItem[cursor.getCount()];

                    int index = 0;
                    do {
                        StickerItem model = new StickerItem();

                        model.setItem_id(cursor.getInt(cursor.getColumnIndex("cat_id")));
                        model.setActualitem_url(cursor.getString(cursor.getColumnIndex("image_url")));
                        model.setImageBytes(cursor.getBlob(cursor.getColumnIndex("image_data")));
                        stickerItems_list[index] = model;
                        index++;

                    } while (cursor.moveToNext());
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return stickerItems_list;

    }

    public byte[] getImageBytes(String key) {

        Cursor cursor = null;
        byte[] imageByte = null;

        if (db != null) {
            try {
                // image_url is the primary key, so at most one row matches; returns null if the
                // URL is not cached.
                cursor = db.query("images", new String[]{"image_data"}, "image_url=?", new String[]{String.valueOf(key)}, null, null, null);

                if (cursor.moveToFirst()) {
                    imageByte = cursor.getBlob(cursor.getColumnIndex("image_data"));
                }

            } finally {

                if (cursor != null)
                    cursor.close();
            }
        }


        return imageByte;
    }

    public int getCategoryLockType(int cat_id) {

        // Returned unchanged when the category has no row or the database is not open.
        int cat_lock_type = 11;

        if (db != null) {

            Cursor cursor = db.query("category", new String[]{"lock_type"}, "cat_id=?", new String[]{String.valueOf(cat_id)}, null, null, null);

            if (cursor.moveToFirst()) {
                cat_lock_type = cursor.getInt(cursor.getColumnIndex("lock_type"));
            }

        }

        return cat_lock_type;

    }

    /**
     * True only when the first addlock row for the category has status 1; with no row, or with the
     * database closed, the result is false.
     */
    public boolean isCategoryUnlocked(int cat_id) {

        boolean unlocked = false;
        if (db != null) {

            Cursor cursor = db.query("addlock", new String[]{"addlockstatus"}, "catid=?", new String[]{String.valueOf(cat_id)}, null, null, null);

            if (cursor.moveToFirst()) {
                int lockStatus = cursor.getInt(cursor.getColumnIndex("addlockstatus"));
                unlocked = lockStatus == 1;
            }
        }
        return unlocked;

    }

    /**
     * Always inserts a new row with status 1 and the package name, so calling it twice adds two
     * rows for the same category.
     */
    public void unlockCategory(int catId, String packagename) {
        if (db != null) {

            ContentValues values = new ContentValues();
            values.put("addlockstatus", 1);
            values.put("catid", catId);
            values.put("addlockPackage", packagename);

            int row = (int) db.insert("addlock", null, values);
            Log.i("updated adlock", row + " rows");
        }
    }

    /**
     * Removes every addlock row for the category, so isCategoryUnlocked returns false for it
     * afterwards.
     */
    public void deleteAddLock(int catId) {

        if (db != null) {

            int row = db.delete("addlock", "catid =?", new String[]{String.valueOf(catId)});
            Log.i("updated adlock", row + " rows");
        }
    }

}
