package app.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Notifies the adapter's observers that count items from position were inserted; meant to run on
 * the UI thread.
 */
public final class NotifyRangeRemoved extends Lambda<Unit> implements Function0<Unit> {
    public final ModelAdapter adapter;
    public final int count;
    public final int position;

    @Override
    public Unit invoke() {
        ModelAdapter target = this.adapter;
        target.a_4.d(this.position, this.count);
        return Unit.INSTANCE;
    }

    public NotifyRangeRemoved(ModelAdapter adapter, int position, int count) {
        super(0);
        this.adapter = adapter;
        this.position = position;
        this.count = count;
    }
}
