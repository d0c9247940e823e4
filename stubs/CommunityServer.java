/*
 * Stand-in for the operator's community server that the game reaches at the JAD's
 * UNITYENTRYPOINT. It speaks the request and reply layout of TileView's HTTP client and keeps
 * registered users, scores and ratings in memory, for as long as it runs.
 *
 * Start: java stubs/CommunityServer.java [port]   (listens on 127.0.0.1, port 8080 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityServer {
    /** The code the game reads as "this user has no account yet". */
    static final int NO_ACCOUNT = -40;
    static final int NAME_TAKEN = -41;
    static final int UNKNOWN = -1;

    public final Map<String, String> names = new HashMap<>();     // user id -> registered name
    public final Map<String, Integer> scores = new HashMap<>();   // user id -> best score
    public final Map<String, Integer> ratings = new HashMap<>();  // user id -> rating
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CommunityServer stub = new CommunityServer();
        stub.start(port);
        System.out.println("community stand-in on http://127.0.0.1:" + stub.port() + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] reply = answer(body);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** One request: the client's header, a command and its arguments; the reply header, then the result. */
    synchronized byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.readInt();               // protocol version
        String user = in.readUTF();
        in.readInt();               // device id
        in.readInt();               // game id
        in.readUTF();               // language
        in.readInt();
        in.readInt();               // function id
        String command = in.readUTF();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(0);
        out.writeUTF(command);
        out.writeInt(0);

        switch (command) {
            case "LookupUserProp": {
                String property = in.readUTF();
                if (!names.containsKey(user)) {
                    out.writeInt(NO_ACCOUNT);
                    out.writeUTF("");
                } else if (property.equals("Buddies")) {
                    StringBuilder list = new StringBuilder();
                    for (Map.Entry<String, String> e : names.entrySet()) {
                        if (!e.getKey().equals(user)) {
                            list.append(list.length() == 0 ? "" : ",").append(e.getValue());
                        }
                    }
                    out.writeInt(0);
                    out.writeUTF(list.toString());
                } else {
                    out.writeInt(0);
                    out.writeUTF(names.get(user));
                }
                break;
            }
            case "REGISTERUSER": {
                String name = in.readUTF();
                if (in.available() > 0) {
                    in.readUTF();   // password: accepted as given
                }
                for (Map.Entry<String, String> e : names.entrySet()) {
                    if (e.getValue().equalsIgnoreCase(name) && !e.getKey().equals(user)) {
                        out.writeInt(NAME_TAKEN);
                        out.writeUTF(name + " is taken");
                        return bytes.toByteArray();
                    }
                }
                names.put(user, name);
                out.writeInt(0);
                out.writeUTF("Welcome " + name);
                break;
            }
            case "RATEGAME": {
                ratings.put(user, in.readInt());
                out.writeInt(ratings.size());
                break;
            }
            case "addHighScore": {
                int score = in.readInt();
                in.readUTF();
                in.readUTF();
                if (!names.containsKey(user)) {
                    out.writeInt(NO_ACCOUNT);
                    out.writeUTF("");
                    break;
                }
                scores.merge(user, score, Math::max);
                int rank = ranking().indexOf(user) + 1;
                out.writeInt(rank);
                out.writeUTF("Rank " + rank + " with " + scores.get(user));
                break;
            }
            case "getHighScore": {
                in.readInt();
                in.readInt();
                in.readUTF();
                List<String> order = ranking();
                out.writeInt(0);
                out.writeUTF("scores");
                out.writeInt(0);
                out.writeInt(order.indexOf(user) + 1);
                out.writeInt(0);
                out.writeInt(order.size());
                for (int i = 0; i < order.size(); i++) {
                    String id = order.get(i);
                    out.writeInt(i + 1);
                    out.writeUTF(names.getOrDefault(id, id));
                    out.writeInt(scores.get(id));
                    out.writeUTF("");
                }
                break;
            }
            default:
                out.writeInt(UNKNOWN);
                out.writeUTF("unknown command " + command);
        }
        return bytes.toByteArray();
    }

    /** User ids by best score, highest first. */
    private List<String> ranking() {
        List<String> order = new ArrayList<>(scores.keySet());
        order.sort((a, b) -> scores.get(b) - scores.get(a));
        return order;
    }
}
