/*
 * HTTP entry point: getInstance lazily creates one HttpImpl under double-checked locking, and each
 * get or post returns its url while an optional tag lets cancel(tag) stop matching requests later.
 */
package tv.fun.math.http;

public abstract class Http {
    private static Http instance = null;

    public static Http getInstance() {
        if (instance == null) {
            synchronized (Http.class) {
                if (instance == null) {
                    instance = new HttpImpl();
                }
            }
        }
        return instance;
    }

    public abstract void cancel(Object tag);

    public abstract String get(String url, HttpParams params, CBHandler<?> handler);
    public abstract String get(String url, HttpParams params, CBHandler<?> handler, Object tag);
    public abstract String post(String url, HttpParams params, CBHandler<?> handler);
    public abstract String post(String url, HttpParams params, CBHandler<?> handler, Object tag);
}
