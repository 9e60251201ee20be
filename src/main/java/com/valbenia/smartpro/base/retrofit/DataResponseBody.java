package com.valbenia.smartpro.base.retrofit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body, set in an interceptor, so that reading it reports the bytes read so far
 * to the callBack's onLoading. Progress is reported only when the length is known, since the
 * callers divide by it.
 */
public class DataResponseBody<T> extends ResponseBody {

    private final ResponseBody responseBody;
    private final RetrofitCallBack<T> callBack;
    private BufferedSource bufferedSource;

    public DataResponseBody(ResponseBody responseBody, RetrofitCallBack<T> callBack) {
        this.responseBody = responseBody;
        this.callBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                        if (callBack != null && contentLength() > 0) {
                            callBack.onLoading(contentLength(), totalBytesRead);
                        }
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
