/*
 * Stand-in for the RichLinkPreview library: told how fetching a link preview went, on the main
 * looper.
 */
package io.github.ponnamkarthik.richlinkpreview;

public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
