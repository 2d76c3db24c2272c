/*
 * Retrofit call that posts RequestParams to a full url the caller gives and reads back
 * UpgradeInfo.
 */
package tv.fun.appupgrade.common;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UpgradeApi {
    @POST
    Call<UpgradeInfo> requestUpgrade(@Url String url, @Body RequestParams params);
}
