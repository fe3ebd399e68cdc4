/*
 * Shows a brief transition screen, then opens the live or playback screen named by the static
 * transitionType, resets that field to NONE and closes itself. A caller sets transitionType before
 * starting this activity. With NONE the delay is zero, so it opens nothing and finishes at once.
 */
package com.zennenor.android.rasmobile.transition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.ui.animation.BaseActivity;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.play.PlayActivity;

public final class TransitionActivity extends BaseActivity {
    /**
     * This is shared static state. The delayed runnable reads it when it runs, not when onCreate
     * runs, and then sets it back to NONE.
     */
    public static TransitionType transitionType = TransitionType.TRANSITION_TYPE_NONE;

    public enum TransitionType {
        TRANSITION_TYPE_NONE,
        TRANSITION_TYPE_TO_LIVE,
        TRANSITION_TYPE_TO_PLAY
    }

    /**
     * Close requests from the base class are ignored on this screen.
     */
    @Override
    public void onCloseRequested() {
    }

    @Override
    public void onClosePlayback() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.layout_activity_transition, false);
        // Both targets wait 500 ms so the transition layout stays visible. NONE keeps 0, which
        // still posts through the handler.
        long delay = 0;
        switch (transitionType) {
            case TRANSITION_TYPE_TO_LIVE:
                delay = 500L;
                break;
            case TRANSITION_TYPE_TO_PLAY:
                delay = 500L;
                break;
            case TRANSITION_TYPE_NONE:
                break;
        }
        initView();
        // Opens the requested screen after the delay, then resets the pending transition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent;
                // The field is read again here, so a value set between onCreate and this run
                // decides which screen opens.
                switch (TransitionActivity.transitionType) {
                    case TRANSITION_TYPE_TO_PLAY:
                        intent = new Intent(getApplicationContext(), PlayActivity.class);
                        // A result owed to this activity's caller goes to the opened screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        break;
                    case TRANSITION_TYPE_TO_LIVE:
                        intent = new Intent(getApplicationContext(), LiveActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        break;
                    case TRANSITION_TYPE_NONE:
                        break;
                }
                // Resetting here means a later launch that does not set a type only finishes,
                // instead of repeating the last target.
                TransitionActivity.transitionType = TransitionType.TRANSITION_TYPE_NONE;
                finish();
            }
        }, delay);
    }
}
