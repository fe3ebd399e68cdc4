/*
 * Runs registered callbacks from one countdown that lasts an hour, ticks every second and restarts
 * itself when it ends. register and unregister keep two static maps keyed by the same id in step.
 * onTick copies both maps before looping, so a callback that registers or unregisters during a
 * tick does not disturb the loop.
 */
package app.site.ui;

import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final public class CallbackScheduler {

    final public static CallbackScheduler INSTANCE = new CallbackScheduler();

    static public HashMap<String, Integer> intervals = new HashMap<>();
    static public HashMap<String, Function0<Unit>> callbacks = new HashMap<>();

    public static void register(String id, int interval, Function0<Unit> value) {
        intervals.put(id, interval);
        callbacks.put(id, value);
    }

    public static void unregister(String id) {
        intervals.remove(id);
        callbacks.remove(id);
    }

    // Invokes each registered callback whenever the remaining seconds are a multiple of its interval.
    static public CountDownTimer ticker = new CountDownTimer(3600 * 1000L, 1000) {

        @Override
        public void onFinish() {
            // Restarting from onFinish repeats the hour-long cycle indefinitely.
            ticker.cancel();
            ticker.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (intervals.size() > 0) {
                // The remaining milliseconds are truncated to whole seconds, e.g. 3599500 becomes
                // 3599.
                int time = (int) (millisUntilFinished * 0.001);

                HashMap<String, Integer> intervalsCopy = new HashMap<>(intervals);
                HashMap<String, Function0<Unit>> callbacksCopy = new HashMap<>(callbacks);

                for(Map.Entry<String, Integer> entry : intervalsCopy.entrySet()) {
                    // An interval of 10 fires at 3590, 3580 and so on down to 20, but not at 10,
                    // because time must exceed the interval.
                    if (time > entry.getValue() && time % entry.getValue() == 0) {
                        // An exception from one callback is caught here, so the remaining entries
                        // still run on this tick.
                        try {
                            Function0<Unit> callbackValue = callbacksCopy.get(entry.getKey());
                            if (callbackValue != null) {
                                callbackValue.invoke();
                            }
                        }
                        catch (Exception e) {
                            // silent
                        }
                    }
                }
            }
        }
    };
}
