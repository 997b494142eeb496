/*
 * Declares the Retrofit endpoints the app calls. Each method returns an unexecuted Call that runs
 * only on execute or enqueue. The fixed tv paths send a key in an X-Api-Key header. The paged
 * flowers video paths send theirs in X-Requested-With and fill path segments from the arguments.
 */
package com.evnono.flowers.api;

import com.evnono.flowers.model.App;
import com.evnono.flowers.model.LiveTV;
import com.evnono.flowers.model.Program;
import com.evnono.flowers.model.Sliders;
import com.evnono.flowers.model.YouTube;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface APIInterface {

    @GET("tv/getApps/1")
    Call<App> getAppContents(@Header("X-Api-Key") String apiKey);

    @GET("flowers/v2/getBestVideos/{page}")
    Call<YouTube> getBestVideos(@Header("X-Requested-With") String key, @Path("page") int page);

    @GET("flowers/v2/getVideos/{page}")
    Call<YouTube> getVideos(@Header("X-Requested-With") String key, @Path("page") int page);

    @GET("tv/getSliders/1")
    Call<List<Sliders>> getSliders(@Header("X-Api-Key") String apiKey);

    @GET("tv/getPrograms/1")
    Call<List<Program>> getPrograms(@Header("X-Api-Key") String apiKey);

    /**
     * Example: program "news" and page 2 request flowers/v2/programs/news/2. Retrofit URL-encodes
     * each path value.
     */
    @GET("flowers/v2/programs/{program_name}/{page}")
    Call<YouTube> getProgramVideos(@Header("X-Requested-With") String key, @Path("program_name") String program, @Path("page") int page);

    @GET("tv/getLiveStreams/1")
    Call<List<LiveTV>> getLiveTV(@Header("X-Api-Key") String apiKey);
}
