/*
 * Stores cart items as rows of PRODUCT_TABLE in a local SQLite database and loads them back into
 * the shared ItemRegistry. A caller must first call openReadable or openWritable, because every
 * data method uses the database field that those calls set, and then call close to release the
 * helper. insertProduct and updateProduct copy a CartItem into ContentValues one column at a time.
 * loadProducts reverses that mapping, rebuilding CartItem objects from the columns and summing a
 * cart total. updateServerInfo sets SYNC_STATUS to 1 for one row and stores the server-side id and
 * preview image URL.
 */
package com.alnoza.stylebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alnoza.stylebaby.cache.ItemRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDao {

    /**
     * Used by every ContentValues-based call, but loadProducts writes PRODUCT_TABLE directly in
     * its SQL, so renaming the table means changing both places.
     */
    private final String tableName = "PRODUCT_TABLE";
    /**
     * Stays null until an open method runs, and no data method checks it, so calling one before
     * opening throws NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Replaced on each open call, so close only closes the most recently created helper.
     */
    private DbHelper dbHelper;
    private Context context;

    public ProductDao(Context context) {
        this.context = context;
    }

    /**
     * A null where clause matches every row; the return value is the number of rows removed.
     */
    public int deleteAll() {
        return database.delete(tableName, null, null);
    }

    /**
     * Returns the count of updated rows, which is 0 when no row has this PRODUCT_ID, widened to
     * long.
     */
    public long updateServerInfo(long productId, String referenceId, String serverPreImageUrl) {
        final ContentValues values = new ContentValues();
        values.put("SYNC_STATUS", "1");
        values.put("SERVER_PRODUCT_ID", referenceId);
        values.put("SERVER_PRODUCT_PREVIEW_IMAGE", serverPreImageUrl);
        String whereClause = "PRODUCT_ID = ? ";
        // The id is bound as a text argument to the ? placeholder rather than concatenated into
        // the clause.
        String[] whereArgs = {Long.toString(productId)};
        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; any
     * exception thrown while reading the item, such as from a null options object, is printed and
     * also yields -1. PRODUCT_ID is not among the values, so its value comes from the table
     * definition.
     */
    public long insertProduct(CartItem item) {
        try {
            System.out.println("insert");
            ContentValues values = new ContentValues();
            values.put("PRODUCT_Name", item.getProductName());
            values.put("PRODUCT_TYPE", item.getProductType());
            values.put("PRODUCT_QTY", item.getQty());
            values.put("PRODUCT_IMAGE_COUNT", item.getImageCount());
            // The options JSON is stored as text; loadProducts parses this column back with new
            // JSONObject and reads MASK_IMG from it, so the column must stay valid JSON.
            values.put("PRODUCT_IMAGE_PATH", item.getOptions().toString());
            values.put("PRODUCT_PRE_IMAGE_COUNT", item.getPreImageCount());
            // Always writes the same fixed text regardless of the item.
            values.put("PRODUCT_PRE_IMAGE_PATH", "NOT IN USE");
            values.put("ADD_STATUS", item.getAddStatus());
            values.put("SYNC_STATUS", item.getUploadStatus());
            values.put("PRODUCT_CREATE_DATE", item.getCreateDate());

            values.put("PRODUCT_ORG_PRICE", item.getPrice());
            values.put("PRODUCT_SPL_PRICE", item.getSpecialPrice());
            values.put("PRODUCT_DETAILS", item.getDetails());

            values.put("SERVER_PRODUCT_ID", item.getServerProductId());
            values.put("SERVER_PRODUCT_PREVIEW_IMAGE", item.getRemoteImageUrl());

            values.put("PRODUCT__EDIT_MASK_URL", item.getMaskUrl());
            values.put("PRODUCT__EDIT_COVER_URL", item.getCoverUrl());
            values.put("PRODUCT__EDIT_MODEL_NAME", item.getModelName());
            values.put("PRODUCT__OVERLAY_IMAGE_URL", item.getOverlayImage());
            // loadProducts reads this column back as true only when its text is exactly "1".
            values.put("PRODUCT__EDIT_HAS_OVERLAY", item.getOverlayStates());

            values.put("PRODUCT_DISCOUNT_PRICE", item.getDiscountPrice());
            values.put("PRODUCT_SHIPPING_PRICE", item.getShippingPrice());
            values.put("PRODUCT_COD_CHARGES", item.getCodCharges());
            values.put("PRODUCT_PREPAID_OFF_PRICES", item.getPrepaidOffPrices());
            values.put("PRODUCT_TOTAL_OFF_PRICES", item.getTotalOffPrices());
            values.put("PRODUCT_GROUP_ID", item.getGroupId());
            values.put("PRODUCT_STOCK_QTY", item.getStockQty());
            values.put("PRODUCT_HOLD_FOR_ORDER", item.getHoldForOrder());

            System.out.println("insert");
            return database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes the same columns as insertProduct except PRODUCT_TYPE and PRODUCT_QTY, so those two
     * keep their stored values. Returns the number of rows updated, 0 when productId matches no
     * row, or -1 after a printed exception.
     */
    public long updateProduct(CartItem item, String productId) {
        try {
            System.out.println("insert");
            ContentValues values = new ContentValues();
            values.put("PRODUCT_Name", item.getProductName());
            values.put("PRODUCT_IMAGE_COUNT", item.getImageCount());
            values.put("PRODUCT_IMAGE_PATH", item.getOptions().toString());
            values.put("PRODUCT_PRE_IMAGE_COUNT", item.getPreImageCount());
            values.put("PRODUCT_PRE_IMAGE_PATH", "NOT IN USE");
            values.put("ADD_STATUS", item.getAddStatus());
            values.put("SYNC_STATUS", item.getUploadStatus());
            values.put("PRODUCT_CREATE_DATE", item.getCreateDate());

            values.put("PRODUCT_ORG_PRICE", item.getPrice());
            values.put("PRODUCT_SPL_PRICE", item.getSpecialPrice());
            values.put("PRODUCT_DETAILS", item.getDetails());

            values.put("SERVER_PRODUCT_ID", item.getServerProductId());
            values.put("SERVER_PRODUCT_PREVIEW_IMAGE", item.getRemoteImageUrl());

            values.put("PRODUCT__EDIT_MASK_URL", item.getMaskUrl());
            values.put("PRODUCT__EDIT_COVER_URL", item.getCoverUrl());
            values.put("PRODUCT__EDIT_MODEL_NAME", item.getModelName());
            values.put("PRODUCT__OVERLAY_IMAGE_URL", item.getOverlayImage());
            values.put("PRODUCT__EDIT_HAS_OVERLAY", item.getOverlayStates());

            values.put("PRODUCT_DISCOUNT_PRICE", item.getDiscountPrice());
            values.put("PRODUCT_SHIPPING_PRICE", item.getShippingPrice());
            values.put("PRODUCT_COD_CHARGES", item.getCodCharges());
            values.put("PRODUCT_PREPAID_OFF_PRICES", item.getPrepaidOffPrices());
            values.put("PRODUCT_TOTAL_OFF_PRICES", item.getTotalOffPrices());
            values.put("PRODUCT_GROUP_ID", item.getGroupId());
            values.put("PRODUCT_STOCK_QTY", item.getStockQty());
            values.put("PRODUCT_HOLD_FOR_ORDER", item.getHoldForOrder());

            String whereArgs[] = {productId};
            return database.update(tableName, values, "PRODUCT_ID=  ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * productIds is placed as text inside IN ( ... ), so it must be a comma-separated id list
     * such as 3,7,12. Returns true only if itemsById is non-empty afterwards.
     */
    public boolean loadProducts(String productIds) throws SQLException {
        Cursor cursor = database.rawQuery("SELECT * FROM PRODUCT_TABLE where PRODUCT_ID IN (" + productIds + ") ;", null);
        // Both registry collections are cleared before any row is read, so a call that matches no
        // rows leaves them empty and sets cartTotal to "0.0".
        ItemRegistry.itemsById.clear();
        ItemRegistry.items.clear();
        // Accumulates one unit price per loaded row; PRODUCT_QTY is not multiplied in.
        float itemTotalVal = 0;
        if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // If this text is not valid JSON, or a price does not parse, the exception
                        // is caught below. The row is then neither totalled nor registered.
                        final JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("PRODUCT_IMAGE_PATH")));
                        ProductImageInfo info = new ProductImageInfo();
                        String originalMask = null;
                        try {
                            // A missing MASK_IMG key only leaves originalMask null; the row is
                            // still loaded.
                            originalMask = info.getMaskImage(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        float orginalPrice = Float.valueOf(cursor.getString(cursor.getColumnIndex("PRODUCT_ORG_PRICE")));
                        float specialPrice = Float.valueOf(cursor.getString(cursor.getColumnIndex("PRODUCT_SPL_PRICE")));
                        // The special price wins only when it is positive and below the original.
                        // For example, original 500 and special 350 adds 350, while a special of 0
                        // or 600 adds 500.
                        if (specialPrice > 0 && specialPrice < orginalPrice) {
                            itemTotalVal = itemTotalVal + specialPrice;
                        } else {
                            itemTotalVal = itemTotalVal + orginalPrice;
                        }
                        // The image-path column is parsed a second time here to give the item its
                        // own options object, separate from the jsonObject used above to read the
                        // mask.
                        ItemRegistry.register(new CartItem(
                                cursor.getInt(cursor.getColumnIndex("PRODUCT_ID")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_Name")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_TYPE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_QTY")),
                                cursor.getInt(cursor.getColumnIndex("PRODUCT_IMAGE_COUNT")),
                                new JSONObject(cursor.getString(cursor.getColumnIndex("PRODUCT_IMAGE_PATH"))),
                                cursor.getInt(cursor.getColumnIndex("PRODUCT_PRE_IMAGE_COUNT")),
                                cursor.getString(cursor.getColumnIndex("ADD_STATUS")),
                                cursor.getString(cursor.getColumnIndex("SYNC_STATUS")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_CREATE_DATE")),
                                originalMask,
                                cursor.getString(cursor.getColumnIndex("PRODUCT_ORG_PRICE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_SPL_PRICE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_DETAILS")),
                                cursor.getString(cursor.getColumnIndex("SERVER_PRODUCT_ID")),
                                cursor.getString(cursor.getColumnIndex("SERVER_PRODUCT_PREVIEW_IMAGE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT__EDIT_MASK_URL")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT__EDIT_COVER_URL")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT__EDIT_MODEL_NAME")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT__OVERLAY_IMAGE_URL")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT__EDIT_HAS_OVERLAY")).equals("1"),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_DISCOUNT_PRICE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_SHIPPING_PRICE")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_COD_CHARGES")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_PREPAID_OFF_PRICES")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_TOTAL_OFF_PRICES")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_GROUP_ID")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_STOCK_QTY")),
                                cursor.getString(cursor.getColumnIndex("PRODUCT_HOLD_FOR_ORDER"))));
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
        }
        // Stored as the float's string form, so totals of 350 and 500 give "850.0".
        ItemRegistry.cartTotal = String.valueOf(itemTotalVal);
        // Closed only after the loop has finished with every row.
        if (cursor != null)
            cursor.close();

        return ItemRegistry.itemsById.size() > 0;
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    public long deleteProduct(String productId) {
        final String whereClause = "PRODUCT_ID =? ";
        String[] whereArgs = {productId};
        return database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Builds a new DbHelper on each call and returns this, so calls can be chained, for example
     * new ProductDao(context).openReadable().loadProducts("3,7"). Close before opening again,
     * because the previous helper is replaced here without being closed.
     */
    public ProductDao openReadable() throws SQLException {
        dbHelper = new DbHelper(context, null);
        database = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Same as openReadable but requests a writable database, which insert, update and delete need.
     */
    public ProductDao openWritable() throws SQLException {
        dbHelper = new DbHelper(context, null);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * False before either open method has run and false once the database has been closed.
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * The database field is not cleared here, so isOpen checks that object's own state instead of
     * testing for null.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}
