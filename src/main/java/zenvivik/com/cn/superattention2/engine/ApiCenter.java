/*
 * Holds a single process-wide Retrofit setup and hands out service proxies built from it. The
 * first getInstance call builds an OkHttpClient with an inspection network interceptor, a 5-second
 * connect timeout and a response cache in the app's cache directory. getService creates each
 * service interface against the base URL current at that moment, then returns the cached proxy on
 * every later call.
 */
package zenvivik.com.cn.superattention2.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

public class ApiCenter {

    /**
     * Keyed by service interface; once stored, an entry is reused whatever the base URL is later.
     */
    private HashMap<Class,Object> cacheServices = new HashMap<>();
    private Retrofit.Builder builder;
    private String baseUrl = "https://api.example/index.php/Android/Attention/";
    @SuppressLint("StaticFieldLeak")
    private static ApiCenter instance = null;

    private ApiCenter(Context mContext) {
        // 10 * 1024 * 1024 bytes gives a 10 MB HTTP cache; the Context is read only for its cache
        // directory and is not stored.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .cache(new Cache(mContext.getCacheDir(), 10 * 1024 * 1024))
                .build();

        builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(new Retrofit2ConverterFactory());
    }

    /**
     * Only the first caller's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ApiCenter getInstance(@NonNull Context mContext) {
        synchronized (ApiCenter.class) {
            if (instance == null) {
                synchronized (ApiCenter.class) {
                    instance = new ApiCenter(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Affects only service classes requested for the first time after the change.
     */
    public void setBaseUrl(String baseUrl){
        if (!this.baseUrl.equals(baseUrl)){
            this.baseUrl = baseUrl;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public <T> T getService(Class<T> clazz) {
        Object apiService = cacheServices.get(clazz);
        if (apiService == null) {
            // The shared builder is reused, so each build picks up the baseUrl current at that
            // call.
            apiService = builder
                   .baseUrl(baseUrl)
                   .build()
                   .create(clazz);
            cacheServices.put(clazz, apiService);
        }
        return (T) apiService;
    }
}
