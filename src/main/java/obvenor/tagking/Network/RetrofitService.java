/*
 * Retrofit endpoint declaration for a form-encoded POST that sends one tag and has its reply
 * converted into a Result.
 */
package obvenor.tagking.Network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import obvenor.tagking.model.Result;

public interface RetrofitService {

    @Headers("apikey: YOUR_API_KEY")
    @FormUrlEncoded
    @POST("{version}/" + UrlPath.SEARCH_TAG)
    Call<Result> getTags(@Path("version") String version, @Field("tag") String tag);

}
