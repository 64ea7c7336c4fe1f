/*
 * Creates one of four GPUImage adjustment filters by type. Through FilterAdjuster, it sets that
 * filter's single parameter from a slider percentage. The adjuster checks the filter's class on
 * each call, so one adjuster serves any of the four kinds, and a filter of any other class is left
 * untouched.
 */
package com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class GPUImageFilterTools {

    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION, SHARPEN
    }

    /**
     * Each call builds a new filter instance, so the caller keeps it in order to adjust it later.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            default:
                throw new IllegalArgumentException("No filter of type " + type);
        }
    }

    /** Maps a 0..100 slider onto the filter's range; 50 leaves the picture unchanged. */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The value is not clamped, so a percentage outside 0 to 100 carries the parameter past
         * both ends of its range.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            }
        }

        /**
         * This is linear interpolation: sharpen at 75 gives -4 + 8*75/100 = 2, and brightness at
         * 25 gives -1 + 2*0.25 = -0.5.
         */
        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100.0f;
        }
    }
}
