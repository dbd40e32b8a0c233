package com.pelraro.qs.core;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The HTTP client of every API call, with the app's timeouts.
 */
public class QsOkHttpClient extends OkHttpClient {

    public QsOkHttpClient() {
        super();
        // A connection may take up to 15 seconds to open, and each read or write may then wait up
        // to 30.
        setConnectTimeout(15, TimeUnit.SECONDS);
        setReadTimeout(30, TimeUnit.SECONDS);
        setWriteTimeout(30, TimeUnit.SECONDS);
    }
}
