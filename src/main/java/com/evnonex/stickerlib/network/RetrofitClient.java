package com.evnonex.stickerlib.network;

import d.m;

public class RetrofitClient {
    private static m client = null;

    public static m getClient() {

        if (client == null) {
            client = new m.a_2().a("http://stickerstore.example/mobilestores/stickers/").a(d.a.a.a_2.a()).a();
        }

        return client;
    }

}
