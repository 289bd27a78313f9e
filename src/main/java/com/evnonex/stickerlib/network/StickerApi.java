/*
 * Declares the Retrofit endpoints for the master JSON index and for one JSON file per category.
 */
package com.evnonex.stickerlib.network;

import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerMain;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface StickerApi {

    @GET("meta/master.json")
    Call<MasterJson> getMasterJson();


    /**
     * The category id becomes the file name, so id 12 requests meta/12.json.
     */
    @GET("meta/{catagory_id}.json")
    Call<StickerMain> getStickerMain
            (@Path("catagory_id") int catagoryid);

}
