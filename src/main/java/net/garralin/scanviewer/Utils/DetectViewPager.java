package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Viewer pager that tells when the reader drags on past the first or the last page. Side 2 reads
 * right to left, so there the pager order is reversed and its left end is the book's last page.
 */
public class DetectViewPager extends ViewPager {

	/**
	 * Drags on past the book's first or last page.
	 */
	public interface PagerEvent {
		void onBeforeStart();
		void onPastEnd();
	}

	private int side = 0;
	private PagerEvent event = null;
	private float downX = 0f;

	public DetectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pages keep the path they were made with, so the adapter is refreshed to rebuild them in the
	 * new order.
	 */
	public void setSide(int side) {
		this.side = side;
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	public void setEvent(PagerEvent event) {
		this.event = event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture passes here with its down event, even when a child takes it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pager gets the gesture only once it drags; the page is the one the drag began on.
		if (ev.getAction() == MotionEvent.ACTION_UP && event != null && getAdapter() != null) {
			float dx = ev.getX() - downX;
			boolean pastLeft = getCurrentItem() == 0 && dx > 0;
			boolean pastRight = getCurrentItem() == getAdapter().getCount() - 1 && dx < 0;
			if ((pastLeft && side == 2) || (pastRight && side != 2)) {
				event.onPastEnd();
			} else if (pastLeft || pastRight) {
				event.onBeforeStart();
			}
		}
		return super.onTouchEvent(ev);
	}
}
