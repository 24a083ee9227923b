// 替身（stand-in）：代替本应用所用的 signpost 改版中的 oauth.signpost.http.HttpResponse。
// 与 signpost-core 1.2.1.2 的接口相同，只是 unwrap() 改名为 unwrapResponse()（应用的连接类同时实现 HttpRequest）。
package oauth.signpost.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP 响应
 */
public interface HttpResponse {

    int getStatusCode() throws IOException;

    String getReasonPhrase() throws Exception;

    InputStream getContent() throws IOException;

    /**
     * @return 被包装的底层响应对象
     */
    Object unwrapResponse();
}
