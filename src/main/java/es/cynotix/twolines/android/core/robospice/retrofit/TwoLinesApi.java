/*
 * Retrofit interface: getConfig does a GET on the config JSON path with the app substituted,
 * parsed into Config.
 */
package es.cynotix.twolines.android.core.robospice.retrofit;

import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;

import retrofit.http.GET;
import retrofit.http.Path;

public interface TwoLinesApi {
    @GET("/2lines/{app}/api/config.json")
    Config getConfig(@Path("app") String app);
}
