/*
 * The dialogs the screens share: a message with OK, a message that hides itself, a yes/no
 * question, a one-line text prompt, a quantity prompt, and a button that picks a date.
 */
package BWP.MobileSale.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DialogUtil {

	public interface SetDate {
		void setDate(Date d);
	}

	public static void Alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * A toast, so the message stays readable when the screen closes right after it.
	 */
	public static void AutoHiddenAlert(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * May be called from a worker thread: the message and the close are posted to the UI thread.
	 */
	public static void AlertAndFinish(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AutoHiddenAlert(activity, message);
				activity.finish();
			}
		});
	}

	/**
	 * onYes runs only for the positive button; the negative one just closes the dialog.
	 */
	public static void Confirm(Context context, String message, String yes, String no,
			DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(yes, onYes).setNegativeButton(no, null).show();
	}

	public static void Prompt(Context context, String title, String message, String defaultValue,
			int inputType, final OnPromptListener listener) {
		final EditText input = new EditText(context);
		input.setInputType(inputType);
		input.setText(defaultValue);
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.OnPrompt(input.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Asks for a quantity; the handle type is handed back as it was given.
	 */
	public static void PromptGoods(Context context, String title, String defaultNum,
			final String defaultHandleType, final OnPromptGoodsListener listener) {
		Prompt(context, title, null, defaultNum,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				new OnPromptListener() {
					@Override
					public void OnPrompt(String num) {
						listener.OnPrompt(num, defaultHandleType);
					}

					@Override
					public void OnPromptValues(HashMap<String, Object> data) {
					}
				});
	}

	/**
	 * A click opens a date picker on the button's date, or today; the picked day goes into the
	 * button's text and to setDate. Clearing empties the text and passes null, which the lists read
	 * as no date filter.
	 */
	public static void AddSelectDateDialog(final Button button, final SetDate setDate) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = DateTimeUtil.SafeParseCalendar(button.getText().toString());
				DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day) {
								Calendar picked = Calendar.getInstance();
								picked.set(year, month, day);
								Date date = DateTimeUtil.RemoveTime(picked.getTime());
								button.setText(DateTimeUtil.FormatDate(date));
								setDate.setDate(date);
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								button.setText("");
								setDate.setDate(null);
							}
						});
				dialog.show();
			}
		});
	}
}
