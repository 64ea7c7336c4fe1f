// Stand-in for GPUImage's GPUImageContrastFilter (CPU, no GL renderer).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1.0f;

    /**
     * Only stores it for apply; GPUImage also sets a shader uniform.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // (rgb - 0.5) * contrast + 0.5, on 0..255 channels
        float offset = 127.5f * (1 - contrast);
        return applyColorMatrix(source, new ColorMatrix(new float[] {
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
    }
}
