/*
 * Runs the app's account flows end to end under Robolectric: each test launches or opens screens
 * through a fresh AppHost, drives them with clicks, typed text, permission results and fingerprint
 * callbacks, and checks SPUtils preferences, toasts, dialogs, started activities and the results
 * of calls on s. Accounts come from user(), whose sequence number keeps every name and phone
 * number distinct within the run. Screens the app starts are picked up with next(), which also
 * records them in host.screens. tearDown disconnects any peer connection, logs out if CTIMClient
 * reports an earlier login, unregisters the recorded screens from EventBus, then calls
 * FuxingApplication.clearActivity and finally AppHost.pointAt(s).
 */
package com.sybenex.fuxing.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.fingerauth.FingerPrintAuthActivity;
import com.sybenex.fuxing.fingerauth.FingerSetActivity;
import com.sybenex.fuxing.manager.ZSSettingManager;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.FirstGuideActivity;
import com.sybenex.fuxing.view.GuideActivity;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.WelcomeActivity;
import com.sybenex.fuxing.view.login.FindPwdActivity;
import com.sybenex.fuxing.view.login.InfoConfirmActivity;
import com.sybenex.fuxing.view.login.LoginActivity;
import com.sybenex.fuxing.view.login.SetPwdActivity;
import com.sybenex.fuxing.view.webview.FragmentMine;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.view.webview.WebJsBridge;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import appstart.AppHost;
import standin.StandIns;

