/*
 * Robolectric tests for the page's image bridge. fnImageOpen starts the camera or a chooser
 * depending on its key. A gallery result is read through a fake provider and handed to the page as
 * base64 by a javascript URL, and fnImageSend posts the picked file to a local HTTP server. Each
 * test starts from a fresh static helper, with AsyncTasks running inline and a small file already
 * written. Sending depends on an earlier pick under the same key.
 */
package com.melberex.hh2017_App;

import static com.melberex.hh2017_App.MainActivityTest.idle;
import static com.melberex.hh2017_App.MainActivityTest.lastUrl;
import static com.melberex.hh2017_App.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.melberex.hh2017_App.util.Constant;
import com.melberex.hh2017_App.util.WebViewImageUploadHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
    /**
     * Fixed content for both the picked file and the camera photo; the page call and the upload
     * body are compared against it byte for byte.
     */
    private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
    /**
     * Static because Robolectric creates the provider itself, so the provider cannot reach the
     * test instance; setUp assigns it before any query.
     */
    static File picked;

    /** the gallery: a picked image's file and type */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and projection and always returns one DATA row with the picked file's
         * path, so any id under this authority resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { picked.getPath() });
            return cursor;
        }
        /**
         * Every URI reports image/png, which is the type the page receives in
         * pickedImageIsPutIntoThePage.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity main;
    private MainActivity.MViewAPI api;

    @Before
    public void setUp() throws Exception {
        // Clears the static helper so each test builds one for its own new activity, instead of
        // inheriting one from an earlier test.
        Field helper = WebViewImageUploadHelper.class.getDeclaredField("mHelper"); // one helper a process
        helper.setAccessible(true);
        helper.set(null, null);
        // Background work runs on the calling thread, so reading and uploading have finished by
        // the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        main = start(null);
        api = MainActivityTest.api(main);
        picked = new File(main.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(IMAGE);
        }
    }

    /**
     * Idles the main looper before reading the started intent, because the open request only
     * starts the activity once posted work has run.
     */
    private ShadowActivity.IntentForResult opened(String key) {
        api.fnImageOpen(key, "thumb1");
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void pick() {
        ShadowActivity.IntentForResult chooser = opened("req_file_i");
        // The id 5 is arbitrary, since the provider ignores the URI.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/5")));
    }

    @Test
    public void openStartsCameraFilesOrGallery() {
        ShadowActivity.IntentForResult camera = opened("req_file_c");
        // Key req_file_c selects the camera, which writes its photo into the photo folder.
        assertEquals(WebViewImageUploadHelper.KITKAT_CAMERA, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Constant.DIRECTORY_PHOTO_PATH), new File(output.getPath()).getParentFile());

        ShadowActivity.IntentForResult files = opened("req_file_f");
        assertEquals(WebViewImageUploadHelper.KITKAT_FILECHOOSER, files.requestCode);
        // Key req_file_f opens a chooser for every type, while req_file_i narrows it to images;
        // both use the chooser request code.
        assertEquals("*/*", ((Intent) files.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        ShadowActivity.IntentForResult images = opened("req_file_i");
        assertEquals(WebViewImageUploadHelper.KITKAT_FILECHOOSER, images.requestCode);
        assertEquals("image/*", ((Intent) images.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void pickedImageIsPutIntoThePage() {
        pick();
        // Before idle only the loading message has reached the page; the image call arrives after
        // the queued work runs.
        assertEquals("javascript:fnDataLoadingMsg(true)", lastUrl(main.mView));
        idle();
        // The arguments are the target id, the base64 of the file without line breaks, the
        // provider's type, and the last segment of the DATA path.
        assertEquals("javascript:setImageFromAndroid(\"thumb1\", \"" + Base64.encodeToString(IMAGE, Base64.NO_WRAP)
                + "\", \"image/png\", \"a.png\")", lastUrl(main.mView));
    }

    @Test
    public void cameraPhotoReachesTheRecreatedScreenAsJpeg() throws Exception {
        Uri photo = opened("req_file_c").intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            out.write(IMAGE);
        }
        // This second activity never opened the camera, so the check shows the photo path recorded
        // on the first screen is still found after recreation.
        MainActivity recreated = start(null);
        recreated.onActivityResult(WebViewImageUploadHelper.KITKAT_CAMERA, Activity.RESULT_OK, null);
        idle();
        // Only the tail is compared; the type is image/jpeg here rather than one supplied by a
        // provider.
        assertTrue(lastUrl(recreated.mView).endsWith("\", \"image/jpeg\", \"" + photo.getLastPathSegment() + "\")"));
    }

    @Test
    public void sendPostsThePickedFilesToTheServer() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Kept in a one-element array so the handler lambda can read it while the test switches
        // the reply to 500.
        final int[] status = { 200 };
        // Port 0 takes any free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.write(in.readAllBytes());
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            // The pick stores a file under key req_file_i, and that file is what the send posts.
            pick();
            idle();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            api.fnImageSend(url);
            idle();
            // ISO-8859-1 maps each byte to one char, so the raw image bytes can be searched inside
            // the body string.
            String body = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("name=\"req_file_i\"; filename=\"a.png\""));
            assertTrue(body.contains(new String(IMAGE, StandardCharsets.ISO_8859_1)));
            String success = lastUrl(main.mView);
            // The success alert has no "<br>", while the 500 alert below has one; that is how the
            // two outcomes are told apart.
            assertTrue(success.startsWith("javascript:alert(") && !success.contains("<br>"));

            status[0] = 500;
            api.fnImageSend(url);
            idle();
            assertTrue(lastUrl(main.mView).startsWith("javascript:alert("));
            assertFalse(lastUrl(main.mView).equals(success));
            assertTrue(lastUrl(main.mView).contains("<br>"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
