/*
 * Builds and caches two Retrofit instances, one for the tracker service and one for the key
 * service, and both parse JSON with the one shared lenient Gson. Each getter creates its own
 * logging OkHttpClient with 120-second connect and read timeouts, then builds its Retrofit only
 * while the matching cache field is null. Both base URLs pass through baseUrl, so the system
 * property can point them at another host.
 */
package com.raldera.offshore.mobiletracker.api

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {

    private var retrofit: Retrofit? = null
    private var retrofitKey: Retrofit? = null
    /**
     * Lenient mode lets Gson accept loosely formed JSON instead of throwing.
     */
    private val gson = GsonBuilder().setLenient().create()

    /**
     * The system property mobiletracker.api.server (for example http://127.0.0.1:8089), when set,
     * replaces the scheme and host of both base URLs; their paths stay.
     */
    private fun baseUrl(url: String): String =
        System.getProperty("mobiletracker.api.server")?.let { url.replace(Regex("^https://[^/]+"), it) } ?: url

    fun getClient(): Retrofit? {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()

        // After the first call this block is skipped, so the client built just above goes unused
        // and the first one stays in effect.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl("https://mobiletracker.example/app_service/services_v1.0/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
        }
        return retrofit
    }

    fun getClientKey(): Retrofit? {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Responses of this client carry service keys, so their bodies are not logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()

        if (retrofitKey == null) {
            retrofitKey = Retrofit.Builder()
                .baseUrl(baseUrl("https://keys.example/app/services/v1/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
        }
        return retrofitKey
    }

}
