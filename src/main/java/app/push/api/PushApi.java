/*
 * Holds the static Retrofit client for the push server. It is built at class load only when push
 * is supported, otherwise service stays null, and rebuild builds it again after the address or
 * port settings change.
 */
package app.push.api;

import app.ras.settings.SettingsPrefs;
import app.settings.AppSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * PushApi Wrapper Class
 */
public final class PushApi {
    public static final PushApi instance = new PushApi();
    public static OkHttpClient client = new OkHttpClient.Builder().build();
    public static PushService service = null;
    public static Retrofit retrofit = null;
    public static String baseUrl = "http://" + SettingsPrefs.getPushAddress() + ":" + SettingsPrefs.getPushPort() + "/api/v1/";

    static {
        if (AppSettings.isSupportPush()) {
            Gson gson = new GsonBuilder().setLenient().create();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            // The scalars factory is added first, so it takes String and primitive bodies; the
            // lenient Gson factory handles the rest.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.client(client);
            retrofit = builder.build();
            service = retrofit.create(PushService.class);
        }
    }

    public static final class ApiRebuilder {
        public static final void rebuild() {
            // Replaces both fields regardless of push support, reusing the same OkHttpClient.
            baseUrl = "http://" + SettingsPrefs.getPushAddress() + ":" + SettingsPrefs.getPushPort() + "/api/v1/";
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.client(client);
            retrofit = builder.build();
            service = retrofit != null ? retrofit.create(PushService.class) : null;
        }
    }

    public interface PushCallback {
        void onResult(boolean response, int code, String message, String field);
    }
}
