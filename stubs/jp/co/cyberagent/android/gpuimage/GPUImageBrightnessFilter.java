// Stand-in for GPUImage's GPUImageBrightnessFilter (CPU, no GL renderer).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness = 0.0f;

    /**
     * Only stores it for apply; GPUImage also sets a shader uniform.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // rgb + brightness, on 0..255 channels
        float offset = 255 * brightness;
        return applyColorMatrix(source, new ColorMatrix(new float[] {
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0}));
    }
}
