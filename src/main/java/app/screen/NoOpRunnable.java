/*
 * A shared Runnable singleton whose run does nothing.
 */
package app.screen;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
    }
}
