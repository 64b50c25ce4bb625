package BWP.MobileSale.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DownRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public DownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
	}

	public void onRefreshComplete() {
	}
}
