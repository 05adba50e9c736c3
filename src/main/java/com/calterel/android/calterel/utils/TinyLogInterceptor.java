package com.calterel.android.calterel.utils;

import androidx.annotation.NonNull;

import org.tinylog.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Writes each request and its response, bodies included, to the tinylog log, which the user can
 * send from the info screen.
 */
public class TinyLogInterceptor implements Interceptor {

    /**
     * Bodies longer than this are logged only up to this many bytes.
     */
    private static final long MAX_LOGGED_BODY_BYTES = 64 * 1024;

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug("--> {} {}", request.method(), request.url());
        RequestBody requestBody = request.body();
        if (requestBody != null && isText(requestBody.contentType())) {
            // The body is copied into a separate buffer, so the request still carries it to
            // chain.proceed.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // Only the first 64 KiB are read, e.g. 100 KiB of JSON logs 65536 bytes.
            Logger.debug(buffer.readUtf8(Math.min(buffer.size(), MAX_LOGGED_BODY_BYTES)));
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.warn("<-- HTTP FAILED {} {}: {}", request.method(), request.url(), e.toString());
            throw e;
        }
        // The elapsed time runs from before proceed, e.g. 250000000 ns / 1000000 = 250 ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        Logger.debug("<-- {} {} {} ({} ms)", response.code(), response.message(), response.request().url(), tookMs);
        if (response.body() != null && isText(response.body().contentType())) {
            // peekBody copies up to the limit without consuming the body, so the caller can still
            // read all of it.
            Logger.debug(response.peekBody(MAX_LOGGED_BODY_BYTES).string());
        }
        return response;
    }

    /**
     * Only text payloads (JSON, XML, form and plain text) are written; files and images are not.
     */
    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return false;
        }
        // The subtype is matched by substring, so types like application/vnd.api+json and
        // application/atom+xml count as text.
        String subtype = contentType.subtype().toLowerCase();
        return "text".equals(contentType.type())
                || subtype.contains("json")
                || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }
}
