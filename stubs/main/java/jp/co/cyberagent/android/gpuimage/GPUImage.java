// Stand-in for GPUImage (android-gpuimage), whose served build's constructor throws here: there is
// no OpenGL ES under Robolectric. A plain renderer: it keeps the image and filter it is given and
// hands back the image unchanged (as a new bitmap, as the real renderer hands back a new one).
// The one-letter names are the ones the code calls: a() requestRender, a(Bitmap) setImage,
// b(Bitmap) getBitmapWithFilterApplied(Bitmap), c() getBitmapWithFilterApplied().
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
        filter = new GPUImageFilter();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void a() {
    }

    public void a(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap b(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public Bitmap c() {
        return b(image);
    }
}
