/*
 * Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView library, not served by the
 * registries here): a vertical grid of spanCount equal columns.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
