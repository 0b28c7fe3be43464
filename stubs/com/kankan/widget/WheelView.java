// Stand-in for the android-wheel widget copy com.kankan.widget (not served by any registry): only the members this app calls.
// A vertical wheel: the adapter's item views are drawn one under the other with the current
// item in the middle between two lines; dragging, flinging or tapping an item moves the wheel
// and each step of the current item is reported to the changing listeners.
package com.kankan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.kankan.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private final LinearLayout itemsParent;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem;
    private int itemHeight;
    private int scrollingOffset;
    private boolean scrollingPerformed;
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFFBBBBBB);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (ignored when outside the items) and reports the change. */
    public void setCurrentItem(int index) {
        // Unlike android-wheel, whose setViewAdapter also registers a data-set observer so the
        // wheel redraws when the adapter's data changes, this stub only stores the adapter and
        // drops its cached views, so changed items show only after the adapter is set again.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        stopAnimation();
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    // ---- item views ----

    private View itemView(int slot, int index, int width) {
        View cached = slot < itemViews.size() ? itemViews.get(slot) : null;
        View view = viewAdapter.getItem(index, cached, itemsParent);
        if (view == null) return null;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (slot < itemViews.size()) {
            itemViews.set(slot, view);
        } else {
            itemViews.add(view);
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** Height of one item, from the adapter's first item view. */
    protected int getItemHeight() {
        if (itemHeight == 0 && itemsCount() > 0) {
            View view = itemView(0, 0, getWidth());
            if (view != null) itemHeight = view.getMeasuredHeight();
        }
        // When no item can be measured, android-wheel falls back to the view height divided by the
        // visible item count; this stub uses a fixed 40 dp instead.
        if (itemHeight <= 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int count = Math.min(itemsCount(), 50);
        for (int i = 0; i < count; i++) {
            View view = itemView(0, i, 0);
            if (view != null) width = Math.max(width, view.getMeasuredWidth());
        }
        int height = getItemHeight() * Math.max(visibleItems, 1);
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) return;
        int height = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = (getHeight() - height) / 2;
        int range = getHeight() / height / 2 + 2;
        int slot = 0;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) continue;
            View view = itemView(slot++, index, width);
            if (view == null) continue;
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + i * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        drawCenterLines(canvas, centerTop, centerTop + height);
    }

    /** The two lines around the current item. */
    protected void drawCenterLines(Canvas canvas, int top, int bottom) {
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    // ---- scrolling ----

    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) return;
        int height = getItemHeight();
        scrollingOffset += delta;
        int pos = currentItem - scrollingOffset / height;
        pos = Math.max(0, Math.min(count - 1, pos));
        if (pos != currentItem) {
            scrollingOffset -= (currentItem - pos) * height;
            changeCurrentItem(pos);
        }
        if (currentItem == 0 && scrollingOffset > height / 2) scrollingOffset = height / 2;
        if (currentItem == count - 1 && scrollingOffset < -height / 2) scrollingOffset = -height / 2;
        invalidate();
    }

    private void startScrolling() {
        if (scrollingPerformed) return;
        scrollingPerformed = true;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (!scrollingPerformed) return;
        scrollingPerformed = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /** Scrolls by distance pixels, then settles on the nearest item and reports the end. */
    private void animateScroll(int distance, final boolean settle) {
        stopAnimation();
        if (distance == 0) {
            if (settle) justify(); else finishScrolling();
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(0, distance);
        anim.setDuration(Math.min(600, 150 + Math.abs(distance) / 2));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                doScroll(value - done);
                done = value;
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != anim) return;
                animator = null;
                if (settle) justify(); else finishScrolling();
            }
        });
        animator = anim;
        anim.start();
    }

    private void justify() {
        int height = getItemHeight();
        int offset = scrollingOffset;
        int distance;
        if (offset > height / 2 && currentItem > 0) {
            distance = height - offset;
        } else if (offset < -height / 2 && currentItem < itemsCount() - 1) {
            distance = -height - offset;
        } else {
            distance = -offset;
        }
        animateScroll(distance, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = event.getY();
                lastY = downY;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!scrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
                    startScrolling();
                }
                if (scrollingPerformed) {
                    doScroll((int) (event.getY() - lastY));
                    lastY = event.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int height = getItemHeight();
                if (scrollingPerformed) {
                    int distance = (int) (velocity * 0.25f);
                    int target = Math.round((scrollingOffset + distance) / (float) height) * height;
                    animateScroll(target - scrollingOffset, true);
                } else {
                    int items = Math.round((event.getY() - getHeight() / 2f) / height);
                    int index = currentItem + items;
                    if (items != 0 && index >= 0 && index < itemsCount()) {
                        startScrolling();
                        animateScroll(-items * height - scrollingOffset, true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (scrollingPerformed) justify();
                return true;
            default:
                return true;
        }
    }
}
