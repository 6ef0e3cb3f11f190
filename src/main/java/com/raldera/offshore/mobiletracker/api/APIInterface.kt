/*
 * Declares the service endpoints as relative paths, so each one resolves against the base URL of
 * whichever APIClient Retrofit creates the interface. Every method returns a Call that runs only
 * when it is executed or enqueued.
 */
package com.raldera.offshore.mobiletracker.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface APIInterface {

//    GET KEYS
    @FormUrlEncoded
    @POST("getKeys")
    fun getKeys(@Field("package_name") package_name: String, @Field("os") os: String): Call<ResponseKeys>

    @GET("isdAndStdCodes")
    fun isdAndStdCodes(): Call<ResponseISD>

    /**
     * Retrofit leaves out any form field whose value is passed as null.
     */
    @FormUrlEncoded
    @POST("SearchDetail")
    fun search(
        @Field("mobile") mobile: String?,
        @Field("country") country: String?,
        @Field("identifier") identifier: String?
    ): Call<ResponseSearch>

    @FormUrlEncoded
    @POST("NumberSubmit")
    fun numberSubmit(
        @Field("country_code") countryCode: String,
        @Field("mobile") mobileNumber: String,
        @Field("email") email: String
    ): Call<ResponseGeneral>

}
