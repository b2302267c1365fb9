// Stand-in for the IM HTTP API (the com.dralero.ctimsdkshort.constants.Constant paths): SDK init, logout, friends and
// requests, person search, org, offline messages and their ack, chat and group history, groups, upload, avatars.
// Friend and group changes reach the other users as pushes (type "10" contacts, "8" groups, "6" avatars).
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandIns.Group;
import standin.StandIns.User;
import standin.Web.Req;

import static standin.Web.o;
import static standin.Web.str;

final class ImApi {
    private final StandIns s;

    private ImApi(StandIns s) {
        this.s = s;
    }

    static void routes(StandIns s, Web w) {
        ImApi a = new ImApi(s);
        w.on("/ctim/initSdk.do", a::init);
        w.on("/ctim/logout.do", r -> ok(a.me(r).username + " 已退出"));
        w.on("/ctim/friend.do", a::friend);
        w.on("/ctim/search.do", a::search);
        w.on("/ctim/org.do", a::org);
        w.on("/ctim/offline.do", a::offline);
        w.on("/ctim/offlineAck.do", a::offlineAck);
        w.on("/ctim/chatHistory.do", a::chatHistory);
        w.on("/ctim/groupHistory.do", a::groupHistory);
        w.on("/ctim/group/create.do", a::createGroup);
        w.on("/ctim/group/list.do", a::groupList);
        w.on("/ctim/group/members.do", a::members);
        w.on("/ctim/group/invite.do", a::invite);
        w.on("/ctim/group/kick.do", a::kick);
        w.on("/ctim/group/rename.do", a::rename);
        w.on("/ctim/group/notice.do", a::notice);
        w.on("/ctim/group/delete.do", a::deleteGroup);
        w.on("/ctim/upload.do", a::upload);
        w.on("/avataruploadAuth.image", a::avatarUpload);
        w.on("/avatarbrocast.do", a::avatarBroadcast);
        w.onPrefix("/avatar/", a::avatar);
    }

    static String ok(String msg) {
        return o("code", "0", "msg", msg).toString();
    }

    static String fail(String msg) {
        return o("code", "-1", "msg", msg).toString();
    }

    User me(Req r) {
        return s.signedIn(r);
    }

    private Object init(Req r) {
        String account = r.p("account", "");
        if (!StandIns.APP_ID.equals(r.p("appid"))
                || !StandIns.hex("MD5", (account + StandIns.APP_KEY).getBytes(StandardCharsets.UTF_8)).equals(r.p("secret"))) {
            return fail("应用校验失败");
        }
        User u;
        synchronized (s) {
            u = s.users.get(account.toLowerCase());
        }
        if (u == null) return fail("账号不存在");
        return o("code", "0", "msg", "ok", "username", u.username, "plainPassword", u.xmppPassword, "keyCode", u.keyCode,
                "name", u.name, "deptId", "0", "helper", "", "maxupload", "10485760", "tag", "android");
    }

    // ---- friends

    private Object friend(Req r) {
        User me = me(r);
        String action = r.p("action", "");
        if ("ask".equals(action)) return ask(me, r);
        if ("recive".equals(action)) return answer(me, r);
        List<JsonObject> data = new ArrayList<>();
        synchronized (s) {
            if ("delete".equals(action)) {
                String f = r.p("friend", "").toLowerCase();
                s.friendsOf(me.username).remove(f);
                s.friendsOf(f).remove(me.username);
            } else if ("contactList".equals(action)) {
                for (String f : s.friendsOf(me.username)) data.add(s.friendBean(s.users.get(f), me.username));
            } else if ("requestList".equals(action)) {
                for (JsonObject q : s.friendRequests) if (me.username.equals(str(q, "reciver"))) data.add(0, q);
                int size = Math.max(1, r.i("pageSize", 20)), from = Math.max(0, r.i("index", 0)) * size;
                data = new ArrayList<>(data.subList(Math.min(from, data.size()), Math.min(from + size, data.size())));
            } else if ("get_contact_person".equals(action)) {
                User u = s.users.get(r.p("username", "").toLowerCase());
                if (u == null) return fail("用户不存在");
                JsonObject bean = s.friendBean(u, me.username);
                bean.addProperty("code", "0");
                return bean.toString();
            } else {
                return fail("未知的action");
            }
        }
        if ("delete".equals(action)) {
            s.push(r.p("friend", "").toLowerCase(), o("type", "10", "action", "delete", "friend", me.username));
            return ok("删除成功");
        }
        return o("code", "0", "msg", "", "data", data).toString();
    }

