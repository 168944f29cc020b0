// Stand-in for the Ion library (com.koushikdutta.ion): loads an image URL into an ImageView, and
// sends a request (multipart POST when parts are set, GET otherwise) whose body is read as a
// string. Work runs on background threads; results are delivered on the main thread.
package com.koushikdutta.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Runs each string request through one shared Apache HTTP client and each image load through
 * HttpURLConnection, both on a pool of daemon threads, and posts every result to the main thread.
 * Unlike Ion, which keeps memory and disk caches of loaded images, this stub caches nothing, so
 * each load of the same URL downloads and decodes it again.
 */
public class Ion {

    private static final int TIMEOUT = 30 * 1000;

    private static final ExecutorService threadPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Ion");
        thread.setDaemon(true);
        return thread;
    });
    private static CloseableHttpClient httpClient;

    /**
     * The context is ignored here, so a request still runs and calls back after the calling
     * activity has finished; Ion instead cancels operations when the calling activity finishes.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static ImageViewBuilder with(ImageView imageView) {
        return new ImageViewBuilder(imageView);
    }

    private static synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.createDefault();
        }
        return httpClient;
    }

    public static class Builder {

        private String url;
        private final MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
        private boolean hasParts;

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        public Builder setMultipartParameter(String name, String value) {
            multipart.addTextBody(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8));
            hasParts = true;
            return this;
        }

        public Builder setMultipartFile(String name, String contentType, File file) {
            multipart.addBinaryBody(name, file, ContentType.create(contentType), file.getName());
            hasParts = true;
            return this;
        }

        public StringFuture asString() {
            return new StringFuture(this);
        }
    }

    public static class StringFuture {

        private final Builder builder;

        StringFuture(Builder builder) {
            this.builder = builder;
        }

        /** Sends the request; the body, whatever the status, or the failure goes to callback. */
        public void setCallback(final FutureCallback<String> callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            threadPool.execute(() -> {
                Exception error = null;
                String result = null;
                try {
                    HttpUriRequest request;
                    if (builder.hasParts) {
                        HttpPost post = new HttpPost(builder.url);
                        post.setEntity(builder.multipart.build());
                        request = post;
                    } else {
                        request = new HttpGet(builder.url);
                    }
                    HttpResponse response = getHttpClient().execute(request);
                    result = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    error = e;
                }
                final Exception finalError = error;
                final String finalResult = result;
                mainHandler.post(() -> callback.onCompleted(finalError, finalResult));
            });
        }
    }

    public static class ImageViewBuilder {

        private final ImageView imageView;
        private int placeholderResource;
        private int errorResource;

        ImageViewBuilder(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageViewBuilder placeholder(int resourceId) {
            placeholderResource = resourceId;
            return this;
        }

        public ImageViewBuilder error(int resourceId) {
            errorResource = resourceId;
            return this;
        }

        /** Shows the placeholder, then the image decoded from url, or the error drawable. */
        public void load(final String url) {
            if (placeholderResource != 0) {
                imageView.setImageResource(placeholderResource);
            }
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            threadPool.execute(() -> {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = download(url);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap finalBitmap = bitmap;
                mainHandler.post(() -> {
                    if (finalBitmap != null) {
                        imageView.setImageBitmap(finalBitmap);
                    } else if (errorResource != 0) {
                        imageView.setImageResource(errorResource);
                    }
                });
            });
        }

        /** The body of a 2xx answer, or null for any other status. */
        private static byte[] download(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    return out.toByteArray();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
