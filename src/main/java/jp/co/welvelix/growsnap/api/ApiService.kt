/*
 * Builds Retrofit service proxies that all share one OkHttp client. service decodes replies with
 * Gson. unConvertService puts the scalars converter first, so String replies are read as raw text.
 * The client's interceptor reads apiToken for each request, so a token that is set or cleared
 * later takes effect without rebuilding anything.
 */
package jp.co.welvelix.growsnap.api

import android.os.Handler
import android.os.Looper
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.getStringFromResource
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit services on R.string.apiServerUrl. Each request carries the Cognito id token that
 * executeSignIn stored, when there is one.
 */
object ApiService {
    /**
     * Built once for the whole process, so every Retrofit instance below shares its connection
     * pool.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = GrowsnapApplication.instance.apiToken
        // When the token is null, the request goes out unchanged; otherwise the token becomes the
        // whole Authorization header value, with no scheme prefix added.
        chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", token).build())
    }.build()

    /**
     * A new Retrofit instance is built on every call, so the base URL resource is read each time.
     */
    fun <T> service(service: Class<T>): T = retrofit(GsonConverterFactory.create()).create(service)

    /**
     * Replies are read as plain text; request bodies still go out as JSON.
     */
    fun <T> unConvertService(service: Class<T>): T = retrofit(ScalarsConverterFactory.create(), GsonConverterFactory.create()).create(service)

    /**
     * Converter factories are added in the order given, and Retrofit uses the first one that can
     * handle a type.
     */
    private fun retrofit(vararg factories: Converter.Factory): Retrofit = Retrofit.Builder()
        .baseUrl(getStringFromResource(R.string.apiServerUrl))
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) } // replies on the main thread, as Retrofit does on Android
        .apply { factories.forEach { addConverterFactory(it) } }
        .build()
}
