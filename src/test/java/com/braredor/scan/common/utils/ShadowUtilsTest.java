/*
 * Tests ShadowUtils against a MockWebServer that plays the image service. Uploads and checks are
 * recorded and answered from each test's settings. Each test then pumps the main looper until
 * onFinish, and checks the filter files, the requests and the progress dialog.
 */
package com.braredor.scan.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.braredor.common.file.FileCommonUtils;
import com.braredor.common.http.OkHttpService;
import com.braredor.common.weight.model.FileItemTableModel;
import com.braredor.scan.common.R;
import com.braredor.scan.common.interfaces.OnShadowListener;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShadowUtilsTest {

    /**
     * These bytes are not an image, so an exact byte match proves that the service's Base64 is
     * written to the file unchanged.
     */
    private static final byte[] LIFTED = "lifted page".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private final List<HttpUrl> uploads = new ArrayList<>();
    private final Map<String, Integer> checks = new HashMap<>();
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private int finishes;
    /** The check's reply for a task id; checks counts the asks. */
    private Function<String, String> checkReply;

    @Before
    public void setUp() throws Exception {
        // Synchronized so the recorded uploads and check counts change one request at a time.
        server.setDispatcher(new Dispatcher() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                // The form body is put after the "?" of a dummy URL, so HttpUrl splits it and
                // URL-decodes its fields.
                HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
                if (request.getPath().endsWith("upload")) {
                    uploads.add(form);
                    // Without checkReply, the first upload is refused with 401 and later ones get
                    // 200 with no data; otherwise the task id is "t" plus the index, so index 0
                    // gives "t0".
                    return new MockResponse().setBody(checkReply == null ? "{\"code\":" + (uploads.size() == 1 ? 401 : 200) + "}"
                            : "{\"code\":200,\"data\":{\"id\":\"t" + form.queryParameter("index") + "\",\"index\":" + form.queryParameter("index") + "}}");
                }
                // The check is counted before the reply is built, so checkReply sees 1 on a task's
                // first check.
                checks.merge(form.queryParameter("id"), 1, Integer::sum);
                return new MockResponse().setBody(checkReply.apply(form.queryParameter("id")));
            }
        });
        server.start();
        // apiImageShadowService rebuilds its api when this property changes, so each test reaches
        // its own server port.
        System.setProperty(OkHttpService.BASE_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(OkHttpService.BASE_URL);
    }

    @Test
    public void writesServiceImageAsFilterFileAfterNotReady() throws Exception {
        // Each task's first check is not ready (102, no image), and the second returns LIFTED.
        checkReply = id -> checks.get(id) == 1 ? "{\"code\":102,\"data\":{\"imgId\":\"" + id + "\"}}"
                : "{\"code\":200,\"data\":{\"imgId\":\"" + id + "\",\"image_base64\":\"" + Base64.getEncoder().encodeToString(LIFTED) + "\"}}";
        FileItemTableModel page = page("p0", 5);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The second page asks for filter 2; only p0 is expected to be uploaded.
        await(new ShadowUtils(activity, Arrays.asList(page, page("p1", 2)), listener()));

        assertEquals(1, finishes);
        assertArrayEquals(LIFTED, Files.readAllBytes(file(page, 5).toPath()));
        assertEquals(1, uploads.size());
        String fileMd5 = md5(Files.readAllBytes(file(page, 0).toPath()));
        // The sign must be the MD5 of "scan", the MD5 of the page's file 0 and the key string, all
        // in lower-case hex.
        assertEquals(md5(("scan" + fileMd5 + "YOUR_API_KEY").getBytes()), uploads.get(0).queryParameter("sign"));
        assertEquals("0", uploads.get(0).queryParameter("index"));
        // t0 is checked twice: the 102 reply, then the 200 reply.
        assertEquals(2, (int) checks.get("t0"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_create_filter_file), shadowOf(dialog).getMessage());
        // Progress 2 of 2 counts both pages, uploaded or not.
        assertEquals(2, dialog.getProgress());
        assertEquals(2, dialog.getMax());
        assertFalse(dialog.isShowing());
        assertFalse(logs.isEmpty());
        for (String log : logs) {
            // Each log line must begin with a time as year-month-day hour.minute.second:millis,
            // then six dashes and a message.
            assertTrue(log, log.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d:\\d{3}------.+"));
        }
    }

    @Test
    public void failureWithDataNoImageOrNeverReadyMakesLocalFilterFile() throws Exception {
        // t0 fails with 500, t1 succeeds with no image and t2 never becomes ready: three paths to
        // the local filter.
        checkReply = id -> "{\"code\":" + (id.equals("t0") ? 500 : id.equals("t1") ? 200 : 102) + ",\"data\":{\"imgId\":\"" + id + "\"}}";
        List<FileItemTableModel> pages = Arrays.asList(page("p0", 5), page("p1", 5), page("p2", 5));
        await(new ShadowUtils(Robolectric.buildActivity(Activity.class).setup().get(), pages, false, listener()));

        assertEquals(1, finishes);
        // t2 is expected to be asked 50 times before the local filter is used.
        assertEquals(50, (int) checks.get("t2"));
        for (FileItemTableModel page : pages) {
            Bitmap local = BitmapFactory.decodeFile(file(page, 5).getPath());
            assertEquals(16, local.getWidth());
            assertEquals(8, local.getHeight());
            // The page's grey 60 and 180 stretched to black and white.
            assertTrue(Color.red(local.getPixel(3, 3)) < 10);
            assertTrue(Color.red(local.getPixel(12, 3)) > 245);
        }
    }

    @Test
    public void refusedOrFailedUploadEndsWithoutFile() throws Exception {
        FileItemTableModel page = page("p0", 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // In the first run, p0's upload gets 401 and p1's gets 200 without data; the second run
        // meets a stopped server, so its upload fails at the network level.
        await(new ShadowUtils(activity, Arrays.asList(page, page("p1", 5)), false, listener()));
        server.shutdown();
        await(new ShadowUtils(activity, Arrays.asList(page), false, listener()));

        // There are only two uploads, since the stopped server records none from the second run.
        assertEquals(2, uploads.size());
        assertEquals(2, finishes);
        // Neither failed upload of p0 leaves a filter file.
        assertFalse(file(page, 5).exists());
    }

    @Test
    public void nothingToDoFinishesBeforeConstructorReturns() throws Exception {
        FileItemTableModel done = page("p1", 5);
        // Page done already has its filter-5 file, and p0 asks for filter 3.
        Files.write(file(done, 5).toPath(), LIFTED);
        // There is no await: neither page needs work, so onFinish is expected before the
        // constructor returns.
        new ShadowUtils(Robolectric.buildActivity(AppCompatActivity.class).setup().get(),
                Arrays.asList(page("p0", 3), done), listener());

        assertEquals(1, finishes);
        assertEquals(0, server.getRequestCount());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }

    /** A page whose file 0 is 16x8 pixels, grey 60 on the left half and 180 on the right. */
    private FileItemTableModel page(String name, int filter) throws Exception {
        FileItemTableModel model = new FileItemTableModel(folder.newFolder(name).getPath(), filter);
        int[] pixels = new int[16 * 8];
        for (int i = 0; i < pixels.length; i++) {
            // i % 16 is the column, so columns 0 to 7 are grey 60.
            pixels[i] = i % 16 < 8 ? Color.rgb(60, 60, 60) : Color.rgb(180, 180, 180);
        }
        // PNG bytes are stored under file 0's .jpg name; decodeFile goes by the content, not the
        // name.
        try (FileOutputStream out = new FileOutputStream(file(model, 0))) {
            Bitmap.createBitmap(pixels, 16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return model;
    }

    private static File file(FileItemTableModel model, int filter) {
        return new File(FileCommonUtils.getAbsolutePath(model) + FileCommonUtils.getFileName(filter));
    }

    private OnShadowListener listener() {
        return new OnShadowListener() {
            @Override
            public void onLog(String log) {
                logs.add(log);
            }

            @Override
            public void onFinish() {
                finishes++;
            }
        };
    }

    /** Runs the main looper until one more onFinish has come, then a little longer. */
    private void await(ShadowUtils run) throws InterruptedException {
        int expected = finishes + 1;
        // 1500 rounds of 10 ms wait about 15 s at most for the next onFinish.
        for (int i = 0; i < 1500 && finishes < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 200 ms and idle let a late second onFinish arrive, which the finishes checks
        // would then catch.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(byte[] bytes) throws Exception {
        // Produces the same lower-case, 32-digit hex as MD5ToolsUtil.md5.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
