/*
 * The launcher. It fills in the remembered user, and with AutoSave the password too. OK logs in off
 * the UI thread; on success it remembers the user, starts the update check, opens the main screen
 * and closes, while a refused login shows the server's message and stays. The address button
 * edits the server address kept by ServerConfig, which the next call uses.
 */
package BWP.MobileSale;

import BWP.MobileSale.Config.LoginUserConfig;
import BWP.MobileSale.Config.ServerConfig;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.ConfigUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.dalvivel.jsonrpc.RpcFacade;

public class LoginActivity extends Activity {
	private EditText username;
	private EditText password;
	private CheckBox autoSave;
	private LoginUserConfig config = new LoginUserConfig(this);

	CallableTask loginTask = new CallableTask(this, "登录中...") {
		@Override
		public Object call() throws Exception {
			RpcFacade.login(username.getText().toString(), password.getText().toString());
			return null;
		}

		@Override
		protected void successUI() {
			config.Username = username.getText().toString();
			config.AutoSave = autoSave.isChecked();
			config.Password = config.AutoSave ? password.getText().toString() : "";
			ConfigUtil.Save(config);
			startService(new Intent(LoginActivity.this, UpdateService.class));
			Utils.ActivityUtil.Go(LoginActivity.this, MainActivity.class);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) ActivityUtil.Find(this, R.id.EditText_Username);
		password = (EditText) ActivityUtil.Find(this, R.id.EditText_Password);
		autoSave = (CheckBox) ActivityUtil.Find(this, R.id.CheckBox_AutoSave);
		ConfigUtil.Fill(config);
		username.setText(config.Username);
		autoSave.setChecked(config.AutoSave);
		if (config.AutoSave)
			password.setText(config.Password);

		ActivityUtil.FindButton(this, R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginTask.execute();
			}
		});
		ActivityUtil.FindButton(this, R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ActivityUtil.FindButton(this, R.id.Button_SetUrl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editServerUri();
			}
		});
	}

	private void editServerUri() {
		final ServerConfig server = new ServerConfig(this);
		ConfigUtil.Fill(server);
		View view = getLayoutInflater().inflate(R.layout.activity_serverconfig, null);
		final EditText url = (EditText) view.findViewById(R.id.EditText_Url);
		url.setText(server.getServerUri());
		new AlertDialog.Builder(this).setTitle("服务器地址").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						server.setServerUri(url.getText().toString());
						ConfigUtil.Save(server);
					}
				}).setNegativeButton("取消", null).show();
	}
}
