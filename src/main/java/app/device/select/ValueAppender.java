/*
 * A one-argument Kotlin function that appends each String it receives to the String held in a
 * shared Ref.ObjectRef, so repeated calls build up the text in that reference.
 */
package app.device.select;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ValueAppender extends Lambda implements Function1 {
    public final Ref.ObjectRef target;

    @Override
    public Object invoke(final Object item) {
        // Only String items are accepted; any other type throws ClassCastException at this cast.
        final String value = (String) item;
        // Appends the value to the text held by the shared reference
        this.target.element = (String) this.target.element + value;
        return Unit.INSTANCE;
    }

    public ValueAppender(final Ref.ObjectRef target) {
        // Arity 1 tells the Kotlin Lambda base class that this function takes one argument.
        super(1);
        this.target = target;
    }
}
