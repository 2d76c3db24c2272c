/*
 * Collects request fields twice over: into an OkHttp form body for POST and into a "&name=value"
 * string that GET appends to its query; put behaves exactly like add.
 */
package tv.fun.math.http;

import okhttp3.FormBody;

public class HttpParams {

    private FormBody.Builder mBuilder;
    private StringBuilder mKeyValues;

    public HttpParams() {
        mBuilder = new FormBody.Builder();
        mKeyValues = new StringBuilder();
    }

    public FormBody.Builder add(String name, int value) {
        return add(name, Integer.toString(value));
    }

    public FormBody.Builder add(String name, float value) {
        return add(name, Float.toString(value));
    }

    public FormBody.Builder add(String name, String value) {
        mBuilder.add(name, value);
        // Adding grade=3 then id=x gives "&grade=3&id=x"; the leading "&" lets the string follow
        // parameters already in the url.
        mKeyValues.append("&").append(name).append("=").append(value);
        return mBuilder;
    }

    public FormBody.Builder put(String name, String value) {
        mBuilder.add(name, value);
        mKeyValues.append("&").append(name).append("=").append(value);
        return mBuilder;
    }

    public FormBody build() {
        return mBuilder.build();
    }

    @Override
    public String toString() {
        return mKeyValues.toString();
    }

    public String getKeyValues() {
        return mKeyValues.toString();
    }
}
