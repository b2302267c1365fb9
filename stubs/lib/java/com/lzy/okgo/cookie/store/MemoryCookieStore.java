// Stand-in for OkGo 2.x's com.lzy.okgo.cookie.store.MemoryCookieStore: cookies kept in memory per host.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies are kept per host and given straight to OkHttp as its CookieJar; OkGo's own store
 * implements its CookieStore interface, which CookieJarImpl wraps.
 */
public class MemoryCookieStore implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = cookies.get(url.host());
        if (kept == null) {
            kept = new ArrayList<>();
            cookies.put(url.host(), kept);
        }
        for (Cookie c : list) {
            for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                if (it.next().name().equals(c.name())) {
                    it.remove();
                }
            }
            kept.add(c);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> kept = cookies.get(url.host());
        if (kept != null) {
            for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                Cookie c = it.next();
                if (c.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (c.matches(url)) {
                    result.add(c);
                }
            }
        }
        return result;
    }
}
