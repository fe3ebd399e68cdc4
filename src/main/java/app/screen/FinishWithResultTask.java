package app.screen;

/**
 * Sets result code 50000 on the owning screen, then finishes it.
 */
public final class FinishWithResultTask implements Runnable {
    public final ResultOwner owner;

    public FinishWithResultTask(ResultOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.screen.setResult(50_000);
        // The result must be set before finishing or the caller will not receive it.
        this.owner.screen.finishScreen(true);
    }
}
