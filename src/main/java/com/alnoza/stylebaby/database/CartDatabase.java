/*
 * Keeps the local shopping cart in the LOCAL_CART_TABLE of the SQLite database that DbHelper
 * creates. Each cart row stores its product ids as JSON text of the form {"productIds":[...]},
 * together with a product count. addProductToCart finds the newest cart by highest id and either
 * inserts a new row or merges the id into it, while removeProductFromCart rewrites the list
 * without that id. openReadable or openWritable must be called first, because every query goes
 * through the database they set, and close releases the helper.
 */
package com.alnoza.stylebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartDatabase {

    private static File storageDir = new File(Environment.getExternalStorageDirectory() + "");
    private Context context;
    private DbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Must match the table name that DbHelper.onCreate creates.
     */
    private final String tableName = "LOCAL_CART_TABLE";

    /**
     * Only stores the context; no database is open until one of the open methods runs.
     */
    public CartDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns the highest CART_ID from an aggregate query. If the cursor is null or empty, or
     * reading the value fails, the result stays -1.
     */
    public long getMaxCartId() throws SQLException {
        long cartId = -1;

        String[] columnsToRetrieve = {"MAX ( CART_ID ) as CART_ID"};
        Cursor cursor = database.query(tableName, columnsToRetrieve, null, null, null, null, null);

        if(cursor != null && cursor.moveToFirst()){
            try {
                cartId = cursor.getLong(cursor.getColumnIndex("CART_ID"));
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return cartId;
    }

    public long insertCart(CartEntry cartEntry){
        long cartId = -1;

        try {
            System.out.println("insert");
            ContentValues contentValues = new ContentValues();
            // The product ids JSON is stored as its text form and the count as a string, matching
            // the text columns. The insert's row id is returned, or -1 on failure.
            contentValues.put("ADDED_PRODUCT_IDS",cartEntry.getProductIds().toString());
            contentValues.put("CART_PRODUCT_COUNT",String.valueOf(cartEntry.getProductCount()));
            contentValues.put("CART_UPDATED_STATUS",cartEntry.getUpdatedStatus());
            contentValues.put("CART_SYNC_STATUS",cartEntry.getSyncStatus());
            contentValues.put("CART_CREATE_DATE",cartEntry.getCreateDate());
            System.out.println("insert");

            cartId = database.insert(tableName,null,contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cartId;
    }

    /**
     * adds a product with productId into the latest cart, or into a new cart when there is none
     *
     * @param cartEntry
     * @param productId
     * @return cartId on successful update, the new row id when a new cart is inserted, -1 on failure
     * @throws Exception
     */
    public long addProductToCart(CartEntry cartEntry, String productId) throws Exception{
        long cartId = -1;
        int cartCount = 0;

        try {
            // latest cart id
            cartId = getMaxCartId();
            // The entry gets the found id even when that id is not positive and a new cart
            // follows.
            cartEntry.setCartId(cartId);

            JSONObject cartJson = new JSONObject();
            JSONArray productIds;
            JSONObject currentCartObj;

            // create a new cart with productId and return its row id
            if(cartId <= 0){
                productIds = new JSONArray();
                productIds.put(productId);

                cartJson.put("productIds",productIds);
                cartEntry.setProductIds(cartJson);

                return insertCart(cartEntry);
            }

            // a common productIds array map for current and earlier productIds
            productIds = new JSONArray();

            // retrieve previously added productIds
            currentCartObj = getAddedProductIds(Long.toString(cartEntry.getCartId()));
            // Merges through a HashSet so that a product is never listed twice. For example,
            // stored ["a","b"] plus "b" stays two ids with count 2. The set does not keep the
            // stored order.
            if(currentCartObj != null){
                JSONArray oldProducts = currentCartObj.getJSONArray("productIds");
                Set<String> distinctIds = new HashSet<String>();
                for(int i=0; i< oldProducts.length(); i++){
                    distinctIds.add(oldProducts.getString(i));
                }
                distinctIds.add(productId);
                productIds = new JSONArray(distinctIds.toArray());
            } else{
                productIds = new JSONArray();
                productIds.put(productId);
            }
            cartJson.put("productIds",productIds);
            cartCount = ((JSONArray)cartJson.get("productIds")).length();

            // update the cart with cartId using productId
            String[] whereArg = {Long.toString(cartEntry.getCartId())};

            System.out.println("insert");
            ContentValues contentValues = new ContentValues();
            contentValues.put("ADDED_PRODUCT_IDS",cartJson.toString());
            contentValues.put("CART_PRODUCT_COUNT",cartCount);
            System.out.println("insert");

            // On success the existing cart id is returned. If no row matched, control falls
            // through to -1.
            if(database.update(tableName,contentValues, "CART_ID = ? ",whereArg) > 0) {
                return cartId;
            }
        } catch (SQLException | JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * remove product Id from a cartId
     *
     * @param cartId
     * @param productId
     * @return number of updated rows, or 1 when the cart has no stored product ids
     * @throws Exception
     */
    public long removeProductFromCart(String cartId, String productId) throws Exception{
        long updatedRows = -1;

        JSONObject currentCartObj = getAddedProductIds(cartId);
        JSONObject cartJson = new JSONObject();

        if(currentCartObj != null){
            JSONArray oldProducts = currentCartObj.getJSONArray("productIds");
            Set<String> distinctIds = new HashSet<String>();
            // Drops every copy of productId and any duplicates of other ids. For example, stored
            // ["a","b","a"] minus "a" leaves ["b"] with count 1.
            for(int i=0; i < oldProducts.length(); i++){
                if(!productId.equals(oldProducts.getString(i)))
                    distinctIds.add(oldProducts.getString(i));
            }
            cartJson.put("productIds",new JSONArray(distinctIds.toArray()));

            // update the cart
            String[] whereArg = {cartId};
            System.out.println("insert");
            ContentValues contentValues = new ContentValues();
            contentValues.put("ADDED_PRODUCT_IDS",cartJson.toString());
            contentValues.put("CART_PRODUCT_COUNT",distinctIds.size());
            System.out.println("insert");

            updatedRows = database.update(tableName,contentValues, "CART_ID = ? ",whereArg);
        } else {
            // A cart with no stored ids, or a missing cart, is reported as one updated row, so
            // callers see success.
            updatedRows = 1;
        }

        return updatedRows;
    }

    /**
     * get added productIds from a cartID
     *
     * @param cartId
     * @return json object with list of productIds on success, else null
     * @throws SQLException
     */
    public JSONObject getAddedProductIds(String cartId) throws SQLException {
        JSONObject storedIds = null;

        String[] columnsToRetrieve = {"ADDED_PRODUCT_IDS"};
        String whereCondition = "CART_ID = ? ";
        String [] whereConditionArgs = {cartId};
        // The cart id is bound as a query argument rather than spliced into the SQL.
        Cursor cursor = database.query(tableName,columnsToRetrieve,whereCondition,whereConditionArgs,null,null,null);

        // The JSON is read from the first matching row only. Unparseable text is logged, and null
        // is returned.
        if(cursor != null && cursor.moveToFirst()){
            try {

                storedIds = new JSONObject(cursor.getString(cursor.getColumnIndex("ADDED_PRODUCT_IDS")));
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return storedIds;
    }

    public int clearCart(){
        // Deletes every cart row and returns how many rows were removed.
        return database.delete(tableName,null,null);
    }

    /**
     * Returning this allows chaining, as in new CartDatabase(context).openWritable().
     */
    public CartDatabase openReadable() throws SQLException{
        dbHelper = new DbHelper(context,null);
        database = dbHelper.getReadableDatabase();

        return this;
    }

    public CartDatabase openWritable() throws SQLException {
        dbHelper = new DbHelper(context,null);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Does nothing if no open method has run.
     */
    public void close(){
        if(dbHelper != null){
            dbHelper.close();
        }
    }
}
