// Stand-in for the app's REST API (RevivalAPI: SMS code with an image captcha, login, logout, set password, user
// info, OSS credentials, meeting update, version check) and for OSS PutObject/GetObject by path ("/<bucket>/<key>").
// SMS codes are logged and kept for lastSmsCode, never sent.
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.StandIns.User;
import standin.Web.Req;

import static standin.Web.o;

final class RestApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StandIns s;
    private final List<String> ossTokens = new ArrayList<>();

    private RestApi(StandIns s) {
        this.s = s;
    }

    static void routes(StandIns s, Web w) {
        RestApi a = new RestApi(s);
        w.on("/app/getCode", a::getCode);
        w.on("/app/getImageCode", a::imageCode);
        w.on("/app/login", a::login);
        w.on("/app/logout", a::logout);
        w.on("/app/setPwd", a::setPwd);
        w.on("/app/getUserInfo", a::userInfo);
        w.on("/app/getOss", a::oss);
        w.on("/app/meetingUpdate", a::meeting);
        w.on("/app/checkVersion", a::checkVersion);
        w.onPrefix("/" + StandIns.BUCKET + "/", a::object);
    }

    private static String reply(int code, String message, Object data) {
        return o("code", code, "message", message, "data", data).toString();
    }

    private User byMobile(String mobile) {
        for (User u : s.users.values()) if (mobile != null && mobile.equals(u.phone)) return u;
        return null;
    }

    private User byToken(Req r) {
        return s.users.get(String.valueOf(s.tokens.get(r.p("token"))));
    }

    /** A second request within 60 s for the same mobile needs the image captcha (402) until vcode is given. */
    private Object getCode(Req r) {
        String mobile = r.p("mobile", ""), vcode = r.p("vcode");
        String code;
        synchronized (s) {
            if (byMobile(mobile) == null) return reply(101, "该手机号未注册", null);
            Long last = s.codeAsked.get(mobile);
            if (vcode != null && !vcode.equalsIgnoreCase(String.valueOf(s.imageCodes.get(mobile)))) {
                return reply(101, "图形验证码错误", null);
            }
            if (vcode == null && last != null && System.currentTimeMillis() - last < 60_000) {
                return reply(402, "请输入图形验证码", null);
            }
            s.codeAsked.put(mobile, System.currentTimeMillis());
            code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.smsCodes.put(mobile, code);
        }
        StandIns.log("SMS to " + mobile + ": 验证码 " + code);
        return reply(200, "验证码已发送", null);
    }

    private Object imageCode(Req r) {
        String text = String.format("%04d", RANDOM.nextInt(10_000));
        synchronized (s) {
            s.imageCodes.put(r.p("mobile", ""), text);
        }
        return reply(200, "ok", o("vcode", Base64.getEncoder().encodeToString(png(text))));
    }

    private Object login(Req r) {
        String mobile = r.p("mobile", ""), mcode = r.p("mcode", "");
        boolean byPwd = "pwd".equals(r.p("loginType"));
        User u;
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (s) {
            u = byMobile(mobile);
            if (u == null) return reply(101, "该手机号未注册", null);
            if (byPwd ? !mcode.equals(u.password) : !mcode.equals(s.smsCodes.get(mobile))) {
                return reply(101, byPwd ? "密码错误" : "验证码错误", null);
            }
            s.tokens.put(token, u.username);
        }
        JsonObject info = o("imUsername", u.username, "token", token, "qrCode", "fuxing:" + u.username,
                "hasPwd", u.password != null, "mName", u.name, "goConsummateUrl", s.httpUrl() + "/h5/consummate");
        for (String field : u.party.keySet()) info.add(field, u.party.get(field));
        return reply(200, "登录成功", o("userInfo", info));
    }

    private Object logout(Req r) {
        synchronized (s) {
            s.tokens.remove(String.valueOf(r.p("token")));
        }
        return reply(200, "退出成功", null);
    }

    private Object setPwd(Req r) {
        String pwd = r.p("password", "");
        synchronized (s) {
            User u = byToken(r);
            if (u == null) return reply(101, "登录已失效，请重新登录", null);
            if (pwd.isEmpty() || !pwd.equals(r.p("confirmPassword"))) return reply(101, "两次输入的密码不一致", null);
            u.password = pwd;
        }
        return reply(200, "设置成功", null);
    }

    /** data: mobile, party branch and the pictures of the person's latest circle posts (full URLs). */
    private Object userInfo(Req r) {
        synchronized (s) {
            if (byToken(r) == null) return reply(101, "登录已失效，请重新登录", null);
            User other = s.users.get(r.p("othername", "").toLowerCase());
            if (other == null) return reply(101, "用户不存在", null);
            List<String> imgs = new ArrayList<>();
            for (String path : s.circle.pictures(other.username)) imgs.add(s.httpUrl() + path);
            return reply(200, "ok", o("mobile", other.phone, "mPartyBranchStr", other.party.get("mPartyBranchStr"), "imgList", imgs));
        }
    }

    /** Temporary credentials pointing at this server's OSS stand-in (headers token and folder). */
    private Object oss(Req r) {
        String sts = UUID.randomUUID().toString().replace("-", "");
        synchronized (s) {
            if (byToken(r) == null) return reply(101, "登录已失效，请重新登录", null);
            ossTokens.add(sts);
        }
        String folder = r.p("folder", "");
        return reply(200, "ok", o("access_id", "STS.standin", "access_key_secret", sts.substring(0, 16), "bucket", StandIns.BUCKET,
                "end_point", s.httpUrl(), "folder", folder.isEmpty() ? "upload" : folder, "security_token", sts,
                "cdn_end_point", s.httpUrl() + "/" + StandIns.BUCKET + "/"));
    }

    private Object meeting(Req r) {
        synchronized (s) {
            User u = byToken(r);
            if (u == null) return reply(101, "登录已失效，请重新登录", null);
            s.meetingUpdates.add(u.username + ":" + r.p("meetingId", ""));
        }
        return reply(200, "ok", null);
    }

    /** data: the newest version (versionCode, versionName, content, url of its APK); null when none is set. */
    private Object checkVersion(Req r) {
        synchronized (s) {
            return reply(200, "ok", s.newestVersion);
        }
    }

    /** OSS by path: PUT stores the object (with the issued security token), GET/HEAD serve it. */
    private Object object(Req r) {
        // Only the x-oss-security-token header is checked against the tokens handed out by the
        // credentials reply; the Authorization signature is never verified, unlike OSS, which
        // rejects a PutObject whose signature does not match the access key secret.
        if ("PUT".equals(r.method)) {
            String token = r.ex.getRequestHeaders().getFirst("x-oss-security-token");
            synchronized (s) {
                if (!ossTokens.contains(String.valueOf(token))) {
                    return new Web.Bin(403, "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
                }
            }
            s.blobs.put(r.path, r.body);
            Web.Bin b = new Web.Bin(200, new byte[0], "application/xml");
            b.headers.put("ETag", "\"" + StandIns.hex("MD5", r.body).toUpperCase() + "\"");
            b.headers.put("x-oss-request-id", UUID.randomUUID().toString());
            return b;
        }
        byte[] data = s.blobs.get(r.path);
        // The Content-Type is picked from the path alone (".png" gives image/png, anything else
        // image/jpeg), whereas OSS answers with the Content-Type stored with the object when it
        // was uploaded.
        return data == null ? null : new Web.Bin(200, data, r.path.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    // ---- captcha picture: digits in a 3x5 dot font, drawn into a grey PNG

    private static final String[] FONT = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717"};

    static byte[] png(String digits) {
        int scale = 6, w = digits.length() * 4 * scale + scale, h = 7 * scale;
        byte[] raw = new byte[h * (w + 1)];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1, ch = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && ch < digits.length() && col < 3 && cy >= 0 && cy < 5
                        && ((FONT[digits.charAt(ch) - '0'].charAt(cy) - '0') >> (2 - col) & 1) == 1;
                raw[y * (w + 1) + 1 + x] = (byte) (on ? 30 : 220);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, data.length);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        int4(out, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
    }
}
