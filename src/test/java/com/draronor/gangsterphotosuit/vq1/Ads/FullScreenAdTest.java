/*
 * Opens each of the three full-screen ad looks twice under Robolectric, once tapping the banner
 * and once closing, and checks which of the stub's three full ads appears. The expected index
 * starts at qctRandomCount and steps by one per opened ad, wrapping after the third, so the six
 * screens show ads 2, 0, 1, 2, 0, 1.
 */
package com.draronor.gangsterphotosuit.vq1.Ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdRoundRect;
import com.draronor.gangsterphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

    @Test
    public void eachLookShowsNextAdInRotationTapOpensStoreCloseReturns() throws Exception {
        UpdateUtils.fullAdData = new Gson().fromJson(new String(Files.readAllBytes(
                Paths.get("stubs/ads-server/home_ads.json")), "UTF-8"), HomeAdsData.class).getAdvDetailFullAds();
        // Sets where the rotation starts, so the first ad shown is index 2, matching shown below.
        AdsConfig.qctRandomCount = 2;
        String[] names = {"Sketch Studio", "Collage Maker", "Neon Frames"};
        String[] firsts = {"Turn photos into sketches", "Make collages", "Glowing neon frames for your photos"};
        String[] packages = {"com.example.sketchstudio", "com.example.collagemaker", "com.example.neonframes"};
        Class<?>[] looks = {FullScreenAdBasic.class, FullScreenAdGradient.class, FullScreenAdRoundRect.class};
        int shown = 2;
        for (int l = 0; l < 3; l++) {
            for (boolean tap : new boolean[]{true, false}) {
                // Each look gets its own resultCode, 40 to 42, which it must hand back as its
                // result when it finishes.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), looks[l]).putExtra("resultCode", 40 + l);
                Activity a = Robolectric.buildActivity(looks[l].asSubclass(Activity.class), intent).setup().get();
                assertEquals(names[shown], ((TextView) a.findViewById(R.id.txtAppName)).getText().toString());
                if (l == 0) {
                    // the basic look shows the description's first sentence, and a second one only if there is one
                    assertEquals(firsts[shown], ((TextView) a.findViewById(R.id.txtDescription1)).getText().toString());
                    // Index 2, Neon Frames, has a single sentence, so its second description line
                    // stays hidden.
                    assertEquals(shown != 2, a.findViewById(R.id.txtDescription2).getVisibility() == View.VISIBLE);
                }
                // A banner tap and the close button must both finish the ad.
                a.findViewById(tap ? R.id.imgAppBanner : R.id.btnClose).performClick();
                Intent store = shadowOf(a).getNextStartedActivity();
                if (tap) {
                    assertEquals(Intent.ACTION_VIEW, store.getAction());
                    assertEquals("market://details?id=" + packages[shown], store.getDataString());
                } else {
                    // Closing opens no store page.
                    assertNull(store);
                }
                assertTrue(a.isFinishing());
                assertEquals(40 + l, shadowOf(a).getResultCode());
                // (2 + 1) % 3 = 0, so after Neon Frames the rotation returns to Sketch Studio.
                shown = (shown + 1) % 3;
            }
        }
    }
}
