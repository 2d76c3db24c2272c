/*
 * Bridges OkHttp callbacks to a CBHandler: successful statuses go to processSuccess, other
 * statuses become errors with the HTTP code and message, and transport failures become error code
 * 0.
 */
package tv.fun.math.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {

    private CBHandler<?> handler = null;

    public HttpCallback(CBHandler<?> handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call is only logged, so its handler hears nothing.
        if(!call.isCanceled()) {
            handler.processError(0, e.getLocalizedMessage());
        } else {
            Log.w("HttpCallback", e.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            handler.processSuccess(response);
        } else {
            response.close();
            handler.processError(response.code(), response.message());
        }
    }
}
