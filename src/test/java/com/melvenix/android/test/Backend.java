package com.melvenix.android.test;

import com.melvenix.stub.backend.BackendServer;
import com.melvenix.stub.backend.State;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 测试用：在 127.0.0.1:8090（清单与 BuildConfig 指向的端口）起后台替身，整个测试进程共用一个。 */
public final class Backend {

    /**
     * Created lazily by start and assigned only while null, so every caller shares the same server
     * and state.
     */
    private static BackendServer server;
    /** 上一次起（或取）替身的测试类 */
    private static String testClass;

    /** 起替身；一个新的测试类第一次调用时，替身回到播种时的状态，不带着别的测试类留下的数据 */
    public static synchronized BackendServer start() throws Exception {
        // start is synchronized on the class, so two threads cannot both see null and try to bind
        // the port twice.
        if (server == null) {
            try {
                server = BackendServer.start(8090);
            } catch (BindException e) {
                // The BindException becomes an IllegalStateException that names the busy address.
                throw new IllegalStateException("127.0.0.1:8090 已被占用", e);
            }
        }
        String caller = callingTestClass();
        // The first class only records its name; a switch between two named classes reseeds. For
        // example, A then B reseeds once, and going back to A reseeds again. A call with no test
        // class on the stack changes nothing.
        if (caller != null && !caller.equals(testClass)) {
            if (testClass != null) {
                server.state().reseed();
            }
            testClass = caller;
        }
        return server;
    }

    /** 替身里人员 id 的记录；在替身处理请求时锁的同一个 State 上读，读不到改了一半的 */
    public static String person(String id) throws Exception {
        State state = start().state();
        synchronized (state) {
            // toString runs inside the lock, so the returned text is a consistent snapshot of the
            // record.
            return state.person(id).toString();
        }
    }

    /** 调用栈里最外层的测试类（名字以 Test 结尾，内部类算作外层类；借用别的测试类的步骤时算正在跑的那个）；不在测试类里调用时为 null */
    private static String callingTestClass() {
        String caller = null;
        // Frames run from innermost to outermost and caller is overwritten on each match, so the
        // last match, the outermost test class, is returned.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            // Splitting on $ maps inner classes and lambdas such as Foo$1 to Foo.
            String name = e.getClassName().split("\\$")[0];
            // Only classes under a com. package whose names end in Test count.
            if (name.endsWith("Test") && name.startsWith("com.")) {
                caller = name;
            }
        }
        return caller;
    }

    /** 别人（令牌 openToken）往群组里发一条文字消息，经替身的 send.action，返回应答的 HTTP 状态 */
    public static int sendAs(String openToken, String groupId, String text) throws Exception {
        // This overload sends text as msgType 2 with an empty param.
        return sendAs(openToken, groupId, 2, text, "");
    }

    /** 同上，msgType 与 param（JSON）由调用者给 */
    public static int sendAs(String openToken, String groupId, int msgType, String text, String param) throws Exception {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/" + BackendServer.XT_PREFIX
                + "/ecLite/convers/send.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        // text and param are URL-encoded, but openToken and groupId are inserted as given, so they
        // must not contain characters such as & or =.
        out.write(("openToken=" + openToken + "&groupId=" + groupId + "&msgType=" + msgType + "&content="
                + URLEncoder.encode(text, "UTF-8") + "&param=" + URLEncoder.encode(param, "UTF-8")).getBytes("UTF-8"));
        out.close();
        // getResponseCode completes the request and waits for the reply; callers get only the
        // status, not the body.
        return c.getResponseCode();
    }

    /** 别人往群组里发一个文件（msgType 8）、图片或语音，经替身的 multipart sendFile.action，返回应答正文 */
    public static String sendFileAs(String openToken, String groupId, int msgType, String name, byte[] bytes) throws Exception {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/" + BackendServer.XT_PREFIX
                + "/ecLite/convers/sendFile.action?openToken=" + openToken + "&groupId=" + groupId + "&msgType=" + msgType).openConnection();
        c.setDoOutput(true);
        // The boundary is the fixed string xx, so the file bytes must not contain a line that
        // reads as that delimiter.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        OutputStream out = c.getOutputStream();
        out.write(("--xx\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes Scanner return the whole stream as one token; an empty body makes
        // next throw NoSuchElementException.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private Backend() {
    }
}
