/*
 * Sets the owning activity's result code to 50000 and then finishes it, so the result is delivered
 * back to the caller.
 */
package app.screen;

import app.ui.animation.BaseActivity;

public final class FinishWithResultTask implements Runnable {
    public final BaseActivity owner;

    public FinishWithResultTask(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.setResult(50_000);
        this.owner.finish();
    }
}
