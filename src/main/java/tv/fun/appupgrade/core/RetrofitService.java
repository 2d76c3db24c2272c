/*
 * Holds one process-wide Retrofit for the upgrade module. init builds it from the config's upgrade
 * url, and create then makes api proxies from it, so init must run first.
 */
package tv.fun.appupgrade.core;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import tv.fun.appupgrade.AppUpgrade;

public class RetrofitService {
    private static RetrofitService instance;
    private Retrofit retrofit;

    private RetrofitService() {}

    public static RetrofitService getInstance() {
        if (instance == null) {
            synchronized (RetrofitService.class) {
                if (instance == null) {
                    instance = new RetrofitService();
                }
            }
        }
        return instance;
    }

    /**
     * The base url is the origin of the upgrade url; calls pass their full url.
     */
    public void init(AppUpgrade.Config config) {
        retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(config.getUpgradeUrl()).resolve("/"))
                .client(new OkHttpClient())
                .addConverterFactory(EncryptJsonConverterFactory.create())
                .build();
    }

    /**
     * Before init, retrofit is null and this throws NullPointerException.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
