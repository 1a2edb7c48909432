/*
 * Retrofit endpoints, relative to Utils.configUrl, each returning one store's config; Utils.store
 * picks the one used, and configUrl must end with "/" for these paths to resolve under it.
 */
package obbevel.hossin.whatsappdownloader.fetch;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The config endpoints under Utils.configUrl, one for each store.
 */
public interface dataService {

    @GET("GooglePlay.json")
    Call<WhatsappResponse> GooglePlay();

    @GET("CafeBazaar.json")
    Call<WhatsappResponse> CafeBazaar();
}
