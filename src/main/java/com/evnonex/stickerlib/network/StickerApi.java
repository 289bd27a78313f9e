package com.evnonex.stickerlib.network;

import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerMain;

import d.b.f;
import d.b.s;

public interface StickerApi {

    @f(a = "meta/master.json")
    d.b_2<MasterJson> getMasterJson();


    @f(a = "meta/{catagory_id}.json")
    d.b_2<StickerMain> getStickerMain
            (@s(a = "catagory_id") int catagoryid);

}
