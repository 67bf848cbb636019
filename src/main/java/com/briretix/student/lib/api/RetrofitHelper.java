/*
 * Creates YxtService instances on Retrofit objects cached by base URL. The first call builds a
 * template for the configured server with the DataService HTTP client, a Gson converter factory
 * and an RxJava 3 call adapter. Other base URLs get a copy of the template through newBuilder with
 * only the base URL changed, so every copy shares the same client and factories.
 */
package com.briretix.student.lib.api;

import com.briretix.student.lib.service.DataService;
import com.briretix.util.BriretixProp;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class RetrofitHelper {
    private static Map<String,Retrofit> retrofitCache = new HashMap<>();
    private static Retrofit retrofitTemplate;

    public static YxtService getService() {
        String realoem_server = BriretixProp.getRealoem_server();
        Retrofit retrofit = getRetrofit(realoem_server);
        return retrofit.create(YxtService.class);
    }

    public static YxtService getServiceTest() {
         Retrofit retrofit = getRetrofit("http://192.168.1.32/");
        return retrofit.create(YxtService.class);
    }

    private static Retrofit getRetrofit(String baseUrl) {
        assertTemplateRetrofit();
        Retrofit ret = retrofitCache.get(baseUrl);
        if(ret == null) {
            ret = retrofitTemplate.newBuilder().baseUrl(baseUrl).build();
            retrofitCache.put(baseUrl,ret);
        }
        return ret;
    }

    private static void assertTemplateRetrofit() {
        if(retrofitTemplate == null) {
            String realoem_server = BriretixProp.getRealoem_server();
            retrofitTemplate = new Retrofit.Builder()
                    .baseUrl(realoem_server)
                    .client(DataService.getService().getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            // Storing the template under the configured server lets getService reuse the template
            // itself instead of building a copy.
            retrofitCache.put(realoem_server,retrofitTemplate);
        }
    }
}
