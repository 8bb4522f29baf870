/*
 * Turns episode links from one broadcaster's player into stream links. isValid must run first,
 * because it stores the episode id and the matched text in fields that extract reads; extract does
 * not use its own argument. extract downloads the episode playlist to get the title, thumbnail and
 * a mediator id. It then fetches the media-selector XML for that mediator and turns each matching
 * video connection into an RTMP parameter string keyed by quality. The one resulting VideoObject
 * replaces the contents of the inherited videoList.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import android.util.Log;

import com.lorvolia.sempervidlinksfree.VideoObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BbcIplayerIE extends ExtractorAbs implements IExtractor{

    /**
     * A new client is created on every extract call.
     */
    private HttpClient mHttpClient;
    private String theVideoId;
    /**
     * Group 1 captures the episode id, made of word characters and hyphens. The group is optional,
     * so a match can leave theVideoId null.
     */
    private static final Pattern _VALID_URL =
        Pattern.compile("(?:https?://)?www.bbc.co.uk(?:/mobile)?/iplayer/episode/([\\w-]+)?(:/|#)?.*?");
    /**
     * The short-link form is tried only when the long form does not match.
     */
    private static final Pattern _VALID_URL_SHORT =
        Pattern.compile("(?:https?://)?bbc.co.uk/i/([\\w-]+)?");


    @Override
	public String getName() {
		return "BBC iPlayer";
	}

    @Override
	public boolean isValid(String inUri) {
        // find() is used rather than matches(), so a link inside longer shared text still matches,
        // and group 0 holds only the link part.
        try {
            Matcher ml = _VALID_URL.matcher(inUri);
            if (ml.find()) {
            	theMatchedUri = ml.group(0);
                theVideoId = ml.group(1);
                return true;
            }
            Matcher ms = _VALID_URL_SHORT.matcher(inUri);
            if (ms.find()) {
            	theMatchedUri = ms.group(0);
                theVideoId = ms.group(1);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
	public boolean extract(String inUri) throws IOException
    {
        String vidUrl;
        Matcher m;
        VideoObject videoObj = new VideoObject(getName());
        // Clears the results of any previous run, since ExtractorGlobalList keeps a single shared
        // instance of this class.
        videoList.clear();

        mHttpClient = new DefaultHttpClient();

        vidUrl = "http://www.bbc.co.uk/iplayer/playlist/" + theVideoId;
        Log.d(BbcIplayerIE.class.getName(), "theVideoId: " + theVideoId);

        HttpGet httpGet = new HttpGet(vidUrl);
        HttpResponse response = mHttpClient.execute(httpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        // On a non-200 status, one Location header is followed by hand, taking the last one if
        // there are several. With no Location header the download fails with an IOException.
        if (statusCode != HttpStatus.SC_OK) {
            Header[] headers = response.getHeaders("Location");
            if (headers != null && headers.length != 0) {
                String newUrl = headers[headers.length - 1].getValue();
                httpGet = new HttpGet(newUrl);
                response = mHttpClient.execute(httpGet);
            } else {
                throw new IOException("Cannot download page");
            }
        }

        HttpEntity httpEntity = response.getEntity();
        // The whole playlist body is read as a string and scanned with regexes rather than parsed
        // as XML.
        String responseBody = EntityUtils.toString(httpEntity);

        Pattern extract_title = Pattern.compile("<title>(.*?)</title>");
        m = extract_title.matcher(responseBody);
        // With no title match the title stays null, which getTitle reports as "".
        if (m.find()) videoObj.setTitle(m.group(1));

        Pattern extract_thumb = Pattern.compile("<link rel=\"holding\" href=\"(.*?)\".*?/>");
        m = extract_thumb.matcher(responseBody);
        // The thumbnail link is URL-decoded as UTF-8 before it is stored.
        if (m.find()) videoObj.setThumbUrl(URLDecoder.decode(m.group(1),"UTF-8"));

        // DOTALL lets .*? cross line breaks, so the mediator identifier is taken from the first
        // programme item even when that item spans several lines.
        Pattern extract_vid_config = Pattern.compile("<item kind=\"programme\".*?<mediator identifier=\"(.*?)\".*?</item>", Pattern.DOTALL);
        m = extract_vid_config.matcher(responseBody);

        if (!m.find())
        {
            throw new IOException("Cannot find mediator");
        }

        String mediator = m.group(1);
        Log.d(BbcIplayerIE.class.getName(), "Mediator:" + mediator);

        String vidConfig = "http://www.bbc.co.uk/mediaselector/4/mtis/stream/" + mediator;
        Log.d(BbcIplayerIE.class.getName(), "Video config url: " + vidConfig);

        httpGet = new HttpGet(vidConfig);

        response = mHttpClient.execute(httpGet);
        InputStream in = response.getEntity().getContent();

        Document doc;

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            // Do not resolve external entities from the downloaded XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(in);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any setup or parse failure is turned into one IOException, so callers see a single
            // error type.
            throw new IOException("Cannot get video config");
        }

        NodeList vidList = doc.getElementsByTagName("media");
        for (int i = 0; i < vidList.getLength(); i++) {
            int quality;
            Element medElem =  (Element) vidList.item(i);

            // Only media elements of kind video are used, and only if their service is one of
            // three known names. Each of those names maps to a quality key; any other service is
            // skipped.
            if (!medElem.getAttribute("kind").equalsIgnoreCase("video")) continue;
            String service = medElem.getAttribute("service");
            if (service.equalsIgnoreCase("iplayer_streaming_h264_flv_high"))
                quality = IExtractor.VIDEO_QUALITY_HIGH;
            else if (service.equalsIgnoreCase("iplayer_streaming_h264_flv"))
                quality = IExtractor.VIDEO_QUALITY_STANDARD;
            else if (service.equalsIgnoreCase("iplayer_streaming_h264_flv_lo"))
                quality = IExtractor.VIDEO_QUALITY_LOW;
            else continue;

            NodeList connList = medElem.getElementsByTagName("connection");
            for (int j = 0; j < connList.getLength(); j++) {
                Element connElem = (Element) connList.item(j);

                // Only connections whose supplier equals the one name checked here are used.
                if (!connElem.getAttribute("supplier").equalsIgnoreCase("limelight")) continue;

                // RTMP connection parameters passed on as a query string
                String rtmpLink = "r=" + URLEncoder.encode("rtmp://" + connElem.getAttribute("server") + "/") + "&l=0&a=" + URLEncoder.encode(connElem.getAttribute("application") + "?" + connElem.getAttribute("authString")) + "&t=" + URLEncoder.encode("rtmp://" + connElem.getAttribute("server") + "/" + connElem.getAttribute("application") + "?" + connElem.getAttribute("authString")) + "&y=" + URLEncoder.encode(connElem.getAttribute("identifier")) + "&s=" + URLEncoder.encode("http://www.bbc.co.uk/emp/10player.swf");
                // Every value is encoded with URLEncoder's default-charset overload. A later
                // matching connection for the same quality overwrites an earlier one, so the last
                // one wins.
                videoObj.getVidUrls().put(quality, rtmpLink);
            }
        }

        // The object is added and true is returned even when no connection matched, in which case
        // its link map is empty.
        getVideoList().add(videoObj);

        return true;
    }
}
