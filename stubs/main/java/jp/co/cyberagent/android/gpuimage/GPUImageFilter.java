// Stand-in for GPUImage's filter (android-gpuimage, 1.x package layout), whose served build needs
// OpenGL ES, which Robolectric lacks: a filter that leaves the image as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
