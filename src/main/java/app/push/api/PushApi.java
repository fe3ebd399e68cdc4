package app.push.api;

import app.ras.settings.SettingsPrefs;
import app.settings.AppSettings;

import b.g.d.k_2;
import b.g.d.l_2;

import java.util.List;

import p.b0;

import s.e0;
import s.i0;
import s.j_2;

/**
 * PushApi Wrapper Class
 */
public final class PushApi {
    public static final PushApi instance = new PushApi();
    public static b0 client = new b0(new b0.a());
    public static PushService service = null;
    public static e0 retrofit = null;
    public static String baseUrl = "http://" + SettingsPrefs.getPushAddress() + ":" + SettingsPrefs.getPushPort() + "/api/v1/";

    static {
        if (AppSettings.isSupportPush()) {
            // read but not used
            p.m0.c logger = p.m0.c.a;
            p.m0.a levelNone = p.m0.a.NONE;
            p.m0.a levelBody = p.m0.a.BODY;

            l_2 gsonBuilder = new l_2();
            gsonBuilder.o = true;
            k_2 gson = gsonBuilder.a();

            e0.b_2 builder = new e0.b_2();
            builder.a(baseUrl);
            s.j0.b.k_2 scalarsFactory = new s.j0.b.k_2();
            List<j_2.a> factories = builder.d;
            i0.a(scalarsFactory, "factory == null");
            factories.add(scalarsFactory);
            s.j0.a.a gsonFactory = new s.j0.a.a(gson);
            List<j_2.a> moreFactories = builder.d;
            i0.a(gsonFactory, "factory == null");
            moreFactories.add(gsonFactory);
            i0.a(client, "client == null");
            i0.a(client, "factory == null");
            builder.b = client;
            retrofit = builder.a();
            service = retrofit.a(PushService.class);
        }
    }

    public static final class ApiRebuilder {
        public static final void rebuild() {
            baseUrl = "http://" + SettingsPrefs.getPushAddress() + ":" + SettingsPrefs.getPushPort() + "/api/v1/";
            l_2 gsonBuilder = new l_2();
            gsonBuilder.o = true;
            k_2 gson = gsonBuilder.a();
            e0.b_2 builder = new e0.b_2();
            builder.a(baseUrl);
            s.j0.b.k_2 scalarsFactory = new s.j0.b.k_2();
            List<j_2.a> factories = builder.d;
            i0.a(scalarsFactory, "factory == null");
            factories.add(scalarsFactory);
            s.j0.a.a gsonFactory = new s.j0.a.a(gson);
            List<j_2.a> moreFactories = builder.d;
            i0.a(gsonFactory, "factory == null");
            moreFactories.add(gsonFactory);
            i0.a(client, "client == null");
            i0.a(client, "factory == null");
            builder.b = client;
            retrofit = builder.a();
            service = retrofit != null ? retrofit.a(PushService.class) : null;
        }
    }

    public interface PushCallback {
        void onResult(boolean response, int code, String message, String field);
    }
}