    private Object ask(User me, Req r) {
        String to = r.p("reciver", "").toLowerCase();
        JsonObject q;
        synchronized (s) {
            if (!s.users.containsKey(to) || to.equals(me.username)) return o("code", "1", "msg", "用户不存在").toString();
            if (s.friendsOf(me.username).contains(to)) return fail("你们已经是好友了");
            q = o("id", String.valueOf(s.ids.incrementAndGet()), "asker", me.username, "askername", r.p("askername", me.name),
                    "remark", r.p("remark", ""), "flag", "0", "reciver", to);
            s.friendRequests.add(q);
        }
        JsonObject push = q.deepCopy();
        push.addProperty("type", "10");
        push.addProperty("action", "ask");
        s.push(to, push);
        return ok("好友请求已发送");
    }

    /** action=recive: flag 1 accepts (both become friends, the asker is told), flag -1 declines (the request is dropped). */
    private Object answer(User me, Req r) {
        String id = r.p("id", ""), asker = r.p("asker", "").toLowerCase(), flag = r.p("flag", "1");
        User a;
        synchronized (s) {
            JsonObject found = null;
            for (JsonObject q : s.friendRequests) {
                if (me.username.equals(str(q, "reciver")) && asker.equals(str(q, "asker")) && "0".equals(str(q, "flag"))
                        && (id.isEmpty() || id.equals(str(q, "id")))) found = q;
            }
            a = s.users.get(asker);
            if (found == null || a == null) return fail("好友请求不存在");
            found.addProperty("flag", flag);
            if (!"1".equals(flag)) {
                s.friendRequests.remove(found);
                return ok("已拒绝");
            }
            s.makeFriends(me.username, asker);
        }
        s.push(asker, o("type", "10", "action", "recive", "person", s.friendBean(me, asker)));
        return o("code", "0", "msg", "已添加", "person", s.friendBean(a, me.username)).toString();
    }

    private Object search(Req r) {
        User me = me(r);
        String key = r.p("key", "").toLowerCase();
        List<JsonObject> data = new ArrayList<>();
        synchronized (s) {
            for (User u : s.users.values()) {
                if (!key.isEmpty() && !u.username.equals(me.username) && (u.username.contains(key)
                        || u.name.toLowerCase().contains(key) || String.valueOf(u.phone).contains(key))) {
                    data.add(s.friendBean(u, me.username));
                }
            }
        }
        return o("code", "0", "msg", "", "data", data).toString();
    }

    /** One branch "1" under the root "0"; everybody is in it. */
    private Object org(Req r) {
        me(r);
        String dept = r.p("deptId", "0");
        List<JsonObject> data = new ArrayList<>();
        synchronized (s) {
            if (dept.isEmpty() || "0".equals(dept) || "null".equals(dept)) {
                data.add(o("id", "1", "itemname", "第一党支部", "count", String.valueOf(s.users.size()), "type", "0",
                        "gender", "", "extNo", "", "phone", ""));
            } else if ("1".equals(dept)) {
                for (User u : s.users.values()) {
                    data.add(o("id", u.username, "itemname", u.name, "count", "0", "type", "1", "gender", "",
                            "extNo", "", "phone", u.phone, "bqqno", u.username));
                }
            }
        }
        return o("code", "0", "msg", "", "data", data).toString();
    }

    // ---- offline messages and history

    private Object offline(Req r) {
        User me = me(r);
        synchronized (s) {
            return o("code", "0", "msg", "", "data", rows(s.offGroup, me), "data1", rows(s.offChat, me),
                    "data2", rows(s.offPush, me)).toString();
        }
    }

