// Stand-in plumbing for the outside services: one loopback port that answers plain HTTP for the
// stand-ins and passes WebSocket upgrades on to the ranked room server stand-in, the way the real
// room server serves its WebSocket and its HTTP API on one host and port.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HttpFront {
    record Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        }

        String bearer() {
            String auth = headers.getOrDefault("authorization", "");
            return auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }
    }

    record Response(int status, String type, byte[] body) {
        static Response json(int status, JsonElement body) {
            return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests it serves and null for the others. */
    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final ServerSocket server;
    private final int wsPort;
    private List<Handler> handlers = List.of();

    HttpFront(int port, int wsPort) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.wsPort = wsPort;
    }

    int port() {
        return server.getLocalPort();
    }

    void start(List<Handler> handlers) {
        this.handlers = handlers;
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "standin-http");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            while (last != 0x0D0A0D0A) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = (last << 8) | b;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String[] first = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                passToWebSocket(socket, in, head.toByteArray());
                return;
            }
            // Only a Content-Length body is read, and a missing one counts as zero bytes. A
            // chunked request body is not decoded here, although an HTTP/1.1 server has to accept
            // chunked transfer coding.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = first[1];
            int q = target.indexOf('?');
            Request request = new Request(first[0], q < 0 ? target : target.substring(0, q),
                    parseQuery(q < 0 ? "" : target.substring(q + 1)), headers, body);
            Response response = dispatch(request);
            OutputStream out = socket.getOutputStream();
            // The connection is closed after every answer, and the reason phrase is only ever OK
            // (below 400) or Error. An HTTP/1.1 server otherwise keeps connections open by default
            // and uses each status's standard phrase.
            out.write(("HTTP/1.1 " + response.status() + (response.status() < 400 ? " OK" : " Error")
                    + "\r\nContent-Type: " + response.type() + "\r\nContent-Length: " + response.body().length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body());
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private Response dispatch(Request request) {
        try {
            for (Handler handler : handlers) {
                Response response = handler.handle(request);
                if (response != null) {
                    return response;
                }
            }
            return error(404, "not_found");
        } catch (Exception e) {
            System.err.println("standin: " + request.method() + " " + request.path() + " failed: " + e);
            return error(500, "server_error");
        }
    }

    static Response error(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("message", code);
        return Response.json(status, o);
    }

    private void passToWebSocket(Socket client, InputStream in, byte[] head) throws IOException {
        try (Socket ws = new Socket(InetAddress.getLoopbackAddress(), wsPort)) {
            ws.getOutputStream().write(head);
            daemon(() -> pump(in, ws));
            pump(ws.getInputStream(), client);
        }
    }

    private static void pump(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
