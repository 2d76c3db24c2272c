/*
 * Plugs into Retrofit as a converter factory that uses fastjson in both directions: request
 * objects become JSON bodies, and JSON response bodies become the declared return type. Both
 * factory methods return a converter for every type and never null, so Retrofit never consults any
 * converter factory added after this one. Both directions log the full JSON text.
 */
package tv.fun.appupgrade.core;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EncryptJsonConverterFactory extends Converter.Factory {

    public static final String REQUEST_KEY = "REQUEST_KEY_PLACEHOLDER";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_PLACEHOLDER";

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    
    /**
     * The constructor is private, so instances come only from here.
     */
    public static EncryptJsonConverterFactory create() {
        return new EncryptJsonConverterFactory();
    }

    private EncryptJsonConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
    		Type type, Annotation[] parameterAnnotations, 
    		Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
    		Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(type);
    }

    final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private Type mType;

        ResponseBodyConverter(Type type) {
            mType = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
            	// string() reads the whole body into memory. The finally block closes the body
            	// even when parsing throws. An empty body returns null instead of reaching
            	// fastjson, so the caller receives a null result.
            	String decodeJson = value.string();
                Log.d("EncryptJsonConverter", "response json:" + decodeJson);
                if (TextUtils.isEmpty(decodeJson)) {
                	return null;
                }
            	return JSON.parseObject(decodeJson, mType);
            } finally {
                value.close();
            }
        }
    }

    final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        @Override
        public RequestBody convert(T value) throws IOException {
            String jsonString = JSON.toJSONString(value);
            Log.d("EncryptJsonConverter", "Request params:" + jsonString);
            // Every request body carries the UTF-8 JSON media type.
            return RequestBody.create(MEDIA_TYPE, jsonString);
        }
    }
}
