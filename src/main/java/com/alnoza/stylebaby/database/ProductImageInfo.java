package com.alnoza.stylebaby.database;

import com.alnoza.stylebaby.support.ServiceException;

import org.json.JSONObject;

/**
 * Builds and reads the product JSON that ProductDao stores in PRODUCT_IMAGE_PATH. The builders
 * write the keys TYPE, MASK_IMG, ORG_MASK, QTY, IMAGE_EDITOR_INFO and SIZE, and the getters read
 * them back, so renaming a key on one side breaks the other.
 */
public class ProductImageInfo {

    /**
     * Retrieve mask image name from JSONObject.
     *
     * @param jsonObject
     * @return mask image name
     * @throws Exception
     */
    public String getMaskImage(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            throw new ServiceException("jsonObject value can't be null");
        }
        // getString throws JSONException when MASK_IMG is absent.
        return jsonObject.getString("MASK_IMG");
    }

    /**
     * Parse input parameter and returns a JSON object.
     *
     * @param type               Product type
     * @param previewImage      Mask image name
     * @param originalImage Original image name
     * @param quantity           Product quantity
     * @return JSON object of given input parameters
     * @throws Exception
     */
    public JSONObject build(String type, String previewImage, String originalImage, String quantity) throws Exception {
        return build(type, previewImage, originalImage, quantity, null);
    }

    /**
     * Parse input parameter and returns a JSON object.
     *
     * @param type               Product type
     * @param previewImage      Mask image name
     * @param originalImage Original image name
     * @param quantity           Product quantity
     * @param size               Product size
     * @return JSON object of given input parameters
     * @throws Exception
     */
    public JSONObject buildWithSize(String type, String previewImage, String originalImage, String quantity, String size) throws Exception {
        // put returns the same object, so SIZE is added to the built JSON. Only objects built here
        // contain SIZE, which getSize needs.
        return build(type, previewImage, originalImage, quantity, null).put("SIZE", size);
    }

    /**
     * Parse input parameter and returns a JSON object.
     *
     * @param type               Product type
     * @param previewImage      Mask image name
     * @param originalImage Original image name
     * @param quantity           Product quantity
     * @param imageEditorInfo    can be null
     * @return JSON object of given input parameters
     * @throws Exception
     */
    public JSONObject build(String type, String previewImage, String originalImage, String quantity, JSONObject imageEditorInfo) throws Exception {
        if (type == null || type.length() <= 0) {
            throw new ServiceException("Product Type can't be null");
        }
        if (previewImage == null || previewImage.length() <= 0) {
            throw new ServiceException("Product Preview Image Path can't be null");
        }
        if (originalImage == null || originalImage.length() <= 0) {
            throw new ServiceException("Product Original Image Path can't be null");
        }
        if (quantity == null || quantity.length() <= 0) {
            throw new ServiceException("Product qty can't be null");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TYPE", type);
        jsonObject.put("MASK_IMG", previewImage);
        jsonObject.put("ORG_MASK", originalImage);
        jsonObject.put("QTY", quantity);
        // With org.json, putting a null value removes the key, so IMAGE_EDITOR_INFO is absent when
        // imageEditorInfo is null.
        jsonObject.put("IMAGE_EDITOR_INFO", imageEditorInfo);
        return jsonObject;
    }

    /**
     * Retrieve original image name from JSONObject.
     *
     * @param jsonObject
     * @return original image name
     * @throws Exception
     */
    public String getOrgMask(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            throw new ServiceException("jsonObject value can't be null");
        }
        // Throws JSONException when ORG_MASK is absent.
        return jsonObject.getString("ORG_MASK");
    }

    /**
     * Retrieve product size from JSONObject.
     *
     * @param jsonObject
     * @return product size
     * @throws Exception
     */
    public String getSize(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            throw new ServiceException("jsonObject value can't be null");
        }
        // Throws JSONException for objects without SIZE, such as those made by build rather than
        // buildWithSize.
        return jsonObject.getString("SIZE");
    }
}
