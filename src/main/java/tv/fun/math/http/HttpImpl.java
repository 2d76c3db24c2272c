/*
 * Sends API requests through one OkHttp client with 5-second connect and 20-second read timeouts,
 * attaching seven common fields from HttpParamValue to every call: GET puts them in the query
 * string, POST adds them to the form body. Calls are queued asynchronously and their results reach
 * the CBHandler through an HttpCallback, while each method returns the bare url at once.
 */
package tv.fun.math.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpImpl extends Http {

    private final OkHttpClient mClient;

    public HttpImpl() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    private String get(String uri, HttpParams params, HttpCallback callback,Object tag) {
        StringBuilder sb = new StringBuilder();
        // The uri must not already hold a query; a value that is still null, such as the account
        // id before it is known, is appended as the text "null".
        sb.append(uri).append("?")
                .append("plat_type=").append(HttpParamValue.getInstance().getPlatType()).append("&")
                .append("version=").append(HttpParamValue.getInstance().getVersion()).append("&")
                .append("sid=").append(HttpParamValue.getInstance().getSid()).append("&")
                .append("channelId=").append(HttpParamValue.getInstance().getChannel()).append("&")
                .append("account_id=").append(HttpParamValue.getInstance().getAccountId()).append("&")
                .append("mac=").append(HttpParamValue.getInstance().getMac()).append("&")
                .append("token=").append(HttpParamValue.getInstance().getAccountToken());
                if (params != null) {
                    // Each pair from HttpParams starts with "&", so params holding id=7 extend the
                    // url to "...&token=<token>&id=7".
                    sb.append(params.getKeyValues());
                }
        Request request = null;
        if(tag!=null){
                 request = new Request.Builder()
                        .get()
                        .url(sb.toString())
                        .tag(tag)
                        .build();
        }else{
                request = new Request.Builder()
                        .get()
                        .url(sb.toString())
                        .build();
        }

        mClient.newCall(request).enqueue(callback);
        // The url is returned before the call finishes; the response arrives later on
        // HttpCallback.
        return uri;
    }

    @Override
    public String get(String uri, HttpParams params, CBHandler<?> handler) {

        HttpCallback callback = new HttpCallback(handler);
        return get(uri, params, callback,null);
    }

    @Override
    public String get(String uri, HttpParams params, CBHandler<?> handler, Object tag) {

        HttpCallback callback = new HttpCallback(handler);
        return get(uri, params, callback, tag);
    }

    private String post(String uri, HttpParams params, HttpCallback callback, Object tag) {
        if(params == null){
            params = new HttpParams();
        }
        // The common fields are added to the caller's own HttpParams, so posting the same object
        // twice sends them twice.
        params.add("plat_type", HttpParamValue.getInstance().getPlatType());
        params.add("version", HttpParamValue.getInstance().getVersion());
        params.add("sid", HttpParamValue.getInstance().getSid());
        params.add("channelId", HttpParamValue.getInstance().getChannel());
        params.add("account_id", HttpParamValue.getInstance().getAccountId());
        params.add("mac", HttpParamValue.getInstance().getMac());
        params.add("token", HttpParamValue.getInstance().getAccountToken());
        Request request  = null;
        if(tag==null){
                 request = new Request.Builder()
                        .url(uri)
                        .post(params.build())
                        .build();
        }else {
            request = new Request.Builder()
                    .url(uri)
                    .post(params.build())
                    .tag(tag)
                    .build();
        }

        mClient.newCall(request).enqueue(callback);
        return uri;
    }

    @Override
    public String post(String uri, HttpParams params, CBHandler<?> handler) {
        // The null tag picks the public tagged overload, which wraps the handler in an
        // HttpCallback.
        return post(uri, params, handler,null);
    }

    @Override
    public String post(String uri, HttpParams params, CBHandler<?> handler, Object tag) {
        HttpCallback callback = new HttpCallback(handler);
        return post(uri, params, callback,tag);
    }

    @Override
    public void cancel(Object tag){
        // Both queued and running calls are searched so a request is stopped whichever stage it
        // has reached; the tag must not be null because equals is called on it.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
