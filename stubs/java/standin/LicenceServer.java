package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the maker's serial registration server (an outside service): a small HTTP server
 * on this machine (127.0.0.1) that speaks the protocol the app's client fixes
 * (com.dravalor.serialregistration) and ALWAYS refuses the serial. No serial, key or setting makes
 * it answer status "0".
 * <ul>
 * <li>GET (any path) answers {@code <service_api><redirect url="http://HOST/register"/></service_api>}.</li>
 * <li>POST /register takes the {@code extservices} request document and answers
 * {@code <extservices><response id=".." version="1.0" status="1"><error id=".."/></response></extservices>}
 * with error "serial_invalid", or "request_invalid" for a document that isn't a
 * check_free_bundle_product_legitimation request.</li>
 * </ul>
 * The app reaches it with the system property serialregistration.api.url set to
 * {@link #getApiUrl()}. By hand: {@code java -cp <classes dir> standin.LicenceServer [port]}.
 */
public class LicenceServer {
    public static final String REQUEST_ID = "check_free_bundle_product_legitimation";

    private final HttpServer server;

    private LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the stand-in on the given port of 127.0.0.1 (0: any free port). */
    public static LicenceServer start(int port) throws IOException {
        return new LicenceServer(port);
    }

    /** The URL the client's redirect request goes to. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/extservices.php";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            reply(exchange, 200, "<service_api><redirect url=\"http://" + host + "/register\"/></service_api>");
        } else if ("POST".equals(method) && "/register".equals(exchange.getRequestURI().getPath())) {
            String requestId = readRequestId(exchange.getRequestBody());
            String error = REQUEST_ID.equals(requestId) ? "serial_invalid" : "request_invalid";
            reply(exchange, 200, "<extservices><response id=\"" + REQUEST_ID + "\" version=\"1.0\" status=\"1\">"
                    + "<error id=\"" + error + "\"/></response></extservices>");
        } else {
            reply(exchange, 404, "<service_api/>");
        }
    }

    /** The id of the request element of an extservices document, or null if it isn't one. */
    private static String readRequestId(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // the document names a DTD on the maker's server: it is not fetched
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
            if (!"extservices".equals(root.getTagName()) || root.getElementsByTagName("request").getLength() != 1)
                return null;
            return ((Element) root.getElementsByTagName("request").item(0)).getAttribute("id");
        } catch (Exception e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        LicenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Licence server stand-in (always refuses) at " + server.getApiUrl());
        System.out.println("Start the app with -Dserialregistration.api.url=" + server.getApiUrl());
    }
}