    private List<JsonObject> rows(Map<String, List<JsonObject>> box, User u) {
        return new ArrayList<>(box.getOrDefault(u.username, List.of()));
    }

    /** Removes the offline rows up to (and including) the acked ids. */
    private Object offlineAck(Req r) {
        User me = me(r);
        synchronized (s) {
            drop(s.offGroup, me, r.p("groupid"));
            drop(s.offChat, me, r.p("msgid"));
            drop(s.offPush, me, r.p("sysid"));
        }
        return ok("");
    }

    private void drop(Map<String, List<JsonObject>> box, User u, String upTo) {
        if (upTo == null) return;
        for (Iterator<JsonObject> it = box.getOrDefault(u.username, new ArrayList<>()).iterator(); it.hasNext(); ) {
            if (Long.parseLong(str(it.next(), "id")) <= Long.parseLong(upTo)) it.remove();
        }
    }

    private Object chatHistory(Req r) {
        User me = me(r);
        String other = r.p("from", "").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (s) {
            for (JsonObject c : s.chats) {
                String f = str(c, "msgfrom"), t = str(c, "msgto");
                if (f.equals(me.username) && t.equals(other) || f.equals(other) && t.equals(me.username)) rows.add(c);
            }
        }
        return o("code", "0", "msg", "", "data", page(rows, r)).toString();
    }

    private Object groupHistory(Req r) {
        User me = me(r);
        List<JsonObject> rows = new ArrayList<>();
        synchronized (s) {
            Group g = s.groups.get(r.p("roomid", ""));
            if (g == null || !g.members.contains(me.username)) return o("code", -1, "msg", "不在该群中").toString();
            for (JsonObject c : s.groupChats) if (g.roomid.equals(str(c, "roomid"))) rows.add(c);
        }
        return o("code", "0", "msg", "", "data", page(rows, r)).toString();
    }

    /** Pages of 20 counted from the newest (index 0), older than firstmsgid when given; oldest first. */
    private static List<JsonObject> page(List<JsonObject> rows, Req r) {
        String first = r.p("firstmsgid");
        if (first != null && !first.isEmpty()) rows.removeIf(c -> Long.parseLong(str(c, "id")) >= Long.parseLong(first));
        int end = rows.size() - Math.max(0, r.i("index", 0)) * 20;
        return end <= 0 ? List.of() : new ArrayList<>(rows.subList(Math.max(0, end - 20), end));
    }

    // ---- groups

    private Object createGroup(Req r) {
        User me = me(r);
        Group g = new Group();
        synchronized (s) {
            g.roomid = String.valueOf(s.ids.incrementAndGet());
            g.roomjid = "room" + g.roomid;
            g.subject = r.p("subject", "群聊");
            g.owner = me.username;
            g.members.add(me.username);
            for (String m : r.p("members", "").toLowerCase().split(",")) if (s.users.containsKey(m)) g.members.add(m);
            s.groups.put(g.roomid, g);
        }
        return o("code", "0", "msg", "创建成功", "roomjid", g.roomjid, "RoomID", g.roomid).toString();
    }

    private Object groupList(Req r) {
        User me = me(r);
        List<JsonObject> list = new ArrayList<>();
        synchronized (s) {
            for (Group g : s.groups.values()) {
                if (g.members.contains(me.username)) {
                    list.add(o("roomid", g.roomid, "roomname", g.roomjid, "subject", g.subject, "role", g.owner.equals(me.username) ? 1 : 0));
                }
            }
        }
        int from = Math.max(0, r.i("index", 0)) * 50;
        return Web.el(list.subList(Math.min(from, list.size()), Math.min(from + 50, list.size()))).toString();
    }

    /** The group named by roomid when me is a member (and its owner, if asked); null otherwise. */
    private Group group(Req r, User me, boolean owner) {
        Group g = s.groups.get(r.p("roomid", ""));
        return g == null || !g.members.contains(me.username) || owner && !g.owner.equals(me.username) ? null : g;
    }

