/*
 * Drives a WheelView with a five-item adapter through touch drags and setCurrentItem. Both changed
 * and scrolling callbacks are recorded in one list so their order can be checked. The height
 * measured with one visible item serves as one item's height and sizes the drags. Main-looper time
 * is advanced after each drag so the settling scroll ends.
 */
package com.jalrirex.wheel.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void setAndDraggedWheelTellsListenersAndRefusesIndexPastTheEnd() {
		final List<String> told = new ArrayList<String>();
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "头部", "胸部", "腹部", "四肢", "背部" }));
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				told.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				told.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				told.add("finished");
			}
		});
		wheel.setVisibleItems(1);
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// With one visible item, the measured height is one item's height, which is the unit for
		// the drag distances.
		int itemHeight = wheel.getMeasuredHeight();

		// Moving from item 0 to item 1 reports 0>1 with no scrolling callbacks.
		wheel.setCurrentItem(1);
		// slow drag up by 1.6 items: passes one item, then settles on the next
		drag(wheel, 0, 400, 400 - itemHeight * 8 / 5);
		// Two seconds of looper time lets the settling scroll end and report finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>1", "started", "1>2", "2>3", "finished"), told);

		// 5 is past the last index (4) and -1 is below the first. Both are ignored with no
		// callbacks, so the item stays at 3 and the list keeps 5 entries.
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(-1);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(5, told.size());

		// a drag far past the first item stops on it
		drag(wheel, 10000, 100, 100 + itemHeight * 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, wheel.getCurrentItem());
		assertEquals(Arrays.asList("started", "3>0", "finished"), told.subList(5, told.size()));
	}

	/**
	 * Sends DOWN, then MOVE one second later, then UP another second later at the same Y, so each
	 * drag is the slow kind the test describes.
	 */
	private static void drag(View view, long time, float fromY, float toY) {
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
