// 替身（stand-in）：代替本应用所用的 signpost 改版中的 oauth.signpost.http.HttpRequest（没有任何发布版带这些成员）。
// 与 signpost-core 1.2.1.2 的接口相同，只是 getMethod() 返回应用自己的 GJOutPacket.Method，
// unwrap() 分为 unwrapRequest()（因应用的连接类同时实现 HttpResponse）。
package oauth.signpost.http;

import com.melvenix.android.network.base.GJOutPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 待签名的 HTTP 请求
 */
public interface HttpRequest {

    GJOutPacket.Method getMethod();

    String getRequestUrl();

    void setRequestUrl(String url);

    void setHeader(String name, String value);

    String getHeader(String name);

    Map<String, String> getAllHeaders();

    InputStream getMessagePayload() throws IOException;

    String getContentType();

    /**
     * @return 被包装的底层请求对象
     */
    Object unwrapRequest();
}
