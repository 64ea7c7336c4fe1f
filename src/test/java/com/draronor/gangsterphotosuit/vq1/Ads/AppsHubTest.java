/*
 * Drives AppsHubActivity under Robolectric. open() resets the activity's static store data, sets
 * connectivity, queues a MockWebServer response and waits for the progress bar to go. The tests
 * then check the tabs, the page contents, the store links and the saved copy in the app's external
 * files folder. One test serves the stub store list; the other covers each way the fetch can fail,
 * with a good, missing, empty or broken saved copy. Static ad data and the server property are
 * cleared after each test so no run sees another's data.
 */
package com.draronor.gangsterphotosuit.vq1.Ads;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draronor.gangsterphotosuit.vq1.Ads.activity.AppsHubActivity;
import com.draronor.gangsterphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsHubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the hub keeps its copy of the store list; the tests write it before a run and compare
     * it afterwards.
     */
    private final File saved = new File(app.getExternalFilesDir(null), "store_ads.json");
    private MockWebServer server;
    private ActivityController<AppsHubActivity> hub;

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper clock by 500 ms, running tasks that were posted with a delay.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Starts the hub as the app does (connectivity known from the receiver; offline when no server response)
    // and waits for the store list. Frames are held: the hub's ad button zooms in and out for ever.
    private AppsHubActivity open(MockResponse response) throws Exception {
        ShadowChoreographer.setPaused(true);
        // Cleared so that a list left from an earlier open in the same test is not shown again.
        AppsHubActivity.storeAdsData = null;
        if (response == null) shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new ConnectivityChangeReceiver(app);
        if (response != null) {
            // Each open needs a fresh response queue, so the previous server is stopped first.
            if (server != null) server.shutdown();
            server = new MockWebServer();
            server.enqueue(response);
            server.enqueue(response); // OkHttp retries once after a dropped connection
            server.start();
            System.setProperty("ads.server.url", server.url("/").toString());
        }
        hub = Robolectric.buildActivity(AppsHubActivity.class).setup();
        AppsHubActivity a = hub.get();
        // The fetch runs off the main thread, so the loop both runs the looper and really sleeps,
        // for at most 500 rounds (about 5 s) while the progress bar shows.
        for (int i = 0; i < 500 && a.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        frames();
        return a;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ads.server.url");
        // The ad data is static, so it would otherwise carry over into the next test.
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
        if (server != null) server.shutdown();
    }

    private static List<String> tabs(AppsHubActivity a) {
        TabLayout t = a.findViewById(R.id.tabViewPagerApps);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) titles.add(String.valueOf(t.getTabAt(i).getText()));
        return titles;
    }

    private static String started(AppsHubActivity a) {
        // Each call takes the next started activity off the queue, so each click is checked
        // against its own intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void servedListShowsPagesSavesCopyAndOpensStorePages() throws Exception {
        String json = read("stubs/ads-server/store_ads.json");
        UpdateUtils.homeAdsData = new Gson().fromJson(read("stubs/ads-server/home_ads.json"), HomeAdsData.class);
        UpdateUtils.fullAdData = UpdateUtils.homeAdsData.getAdvDetailFullAds();
        // Both counters start at 0 so the house ads checked at the end of the test are fixed.
        AdsConfig.qctbannerAdsCount = 0;
        AdsConfig.blinkAdsCountnew = 0;
        AppsHubActivity a = open(new MockResponse().setBody(json));
        // The store list is fetched from store_ads.json under the base URL set in open().
        assertEquals("/store_ads.json", server.takeRequest().getPath());
        assertEquals(json, read(saved.getPath()));
        assertEquals(View.GONE, a.findViewById(R.id.textNoData).getVisibility());
        assertEquals(Arrays.asList("Home", "Top", "New", "Photo"), tabs(a));

        ViewPager pager = a.findViewById(R.id.viewpagerApps);
        String[] banners = {"Sketch Studio", "Collage Maker", "Neon Frames", "Blur Camera"};
        String[] prefixes = {"Home ", "Top ", "New ", "Photo "};
        // Items expected in the top grid, the list and the bottom grid of each page; e.g. Home
        // holds 4 + 6 + 2 = 12 apps, named Home 1 to Home 12.
        int[][] counts = {{4, 6, 2}, {4, 4, 0}, {3, 0, 0}, {4, 1, 0}};
        int[] grids = {R.id.recyclerViewAdGridTop, R.id.recyclerViewAdList, R.id.recyclerViewAdGridBottom};
        for (int p = 0; p < 4; p++) {
            pager.setCurrentItem(p, false);
            frames();
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(p).getView();
            assertEquals(banners[p], ((TextView) page.findViewById(R.id.txtAppName)).getText().toString());
            page.findViewById(R.id.layout_banner).performClick();
            // The package is the banner name without spaces, in lower case, e.g. Sketch Studio
            // gives com.example.sketchstudio.
            assertEquals("market://details?id=com.example." + banners[p].replace(" ", "").toLowerCase(), started(a));

            // every app of the list shows once over the three parts, and a tap opens the one tapped
            List<String> names = new ArrayList<>();
            for (int g = 0; g < 3; g++) {
                RecyclerView rv = page.findViewById(grids[g]);
                // A grid that is not shown counts as empty, whatever children it holds.
                int shown = rv.isShown() ? rv.getChildCount() : 0;
                assertEquals(prefixes[p] + g, counts[p][g], shown);
                for (int c = 0; c < shown; c++) {
                    View item = rv.getChildAt(c);
                    String name = ((TextView) item.findViewById(R.id.txtAppName)).getText().toString();
                    names.add(name);
                    // In the middle list only the last item hides its divider.
                    if (g == 1) assertEquals(c == shown - 1, item.findViewById(R.id.rel_divider).getVisibility() == View.GONE);
                    item.findViewById(R.id.layoutAd).performClick();
                    assertEquals("market://details?id=com.example." + name.replace(" ", "").toLowerCase(), started(a));
                }
            }
            // Both lists are sorted the same way, so neither the order across the grids nor string
            // order such as Home 10 before Home 2 affects the comparison.
            Collections.sort(names);
            List<String> expected = new ArrayList<>();
            for (int n = 1; n <= counts[p][0] + counts[p][1] + counts[p][2]; n++) expected.add(prefixes[p] + n);
            Collections.sort(expected);
            assertEquals(expected, names);
        }

        // the house ads of the home ads data: the banner shows the next full ad, the round one the next circle ad
        assertEquals("Sketch Studio", ((TextView) a.findViewById(R.id.txtAppNamebanner)).getText().toString());
        assertEquals("Turn photos into sketches", ((TextView) a.findViewById(R.id.txtDescriptionbanner)).getText().toString());
        a.findViewById(R.id.btnInstall2).performClick();
        assertEquals("market://details?id=com.example.sketchstudio", started(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llAdView).getVisibility());
        a.findViewById(R.id.imgAd).performClick();
        assertEquals("market://details?id=com.example.circle2", started(a));

        a.findViewById(R.id.img_likeApp).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), started(a));
        a.findViewById(R.id.img_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedCopyWhenOfflineOrFetchFailsElseNoData() throws Exception {
        // One saved app and one category with an empty sublist, which give the tabs New and Games.
        String copy = "{\"storeNewList\":[{\"appName\":\"Saved\",\"appImage\":\"s.png\",\"appPackage\":\"com.example.saved\"}],"
                + "\"categoryList\":[{\"catName\":\"Games\",\"catSubList\":[]}]}";
        // Four ways to get no usable list: a dropped connection, HTTP 500, a body that is not
        // JSON, and no network at all.
        MockResponse[] failures = {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START),
                new MockResponse().setResponseCode(500), new MockResponse().setBody("<html>busy</html>"), null};
        for (MockResponse failure : failures) {
            // Rewritten before each run so every failure starts from the same copy.
            Files.write(saved.toPath(), copy.getBytes("UTF-8"));
            AppsHubActivity a = open(failure);
            assertEquals(Arrays.asList("New", "Games"), tabs(a));
            assertEquals(View.GONE, a.findViewById(R.id.textNoData).getVisibility());
            // A failed fetch leaves the saved copy as it was.
            assertEquals(copy, read(saved.getPath()));
        }

        // turned (recreated with a saved state), the offline hub sets itself up again
        Bundle state = new Bundle();
        // Ends the last hub, opened offline, through the path that saves its state, then builds a
        // new one from that state.
        hub.pause().saveInstanceState(state).stop().destroy();
        AppsHubActivity turned = Robolectric.buildActivity(AppsHubActivity.class).setup(state).get();
        frames();
        assertEquals(Arrays.asList("New", "Games"), tabs(turned));
        turned.findViewById(R.id.img_home).performClick();
        assertTrue(turned.isFinishing());

        // no copy, an empty one or a broken one
        for (String bad : new String[]{null, "", "{\"storeNewList\":["}) {
            // Checks that the file really existed, so the missing-copy case cannot pass by
            // accident.
            if (bad == null) assertTrue(saved.delete());
            else Files.write(saved.toPath(), bad.getBytes("UTF-8"));
            AppsHubActivity a = open(null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.textNoData).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.viewpagerApps).getVisibility());
            assertTrue(tabs(a).isEmpty());
            // With no data, the banner and the round ad are hidden as well as the pager.
            assertEquals(View.GONE, a.findViewById(R.id.qctbanner).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.llAdView).getVisibility());
        }
    }
}
