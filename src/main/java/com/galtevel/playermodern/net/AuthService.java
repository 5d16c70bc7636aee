/*
 * Builds Retrofit calls to the server and wraps each one in onMain, so the request runs on the io
 * scheduler and results arrive on the Android main thread. The Retrofit interface is cached and
 * rebuilt whenever the stored base URL changes. Package, channel and VOD lists pass through a map
 * step before delivery. That step copies the stored favourite and lock flags, plus watch counts
 * for channels, from CodeParams, and packages are also written back to the store. Every call
 * except the version check sends the code from a UserInfo.
 */
package com.galtevel.playermodern.net;

import com.galtevel.playermodern.model.Authentification;
import com.galtevel.playermodern.model.Channels;
import com.galtevel.playermodern.model.PackageList;
import com.galtevel.playermodern.model.UserInfo;
import com.galtevel.playermodern.model.VersionInfo;
import com.galtevel.playermodern.model.VodChannels;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.Prefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The server's calls. Each runs off the main thread and delivers on it; loaded items carry the
 * flags stored on this device.
 */
public class AuthService {
    public static final String DEFAULT_BASE_URL = "http://api.example/apinew/";
    /**
     * The setting that holds the server's address.
     */
    public static final String BASE_URL_KEY = "api_base_url";

    /**
     * Cached together with the base URL it was built for; both are guarded by the lock on api().
     */
    private static Api api;
    private static String apiBaseUrl;

    interface Api {
        @FormUrlEncoded
        @POST("api.code/")
        Observable<Authentification> authenticate(@Field("code") String code);

        @FormUrlEncoded
        @POST("api.bouquets/")
        Observable<PackageList> getPackages(@Field("parent_id") Long parentId, @Field("code") String code);

        @FormUrlEncoded
        @POST("api.vodbouquets/")
        Observable<PackageList> getVodPackages(@Field("parent_id") long parentId, @Field("code") String code);

        @FormUrlEncoded
        @POST("api.channels/")
        Observable<Channels> getChannels(@Field("package_id") long packageId, @Field("code") String code);

        @FormUrlEncoded
        @POST("api.vodchannels/")
        Observable<VodChannels> getVodChannels(@Field("package_id") long packageId, @Field("code") String code);

        @GET("api.version/")
        Observable<VersionInfo> getVersionInfo();
    }

    /**
     * A stored address must end with "/" because Retrofit rejects a base URL without it. With no
     * setting stored, the default is used.
     */
    public static String baseUrl() {
        return Prefs.getString(BASE_URL_KEY, DEFAULT_BASE_URL);
    }

    private static synchronized Api api() {
        String baseUrl = baseUrl();
        // Comparing with apiBaseUrl lets a changed setting take effect on the next call without a
        // restart; calls created earlier keep the old instance.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    private static <T> Observable<T> onMain(Observable<T> observable) {
        // subscribeOn moves the request and the map steps before it onto the io scheduler, so the
        // store reads in CodeParams do not run on the main thread. observeOn then delivers the
        // results to the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Authentification> authenticate(UserInfo userInfo) {
        return onMain(api().authenticate(userInfo.code));
    }

    /**
     * parentId null asks for the top level.
     */
    public static Observable<PackageList> getPackages(Long parentId, UserInfo userInfo) {
        // Retrofit leaves a null @Field out of the form, so a null parentId sends only the code.
        return onMain(api().getPackages(parentId, userInfo.code).map(KEEP_PACKAGES));
    }

    public static Observable<PackageList> getVodPackages(long parentId, UserInfo userInfo) {
        return onMain(api().getVodPackages(parentId, userInfo.code).map(KEEP_PACKAGES));
    }

    public static Observable<Channels> getChannels(long packageId, UserInfo userInfo) {
        return onMain(api().getChannels(packageId, userInfo.code).map(new Function<Channels, Channels>() {
            @Override
            public Channels apply(Channels channels) {
                CodeParams.applyChannels(channels.channels);
                return channels;
            }
        }));
    }

    public static Observable<VodChannels> getVodChannels(long packageId, UserInfo userInfo) {
        return onMain(api().getVodChannels(packageId, userInfo.code).map(new Function<VodChannels, VodChannels>() {
            @Override
            public VodChannels apply(VodChannels vodChannels) {
                CodeParams.applyVodChannels(vodChannels.channels);
                return vodChannels;
            }
        }));
    }

    public static Observable<VersionInfo> getVersionInfo() {
        return onMain(api().getVersionInfo());
    }

    /**
     * Shared by both package calls. applyPackages also saves each package, so a later
     * getPackage(id) finds any package seen in a listing.
     */
    private static final Function<PackageList, PackageList> KEEP_PACKAGES = new Function<PackageList, PackageList>() {
        @Override
        public PackageList apply(PackageList packageList) {
            CodeParams.applyPackages(packageList.bouquets);
            return packageList;
        }
    };
}
