/*
 * Performs blocking HTTP GET requests through an Apache HttpClient backed by a thread-safe pooled
 * connection manager. Both execute and get go through fetch; execute drops the response body,
 * while get returns it. fetch turns every failure into one of two API exceptions. No response, a
 * connect timeout and a pool timeout become ApiAuthException; bad URLs, error statuses, protocol
 * and IO errors and anything else become ApiResponseException.
 */
package com.solrefen.android.client;

import com.solrefen.api.HttpExecutor;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiResponseException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpRequester implements HttpExecutor {

    /**
     * One client per instance, shared by all callers; the thread-safe connection manager lets it
     * serve concurrent requests.
     */
    private final DefaultHttpClient httpClient;

    public HttpRequester() {
        HttpParams params = new BasicHttpParams();

        // Read timeout of 1500 ms: a server that stops sending for that long ends the request.
        HttpConnectionParams.setSoTimeout(params,
                1500);
        // Connect timeout of 1500 ms; exceeding it raises ConnectTimeoutException, mapped to
        // ApiAuthException below.
        HttpConnectionParams.setConnectionTimeout(params,
                1500);
        // Pooled connections are tested before reuse, at a small cost per request, so half-closed
        // sockets are not handed out.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // No "Expect: 100-continue" handshake; GET sends no body, so there is nothing to wait for.
        HttpProtocolParams.setUseExpectContinue(params, false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered with the connection pool.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));

        // Wait at most 1500 ms for a free pooled connection; otherwise
        // ConnectionPoolTimeoutException is raised.
        ConnManagerParams.setTimeout(params,
                1500L);
        ConnManagerParams.setMaxTotalConnections(params,
                20);
        // The per-route limit equals the total of 20, so requests to a single host may use the
        // whole pool.
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
                20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);

        httpClient = new DefaultHttpClient(manager, params);
    }

    @Override
    public final void execute(String url) throws ApiAuthException, ApiResponseException {
        // Same request path as get; the body is read and then discarded.
        fetch(url);
    }

    private String fetch(String url) throws ApiAuthException, ApiResponseException {
        String result;
        HttpGet getRequest = new HttpGet();
        try {
            getRequest.setURI(new URI(url));
            HttpResponse getResponse = null;
            getResponse = httpClient.execute(getRequest);
            // The body is read before the status is checked, so the entity is consumed and the
            // connection goes back to the pool even for error statuses.
            result = EntityUtils.toString(getResponse.getEntity());
            // Any status of 300 or more, for example 404, is turned into HttpResponseException and
            // reported through the catch below.
            if (getResponse.getStatusLine().getStatusCode() >= 300) {
                throw new HttpResponseException(getResponse.getStatusLine().getStatusCode(),
                        getResponse.getStatusLine().getReasonPhrase());
            }
        } catch (NoHttpResponseException exception) {
            // NoHttpResponseException is an IOException, so this catch must stay ahead of the
            // IOException one.
            throw new ApiAuthException(
                    "The server was probably too loaded to respond.", exception);
        } catch (ConnectionPoolTimeoutException exception) {
            // ConnectionPoolTimeoutException extends ConnectTimeoutException, so this catch must
            // come first or pool exhaustion would be reported as a connect timeout.
            throw new ApiAuthException(
                    "The multithreaded connection manager failed to obtain a free connection",
                    exception);
        } catch (ConnectTimeoutException exception) {
            throw new ApiAuthException(
                    "The server did not respond within the specified timeout.",
                    exception);
        } catch (URISyntaxException exception) {
            throw new ApiResponseException("The URL could not be parsed",
                    exception);
        } catch (HttpResponseException exception) {
            // HttpResponseException extends ClientProtocolException, so it is caught here before
            // the generic protocol message.
            throw new ApiResponseException("The server answered with an error status",
                    exception);
        } catch (ClientProtocolException exception) {
            throw new ApiResponseException("HTTP Protocol violated", exception);
        } catch (IOException exception) {
            throw new ApiResponseException("An IO exception has occurred",
                    exception);
        } catch (Exception exception) {
            // Also catches runtime exceptions raised while executing, so callers only ever see the
            // two API exception types.
            throw new ApiResponseException("An exception has occurred",
                    exception);
        }
        return result;
    }

    @Override
    public final String get(String url) throws ApiAuthException, ApiResponseException {
        return fetch(url);
    }

}
