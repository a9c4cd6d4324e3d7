package obvenor.tagking.Network;

import obvenor.tagking.model.Result;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the app's API server at UrlPath.BASIC_URL; the system property tagking.api.url points
 * a run elsewhere.
 */
public class APIModule {

    RetrofitService retrofitService;

    public APIModule() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("tagking.api.url", UrlPath.BASIC_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofitService = retrofit.create(RetrofitService.class);
    }

    /**
     * Asks the server for the tags related to tag; the answer's MESSAGE, or the error that stopped
     * the request, goes to listener.
     */
    public void searchTag(String version, String tag, final CallbackListener listener) {
        retrofitService.getTags(version, tag).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful())
                    listener.onResponse(response.body().message);
                else
                    listener.onFailure(new HttpException(response));
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                listener.onFailure(t);
            }
        });
    }
}
