/*
 * Lazily builds one shared Retrofit instance that parses JSON with Gson, and returns it on every
 * call.
 */
package com.evnonex.stickerlib.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit client = null;

    public static Retrofit getClient() {

        if (client == null) {
            // Relative endpoint paths, such as those in StickerApi, resolve against this base URL.
            client = new Retrofit.Builder().baseUrl("http://stickerstore.example/mobilestores/stickers/").addConverterFactory(GsonConverterFactory.create()).build();
        }

        return client;
    }

}
