package com.sybenex.fuxing.view;

import android.app.Activity;
import android.content.Context;

import com.sybenex.fuxing.fingerauth.FingerPrintAuthActivity;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import appstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash's routes, from the LAUNCHER as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRoutesTest {
    private AppHost host;
    private Context app;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        AppHost.grantManifestPermissions();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunShowsTheGuide() throws Exception {
        assertEquals(FirstGuideActivity.class, host.launch().getClass());
    }

    @Test
    public void noTokenGoesToLogin() throws Exception {
        SPUtils.saveBoolean(app, "is_first", false);
        assertEquals(LoginActivity.class, host.launch().getClass());
    }

    @Test
    public void storedTokenGoesToMainWithFourTabs() throws Exception {
        host.servers.addUser("route_u1", "路线一", "13900000001", "pw1");
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", "t-route");
        SPUtils.saveString(app, "imUsername", "route_u1");
        SPUtils.saveString(app, "imPwd", "pw1");
        Activity main = host.launch();
        assertEquals(MainActivity.class, main.getClass());
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("首页", "消息", "发现", "我的")));
    }

    @Test
    public void fingerprintSetGoesToFingerprintScreen() throws Exception {
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", "t-route");
        SPUtils.saveBoolean(app, "ISFINGER", true);
        assertEquals(FingerPrintAuthActivity.class, host.launch().getClass());
    }
}
