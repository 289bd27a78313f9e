// Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry here serves:
// a small working chooser manager. choose() sends the gallery pick intent for its request code;
// submit(int, Intent) copies the picked image into <external storage>/bichooser/ on a worker thread and
// calls back onImageChosen with the copy's path, or onError. clearOldFiles() clears copies older than a day.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final long OLD_FILE_AGE_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final int requestCode;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int requestCode, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > OLD_FILE_AGE_MS) {
                file.delete();
            }
        }
    }

    /** Returns the path given to reinitialize; a gallery pick writes no file of its own. */
    public String choose() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
        return filePath;
    }

    public void reinitialize(String filePath) {
        this.filePath = filePath;
    }

    public void submit(int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    listener.onError("No image picked");
                    return;
                }
                try {
                    listener.onImageChosen(new ChosenImage(copy(uri)));
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private String copy(Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                activity.getContentResolver().getType(uri));
        File dir = folder();
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
        return out.getAbsolutePath();
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "bichooser");
    }
}
