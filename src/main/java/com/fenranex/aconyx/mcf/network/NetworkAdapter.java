/*
 * Sends HTTP requests through OkHttp and turns the replies into JSON objects, XML strings, plain
 * strings or input streams, reporting problems as NetworkException codes. Each public method
 * checks its arguments and then calls one of three blocking executors (POST, GET, DELETE). Each
 * executor enqueues an asynchronous call and waits on a latch until the callback fills a
 * NetworkResponse holder. OkHttp clients are built once per host and kept in a static map shared
 * by every instance, each one wired to a trust manager from TrustManagerFactory. When a call fails
 * with an SSLException, the chain from TrustManagerFactory.getLastCertChain is handed to
 * addCertificateChain unless the direct cause is an expired certificate. The exception is then
 * rethrown, and most public methods catch it and repeat the request once.
 */
package com.fenranex.aconyx.mcf.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;
import com.fenranex.aconyx.mcf.util.DevUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.MyOkHostnameVerifier;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Class to handle all network related tasks with MCF.
 */
public class NetworkAdapter {

    /**
     * Value of invalid json request error
     */
    public static final int INVALID_JSON_REQUEST_ERROR = 101;
    /**
     * Value of invalid url error
     */
    public static final int INVALID_URL_ERROR = 102;
    /**
     * Value of invalid json response error
     */
    public static final int BLANK_RESPONSE_ERROR = 103;
    /**
     * Value of session timeout error
     */
    public static final int SESSION_TIMEOUT_ERROR = 104;
    /**
     * Value of "message-type" in a parsed reply that makes the JSON methods throw
     * SESSION_TIMEOUT_ERROR instead of returning the object.
     */
    private static final String SESSION_TIMEOUT_RESPONSE = "session-timeout-response";
    private static final String TAG = "NetworkAdapter";
    /**
     * Client cache keyed only by host name and shared by all NetworkAdapter instances. Two URLs on
     * the same host with different ports or schemes get the same client, and that client keeps the
     * timeouts of whichever adapter built it first.
     */
    private static final HashMap<String, OkHttpClient> httpClientMap = new HashMap<>(4);
    /**
     * Passed to ConnectionPool as its maximum count of idle connections, not as a cap on
     * concurrent requests.
     */
    private static final int MAX_CONNECTIONS = 25;
    /**
     * Keep-alive time for idle pooled connections, in milliseconds (5000 ms).
     */
    private static final int CONNECTION_KEEP_ALIVE_DURATION = 5 * 1000;
    /**
     * Only status accepted by the POST and GET paths; any other code, even 201 or 204, is turned
     * into a NetworkException.
     */
    private static final int HTTP_SUCCESS = 200;
    /**
     * Only status accepted by the DELETE path, which expects no content back.
     */
    private static final int HTTP_DELETE_SUCCESS = 204;
    /**
     * Connect timeout in milliseconds for clients this instance builds; the 20000 ms default is
     * always replaced by the constructor.
     */
    private int mConnectionTimeout = 20 * 1000;
    /**
     * Read timeout for newly built clients (60000 ms). It is also the timeout argument for every
     * XML request, and nothing in this class reassigns it.
     */
    private int mRequestTimeout = 60 * 1000;
    /**
     * Built on first use by getGson and reused afterwards.
     */
    private Gson cutomGson;
    /**
     * Built on the first successful getRetrofit call and returned from then on.
     */
    private Retrofit retrofit;

    /**
     * Public constructor to instantiate NetworkAdapter object
     *
     * @param connectionTimeout Value for connection timeout
     */
    public NetworkAdapter(int connectionTimeout) {

        // The value is in milliseconds and only affects clients created after this point for hosts
        // not yet in the shared cache.
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Returns the cached client for the URL's host, or builds, caches and returns a new one.
     * Timeouts come from the instance fields. A failure while setting up TLS is rethrown as
     * IOException, and nothing is cached in that case.
     */
    private OkHttpClient getHttpClient(int timeout, String urlConnect) throws IOException {
        // Only the host part of the URL is used as the cache key. The scheme, port and path are
        // dropped.
        String host = Uri.parse(urlConnect).getHost();
        if (httpClientMap.containsKey(host)) {
            return httpClientMap.get(host);
        }

        // OkHttp retries on connection failure itself; this is separate from the SSLException
        // retry done by the public methods.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .connectTimeout(mConnectionTimeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(MAX_CONNECTIONS,
                        CONNECTION_KEEP_ALIVE_DURATION, TimeUnit.MILLISECONDS))
                .readTimeout(mRequestTimeout, TimeUnit.MILLISECONDS);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            /*
            If trust manager is available, add to client.
             */
            TrustManager[] trustManagers = new TrustManager[]{
                    TrustManagerFactory.get(host, true)
            };

