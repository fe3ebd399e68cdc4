package picker.listener;

/**
 * Told by the time picker each time a wheel moves, with the date the wheels now show.
 */
public interface OnTimeChangedListener {
    /**
     * date arrives typed as Object, so each receiver casts it itself.
     */
    void onTimeChanged(Object date);
}
