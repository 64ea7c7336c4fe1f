/*
 * Runs MainActivity, EditPhotoActivity and ShareImageActivity under Robolectric, with the home ads
 * served by a MockWebServer. startMain serves one response and waits for it to be handled.
 * pickPhoto clicks an editor button, answers the system picker with a photo and returns what the
 * app starts next: a full-screen ad when ads loaded, the editor itself when they did not. The
 * remaining tests pass pictures through static Bitmap fields, check which one EditPhotoActivity
 * takes, and save and share a JPEG.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.glitter.WorkActivity;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.CBSSActivity;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.PhotoEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in
     * startMain.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("ads.server.url");
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
    }

    private Activity startMain(MockResponse homeAds) throws Exception {
        // Only one response is queued, so only the first request the app makes is answered.
        server.enqueue(homeAds);
        server.start();
        System.setProperty("ads.server.url", server.url("/").toString());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First waits up to about 3 s for the app's request, then runs the looper 100 times with
        // real sleeps so the response is handled on the main thread; a fixed count is used because
        // a failed fetch changes nothing visible.
        for (int i = 0; i < 300 && server.getRequestCount() == 0; i++) Thread.sleep(10);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return main;
    }

    // Picks a photo through the system picker and returns what the app starts next
    private Intent pickPhoto(Activity main, int button, Uri photo) {
        // The button must open a GET_CONTENT picker for any image type.
        main.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The photo comes back as the result data, the way a picker returns it.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void pickedPhotoPassesThroughTheNextFullScreenAdToTheEditor() throws Exception {
        String homeAds = new String(Files.readAllBytes(Paths.get("stubs/ads-server/home_ads.json")), "UTF-8");
        Activity main = startMain(new MockResponse().setBody(homeAds));
        assertEquals("/home_ads.json", server.takeRequest().getPath());
        // The stub holds three full ads.
        assertEquals(3, UpdateUtils.fullAdData.size());

        Uri photo = Uri.parse("file:///photo.png");
        Intent ad = pickPhoto(main, R.id.btn_pixel_effect, photo);
        // The picked photo is kept in a static field for the editor to read.
        assertEquals(photo, MainActivity.pixelImageUri);
        assertEquals(FullScreenAdBasic.class.getName(), ad.getComponent().getClassName());
        // The ad carries the editor's request code as resultCode; the test returns that code as
        // the ad's result, and MainActivity then opens PixelEffect.
        assertEquals(PixelEffect.ACTION_PIXEL_EFFECT, ad.getIntExtra("resultCode", 0));
        shadowOf(main).receiveResult(ad, PixelEffect.ACTION_PIXEL_EFFECT, null);
        assertEquals(PixelEffect.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the next editor gets the next look of the ad
        ad = pickPhoto(main, R.id.btn_glitter, photo);
        // The first pick showed the basic look, so the second shows the gradient one.
        assertEquals(FullScreenAdGradient.class.getName(), ad.getComponent().getClassName());
        shadowOf(main).receiveResult(ad, MainActivity.ACTION_GLITTER, null);
        assertEquals(WorkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAdsTheEditorOpensAtOnceAndACancelledPickOpensNothing() throws Exception {
        // A 404 leaves no full ads, so no ad screen is put in front of the editor.
        Activity main = startMain(new MockResponse().setResponseCode(404));
        assertNull(UpdateUtils.fullAdData);

        Intent editor = pickPhoto(main, R.id.btn_pixel_brush, Uri.parse("file:///photo.png"));
        assertEquals(PixelEffectActivity.class.getName(), editor.getComponent().getClassName());

        main.findViewById(R.id.btn_glitter).performClick();
        // A cancelled pick returns no data and starts nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editPhotoTakesTheEditorsPictureAndShowsTheAdjustedOne() {
        Bitmap effect = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap glitter = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap brush = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PixelEffect.bitmap = effect;
        WorkActivity.bitmap = glitter;
        PixelEffectActivity.bitmap = brush;
        // The extra decides whose static bitmap becomes PhotoEditor.edBitmap: isPixelEffect takes
        // PixelEffect.bitmap, isGlitter takes WorkActivity.bitmap, and no extra takes
        // PixelEffectActivity.bitmap.
        Intent intent = new Intent().putExtra("isPixelEffect", true);
        Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
        assertSame(effect, PhotoEditor.edBitmap);
        Robolectric.buildActivity(EditPhotoActivity.class, new Intent().putExtra("isGlitter", true)).setup();
        assertSame(glitter, PhotoEditor.edBitmap);

        ActivityController<EditPhotoActivity> controller = Robolectric.buildActivity(EditPhotoActivity.class).setup();
        EditPhotoActivity edit = controller.get();
        assertSame(brush, PhotoEditor.edBitmap);
        edit.findViewById(R.id.btn_adjust).performClick();
        assertEquals(CBSSActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        Bitmap adjusted = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Stands for the picture CBSSActivity leaves behind; pause and resume make the editor show
        // it again.
        PhotoEditor.edBitmap = adjusted;
        controller.pause().resume();
        ImageView image = edit.findViewById(R.id.image);
        assertSame(adjusted, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void saveWritesTheJpegUnderDcimAndShareSendsItAsAContentUri() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A plain red picture lets the saved file be checked by a single pixel.
        picture.eraseColor(Color.RED);
        PixelEffectActivity.bitmap = picture;
        // on a device the public DCIM folder lies in external storage; the host keeps them apart
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        edit.findViewById(R.id.btn_save).performClick();

        Intent shareScreen = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), shareScreen.getComponent().getClassName());
        File saved = new File(shareScreen.getStringExtra("uri"));
        // The file is named Photo_ followed by digits, with a .jpg ending.
        assertTrue(saved.getName().matches("Photo_\\d+\\.jpg"));
        assertTrue(saved.getParent().contains("DCIM"));
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(8, read.getWidth());
        int pixel = read.getPixel(4, 4);
        // JPEG is lossy, so the red is checked with a margin rather than exactly.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        // The toast tells the user where the file went.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getPath()));

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shareScreen).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content Uri from the app's provider, not as a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.draronor.gangsterphotosuit.vq1.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(saved.getName()));
    }
}
