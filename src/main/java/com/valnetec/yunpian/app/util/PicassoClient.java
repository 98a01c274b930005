/*
 * Lazily builds one Picasso instance on the application context that downloads through OkHttp,
 * then returns that same instance to every later caller.
 */
package com.valnetec.yunpian.app.util;

import com.valnetec.yunpian.app.YunPianApplication;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {
    private static Picasso singleton = null;

    public static Picasso client() {
        if (singleton == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            singleton = new Picasso.Builder(YunPianApplication.getApplication())
                    .downloader(new OkHttpDownloader(okHttpClient)).build();
        }
        return singleton;
    }
}
