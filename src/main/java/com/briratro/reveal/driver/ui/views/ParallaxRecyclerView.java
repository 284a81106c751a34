/*
 * Vertical RecyclerView whose adapter can hold one optional header at position 0 that scrolls at
 * half speed and reports its progress. The view keeps its own scroll listener. Each scroll first
 * calls the adapter's translateHeaderView, which moves and clips the header and calls back
 * onParallaxScroll. The scroll is then forwarded to the listener given to setOnScrollListener.
 * ViewHolders built with the click flags route clicks through onItemClick and onItemLongClick to
 * the listeners registered on the view.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ParallaxRecyclerView extends RecyclerView {
    /**
     * Listeners default to null. Each on* callback below does nothing, or returns false, while its
     * listener is unset.
     */
    private OnScrollListener onScrollListener = null;
    private OnItemClickListener onItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;
    private OnParallaxScrollListener onParallaxScrollListener = null;

    public ParallaxRecyclerView(final Context context) {
        this(context, null);
    }
    public ParallaxRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ParallaxRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The layout manager is fixed to a vertical, top-to-bottom list. translateHeaderView reads
        // the vertical top of the item at position 0.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        super.setLayoutManager(layoutManager);

        // The internal listener goes straight to super because the override below only stores
        // listeners. Callers therefore cannot replace it, and their listener runs after the header
        // has moved.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView view, final int dx, final int dy) {
                super.onScrolled(view, dx, dy);
                // The cast requires any adapter set on this view to extend
                // ParallaxRecyclerView.Adapter.
                final Adapter adapter = (Adapter)ParallaxRecyclerView.this.getAdapter();

                if(adapter != null) {
                    if(adapter.hasHeader()) {
                        ((Adapter)adapter).translateHeaderView();
                    }
                }

                if(ParallaxRecyclerView.this.onScrollListener != null) {
                    ParallaxRecyclerView.this.onScrollListener.onScrolled(view, dx, dy);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

   public void setOnItemClickListener(final ParallaxRecyclerView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(final ParallaxRecyclerView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnParallaxScrollListener(final OnParallaxScrollListener onParallaxScrollListener) {
        this.onParallaxScrollListener = onParallaxScrollListener;
    }

    protected void onItemClick(final Adapter<?, ?> adapter, final int position, final View view) {
        if(onItemClickListener != null) {
            onItemClickListener.onItemClick(adapter, position, view);
        }
    }

    protected boolean onItemLongClick(final Adapter<?, ?> adapter, final int position, final View view) {
        // Without a listener, false leaves the long click unconsumed.
        if(onItemLongClickListener != null) {
            return onItemLongClickListener.onItemLongClick(adapter, position, view);
        }

        return false;
    }

    protected void onParallaxScroll(final View view, final float percentage, final float offset) {
        if(onParallaxScrollListener != null) {
            onParallaxScrollListener.onParallaxScroll(this, view, percentage, offset);
        }
    }

    /**
     * Adapter positions include the header. With a header, position 0 is the header and position p
     * maps to items index p - 1. Without one, adapter positions and items indexes are the same.
     */
    public abstract static class Adapter<T, VH extends ParallaxRecyclerView.Adapter.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected static final int VIEW_TYPE_UNKNOWN = -2;
        protected static final int VIEW_TYPE_USER = 0;
        static final int VIEW_TYPE_HEADER = -1;
        /**
         * The header moves by this fraction of the scrolled distance.
         */
        static final float SCROLL_MULTIPLIER = 0.5f;

        private final Context context;
        private final ParallaxRecyclerView view;

        private ArrayList<T> items;
        private HeaderViewContainer headerView;

        public Adapter(final Context context, final ParallaxRecyclerView view) {
            super();
            this.context = context;
            this.view = view;


            this.items = new ArrayList<T>();
            this.headerView = null;
        }

        public View setHeader(final Context context, final int layout) {
            return this.setHeader(LayoutInflater.from(context).inflate(layout, null));
        }

        /**
         * Wraps the view in a clipping container that it fills. A second call replaces the
         * container. The return value is the passed view, not the container.
         */
        View setHeader(final View view) {
            this.headerView = new HeaderViewContainer(view.getContext());
            this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.headerView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            return view;
        }

        boolean hasHeader() {
            return this.getHeaderCount() > 0;
        }
        public int getHeaderCount() {
            return this.headerView != null ? 1 : 0;
        }

        public void addItem(final T item) {
            this.items.add(item);
            // getItemCount includes the header, so the new item's adapter position is the last
            // one.
            this.notifyItemInserted(this.getItemCount() - 1);
        }
        public void addItems(final ArrayList<T> items) {
            // count is taken before adding and includes the header, so it is the adapter position
            // of the first new item. When nothing was shown, neither header nor items, a full
            // refresh is posted instead of a range insert.
            final int count = this.getItemCount();

            this.items.addAll(items);

            if(count > 0) {
                this.notifyItemRangeInserted(count, items.size());
            }
            else {
                this.notifyDataSetChanged();
            }
        }
        public T getItem(final int position) {
            // Example: with a header, getItem(1) returns items.get(0). position must be at least
            // getFirstItemPosition(), or the list index falls below 0.
            return this.items.get(position - this.getHeaderCount());
        }
        public ArrayList<T> getItems() {
            return items;
        }
        public void setItems(final ArrayList<T> items) {
            // The list is stored as given, not copied, so later changes through the caller's
            // reference reach the adapter without any notification.
            this.items = items;
            this.notifyDataSetChanged();
        }

        protected void setItem(final int position, final T item) {
            // position is an adapter position. The header offset is removed for the list index and
            // kept for the change notification.
            this.items.set((position - this.getHeaderCount()), item);
            this.notifyItemChanged(position);
        }

        @Override
        public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
            if(viewType == Adapter.VIEW_TYPE_HEADER && this.hasHeader()) {
                return onCreateHeaderViewHolder(parent);
            }
            else {
                // Each new user-row holder also re-applies the header translation, so the header
                // is updated even without a scroll event.
                if(viewType >= 0 && this.hasHeader()) {
                    this.translateHeaderView();
                }

                return onCreateItemViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(final VH holder, final int position) {
            holder.onBindItem(this, position);
        }
        @Override
        public int getItemViewType(final int position) {
            // User types below 0 skip the header re-sync in onCreateViewHolder, and a user type of
            // -1 would be taken for the header type.
            return (this.hasHeader() && position == 0)
                    ? Adapter.VIEW_TYPE_HEADER
                    : this.getUserViewType(position);
        }
        @Override
        public int getItemCount() {
            return this.items.size() + this.getHeaderCount();
        }

        protected abstract VH onCreateItemViewHolder(final ViewGroup parent, final int viewType);
        VH onCreateHeaderViewHolder(final ViewGroup parent) {
            return (VH) new ParallaxRecyclerView.Adapter.HeaderViewHolder(this, this.headerView);
        }

        protected Context getContext() {
            return this.context;
        }
        protected ParallaxRecyclerView getView() {
            return this.view;
        }

        protected int getFirstItemPosition() {
            return this.getHeaderCount();
        }

        protected int getUserViewType(final int position) {
            return Adapter.VIEW_TYPE_USER;
        }

        // Moves the header at half the scroll speed and clips it to the visible area.
        void translateHeaderView() {
            // findViewHolderForPosition returns null when position 0 is not among the laid-out
            // children. The header is then left as it was last set.
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) this.getView().findViewHolderForPosition(0);

            if (headerViewHolder != null) {
                // offset is how far the header's top has moved above the list's top. Example: top
                // -200 and header height 400 give scroll 100 and percentage min(1, 100 / 200) =
                // 0.5.
                final float offset = -headerViewHolder.itemView.getTop();
                final float scroll = offset * Adapter.SCROLL_MULTIPLIER;
                final float headerViewHeight = this.headerView.getHeight();
                final float percentage = Math.min(1, scroll / (headerViewHeight * Adapter.SCROLL_MULTIPLIER));

                // The list carries the header up by offset while the translation pushes it down by
                // half that, so it moves at half the list's speed. The same amount, rounded,
                // extends the container's clip.
                this.headerView.setTranslationY(scroll);
                this.headerView.setClipY(Math.round(scroll));

                // Inverts the percentage, so listeners get 100 at rest, 50 in the example above,
                // and 0 once the offset reaches the header height.
                this.getView().onParallaxScroll(this.headerView, 100.0f - (percentage * 100.0f), offset);
            }
        }

        private static class HeaderViewContainer extends RelativeLayout {
            private int offset;

            public HeaderViewContainer(final Context context) {
                super(context);
            }

            @Override
            protected void dispatchDraw(final Canvas canvas) {
                // The clip spans the full width and extends offset pixels below getBottom().
                // setClipY invalidates, so the new clip applies on the next draw.
                canvas.clipRect(0, 0, this.getRight(), this.getBottom() + this.offset);
                super.dispatchDraw(canvas);
            }

            public void setClipY(final int offset) {
                this.offset = offset;
                this.invalidate();
            }
        }

        public static class HeaderViewHolder extends ParallaxRecyclerView.Adapter.ViewHolder {
            HeaderViewHolder(final ParallaxRecyclerView.Adapter<?, ?> adapter, final View view) {
                super(adapter, view);
            }

            @Override
            protected void onBindItem(final ParallaxRecyclerView.Adapter<?, ?> adapter, final int position) {
            }
        }
        public static abstract class ViewHolder extends RecyclerView.ViewHolder {
            private final ParallaxRecyclerView.Adapter<?, ?> adapter;

            public ViewHolder(final ParallaxRecyclerView.Adapter<?, ?> adapter, final View view) {
                this(adapter, view, false);
            }
            public ViewHolder(final ParallaxRecyclerView.Adapter<?, ?> adapter, final View view, final boolean clickable) {
                this(adapter, view, clickable, false);
            }
            /**
             * Click handlers are only installed when their flags are set. Both go through the
             * adapter's ParallaxRecyclerView with the holder's current position, so the view's
             * registered listeners receive them.
             */
            public ViewHolder(final ParallaxRecyclerView.Adapter<?, ?> adapter, final View view, final boolean clickable, final boolean longClickable) {
                super(view);

                if(clickable) {
                    view.setClickable(true);
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(final View view) {
                            final ParallaxRecyclerView.Adapter<?, ?> viewAdapter = adapter;

                            if(ViewHolder.this.adapter != null) {
                                final ParallaxRecyclerView recyclerView = viewAdapter.getView();

                                if(recyclerView != null) {
                                    recyclerView.onItemClick(viewAdapter, ViewHolder.this.getPosition(), ViewHolder.this.itemView);
                                }
                            }
                        }
                    });
                }

                if(longClickable) {
                    view.setLongClickable(true);
                    view.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View view) {
                            final ParallaxRecyclerView.Adapter<?, ?> viewAdapter = adapter;

                            if(ViewHolder.this.adapter != null) {
                                final ParallaxRecyclerView recyclerView = viewAdapter.getView();

                                if(recyclerView != null) {
                                    // Returns the view's long-click result, or false when the
                                    // adapter or its view is missing, leaving the event
                                    // unconsumed.
                                    return recyclerView.onItemLongClick(viewAdapter, ViewHolder.this.getPosition(), ViewHolder.this.itemView);
                                }
                            }

                            return false;
                        }
                    });
                }

                // Assigned after the handlers are created. The handlers read this field only when
                // a click happens, by which time it is set.
                this.adapter = adapter;
            }

            /**
             * Called from onBindViewHolder with the adapter position, header included.
             */
            protected abstract void onBindItem(final ParallaxRecyclerView.Adapter<?, ?> adapter, final int position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final Adapter<?, ?> adapter, final int position, final View view);
    }
    public interface OnItemLongClickListener {
        boolean onItemLongClick(final Adapter<?, ?> adapter, final int position, final View view);
    }
    public interface OnParallaxScrollListener {
        /**
         * offset is the header's scrolled distance in pixels, and percentage falls from 100 to 0
         * as described in translateHeaderView.
         */
        void onParallaxScroll(final ParallaxRecyclerView view, final View parallax, final float percentage, final float offset);
}
}
