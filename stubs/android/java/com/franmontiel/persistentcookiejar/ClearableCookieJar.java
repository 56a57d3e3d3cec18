// Stand-in for the PersistentCookieJar library, which no registry this project reaches serves.
// Written from the app's callers (OkHttpSingleton): an OkHttp cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops every cookie, in memory and in storage. */
    void clear();
}