/** The account jobs (splash, guide, login, passwords, environment, logout, fingerprint, back), as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static, so it keeps counting across tests in the same JVM and no two calls to user() build
     * the same name.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private StandIns s;
    /**
     * Set only by the logout test, which logs a second account in over XMPP; tearDown disconnects
     * it when present.
     */
    private XMPPConnection peer;

    @Before
    public void setUp() {
        host = new AppHost();
        // Helpers and assertions all use this s, the one held by the current host.
        s = host.servers;
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.disconnect();
        // Logs out only after an IM login, passing 10000 to Peers.logOut.
        if (CTIMClient.getInstance().isLoggedInBefore()) {
            Peers.logOut(10000);
        }
        // EventBus.getDefault() is process-wide, so a screen left registered would keep receiving
        // events in the next test.
        for (Activity a : host.screens) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        FuxingApplication.clearActivity();
        AppHost.pointAt(s);
    }

    // ---------------------------------------------------------------- helpers

    private String user(String name, String pwd) {
        // Example: the fifth call, user("Sun", ...), gives "acc_sun5" with phone 13500070005.
        int n = SEQ.incrementAndGet();
        String u = "acc_" + name.toLowerCase() + n;
        s.addUser(u, name, phone(u), pwd);
        return u;
    }

    private static String phone(String u) {
        // Keeps only the digits of the account name and pads them to four after the seven-digit
        // prefix: "acc_sun5" gives "5", then "0005", then "13500070005", eleven digits in all.
        return String.format("1350007%04d", Integer.parseInt(u.replaceAll("\\D", "")));
    }

    /** Starts the app from the launcher as a returning user without a session: the splash leads to login. */
    private LoginActivity loginScreen() throws Exception {
        AppHost.grantManifestPermissions();
        // is_first false skips the first-run guide that firstRunGuide reaches by leaving the key
        // unset; with no TOKEN saved the launch ends on LoginActivity.
        SPUtils.saveBoolean(app, "is_first", false);
        return (LoginActivity) host.launch();
    }

    /** A returning user with a stored session: the splash logs into IM and opens the main screen. */
    private MainActivity mainScreen(String u) throws Exception {
        AppHost.grantManifestPermissions();
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", "t-" + u);
        SPUtils.saveString(app, "imUsername", u);
        SPUtils.saveString(app, "imPwd", "x");
        MainActivity main = (MainActivity) host.launch();
        // Polls up to 15 seconds for s.isOnline(u) and a personal DAO session on the application;
        // both must hold before the screen is returned.
        assertTrue(AppHost.until(() -> s.isOnline(u) && FuxingApplication.getInstance().getPersonalDAOSession() != null, 15000));
        return main;
    }

    /** Waits for the app to start an activity of that class and runs it. */
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls, Ui.started(host, cls)).setup().get();
        // Recorded so tearDown can unregister it from EventBus.
        host.screens.add(a);
        return a;
    }

    private static void click(Activity a, int id) {
        // Each click is followed by AppHost.idle before the caller inspects the screen.
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toast(String text) throws InterruptedException {
        // Polls up to 10 seconds against the latest toast only; an older toast with the same text
        // still matches, which is why backKeys resets the shadow before reusing a text.
        return AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private String getString(int id) {
        return app.getString(id);
    }

    /** Asks for an SMS code on a screen and types the code the stand-in logged. */
    private void code(Activity a, String phone, int codeButton, int codeField) throws Exception {
        click(a, codeButton);
        assertTrue(toast("验证码已发送"));
        type(a, codeField, s.lastSmsCode(phone));
    }

    private void logInWithCode(LoginActivity login, String u) throws Exception {
        type(login, R.id.et_login_phonenum, phone(u));
        code(login, phone(u), R.id.tv_login_code, R.id.et_login_code);
        click(login, R.id.tv_login_login);
    }

    private MainActivity logInWithPassword(LoginActivity login, String u, String pwd) throws Exception {
        // The same toggle the logInWithPassword test checks opens the password field before
        // typing.
        click(login, R.id.tv_login_pwd);
        type(login, R.id.et_login_phonenum, phone(u));
        type(login, R.id.et_login_pwd, pwd);
        click(login, R.id.tv_login_login);
        return next(MainActivity.class);
    }

    private static String alias() throws Exception {
        // Reads the private aliases map of the PushAgent instance by reflection; Map.get gives
        // null when no "mobile" alias is stored, which the logout checks expect.
        Field f = PushAgent.class.getDeclaredField("aliases");
        f.setAccessible(true);
        return (String) ((Map<?, ?>) f.get(PushAgent.getInstance(null))).get("mobile");
    }

    /** The H5 page's bridge object of the main screen's "mine" tab, as the page's script sees it. */
    private static WebJsBridge bridge(MainActivity main) {
        // The fragment is found by tag "tab" + MainActivity.TAB_MINE, and the bridge by its
        // JavaScript interface name "syJsb" on the fragment's WebView.
        FragmentMine mine = (FragmentMine) main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_MINE);
        return (WebJsBridge) shadowOf((WebView) mine.mWebView).getJavascriptInterface("syJsb");
    }

    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is an AlertDialog that is showing.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void splash() throws Exception {
        String u = user("Sun", "pw5555");
        // A stored session but no permissions granted, so the splash starts with permission
        // requests.
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", "t-" + u);
        SPUtils.saveString(app, "imUsername", u);
        SPUtils.saveString(app, "imPwd", "x");
        WelcomeActivity splash = (WelcomeActivity) host.launch();
        // storage first: the user denies it, the app explains and sends the user to the settings
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The denial goes to onRequestPermissionsResult with the pending request's code.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The explanation is the permission_notify_msg string formatted with the storage
        // permission's name.
        assertTrue(AppHost.texts(splash).contains(app.getString(R.string.permission_notify_msg, getString(R.string.permission_storage))));
        confirm();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Other activities may have been started for result first; the loop skips them up to the
        // ACTION_APPLICATION_DETAILS_SETTINGS intent.
        while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        }
        // The data "package:" plus this package name points the settings screen at this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted before the result comes back; the next assertion expects the splash to move on
        // to phone state.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // then the phone state
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing starts within 500 ms while the phone-state request is pending.
        assertNull(host.awaitStarted(500));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // stored session: IM auto-login, update check, then the main screen
        next(MainActivity.class);
        assertTrue(AppHost.until(() -> s.isOnline(u) && FuxingApplication.getInstance().getPersonalDAOSession() != null, 15000));
    }

    @Test
    public void updateToANewerVersion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's shared storage, as on a device
        byte[] apk = "PK newer app".getBytes(StandardCharsets.UTF_8);
        // Publishes version code 2 with name, notes and apk bytes; the returned URL is what the
        // download request must target, and the finally block sets these back with nulls.
        String apkUrl = s.setNewestVersion(2, "0.6.0", "修复已知问题", apk);
        try {
            // the splash offers the newer version; 更新 downloads it and the splash goes on
            List<String> offer = AppHost.texts(splashOfferingTheUpdate());
            assertTrue(offer.toString(), offer.containsAll(Arrays.asList("发现新版本0.6.0", "修复已知问题")));
            confirm();
            next(LoginActivity.class);
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // Exactly one download request after the first 更新.
            assertEquals(1, shadowOf(downloads).getRequestCount());
            long id = 0;
            while (shadowOf(downloads).getRequest(id) == null) id++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
            assertEquals(apkUrl, request.getUri().toString());
            // the download failed: the system says it is complete all the same, and no installer opens
            request.setStatus(DownloadManager.STATUS_FAILED);
            // The completion broadcast names the download by its id.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            AppHost.idle();
            assertNull(shadowOf(app).getNextStartedActivity());

            // another start: 更新 again, and this time the system downloads the file: the installer opens on it
            FuxingApplication.clearActivity();
            splashOfferingTheUpdate();
            confirm();
            next(LoginActivity.class);
            // The count is cumulative: the failed request plus this one make 2.
            assertEquals(2, shadowOf(downloads).getRequestCount());
            while (shadowOf(downloads).getRequest(++id) == null) ;
            request = shadowOf(shadowOf(downloads).getRequest(id));
            File downloaded = new File(request.getDestination().getPath());
            downloaded.getParentFile().mkdirs();
            // The apk bytes are written at the request's destination, parent folders created
            // first, before STATUS_SUCCESSFUL is set.
            Files.write(downloaded.toPath(), apk);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            AppHost.idle();
            Intent install = shadowOf(app).getNextStartedActivity();
            // The installer intent has the APK MIME type, and its data URI reads back through the
            // content resolver byte for byte as the apk.
            assertEquals("application/vnd.android.package-archive", install.getType());
            try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }

            // another start: 取消 lets the splash go on
            FuxingApplication.clearActivity();
            splashOfferingTheUpdate();
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            next(LoginActivity.class);

            // another start: Back on the offer does as 取消
            FuxingApplication.clearActivity();
            splashOfferingTheUpdate();
            Ui.pressBack(alert());
            next(LoginActivity.class);
        } finally {
            // Runs whether or not the test passes, setting version 2's name, notes and bytes back
            // to null.
            s.setNewestVersion(2, null, null, null);
        }
    }

    /** Starts the app as a returning user without a session; the splash shows the update check's offer. */
    private Activity splashOfferingTheUpdate() throws Exception {
        AppHost.grantManifestPermissions();
        SPUtils.saveBoolean(app, "is_first", false);
        Activity splash = host.launch();
        // Unlike loginScreen, the launch is expected to stay on WelcomeActivity, where the update
        // offer is shown.
        assertEquals(WelcomeActivity.class, splash.getClass());
        return splash;
    }

    @Test
    public void firstRunGuide() throws Exception {
        AppHost.grantManifestPermissions();
        // No is_first saved, so the launch lands on the first-run guide.
        FirstGuideActivity guide = (FirstGuideActivity) host.launch();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertTrue(AppHost.texts(guide).toString(), AppHost.texts(guide).contains("立即体验"));
        Ui.click(pager, "立即体验");
        next(LoginActivity.class);
        assertTrue(guide.isFinishing());
        // The default passed is true, so false proves the guide wrote is_first.
        assertFalse(SPUtils.getBoolean(app, "is_first", true));

        // GuideActivity is opened directly and leaves through its own button, again to
        // LoginActivity.
        GuideActivity ad = (GuideActivity) host.open(new Intent(app, GuideActivity.class));
        ViewPager adPager = ad.findViewById(R.id.view_pager);
        assertEquals(3, adPager.getAdapter().getCount());
        adPager.setCurrentItem(2);
        AppHost.idle();
        assertEquals(2, adPager.getCurrentItem());
        click(ad, R.id.button);
        next(LoginActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        // Null password: after the code login the app asks for one on SetPwdActivity.
        String u = user("Cao", null), phone = phone(u);
        LoginActivity login = loginScreen();
        // A four-digit number brings the phone_format_error toast.
        type(login, R.id.et_login_phonenum, "1234");
        click(login, R.id.tv_login_code);
        assertTrue(toast(getString(R.string.phone_format_error)));
        type(login, R.id.et_login_phonenum, phone);
        click(login, R.id.tv_login_code);
        assertTrue(toast("验证码已发送"));
        assertTrue(text(login, R.id.tv_login_code), text(login, R.id.tv_login_code).endsWith("秒后重发"));
        // 61 seconds of looper time runs the countdown past one minute, and the button label
        // reverts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(login, R.id.tv_login_code));
        // asked again within a minute: the server wants the picture code first
        click(login, R.id.tv_login_code);
        // Waits for the image-code dialog to be the latest dialog and for s.lastImageCode(phone)
        // to be non-null.
        assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof com.sybenex.fuxing.widget.ImageCodeDialog
                && s.lastImageCode(phone) != null, 10000));
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The code image must be loaded into iv_dialog_code before the code is typed.
        assertTrue(AppHost.until(() -> ((android.widget.ImageView) captcha.findViewById(R.id.iv_dialog_code)).getDrawable() != null, 10000));
        ((EditText) captcha.findViewById(R.id.dialog_msg)).setText(s.lastImageCode(phone));
        captcha.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppHost.until(() -> !captcha.isShowing(), 10000));
        assertTrue(toast("验证码已发送"));

        String sms = s.lastSmsCode(phone);
        // A wrong code made by changing only the sixth digit to (d + 1) % 10: 123459 becomes
        // 123450.
        type(login, R.id.et_login_code, sms.substring(0, 5) + (char) ('0' + (sms.charAt(5) - '0' + 1) % 10));
        click(login, R.id.tv_login_login);
        assertTrue(toast("验证码错误"));
        // The loading dialog is closed again after the error.
        assertFalse(login.mloadingDialog.isShowing());
        type(login, R.id.et_login_code, sms);
        click(login, R.id.tv_login_login);
        // no password yet: set one first
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        assertEquals("设置密码", text(setPwd, R.id.tv_main_title));
        // Before any password is set the session is already in place: token passing s.tokenValid,
        // IM username, phone, push alias, IM login and DAO session.
        String token = SPUtils.getString(app, "TOKEN", "");
        assertTrue(s.tokenValid(token));
        assertEquals(u, SPUtils.getString(app, "imUsername", ""));
        assertEquals(phone, SPUtils.getString(app, "phone", ""));
        assertEquals(phone, alias());
        assertTrue(s.isOnline(u));
        assertNotNull(FuxingApplication.getInstance().getPersonalDAOSession());
    }

    @Test
    public void logInWithPassword() throws Exception {
        String u = user("Li", "pw123456");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_pwd);
        // After the toggle the same view's label changes to 验证码登录; the password field and the
        // find-password link show while the code row hides.
        assertEquals("验证码登录", text(login, R.id.tv_login_pwd));
        assertTrue(login.findViewById(R.id.et_login_pwd).isShown());
        assertTrue(login.findViewById(R.id.tv_login_findpwd).isShown());
        assertFalse(login.findViewById(R.id.ll_login_code).isShown());
        type(login, R.id.et_login_phonenum, phone(u));
        type(login, R.id.et_login_pwd, "pw123456");
        click(login, R.id.tv_login_login);
        next(MainActivity.class);
        // The success toast is checked after MainActivity starts, and the login screen has
        // finished.
        assertTrue(toast("登录成功"));
        assertTrue(login.isFinishing());
        assertTrue(s.isOnline(u));
        assertTrue(s.tokenValid(SPUtils.getString(app, "TOKEN", "")));
    }

    @Test
    public void findPassword() throws Exception {
        String u = user("Zhou", "old12345");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_pwd);
        click(login, R.id.tv_login_findpwd);
        FindPwdActivity find = next(FindPwdActivity.class);
        assertEquals("找回密码", text(find, R.id.tv_main_title));
        type(find, R.id.et_findpwd_phone, phone(u));
        code(find, phone(u), R.id.tv_findpwd_code, R.id.et_findpwd_code);
        click(find, R.id.tv_findpwd_confirm);
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        // The find screen finishes as SetPwdActivity opens, this time with the new-password title.
        assertTrue(find.isFinishing());
        assertEquals("设置新密码", text(setPwd, R.id.tv_main_title));
        type(setPwd, R.id.et_setpwd_one, "new12345");
        type(setPwd, R.id.et_setpwd_two, "new12345");
        click(setPwd, R.id.tv_setpwd_confirm);
        next(MainActivity.class);
        assertTrue(toast("密码设置成功"));
        // s.password(u) reports the new value after confirmation.
        assertEquals("new12345", s.password(u));
    }

    @Test
    public void setPasswordAfterFirstLogin() throws Exception {
        String u = user("Wu", null);
        // Adds u again with the same name and phone, null password and two key-value pairs that
        // InfoConfirmActivity later shows.
        s.addUser(u, "Wu", phone(u), null, "mPartyPosition", "预备党员", "mPartyBranchStr", "机关第二党支部");
        LoginActivity login = loginScreen();
        logInWithCode(login, u);
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        type(setPwd, R.id.et_setpwd_one, "abc12345");
        // Mismatched second entry: pwd_no_equal toast and the second field's error icon.
        type(setPwd, R.id.et_setpwd_two, "abc54321");
        click(setPwd, R.id.tv_setpwd_confirm);
        assertTrue(toast(getString(R.string.pwd_no_equal)));
        assertTrue(setPwd.findViewById(R.id.iv_setpwd_two_error).isShown());
        type(setPwd, R.id.et_setpwd_two, "abc12345");
        click(setPwd, R.id.tv_setpwd_confirm);
        InfoConfirmActivity info = next(InfoConfirmActivity.class);
        // The matching pair is stored, and the info screen shows the name and both extra values.
        assertEquals("abc12345", s.password(u));
        assertEquals("Wu", text(info, R.id.tv_info_name));
        assertEquals("预备党员", text(info, R.id.tv_info_position));
        assertEquals("机关第二党支部", text(info, R.id.tv_info_info));
        click(info, R.id.tv_info_todo);
        WebActivity web = next(WebActivity.class);
        // The web screen loads s.httpUrl() plus /h5/consummate.
        assertEquals(s.httpUrl() + "/h5/consummate", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void switchServerEnvironment() throws Exception {
        LoginActivity login = loginScreen();
        // a fresh install runs on the default (pre) environment
        ZSSettingManager.getInstance().setEnvirInfo(new ZSSettingManager.EnvirInfo());
        // A long click on the logo opens the environment chooser.
        login.findViewById(R.id.iv_login_logo).performLongClick();
        assertTrue(AppHost.texts(login).contains("请选择服务器环境"));
        ListView hosts = alert().getListView();
        // The checked entry matches the EnvirInfo just set.
        assertEquals("仿真环境", hosts.getAdapter().getItem(hosts.getCheckedItemPosition()));
        // Picking item 0 and confirming finishes the login screen and empties TOKEN; the default
        // "x" would come back if the key were absent, so "" shows it was overwritten.
        hosts.performItemClick(hosts.getChildAt(0), 0, 0);
        confirm();
        assertTrue(login.isFinishing());
        assertEquals("", SPUtils.getString(app, "TOKEN", "x"));
        // the next start (a new process) reads the saved environment
        Field f = ZSSettingManager.class.getDeclaredField("mMySetting");
        f.setAccessible(true);
        // Setting the static mMySetting to null makes the next getInstance build its state again,
        // so the hosts below must come from what was saved.
        f.set(null, null);
        assertEquals("https://api-test.example", ZSSettingManager.getInstance().getEnvirInfo().getHOST());
        assertEquals("https://web-test.example", ZSSettingManager.getInstance().getEnvirInfo().getHOST_WEB());
    }

    @Test
    public void logOutFromPageAndForcedReLogin() throws Exception {
        String u = user("Zhao", "pw888888"), friend = user("Qian", "pw1");
        // friend later sends u a chat message over a second connection.
        s.makeFriends(u, friend);
        MainActivity main = logInWithPassword(loginScreen(), u, "pw888888");
        String token = SPUtils.getString(app, "TOKEN", "");
        // The page's logout call, made on the bridge as the page's script would; it asks for
        // confirmation first.
        bridge(main).appLogout();
        AppHost.idle();
        assertTrue(AppHost.texts(main).contains("确定要退出登录吗？"));
        confirm();
        LoginActivity login = next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Up to 10 seconds for s.tokenValid(token) to turn false and for s.isOnline(u) to turn
        // false as well.
        assertTrue(AppHost.until(() -> !s.tokenValid(token) && !s.isOnline(u), 10000));
        assertEquals("", SPUtils.getString(app, "TOKEN", "x"));
        // Logout removes the "mobile" push alias.
        assertNull(alias());

        // signed in again, live messages still reach the app
        main = logInWithPassword(login, u, "pw888888");
        assertTrue(AppHost.until(() -> s.isOnline(u), 10000));
        ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", s.xmppPort(), s.service());
        // Reconnection is turned off so the peer stays closed after tearDown disconnects it.
        c.setReconnectionAllowed(false);
        peer = new XMPPConnection(c);
        peer.connect();
        // The friend logs in with s.xmppPassword(friend) and resource "test".
        peer.login(friend, s.xmppPassword(friend), "test");
        Message m = new Message(u + "@" + s.service(), Message.Type.chat);
        // The clientid takes the next SEQ value, so it differs from every number handed out in the
        // run.
        m.setBody(new JSONObject().put("clientid", "acc" + SEQ.incrementAndGet()).put("msgType", "1")
                .put("fromName", "Qian").put("content", "还在吗").put("toJid", u).toString());
        peer.sendPacket(m);
        // main is reassigned above, so the lambda needs this effectively final copy.
        MainActivity again = main;
        // Waits up to 10 seconds for a view on the main screen to show "1"; on failure the message
        // lists the screen's texts.
        assertTrue(AppHost.texts(again).toString(), AppHost.until(() -> AppHost.texts(again).contains("1"), 10000));

        // the page asks for a new login
        bridge(main).appLogin();
        AppHost.idle();
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(AppHost.until(() -> !s.isOnline(u), 10000));
        assertEquals("", SPUtils.getString(app, "TOKEN", "x"));
        assertNull(alias());
    }

    @Test
    public void fingerprintUnlock() throws Exception {
        String u = user("Feng", "pw1");
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        // Hardware present and one enrolled finger, so the settings screen can turn unlock on.
        finger.setDefaultFingerprints(1);
        MainActivity main = mainScreen(u);
        bridge(main).setFinger();
        AppHost.idle();
        FingerSetActivity set = next(FingerSetActivity.class);
        // Ticking the box asks for a finger; authenticationSucceeds then turns unlock on.
        click(set, R.id.cb_finger);
        assertEquals("请验证指纹以开启", text(set, R.id.tv_finger_tip));
        finger.authenticationSucceeds();
        assertTrue(toast("指纹解锁已开启"));
        assertEquals("下次启动时需验证指纹", text(set, R.id.tv_finger_tip));

        // next start: the splash asks for the finger
        FuxingApplication.clearActivity();
        // With unlock on, the launch lands on FingerPrintAuthActivity instead of going to
        // MainActivity.
        FingerPrintAuthActivity auth = (FingerPrintAuthActivity) host.launch();
        assertEquals("请验证指纹", text(auth, R.id.tv_finger_hint));
        finger.authenticationFails();
        assertEquals("指纹不匹配，请再试一次", text(auth, R.id.tv_finger_hint));
        // A failed match only changes the hint; nothing starts within 500 ms.
        assertNull(host.awaitStarted(500));
        finger.authenticationSucceeds();
        next(MainActivity.class);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void backKeys() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_pwd);
        click(login, R.id.tv_login_findpwd);
        FindPwdActivity find = next(FindPwdActivity.class);
        // Back on the find screen finishes it alone, leaving login open.
        Ui.pressBack(find);
        assertTrue(find.isFinishing());
        assertFalse(login.isFinishing());
        // The first Back on a root screen only shows the exit toast; the second finishes it.
        Ui.pressBack(login);
        assertTrue(toast("再按一次退出程序"));
        assertFalse(login.isFinishing());
        Ui.pressBack(login);
        assertTrue(login.isFinishing());

        String u = user("Han", "pw1");
        MainActivity main = mainScreen(u);
        // Clears the login screen's identical toast so the wait below sees the main screen's own.
        ShadowToast.reset();
        Ui.pressBack(main);
        assertTrue(toast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        Ui.pressBack(main);
        assertTrue(main.isFinishing());
    }
}
