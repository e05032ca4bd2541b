// Stand-in for the company's back end (safe-domain list, version check, site and file downloads);
// a plain stand-in, not the company's code. It answers only from the files under its data folder.
// Run alone from /work/main: java stubs/host/com/zenlarix/middleman/host/BackendServer.java [port] [dataDir]
package com.zenlarix.middleman.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes:
 * POST /api/safeurl {"APPCODE":"x"} -> safeurl/x.json, else safeurl/unknown.json
 * POST /api/version {"PLATFORM":"x"} -> version/x.json, else version/none.json
 * GET /files/NAME and /file-server/files/download/NAME -> files/NAME
 * GET any other path -> site/PATH (a folder gives its index.html); 404 when missing.
 */
public class BackendServer {

    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange, dataDir);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void route(HttpExchange exchange, File dataDir) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(method) && path.equals("/api/safeurl")) {
            answerJson(exchange, new File(dataDir, "safeurl"), readParam(exchange, "APPCODE"), "unknown.json");
        } else if ("POST".equals(method) && path.equals("/api/version")) {
            answerJson(exchange, new File(dataDir, "version"), readParam(exchange, "PLATFORM"), "none.json");
        } else if (!"GET".equals(method)) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            sendFile(exchange, new File(dataDir, "files"), path.substring("/files/".length()));
        } else if (path.startsWith("/file-server/files/download/")) {
            sendFile(exchange, new File(dataDir, "files"), path.substring("/file-server/files/download/".length()));
        } else {
            sendFile(exchange, new File(dataDir, "site"), path);
        }
    }

    // 从 JSON 请求体里取 "name":"value"，只接受字母数字下划线和横线
    private static String readParam(HttpExchange exchange, String name) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([\\w-]+)\"").matcher(body.toString("UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    private static void answerJson(HttpExchange exchange, File dir, String key, String fallback) throws IOException {
        File file = key == null ? null : new File(dir, key + ".json");
        if (file == null || !file.isFile()) {
            file = new File(dir, fallback);
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    private static void sendFile(HttpExchange exchange, File base, String relative) throws IOException {
        File file = new File(base, relative).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.getPath().startsWith(base.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("html")) return "text/html; charset=utf-8";
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg")) return "image/jpeg";
        if (ext.equals("pdf")) return "application/pdf";
        if (ext.equals("apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18763;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/host/data");
        start(port, dataDir);
        System.out.println("BackendServer listening on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }
}
