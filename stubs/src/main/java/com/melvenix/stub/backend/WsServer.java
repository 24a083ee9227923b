package com.melvenix.stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * 替身：讯通的长连接（/xuntong/websocket，OKHttpWSPush 连的那个），JDK 套接字上的最小 RFC 6455：
 * 握手（请求头 openToken 认人）、文本帧、ping/close 控制帧。客户端发 {"cmd":"ping"} 回 {"cmd":"pong"}；
 * 有人往群里发了消息，向其余在线成员推 {"cmd":"message","lastUpdateTime":...}。
 */
public class WsServer {

    private static final String PATH = "/xuntong/websocket";
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final State state;
    /** 在线的连接：[人员 id, 输出流] */
    private final List<Object[]> online = new ArrayList<Object[]>();

    WsServer(int port, State state) throws IOException {
        this.state = state;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "ws-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() throws IOException {
        server.close();
    }

    /** 群组 g 里 fromId 发了消息：推给其余在线的成员 */
    void message(JsonObject g, String fromId, String lastUpdateTime) {
        JsonObject notice = new JsonObject();
        notice.addProperty("cmd", "message");
        notice.addProperty("lastUpdateTime", lastUpdateTime);
        List<Object[]> to = new ArrayList<Object[]>();
        synchronized (online) {
            for (Object[] c : online) {
                String id = (String) c[0];
                if (!id.equals(fromId) && g.getAsJsonArray("participantIds").toString().contains("\"" + id + "\"")) {
                    to.add(c);
                }
            }
        }
        for (Object[] c : to) {
            send((OutputStream) c[1], 1, notice.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "ws-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Object[] conn = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] lines = readHead(in).split("\r\n");
            String key = null;
            String token = null;
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Sec-WebSocket-Key")) {
                        key = value;
                    } else if (name.equalsIgnoreCase("openToken")) {
                        token = value;
                    }
                }
            }
            JsonObject me = state.byToken(token);
            String[] request = lines[0].split(" ");
            if (key == null || me == null || request.length < 2 || !request[1].split("\\?")[0].equals(PATH)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            conn = new Object[]{me.get("id").getAsString(), out};
            synchronized (online) {
                online.add(conn);
            }
            readFrames(in, out);
        } catch (Exception e) {
            // 连接断了
        } finally {
            if (conn != null) {
                synchronized (online) {
                    online.remove(conn);
                }
            }
            try {
                s.close();
            } catch (IOException e) {
                // 已关
            }
        }
    }

    /** 读帧直到关闭：文本帧按指令回答，ping 回 pong，close 回 close */
    private void readFrames(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            // The FIN bit is never read and opcode 0 frames are dropped, so fragmented messages
            // are not reassembled the way RFC 6455 requires.
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                send(out, 8, new byte[0]);
                return;
            } else if (opcode == 9) {
                send(out, 10, payload);
            } else if (opcode == 1) {
                JsonObject cmd = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                if (cmd.has("cmd") && "ping".equals(cmd.get("cmd").getAsString())) {
                    send(out, 1, "{\"cmd\":\"pong\"}".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** 服务端的帧不加掩码 */
    private static void send(OutputStream out, int opcode, byte[] payload) {
        try {
            synchronized (out) {
                out.write(0x80 | opcode);
                // There is no 127 branch: RFC 6455 sends payloads over 65535 bytes with an 8-byte
                // length, which this stub never writes.
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            }
        } catch (IOException e) {
            // 对方已断开，读线程会清理
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        while (last4 != 0x0d0a0d0a) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            head.write(b);
            last4 = (last4 << 8) | b;
        }
        return new String(head.toByteArray(), StandardCharsets.UTF_8);
    }
}
