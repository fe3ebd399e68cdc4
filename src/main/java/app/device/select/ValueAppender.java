package app.device.select;

import o.r.b.l_2;
import o.r.c.i_2;
import o.r.c.s_2;

public final class ValueAppender extends i_2 implements l_2 {
    public final s_2 target;

    /**
     * Receives one string and appends it to the shared reference's text; the item is cast to
     * String, so any other type throws.
     */
    @Override
    public Object b(final Object item) {
        final String value = (String) item;
        final s_2 ref = this.target;
        // Appends the value to the text held by the shared reference
        ref.d = (String) ref.d + value;
        return o.l_2.a;
    }

    /**
     * The 1 passed to the superclass is the argument count of this one-argument callback.
     */
    public ValueAppender(final s_2 target) {
        super(1);
        this.target = target;
    }
}
