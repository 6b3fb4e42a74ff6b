/*
 * Declares the REST endpoints the app calls as a Retrofit interface. Each method returns a Call
 * that the caller must execute or enqueue to send the request. Every path starts with a language
 * segment, so each request names the language the content is wanted in. The server answers with
 * artworks, museums, multimedia lists or status data, parsed into the core types. The POST methods
 * send readings and metrics as JSON bodies, or send short form-encoded requests whose replies are
 * ignored.
 */
package mx.eldanix.artguide.services;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Language;
import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.core.Multimedia;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.MuseumsStatus;
import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.core.Related;
import mx.eldanix.artguide.core.Ticket;
import mx.eldanix.artguide.core.TopArtWorks;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ApiService {

    @GET("/{language}/top/artworks/{artWorkId}")
    Call<List<TopArtWorks>> getTopArtWork(
            @Path("artWorkId") int artWorkId,
            @Path("language")String language
    );

    @GET("/{language}/related/{artWorkId}")
    Call<ArrayList<Related>> getRelated(
            @Path("artWorkId") int artWorkId,
            @Path("language")String language
    );

    /**
     * Looks up artworks by beacon minor and museum number and returns a list because one minor can
     * map to several artworks; SearchServiceBeacons uses the list size to choose between the
     * single-artwork screen and the list screen.
     */
    @GET("/{language}/artworkByMinorAndMuseumIdAndLanguage/{minorNumber}/{museumNumber}")
    Call<List<ArtWork>> getArtworkByMinor(
            @Path("minorNumber") int minorNumber,
            @Path("museumNumber") int museumNumber,
            @Path("language")String language
    );

    @GET("/{language}/artWorks/{museumNumber}")
    Call<List<ArtWork>> getArtWorkStatus(
            @Path("museumNumber") int museumNumber,
            @Path("language")String language
    );

    @GET("/{language}/artWorkByArtWorkId/{artWorkId}")
    Call<ArtWork> getArtWork(
            @Path("artWorkId") int artWorkId,
            @Path("language")String language
    );

    @GET("/{language}/museums/{museumId}")
    Call<Museum> getMuseum(
            @Path("museumId") int museumId,
            @Path("language")String language
    );

    /**
     * Language is the first parameter here, while most methods take it last; the two types differ,
     * so swapping the arguments fails at compile time rather than building a wrong URL.
     */
    @GET("/{language}/museums/{museumId}/availableLanguages")
    Call<List<Language>> getAvailableLanguages(
            @Path("language")String language,
            @Path("museumId") int museumId
    );

    @GET("/{language}/museumsToUpdate")
    Call<List<MuseumsStatus>> getMuseumsStatus(
            @Path("language")String language
    );

    @GET("/{language}/artworkMultimediaByartWorkIdAndLanguage/{artWorkId}")
    Call<List<Multimedia>> getMultimedia(
            @Path("artWorkId") int artWorkId,
            @Path("language")String language
    );

    /**
     * The readings list becomes the JSON request body through the converter configured on the
     * Retrofit instance, and the reply body is read as a plain String.
     */
    @POST("/{language}/visits/metric/v2")
    Call<String> sendReadings(
            @Body List<Reading> reading,
            @Path("language")String language);


    @POST("/{language}/metric/multimedia")
    Call<String> sendMetricsMultimedia(
            @Body List<Metric> metrics,
            @Path("language")String language);


    /**
     * Takes the same body as sendMetricsMultimedia but posts to a separate videos path, so callers
     * pick the endpoint by the kind of metric.
     */
    @POST("/{language}/metric/multimedia/videos")
    Call<String> sendMetricsMultimediaVideos(
            @Body List<Metric> metrics,
            @Path("language")String language);

    @FormUrlEncoded
    @POST("/{language}/save/email")
    Call<Void> sendTourRequest(
            @Path("language")String language,
            @Field("email") String email,
            @Field("id_device") String id_device,
            @Field("name") String name
    );

    @FormUrlEncoded
    @POST("/{language}/send/information/pdf")
    Call<Void> sendPdfRequest(
            @Path("language")String language,
            @Field("email") String email,
            @Field("artWorkId") int artWorkId,
            @Field("name") String name,
            @Field("id_device") String id_device
    );

    //Ticket de acceso
    @FormUrlEncoded
    @POST("/{language}/ticket")
    Call<Void> registerTicket(
            @Path("language")String language,
            @Field("codigo") String codigo,
            @Field("idDevice") String idDevice,
            @Field("museumId") int museumId
    );

    //Ticket de acceso
    @FormUrlEncoded
    @POST("/{language}/validate_ticket")
    Call<Void> registerTicketKaluz(
            @Path("language")String language,
            @Field("codigo") String codigo,
            @Field("idDevice") String idDevice
    );



    //Validar si el ticket sigue activo
    @GET("/{language}/ticket/{idDevice}/{museumId}")
    Call<Ticket> hasActiveTicket(
            @Path("language")String language,
            @Path("idDevice")String idDevice,
            @Path("museumId") int museumId);

}
