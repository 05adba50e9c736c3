package com.calrolin.ghostover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wrapper class for parsing VAST data
 *
 */
class BDGhostoverVASTParser {
    // Logger tag
    private static final String TAG = "BDGOVASTParser";

    // Handler for posting to main thread
    private Handler mainHandler;

    // Context variable
    private Context context;

    // Main ad tag URL
    private String adTag;

    // Advertising ID
    private String adid;

    /**
     * Interface to return VAST parsing result to main thread
     */
    interface BDArenaGhostOverVASTParserListener {
        void parserSuccess(BDGhostoverVAST vast);
        void parserError();
    }

    // Results listener
    private BDArenaGhostOverVASTParserListener listener;

    /**
     * Constructor
     * @param context Context variable
     * @param adTag VAST tag url
     * @param adid The advertising ID
     * @param listener Results handler callback
     */
    BDGhostoverVASTParser(Context context, String adTag, String adid,
                          BDArenaGhostOverVASTParserListener listener) {
        this.context = context;
        this.adTag = adTag;
        this.adid = adid;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Parse VAST data
     * @param data XML fetched VAST string
     * @param vast VAST object holder
     * @return String The TAG URI if there is a Wrapper
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    private String parseVAST(String data, BDGhostoverVAST vast) throws IOException, ParserConfigurationException, SAXException {
        // Create a DocumentBuilder to create a DOM source
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the adjacent text nodes, so a URL wrapped in CDATA
        // comes back as a single text value.
        builderFactory.setCoalescing(true);
        // Do not resolve external entities from the fetched document
        try {
            // External entities stay off because the XML comes from the network. A parser that
            // rejects these feature names still runs with its defaults.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features
        }
        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
        // The document is parsed from the in-memory string; the network fetch happens earlier in
        // performHTTPRequestForTag.
        Document document = documentBuilder.parse(new InputSource(new StringReader(data)));

        // locate the Wrapper, InLine or error node
        Node node;
        String adType;
        String tagURI = null;
        // Wrapper is checked before InLine, so a document holding both is handled as a Wrapper.
        if (XmlUtils.nodeExists(document, "Wrapper")) {
            adType = "Wrapper";
            // get data out of the Wrapper XML
            List<String> tagURIs = XmlUtils.getStringDataAsList(document, "VASTAdTagURI");
            // Only the first VASTAdTagURI is followed. A Wrapper without one is an error, so the
            // traverse loop cannot continue with an empty tag.
            if (tagURIs.size() > 0)
                tagURI = tagURIs.get(0);
            else
                throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "No VAST URI in Wrapper");
        }
        else if (XmlUtils.nodeExists(document, "InLine")) {
            adType = "InLine";
        }
        else {
            // This DOMException reaches the catch in run(), which reports parserError.
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "No Wrapper or InLine");
        }
        // get the element we'll use for data extraction
        Node adNode = XmlUtils.getFirstMatchingChildNode(XmlUtils.getFirstMatchingChildNode(XmlUtils.getFirstMatchingChildNode(document, "VAST"), "Ad"), adType);
        // extract data from errors
        List<Node> errorNodes = XmlUtils.getMatchingChildNodes(adNode, "Error");
        // Error and Impression lists are null-checked here, but the Creative, Tracking and
        // MediaFile lists below are iterated without that check.
        if (errorNodes != null) {
            for (Node childNode : errorNodes) {
                vast.addError(XmlUtils.getNodeValue(childNode));
            }
        }
        // extract data from impressions
        List<Node> impressionNodes = XmlUtils.getMatchingChildNodes(adNode, "Impression");
        if (impressionNodes != null) {
            for (Node childNode : impressionNodes) {
                vast.addImpression(XmlUtils.getNodeValue(childNode));
            }
        }
        // extract data from creatives (mainly tracking events)
        Node creativesNode = XmlUtils.getFirstMatchingChildNode(adNode, "Creatives");
        // Several creatives and Linear nodes all append to the same vast holder. Across a Wrapper
        // chain, each hop adds to what earlier hops collected.
        List<Node> creativeNodes = XmlUtils.getMatchingChildNodes(creativesNode, "Creative");
        for (Node creativeNode : creativeNodes) {
            node = XmlUtils.getFirstMatchingChildNode(creativeNode, "Linear");
            // Creatives without a Linear child, such as companion or non-linear ones, are skipped
            // entirely.
            if (node == null) {
                // only linear creatives are handled
                continue;
            }
            // extract tracking events into a convenient map structure
            List<Node> nodes = XmlUtils.getMatchingChildNodes(node, "TrackingEvents");
            for (Node childNode1 : nodes) {
                List<Node> trackingEventNodes = XmlUtils.getMatchingChildNodes(childNode1, "Tracking");
                for (Node trackingEventNode : trackingEventNodes) {
                    String eventName = XmlUtils.getAttributeValue(trackingEventNode, "event");
                    String eventUrl = XmlUtils.getNodeValue(trackingEventNode);
                    vast.addTrackingEvent(eventName, eventUrl);
                }
            }
            // grab other info
            List<Node> nodes1 = XmlUtils.getMatchingChildNodes(node, "VideoClicks");
            for (Node childNode : nodes1) {
                // Each VideoClicks node overwrites the click-through, so the last one parsed,
                // across all creatives and wrapper hops, is the one kept.
                vast.setClickThrough(XmlUtils.getNodeValue(XmlUtils.getFirstMatchingChildNode(childNode, "ClickThrough")));
                List<Node> clickTrackingNodes = XmlUtils.getMatchingChildNodes(childNode, "ClickTracking");
                for (Node clickTrackingNode : clickTrackingNodes) {
                    vast.addClickTracking(XmlUtils.getNodeValue(clickTrackingNode));
                }
            }
            // extract media files into a list
            nodes = XmlUtils.getMatchingChildNodes(node, "MediaFiles");
            for (Node childNode1 : nodes) {
                List<Node> mediaFileNodes = XmlUtils.getMatchingChildNodes(childNode1, "MediaFile");
                for (Node mediaFileNode : mediaFileNodes) {
                    BDGhostoverVASTMediaFile mediaFile = new BDGhostoverVASTMediaFile();
                    mediaFile.setWidth(XmlUtils.getAttributeValueAsInt(mediaFileNode, "width"));
                    mediaFile.setHeight(XmlUtils.getAttributeValueAsInt(mediaFileNode, "height"));

                    // A height of 0 (missing or unparsable attribute) gives an aspect ratio of 0
                    // instead of dividing by zero.
                    if (mediaFile.getHeight() == 0)
                        mediaFile.setAspectRatio(0);
                    else
                        mediaFile.setAspectRatio(Math.round(((float)mediaFile.getWidth() / mediaFile.getHeight()) * 100));

                    mediaFile.setUrl(XmlUtils.getNodeValue(mediaFileNode));
                    vast.addMediaFile(mediaFile);
                }
            }
        }
        // Extract our custom extension data
        node = XmlUtils.getFirstMatchingChildNode(adNode, "Extensions");
        if (node != null) {
            // check for extensions of "ghostoverAction" type
            List<Node> ghostoverExtensionNodes = XmlUtils.getMatchingChildNodes(node, "Extension");
            for (Node ghostoverExtensionNode : ghostoverExtensionNodes) {
                // Only Extension nodes whose type attribute is exactly "ghostoverAction" are read;
                // other extensions are ignored.
                if (XmlUtils.nodeMatchesAttributeFilter(ghostoverExtensionNode, "type", Arrays.asList(new String[]{"ghostoverAction"}))) {
                    List<Node> clickableNodes = XmlUtils.getMatchingChildNodes(ghostoverExtensionNode, "ActionClick");
                    for (Node clickableNode : clickableNodes) {
                        // get the clickable ID and reference a new clickable object
                        // (or an existing one)
                        String clickableID = XmlUtils.getAttributeValue(clickableNode, "id");
                        // Action clicks are keyed by their id attribute. A repeated id, in this
                        // document or an earlier wrapper, merges into the same object: a later
                        // ClickThrough replaces the old one and tracking URLs accumulate.
                        BDGhostoverVASTActionClick actionClick = vast.getExtensionActionClicks().get(clickableID);
                        if (actionClick == null) {
                            actionClick = new BDGhostoverVASTActionClick();
                            vast.addExtensionActionClick(clickableID, actionClick);
                        }
                        // extract the clickthrough URL
                        Node clickThroughNode = XmlUtils.getFirstMatchingChildNode(clickableNode, "ClickThrough");
                        // A missing ClickThrough leaves any value set by an earlier node with the
                        // same id unchanged.
                        if (clickThroughNode != null)
                            actionClick.setClickThrough(XmlUtils.getNodeValue(clickThroughNode));
                        // extract all the clicktracking URLs
                        List<Node> clickTrackingNodes = XmlUtils.getMatchingChildNodes(clickableNode, "ClickTracking");
                        for (Node clickTrackingNode : clickTrackingNodes) {
                            actionClick.addClickTracking(XmlUtils.getNodeValue(clickTrackingNode));
                        }
                    }
                }
            }
        }
        // return the TAG URI if there is wrapper
        return tagURI;
    }

    /**
     * Fetch the VAST XML string through HTTP GET
     * @param tagURL TAG Url
     * @return String The fetched XML String
     */
    private String performHTTPRequestForTag(URL tagURL) {
        // Create HTTP connection
        HttpURLConnection connection;

        try {
            // The connection is wrapped for Firebase Performance network tracing. Only the connect
            // timeout is set, so reads fall back to the default read timeout.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(tagURL.openConnection());
            connection.setConnectTimeout(20 * 1000);
            connection.connect();
            // Read response
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            char[] b = new char[4096];
            int r = 0;
            StringWriter sw = new StringWriter();
            // Reading stops when read returns -1 at end of stream. The body is gathered whole in
            // memory in 4096-char chunks.
            while ((r = reader.read(b, 0, 4096)) > 0) {
                sw.write(b, 0, r);
            }
            String result = sw.toString();
            // Close stream
            sw.close();
            reader.close();
            return result;
        }
        // Fired on error
        catch (Exception e) {
            // Any failure, including an HTTP error status (getInputStream throws), returns null.
            // The caller treats null as a fetch error.
            return null;
        }
    }

    /**
     * Method to start parsing the VAST data
     */
    void performTraverse() {
        // Parsing runs on a new plain thread each call. Results come back only through mainHandler
        // posts to the listener.
        new Thread(new VASTParserExecutor()).start();
    }

    /**
     * Runnable to execute VAST parsing
     *
     */
    private class VASTParserExecutor implements Runnable {
        @Override
        public void run() {
            // VAST holder
            URL tagURL;
            // One holder gathers data from every hop of the Wrapper chain and is handed to the
            // listener at the end.
            BDGhostoverVAST vast = new BDGhostoverVAST();

            // Traverse the tag and wrappers
            while (true) {
                // Replace macros associated with it
                adTag = BDUtils.replaceMacroInUrl(context, adTag, adid);

                BDGhostover.log(TAG, "Get current tag: " + adTag);

                // Add the tag to VAST holder
                vast.addTag(adTag);

                // Build the the URL object
                try {
                    tagURL = new URL(adTag);
                } catch (MalformedURLException e) {
                    BDGhostover.log(TAG, "VAST URL malformed!");
                    invokeError();
                    return;
                }

                // Fetch the VAST XML data from the URL
                String vastData = performHTTPRequestForTag(tagURL);
                if (vastData == null) {
                    BDGhostover.log(TAG, "Get VAST error!");
                    invokeError();
                    return;
                }

                // Parse the XML string data
                // Check if there is a wrapper
                // If there is a wrapper, then continue the loop
                String nextTag;

                try {
                    nextTag = parseVAST(vastData, vast);
                } catch (Exception e) {
                    BDGhostover.log(TAG, "VAST parse error!");
                    invokeError();
                    return;
                }

                if (nextTag != null)
                    adTag = nextTag;
                else
                    break;
            }

            // This check runs only after the chain ends, against tagURL, which is the last URL
            // fetched (the one returning InLine), not the first tag. Its host and query must match
            // the listed values, or the result is reported as an error.
            if (!(tagURL.getHost().contains("pubads.g.doubleclick.net") && tagURL.getQuery() != null && (tagURL.getQuery().contains("iu=/21636302741/") || tagURL.getQuery().contains("iu=/21871796829/")))) {
                BDGhostover.log(TAG, "GO not coming from BD/ARENA");
                invokeError();
                return;
            }

            // Run the invoke success method
            // Return to callback in main thread
            invokeSuccess(vast);
            BDGhostover.log(TAG, "VAST parse finished with success!");
        }

        /**
         * Invoke error listener on main thread
         */
        private void invokeError() {
            // Listener calls are always posted to the main looper. A null listener drops the
            // result without notice.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.parserError();
                }
            });
        }

        /**
         * Invoke success listener on main thread
         * @param vast VAST object holder
         */
        private void invokeSuccess(final BDGhostoverVAST vast) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.parserSuccess(vast);
                }
            });
        }
    }
}
