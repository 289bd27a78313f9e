// Stand-in for GPUImage's colour-matrix filter (android-gpuimage, 1.x package layout), whose served build
// needs OpenGL ES, which Robolectric lacks: it keeps its intensity and 4x4 colour matrix; the stand-in
// renderer leaves the image as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }
}
