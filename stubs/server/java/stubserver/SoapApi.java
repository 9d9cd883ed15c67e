// Stand-in for the OA server the app talks to: the SOAP 1.1 services (axis2 {P}/services/MobileOaManageNew
// and asmx {P}/WebService/OAWebService.asmx). The body element names the method; its children are
// the parameters; the reply is <{method}Response><{method}Result>text</...>.
package stubserver;

import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

class SoapApi {

    final Store st;

    SoapApi(Store st) {
        this.st = st;
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return d.getDocumentElement();
    }

    static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
        }
        return null;
    }

    static Map<String, String> children(Element e) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) m.put(name(c), c.getTextContent());
        }
        return m;
    }

    static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    String call(String body) {
        String method = "", ns = "";
        try {
            Element env = parse(body);
            Element bodyEl = null;
            for (Node c = env.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE && name(c).equals("Body")) bodyEl = (Element) c;
            }
            Element call = bodyEl == null ? null : firstChild(bodyEl);
            if (call == null) return fault("no method");
            method = name(call);
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            String result;
            synchronized (st) {
                result = dispatch(method, children(call));
            }
            if (result == null) return fault("unknown method " + method);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                    + "<soap:Body><" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + Store.xml(result)
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            return fault(String.valueOf(e));
        }
    }

    static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + Store.xml(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /**
     * Gives only a service and a port carrying the given address, with no types, messages, port
     * type or binding, unlike the WSDL that axis2 serves for a deployed service, which describes
     * all of these.
     */
    String wsdl(String location) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" targetNamespace=\"http://server.service.axis2\">"
                + "<wsdl:service name=\"MobileOaManageNew\"><wsdl:port name=\"MobileOaManageNewSoap\"><soap:address location=\"" + Store.xml(location) + "\"/></wsdl:port></wsdl:service></wsdl:definitions>";
    }

    /** The Result text of a method, null when the method is unknown. */
    String dispatch(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "UserLogin2": {
                Map<String, String> paras = children(parse(p.getOrDefault("ParasXml", "<paras/>")));
                JsonObject u = st.userByLogin(paras.get("LoginID"));
                boolean ok = u != null && Store.passwordMatches(Store.s(u, "_Password"), paras.get("Password"));
                String r = "<ReturnInfo><Status>True</Status><Description>" + (ok ? "" : Store.xml("用户名或密码不正确")) + "</Description></ReturnInfo>";
                return r + "<UserArea><LoginResult>" + ok + "</LoginResult><Guid>" + (ok ? Store.xml(Store.s(u, "UserGuid")) : "")
                        + "</Guid><DisplayName>" + (ok ? Store.xml(Store.s(u, "DisplayName")) : "") + "</DisplayName></UserArea>";
            }
            case "uploadErrorLog": {
                JsonObject log = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) log.addProperty(e.getKey(), e.getValue());
                log.addProperty("time", Store.now("yyyy-MM-dd HH:mm:ss"));
                st.arr("errorLogs").add(log);
                return "<Status>True</Status>";
            }
            case "feedBack": {
                if (p.getOrDefault("content", "").trim().isEmpty()) return "<Status>False</Status>";
                JsonObject fb = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) fb.addProperty(e.getKey(), e.getValue());
                fb.addProperty("time", Store.now("yyyy-MM-dd HH:mm:ss"));
                st.arr("feedbacks").add(fb);
                return "<Status>True</Status>";
            }
            case "testConnection":
                return "<Status>True</Status>";
        }
        return null;
    }
}
