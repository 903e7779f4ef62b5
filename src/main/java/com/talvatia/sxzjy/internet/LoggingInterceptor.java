/*
 * Interceptor on the shared OkHttp client that copies each request body into a string, times the
 * network call in milliseconds, and reads the whole response body as text. It then returns the
 * response unchanged.
 */
package com.talvatia.sxzjy.internet;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
    private final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // 获取请求的消息体
            Buffer buffer = new Buffer();
            // The body is written into a separate buffer, and the same request object is then
            // passed to chain.proceed.
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType requestContentType = requestBody.contentType();
            if (requestContentType != null) {
                // The charset comes from the content type when it names one, otherwise UTF-8.
                charset = requestContentType.charset(UTF8);
            }
            String msg = buffer.readString(charset);
        }
        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

        ResponseBody body = response.body();
        // 请求结果
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE); // 缓冲整个响应体
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();

        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading a clone leaves the buffered bytes in place, so the caller can still read the
        // response body after this interceptor returns.
        String bodyStr = buffer.clone().readString(charset);

        return response;
    }
}
