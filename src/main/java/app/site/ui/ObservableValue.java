/*
 * Pairs a plain value with a BehaviorSubject seeded with the initial value, so each new subscriber
 * first receives the latest value; setValue updates both.
 */
package app.site.ui;

import io.reactivex.subjects.BehaviorSubject;

final public class ObservableValue<T> {

    public final BehaviorSubject<T> observable;

    public final T initial;

    public T value;

    public ObservableValue(T initial) {
        this.initial = initial;
        this.value = initial;

        this.observable = BehaviorSubject.createDefault(initial);
    }

    public final void setValue(T value) {
        this.value = value;

        // Assigning the value field directly would change it without emitting to subscribers.
        this.observable.onNext(value);
    }
}
