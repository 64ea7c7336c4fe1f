// Stand-in for GPUImage's GPUImageSharpenFilter (CPU, no GL renderer).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness = 0.0f;

    /**
     * Only stored here for apply; GPUImage also passes it to its shader, together with the texel
     * step it takes from the output size.
     */
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        float center = 1 + 4 * sharpness;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int up = Math.max(y - 1, 0) * width;
            int down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = in[row + Math.max(x - 1, 0)];
                int right = in[row + Math.min(x + 1, width - 1)];
                int c = in[row + x];
                int pixel = c & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int neighbours = (left >> shift & 0xff) + (right >> shift & 0xff)
                            + (in[up + x] >> shift & 0xff) + (in[down + x] >> shift & 0xff);
                    int v = Math.round(center * (c >> shift & 0xff) - sharpness * neighbours);
                    pixel |= Math.min(255, Math.max(0, v)) << shift;
                }
                out[row + x] = pixel;
            }
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }
}
