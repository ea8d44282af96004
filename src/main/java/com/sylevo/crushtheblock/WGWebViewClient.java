/*
 * Answers each WebView request by opening its URL through the app's content resolver and wrapping
 * the stream in a response whose MIME type comes from the URL's file extension, falling back to
 * default WebView loading when the resolver cannot open the URL.
 */
package com.sylevo.crushtheblock;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Serves WebView requests through the content resolver, falling back to the default handling
 * when the resource cannot be opened.
 */
public class WGWebViewClient extends WebViewClient {
    /**
     * Used only for its content resolver, so it must be non-null before the first request arrives.
     */
    private Context context = null;

    public WGWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;

        try {
            InputStream input = this.context.getContentResolver().openInputStream(request.getUrl());
            // UTF-8 is declared for every resource, including binary fonts, and the MIME type may
            // be null for unrecognised extensions.
            response = new WebResourceResponse(getMimeType(request.getUrl().toString()), "UTF-8", input);
        } catch (FileNotFoundException e) {
            // The base implementation returns null, which tells WebView to load the URL itself.
            response = super.shouldInterceptRequest(view, request);
        }

        return response;
    }

    private String getMimeType(String url) {
        String mimeType = null;
        // The query and fragment are dropped, so "fonts/a.woff2?v=3" yields "woff2" and maps to
        // "application/font-woff2".
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);

        // fixed types for common web extensions, MimeTypeMap for everything else
        if (null != ext) {
            switch (ext) {
                case "js": mimeType = "text/javascript"; break;
                case "ttf": mimeType = "application/x-font-ttf"; break;
                case "eot": mimeType = "application/vnd.ms-fontobject"; break;
                case "woff":mimeType = "application/font-woff"; break;
                case "woff2":mimeType = "application/font-woff2"; break;
                case "tar": mimeType = "application/x-tar"; break;
                case "svg": mimeType = "image/svg+xml"; break;
                default: {
                    // For example, "png" resolves through the system table; unknown extensions
                    // give null.
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    break;
                }
            }
        }

        return mimeType;
    }
}
