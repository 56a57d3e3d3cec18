// Stand-in for the PersistentCookieJar library's in-memory cache, which no registry this project
// reaches serves. Written from the app's callers (OkHttpSingleton): holds one cookie per name,
// domain, path and host-only flag; a newer cookie with the same identity replaces the older one.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** The identity under which a cookie is cached and persisted. */
    public static String key(Cookie cookie) {
        return (cookie.hostOnly() ? "host:" : "domain:") + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
