// 替身（stand-in）：代替 signpost-core 1.2.1.2 的 oauth.signpost.signature.SignatureBaseString，
// 因本应用的 HttpRequest.getMethod() 返回 GJOutPacket.Method 而非 String；其余与 signpost-core 相同，
// signpost-core 的 HmacSha1MessageSigner 照常使用本类。
package oauth.signpost.signature;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

/**
 * OAuth 1.0 签名基串：方法&编码后的规范化 URL&编码后的排序参数
 */
public class SignatureBaseString {

    private HttpRequest request;

    private HttpParameters requestParameters;

    /**
     * @param request 待签名的请求
     * @param requestParameters 参与签名的参数（已做百分号编码）
     */
    public SignatureBaseString(HttpRequest request, HttpParameters requestParameters) {
        this.request = request;
        this.requestParameters = requestParameters;
    }

    public String generate() throws OAuthMessageSignerException {
        try {
            String normalizedUrl = normalizeRequestUrl();
            String normalizedParams = normalizeRequestParameters();

            return request.getMethod().getVaule() + '&' + OAuth.percentEncode(normalizedUrl) + '&'
                    + OAuth.percentEncode(normalizedParams);
        } catch (Exception e) {
            throw new OAuthMessageSignerException(e);
        }
    }

    public String normalizeRequestUrl() throws URISyntaxException {
        URI uri = new URI(request.getRequestUrl());
        String scheme = uri.getScheme().toLowerCase();
        String authority = uri.getAuthority().toLowerCase();
        boolean dropPort = (scheme.equals("http") && uri.getPort() == 80)
                || (scheme.equals("https") && uri.getPort() == 443);
        if (dropPort) {
            // 去掉默认端口
            int index = authority.lastIndexOf(":");
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }
        String path = uri.getRawPath();
        if (path == null || path.length() <= 0) {
            path = "/";
        }
        return scheme + "://" + authority + path;
    }

    public String normalizeRequestParameters() throws IOException {
        if (requestParameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = requestParameters.keySet().iterator();
        while (iter.hasNext()) {
            String param = iter.next();
            if (OAuth.OAUTH_SIGNATURE.equals(param) || "realm".equals(param)) {
                continue;
            }
            // Joins on what was already written, so a skipped first key leaves no leading "&".
            // signpost-core counts skipped keys and can emit one.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(requestParameters.getAsQueryString(param, false));
        }
        return sb.toString();
    }
}
