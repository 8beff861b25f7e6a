/*
 * Downloads an XML manifest over HTTPS off the UI thread and reduces it to a map of string lists.
 * doInBackground opens the connection with a new SSL context using default trust and the
 * platform's default hostname check, then parses the body with DOCTYPE declarations refused. From
 * the first "files" element, the "folder" attribute becomes the "folder" list and each child
 * element's "src" attribute becomes the "file" list. onPostExecute passes a non-null map to the
 * success callback and reports XML_DOWNLOAD_STATE_FAIL to the fail callback when the result is
 * null.
 */
package com.cyvalor.jsonDownloader;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlDownloader extends AsyncTask<String, Void, HashMap<String, ArrayList<String>>> {
    private XmlDownloaderCallBack xmlDownloaderCallBack;
    private XmlDownloaderCallBackFail xmlDownloaderCallBackFail;
    /**
     * Value handed to the fail callback whenever the download or parse yields null.
     */
    public static String XML_DOWNLOAD_STATE_FAIL = "internet_Fail";
    /**
     * Captured once when the class loads, so a default verifier installed later does not affect
     * this class.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public void setXmlDownloaderCallBack(XmlDownloaderCallBack xmlDownloaderCallBack) {
        this.xmlDownloaderCallBack = xmlDownloaderCallBack;
    }

    public void setXmlDownloaderCallBackFail(XmlDownloaderCallBackFail xmlDownloaderCallBackFail) {
        this.xmlDownloaderCallBackFail = xmlDownloaderCallBackFail;

    }


    public interface XmlDownloaderCallBack {
        void onFinshDownload(HashMap<String, ArrayList<String>> map);
    }


    public interface XmlDownloaderCallBackFail {
        void onFinshDownloadFail(String error);
    }

    /**
     * Either callback may be unset. A non-null map goes only to the success callback, and null
     * goes only to the fail callback.
     */
    @Override
    protected void onPostExecute(HashMap<String, ArrayList<String>> map) {
        if (xmlDownloaderCallBack != null && map != null) {
            xmlDownloaderCallBack.onFinshDownload(map);
        }
        if (xmlDownloaderCallBackFail != null && (map == null)) {
            xmlDownloaderCallBackFail.onFinshDownloadFail(XML_DOWNLOAD_STATE_FAIL);
        }

    }

    /**
     * params[0] must be an https URL, because the cast to HttpsURLConnection fails for plain http.
     * That ClassCastException is caught and becomes a null result.
     */
    @Override
    protected HashMap<String, ArrayList<String>> doInBackground(final String... params) {


        HttpsURLConnection connection = null;
        InputStream in = null;
        try {
            URL url = new URL(params[0]);

            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Delegates every check to the default verifier captured at class load.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
                }
            };

            // Initialising with null key and trust managers uses the platform defaults, so server
            // certificates are checked against the system trust store.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
            connection.setHostnameVerifier(hostnameVerifier);

            connection.setSSLSocketFactory(sslContext.getSocketFactory());

            // Read and connect timeouts are 30 seconds each.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities get resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the platform parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource input = new InputSource(in);
            Document doc = builder.parse(input);

            // normalize merges adjacent text nodes, so the child walk below sees one text node per
            // run of text.
            doc.getDocumentElement().normalize();

            // Only the first "files" element in document order is read. A document without one
            // yields a map with an empty "folder" list and no "file" key.
            Node filesNode = doc.getElementsByTagName("files").item(0);

            HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
            ArrayList<String> files = new ArrayList<String>();
            ArrayList<String> file = new ArrayList<String>();
            if (filesNode != null) {
                // A "files" element without a "folder" attribute throws NullPointerException here,
                // and the catch turns it into a null result.
                files.add(filesNode.getAttributes().getNamedItem("folder").getNodeValue());
            }
            map.put("folder", files);

            // Whitespace text and other non-element children are skipped, and every element child
            // must carry "src" or the whole result becomes null. A "files" element with only
            // whitespace inside gives an empty "file" list, while one with no children gives no
            // "file" key.
            if (filesNode != null && filesNode.hasChildNodes()) {
                Node childNode = filesNode.getFirstChild();
                while (childNode != null) {
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        file.add(childNode.getAttributes().getNamedItem("src").getNodeValue());
                    }
                    childNode = childNode.getNextSibling();
                }
                map.put("file", file);
            }

            return map;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed before the connection is disconnected, on success and on
            // failure alike.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }


    private SSLContext loadCertificate() {
        SSLContext result = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(new FileInputStream("cert.cer"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CA in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            result = SSLContext.getInstance("TLS");
            result.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
