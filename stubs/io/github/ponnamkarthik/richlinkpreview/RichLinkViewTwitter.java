/*
 * Stand-in for the RichLinkPreview library: a link preview view for layouts. setLink fetches the
 * page off the main thread and shows its og:title (else its <title>) above the URL; a tap opens the
 * link with ACTION_VIEW.
 */
package io.github.ponnamkarthik.richlinkpreview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the page on a background thread, reading at most about 256 KB, and posts the result to
 * the main looper, where a reply for a link that has since been replaced is dropped. The view
 * shows only two text lines, the page's og:title (else its title tag, else the URL) above the URL.
 * The RichLinkPreview library's view also shows the page's image and description.
 */
public class RichLinkViewTwitter extends LinearLayout {
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_BYTES = 256 * 1024;
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern OG_TITLE = Pattern.compile("(?:property|name)\\s*=\\s*[\"']og:title[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final TextView mTitle;
    private final TextView mUrl;
    private String mLink;

    public RichLinkViewTwitter(Context context) {
        this(context, null);
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mUrl = new TextView(context);
        addView(mTitle);
        addView(mUrl);
    }

    public void setLink(final String url, final ViewListener listener) {
        mLink = url;
        mTitle.setText(null);
        mUrl.setText(url);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                Exception error = null;
                try {
                    title = fetchTitle(url);
                } catch (Exception e) {
                    error = e;
                }
                final String finalTitle = title;
                final Exception finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(mLink)) {
                            return; // the view was given another link meanwhile
                        }
                        if (finalError != null) {
                            listener.onError(finalError);
                        } else {
                            mTitle.setText(finalTitle == null ? url : Html.fromHtml(finalTitle).toString().trim());
                            listener.onSuccess(true);
                        }
                    }
                });
            }
        }).start();
    }

    /** The page's og:title, else its title, else null. */
    private static String fetchTitle(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; bytes.size() < MAX_BYTES && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String html = bytes.toString("UTF-8");

            Matcher meta = META.matcher(html);
            while (meta.find()) {
                if (OG_TITLE.matcher(meta.group()).find()) {
                    Matcher content = CONTENT.matcher(meta.group());
                    if (content.find()) {
                        return content.group(2) != null ? content.group(2) : content.group(3);
                    }
                }
            }
            Matcher title = TITLE.matcher(html);
            return title.find() ? title.group(1) : null;
        } finally {
            connection.disconnect();
        }
    }
}
