/*
 * Sends the request described by a RequestData over HTTP and reports problems back on that same
 * request. execute checks connectivity, builds the URL from the base URL, then picks the HTTP verb
 * from the request's API info. GET may use either of two clients, while POST and DELETE always use
 * the primary one. Headers are copied from the request, and POST bodies get an added signature
 * header. The two clients share one thread pool and are cancelled or drained together.
 */
package app.core;

import com.paypal.android.sdk.g_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * A true return from execute means the request was handed to a client, not that the exchange
 * succeeded.
 */
class HttpRequestTask extends RequestHandler {

    static final String TAG = "HttpRequestTask";

    /**
     * Root that RequestData.buildUrl resolves each request's endpoint against.
     */
    private String baseUrl;

    /**
     * Only its signing key is read here, when buildHeaders signs a body.
     */
    private EndpointConfig endpointConfig;

    /**
     * Package-visible so the static handleFailure can reach the environment through the task it is
     * given.
     */
    ApiEnvironment apiEnvironment;

    /**
     * Handles every POST and DELETE, and any GET whose request does not ask for the alternate
     * client.
     */
    SdkHttpClient primaryClient;

    /**
     * Used only for GET requests where usesAlternateClient() is true.
     */
    private SdkHttpClient secondaryClient;

    public HttpRequestTask(String baseUrl, EndpointConfig endpointConfig, ApiEnvironment apiEnvironment, int timeout, String primaryClientConfig, String secondaryClientConfig) {
        this.baseUrl = baseUrl;
        this.endpointConfig = endpointConfig;
        this.apiEnvironment = apiEnvironment;
        // Both clients share one cached thread pool.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        SdkHttpClient client = HttpClientFactory.createClient(timeout, true, primaryClientConfig);
        this.primaryClient = client;
        client.setThreadPool(executor);
        this.secondaryClient = HttpClientFactory.createClient(timeout, false, secondaryClientConfig);
        this.secondaryClient.setThreadPool(executor);
    }

    /**
     * Adds one slash only when base lacks one: "a/b" plus "c" gives "a/b/c", and "a/b/" plus "c"
     * also gives "a/b/c".
     */
    private static String appendPath(String base, String path) {
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + path;
    }

    // Reports a failed HTTP exchange on the request and hands the request back to the environment.
    static void handleFailure(HttpRequestTask task, RequestData requestData, IOException e) {
        // For an HTTP status error, status 503 becomes the message "503 http response received"
        // under the g_2 SERVER_ERROR code.
        if (e instanceof HttpResponseException) {
            int statusCode = ((HttpResponseException) e).getStatusCode();
            requestData.getRequestName();
            e.toString();
            requestData.setServerError(g_2.SERVER_ERROR.toString(), statusCode + " http response received", null);
        } else {
            // Any other IOException is kept as the cause under the communication-error code.
            requestData.setError(new SdkException(g_2.SERVER_COMMUNICATION_ERROR, e));
        }
        // Both branches reach this line, so the environment receives the request with its error
        // set either way.
        task.apiEnvironment.deliverResult(requestData);
    }

    /**
     * Copies each request header into a BasicHeader. When a body is given, it appends a signature
     * header computed from the signing key, the headers gathered so far and the body. GET and
     * DELETE pass null, so they carry no signature.
     */
    private Header[] buildHeaders(RequestData requestData, String body) {
        ArrayList headerList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) requestData.getHeaders().entrySet()) {
            headerList.add(new BasicHeader((String) entry.getKey(), (String) entry.getValue()));
        }
        if (body != null) {
            try {
                headerList.add(RequestSigner.createSignatureHeader(this.endpointConfig.getSigningKey(), headerList, body));
            } catch (InvalidKeyException | NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            }
        }
        Header[] headers = (Header[]) headerList.toArray(new Header[0]);
        for (Header header : headers) {
            requestData.getRequestName();
            header.getName();
            header.getValue();
        }
        return headers;
    }

    @Override // app.core.RequestHandler
    public final boolean execute(RequestData requestData) {
        // Offline requests skip the network and fall through to the communication error below,
        // returning false.
        if (SdkContext.getInstance().getConnectivity().isConnected()) {
            String url = requestData.buildUrl(this.baseUrl, requestData.getApiInfo());
            requestData.getRequestName();
            requestData.getRequestName();
            requestData.computeRequest();
            try {
                // Only GET, POST and DELETE are handled; any other method throws a
                // RuntimeException instead of returning false.
                switch (requestData.getApiInfo().getMethod()) {
                    case GET:
                        SdkHttpClient client = requestData.usesAlternateClient() ? this.secondaryClient : this.primaryClient;
                        // For GET and DELETE the computed request string is appended to the URL as
                        // a path; for POST it becomes the body instead.
                        String requestUrl = appendPath(url, requestData.computeRequest());
                        Header[] headers = buildHeaders(requestData, null);
                        client.get(SdkContext.getInstance().getContext(), requestUrl, headers, null, new ResponseCallback(this, requestData, (byte) 0));
                        return true;
                    case POST:
                        String body = requestData.computeRequest();
                        // The body is encoded as UTF-8; the UnsupportedEncodingException this
                        // constructor declares is caught below as an internal error.
                        StringEntity stringEntity = new StringEntity(body, Charset.forName("UTF-8").name());
                        this.primaryClient.post(SdkContext.getInstance().getContext(), url, buildHeaders(requestData, body), stringEntity, null, new ResponseCallback(this, requestData, (byte) 0));
                        return true;
                    case DELETE:
                        this.primaryClient.delete(SdkContext.getInstance().getContext(), appendPath(url, requestData.computeRequest()), buildHeaders(requestData, null), new ResponseCallback(this, requestData, (byte) 0));
                        return true;
                    default:
                        throw new RuntimeException(requestData.getApiInfo().getMethod() + " not supported.");
                }
            } catch (UnsupportedEncodingException e) {
                // The error is set and false returned, but nothing is delivered to the environment
                // on this path.
                requestData.setError(new SdkException(g_2.INTERNAL_ERROR, e));
                return false;
            }
        }
        requestData.setError(new MessageError(g_2.SERVER_COMMUNICATION_ERROR.toString()));
        return false;
    }

    /**
     * Stops in-flight work on both clients for the current SDK context.
     */
    final void cancelRequests() {
        this.primaryClient.cancelRequests(SdkContext.getInstance().getContext(), true);
        this.secondaryClient.cancelRequests(SdkContext.getInstance().getContext(), true);
    }

    /**
     * Closes connections idle for longer than one millisecond, which in practice is every idle
     * connection in both clients.
     */
    final void closeIdleConnections() {
        ClientConnectionManager connectionManager = this.primaryClient.getHttpClient().getConnectionManager();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        connectionManager.closeIdleConnections(1L, timeUnit);
        this.secondaryClient.getHttpClient().getConnectionManager().closeIdleConnections(1L, timeUnit);
    }
}
