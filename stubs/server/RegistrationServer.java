// A stand-in for the app's device registration web service (HTTPS POST rf/device_create) on localhost.
package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Answers 200 and records the form when all FIELDS and the expected authorisation come; 400 otherwise. */
public class RegistrationServer {
    public static final String[] FIELDS = {"token", "service", "countryCode", "userRole", "userField", "appVersion", "platform"};

    private final String authorization;
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private SSLContext client;

    /** authorization: the CUSTOM_AUTHORIZATION header value the app sends (compared trimmed). */
    public RegistrationServer(String authorization) {
        this.authorization = authorization.trim();
    }

    /** Starts on 127.0.0.1:port (0: any free port) with a new self-signed certificate for localhost. */
    public RegistrationServer start(int port) throws Exception {
        File file = File.createTempFile("regserver", ".p12");
        file.delete(); // keytool makes it
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore",
                    file.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IllegalStateException(out);
            try (FileInputStream in = new FileInputStream(file)) {
                keys.load(in, pass);
            }
        } finally {
            file.delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/rf/device_create", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            String auth = ex.getRequestHeaders().getFirst("CUSTOM_AUTHORIZATION");
            boolean ok = "POST".equals(ex.getRequestMethod()) && "/rf/device_create".equals(ex.getRequestURI().getPath())
                    && auth != null && authorization.equals(auth.trim());
            for (String f : FIELDS) ok &= !form.getOrDefault(f, "").isEmpty();
            if (ok) registrations.add(form);
            byte[] body = (ok ? "OK" : "Bad Request").getBytes(UTF_8);
            ex.sendResponseHeaders(ok ? 200 : 400, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The form of each accepted registration, in arrival order. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    /** Trusts this server's certificate (as a device trusts its server's); for HttpsURLConnection. */
    public SSLSocketFactory socketFactory() {
        return client.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }
}
