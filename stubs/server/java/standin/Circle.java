// Stand-in for the colleague-circle handler (B + "/handler/colleagueCircle_Handler.ashx", by "mode") and
// M + "/getAuthList.partner": posts with base64 pictures served back under IMAGE_PREFIX (/circle/...), replies,
// likes, visibility, the "replies and likes" messages, and the type "3" push when a post, reply or like concerns a user.
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns.User;
import standin.Web.Req;

import static standin.Web.o;
import static standin.Web.str;

final class Circle {
    /** Visibility ids: 1 everyone, 2 only the author, FRIENDS the author's friends (a label). */
    private static final String ALL = "1", SELF = "2", FRIENDS = "100";
    private final StandIns s;
    private final List<Post> posts = new ArrayList<>(); // oldest first; guarded by s
    private final List<JsonObject> notes = new ArrayList<>(); // replies and likes, with "to"; guarded by s

    private static final class Post {
        String id, content, authority, people, peopleName, addtime, type;
        final List<String[]> images = new ArrayList<>(); // {id, small path, big path}
        final List<JsonObject> replies = new ArrayList<>();
        final Map<String, String> clicks = new LinkedHashMap<>();
    }

    private Circle(StandIns s) {
        this.s = s;
    }

    static Circle routes(StandIns s, Web w) {
        Circle c = new Circle(s);
        w.on("/handler/colleagueCircle_Handler.ashx", c::handle);
        w.on("/getAuthList.partner", c::authList);
        return c;
    }

    /** Picture paths of a person's posts, newest first. */
    List<String> pictures(String people) {
        List<String> out = new ArrayList<>();
        synchronized (s) {
            for (Post p : posts) if (p.people.equals(people)) for (String[] i : p.images) out.add(0, i[1]);
        }
        return out;
    }

    private Object handle(Req r) {
        User me = s.signedIn(r);
        String mode = r.p("mode", "");
        List<String[]> pushes = new ArrayList<>(); // {to, return_type, post id}
        Object reply;
        synchronized (s) {
            switch (mode) {
                case "upload_ColleagueCircle_image_new": reply = create(me, r, pushes); break;
                case "get_dsColleagueCircle_info": reply = list(me, r); break;
                case "get_colleaguecircle_reply_click_info": reply = notes(me, r); break;
                case "insert_colleagueCircle_reply": reply = reply(me, r, pushes); break;
                case "update_colleagueCircle_click": reply = click(me, r, pushes); break;
                case "update_colleaguecircle": reply = visibility(me, r); break;
                case "delete_colleagueCircle": reply = delete(me, r); break;
                case "delete_colleagueCircle_reply": reply = deleteReply(me, r); break;
                default: reply = ds(o("id", "-1", "msg", "未知的mode"));
            }
        }
        for (String[] p : pushes) {
            s.push(p[0], o("type", "3", "content", o("return_type", p[1], "colleagueCircle_id", p[2], "sent_peopleid", me.username).toString()));
        }
        return reply;
    }

    private static String ds(JsonObject row) {
        return o("ds", List.of(row)).toString();
    }

    private Post post(Req r) {
        for (Post p : posts) if (p.id.equals(r.p("colleagueCircle_id"))) return p;
        return null;
    }

    private boolean visible(Post p, String viewer) {
        if (p.people.equals(viewer)) return true;
        if (FRIENDS.equals(p.authority)) return s.friendsOf(p.people).contains(viewer);
        return !SELF.equals(p.authority);
    }

