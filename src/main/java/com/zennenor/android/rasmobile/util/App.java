/*
 * Application object that watches the whole process's lifecycle and drives the RjCore library
 * through app start, foreground and background. On process create it configures RjCore from string
 * resources and default shared preferences. On start it launches an IO coroutine that calls
 * startupFEN, publishes the result to NetworkUtils and may launch push registration; it also
 * starts the callback ticker and attaches the version name to the log. On stop it launches a
 * cleanup coroutine and cancels the ticker. The lifecycle handlers reach resources through the
 * static instance, which onCreate sets before registering the observer.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.ras.settings.AppConfig;
import app.ras.settings.SettingsPrefs;
import app.site.ui.CallbackScheduler;
import app.site.ui.NetworkUtils;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.common.RjCore;
import com.zennenor.android.redx.log.RjLog;
import com.zennenor.android.redx.rp.RpType;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class App extends MultiDexApplication implements LifecycleObserver {
    public static Lifecycle lifecycle;
    /**
     * Set to true in onAppBackgrounded.
     */
    public static boolean backgrounded;
    public static boolean isInitialized;
    /**
     * Epoch milliseconds of the last push-registration launch. Starting at 0 makes the first
     * foreground always qualify, because the current time minus 0 exceeds 300000.
     */
    public long lastForegroundTime = 0;
    public static App instance;

    public static ThemeMode themeMode = ThemeMode.THEME_MODE_LIGHT;

    public enum ThemeMode {
        THEME_MODE_LIGHT,
        THEME_MODE_DARK
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private final void onAppBackgrounded() {
        // A new IO scope is created for each call and not stored, so nothing here can cancel the
        // cleanup job.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundCleanupTask(null));
        // This pairs with the ticker.start() in onAppForegrounded.
        CallbackScheduler.ticker.cancel();
        backgrounded = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private final void onAppDestroyed() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private final void onAppForegrounded() throws PackageManager.NameNotFoundException {
        // The startup task and the push task it launches share this one scope.
        final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

        // This is the coroutine body for the startup work. create and invoke each build a fresh
        // copy bound to the receiver scope, and invokeSuspend runs straight through without
        // suspending.
        @DebugMetadata(c = "com.zennenor.android.rasmobile.util.App$onAppForegrounded$1", f = "App.kt", l = {}, m = "invokeSuspend")
        final class ForegroundStartupTask extends SuspendLambda implements Function2<Object, Object, Object> {
            public CoroutineScope receiverScope;

            ForegroundStartupTask(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
                ForegroundStartupTask foregroundStartupTask = new ForegroundStartupTask(completion);
                foregroundStartupTask.receiverScope = (CoroutineScope) obj;
                return (Continuation<Unit>) (Continuation) foregroundStartupTask;
            }

            @Override
            public final Object invoke(Object obj, Object obj2) {
                Continuation completion = (Continuation) obj2;
                ForegroundStartupTask foregroundStartupTask = new ForegroundStartupTask(completion);
                foregroundStartupTask.receiverScope = (CoroutineScope) obj;
                return foregroundStartupTask.invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object obj) {
                ResultKt.throwOnFailure(obj);
                // The startupFEN result becomes both the alertShown flag and the next value seen
                // by networkSubject subscribers.
                boolean startupFEN = RjCore.getInstance().startupFEN();
                NetworkUtils.alertShown = startupFEN;
                NetworkUtils.networkSubject.onNext(Boolean.valueOf(startupFEN));
                long currentTimeMillis = System.currentTimeMillis();
                // Push registration is refreshed at most once every five minutes.
                if (currentTimeMillis - lastForegroundTime > 300000) {
                    // Example: a launch at time T stores T. A return at T+120000 gives 120000,
                    // which is not over 300000, so it is skipped. A return at T+400000 launches
                    // again and stores that time.
                    lastForegroundTime = currentTimeMillis;
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PushRegistrationTask(null));
                }
                return Unit.INSTANCE;
            }
        }

        // The startup task runs on an IO thread alongside the ticker start and log setup below, so
        // their relative order is not fixed.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForegroundStartupTask(null));
        CallbackScheduler.ticker.start();
        RjLog.getInstance().setR2LogConfig(0, false, false);
        RjLog rjLog = RjLog.getInstance();
        // The version name is fetched only while versionName is empty and then cached in it for
        // later starts.
        if (SettingsPrefs.versionName.length() == 0) {
            // Only versionName is used.
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // getPackageInfo can throw NameNotFoundException, which this handler declares and
            // passes on.
            SettingsPrefs.versionName = packageInfo.versionName;
        }
        rjLog.setR2LogInfo(SettingsPrefs.versionName);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    private final void onAppAny() {
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // This runs after super.attachBaseContext so the base context exists when MultiDex
        // installs.
        MultiDex.install(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onAppPaused() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private final void onAppResumed() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private final void onAppCreated() {
        RpType.REDOem redOem;
        try {
            // The OEM id is kept as a string resource and parsed as a decimal integer.
            redOem = RpType.REDOem.forNumber(Integer.parseInt(instance.getApplicationContext().getString(R.string.app_oem_id)));
        } catch (Exception e) {
            // Falls back to the default OEM when the configured id cannot be read.
            redOem = RpType.REDOem.RED_OEM_TYPE1;
        }
        RjCore.getInstance().appStartup(redOem);
        RjCore.getInstance().setImageFormat(RpType.ImageFormat.IMAGE_FORMAT_YUV420);
        RjCore.getInstance().setDeviceId(AppConfig.INSTANCE.getDeviceId());
        RjCore.getInstance().setSearchInitialMoveTo(true);
        // Low data mode defaults to false when the preference has never been stored.
        RjCore.getInstance().setLowDataMode(PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext()).getBoolean(instance.getApplicationContext().getString(R.string.RK_SETTING_BOOL_LOW_DATA), false));
        RjCore rjCore = RjCore.getInstance();
        // This preference is stored as a string, not a boolean, and is parsed to an int below.
        String dualStreamPriority = PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext()).getString(instance.getApplicationContext().getString(R.string.RK_SETTING_BOOL_DUAL_STREAM), "0");
        // A blank or null stored value takes the default, "0".
        rjCore.setDualStreamPriority(Integer.parseInt(dualStreamPriority == null || StringsKt.isBlank(dualStreamPriority) ? "0" : dualStreamPriority));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before addObserver, because the lifecycle library replays past
        // events such as ON_CREATE to a newly added observer, and onAppCreated reads instance.
        instance = this;
        lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
