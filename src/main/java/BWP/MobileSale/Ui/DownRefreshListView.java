/*
 * A ListView whose first row is a pull-to-refresh header (layout head). Pulling the list down from
 * its top shows the header with the arrow and "下拉刷新"; pulled past the header's height it reads
 * "松开刷新", and releasing then shows the progress, "正在刷新..." and calls onRefresh. The owner
 * calls onRefreshComplete when the new rows are in, which hides the header again and notes the
 * time. Touches are read in onTouchEvent, so the owner remains free to set its own scroll listener.
 */
package BWP.MobileSale.Ui;

import BWP.MobileSale.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * The header follows a third of the finger's travel.
	 */
	private static final int RATIO = 3;

	private final View headView;
	private final TextView tipsTextView;
	private final int headHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public DownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setState(DONE);
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
		((TextView) headView.findViewById(R.id.head_lastUpdatedTextView)).setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0)
					startY = event.getY();
				int pulled = startY < 0 ? 0 : (int) (event.getY() - startY) / RATIO;
				if (pulled > 0) {
					setState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pulled - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		View arrow = headView.findViewById(R.id.head_arrowImageView);
		arrow.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
		arrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		headView.findViewById(R.id.head_progressBar).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		if (state == REFRESHING)
			headView.setPadding(0, 0, 0, 0);
		else if (state == DONE)
			headView.setPadding(0, -headHeight, 0, 0);
	}
}
