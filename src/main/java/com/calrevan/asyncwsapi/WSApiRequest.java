package com.calrevan.asyncwsapi;

import android.os.AsyncTask;
import android.util.Log;

import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;
import com.calrevan.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Parent class for web service requests
 *
 * @param <T> Model Object to be returned by the web service
 */
public abstract class WSApiRequest<T> extends AsyncTask<Void, Void, T> {
    /** content type header value for form urlEncoded data */
    protected static final String HEADER_VALUE_APP_URL_ENC = "application/x-www-form-urlencoded; charset=UTF-8";

    /** accept header name */
    protected static final String HEADER_ACCEPT = "Accept";
    /** accept json header */
    protected static final String HEADER_VALUE_APP_JSON = "application/json";

    public static HttpRequest reqGlobal = null;
    public static HttpResponse respGlobal = null;
    public static String stringResponseGlobal = null;
    public static Exception exceptionGlobal = null;

    /** class TAG name */
    private static final String TAG = WSApiRequest.class.getName();

    /** Object storing error when parsing response when it is invalid */
    protected WSApiError wsApiError = null;
    /** Object storing exception during the request execution */
    private Exception exception = null;

    /**
     * Executes the request. The result variable can be a {@link WSApiError} if the request was successfully processed
     * in the sever or a {@link Exception} if a problem happen in the execution or connection to the server
     *
     * @param params Required parameters to build the Http Request
     */
    @Override
    protected T doInBackground(Void... params) {
        // Initialize objects
        T model = null;
        HttpResponse response = null;
        InputStream is = null;

        // Create the client and set the timeout
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Config.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Config.SOCKET_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        // create the request (to be implemented by the child class)
        HttpRequest httpRequest = getHttpRequest();

        //add authentication Information
        if (needsAuthentication()) {
            Authenticator authenticator = Authenticator.getInstance();

            String userName = authenticator.getUserName();
            String password = authenticator.getUserPassword();
            //Generating basic auth hash
            String authInfo = (userName != null ? userName : "") + ":" + (password != null ? password : "");
            String base64authInfo = Base64.encodeToString(authInfo.getBytes(), false);
            Header authorization = new BasicHeader("Authorization", "Basic " + base64authInfo);
            httpRequest.setHeader(authorization);
        }

        //add response header if not setup in the getHttpRequest method
        if (httpRequest.getFirstHeader(HTTP.CONTENT_TYPE) == null) {
            httpRequest.setHeader(HTTP.CONTENT_TYPE, WSApiRequest.HEADER_VALUE_APP_URL_ENC);
        }
        if (httpRequest.getFirstHeader(WSApiRequest.HEADER_ACCEPT) == null) {
            httpRequest.setHeader(WSApiRequest.HEADER_ACCEPT, WSApiRequest.HEADER_VALUE_APP_JSON);
        }

        // Get the response from the web service (that will be parsed in the parseResponse  method implemented by the child )
        try {
            reqGlobal = httpRequest;
            response = httpClient.execute(Config.HTTP_HOST, httpRequest);
            respGlobal = response;
            is = response.getEntity().getContent();

            //Convert bytes into string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[Config.BUFFER_SIZE];
            int len = is.read(buffer);
            while (len > 0) {
                baos.write(buffer, 0, len);
                len = is.read(buffer);
            }
            //get page encoding from the content type's charset if exists
            String contentCharset = EntityUtils.getContentCharSet(response.getEntity());
            String encoding = HTTP.UTF_8;
            if (contentCharset != null) {
                encoding = contentCharset.trim();
                if (encoding == null || encoding.length() <= 0) {
                    encoding = HTTP.UTF_8;
                }
            }

            String stringResponse = new String(baos.toByteArray(), encoding);
            stringResponseGlobal = stringResponse;
            baos.close();

            //Parse response in an object
            model = parseResponse(response.getStatusLine().getStatusCode(), stringResponse);
        } catch (Exception e) {
            exception = e;
            exceptionGlobal = exception;
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            //Close inputStream
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    //catch exception and keep the model object unchanged
                }
            }
            //Consume content and clear connections if not cleared yet
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return model;
    }

    /**
     * This method is used to know if the current request requires the user to be authenticated. It is to be implemented by subclasses
     *
     * @return true if the web service request requires  authentication, false otherwise
     */
    protected boolean needsAuthentication() {
        return true;
    }

    /**
     * Indicates if the request finished with an api error
     *
     * @return true if it has an API Error, false otherwise
     */
    public boolean hasWsApiError() {
        return wsApiError != null;
    }

    /**
     * Get the software error of the request
     *
     * @return The software error
     */
    public WSApiError getWsApiError() {
        return wsApiError;
    }

    /**
     * Get exception thrown by the request
     *
     * @return Exception of the request
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Get the {@link HttpRequest} (Post or Get) for the specific Web Service endpoint
     *
     * @return The HttpRequest that will be sent to the server
     */
    protected abstract HttpRequest getHttpRequest();

    /**
     * Parses the response from the server.
     *
     * @param responseCode   The error code in the Http Response
     * @param serverResponse The complete http Response
     * @return The object with the parsed response or null if it was not able to parse and store the error
     */
    protected abstract T parseResponse(int responseCode, String serverResponse);

}
