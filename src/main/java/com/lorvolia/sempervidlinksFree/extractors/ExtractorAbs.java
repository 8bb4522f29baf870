/*
 * Shared base for the extractors. It keeps the text matched by isValid, an HTTP client, and the
 * result list that extract fills and getVideoList exposes. getFinalVideoLink follows redirects by
 * hand using HEAD requests.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import com.lorvolia.sempervidlinksfree.VideoObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

abstract public class ExtractorAbs implements IExtractor {
    protected String theMatchedUri;

    protected HttpClient mHttpClient;

    protected ArrayList<VideoObject> videoList;

    /**
     * The list is created once per extractor and reused; each extract clears it before adding new
     * results.
     */
    public ExtractorAbs() {
        videoList = new ArrayList<VideoObject>();
    }

    public String getName() {
        return "Unspecified";
    }

    abstract public boolean isValid(String inUri);

    abstract public boolean extract(String inUri) throws IOException;

    /**
     * Installs a handler that never redirects, so the Location header of each HEAD response is
     * visible. The location is resolved against the current URL, so relative locations work, and
     * the method recurses until a response has no Location header. mHttpClient must already be set
     * to a DefaultHttpClient, and any failure is rethrown as an IOException.
     */
    String getFinalVideoLink(String url) throws IOException {
        ((DefaultHttpClient)mHttpClient).setRedirectHandler(new RedirectHandler() {
            @Override
            public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) {
                return null;
            }

            @Override
            public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {
                return false;
            }
        });

        HttpHead httpHead = new HttpHead(url);
        try {
            HttpResponse response = mHttpClient.execute(httpHead);
            Header[] headers = response.getHeaders("Location");
            if (headers != null && headers.length != 0) {
                String newUrl = URI.create(url).resolve(headers[headers.length - 1].getValue()).toString();
                return getFinalVideoLink(newUrl);
            } else return url;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Cannot get video location");
        }
    }

    public ArrayList<VideoObject> getVideoList()
    {
        // Returns the live list, not a copy.
        return videoList;
    }

}
