// Stand-in for OkGo 2.x's com.lzy.okgo.cache.CacheMode (only the mode the SDK sets).
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
