/*
 * Stand-in for the ksoap2-android SOAP client (org.ksoap2), which no registry serves: the SOAP 1.1
 * envelope. It writes the request envelope and reads the reply's body; written from the calls in
 * com.quaralia.frame.core.http.SoapClient.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request body (a SoapObject). */
    public Object bodyOut;
    /** The first child element of the reply's response element: its text, or null when it has none. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Children in the method's namespace (.NET style) or unqualified. */
    protected boolean qualifiedChildren() {
        return false;
    }

    /** The request as SOAP 1.1 XML. */
    public String toXml() {
        SoapObject so = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        String method = qualifiedChildren() ? so.getName() : "n0:" + so.getName();
        sb.append('<').append(method).append(qualifiedChildren() ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(so.getNamespace())).append("\">");
        for (int i = 0; i < so.getPropertyCount(); i++) {
            Object value = so.getProperty(i);
            sb.append('<').append(so.getPropertyName(i)).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(so.getPropertyName(i)).append('>');
        }
        sb.append("</").append(method).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads a reply: a Fault throws, otherwise bodyIn takes the first result element's text. */
    public void parseBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        // depth 1 Envelope, 2 Body, 3 response element, 4 its first child
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (parser.getDepth() == 2 && !"Body".equals(parser.getName())) {
                    skip(parser);
                } else if (parser.getDepth() == 3 && "Fault".equals(parser.getName())) {
                    throw new IOException("SOAP Fault: " + faultString(parser));
                } else if (parser.getDepth() == 4) {
                    bodyIn = parser.nextText();
                    return;
                }
            }
            event = parser.next();
        }
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            event = parser.next();
        }
    }

    private static String faultString(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                return parser.nextText();
            }
            event = parser.next();
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
