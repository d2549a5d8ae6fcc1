/*
 * Application subclass that keeps one process-wide instance reachable through a static field. It
 * lazily creates a single Volley RequestQueue and an ImageLoader that shares it, and it switches
 * the locale of the app's resources. getInstance and setLocale depend on onCreate having run,
 * which the framework does before any activity starts.
 */
package com.torvonex.app.util;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

/**
 * The application: holds the one Volley request queue every screen posts to (and the image loader
 * over it), and switches the language of the app's resources.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null and setLocale would fail on
        // instance.getResources().
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is created on first use with the application context, so it holds no
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Android's LruCache counts entries when sizeOf is not overridden, so this keeps at
            // most 20 bitmaps, whatever their size.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets these requests be cancelled as a group through the queue's cancelAll(tag).
        request.setTag(tag);
        addToRequestQueue(request);
    }

    /** Switches the app's resources to "hi", "gu" or, for anything else, "en". */
    public static void setLocale(String languageCode) {
        // "HI" becomes "hi", while "fr", "" and null all become "en"; the constants call
        // equalsIgnoreCase, so a null code raises no exception.
        String language = "hi".equalsIgnoreCase(languageCode) || "gu".equalsIgnoreCase(languageCode)
                ? languageCode.toLowerCase(Locale.ROOT) : "en";
        Resources resources = instance.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(language);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
