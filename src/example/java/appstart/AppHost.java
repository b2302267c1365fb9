package appstart;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.manager.ZSSettingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as a device and its user would do it: stand-in servers up, settings pointing the app
 * at them, the manifest's permissions granted, the LAUNCHER activity started, the main looper run, and every
 * activity the app starts followed. Everything else is the app's own code.
 */
public final class AppHost {
    public final List<Activity> screens = new ArrayList<>();
    public final StandIns servers;
    /** When set, each screen's class and visible texts are printed as the app leaves it or waits on it. */
    public boolean print;

    public AppHost() {
        servers = StandIns.get();
        pointAt(servers);
        freshProcess();
    }

    /**
     * Each Robolectric test has its own app, while static state stays from the test before it: FileProvider's cached
     * roots (of that test's storage), the activity stack, the update download's receiver and the double-start guard's
     * times. A new process (as on a device) starts with none.
     */
    private static void freshProcess() {
        FuxingApplication.clearActivity();
        FuxingApplication.downloadReceiver = null;
        for (String[] cache : new String[][]{{"android.support.v4.content.FileProvider", "sCache"},
                {"com.sybenex.fuxing.utils.ZYSYUtils", "lastClickTimes"}}) {
            try {
                java.lang.reflect.Field f = Class.forName(cache[0]).getDeclaredField(cache[1]);
                f.setAccessible(true);
                ((java.util.Map<?, ?>) f.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Writes the settings read by ZSCTIMSetting (IM hosts) and ZSSettingManager (REST API, web pages). */
    public static void pointAt(StandIns s) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ctim_setting", Context.MODE_PRIVATE).edit()
                .putString("xmpp_host", "127.0.0.1").putInt("xmpp_port", s.xmppPort())
                .putString("xmpp_service", s.service())
                .putString("main_server_url", s.httpUrl()).putString("biz_server_url", s.httpUrl()).commit();
        ZSSettingManager.EnvirInfo env = ZSSettingManager.getInstance().getEnvirInfo();
        env.SERVER_SCHEME = "http://";
        env.SERVER_HOST = "127.0.0.1";
        env.SERVER_PORT = String.valueOf(s.httpPort());
        env.WEB_SERVER_SCHEME = "http://";
        env.WEB_SERVER_HOST = "127.0.0.1";
        env.WEB_SERVER_PORT = String.valueOf(s.httpPort());
        ZSSettingManager.getInstance().setEnvirInfo(env);
    }

    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the manifest's LAUNCHER activity and follows the app until it waits for the user. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return open(main);
    }

    /** Opens the activity of an intent, then follows each activity it starts while the app runs on its own. */
    public Activity open(Intent intent) throws Exception {
        Activity current = start(intent);
        for (Intent next; (next = awaitStarted(5000)) != null; ) {
            report(current);
            current = start(next);
        }
        report(current);
        return current;
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        screens.add(activity);
        return activity;
    }

    /** Runs the main looper (and lets network threads answer) until an activity is started or quiet time passes. */
    public Intent awaitStarted(long quietMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void report(Activity activity) {
        if (print) {
            System.out.println("activity: " + activity.getClass().getName());
            for (String text : texts(activity)) {
                System.out.println("  " + text);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The texts a user sees: every shown TextView of the activity, then of a showing dialog. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
