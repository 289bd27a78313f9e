/*
 * Downloads the body of one URL into a byte array on an AsyncTask background thread. It returns
 * null on any failure, such as a malformed URL, an empty argument list or an I/O error, and logs
 * the error message.
 */
package com.evnonex.stickerlib.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader  extends AsyncTask<String, Void, byte[]> {

    protected byte[] downloadBytes(String... urls) {

        byte[] bytes = null;

        try {

            // Only the first URL is used; extra arguments are ignored.
            URL url = new URL(urls[0]);
            try (InputStream is = url.openConnection().getInputStream()) {
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                // Reads one byte per call; the BufferedInputStream serves these reads from its
                // buffer instead of reading the network stream byte by byte.
                while ((current = bis.read()) != -1) {

                    baos.write(current);
                }
                bytes = baos.toByteArray();
            }


        } catch (Exception ex) {
            Log.d("ImageManager", "Error: " + ex.toString());
        }
        return bytes;
    }

    protected byte[] doInBackground(String... urls) {
        return downloadBytes(urls);
    }

}
