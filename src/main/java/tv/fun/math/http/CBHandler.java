/*
 * Base callback for API calls whose body is a JSON envelope with retCode, retMsg and data:
 * processSuccess parses the envelope, converts data into the subclass's type argument with
 * fastjson and reports onSuccess, or reports onFailure with a code and message. When built on a
 * thread with a Looper, results are posted through a Handler to that thread; otherwise the
 * callbacks run directly on the calling thread.
 */
package tv.fun.math.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 用于Http返回结果处理回调类
 *
 * @param <T>
 */
public abstract class CBHandler<T> implements Handler.Callback {
    private static final String TAG = CBHandler.class.getSimpleName();
    protected static final int SUCCESS_MSG = 1;
    protected static final int FAILED_MSG = 2;

    private Handler handler = null;
    private Class<?> mBeanType = null;

    public CBHandler() {
        if (Looper.myLooper() != null)
            this.handler = new Handler(this);

        // An anonymous subclass such as new CBHandler<StudyRecordBean>() {...} yields
        // StudyRecordBean here; the cast needs the type argument to be a plain class, so an
        // argument like List<X> makes it throw.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            mBeanType = (Class<?>) parameterizedType.getActualTypeArguments()[0];
        } else {
            mBeanType = (Class<?>) type;
        }
    }

    private Object onParse(String content) throws IOException {
        try {
            return JSON.parseObject(content, mBeanType);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    protected void processSuccess(Response response) {
        if (response == null || response.body() == null) {
            processError(1, "get null response!");
            return;
        }

        try {
            // Reading the body consumes it; a missing retCode fails on unboxing and, like any
            // parse error, lands in the catch with code 11.
            JSONObject resultJson = JSONObject.parseObject(response.body().string());
            int retCode = resultJson.getInteger("retCode");
            if(ResponseCode.RET_OK == retCode) {
                String dataStr = resultJson.getString("data");
                Object resp = onParse(dataStr);

                deliverSuccess((T) resp);
            }else{
                processError(retCode, resultJson.getString("retMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();

            processError(11, "get null response!");
        }
    }

    protected void processError(int errCode, String eResp) {
        if (handler != null) {
            // The code and message travel as a two-element array that handleMessage unpacks in the
            // same order.
            Message msg = handler.obtainMessage(FAILED_MSG, new Object[]{errCode, eResp});
            handler.sendMessage(msg);
        } else {
            onFailure(errCode, eResp);
        }
    }

    private void deliverSuccess(T resp) {
        if (handler != null) {
            Message msg = handler.obtainMessage(SUCCESS_MSG, resp);
            handler.sendMessage(msg);
        } else
            onSuccess(resp);
    }

    public abstract void onSuccess(T resp);

    public abstract void onFailure(int errCode, String eResp);

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Exceptions thrown by the subclass callbacks are caught and printed, and the message is
        // always reported as handled.
        try {
            switch (msg.what) {
                case SUCCESS_MSG:
                    onSuccess((T) msg.obj);
                    break;
                case FAILED_MSG:
                    Object[] response = (Object[]) msg.obj;
                    onFailure((Integer) response[0], (String) response[1]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
