package cn.briretix.api

import cn.briretix.Globals

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory
import io.reactivex.rxjava3.core.Observable

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The module's own calls to its server (Globals.host).
 */
object HttpUtils {

    /**
     * One client serves every Retrofit built here, so a host change keeps the same connection pool
     * and threads.
     */
    private val client = OkHttpClient()

    private var fileRetrofit: Retrofit? = null

    /**
     * Built again when Globals.host has changed since the last call.
     */
    @Synchronized
    fun fileService(): FileService {
        val baseUrl = Globals.host.trimEnd('/') + "/"
        val retrofit = fileRetrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .also { fileRetrofit = it }
        return retrofit.create(FileService::class.java)
    }
}

interface FileService {
    /** The PDF made from the office file at the (already URL-encoded) url. */
    @Streaming
    @GET("/ppt/getPdf")
    fun getPdf(@Query(value = "furl", encoded = true) url: String): Observable<ResponseBody>

    /**
     * Streaming leaves the body unread; the caller reads and closes it.
     */
    @Streaming
    @GET
    fun downloadWithObservable(@Url url: String): Observable<ResponseBody>
}
