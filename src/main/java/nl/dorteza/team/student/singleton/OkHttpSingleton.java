/*
 * Holds one OkHttpClient for the app, whose cookies are cached in memory and persisted to shared
 * preferences so they survive restarts; clearCookieJar drops those stored cookies.
 */
package nl.dorteza.team.student.singleton;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import nl.dorteza.team.student.app.AppController;

import okhttp3.OkHttpClient;

public class OkHttpSingleton {

    /**
     * Built eagerly when the class loads, so AppController.getInstance() must already return a
     * context by the first use of this class.
     */
    private static OkHttpSingleton instance = new OkHttpSingleton();

    public OkHttpClient client;

    private ClearableCookieJar cookieJar;

    private OkHttpSingleton() {

        // Setup OkHttpClient
        SharedPrefsCookiePersistor sharedPrefsCookiePersistor = new SharedPrefsCookiePersistor(AppController.getInstance());
        cookieJar = new PersistentCookieJar(new SetCookieCache(), sharedPrefsCookiePersistor);
        client = new OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build();

    }

    public static OkHttpSingleton instance() {

        return instance;
    }

    public void clearCookieJar() {

        cookieJar.clear();
    }
}
