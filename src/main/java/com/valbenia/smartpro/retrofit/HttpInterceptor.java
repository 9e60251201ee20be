/*
 * Wraps each response body so reading it reports download progress. intercept fetches the listener
 * from ApiClient after chain.proceed returns, and wraps the body only when a listener and a body
 * are both present. ProgressBody forwards type and length, and its lazily built source counts
 * bytes on every read and turns them into a percentage. The end of the stream is reported once as
 * 100, and the ApiClient slot is then cleared only if it still holds this listener.
 */
package com.valbenia.smartpro.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the download progress of each response, in percent, to the listener that ApiClient
 * holds when the request starts, and clears that slot once the body is read (unless a later
 * request has put another listener there).
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The slot is read once the response headers have arrived, so it is whichever listener is
        // set at that moment.
        final IProgressListener listener = ApiClient.getProgressListener();
        // With no listener or no body, the response passes through untouched and nothing is
        // reported.
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final IProgressListener listener;
        private BufferedSource source;

        ProgressBody(ResponseBody body, IProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // The length can be -1 when it is unknown; then the percentage branch never runs and
            // only the final 100 is sent.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share a single byte counter and a
            // single done flag.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0L;
                    boolean done;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        if (n != -1) {
                            read += n;
                            if (contentLength() > 0) {
                                // The percentage is computed in long arithmetic before the int
                                // cast. For example, 512 bytes read of 2048 gives 51200 / 2048 =
                                // 25.
                                listener.onProgress((int) (read * 100 / contentLength()));
                            }
                        } else if (!done) {
                            done = true;
                            listener.onProgress(100);
                            // A later request may already have installed its own listener, and
                            // this identity check keeps that one in place.
                            if (ApiClient.getProgressListener() == listener) {
                                ApiClient.resetProgressListener();
                            }
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
