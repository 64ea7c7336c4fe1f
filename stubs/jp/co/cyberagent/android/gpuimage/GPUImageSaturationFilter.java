// Stand-in for GPUImage's GPUImageSaturationFilter (CPU, no GL renderer).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1.0f;

    /**
     * Only stores it for apply; GPUImage also sets a shader uniform.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // mix(luminance, rgb, saturation)
        float s = saturation;
        float r = 0.2125f * (1 - s);
        float g = 0.7154f * (1 - s);
        float b = 0.0721f * (1 - s);
        return applyColorMatrix(source, new ColorMatrix(new float[] {
                r + s, g, b, 0, 0,
                r, g + s, b, 0, 0,
                r, g, b + s, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
