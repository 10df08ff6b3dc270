// Replacement for the NoHttp library (com.yolanda.nohttp.rest), not the real library: runs requests on background
// threads and hands the answers to their listeners on the main thread.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Sends request; listener gets onStart, then onSucceed or onFailed, then onFinish. */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mainHandler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            final Response<T> response = request.execute();
            mainHandler.post(() -> {
                try {
                    if (response.getException() == null) {
                        listener.onSucceed(what, response);
                    } else {
                        // Requests carry no tag here.
                        listener.onFailed(what, request.url(), null, response.getException(),
                                response.getHeaders().getResponseCode(), response.getNetworkMillis());
                    }
                } finally {
                    listener.onFinish(what);
                }
            });
        });
    }
}
