// Stand-in for the PersistentCookieJar library's storage, which no registry this project reaches
// serves. Written from the app's callers (OkHttpSingleton, VideoPlayerActivity): each cookie is
// kept in SharedPreferences as its Set-Cookie text and read back with Cookie.parse against a URL
// of its own domain and path; loadAll() leaves out and deletes the expired ones.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {

    private static final String PREFERENCES_NAME = "CookiePersistence";

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < now) {
                editor.remove(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        editor.apply();
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.key(cookie), cookie.toString());
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /** The key holds the domain ("host:" or "domain:" + domain + path + "|" + name). */
    private static Cookie decode(String key, String setCookie) {
        int start = key.indexOf(':') + 1;
        int pathStart = key.indexOf('/', start);
        if (start <= 0 || pathStart < 0) {
            return null;
        }
        HttpUrl url = HttpUrl.parse("https://" + key.substring(start, pathStart) + "/");
        return url == null ? null : Cookie.parse(url, setCookie);
    }
}
