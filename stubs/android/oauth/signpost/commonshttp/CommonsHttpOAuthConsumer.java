// 替身（stand-in）：代替本应用所用的 signpost 改版中的 oauth.signpost.commonshttp.CommonsHttpOAuthConsumer
// （signpost-commonshttp4 发布版包装的是 org.apache.http 请求，而本应用签名的是自己的连接对象）。
// 签名由 signpost-core 1.2.1.2 的 AbstractOAuthConsumer 完成：HMAC-SHA1，写入 "Authorization: OAuth ..." 请求头。
package oauth.signpost.commonshttp;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

/**
 * OAuth 1.0 消费者：用 consumer key/secret 和用户的 token/secret 为请求签名。
 * 同一个消费者被多个请求线程共用（先 setAdditionalParameters 再 sign），附加参数按线程保存，互不干扰。
 */
public class CommonsHttpOAuthConsumer extends AbstractOAuthConsumer {

    private static final long serialVersionUID = 1L;

    private transient ThreadLocal<HttpParameters> threadParameters;

    public CommonsHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    private synchronized ThreadLocal<HttpParameters> threadParameters() {
        if (threadParameters == null) {
            threadParameters = new ThreadLocal<HttpParameters>();
        }
        return threadParameters;
    }

    /**
     * 应用传入的是未编码的请求参数，签名基串要求参数名和值都做百分号编码，这里先编码再保存到当前线程
     */
    @Override
    public void setAdditionalParameters(HttpParameters additionalParameters) {
        HttpParameters encoded = null;
        if (additionalParameters != null) {
            encoded = new HttpParameters();
            encoded.putAll(additionalParameters, true);
        }
        threadParameters().set(encoded);
    }

    @Override
    public synchronized HttpRequest sign(HttpRequest request) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthCommunicationException {
        // The signpost consumer keeps one unencoded parameter set shared by all threads; here a
        // thread that never set parameters passes null, so no other thread's set enters its
        // signature.
        super.setAdditionalParameters(threadParameters().get());
        return super.sign(request);
    }

    /**
     * 应用的连接对象（GJHttpBaseConnection）本身就实现了 HttpRequest
     */
    @Override
    protected HttpRequest wrap(Object request) {
        return (HttpRequest) request;
    }
}
