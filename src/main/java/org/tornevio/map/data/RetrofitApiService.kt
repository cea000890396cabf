/*
 * Declares the HTTP endpoints as Retrofit calls: the map project list, and package bodies fetched
 * by numeric ID either openly or with an Authorization header. The shared OkHttpClient is built
 * once, with default settings, on first access.
 */
package org.tornevio.map.data

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.tornevio.map.model.MapProject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface RetrofitApiService {
    @GET("list_maps")
    fun getMapProjects(): Call<List<MapProject>>

    @GET("request_open_package/{id}")
    fun getOpenPackage(@Path("id") id: Int): Call<ResponseBody>

    /** The Authorization header value is sent as given. */
    @GET("request_package_stripe/{id}")
    fun getProtectedPackage(
        @Path("id") id: Int,
        @Header("Authorization") auth: String,
    ): Call<ResponseBody>

    companion object {
        val httpClient by lazy {
            OkHttpClient.Builder().build()
        }
    }
}
