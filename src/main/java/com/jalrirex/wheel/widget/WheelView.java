package com.jalrirex.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jalrirex.jalrirex.R;

/**
 * Wheel view: shows the items of a WheelAdapter around the current one,
 * scrolled by touch or set, always settling on an item.
 */
public class WheelView extends View {

	// default count of visible items
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	// text size (sp) and item padding (dp)
	private static final int TEXT_SIZE = 20;
	private static final int ITEM_PADDING = 8;
	// colours of the current item and of the others
	private static final int VALUE_COLOR = 0xF0000000;
	private static final int ITEMS_COLOR = 0xFF888888;
	// animation step (ms) and duration of a settle or set (ms)
	private static final int ANIMATION_STEP = 10;
	private static final int SCROLL_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	// pixels the items are moved up from the current one
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private int lastScrollY;

	private final Paint textPaint;
	private final int itemPadding;
	private final Drawable background;
	private final Drawable valueBackground;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Constructor
	 * @param context the context
	 */
	public WheelView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor for layouts
	 * @param context the context
	 * @param attrs the attributes
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics()));
		itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING,
				context.getResources().getDisplayMetrics());
		background = context.getResources().getDrawable(R.drawable.wheel_bg);
		valueBackground = context.getResources().getDrawable(R.drawable.wheel_val);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * Gets the wheel adapter
	 * @return the adapter
	 */
	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the wheel adapter
	 * @param adapter the new adapter
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the count of visible items
	 * @param count the new count
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Gets the current item
	 * @return the current item index
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; an index the adapter has no item for is ignored.
	 * @param index the item index
	 * @param animated scroll to the item if true
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (animated) {
			startScrolling();
			scroll((index - currentItem) * getItemHeight() - scrollingOffset);
			return;
		}
		scroller.forceFinished(true);
		animationHandler.removeMessages(0);
		scrollingOffset = 0;
		changeCurrentItem(index);
		finishScrolling();
		invalidate();
	}

	/**
	 * Sets the current item without animation
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private int getItemHeight() {
		return (int) Math.ceil(textPaint.getFontSpacing()) + 2 * itemPadding;
	}

	/**
	 * Item text, cut to the adapter's maximum length; null where there is no item.
	 */
	private String getItemText(int index) {
		String text = adapter.getItem(index);
		int length = adapter.getMaximumLength();
		if (text != null && length > 0 && text.length() > length) {
			text = text.substring(0, length);
		}
		return text;
	}

	/**
	 * Moves the items by delta pixels (positive: towards later items), passing
	 * whole items to the current one and stopping at the first and last.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		int index = currentItem + scrollingOffset / itemHeight;
		if (index <= 0) {
			index = 0;
			scrollingOffset = Math.max(scrollingOffset - (index - currentItem) * itemHeight, 0);
		} else if (index >= count - 1) {
			index = count - 1;
			scrollingOffset = Math.min(scrollingOffset - (index - currentItem) * itemHeight, 0);
		} else {
			scrollingOffset -= (index - currentItem) * itemHeight;
		}
		changeCurrentItem(index);
		invalidate();
	}

	private void scroll(int distance) {
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		animationHandler.removeMessages(0);
		animationHandler.sendEmptyMessage(0);
	}

	/**
	 * Settles on the nearest item, or ends scrolling when on one.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance != 0) {
			scroll(distance);
		} else {
			finishScrolling();
		}
	}

	// steps the scroller; when it stops, settles
	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && adapter != null) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				sendEmptyMessageDelayed(0, ANIMATION_STEP);
			} else {
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			animationHandler.removeMessages(0);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int position = currentItem * getItemHeight() + scrollingOffset;
			int max = (adapter.getItemsCount() - 1) * getItemHeight();
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -position, max - position);
			animationHandler.removeMessages(0);
			animationHandler.sendEmptyMessage(0);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = visibleItems * getItemHeight();
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = getItemText(i);
				if (text != null) {
					width = Math.max(width, (int) Math.ceil(textPaint.measureText(text)));
				}
			}
			width += 4 * itemPadding;
			// no larger than the screen the adapter was made for
			if (adapter.getScreenWidth() > 0) {
				width = Math.min(width, adapter.getScreenWidth());
			}
			if (adapter.getScreenHeight() > 0) {
				height = Math.min(height, adapter.getScreenHeight());
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int centerY = getHeight() / 2;
		int itemHeight = getItemHeight();
		background.setBounds(0, 0, width, getHeight());
		background.draw(canvas);
		valueBackground.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		valueBackground.draw(canvas);
		if (adapter == null) {
			return;
		}
		float textCenter = (textPaint.ascent() + textPaint.descent()) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = getItemText(i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == currentItem ? VALUE_COLOR : ITEMS_COLOR);
			float y = centerY + (i - currentItem) * itemHeight - scrollingOffset;
			canvas.drawText(text, width / 2f, y - textCenter, textPaint);
		}
	}
}