            // Null key managers mean no client certificate is offered. A null SecureRandom lets
            // the platform pick its default source.
            sslContext.init(null, trustManagers, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            // The array always has one element, so this branch only tests whether the returned
            // manager is an X509TrustManager. OkHttp's two-argument form needs one.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                LogAdapter.debug("Trustmanager found.");
                builder.sslSocketFactory(socketFactory, (X509TrustManager) trustManagers[0]);
            } else {
                LogAdapter.debug("Trustmanager not found.");
                builder.sslSocketFactory(socketFactory);
            }
        } catch (Exception e) {
            // Wraps NoSuchAlgorithmException, KeyManagementException and any other setup failure,
            // so callers see it as a connection error.
            throw new IOException(e);
        }

        builder.followSslRedirects(true);

        builder.hostnameVerifier(MyOkHostnameVerifier.INSTANCE);

        // addNetworkLogs may return a different builder, so its result must replace the local
        // variable before build is called.
        builder = DevUtils.addNetworkLogs(builder);
        OkHttpClient client = builder.build();
        // From here on, every request to this host, from any instance, reuses this client and its
        // settings.
        httpClientMap.put(host, client);
        return client;
    }

    /**
     * Public method to execute a json request.
     *
     * @param requestURL  URL of request as string
     * @param jsonRequest JSON request to be executed as a JSONObject object
     * @return NetworkResponse JSONObject as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public JSONObject executeJSONRequest(String requestURL, JSONObject jsonRequest, int timeout)
            throws NetworkException, IOException {//NOSONAR needed here, for notifying caller
        // Stays null if an UnsupportedEncodingException or JSONException is caught below, so
        // callers must handle a null return.
        JSONObject response = null;
        // The request is checked before the URL, so when both are invalid the error code is
        // INVALID_JSON_REQUEST_ERROR.
        if (jsonRequest == null || jsonRequest.length() == 0) {
            throw new NetworkException(
                    NetworkAdapter.INVALID_JSON_REQUEST_ERROR,
                    "JSON request is empty or null");
        }

        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }

        try {
            Response httpResponse;
            // The JSON text is sent form-encoded as the single field "jsonRequest", not as a raw
            // JSON body.
            RequestBody requestBody = new FormBody.Builder()
                    .add("jsonRequest", jsonRequest.toString()).build();
            try {
                // The executor throws SSLException only after handleSSLException has tried to add
                // the server chain. The retry reuses the cached client, and a second SSLException
                // propagates as an IOException, since SSLException extends it.
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            } catch (SSLException e) {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            }

            final int statusCode = httpResponse.code();
            // The NetworkException code is the HTTP status itself, so a 500 reply throws with code
            // 500.
            if (statusCode != HTTP_SUCCESS) {
                throw new NetworkException(statusCode, //NOSONAR
                        "Http request failed. Status code: " + statusCode);
            }
            String strResponse = "";
            try {
                // If reading the body fails or is interrupted, strResponse stays "" and the
                // blank-response check below throws BLANK_RESPONSE_ERROR.
                strResponse = processJSONResponse(httpResponse);

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Bodies shorter than nine characters are rejected. A body of exactly nine characters
            // passes here but becomes "" after the substring and is caught by the next check.
            if (strResponse.length() < 9) {
                throw
                        new NetworkException(
                                BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            // The first nine characters are dropped and the rest must be JSON object text. For
            // example, a 20-character body leaves 11 characters to parse.
            strResponse = strResponse.substring(9);
            if (strResponse.equals("")) {
                throw
                        new NetworkException(BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            // Malformed text throws JSONException, which is logged below, and the method then
            // returns null.
            response = new JSONObject(strResponse);
            // optString yields "" when the key is missing, so only an exact "message-type" match
            // raises the session error.
            if (response.optString("message-type").equals(
                    SESSION_TIMEOUT_RESPONSE)) {
                throw new NetworkException(SESSION_TIMEOUT_ERROR, "Session expired. Please re-login");
            }

        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("executeJSONRequest UnsupportedEncodingException", e);
        } catch (JSONException e) {
            LogAdapter.trace("processJSONResponse JSONException", e);
        }

        return response;
    }


    /**
     * Same flow as executeJSONRequest, but it takes a Gson JsonObject. Its toString output is the
     * form value, and its trace messages reuse the JSON method's labels.
     */
    public JSONObject executeGSONRequest(String requestURL, JsonObject jsonRequest, int timeout)
            throws NetworkException, IOException {//NOSONAR needed here, for notifying caller
        JSONObject response = null;
        // size() counts the object's members, so an object with no members is rejected like a null
        // one.
        if (jsonRequest == null || jsonRequest.size() == 0) {
            throw new NetworkException(
                    NetworkAdapter.INVALID_JSON_REQUEST_ERROR,
                    "JSON request is empty or null");
        }

        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }

        try {

            Response httpResponse;
            RequestBody requestBody = new FormBody.Builder()
                    .add("jsonRequest", jsonRequest.toString()).build();
            try {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            } catch (SSLException e) {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            }

            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                throw new NetworkException(statusCode, //NOSONAR
                        "Http request failed. Status code: " + statusCode);
            }
            String strResponse = "";
            try {
                strResponse = processJSONResponse(httpResponse);

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (strResponse.length() < 9) {
                throw
                        new NetworkException(
                                BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            strResponse = strResponse.substring(9);
            if (strResponse.equals("")) {
                throw
                        new NetworkException(BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            response = new JSONObject(strResponse);
            if (response.optString("message-type").equals(
                    SESSION_TIMEOUT_RESPONSE)) {
                throw new NetworkException(SESSION_TIMEOUT_ERROR, "Session expired. Please re-login");
            }

        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("executeJSONRequest UnsupportedEncodingException", e);
        } catch (JSONException e) {
            LogAdapter.trace("processJSONResponse JSONException", e);
        }

        return response;
    }


    /**
     * Public method to execute a json request.
     *
     * @param requestURL  URL of request as string
     * @param jsonRequest JSON request to be executed as a JSONObject object
     * @return NetworkResponse JSONObject as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public JSONObject executeOTPRequest(String requestURL, JSONObject jsonRequest, int timeout)
            throws NetworkException, IOException {//NOSONAR needed here, for notifying caller
        // Unlike executeJSONRequest, the whole body is parsed as JSON with no nine-character
        // prefix removed. A JSONException is handled inside processOTPJSONResponse, which returns
        // null.
        JSONObject response = null;
        if (jsonRequest == null || jsonRequest.length() == 0) {
            throw new NetworkException(
                    NetworkAdapter.INVALID_JSON_REQUEST_ERROR,
                    "JSON request is empty or null");
        }

        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }
        try {
            Response httpResponse;
            RequestBody requestBody = new FormBody.Builder()
                    .add("jsonRequest", jsonRequest.toString()).build();
            try {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            } catch (SSLException e) {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            }
            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                throw new NetworkException(statusCode, //NOSONAR
                        "Http request failed. Status code: " + statusCode);
            }
            if (httpResponse != null) {
                // Blank bodies, session timeouts and parse failures are all handled by
                // processOTPJSONResponse.
                response = processOTPJSONResponse(httpResponse);
            }
        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("executeJSONRequest UnsupportedEncodingException", e);
        }
        return response;
    }

    /**
     * Blocks the calling thread until OkHttp reports a response or a failure. It must not run on a
     * thread that OkHttp's dispatcher itself needs.
     */
    private Response executePostWithTimeout(
            String requestURL, RequestBody requestBody, int timeout) throws IOException {

        // Written on OkHttp's dispatcher thread and read here after await. The latch's
        // countDown/await pair makes those writes visible without volatile fields.
        final NetworkResponse nwResponse = new NetworkResponse();
        final CountDownLatch cdl = new CountDownLatch(1);

        // The client is looked up or built before the request, so a TLS setup failure surfaces as
        // IOException before anything is sent.
        OkHttpClient client = getHttpClient(timeout, requestURL);

        Request request =
                new Request.Builder()
                        .url(requestURL)
                        .post(requestBody)
                        .build();

        // For each enqueued call OkHttp invokes exactly one of onFailure or onResponse, so the
        // latch is released exactly once.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                nwResponse.setException(e);
                cdl.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is left open here; the public caller reads it later through a body
                // reader.
                nwResponse.setResponse(response);
                cdl.countDown();
            }
        });

        try {
            // There is no wait limit here; the wait is bounded only by the client's connect and
            // read timeouts.
            cdl.await();
        } catch (InterruptedException e) {
            //Do nothing
        }

        final Exception exception = nwResponse.getException();
        if (null != exception) {
            // handleSSLException always throws, so on this path the method never reaches the
            // return statement.
            if (exception instanceof SSLException) {
                handleSSLException((SSLException) exception);
            } else {
                // Non-SSL failures such as timeouts or refused connections are wrapped in a new
                // IOException with the original as cause.
                throw new IOException(nwResponse.getException());
            }
        }

        return nwResponse.getResponse();
    }

    /**
     * This method is called on SSL Exception
     *
     * @param exception SSLException
     * @throws SSLException exception to handle further process
     */
    private void handleSSLException(@NonNull SSLException exception) throws SSLException {
        // Called from every executor on an SSLException. It ends by rethrowing the same exception
        // in both branches.
        LogAdapter.error("New Certificate found. Accepting it.");
        exception.printStackTrace();

        Throwable thr = exception.getCause();
        // Only the direct cause is inspected. A CertificateExpiredException nested deeper goes
        // down the accept branch.
        if ((thr != null) && (thr instanceof CertificateExpiredException)) {
            LogAdapter.error("Certificate has expired.");
        } else {
            // The exception becomes the first element of acceptCertificate's varargs array.
            acceptCertificate(exception);
            LogAdapter.error("Certificate has been accepted.");
        }

        // rethrow so we get call retry...
        throw exception;
    }

    /**
     * Same latch-and-callback pattern as executePostWithTimeout but with a GET request. Used by
     * downloadFile, executeGetRequest, getNetworkLatencyTime and processGetXmlRequest.
     */
    private Response executeGetWithTimeout(String requestURL, int timeout)
            throws IllegalStateException, IOException {

        final NetworkResponse nwResponse = new NetworkResponse();
        final CountDownLatch cdl = new CountDownLatch(1);

        OkHttpClient client = getHttpClient(timeout, requestURL);

        Request request =
                new Request.Builder()
                        .url(requestURL)
                        .get()
                        .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                nwResponse.setException(e);
                cdl.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                nwResponse.setResponse(response);
                cdl.countDown();
            }
        });

        try {
            cdl.await();
        } catch (InterruptedException e) {
            //Do nothing
        }

        final Exception exception = nwResponse.getException();
        if (null != exception) {
            if (exception instanceof SSLException) {
                handleSSLException((SSLException) exception);
            } else {
                throw new IOException(nwResponse.getException());
            }
        }

        return nwResponse.getResponse();
    }

    /**
     * DELETE variant of the same blocking pattern, called only from processDeleteXmlRequest.
     */
    private Response executeDeleteWithTimeout(String requestURL, int timeout) throws IllegalStateException, IOException {

        final NetworkResponse nwResponse = new NetworkResponse();
        final CountDownLatch cdl = new CountDownLatch(1);

        OkHttpClient client = getHttpClient(timeout, requestURL);

        Request request =
                new Request.Builder()
                        .url(requestURL)
                        .delete()
                        .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                nwResponse.setException(e);
                cdl.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                nwResponse.setResponse(response);
                cdl.countDown();
            }
        });


        try {
            cdl.await();
        } catch (InterruptedException e) {
            //Do nothing
        }

        final Exception exception = nwResponse.getException();
        if (null != exception) {
            if (exception instanceof SSLException) {
                handleSSLException((SSLException) exception);
            } else {
                throw new IOException(nwResponse.getException());
            }
        }

        return nwResponse.getResponse();
    }

    /**
     * Each call creates a new single-thread executor. The caller still blocks on get() until
     * BodyReader finishes, and BodyReader catches its own exceptions, so read errors arrive as an
     * empty string.
     */
    private String processJSONResponse(Response httpResponse)
            throws IOException, NetworkException, ExecutionException, InterruptedException {

        return Executors.newSingleThreadExecutor().submit(new BodyReader(httpResponse)).get();

    }

    /**
     * Reads the whole body and parses it as one JSON object. JSONException and
     * IllegalStateException are logged and give a null return, while blank bodies and session
     * timeouts throw NetworkException.
     */
    private JSONObject processOTPJSONResponse(Response httpResponse)
            throws IOException, NetworkException {
        JSONObject response = null;
        final StringBuilder responseBuilder =
                new StringBuilder();
        try {
            InputStream input;
            input = httpResponse.body().byteStream();
            // No charset is given, so the platform default is used. Line breaks are dropped when
            // lines are joined.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            final String strResponse = responseBuilder.toString();
            // An empty body throws BLANK_RESPONSE_ERROR rather than reaching the JSON parser.
            if (strResponse.equals("")) {
                throw
                        new NetworkException(BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            response = new JSONObject(strResponse);
            if (response.optString("message-type").equals(
                    SESSION_TIMEOUT_RESPONSE)) {
                throw
                        new NetworkException(SESSION_TIMEOUT_ERROR, "Session expired. Please re-login");
            }
        } catch (IllegalStateException e) {
            LogAdapter.trace("processOTPJSONResponse IllegalStateException", e);
        } catch (JSONException e) {
            LogAdapter.trace("processOTPJSONResponse JSONException", e);
        }
        return response;
    }

    /**
     * Public method to upload a multiform request.
     *
     * @param requestURL URL of request as string
     * @param filePath   filePath to be uploaded as string
     * @return NetworkResponse String as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public String uploadFile(String requestURL, String filePath, int timeout)
            throws IOException, NetworkException {
        // Sends the file's contents as the raw POST body. Unlike the JSON methods, an SSLException
        // is not retried and reaches the caller as an IOException after the certificate handling.
        String response = null;
        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }

        LogAdapter.debug("Upload Url: " + requestURL + " filePath: " + filePath);
        try {
            Response httpResponse;
            // The media type is always image/png, whatever the file holds.
            RequestBody conent = RequestBody.create(MediaType.parse("image/png"), FileAdapter.readFromFile(filePath));
            httpResponse = executePostWithTimeout(requestURL, conent, timeout);
            if (httpResponse.code() != HTTP_SUCCESS) {
                // The exception code is the HTTP status, and its message starts with that number.
                throw new NetworkException(httpResponse.code(),//NOSONAR
                        httpResponse.code() + ": Http request failed.");
            }
            if (httpResponse != null) {
                response = processUploadFileResponse(httpResponse);
            }
        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("uploadFile UnsupportedEncodingException", e);
        }
        return response;
    }

    /**
     * Reads the body as text with the platform default charset and joins the lines without
     * separators. The whole body is written to the debug log.
     */
    private String processUploadFileResponse(Response httpResponse)
            throws IllegalStateException, IOException {
        final StringBuilder responseBuilder = new StringBuilder();
        InputStream input;
        input = httpResponse.body().byteStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line;
        while ((line = reader.readLine()) != null) {
            responseBuilder.append(line);
        }
        final String response = responseBuilder.toString();
        LogAdapter.debug("response body: " + response);
        return response;
    }

    /**
     * Public method to download file.
     *
     * @param requestURL URL of request as string
     * @return NetworkResponse file as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public InputStream downloadFile(String requestURL, int timeout) throws NetworkException, IOException {

        // Returns the body's raw byte stream. The caller must read and close it, or OkHttp cannot
        // return the connection to its pool.
        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }
        try {
            LogAdapter.debug("download URL: " + requestURL);
            Response httpResponse;
            try {
                // One retry after handleSSLException has tried to add the chain; a second
                // SSLException escapes as IOException.
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            } catch (SSLException e) {
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            }

            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                LogAdapter.debug("download response code" + statusCode);
                throw new NetworkException(statusCode, "Http request failed.");
            }
            InputStream response = null;
            if (httpResponse != null) {
                response = httpResponse.body().byteStream();
            }
            return response;
        } catch (UnsupportedEncodingException | IllegalArgumentException | IllegalStateException e) {
            throw new IOException(e);//NOSONAR since need to wrap non-compatible exception
        }
    }

    /**
     * Public method to execute a json request which returns a json response.
     *
     * @param requestURL URL of request as string
     * @return NetworkResponse JSONObject as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    @Nullable
    public JSONObject executeGetRequest(String requestURL, int timeout) throws NetworkException, IOException {

        // GET counterpart of executeJSONRequest. It has the same nine-character strip, blank and
        // session-timeout checks, and the same null return on JSON parse failure.
        JSONObject response = null;
        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }
        try {
            LogAdapter.debug("executeGetRequest URL: " + requestURL);
            Response httpResponse;
            try {
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            } catch (SSLException e) {
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            }

            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                LogAdapter.debug("executeGetRequest response code" + statusCode);
                throw new NetworkException(statusCode, "Http request failed.");
            }
            String strResponse = "";
            try {
                strResponse = processJSONResponse(httpResponse);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            if (strResponse.length() < 9) {
                throw
                        new NetworkException(
                                BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            strResponse = strResponse.substring(9);
            if (strResponse.equals("")) {
                throw
                        new NetworkException(BLANK_RESPONSE_ERROR, "JSON response was blank");
            }
            response = new JSONObject(strResponse);
            if (response.optString("message-type").equals(
                    SESSION_TIMEOUT_RESPONSE)) {
                throw
                        new NetworkException(SESSION_TIMEOUT_ERROR, "Session expired. Please re-login");
            }
        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("executeJSONRequest UnsupportedEncodingException", e);
        } catch (JSONException e) {
            LogAdapter.trace("processJSONResponse JSONException", e);
        }
        return response;
    }


    /**
     * Public method to send ACK for the given response
     *
     * @param requestURL   URL of request as string
     * @param jsonResponse otp JSONObject as response to ACK
     * @return true if network handshake for ack is successful else false
     * @throws NetworkException Application related network error
     */
    public boolean acknowledgeJSONResponse(String requestURL, String sessionId,
                                           JSONObject jsonResponse, int timeout)
            throws NetworkException, IOException {//NOSONAR needed here, for notifying caller
        // Returns false without any request unless "acknowledgement-needed" reads as "true".
        // optString turns a boolean true into that same string. A null jsonResponse throws
        // NullPointerException.
        if (!(jsonResponse.optString("acknowledgement-needed").equals("true"))) {
            return false;
        }
        // When "message-body" is missing, the built request is an empty object, and
        // executeJSONRequest then throws INVALID_JSON_REQUEST_ERROR.
        JSONObject jsonACKRequest = getAcknowledgementJSONRequest(sessionId, jsonResponse);
        LogAdapter.debug("ack request: " + jsonACKRequest.toString());

        // Sent through executeJSONRequest, so the reply also goes through the nine-character strip
        // and the session-timeout check.
        JSONObject response = executeJSONRequest(requestURL, jsonACKRequest, timeout);
        boolean isNetworkACKSuccess = false;
        // Any non-empty parsed reply counts as success. Its contents are not examined.
        if (response != null && response.length() != 0) {
            LogAdapter.debug("ack response: " + response.toString());
            isNetworkACKSuccess = true;
        }
        return isNetworkACKSuccess;
    }

    /**
     * Builds the acknowledgement message from fields of the received message. A JSONException, for
     * example when "message-body" is absent, leaves the request partly or fully empty.
     */
    private JSONObject getAcknowledgementJSONRequest(String sessionId, JSONObject response) {
        JSONObject request = new JSONObject();
        JSONObject ackmsgBody = new JSONObject();
        try {
            JSONObject msgBody = response.getJSONObject("message-body");
            // The status is stored as the string "200", not a number.
            ackmsgBody.put("status", "200");//NOSONAR
            ackmsgBody.put("messageIdToAcknowledge",
                    response.optString("message-id"));
            ackmsgBody.put("acknowledge_type",
                    msgBody.optString("acknowledge_type"));
            // opt copies the value with its original JSON type, so nested objects or arrays pass
            // through unchanged.
            ackmsgBody.put("acknowledge_Data",
                    msgBody.opt("acknowledge_Data"));

            request.put("message-type",
                    "acknowledge-message");
            request.put("message-ver",
                    "1.0");
            request.put("message-priority",
                    "P1");
            // The reply's sender is the original message's recipient, reversing the direction.
            request.put("message-from", response.optString("message-to"));
            request.put("session-id", sessionId);
            // Each of these three timestamps comes from its own currentTimeMillis call, so they
            // can differ by a millisecond. All are decimal strings.
            request.put("message-id", System.currentTimeMillis() + "");
            request.put("message-expiry-date", System.currentTimeMillis() + "");
            request.put("message-timestamp", System.currentTimeMillis() + "");
            request.put("account-no",
                    response.optString("account-no"));
            request.put("message-body", ackmsgBody);
        } catch (JSONException e) {
            LogAdapter.trace("getAcknowledgementJSONRequest", e);
        }
        return request;
    }

    /**
     * Public method for network handshake with mcf to get the latency
     *
     * @param requestURL        URL of request as string
     * @return long network handshake time with mcf-server
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public long getNetworkLatencyTime(String requestURL)
            throws NetworkException, IOException {

        // Measures wall-clock milliseconds around one blocking GET. For example, a start of 1000
        // and an end of 1180 return 180. There is no SSL retry, and any status other than 200
        // throws.
        long responseTime = 0;
        long currentTime = 0;
        long latencyTime = 0;
        if (requestURL == null || requestURL.equals("")) {
            throw new NetworkException(INVALID_URL_ERROR, "URL is empty or null");
        }
        try {
            currentTime = System.currentTimeMillis();
            // The request goes through the cached client for the host, so a pooled connection can
            // make the measured time shorter than a fresh handshake.
            Response httpResponse = executeGetWithTimeout(requestURL, 5 * 1000);
            responseTime = System.currentTimeMillis();

            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                LogAdapter.debug("download response code" + statusCode);
                throw new NetworkException(statusCode, "Http request failed.");
            }

        } catch (UnsupportedEncodingException e) {
            LogAdapter.trace("getNetworkLatencyTime UnsupportedEncodingException", e);
        }

        latencyTime = responseTime - currentTime;//NOSONAR
        return latencyTime;
    }

    /**
     * Call to accept a certificate
     *
     * @param certInput Variable number of parameters
     */
    private void acceptCertificate(@NonNull Object... certInput) {

        // The chain comes from TrustManagerFactory rather than from the exception. A null chain
        // makes the method return before anything is added.
        X509Certificate[] chain = TrustManagerFactory.getLastCertChain();
        // The first vararg must be an Exception, or this cast throws ClassCastException.
        // handleSSLException passes its SSLException here.
        Exception reason = (Exception) certInput[0];

        String msg;
        if (reason != null) {
            if (reason.getCause() != null) {
                if (reason.getCause().getCause() != null) {
                    msg = reason.getCause().getCause().getMessage();
                } else {
                    msg = reason.getCause().getMessage();
                }
            } else {
                msg = reason.getMessage();
            }
        }

        // Collects a text description of each certificate: subject, alternative names, issuer and
        // digest.
        StringBuffer certInfoBuf = new StringBuffer(100);

        // Digest used for the certificate fingerprints
        MessageDigest md = null;
        try {
            // If SHA-512 is unavailable, md stays null and the digest lines are skipped.
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            //ignore exception
        }

        if (chain == null) {
            return;
        }

        for (int i = 0; i < chain.length; i++) {
            certInfoBuf.append("Certificate chain[" + i + "]:\n");
            certInfoBuf.append(
                    "Subject: " +
                            chain[i].getSubjectDN().toString()
                            + "\n");

            try {
                // Each entry is a two-element list of an Integer GeneralName tag and its value.
                // Parsing errors, and bad casts below, are swallowed by the outer catch.
                Collection<List<?>> subjAltNames = chain[i].getSubjectAlternativeNames();
                if (subjAltNames != null) {
                    StringBuffer sanBuf = new StringBuffer("Subject has " +
                            subjAltNames.size() + " alternative names\n");

                    for (Iterator<List<?>> iterator = subjAltNames.iterator(); iterator.hasNext(); ) {
                        List<?> altName = iterator.next();
                        String sAltName = null;
                        Integer type = (Integer)
                                altName.get(0);
                        Object data = altName.get(1);

                        // Tags 1, 2, 6 and 7 are the RFC 822 name, DNS name, URI and IP address
                        // forms, which Java returns as strings. Other tags leave sAltName null and
                        // are skipped.
                        switch (type) {
                            case 1:
                                sAltName = (String) data; // RFC 822
                                // Name
                                break;
                            case 2:
                                sAltName = (String) data; // DNS
                                break;
                            case 6:
                                sAltName = (String) data; // URI
                                break;
                            case 7:
                                sAltName = (String) data; // IP
                                // Address
                                break;
                        }

                        if (sAltName != null) {
                            sanBuf.append("Subject(alt): "
                                    + sAltName + ",...\n");
                        }
                    }

                    certInfoBuf.append(sanBuf);
                }
            } catch (Exception e) {
            }

            certInfoBuf.append(
                    "Issuer: " +
                            chain[i].getIssuerDN().toString()
                            + "\n");

            if (md != null) {
                // Reset before each certificate so one digest does not carry state into the next.
                md.reset();
                try {
                    // A SHA-512 digest is 64 bytes, which Hex.encodeHex turns into 128 lower-case
                    // hex characters.
                    char[] encoded = Hex.encodeHex(md
                            .digest(chain[i].getEncoded()));
                    certInfoBuf.append(
                            "Fingerprint (SHA-1): " +
                                    new String(
                                            encoded)
                                    + "\n");
                } catch (CertificateEncodingException e) {

                }
            }
        }

        String hash = "dks123";

        try {
            // A CertificateException here is swallowed, so handleSSLException still rethrows and
            // the caller's single retry still runs.
            TrustManagerFactory.addCertificateChain(hash, chain);
        } catch (CertificateException e) {
        }
    }

    /**
     * Public method to execute a json request.
     *
     * @param URL         URL of request as string
     * @param xmlRequest  XML request to be executed as a String object
     * @return NetworkResponse as response from the executed request
     * @throws NetworkException Application related network error
     * @throws IOException      Connection/ Request related error
     */
    public String executeXMLRequest(String URL, String xmlRequest, int type) throws NetworkException {
        // The type picks the HTTP method: 1 is DELETE, 2 is POST and 3 is GET. Any other value
        // sends nothing and ends in ERROR_103. The URL and request body are written to the info
        // log.
        LogAdapter.info(TAG + ".executeXMLRequest", "URL :: " + URL + "\n" + "xml request :: " + xmlRequest);

        String xmlResponse = null;
        if (URL == null || URL.equals("")) {
            throw new NetworkException(NetworkErrorCode.ERROR_102, //NOSONAR
                    NetworkErrorCode.ERROR_102.getValue());
        }
        // Every branch passes mRequestTimeout, so callers cannot choose a per-call timeout for XML
        // requests.
        switch (type) {
            case 2:
                //Process Request
                xmlResponse = processPostXmlRequest(URL, xmlRequest, mRequestTimeout);
                break;
            case 1:
                //Process Request
                xmlResponse = processDeleteXmlRequest(URL, mRequestTimeout);
                break;
            case 3:
                //Process Request
                xmlResponse = processGetXmlRequest(URL, mRequestTimeout);
                break;
            default:
                break;
        }

        // Also reached for an unknown type, because no branch assigned a response.
        if (xmlResponse == null) {
            throw new NetworkException(NetworkErrorCode.ERROR_103, //NOSONAR
                    NetworkErrorCode.ERROR_103.getValue());
        }
        return xmlResponse;
    }

    /**
     * POSTs the XML as a text/xml body. A status other than 200 gives ERROR_200, and any
     * IOException, including a second SSLException, becomes ERROR_106.
     */
    private String processPostXmlRequest(String requestURL, String xmlRequest, int timeout) throws NetworkException {

        String xmlResponse = null;

        try {
            Response httpResponse;
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest);

            try {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            } catch (SSLException e) {
                httpResponse = executePostWithTimeout(requestURL, requestBody, timeout);
            }

            final int statusCode = httpResponse.code();
            if (statusCode != HTTP_SUCCESS) {
                throw new NetworkException(NetworkErrorCode.ERROR_200,
                        NetworkErrorCode.ERROR_200.getValue());
            }

            if (httpResponse != null) {
                xmlResponse = processXMLResponse(httpResponse);
            }
        } catch (IOException io) {
            LogAdapter.trace("IOException while executing request.", io);
            throw new NetworkException(NetworkErrorCode.ERROR_106,
                    NetworkErrorCode.ERROR_106.getValue());
        }
        return xmlResponse;
    }


    /**
     * Only 204 is accepted. The body is never read, and success returns the literal string
     * "Success".
     */
    private String processDeleteXmlRequest(String requestURL, int timeout) throws NetworkException {

        String deleteXmlResponse = null;
        try {
            Response httpResponse;
            try {
                httpResponse = executeDeleteWithTimeout(requestURL, timeout);
            } catch (SSLException e) {
                httpResponse = executeDeleteWithTimeout(requestURL, timeout);
            }

            final int statusCode = httpResponse.code();

            if (statusCode != HTTP_DELETE_SUCCESS) {
                throw new NetworkException(NetworkErrorCode.ERROR_200,
                        NetworkErrorCode.ERROR_200.getValue());
            }

            if (httpResponse != null) {
                deleteXmlResponse = "Success";
            }

        } catch (IOException io) {
            LogAdapter.trace("IOException while executing request.", io);
            throw new NetworkException(NetworkErrorCode.ERROR_106,
                    NetworkErrorCode.ERROR_106.getValue());
        }

        return deleteXmlResponse;
    }


    private String processGetXmlRequest(String requestURL, int timeout) throws NetworkException {

        String getXmlResponse = null;
        // Only carriage-return and line-feed pairs are removed; a lone line feed or carriage
        // return stays. For example, a URL split as "a\r\nb" becomes "ab".
        requestURL = requestURL.replace("\r\n", "");
        try {
            Response httpResponse;
            try {
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            } catch (SSLException e) {
                httpResponse = executeGetWithTimeout(requestURL, timeout);
            }

            final int statusCode = httpResponse.code();


            if (statusCode != HTTP_SUCCESS) {
                throw new NetworkException(NetworkErrorCode.ERROR_200,
                        NetworkErrorCode.ERROR_200.getValue());
            }

            if (httpResponse != null) {
                getXmlResponse = processXMLResponse(httpResponse);
            }
        } catch (IOException io) {
            LogAdapter.trace("IOException while executing request.", io);
            throw new NetworkException(NetworkErrorCode.ERROR_106,
                    NetworkErrorCode.ERROR_106.getValue());
        }
        return getXmlResponse;
    }


    /**
     * body().string() reads the whole body into memory and closes it. The charset comes from the
     * Content-Type header, with UTF-8 when none is given.
     */
    private String processXMLResponse(Response httpResponse)
            throws IOException, NetworkException {
        LogAdapter.info(TAG + ".processXMLResponse", "Inside processXMLResponse()");

        String xmlResponse = httpResponse.body().string();

        LogAdapter.debug(TAG + ".processXMLResponse" + ".processXMLResponse", "XML RESPONSE :: " + xmlResponse);

        // An empty body throws ERROR_103. The full XML text is logged at debug level just before
        // this check.
        if (xmlResponse.equals("") || xmlResponse == null) {
            throw new NetworkException(NetworkErrorCode.ERROR_103,
                    NetworkErrorCode.ERROR_103.getValue());
        }
        return xmlResponse;
    }

    /**
     * The NullToEmptyStringAdapterFactory from McfUtil is registered on the instance built by the
     * first call, which every later call returns.
     */
    public Gson getGson() {
        if (cutomGson == null) {
            cutomGson = new GsonBuilder().registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();
        }
        return cutomGson;
    }

    @Nullable
    public Retrofit getRetrofit(String baseUrl) {
        // Once built, the same instance is returned for any baseUrl, so a later call with a
        // different base still gets the first one.
        if (retrofit != null)
            return retrofit;
        try {
            // A slash is always appended, because Retrofit requires a base URL ending in one. A
            // base that already ends with a slash gets a second one.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl + "/").
                    client(getHttpClient(mConnectionTimeout, baseUrl)).
                    build();
        } catch (IOException e) {
            // On failure retrofit stays null, so this call returns null and the next call tries
            // again.
            e.printStackTrace();
        }
        return retrofit;
    }

    /**
     * Handoff between an OkHttp callback and the waiting executor. For each call only one of its
     * two fields is set.
     */
    private class NetworkResponse {
        private Response response;
        private Exception exception;

        public Response getResponse() {
            return response;
        }

        public void setResponse(Response response) {
            this.response = response;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Reads a response body as UTF-8 on an executor thread and joins its lines without separators,
     * so "abc" and "def" on two lines become "abcdef".
     */
    private class BodyReader implements Callable<String> {
        Response response;

        public BodyReader(Response response) {
            this.response = response;
        }

        @Override
        public String call() throws Exception {
            final StringBuilder responseBuilder = new StringBuilder();
            String finalResponse = "";

            try {
                InputStream input;

                input = response.body().byteStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(input, "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                // Assigned only after the whole loop, so any exception while reading returns ""
                // rather than partial text.
                finalResponse = responseBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return finalResponse;
        }
    }
}
