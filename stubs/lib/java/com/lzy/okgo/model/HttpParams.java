// Stand-in for OkGo 2.x's com.lzy.okgo.model.HttpParams: ordered string parameters.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    /**
     * Only string params are held, while OkGo's HttpParams also keeps file params for multipart
     * uploads.
     */
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    /** isReplace (default true) replaces earlier values of the key; false adds another value. */
    public void put(String key, String value, boolean... isReplace) {
        List<String> values = urlParamsMap.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        values.add(value);
    }

    public void put(String key, String value) {
        put(key, value, true);
    }

    public void putAll(HttpParams other) {
        if (other != null) {
            for (Map.Entry<String, List<String>> e : other.urlParamsMap.entrySet()) {
                urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    public void clear() {
        urlParamsMap.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
            }
        }
        return sb.toString();
    }
}
