package com.calrovio.live_show.welcomeads;

import com.calrovio.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Executors;

/**
 * The stand-in server as one test's start sees it: every request goes on to StubServer, except the
 * ads config (http://channels.example/ads/ads.json), which is answered from another of its files
 * (the test's own config), or not found when that file is null.
 */
final class AdsServer {
    static final String ADS_URL = "http://channels.example/ads/ads.json";
    private static HttpServer proxy;
    private static int stubPort;
    private static volatile String adsUrl;

    /** Points the proxy setting here; adsFile is a file next to ads.json, or null for none. */
    static void start(String adsFile) throws Exception {
        stubPort = StubServer.start();
        adsUrl = adsFile == null ? null : "http://channels.example/ads/" + adsFile;
        if (proxy == null) {
            proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            proxy.createContext("/", exchange -> {
                String url = exchange.getRequestURI().toString();
                if (url.equals(ADS_URL)) url = adsUrl == null ? ADS_URL + ".none" : adsUrl;
                HttpURLConnection c = (HttpURLConnection) new URL(url)
                        .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", stubPort)));
                int code = c.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                exchange.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
                exchange.sendResponseHeaders(code, body.size() == 0 ? -1 : body.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    body.writeTo(out);
                }
            });
            proxy.setExecutor(Executors.newCachedThreadPool());
            proxy.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    }

    /** Gives the proxy setting back to StubServer, for the tests that run after. */
    static void stop() {
        System.setProperty("http.proxyPort", String.valueOf(stubPort));
    }
}
