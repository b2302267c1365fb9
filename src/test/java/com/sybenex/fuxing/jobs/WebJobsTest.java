/*
 * These tests drive the app's web screens the way a page does: they take the object each WebView
 * registers as syJsb and call it on a separate thread named JavaBridge through js, then check what
 * the app left behind, such as URLs loaded into the shadow WebViews, started intents, dialogs,
 * toasts and log entries. Each test builds a fresh AppHost, signs a user in against the host's
 * servers where a token matters, and opens WebActivity screens directly with page. The upload test
 * also plays the camera, the gallery, a crop app and the app's own picker by writing pictures
 * through the content resolver and returning results with receiveResult. It then downloads the
 * uploaded pictures from the URLs carried by the page callback.
 */
package com.sybenex.fuxing.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.WebFileActivity;
import com.sybenex.fuxing.imgselect.PicMultiSelectActivity;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.view.webview.WebJsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appstart.AppHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages and their syJsb bridge: each job is started as a page starts it, by a call on the bridge's own thread. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Prefix that document previews are expected to load, with the file URL appended; previewAFile
     * checks that a .docx goes through it while a .txt loads as is.
     */
    private static final String VIEWER = "https://view.officeapps.live.com/op/view.aspx?src=";
    private AppHost host;
    private Application app;
    /**
     * The last setImageByUrl URL that uploaded consumed; later uploads land on the same WebView,
     * so comparing against this makes each wait hold out for a new callback instead of rereading
     * the previous one.
     */
    private String lastCallback;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        AppHost.grantManifestPermissions();
        app = RuntimeEnvironment.getApplication();
        // the phone's shared storage is mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // the system ends the screens at the end, so they no longer receive the bridge's events
        for (Activity screen : host.screens) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        }
    }

    @Test
    public void pageInWebActivity() throws Exception {
        // The token saved here is what getAppInfo must later report, so the sign-in has to come
        // before the home screen is launched.
        String token = signIn("web_page", "13700000101");
        MainActivity main = (MainActivity) host.launch();
        WebView index = main.findViewById(R.id.wv_index), mine = main.findViewById(R.id.wv_mine);
        // The launchWebview request comes from the home tab's index page; the started intent is
        // taken from the host and opened as the screen under test.
        js(() -> syJsb(index).call(call("launchWebview", "{\"url\":\"" + url("/h5/a") + "\"}")));
        WebActivity a = (WebActivity) host.open(host.awaitStarted(3000));
        assertEquals(url("/h5/a"), shadowOf(a.mWebView).getLastLoadedUrl());
        WebJsBridge syJsb = syJsb(a.mWebView);

        js(() -> syJsb.call(call("setNavTitle", "{\"title\":\"支部活动\"}")));
        // Colour is given as six hex digits without a leading '#', and method names the page
        // function; tapping tv_push must load "javascript:" + method + "()", here
        // javascript:signUp().
        js(() -> syJsb.call(call("setNavRightItem", "{\"title\":\"报名\",\"color\":\"d81e06\",\"method\":\"signUp\"}")));
        assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).containsAll(asList("支部活动", "报名")));
        a.findViewById(R.id.tv_push).performClick();
        assertEquals("javascript:signUp()", shadowOf(a.mWebView).getLastLoadedUrl());
        // Checks that an item without a colour still shows its title.
        js(() -> syJsb.call(call("setNavRightItem", "{\"title\":\"完成\",\"method\":\"done\"}"))); // no colour given
        assertTrue(AppHost.texts(a).contains("完成"));

        JSONObject info = new JSONObject(js(syJsb::getAppInfo));
        // The fields are joined into one string so that a mismatch in any of from, platform or
        // token shows all three in the failure.
        assertEquals("app android " + token, info.getString("from") + " " + info.getString("platform") + " " + info.getString("token"));
        android.content.pm.PackageInfo version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // ver and build must be the package's own versionName and versionCode.
        assertEquals(version.versionName + " " + version.versionCode, info.getString("ver") + " " + info.getString("build"));
        // dial only opens the dialler with a tel: URI; assertStarted takes the next started
        // intent, so the two checks follow the call order.
        js(() -> syJsb.dial("10086"));
        assertStarted(Intent.ACTION_DIAL, "tel:10086");
        js(() -> syJsb.launchBrowser(url("/h5/news")));
        assertStarted(Intent.ACTION_VIEW, url("/h5/news"));

        // a second page: its left item reloads the page below, closing it pops both pages and asks for a reload
        js(() -> syJsb.call(call("launchWebview", "{\"url\":\"" + url("/h5/b") + "\"}")));
        WebActivity b = (WebActivity) host.open(host.awaitStarted(3000));
        // An empty setNavLeftItem on page b reloads page a, the page below it, exactly once.
        js(() -> syJsb(b.mWebView).call(call("setNavLeftItem", "{}")));
        assertEquals(1, shadowOf(a.mWebView).getReloadInvocations());
        // The home WebViews' reload counts are read first, so the later check only needs them to
        // grow, whatever reloads happened before.
        int indexReloads = shadowOf(index).getReloadInvocations(), mineReloads = shadowOf(mine).getReloadInvocations();
        // isReload 1 with times 2 closes both b and a; the home screen's resume is then driven by
        // hand, after which both home WebViews must have reloaded.
        js(() -> syJsb(b.mWebView).call(call("closePage", "{\"isReload\":1,\"times\":2}")));
        assertTrue(a.isFinishing() && b.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
        assertTrue(shadowOf(index).getReloadInvocations() > indexReloads && shadowOf(mine).getReloadInvocations() > mineReloads);

        // back on the home tab, its page asks for a rating: the dialog shows there and leads to the market
        js(() -> syJsb(index).evaluateApp());
        // shownOn unwraps the dialog's context to prove the rating dialog is attached to the home
        // screen, not to a finished web screen.
        assertSame(main, shownOn(dialog()));
        assertTrue(AppHost.texts(main).contains("给个好评"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The positive button must open the market details URI built from the package name.
        assertStarted(Intent.ACTION_VIEW, "market://details?id=" + app.getPackageName());

        // a page that sets a back URL: the back key loads it once, the next back closes the page
        WebActivity c = page("/h5/form");
        js(() -> syJsb(c.mWebView).setBackUrl(url("/h5/list")));
        // Ui.pressBack sends the key down and up; the first press is used up loading the back URL,
        // so the screen stays open.
        Ui.pressBack(c);
        assertEquals(url("/h5/list"), shadowOf(c.mWebView).getLastLoadedUrl());
        assertFalse(c.isFinishing());
        Ui.pressBack(c);
        assertTrue(c.isFinishing());
    }

    @Test
    public void uploadPicturesFromAPage() throws Exception {
        signIn("web_upload", "13700000102");
        // Opened first so it sits below the upload page; the last assertion checks it still shows
        // its own URL, so the pictures reach only the top page.
        WebActivity below = page("/h5/form"); // a page further down: the pictures are not its own
        WebActivity page = page("/h5/upload");
        WebJsBridge syJsb = syJsb(page.mWebView);

        // camera: the photo is scaled down before it goes up
        js(() -> syJsb.uploadFile("{\"pNum\":1,\"uploadType\":\"activity\"}"));
        choose("拍照");
        // The camera request carries an EXTRA_OUTPUT Uri; the test writes a 1600x2600 JPEG there,
        // as a camera app would, and returns RESULT_OK with no data intent.
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream photo = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(1600, 2600, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap taken = uploaded(page, 1).get(0);
        // 1600x2600 must arrive as 800x1300, both sides halved and the ratio kept.
        assertEquals("800x1300", taken.getWidth() + "x" + taken.getHeight());

        // album, one picture cropped square
        Uri picked = inGallery(picture(1200, 900, Color.GREEN));
        js(() -> syJsb.uploadFile("{\"pNum\":1,\"uploadType\":\"activity\"}"));
        choose("从相册选择");
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries the gallery Uri as its data; the app answers by starting a crop
        // request, taken on the next line.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // cropApp cuts the 1200x900 picture with a 1:1 ratio to w = min(1200, 900) = 900 and h =
        // 900 at offset (150, 0); the 150x150 assertion expects the request to ask for that output
        // size.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, cropApp(crop.intent));
        Bitmap cropped = uploaded(page, 1).get(0);
        assertEquals("150x150", cropped.getWidth() + "x" + cropped.getHeight());
        // Mostly green and barely red at a sample pixel shows the upload is the picked green
        // picture, not the earlier red photo.
        assertTrue("the picked picture", Color.green(cropped.getPixel(10, 10)) > 200 && Color.red(cropped.getPixel(10, 10)) < 60);
        // a crop app that gives no picture back
        js(() -> syJsb.uploadFile("{\"pNum\":1,\"uploadType\":\"activity\"}"));
        choose("从相册选择");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop result intent has no "data" extra, which must end in the crop failure toast.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("图片裁剪失败", toast());

        // several, picked in the app's own picker
        inGallery(picture(640, 480, Color.BLUE));
        js(() -> syJsb.uploadFile("{\"pNum\":3,\"uploadType\":\"activity\"}"));
        choose("从相册选择");
        IntentForResult several = shadowOf(page).getNextStartedActivityForResult();
        Activity picker = host.open(several.intent);
        assertEquals(PicMultiSelectActivity.class, picker.getClass());
        GridView grid = picker.findViewById(R.id.gv_pictures);
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        picker.findViewById(R.id.tv_push).performClick();
        // The picker's result code and intent are handed back to the page as the system would
        // after the picker finishes.
        shadowOf(page).receiveResult(several.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two uploads are expected although pNum allows three: the count follows the selection.
        assertEquals(2, uploaded(page, 2).size());
        assertEquals(url("/h5/form"), shadowOf(below.mWebView).getLastLoadedUrl());
    }

    @Test
    public void pay() throws Exception {
        WebActivity page = page("/h5/order");
        WebJsBridge syJsb = syJsb(page.mWebView);
        // The shared tail of each payment JSON: it closes the object after successUrl, failureUrl
        // and encodeMyParams.
        String urls = ",\"successUrl\":\"" + url("/h5/paid") + "\",\"failureUrl\":\"" + url("/h5/unpaid") + "\",\"encodeMyParams\":\"order=77\"}";
        js(() -> syJsb.wxPay("{\"orderStr\":{\"sign\":\"s\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"prepayid\":\"wx1\"}" + urls));
        // No payment app for wxPay exists in the test device, so the call must end in this toast.
        assertEquals("您没有安装微信app，无法使用微信支付！", toast());

        // A failed alipayPay result opens a new web screen on failureUrl and shows a failure
        // toast.
        js(() -> syJsb.alipayPay("{\"orderStr\":\"app_id=2021&biz_content=order77\"" + urls));
        Activity failPage = host.open(host.awaitStarted(5000));
        assertEquals(url("/h5/unpaid"), shadowOf(((WebActivity) failPage).mWebView).getLastLoadedUrl());
        assertEquals("支付失败", toast());
        // paying again on the page that opened: only that page follows the result
        js(() -> syJsb.alipayPay("{\"orderStr\":\"app_id=2021&biz_content=order78\"" + urls.replace("unpaid", "unpaid2")));
        Activity again = host.open(host.awaitStarted(5000));
        assertEquals(url("/h5/unpaid2"), shadowOf(((WebActivity) again).mWebView).getLastLoadedUrl());
    }

    @Test
    public void share() throws Exception {
        WebActivity page = page("/h5/news");
        js(() -> syJsb(page.mWebView).share("{\"logo\":\"" + url("/h5/logo.png") + "\",\"text\":\"本周学习安排\",\"title\":\"学习通知\",\"url\":\"" + url("/h5/news") + "\"}"));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share board lists four targets in this order; clickOnItem(0) picks the first.
        assertEquals(asList("微信", "朋友圈", "QQ", "QQ空间"), asList(shadowOf(board).getItems()));
        shadowOf(board).clickOnItem(0);
        AppHost.idle();
        // The share is checked through its ShareAction log entry: the target name, then title,
        // url, text and logo.
        assertEquals("WEIXIN: 学习通知 " + url("/h5/news") + " 本周学习安排 " + url("/h5/logo.png"),
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
    }

    @Test
    public void previewAFile() throws Exception {
        WebJsBridge syJsb = syJsb(page("/h5/files").mWebView);
        js(() -> syJsb.previewFile("{\"url\":\"" + url("/files/plan.docx") + "\"}"));
        assertEquals(VIEWER + url("/files/plan.docx"), previewed());
        js(() -> syJsb.previewFile("{\"url\":\"" + url("/files/readme.txt") + "\"}"));
        assertEquals(url("/files/readme.txt"), previewed());
        // A .zip has no preview, so a toast replaces the preview screen.
        js(() -> syJsb.previewFile("{\"url\":\"" + url("/files/photos.zip") + "\"}"));
        assertEquals("无法预览该格式", toast());
        js(() -> syJsb.previewFile("{\"url\":\"" + url("/files/plan.docx") + "\"}"));
        // A fourth preview is opened and kept to read the file WebView's mixed-content setting.
        WebView file = host.open(host.awaitStarted(3000)).findViewById(R.id.wv_file);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, file.getSettings().getMixedContentMode()); // no plain-http parts in a secure page
    }

    // ---- the page's side: its bridge object, called on a thread of its own as the WebView's JavaBridge thread does

    private static WebJsBridge syJsb(WebView webView) {
        return (WebJsBridge) shadowOf(webView).getJavascriptInterface("syJsb");
    }

    private static String call(String method, String params) {
        // Builds the bridge envelope with a fixed callback "cb"; params is inserted raw and must
        // already be JSON, e.g. call("closePage", "{}") gives
        // {"method":"closePage","params":{},"callback":"cb"}.
        return "{\"method\":\"" + method + "\",\"params\":" + params + ",\"callback\":\"cb\"}";
    }

    private static void js(Runnable call) throws Exception {
        // Adapts a Runnable to the Callable form, returning null.
        js(() -> {
            call.run();
            return null;
        });
    }

    private static <T> T js(Callable<T> call) throws Exception {
        // Slot 0 holds the result and slot 1 anything thrown; an array lets the thread's lambda
        // write both.
        Object[] out = new Object[2];
        // The thread is named as the WebView's JavaBridge thread, so app code that must move work
        // to the main thread is exercised as on a device.
        Thread bridge = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Throwable t) {
                out[1] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // Waits at most ten seconds for the bridge call.
        bridge.join(10000);
        if (out[1] != null) {
            // A throwable caught on the bridge thread is rethrown here so the test fails on its
            // own thread with the cause attached.
            throw new AssertionError("bridge call failed", (Throwable) out[1]);
        }
        AppHost.idle();
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    // ---- the user, the device and its other apps

    /** A user who signed in with a password: the server issued a token the app keeps (as LoginUtils stores it). */
    private String signIn(String user, String phone) throws Exception {
        // The user's login password is "pw-" + user; the same value is kept below as the IM
        // password.
        host.servers.addUser(user, "网页用户", phone, "pw-" + user);
        HttpURLConnection login = (HttpURLConnection) new URL(url("/app/login")).openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("mobile=" + phone + "&mcode=pw-" + user + "&loginType=pwd").getBytes(StandardCharsets.UTF_8));
        // The token is read from data.userInfo.token in the login reply.
        String token = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONObject("userInfo").getString("token");
        // The preference keys are filled so the app starts signed in: is_first false, TOKEN,
        // imUsername and imPwd.
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", token);
        SPUtils.saveString(app, "imUsername", user);
        SPUtils.saveString(app, "imPwd", "pw-" + user);
        return token;
    }

    private WebActivity page(String path) throws Exception {
        // Opens a WebActivity directly with the url extra, without going through the home screen.
        return (WebActivity) host.open(new Intent(app, WebActivity.class).putExtra("url", url(path)));
    }

    private String url(String path) {
        return host.servers.httpUrl() + path;
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity takes the oldest intent not yet taken, so consecutive asserts
        // check starts in order.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(action + " " + data, started.getAction() + " " + started.getDataString());
    }

    private static String toast() throws InterruptedException {
        // Waits up to five seconds for any toast and returns the latest one's text.
        AppHost.until(() -> ShadowToast.getLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an item of the dialog the page opened, after reading it a while (the app ignores taps within 800 ms). */
    private static void choose(String item) throws InterruptedException {
        Thread.sleep(1000);
        ListView list = dialog().getListView();
        int i = 0;
        // Finds the first list position whose adapter item equals the label.
        while (!item.equals(list.getAdapter().getItem(i))) {
            i++;
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppHost.idle();
    }

    /** Waits for the page's setImageByUrl callback and fetches each picture from the server. */
    private List<Bitmap> uploaded(WebActivity page, int count) throws Exception {
        // The callback arrives as a loaded URL of the form javascript:setImageByUrl('<json>').
        String prefix = "javascript:setImageByUrl('";
        AppHost.until(() -> {
            String call = String.valueOf(shadowOf(page.mWebView).getLastLoadedUrl());
            return call.startsWith(prefix) && !call.equals(lastCallback);
        }, 15000);
        String call = lastCallback = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(call, call.startsWith(prefix));
        // Strips the prefix and the trailing two characters "')" to leave the JSON object with its
        // images array.
        JSONArray urls = new JSONObject(call.substring(prefix.length(), call.length() - 2)).getJSONArray("images");
        assertEquals(count, urls.length());
        List<Bitmap> out = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            // Each URL is fetched from the server; a picture that fails to decode fails with its
            // URL as the message.
            try (InputStream served = new URL(urls.getString(i)).openStream()) {
                out.add(BitmapFactory.decodeStream(served));
            }
            assertNotNull(urls.getString(i), out.get(i));
        }
        return out;
    }

    private Uri inGallery(Bitmap picture) throws Exception {
        ContentValues values = new ContentValues();
        // nanoTime keeps display names apart when a test adds several pictures.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** The crop app: the centre of the given picture in the asked ratio, returned as data at the asked size. */
    private Intent cropApp(Intent request) throws Exception {
        Bitmap in;
        try (InputStream stream = app.getContentResolver().openInputStream(request.getData())) {
            in = BitmapFactory.decodeStream(stream);
        }
        // A missing aspect extra counts as 1, so an absent ratio means a square cut.
        int ax = request.getIntExtra("aspectX", 1), ay = request.getIntExtra("aspectY", 1);
        // Width is capped by what the height allows at the ratio: for 1200x900 at 1:1, w =
        // min(1200, 900) = 900, h = 900.
        int w = Math.min(in.getWidth(), in.getHeight() * ax / ay), h = w * ay / ax;
        Bitmap part = Bitmap.createBitmap(in, (in.getWidth() - w) / 2, (in.getHeight() - h) / 2, w, h);
        // Without outputX or outputY the cut keeps its own size.
        Bitmap out = Bitmap.createScaledBitmap(part, request.getIntExtra("outputX", w), request.getIntExtra("outputY", h), true);
        // The picture goes back as a bitmap under "data", with no Uri.
        return new Intent().putExtra("data", out);
    }

    private static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single solid colour, so any sample pixel identifies the picture.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Opens the preview screen the page started and returns what it loads. */
    private String previewed() throws Exception {
        Activity preview = host.open(host.awaitStarted(3000));
        assertEquals(WebFileActivity.class, preview.getClass());
        assertTrue(AppHost.texts(preview).contains("文件预览"));
        // The screen is finished before its WebView's last loaded URL is read.
        preview.finish();
        return shadowOf((WebView) preview.findViewById(R.id.wv_file)).getLastLoadedUrl();
    }

    /** The app's dialogs are support AlertDialogs. */
    private static android.support.v7.app.AlertDialog dialog() {
        // Casts the latest dialog to the support AlertDialog type to reach its buttons and list.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The screen a dialog shows on. */
    private static Activity shownOn(Dialog dialog) {
        Context c = dialog.getContext();
        // A dialog's context can be a wrapper around the screen, so base contexts are followed
        // until an Activity appears.
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }
}
