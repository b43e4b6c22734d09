/*
 * Sends blocking HTTP requests through HttpURLConnection, either saving a response body to a file
 * or keeping it as a string. The constructor passes the URL through resolveUrl and keeps it only
 * for http and https. Key/value pairs collected by addParam become a query for GET, or the caller
 * passes its own string as a POST body. download and request refuse to run without an AppContext
 * or on the main looper's thread. They map failures to ResultCode values instead of throwing, and
 * store the length or text of the last successful response on the instance, so setUseGet and
 * addParam must be called before request to take effect.
 */
package app.net.http;

import app.util.AppContext;
import app.util.UrlQueryBuilder;
import app.base.util.log.Logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpClient
{

    private URL url;

    /**
     * Connect timeout in milliseconds, static so it is shared by every instance; the read timeout
     * is fixed at 5000 ms inside each request method.
     */
    private static int connectTimeout = 30000;

    /**
     * Text of the last response that returned 200; failed calls leave it unchanged, so it may
     * still hold an earlier reply.
     */
    private String response;
    private QueryParams params;
    private boolean useGet = false;


    /**
     * Minimum gap in milliseconds between two progress callbacks in download.
     */
    private int progressInterval = 500;

    /**
     * Length of the last 200 response in download, taken from Content-Length; HttpURLConnection
     * gives -1 when the server sends none.
     */
    private int contentLength;

    public int getContentLength() {
        return contentLength;
    }

    public HttpClient(String urlString)
    {
        URL url = null;
        try
        {
            // Rewrites the scheme and host first, so the protocol check below sees the rewritten
            // URL; a malformed string is logged and rethrown as IllegalArgumentException.
            url = new URL(resolveUrl(urlString));
        }
        catch (MalformedURLException e)
        {
            Log.e(AppContext.getExtraInfo(),urlString+":URL error: " + e);
            throw new IllegalArgumentException(e.getMessage());
        }
        paramType = ParamType.UrlEncode;
        useGet = false;
        // For any scheme other than http or https, url and params stay null, and only addParam can
        // later create params.
        if (isHttpUrl(url))
        {
            this.url = url;
            params = new QueryParams();
        }
    }

    /**
     * The server setting: when the JVM system property h2mgc.server holds a base URL (such as
     * http://127.0.0.1:8080), it replaces the scheme and host of every URL the app opens; the path
     * and query stay. Unset, the code's own URLs stand.
     */
    public static final String SERVER_SETTING = "h2mgc.server";

    public static String resolveUrl(String urlString) {
        String base = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(urlString)) {
            return urlString;
        }
        try {
            URL url = new URL(urlString);
            URL server = new URL(base);
            return new URL(server.getProtocol(), server.getHost(), server.getPort(), url.getFile()).toString();
        } catch (MalformedURLException e) {
            return urlString;
        }
    }

    /**
     * Null-safe check that accepts the http and https protocols and nothing else.
     */
    private boolean isHttpUrl(
    final URL url
    )
    {
        return null != url
                && (TextUtils
                .equals(url.getProtocol(), "http") || TextUtils.equals(url
                .getProtocol(), "https"));
    }

    /**
     * Streams a GET response into cacheFile in 1024-byte reads and returns OK only on status 200
     * after the body is written. It throws IllegalStateException before any network work when
     * AppContext is unset or the caller is on the main looper's thread. Later failures become
     * IO_ERROR or UNKNOWN_ERROR, and a non-200 status becomes NETWORK_ERROR without opening the
     * file.
     */
    public ResultCode download(final File cacheFile, TaskCallback callback)
    {
        if(AppContext.getAppContext() == null){
        throw new IllegalStateException("Haven't init IHuyuTrackPlugin");
    }
        if(Thread.currentThread()== AppContext.getAppContext().getMainLooper().getThread()){
            throw new IllegalStateException("Don Not Use Http Connection In Main Thread!!!!!!!");

        }
        ResultCode resultCode = ResultCode.OK;

        OutputStream output = null;
        InputStream in = null;
        HttpURLConnection urlConn = null;
        try
        {
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(connectTimeout);
            urlConn.setReadTimeout(5000);
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            if(ParamType.JSON == paramType) {
                urlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            } else {
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            }
            urlConn.setRequestMethod("GET");
            urlConn.connect();

            if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode())
            {
                contentLength = urlConn.getContentLength();
                byte[] buff = new byte[1024];
                in = urlConn.getInputStream();
                int hasRead =0;
                int total = 0;
                int pTotal = 0;
                // Starting at 0 means the first read always passes the interval check, so a report
                // comes with the first chunk.
                long lastProgressTime = 0;
                output = new FileOutputStream(cacheFile);
                while ((hasRead = in.read(buff)) != -1) {
                    if(null != callback) {
                        // total counts reads since the last report, while pTotal counts bytes
                        // overall. On a 10240-byte body the first 1024-byte read reports
                        // onProgress(1, 0.1), and total then resets to 0.
                        total++;
                        pTotal += hasRead;
                        // Math.abs keeps reports coming even if the wall clock moves backwards.
                        if (progressInterval <= Math.abs(System.currentTimeMillis() - lastProgressTime)) {
                            lastProgressTime = System.currentTimeMillis();
                            float ratio = (float) pTotal / contentLength;
                            Log.d("XXX", "progress="+ratio);
                            if(callback != null){
                                callback.onProgress(total, ratio);
                            }
                            total = 0;
                        }
                    }
                    output.write(buff, 0, hasRead);
                }
                if(null != callback) {
                    callback.onStart();
                }
                output.flush();
                output.close();

                in.close();
            }
            else
            {
                resultCode = ResultCode.NETWORK_ERROR;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            resultCode = ResultCode.IO_ERROR;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            resultCode = ResultCode.UNKNOWN_ERROR;
        }
        finally
        {
            // Runs on every outcome, so the streams and the connection are released after
            // exceptions too; close failures are only printed.
            if (null != output)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (null != in)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (null != urlConn)
            {
                urlConn.disconnect();
            }
        }

        return resultCode;
    }

    /**
     * Sends one GET or POST, chosen by useGet, and on status 200 stores the body text in response.
     * For POST the argument is written as the body bytes in the platform default charset; for GET
     * it becomes the query. It has the same precondition checks and error mapping as download.
     */
    public ResultCode request(String params)
    {
        if(AppContext.getAppContext() == null){
            throw new IllegalStateException("Haven't init GlobalApp");
        }
        if(Thread.currentThread()== AppContext.getAppContext().getMainLooper().getThread()){
            throw new IllegalStateException("Don Not Use Http Connection In Main Thread!!!!!!!");

        }
        ResultCode resultCode = ResultCode.OK;
        OutputStream out = null;
        HttpURLConnection urlConn = null;
        ByteArrayOutputStream bytesWriter = null;
        try
        {
            // GET appends either the argument or, when it is empty, the stored params to the URL.
            // The stored URL stays as it is, so a repeated call sends the query once.
            URL requestUrl = this.url;
            if(useGet){
                final String parameter = url.getQuery();
                String url = this.url.toString();
                StringBuilder builder = new StringBuilder(url);
                if(TextUtils.isEmpty(parameter)){
                    builder.append('?');
                }else {
                    builder.append('&');
                }
                // An empty argument falls back to the stored params, which render as an empty
                // string when none were added, leaving a bare ? or & at the end.
                if(TextUtils.isEmpty(params)){
                    builder.append(this.params.toString());
                }else {
                    builder.append(params);
                }
                requestUrl = new URL(builder.toString());
                Logger.log("GET param="+ builder.toString());
                urlConn = (HttpURLConnection) requestUrl.openConnection();
            }
            // Opens a connection from the request URL, which carries the query in GET mode. The
            // connection opened just above is discarded.
            urlConn = (HttpURLConnection) requestUrl.openConnection();
            urlConn.setConnectTimeout(connectTimeout);
            urlConn.setReadTimeout(5000);

            urlConn.addRequestProperty("Connection", "Keep-Alive");
            urlConn.addRequestProperty("Content-Type",  ParamType.JSON == paramType ? "application/json;charset=utf-8" : "application/x-www-form-urlencoded;charset=utf-8");

            if(useGet){
                urlConn.setRequestMethod("GET");

                urlConn.connect();
            }else {
                urlConn.setRequestMethod("POST");
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);

                // A null argument makes getBytes below throw, which the Throwable catch turns into
                // UNKNOWN_ERROR.
                Logger.log("POST param="+ params);

                out = urlConn.getOutputStream();

                out.write(params.getBytes());
                out.flush();

                out.close();
            }

            int respCode = urlConn.getResponseCode();
            Log.d("CONN", "respCode=" + respCode);

            if (HttpURLConnection.HTTP_OK == respCode)
            {
                bytesWriter = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int hasRead;
                // Copies the body until read returns -1 or 0.
                while((hasRead = urlConn.getInputStream().read(buff))>0){
                    bytesWriter.write(buff,0,hasRead);
                }
                bytesWriter.flush();
                // Decodes the collected bytes with the platform default charset.
                response = bytesWriter.toString();
            }
            else
            {
                resultCode = ResultCode.NETWORK_ERROR;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            resultCode = ResultCode.IO_ERROR;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            resultCode = ResultCode.UNKNOWN_ERROR;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (null != bytesWriter)
            {
                try
                {
                    bytesWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (null != urlConn)
            {
                urlConn.disconnect();
            }
        }

        return resultCode;
    }

    /**
     * Interval in milliseconds; a value of 0 or less reports on every read.
     */
    public void setProgressInterval(int progressInterval) {
        this.progressInterval = progressInterval;
    }

    /**
     * Creates params lazily when the constructor left it null; a repeated key replaces the earlier
     * value.
     */
    public void addParam(String key,String value){
        if(null == params){
            params  = new QueryParams();
        }
        params.put(key,value);
    }

    public void setUseGet(boolean get){
        useGet = get;
    }

    public String getResponse()
    {
        return response;
    }


    /**
     * download and request produce only OK, NETWORK_ERROR, IO_ERROR or UNKNOWN_ERROR from this
     * set.
     */
    public enum ResultCode
    {
        NONE, OK, URL_ERROR, NETWORK_ERROR, IO_ERROR, SERVER_ERROR, RESULT_ERROR,
        RESULT_EMPTY, RESULT_NOT_ANY_MORE, RESULT_FIRST_PAGE_UPDATE, RESULT_CHECK_PAGE_UPDATE,
        AUTH_ERROR, DB_ERROR, TOKEN_EXPIRE, UNKNOWN_ERROR
    }


    /**
     * Chooses the Content-Type header sent by download and request; it does not change how
     * parameters are encoded.
     */
    private ParamType paramType;
    public enum ParamType {
        JSON,UrlEncode
    }

    /**
     * Wraps a HashMap of parameters; toString gives an empty string when there are none, and
     * otherwise the query built by UrlQueryBuilder.
     */
    private static final class QueryParams{
        private Map<String,String> paramMap = new HashMap<String,String>();

        public QueryParams() {}

        public QueryParams put(String key,String value){
            paramMap.put(key,value);
            return this;
        }

        @Override
        public String toString() {
            if(null == paramMap || paramMap.isEmpty()){
                return "";
            }
            return UrlQueryBuilder.buildQuery(paramMap);
        }
    }

    /**
     * Builds a JSON object from the stored params, skipping null or empty values and URL-encoding
     * each value as UTF-8, so "a b" becomes "a+b" and "a&b" becomes "a%26b". An entry that fails
     * to encode is logged and left out.
     */
    public JSONObject toJson(){
        JSONObject query = new JSONObject();
        for (Map.Entry<String, String> entry : params.paramMap.entrySet()) {
            if(TextUtils.isEmpty(entry.getValue())){
                continue;
            }
            try {
                query.put(entry.getKey(), URLEncoder.encode(entry.getValue(),"UTF-8"));
            } catch (Exception e) {
                Log.w("",e);
            }
        }
        Log.d("XXX",query.toString());
        return query;
    }


    /**
     * Sends the stored params through request, as the POST body or, in GET mode, as the query.
     * With no params added it sends an empty body or a URL ending in a bare ?.
     */
    public ResultCode requestWithParams(){
        return request(params.toString());
    }
}