    private static String label(String authority) {
        return SELF.equals(authority) ? "仅自己可见" : FRIENDS.equals(authority) ? "我的好友" : "所有人可见";
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private Object create(User me, Req r, List<String[]> pushes) {
        Post p = new Post();
        p.id = String.valueOf(s.ids.incrementAndGet());
        p.content = r.p("colleagueCircle_content", " ");
        p.authority = "1".equals(r.p("islabel")) ? FRIENDS : r.p("colleagueCircle_authority_id", ALL);
        p.people = me.username;
        p.peopleName = r.p("colleagueCircle_peoplename", me.name);
        p.addtime = now("yyyy-MM-dd HH:mm:ss.SSS");
        p.type = r.p("colleagueCircle_type", "2");
        String[] big = r.p("imglist", "").split(","), small = r.p("imgsmalllist", "").split(",");
        for (int i = 0; i < big.length; i++) {
            if (big[i].trim().isEmpty()) continue;
            String path = "/circle/" + p.id + "_" + i;
            s.blobs.put(path + ".jpg", Base64.getMimeDecoder().decode(big[i]));
            s.blobs.put(path + "_s.jpg", Base64.getMimeDecoder().decode(i < small.length ? small[i] : big[i]));
            p.images.add(new String[]{p.id + "_" + i, path + "_s.jpg", path + ".jpg"});
        }
        posts.add(p);
        for (String u : s.users.keySet()) if (!u.equals(me.username) && visible(p, u)) pushes.add(new String[]{u, "1", p.id});
        return Web.el(List.of(o("id", p.id, "msg", "发布成功"))).toString();
    }

    /** By id; or one person's album (is_team=single); or the feed the viewer may see. Newest first. */
    private Object list(User me, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String id = r.p("colleagueCircle_id"), people = r.p("peopleid", me.username).toLowerCase();
        boolean single = "single".equals(r.p("is_team"));
        for (Post p : posts) {
            if (visible(p, me.username) && (id != null ? p.id.equals(id) : !single || p.people.equals(people))) {
                out.add(0, json(p, me.username, r));
            }
        }
        int from = Math.max(0, r.i("start_info", 0)), size = Math.max(1, r.i("pageSize_info", 10));
        out = new ArrayList<>(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
        if (out.isEmpty()) out.add(o("colleagueCircle_id", "-1"));
        return o("ds", out).toString();
    }

    private JsonObject json(Post p, String viewer, Req r) {
        List<JsonObject> images = new ArrayList<>(), clicks = new ArrayList<>();
        for (String[] i : p.images) {
            images.add(o("colleagueCircle_image_id", i[0], "colleagueCircle_imagesmall_url", i[1], "colleagueCircle_bigimage_url", i[2]));
        }
        p.clicks.forEach((id, name) -> clicks.add(o("colleagueCircle_click_id", p.id + "_" + id, "menber_id", id, "menber_name", name)));
        int from = Math.max(0, r.i("start_reply", 0)), size = Math.max(0, r.i("pageSize_reply", 1000));
        List<JsonObject> replies = p.replies.subList(Math.min(from, p.replies.size()), Math.min(from + size, p.replies.size()));
        return o("colleagueCircle_id", p.id, "colleagueCircle_content", p.content, "colleagueCircle_authority_id", p.authority,
                "LabelName", label(p.authority), "colleagueCircle_location", "", "colleagueCircle_peopleid", p.people,
                "colleagueCircle_peoplename", p.peopleName, "colleagueCircle_addtime", p.addtime, "colleagueCircle_type", p.type,
                "is_top", "0", "click", p.clicks.containsKey(viewer) ? "0" : "1", "shareurl", "", "shareposter", "",
                "sharetitle", "", "imageList", images, "replyList", new ArrayList<>(replies), "clickList", clicks);
    }

    /** Replies and likes that concern me (on my posts, or replies to me), newest first. */
    private Object notes(User me, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notes) if (me.username.equals(str(n, "to"))) out.add(0, n);
        int from = Math.max(0, r.i("start", 0)), size = Math.max(1, r.i("pageSize", 10));
        out = new ArrayList<>(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
        if (out.isEmpty()) out.add(o("id", "-1", "msg", "暂无新消息"));
        return o("ds", out).toString();
    }

    private void note(Post p, User me, String to, String kind, String text, List<String[]> pushes) {
        if (to == null || to.equals(me.username) || !s.users.containsKey(to)) return;
        notes.add(o("id", String.valueOf(s.ids.incrementAndGet()), "msg", "", "colleaguecircle_id", p.id, "sent_people_id", me.username,
                "sent_people_name", me.name, "reply_click_type", kind, "type", kind, "replyContent", text,
                "colleagueCircle_content", p.content, "colleagueCircle_type", p.type,
                "im_colleaguecircle_image", p.images.isEmpty() ? "" : p.images.get(0)[1], "replytime", now("yyyy-MM-dd HH:mm"), "to", to));
        pushes.add(new String[]{to, "2", p.id});
    }

    private Object reply(User me, Req r, List<String[]> pushes) {
        Post p = post(r);
        if (p == null || !visible(p, me.username)) return ds(o("id", "-1", "colleagueCircle_reply_id", "-1", "msg", "该伙伴圈已被删除"));
        String id = String.valueOf(s.ids.incrementAndGet()), to = r.p("topeopleid"), text = r.p("replyContent", "");
        p.replies.add(o("colleagueCircle_reply_id", id, "frompeopleid", me.username, "frompeoplename", me.name,
                "topeopleid", to == null ? "all" : to, "topeoplename", r.p("topeoplename", "all"), "replyContent", text,
                "replytime", now("yyyy-MM-dd HH:mm")));
        note(p, me, p.people, "1", text, pushes);
        if (to != null && !to.equals(p.people)) note(p, me, to.toLowerCase(), "1", text, pushes);
        return ds(o("id", id, "colleagueCircle_reply_id", id, "msg", "回复成功"));
    }

    private Object click(User me, Req r, List<String[]> pushes) {
        Post p = post(r);
        if (p == null || !visible(p, me.username)) return ds(o("id", "-1", "msg", "该伙伴圈已被删除"));
        boolean liked = p.clicks.remove(me.username) == null;
        if (liked) {
            p.clicks.put(me.username, me.name);
            note(p, me, p.people, "2", "", pushes);
        }
        return ds(o("id", p.id, "msg", liked ? "点赞成功" : "已取消", "click", liked ? "0" : "1"));
    }

    private Object visibility(User me, Req r) {
        Post p = post(r);
        if (p == null || !p.people.equals(me.username)) return ds(o("id", "-1", "msg", "只能修改自己的伙伴圈"));
        p.authority = r.p("colleagueCircle_authority_id", ALL);
        return ds(o("id", p.id, "msg", "修改成功"));
    }

    private Object delete(User me, Req r) {
        Post p = post(r);
        if (p == null || !p.people.equals(me.username)) return ds(o("id", "-1", "msg", "只能删除自己的伙伴圈"));
        posts.remove(p);
        return ds(o("id", p.id, "msg", "删除成功"));
    }

    private Object deleteReply(User me, Req r) {
        String id = r.p("colleagueCircle_reply_id", "");
        for (Post p : posts) {
            p.replies.removeIf(x -> id.equals(str(x, "colleagueCircle_reply_id")) && me.username.equals(str(x, "frompeopleid")));
        }
        return ds(o("id", id, "msg", "删除成功"));
    }

    /** The visibility choices: "All" (dropped by the app), the types, and the label of my friends (empty type). */
    private Object authList(Req r) {
        User me = s.signedIn(r);
        List<String> names = new ArrayList<>();
        List<String> members;
        synchronized (s) {
            members = new ArrayList<>(s.friendsOf(me.username));
            for (String m : members) names.add(s.users.get(m).name);
        }
        String time = now("yyyy-MM-dd HH:mm:ss");
        List<JsonObject> data = List.of(
                o("Id", 1, "Creater", "", "CreateTime", time, "LabelName", label(ALL), "Type", "All"),
                o("Id", 2, "Creater", "", "CreateTime", time, "LabelName", label(SELF), "Type", "Self"),
                o("Id", 3, "Creater", "", "CreateTime", time, "LabelName", "部分可见", "Type", "Label"),
                o("Id", 100, "Creater", me.username, "CreateTime", time, "LabelName", label(FRIENDS), "Type", "",
                        "Members", String.join(",", members), "MembersNum", members.size(),
                        "MemberNicknames", String.join(",", names), "SpecialMembers", ""));
        return o("code", "0", "msg", "", "data", data).toString();
    }
}