    private Object members(Req r) {
        User me = me(r);
        List<JsonObject> data = new ArrayList<>();
        synchronized (s) {
            Group g = group(r, me, false);
            if (g == null) return fail("不在该群中");
            for (String m : g.members) {
                data.add(o("jid", m + "@" + StandIns.SERVICE, "name", s.users.get(m).name, "role", g.owner.equals(m) ? 1 : 0));
            }
            return o("code", "0", "msg", "", "notice", g.notice, "data", data).toString();
        }
    }

    private Object invite(Req r) {
        User me = me(r);
        synchronized (s) {
            Group g = group(r, me, false);
            if (g == null) return fail("不在该群中");
            for (String m : r.p("addmembers", "").toLowerCase().split(",")) if (s.users.containsKey(m)) g.members.add(m);
        }
        return ok("邀请成功");
    }

    private Object kick(Req r) {
        User me = me(r);
        List<String> out = new ArrayList<>(Arrays.asList(r.p("deletemembers", "").toLowerCase().split(",")));
        Group g;
        synchronized (s) {
            g = group(r, me, true);
            if (g == null) return fail("只有群主可以移除成员");
            out.remove(me.username);
            out.removeIf(m -> !g.members.remove(m));
        }
        for (String m : out) s.push(m, o("type", "8", "action", "kickout", "roomid", g.roomid, "roomjid", g.roomjid));
        return ok("移除成功");
    }

    private Object rename(Req r) {
        User me = me(r);
        Group g;
        synchronized (s) {
            g = group(r, me, false);
            if (g == null) return fail("不在该群中");
            g.subject = r.p("name", g.subject);
        }
        tellOthers(g, me, o("type", "8", "action", "rename", "roomid", g.roomid, "roomjid", g.roomjid, "name", g.subject));
        return ok("修改成功");
    }

    private Object notice(Req r) {
        User me = me(r);
        Group g;
        synchronized (s) {
            g = group(r, me, false);
            if (g == null) return fail("不在该群中");
            g.notice = r.p("content", "");
        }
        tellOthers(g, me, o("type", "8", "action", "notice", "roomid", g.roomid, "roomjid", g.roomjid, "content", g.notice));
        return ok("公告已更新");
    }

    private Object deleteGroup(Req r) {
        User me = me(r);
        Group g;
        synchronized (s) {
            g = group(r, me, true);
            if (g == null) return fail("只有群主可以解散群");
            s.groups.remove(g.roomid);
        }
        tellOthers(g, me, o("type", "8", "action", "delete", "roomid", g.roomid, "roomjid", g.roomjid));
        return ok("群已解散");
    }

    private void tellOthers(Group g, User me, JsonObject push) {
        List<String> to;
        synchronized (s) {
            to = new ArrayList<>(g.members);
        }
        for (String m : to) if (!m.equals(me.username)) s.push(m, push);
    }

    // ---- files and avatars

    private Object upload(Req r) {
        me(r);
        byte[] data = r.files.get("file");
        if (data == null) return fail("没有文件");
        String name = r.fileNames.get("file");
        String key = UUID.randomUUID().toString().replace("-", "") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        s.blobs.put("/image/" + key, data);
        return o("code", "0", "msg", "", "key", key, "name", name).toString();
    }

    private Object avatarUpload(Req r) {
        User me = me(r);
        byte[] pic = r.files.get("pic");
        if (pic == null) return fail("没有图片");
        synchronized (s) {
            me.avatar = pic;
        }
        return ok("上传成功");
    }

    private Object avatarBroadcast(Req r) {
        User me = me(r);
        List<String> to;
        synchronized (s) {
            to = new ArrayList<>(s.friendsOf(me.username));
        }
        for (String f : to) s.push(f, o("type", "6", "username", me.username));
        return ok("");
    }

    /** POST (or GET) /avatar/<user>.png: the PNG bytes, or an empty body when the user has none. */
    private Object avatar(Req r) {
        String name = r.path.substring("/avatar/".length()).replace(".png", "").toLowerCase();
        byte[] pic;
        synchronized (s) {
            User u = s.users.get(name);
            pic = u == null || u.avatar == null ? new byte[0] : u.avatar;
        }
        return new Web.Bin(200, pic, "image/png");
    }
}
