/*
 * Drives the colleague circle and find tab end to end under Robolectric. Each test registers users
 * on the StandIns servers held by a fresh AppHost and has other users act by posting straight to
 * the circle handler. It then opens screens, clicks labelled views and checks both what the lists
 * show and what the handler returns. Because the tests open child activities themselves, each
 * finished child's result is handed back to its parent by hand through receiveResult. Waits poll
 * with AppHost.until and a timeout instead of sleeping.
 */
package com.sybenex.fuxing.jobs;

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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.find.CreateGuyCircleActivity;
import com.sybenex.fuxing.view.find.GuyCircleDetailActivity;
import com.sybenex.fuxing.view.find.PersonalEstablishActivity;
import com.sybenex.fuxing.view.find.PluginActivity;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import appstart.AppHost;
import standin.StandIns;

/** The colleague circle and the find tab, as a user does them; the other user's app is played by plain HTTP calls. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    /**
     * Static, so every user() call in the run gets a distinct number and therefore a distinct user
     * name and number string.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * The Robolectric application, used for shared preferences, intents and the permission and
     * popup shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        // A new host per test; its servers field is where the helpers add users, make friends and
        // check presence.
        host = new AppHost();
        s = host.servers;
        // Grants the manifest permissions up front; findTabEntriesAndBadge then denies CAMERA
        // itself to reach the request path.
        AppHost.grantManifestPermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Logs out only when an IM login happened, so a test that failed before openMain does not
        // try to end a session that never started.
        if (CTIMClient.getInstance().isLoggedInBefore()) {
            Peers.logOut(10000);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String user(String name) {
        // For example, the third call gives n = 3, the user "cir_ann3", the display name "Ann" and
        // the number string "1371000" followed by "0003"; the password "pw" is what openMain later
        // stores as imPwd.
        int n = SEQ.incrementAndGet();
        String u = "cir_" + name.toLowerCase() + n;
        s.addUser(u, name, String.format("1371000%04d", n), "pw");
        return u;
    }

    /** A returning user: the splash goes on to the main screen, which logs into IM. */
    private MainActivity openMain(String me) throws Exception {
        // Written before launching, so the app finds a non-first-run flag, a token and IM
        // credentials when it starts.
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", "t-" + me);
        SPUtils.saveString(app, "imUsername", me);
        SPUtils.saveString(app, "imPwd", "pw");
        MainActivity main = (MainActivity) host.launch();
        // The server must report the user online within 15000, or the test fails here.
        assertTrue(AppHost.until(() -> s.isOnline(me), 15000));
        return main;
    }

    /** What the other user's app sends to the circle handler, signed in as that user. */
    private String circle(String who, String... kv) throws Exception {
        // The kv arguments alternate key and value, as in "mode", "get_dsColleagueCircle_info";
        // the raw response text is returned.
        return Peers.post(s, who, "/handler/colleagueCircle_Handler.ashx", kv);
    }

    /**
     * Each picture is a 64x48 JPEG in Base64, joined by commas into imglist. For example, pictures
     * = 2 sends two strings and type "1", and pictures = 0 sends an empty list and type "2". The
     * new post's id is read from the first object of the returned JSON array.
     */
    private String publish(String who, String text, int pictures) throws Exception {
        List<String> pics = new ArrayList<>();
        for (int i = 0; i < pictures; i++) pics.add(Base64.getEncoder().encodeToString(jpeg(64, 48)));
        String type = pictures > 0 ? "1" : "2";
        return new JSONArray(circle(who, "mode", "upload_ColleagueCircle_image_new", "colleagueCircle_content", text,
                "colleagueCircle_type", type, "imglist", String.join(",", pics))).getJSONObject(0).getString("id");
    }

    /** A post as a user may see it (id "-1" when not). */
    private JSONObject postOf(String who, String id) throws Exception {
        // Reads the first entry of the "ds" array; tests compare its colleagueCircle_id with "-1"
        // to prove a post is deleted or hidden from that user.
        return new JSONObject(circle(who, "mode", "get_dsColleagueCircle_info", "colleagueCircle_id", id)).getJSONArray("ds").getJSONObject(0);
    }

    /**
     * A solid-colour bitmap compressed at quality 90; callers vary the size so files differ.
     */
    private static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    /** The device's picture library: files on external storage that the media provider lists. */
    private void gallery(int count) throws Exception {
        // Writes count JPEGs into DCIM with widths 400 + i, so count = 10 gives p0.jpg to p9.jpg
        // at widths 400 to 409.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            Files.write(f.toPath(), jpeg(400 + i, 300));
            paths.add(f.getPath());
        }
        // The provider answers any query on the "media" authority with one row per file, ignoring
        // the selection. Each row holds only the path, so the caller's projection must name
        // exactly one column or MatrixCursor.addRow throws.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String sel, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                for (String x : paths) c.addRow(new Object[]{x});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String sel, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String sel, String[] a) { return 0; }
        });
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    private static void back(Activity child, Activity parent, Intent started) {
        // The child must already be finishing; its shadow's result code and intent are delivered
        // to the parent against the intent that started it, and the looper is idled so the
        // parent's handling runs before the next step.
        assertTrue(child.isFinishing());
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
        AppHost.idle();
    }

    private static View root(Activity a) {
        // The decor view is the root that the label searches walk.
        return a.getWindow().getDecorView();
    }

    /** A feed or album row without its date. */
    private static String body(ListView list, int position) {
        // Rows come from Ui.rows with their texts joined by '|'. Everything up to the first '|' is
        // dropped, so "date|Bob：第一条" gives "Bob：第一条". A row with no '|' comes back whole, and a
        // missing position gives "", so polls keep waiting instead of throwing.
        List<String> rows = Ui.rows(list);
        return rows.size() <= position ? "" : rows.get(position).substring(rows.get(position).indexOf('|') + 1);
    }

    private static void clickRow(ListView list, int position) {
        // A fresh, unattached row view from the adapter is passed with id = position; the idle
        // lets the click's started activity be recorded.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void findTabEntriesAndBadge() throws Exception {
        // Bob is Ann's friend, so his post produces the push that shows Ann's badge.
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        MainActivity main = openMain(me);
        Ui.click(root(main), "发现");
        View badge = main.findViewById(R.id.view_badge);
        // No post exists yet, so the badge must start hidden.
        assertFalse(badge.isShown());
        publish(bob, "新动态", 0); // the handler pushes type "3" to Ann
        // Waits up to 10000 for the push to make the badge visible.
        assertTrue(AppHost.until(badge::isShown, 10000));

        Ui.click(root(main), "党建圈");
        Ui.started(host, PluginActivity.class);
        Ui.click(root(main), "组织生活");
        // The web entries are told apart only by the url extra, which must equal the RevivalAPI
        // constants.
        assertEquals(RevivalAPI.ORGANIZATION_LIFE, Ui.started(host, WebActivity.class).getStringExtra("url"));
        Ui.click(root(main), "通知公告");
        assertEquals(RevivalAPI.NOTICE_LIST, Ui.started(host, WebActivity.class).getStringExtra("url"));
        Ui.click(root(main), "我的相册");
        Ui.started(host, PersonalEstablishActivity.class);

        // Taken back after setUp's grant, so scanning must ask for the camera permission before
        // starting anything.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Ui.click(root(main), "扫一扫");
        // Nothing may start within 1000 while the permission is missing.
        assertNull(host.awaitStarted(1000));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // The grant is delivered straight to the activity instead of through a system dialog,
        // after which the scanner starts.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Ui.started(host, CaptureActivity.class);
    }

    @Test
    public void createPostWithPicturesAndRange() throws Exception {
        // Carol is not Ann's friend and serves at the end to prove the post is hidden from her.
        String me = user("Ann"), bob = user("Bob"), carol = user("Carol");
        s.makeFriends(me, bob);
        openMain(me);
        Activity feed = host.open(new Intent(app, PluginActivity.class));
        Ui.click(root(feed), "发布");
        Intent toCreate = Ui.started(host, CreateGuyCircleActivity.class);
        Activity create = host.open(toCreate);
        create.findViewById(R.id.tv_push).performClick();
        // Pushing with no text and no pictures only shows this toast.
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());

        Ui.click(root(create), "添加图片"); // camera: the camera app writes the photo where it is told
        Dialog chooser = ShadowDialog.getLatestDialog();
        Ui.click(chooser.getWindow().getDecorView(), "拍照");
        // The camera is started for a result. The test writes an 800x600 JPEG to the EXTRA_OUTPUT
        // uri and returns RESULT_OK with no data, so the screen must read the photo from the uri
        // it gave.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream o = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            o.write(jpeg(800, 600));
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle();

        // One picture came from the camera and the limit is nine, so eight remain; the ten files
        // make the limit reachable.
        gallery(10); // album: room left for 8
        Ui.click(root(create), "添加图片");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent toAlbum = Ui.started(host, com.sybenex.fuxing.imgselect.PicMultiSelectActivity.class);
        Activity album = host.open(toAlbum);
        GridView pictures = album.findViewById(R.id.gv_pictures);
        // Nine taps where eight fit: the ninth must be refused with the limit toast, leaving the
        // button label at 8/8.
        for (int i = 0; i < 9; i++) pictures.performItemClick(null, i, i);
        assertEquals("最多选择8张图片", ShadowToast.getTextOfLatestToast());
        Ui.click(root(album), "完成(8/8)");
        back(album, create, toAlbum);
        GridView grid = create.findViewById(R.id.gv_images);
        // 1 camera picture + 8 from the album = 9, the limit, so the grid has no add cell and a
        // further add is refused.
        assertEquals(9, grid.getAdapter().getCount()); // nine pictures, no "add" cell
        Ui.click(root(create), "添加图片");
        assertEquals("最多9张", ShadowToast.getTextOfLatestToast());

        // The third cell's image opens the preview at index 2, shown as "3/9".
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_add).performClick(); // preview the third
        Intent toPreview = Ui.started(host, com.sybenex.fuxing.view.find.ImageShowActivity.class);
        Activity preview = host.open(toPreview);
        assertTrue(AppHost.texts(preview).contains("3/9"));
        ViewGroup pages = preview.findViewById(R.id.view_pager);
        // The pager holds the shown page and one page on each side, so three children both before
        // and after the delete.
        assertEquals(3, pages.getChildCount()); // the shown picture and its neighbours
        Ui.click(root(preview), "删除");
        assertTrue(AppHost.texts(preview).contains("3/8"));
        assertEquals(3, pages.getChildCount()); // the deleted picture's page is gone
        preview.findViewById(R.id.iv_back).performClick();
        back(preview, create, toPreview);
        // 8 pictures plus the add cell that returns below the limit = 9.
        assertEquals(9, create.<GridView>findViewById(R.id.gv_images).getAdapter().getCount()); // 8 + "add"

        Ui.click(root(create), "谁可以看");
        Intent toRange = Ui.started(host, com.sybenex.fuxing.view.find.GuyCircleRangeSlctActivity.class);
        Activity range = host.open(toRange);
        Ui.click(root(range), "部分可见");
        // The label list loads after choosing partial visibility, so the test waits for the label
        // text.
        assertTrue(AppHost.until(() -> Ui.find(root(range), "我的好友") != null, 2000));
        View label = Ui.find(root(range), "我的好友");
        while (!(label.getParent() instanceof GridView)) label = (View) label.getParent();
        ((GridView) label.getParent()).performItemClick(label, 0, 0);
        Ui.click(root(range), "完成");
        back(range, create, toRange);
        assertTrue(AppHost.texts(create).contains("我的好友"));

        ((TextView) create.findViewById(R.id.ed_content)).setText("八张图给好友看");
        create.findViewById(R.id.tv_push).performClick();
        // Up to 20000 to upload eight pictures and finish.
        assertTrue(AppHost.until(create::isFinishing, 20000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        back(create, feed, toCreate);
        ListView list = feed.findViewById(R.id.lv_circle);
        // The feed row reads author, text and picture count, e.g. "Ann：八张图给好友看|共8张".
        assertTrue(AppHost.until(() -> body(list, 0).equals("Ann：八张图给好友看|共8张"), 5000));

        // The adapter item carries the server id needed to query the post as other users.
        OnelineInfo mine = (OnelineInfo) list.getAdapter().getItem(0); // a friend sees it with its pictures, others do not
        JSONObject seen = postOf(bob, mine.getColleagueCircle_id());
        assertEquals("八张图给好友看", seen.getString("colleagueCircle_content"));
        assertEquals(8, seen.getJSONArray("imageList").length());
        // Carol is no friend, so the handler returns the "-1" placeholder.
        assertEquals("-1", postOf(carol, mine.getColleagueCircle_id()).getString("colleagueCircle_id"));
    }

    @Test
    public void publishWithoutNickname() throws Exception {
        // Built by hand because user() always supplies a name; here the name is null.
        int n = SEQ.incrementAndGet();
        String me = "cir_nameless" + n;
        s.addUser(me, null, String.format("1371000%04d", n), "pw"); // an account that has no name yet
        openMain(me);
        Activity create = host.open(new Intent(app, CreateGuyCircleActivity.class));
        ((TextView) create.findViewById(R.id.ed_content)).setText("没有名字");
        create.findViewById(R.id.tv_push).performClick();
        // Publishing is refused with this toast, and no dialog may be left showing.
        assertTrue(AppHost.until(() -> "请先登录之后再进行分享".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedNewestFirstOpensPostsAndRefreshes() throws Exception {
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        // Both posts, Bob's like and his reply exist before Ann logs in, so the first load shows
        // them all.
        publish(bob, "第一条", 0);
        String second = publish(bob, "第二条", 2);
        circle(bob, "mode", "update_colleagueCircle_click", "colleagueCircle_id", second);
        circle(bob, "mode", "insert_colleagueCircle_reply", "colleagueCircle_id", second, "replyContent", "沙发");
        MainActivity main = openMain(me);
        Ui.click(root(main), "发现");
        Ui.click(root(main), "党建圈");
        Activity feed = host.open(Ui.started(host, PluginActivity.class));
        ListView list = feed.findViewById(R.id.lv_circle);
        // Newest first: the second post, then a likes line and a reply line, separated by
        // newlines.
        assertTrue(AppHost.until(() -> body(list, 0).equals("Bob：第二条|共2张\n赞：Bob\nBob：沙发"), 5000));
        assertEquals("Bob：第一条", body(list, 1));

        clickRow(list, 1);
        // The detail screen receives the clicked post as a serializable OnelineInfo extra.
        OnelineInfo opened = (OnelineInfo) Ui.started(host, GuyCircleDetailActivity.class).getSerializableExtra("onelineInfo");
        assertEquals("第一条", opened.getColleagueCircle_content());

        Ui.click(root(feed), "发布");
        Intent toCreate = Ui.started(host, CreateGuyCircleActivity.class);
        Activity create = host.open(toCreate);
        ((TextView) create.findViewById(R.id.ed_content)).setText("我的动态");
        create.findViewById(R.id.tv_push).performClick();
        assertTrue(AppHost.until(create::isFinishing, 10000));
        back(create, feed, toCreate);
        // Ann's new post goes to the top after the result returns.
        assertTrue(AppHost.until(() -> body(list, 0).equals("Ann：我的动态"), 5000));

        clickRow(list, 0);
        Intent toDetail = Ui.started(host, GuyCircleDetailActivity.class);
        String mine = ((OnelineInfo) toDetail.getSerializableExtra("onelineInfo")).getColleagueCircle_id();
        Activity detail = host.open(toDetail);
        Ui.click(root(detail), "删除");
        assertTrue(AppHost.until(detail::isFinishing, 5000));
        back(detail, feed, toDetail);
        // After deleting, Bob's post is top again and the handler no longer returns Ann's.
        assertEquals("Bob：第二条|共2张\n赞：Bob\nBob：沙发", body(list, 0));
        assertEquals("-1", postOf(bob, mine).getString("colleagueCircle_id"));
    }

    @Test
    public void postLikeReplyDeleteVisibilityAndPictures() throws Exception {
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        // Ann's own post, with three pictures and Bob's reply added before she logs in.
        String id = publish(me, "三张图", 3);
        circle(bob, "mode", "insert_colleagueCircle_reply", "colleagueCircle_id", id, "replyContent", "好看");
        openMain(me);
        Activity feed = host.open(new Intent(app, PluginActivity.class));
        ListView list = feed.findViewById(R.id.lv_circle);
        assertTrue(AppHost.until(() -> body(list, 0).equals("Ann：三张图|共3张\nBob：好看"), 5000));
        clickRow(list, 0);
        Intent toDetail = Ui.started(host, GuyCircleDetailActivity.class);
        // The "w" extra is present for her own post.
        assertNotNull(toDetail.getSerializableExtra("w")); // my own post: its visibility can be changed
        Activity detail = host.open(toDetail);
        TextView raises = detail.findViewById(R.id.tv_raises);
        ListView replies = detail.findViewById(R.id.lv_dicus);

        // The reply icon opens a popup whose first choice toggles the like; the raises text lists
        // likers.
        detail.findViewById(R.id.iv_reply).performClick(); // like, then unlike
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "赞");
        assertTrue(AppHost.until(() -> "Ann".equals(raises.getText().toString()), 5000));
        // "menber_name" is the key as the handler spells it.
        assertEquals("Ann", postOf(bob, id).getJSONArray("clickList").getJSONObject(0).getString("menber_name"));
        detail.findViewById(R.id.iv_reply).performClick();
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "取消赞");
        // With no likers left the raises view hides and the stored clickList is empty.
        assertTrue(AppHost.until(() -> !raises.isShown(), 5000));
        assertEquals(0, postOf(bob, id).getJSONArray("clickList").length());

        detail.findViewById(R.id.iv_reply).performClick(); // reply to the post
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "评论");
        reply(detail, "谢谢大家");
        // Clicking Bob's reply row opens the reply screen aimed at Bob.
        clickRow(replies, 0); // reply to Bob
        reply(detail, "谢谢Bob");
        // With times stripped: Bob's reply, Ann's reply to the post, then Ann's reply to Bob; the
        // third stored reply's topeopleid names Bob.
        assertEquals(List.of("Bob|好看", "Ann|谢谢大家", "Ann| 回复 |Bob|谢谢Bob"), strip(Ui.rows(replies)));
        JSONArray stored = postOf(bob, id).getJSONArray("replyList");
        assertEquals(3, stored.length());
        assertEquals(bob, stored.getJSONObject(2).getString("topeopleid"));

        // Idling lays out the list so getChildAt(1) is Ann's first reply.
        AppHost.idle();
        replies.getChildAt(1).performLongClick(); // delete my reply
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "删除");
        // Deleting it leaves two rows here and two stored replies.
        assertTrue(AppHost.until(() -> replies.getAdapter().getCount() == 2, 5000));
        assertEquals(2, postOf(bob, id).getJSONArray("replyList").length());

        Ui.click(root(detail), "修改"); // who sees it: scroll the wheel down to the last choice
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        com.sybenex.fuxing.im.widget.WheelView wheel = find(wheelDialog.getWindow().getDecorView(), com.sybenex.fuxing.im.widget.WheelView.class);
        AppHost.idle();
        // Scrolls by two item heights, measured from the first item, to reach the third and last
        // choice.
        wheel.scrollTo(0, 2 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        Ui.click(wheelDialog.getWindow().getDecorView(), "OK");
        assertTrue(AppHost.until(() -> AppHost.texts(detail).contains("我的好友"), 5000));
        // The handler stores the new range under LabelName.
        assertEquals("我的好友", postOf(bob, id).getString("LabelName"));

        GridView pictures = detail.findViewById(R.id.gv_images); // open the second picture
        // The second picture opens the pager at "2/3"; the texts are the failure message.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        Activity shower = host.open(Ui.started(host, com.sybenex.fuxing.im.activity.PagerImageShower.class));
        assertTrue(AppHost.texts(shower).toString(), AppHost.texts(shower).contains("2/3"));
    }

    @Test
    public void unlikeBetweenOtherLikers() throws Exception {
        String me = user("Ann"), bob = user("Bob"), carol = user("Carol");
        String id = publish(bob, "点个赞", 0);
        // Likes in the order Bob, Ann, Carol; raises joins likers in that order with commas.
        for (String u : List.of(bob, me, carol)) circle(u, "mode", "update_colleagueCircle_click", "colleagueCircle_id", id);
        openMain(me);
        Activity feed = host.open(new Intent(app, PluginActivity.class));
        ListView list = feed.findViewById(R.id.lv_circle);
        assertTrue(AppHost.until(() -> body(list, 0).startsWith("Bob：点个赞"), 5000));
        clickRow(list, 0);
        Activity detail = host.open(Ui.started(host, GuyCircleDetailActivity.class));
        TextView raises = detail.findViewById(R.id.tv_raises);
        assertEquals("Bob,Ann,Carol", raises.getText().toString());
        detail.findViewById(R.id.iv_reply).performClick();
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "取消赞");
        assertTrue(AppHost.until(() -> !raises.getText().toString().contains("Ann"), 5000));
        // Unliking drops only Ann, keeping the others' order.
        assertEquals("Bob,Carol", raises.getText().toString());
    }

    /** In the reply screen: type, send, and hand the result back to the post. */
    private void reply(Activity detail, String text) throws Exception {
        // The detail screen must already have started the reply screen; the result is then handed
        // back to it.
        Intent toReply = Ui.started(host, com.sybenex.fuxing.im.activity.GuyCirclrReplyActivity.class);
        Activity reply = host.open(toReply);
        ((TextView) reply.findViewById(R.id.ed_reply)).setText(text);
        Ui.click(root(reply), "发送");
        assertTrue(AppHost.until(reply::isFinishing, 5000));
        back(reply, detail, toReply);
    }

    /** Rows without their time (the last text). */
    private static List<String> strip(List<String> rows) {
        List<String> out = new ArrayList<>();
        // Cuts at the last '|', so "Bob|好看|time" gives "Bob|好看"; every row must hold a '|', since
        // lastIndexOf returning -1 makes substring throw.
        for (String r : rows) out.add(r.substring(0, r.lastIndexOf('|')));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children: returns the first match, the root itself if it
        // matches, or null when none does.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void albumsMineFriendsAndEmpty() throws Exception {
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        // Bob gets two posts and Ann one, so the friend album shows two rows and her own album
        // one.
        publish(bob, "Bob的旅行", 2);
        publish(bob, "Bob的日常", 0);
        publish(me, "我唯一的动态", 0);
        openMain(me);
        Intent profile = new Intent(app, com.sybenex.fuxing.im.activity.PersonInfoActivity.class);
        // tojid is the user name plus "@" and the service; toname is the name shown.
        Activity person = host.open(profile.putExtra("tojid", bob + "@" + s.service()).putExtra("toname", "Bob"));
        Ui.click(root(person), "相册");
        Activity friends = host.open(Ui.started(host, PersonalEstablishActivity.class));
        ListView list = friends.findViewById(R.id.lv_personal_establish);
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 2, 5000));
        assertTrue(AppHost.texts(friends).containsAll(List.of("好友相册", "Bob")));
        // Newest first: the text-only post, then the one with two pictures.
        assertTrue(Ui.rows(list).get(0).endsWith("|Bob的日常"));
        assertTrue(Ui.rows(list).get(1).endsWith("|Bob的旅行|共2张"));

        Activity mine = host.open(new Intent(app, PersonalEstablishActivity.class));
        ListView myList = mine.findViewById(R.id.lv_personal_establish);
        assertTrue(AppHost.until(() -> Ui.rows(myList).size() == 1, 5000));
        // Ann's own album is reached with no extras and shows the messages entry.
        assertTrue(AppHost.texts(mine).containsAll(List.of("我的相册", "Ann", "消息")));
        clickRow(myList, 0); // delete the only post: the album is empty again
        Activity detail = host.open(Ui.started(host, GuyCircleDetailActivity.class));
        Ui.click(root(detail), "删除");
        assertTrue(AppHost.until(detail::isFinishing, 5000));
        // Pausing and resuming the album is expected to reload it, which shows the empty layout in
        // place of the list.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(mine);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(mine);
        assertTrue(AppHost.until(() -> mine.findViewById(R.id.layout_empty).isShown(), 5000));
        assertFalse(myList.isShown());
    }

    @Test
    public void circleMessagesPagedAndOpenPost() throws Exception {
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        String id = publish(me, "求点评", 0);
        openMain(me);
        // One like and twenty replies make 21 messages for the feed's banner.
        circle(bob, "mode", "update_colleagueCircle_click", "colleagueCircle_id", id);
        for (int i = 1; i <= 20; i++) circle(bob, "mode", "insert_colleagueCircle_reply", "colleagueCircle_id", id, "replyContent", "评" + i);
        Activity feed = host.open(new Intent(app, PluginActivity.class));
        assertTrue(AppHost.until(() -> AppHost.texts(feed).contains("21条新消息"), 10000));

        Activity album = host.open(new Intent(app, PersonalEstablishActivity.class)); // all of them, page by page
        Ui.click(root(album), "消息");
        Activity msgs = host.open(Ui.started(host, com.sybenex.fuxing.view.find.GuyCircleMsgActivity.class));
        ListView list = msgs.findViewById(R.id.lv_guycircle_msg);
        // All 21 are reached by paging, newest reply first.
        assertEquals(21, scrollToEnd(list));
        assertTrue(Ui.rows(list).get(0), Ui.rows(list).get(0).startsWith("Bob|评20|"));

        circle(bob, "mode", "insert_colleagueCircle_reply", "colleagueCircle_id", id, "replyContent", "新的一条");
        // After the earlier messages were viewed, one new reply makes the banner read one message.
        assertTrue(AppHost.until(() -> AppHost.texts(feed).contains("1条新消息"), 10000)); // only the new one, then the earlier ones
        Ui.click(root(feed), "1条新消息");
        Activity news = host.open(Ui.started(host, com.sybenex.fuxing.view.find.GuyCircleMsgActivity.class));
        ListView newsList = news.findViewById(R.id.lv_guycircle_msg);
        // Opened from the banner, only the new message shows before asking for earlier ones.
        assertEquals(1, shown(newsList));
        assertTrue(Ui.rows(newsList).get(0), Ui.rows(newsList).get(0).startsWith("Bob|新的一条|"));
        String base = Constant.GUY_CIRCLE_BASE; // the network is down for the first try, back for the retry
        // Port 1 on the local host is used for the first request, which must fail. The finally
        // restores the static field so the retry and later tests reach the real handler.
        Constant.GUY_CIRCLE_BASE = "http://127.0.0.1:1/handler/colleagueCircle_Handler.ashx";
        try {
            Ui.click(root(news), "查看更早的消息...");
            assertTrue(AppHost.until(() -> Ui.find(root(news), "加载失败，点击重试") != null, 10000));
        } finally {
            Constant.GUY_CIRCLE_BASE = base;
        }
        Ui.click(root(news), "加载失败，点击重试");
        // 1 new message + 21 earlier = 22 after retrying and paging.
        assertEquals(22, scrollToEnd(newsList));

        // The last row, position 21, is the oldest message, Bob's like; it opens the post with all
        // 21 replies.
        clickRow(newsList, 21); // the like opens its post
        OnelineInfo post = (OnelineInfo) Ui.started(host, GuyCircleDetailActivity.class).getSerializableExtra("onelineInfo");
        assertEquals("求点评", post.getColleagueCircle_content());
        assertEquals(21, post.getReplyList().size());
    }

    /** Scrolls to the end of the list, as often as more rows come; the rows then shown. */
    private static int scrollToEnd(ListView list) throws Exception {
        // Selecting the last row is what asks for the next page. The loop ends when a selection
        // adds nothing, e.g. 10 shown, selected, 20, again, 21, again 21, returning 21.
        int n;
        do {
            n = settle(list);
            list.setSelection(list.getAdapter().getCount() - 1);
        } while (settle(list) != n);
        return n;
    }

    /** Waits until the list has stopped loading; its rows. */
    private static int settle(ListView list) throws Exception {
        // Each pass gives the count up to 1500 to change and ignores until's result, since a
        // timeout is the normal way out. Another pass follows only when the count moved meanwhile.
        int n;
        do {
            n = shown(list);
            final int was = n;
            AppHost.until(() -> shown(list) != was, 1500);
        } while (shown(list) != n);
        return n;
    }

    private static int shown(ListView list) {
        // Footer rows, such as a load-more row, are not counted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
