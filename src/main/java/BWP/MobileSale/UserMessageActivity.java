/*
 * Shows the user's message list and opens a message's detail view when it is tapped. searchTask
 * fetches the list and builds an adapter that maps four columns to four text views. A custom
 * binder formats the sent time. The query runs in onCreate and again on every resume.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class UserMessageActivity extends LoginedActivity {
	ListView listView;
	SimpleAdapter adapter;
	List<RpcObject> list;
	Button btn;
	/**
	 * columnNames and columnIDs pair up by index: the value of "Message_SentTime" goes to
	 * TextView_SentTime, and so on.
	 */
	String[] columnNames = new String[] { "ID", "Message_SentTime","Message_Sender","Message_Category" };
	int[] columnIDs = new int[] { R.id.TextViewID, R.id.TextView_SentTime,R.id.TextView_Sender,R.id.TextView_Category };

	CallableTask searchTask = new CallableTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {

			String method = "/MainSystem/MainSystem/Rpcs/MessageRpc/GetList";
			// The returned rows serve both as the list data and as the items later read back on
			// tap.
			list = (List<RpcObject>)RpcFacade.rpcCall(method,false);
			
			adapter = new SimpleAdapter(UserMessageActivity.this, list, R.layout.usermessage_list_item,
					columnNames, columnIDs);
			adapter.setViewBinder(viewBinder);
			return null;
		}

		@Override
		protected void successUI() {
			listView.setAdapter(adapter);
		}
	};
	
	/**
	 * Only the sent-time view gets special binding. It expects a Date and shows it through
	 * DateTimeUtil.FormatDate.
	 */
	SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean bound = false;
			if (view.getId() == R.id.TextView_SentTime) {
				TextView t = (TextView) view;
				t.setText(DateTimeUtil.FormatDate((Date) data));
				bound = true;
			}
			// Returning false for the other views lets SimpleAdapter bind them as plain text.
			return bound;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermassage);
		
		btn = (Button) findViewById(R.id.Button_Return);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		
		});
		initListView();
		// onResume always follows onCreate, so on first launch the query is also started again
		// from there.
		StartQuery();
	}

	/* 关于resume */
	@Override
	protected void onResume() {
		// Reloading on every resume means the list is fetched again each time the screen comes
		// back to the front.
		StartQuery();
		super.onResume();
	}

	/* 关于查询 */
	private void StartQuery() {
		searchTask.execute();
	}

	/* 关于listview */
	private void initListView() {
		listView = (ListView)ActivityUtil.Find(this, R.id.userMessageListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// "ID" must be present and be a Long; a null value would throw on unboxing.
				long messageId = (Long)map.get("ID");
				intent.putExtra("ID", messageId);
				// The detail activity needs only the ID, passed as a long extra, and fetches the
				// rest itself.
				intent.setClass(view.getContext(), UserMessageDetailActivity.class);

				startActivity(intent);

			}
		});
	}
}
