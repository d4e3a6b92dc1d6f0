/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library, which no registry here
 * serves). Own code written from this project's callers, with only the members they call or override. It shows
 * the adapter's items as a vertical list, a grid or a horizontal row of pages, creating and binding views only for
 * the positions on screen (holders are reused per view type), scrolls by touch, scrollBy and scrollToPosition,
 * and reports scroll distances and scroll states to its listeners.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layout;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final HashMap<View, ViewHolder> attached = new HashMap<>();
    private final HashMap<Integer, ArrayList<ViewHolder>> pool = new HashMap<>();
    private final State state = new State();
    private boolean dataChanged;
    /** First line (row, or page) on screen and the offset of its leading edge from the list's edge (<= 0). */
    private int anchorLine;
    private int anchorOffset;
    private int lastLine = -1;
    private int lastEnd;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downX, downY, lastX, lastY;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        layoutManager.recyclerView = this;
        onDataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        for (View child : attached.keySet()) {
            removeViewInLayout(child);
        }
        attached.clear();
        pool.clear();
        anchorLine = 0;
        anchorOffset = 0;
        onDataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public int getScrollState() {
        return scrollState;
    }

    /** Hook for subclasses, called before the listeners hear of a new scroll state. */
    public void onScrollStateChanged(int state) {
    }

    /** Hook for subclasses, called before the listeners hear of a scroll. */
    public void onScrolled(int dx, int dy) {
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder holder : attached.values()) {
            if (holder.position == position) {
                return holder;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        return attached.get(child);
    }

    /** Shows the given position at the leading edge (as far as the list's end allows). */
    public void scrollToPosition(int position) {
        if (layout == null) {
            return;
        }
        anchorLine = Math.max(0, position) / layout.spanCount();
        anchorOffset = 0;
        if (getWidth() > 0 && getHeight() > 0) {
            fill(0);
        }
        requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        if (layout == null || adapter == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean vertical = layout.isVertical();
        int wanted = vertical ? y : x;
        int consumed = wanted - fill(wanted);
        invalidate();
        if (consumed != 0) {
            int dx = vertical ? 0 : consumed;
            int dy = vertical ? consumed : 0;
            onScrolled(dx, dy);
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, dx, dy);
            }
        }
    }

    /** Scrolls at once, reporting the settling state around the move. */
    public void smoothScrollBy(int dx, int dy) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollBy(dx, dy);
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layout != null && layout.isVertical() && canScroll(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layout != null && !layout.isVertical() && canScroll(direction);
    }

    private boolean canScroll(int direction) {
        if (direction < 0) {
            return anchorLine > 0 || anchorOffset < 0;
        }
        return adapter != null && (lastLine < lineCount() - 1 || lastEnd > extent());
    }

    void onDataChanged() {
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        onScrollStateChanged(newState);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fill(0);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = e.getX();
            downY = lastY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(e)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && !startsDrag(e)) {
                    return true;
                }
                int dx = Math.round(lastX - e.getX());
                int dy = Math.round(lastY - e.getY());
                lastX -= dx;
                lastY -= dy;
                scrollBy(layout.isVertical() ? 0 : dx, layout.isVertical() ? dy : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }

    /** True once a move runs along this list's axis past the touch slop; it then starts dragging. */
    private boolean startsDrag(MotionEvent e) {
        float along = layout == null ? 0 : Math.abs(layout.isVertical() ? e.getY() - downY : e.getX() - downX);
        float across = layout == null ? 0 : Math.abs(layout.isVertical() ? e.getX() - downX : e.getY() - downY);
        if (along <= touchSlop || along <= across) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
        return true;
    }

    private int extent() {
        return layout != null && layout.isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int lineCount() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        int span = layout.spanCount();
        return count / span + (count % span == 0 ? 0 : 1);
    }

    /**
     * Moves the content by delta pixels along the axis (positive: towards the end of the list), lays out the lines
     * that are then on screen, and returns the part of delta that the list's start or end did not allow.
     */
    private int fill(int delta) {
        if (layout == null) {
            return delta;
        }
        if (dataChanged) {
            // Views on screen stay attached and are bound again where their position keeps its view type.
            for (ViewHolder holder : attached.values()) {
                holder.stale = true;
            }
            dataChanged = false;
        }
        int lines = adapter == null ? 0 : lineCount();
        if (lines == 0 || getWidth() == 0 || getHeight() == 0) {
            for (ViewHolder holder : new ArrayList<>(attached.values())) {
                recycle(holder);
            }
            lastLine = -1;
            return delta;
        }
        HashMap<Integer, ViewHolder> old = new HashMap<>();
        for (ViewHolder holder : attached.values()) {
            old.put(holder.position, holder);
        }
        HashMap<Integer, ViewHolder> used = new HashMap<>();
        HashMap<Integer, Integer> sizes = new HashMap<>();
        int extent = extent();
        int refused = 0;
        if (anchorLine >= lines) {
            anchorLine = lines - 1;
            anchorOffset = 0;
        }
        anchorOffset -= delta;
        while (anchorOffset > 0 && anchorLine > 0) {
            anchorLine--;
            anchorOffset -= measureLine(anchorLine, sizes, used, old);
        }
        if (anchorOffset > 0) {
            refused += anchorOffset;
            anchorOffset = 0;
        }
        while (anchorLine < lines - 1 && anchorOffset + measureLine(anchorLine, sizes, used, old) <= 0) {
            anchorOffset += measureLine(anchorLine, sizes, used, old);
            anchorLine++;
        }
        int end = anchorOffset;
        int line = anchorLine;
        while (line < lines && end < extent) {
            end += measureLine(line, sizes, used, old);
            line++;
        }
        if (line == lines && end < extent && (anchorLine > 0 || anchorOffset < 0)) {
            // The list ends above the far edge: pull it back, bringing earlier lines in where there is room.
            int gap = extent - end;
            anchorOffset += gap;
            while (anchorOffset > 0 && anchorLine > 0) {
                anchorLine--;
                anchorOffset -= measureLine(anchorLine, sizes, used, old);
            }
            int over = Math.max(0, anchorOffset);
            anchorOffset -= over;
            refused -= gap - over;
        }
        placeLines(lines, extent, sizes, used);
        for (Map.Entry<Integer, ViewHolder> entry : old.entrySet()) {
            if (!used.containsKey(entry.getKey())) {
                recycle(entry.getValue());
            }
        }
        return -refused;
    }

    private void placeLines(int lines, int extent, HashMap<Integer, Integer> sizes, HashMap<Integer, ViewHolder> used) {
        boolean vertical = layout.isVertical();
        int span = layout.spanCount();
        int count = adapter.getItemCount();
        int cross = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        int start = anchorOffset;
        int line = anchorLine;
        Rect insets = new Rect();
        while (line < lines && start < extent) {
            int size = sizes.get(line);
            for (int i = 0; i < span && line * span + i < count; i++) {
                ViewHolder holder = used.get(line * span + i);
                View child = holder.itemView;
                itemOffsets(child, insets);
                int left = vertical ? getPaddingLeft() + i * cross + insets.left : getPaddingLeft() + start + insets.left;
                int top = vertical ? getPaddingTop() + start + insets.top : getPaddingTop() + i * cross + insets.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            lastEnd = start + size;
            lastLine = line;
            start += size;
            line++;
        }
        for (Map.Entry<Integer, ViewHolder> entry : new ArrayList<>(used.entrySet())) {
            int l = entry.getKey() / span;
            if (l < anchorLine || l >= line) {
                used.remove(entry.getKey());
                recycle(entry.getValue());
            }
        }
    }

    /** Binds and measures the views of one line and returns its size along the axis, insets included. */
    private int measureLine(int line, HashMap<Integer, Integer> sizes, HashMap<Integer, ViewHolder> used, HashMap<Integer, ViewHolder> old) {
        Integer known = sizes.get(line);
        if (known != null) {
            return known;
        }
        boolean vertical = layout.isVertical();
        int span = layout.spanCount();
        int count = adapter.getItemCount();
        int cross = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        int size = 0;
        Rect insets = new Rect();
        for (int i = 0; i < span && line * span + i < count; i++) {
            int position = line * span + i;
            ViewHolder holder = obtain(position, old);
            used.put(position, holder);
            View child = holder.itemView;
            itemOffsets(child, insets);
            LayoutParams params = child.getLayoutParams();
            int crossSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cross - (vertical ? insets.left + insets.right : insets.top + insets.bottom)), MeasureSpec.EXACTLY);
            int wanted = vertical ? params.height : params.width;
            int available = extent() - (vertical ? insets.top + insets.bottom : insets.left + insets.right);
            int mainSpec = wanted >= 0 ? MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY)
                    : wanted == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(vertical ? crossSpec : mainSpec, vertical ? mainSpec : crossSpec);
            size = Math.max(size, vertical ? child.getMeasuredHeight() + insets.top + insets.bottom
                    : child.getMeasuredWidth() + insets.left + insets.right);
        }
        sizes.put(line, size);
        return size;
    }

    private void itemOffsets(View child, Rect out) {
        out.setEmpty();
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.setEmpty();
            decoration.getItemOffsets(one, child, this, state);
            out.left += one.left;
            out.top += one.top;
            out.right += one.right;
            out.bottom += one.bottom;
        }
    }

    /** The holder on screen for the position, else a pooled one of its type, else a new one; bound when not on screen. */
    private ViewHolder obtain(int position, HashMap<Integer, ViewHolder> old) {
        ViewHolder holder = old.get(position);
        int type = adapter.getItemViewType(position);
        if (holder != null && attached.get(holder.itemView) == holder && (!holder.stale || holder.viewType == type)) {
            if (holder.stale) {
                holder.stale = false;
                adapter.onBindViewHolder(holder, position);
            }
            return holder;
        }
        ArrayList<ViewHolder> free = pool.get(type);
        holder = free != null && !free.isEmpty() ? free.remove(free.size() - 1) : adapter.onCreateViewHolder(this, type);
        holder.viewType = type;
        holder.position = position;
        holder.stale = false;
        View child = holder.itemView;
        if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        if (child.getLayoutParams() == null) {
            boolean vertical = layout.isVertical();
            child.setLayoutParams(new LayoutParams(vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
        }
        if (child.getParent() == null) {
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
        attached.put(child, holder);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private void recycle(ViewHolder holder) {
        if (attached.remove(holder.itemView) == null) {
            return;
        }
        if (holder.itemView.getParent() == this) {
            removeViewInLayout(holder.itemView);
        }
        holder.position = NO_POSITION;
        ArrayList<ViewHolder> free = pool.get(holder.viewType);
        if (free == null) {
            free = new ArrayList<>();
            pool.put(holder.viewType, free);
        }
        free.add(holder);
    }

    int firstVisiblePosition() {
        int first = NO_POSITION;
        for (ViewHolder holder : attached.values()) {
            if (first == NO_POSITION || holder.position < first) {
                first = holder.position;
            }
        }
        return first;
    }

    int lastVisiblePosition() {
        int last = NO_POSITION;
        for (ViewHolder holder : attached.values()) {
            last = Math.max(last, holder.position);
        }
        return last;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : observers) {
                recyclerView.onDataChanged();
            }
        }

        /** Re-binds the whole list, like a data-set change. */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        boolean stale;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        boolean isVertical() {
            return true;
        }

        int spanCount() {
            return 1;
        }

        public View findViewByPosition(int position) {
            ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
