/*
 * A ListView whose position 0 is a header, hidden by a negative top padding equal to its measured
 * height and shown by changing that padding. Touch events move a small state machine through idle,
 * pull, release and refreshing. refresh() calls refreshing() on a new thread and hands the result
 * to a handler, which resets the header and calls refreshed(). When scrolling stops with the last
 * row in view, more() is called.
 */
package com.sybenia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：第0行是下拉头。下拉超过头部高度后松开即刷新：
 * RefreshListener.refreshing() 在后台线程取数据，refreshed(结果) 在ui线程调用；滚动到底部时调用 more()。
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: hidden, pulled but not far enough, far enough to refresh on lift, and
	 * loading; while loading, touches leave the header alone.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int state = STATE_IDLE;
	private float startY = -1;
	private RefreshListener listener;

	/**
	 * Created on the thread that constructs the view, so handleMessage runs there; msg.obj carries
	 * what refreshing() returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reset_Refesh();
			if (listener != null) {
				listener.refreshed(msg.obj);
			}
		}
	};

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setPadding(pad, 2 * pad, 0, 2 * pad);
		header.addView(headerText);
		// Measuring with unspecified specs gives the header's natural height, which serves both as
		// the hidden offset and as the release threshold.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		setOnScrollListener(this);
		reset_Refesh();
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示下拉头并在后台线程刷新
	 */
	public void refresh() {
		// A call during loading is ignored, so only one background load runs at a time.
		if (state == STATE_REFRESHING) {
			return;
		}
		state = STATE_REFRESHING;
		showHeader(0, "正在刷新...", true);
		setSelection(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no listener a null result is still posted, and its handling resets the
				// header.
				Object result = listener != null ? listener.refreshing() : null;
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		}).start();
	}

	/**
	 * 下拉头回到初始（隐藏）状态
	 */
	public void reset_Refesh() {
		state = STATE_IDLE;
		startY = -1;
		showHeader(-headerHeight, "下拉刷新", false);
	}

	private void showHeader(int top, String text, boolean progress) {
		header.setPadding(0, top, 0, 0);
		headerText.setText(text);
		headerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch is tracked only if the header row is at the top when it starts.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list back to the top starts tracking partway through the
				// gesture.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The finger distance is halved. For example, with a 60 px header, a 150 px
					// drag gives pull 75; that is above 60, so the state becomes release and the
					// top padding becomes 15.
					int pull = (int) (ev.getY() - startY) / 2;
					if (pull > 0) {
						state = pull > headerHeight ? STATE_RELEASE : STATE_PULL;
						showHeader(pull - headerHeight,
								state == STATE_RELEASE ? "松开刷新" : "下拉刷新", false);
					} else if (state != STATE_IDLE) {
						reset_Refesh();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					refresh();
				} else if (state == STATE_PULL) {
					reset_Refesh();
				}
				startY = -1;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header, so a count above one means at least one data row exists.
		if (scrollState == SCROLL_STATE_IDLE && listener != null
				&& getAdapter() != null && getCount() > 1
				&& getLastVisiblePosition() == getCount() - 1) {
			listener.more();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
