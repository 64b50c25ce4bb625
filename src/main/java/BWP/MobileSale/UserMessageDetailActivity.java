/*
 * Shows one message fetched by the ID passed in the intent, then marks it read on the server. The
 * record is fetched synchronously in onCreate. Each text field is filled only when its value is
 * present. The mark-read call runs last, so it is skipped if anything before it throws.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.DateTimeUtil;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class UserMessageDetailActivity extends Activity {
	// 队列详细内容
	private TextView text_sender;
	private TextView text_senderTime;
	private TextView text_category;
	private TextView text_content;

	private Button btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermassage_detail);
		// 初始化信息
		long billId = getIntent().getLongExtra("ID", 0);
		String method = "/MainSystem/MainSystem/Rpcs/MessageRpc/GetByID";
		// A missing extra gives 0, which is still sent as the ID.
		RpcObject bill = (RpcObject) RpcFacade.rpcCall(method, billId);

		// 获得文本框
		text_sender = (TextView) findViewById(R.id.TextView_Sender);
		text_senderTime = (TextView) findViewById(R.id.TextView_SenderTime);
		text_category = (TextView) findViewById(R.id.TextView_Category);
		text_content = (TextView) findViewById(R.id.TextView_Content);

		// 给文本框赋值
		String sender = bill.getString("Message_Sender");
		// Only the sent time is read as a Date; the other fields are strings.
		Date senderTime = bill.getDate("Message_SentTime");
		String category = bill.getString("Message_Category");
		String content = bill.getString("MessageTextContent");
		// Empty or null values leave the view with its text from the layout.
		if (sender != null && !sender.isEmpty()) {
			text_sender.setText(sender);
		}
		if (senderTime != null) {
			text_senderTime.setText(DateTimeUtil.FormatDate(senderTime));
		}
		if (category != null && !category.isEmpty()) {
			text_category.setText(category);
		}
		if (content != null && !content.isEmpty()) {
			text_content.setText(content);
		}

		// Button关闭activity 页面

		btn = (Button) findViewById(R.id.Button_Return);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		/*将消息标记成已读*/
		String method2 = "/MainSystem/MainSystem/Rpcs/MessageRpc/MarkRead";
		// The ID for marking comes from the fetched record's Message_ID, not from the intent
		// extra.
		RpcFacade.rpcCall(method2, bill.getLong("Message_ID"));
	}
}
