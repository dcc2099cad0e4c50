// Stands in for the vendor's update server that update.UpdateManager asks: a small HTTP server for
// runs on this machine (point AppPreferences "update_server_url" at http://127.0.0.1:<port>/).
package update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Answers {@code GET /?package=<package>&version_code=<installed>} with
 * {@code {"package": "<package>", "version_code": <latest>}}, where latest is the version this
 * server offers (given at start). Any other request gets 404.
 */
public class UpdateServer {

    private final long latestVersionCode;
    private ServerSocket serverSocket;

    public UpdateServer(long latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    /** Starts serving on a free local port and returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "UpdateServer");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = reader.readLine();
                String line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    // Headers are not needed.
                }
                String packageName = null;
                if (requestLine != null && requestLine.startsWith("GET ")) {
                    String target = requestLine.split(" ")[1];
                    int q = target.indexOf('?');
                    if (q >= 0) {
                        for (String pair : target.substring(q + 1).split("&")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0 && pair.substring(0, eq).equals("package")) {
                                packageName = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                            }
                        }
                    }
                }
                OutputStream out = socket.getOutputStream();
                if (packageName == null) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] body = ("{\"package\":\"" + packageName.replace("\"", "") + "\",\"version_code\":" + latestVersionCode + "}")
                            .getBytes(StandardCharsets.UTF_8);
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                }
                out.flush();
            } catch (IOException e) {
                // A closed server socket ends the loop; a broken connection is dropped.
            }
        }
    }
}
