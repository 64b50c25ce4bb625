/*
 * A CallableTask that a button can take as its click listener. With a prompt set, a click first
 * asks the prompt as a yes/no question and runs the task only on yes.
 */
package BWP.MobileSale.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public abstract class ViewOnClickTask extends CallableTask implements View.OnClickListener {
	private String mPrompt;

	public ViewOnClickTask(Activity owner, String waitMessage) {
		super(owner, waitMessage);
	}

	public void setPrompt(String prompt) {
		mPrompt = prompt;
	}

	@Override
	public void onClick(View v) {
		if (StringUtil.IsNullOrEmpty(mPrompt)) {
			execute();
		} else {
			DialogUtil.Confirm(v.getContext(), mPrompt, "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							execute();
						}
					});
		}
	}
}
