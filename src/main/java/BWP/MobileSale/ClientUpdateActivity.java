/*
 * Downloads an updated client APK and hands it to the system installer. onCreate starts
 * DownLoadTask, which asks the server over RPC for the client's path, joins that path to the
 * configured server URI and streams the file to external storage as MobileSale.apk, posting
 * progress to the UI thread as it goes. On success it offers to uninstall the package BWP.Sale and
 * shows the install button, which opens the saved file as a package archive. The worker thread
 * writes downLoadFileSize, fileSize, fullpathfilename and succeeded, and the UI callbacks read
 * them.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ConfigUtil;
import BWP.MobileSale.Util.DialogUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.dalvivel.jsonrpc.RpcFacade;

public class ClientUpdateActivity extends Activity {

	private ProgressBar progressBar;
	private TextView textViewProgress;
	private Button installButton;
	final String tag = "ClientUpdateActivity";
	private int downLoadFileSize;
	private int fileSize;
	String fullpathfilename;
	boolean succeeded = true;

	/**
	 * Prompts only when BWP.Sale is installed; the confirm button sends ACTION_DELETE for that
	 * package, and any exception is printed and ignored.
	 */
	private void deleteSaleOrderApk() {
		try {
			if (checkApkExist("BWP.Sale")) {
				DialogUtil.Confirm(ClientUpdateActivity.this,
						"青花瓷手机订单系统已停用，请卸载后安装新版本", "卸载", "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri packageURI = Uri
										.parse("package:BWP.Sale");
								Intent uninstallIntent = new Intent(
										Intent.ACTION_DELETE, packageURI);
								startActivity(uninstallIntent);
							}
						});

			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Null or empty names return false without querying PackageManager; otherwise the result is
	 * true when getApplicationInfo finds the package (GET_UNINSTALLED_PACKAGES also counts ones
	 * removed with data kept) and false on NameNotFoundException.
	 */
	public boolean checkApkExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_update);

		Button returnButton = (Button) this.findViewById(R.id.Button_Return);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientUpdateActivity.this.finish();
			}
		});

		progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
		textViewProgress = (TextView) this
				.findViewById(R.id.TextView_Progress);
		installButton = (Button) this.findViewById(R.id.Button_OK);
		// Stays hidden until onPostExecute sees a successful download, because fullpathfilename is
		// set only inside down_file.
		installButton.setVisibility(View.GONE);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fullpathfilename)),
						"application/vnd.android.package-archive");
				startActivity(intent);

			}
		});
		DownLoadTask downLoadTask = new DownLoadTask();
		downLoadTask.execute();
	}

	private class DownLoadTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				down_file();
			} catch (Exception ex) {
				// succeeded starts true and is cleared only here, so any exception in down_file,
				// including the size and stream checks, makes onPostExecute show the error toast.
				succeeded = false;
				Log.d(tag, "错误" + ex.getMessage());
				System.out.println("错误" + ex.getMessage());
			}
			return null;
		}

		public void down_file() throws Exception {
			String serverUri = ConfigUtil
					.getServerUri(ClientUpdateActivity.this);
			Log.i(tag, String.format("get server uri:%s", serverUri));
			String method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/GetAndroidClientUrl";
			String url = (String) RpcFacade.rpcCall(method);

			// Drops the first segment of the returned path: for "/app/files/x.apk" the second
			// slash is at 4, so "/files/x.apk" is appended to the server URI; a path with no
			// second slash gives -1 and substring throws, which is reported as a failed download.
			int subStrStart = url.indexOf("/", 1);

			//如果服务器uri以"/"结尾，向上偏移一位
			if (serverUri.endsWith("/"))
				subStrStart++;

			url = serverUri + url.substring(subStrStart);
			Log.d(tag, "start download " + url);
			String saveFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			fullpathfilename = saveFolder + File.separator + "MobileSale.apk";
			Log.d("MobileSale",
					String.format("save %s to %s", url, fullpathfilename));

			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream inputStream = conn.getInputStream();

			// getContentLength returns -1 when the length is unknown; zero or less aborts before
			// any file is created, which also keeps the percentage division below off zero.
			fileSize = conn.getContentLength();
			if (fileSize <= 0)
				throw new Exception("无法获知文件大小 ");
			if (inputStream == null)
				throw new Exception("stream is null");
			// Sending the size as an argument marks this as the set-maximum update;
			// onProgressUpdate tells it apart from the per-chunk updates by values.length.
			publishProgress(fileSize);

			FileOutputStream outputStream = new FileOutputStream(fullpathfilename);

			byte buf[] = new byte[1024];
			downLoadFileSize = 0;
			// Reads 1 KB at a time until read returns -1, posting a no-argument progress update
			// after each chunk.
			do {
				int numread = inputStream.read(buf);
				if (numread == -1) {
					break;
				}
				outputStream.write(buf, 0, numread);
				downLoadFileSize += numread;
				publishProgress();

			} while (true);
			inputStream.close();
			outputStream.close();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length > 0) {
				progressBar.setMax(values[0]);
			} else {
				progressBar.setProgress(downLoadFileSize);
				// The long multiply avoids int overflow on large files: 512000 of 2048000 bytes
				// gives 51200000 / 2048000 = 25%.
				int result = (int) (downLoadFileSize * 100L / fileSize);
				textViewProgress.setText(result + "%");
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (succeeded) {
				Toast.makeText(ClientUpdateActivity.this, "文件下载完成",
						Toast.LENGTH_LONG).show();
				deleteSaleOrderApk();
				installButton.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(ClientUpdateActivity.this, "文件下载错误",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// fileSize has not been read from the connection yet, so the real maximum arrives with
			// the first progress update.
			progressBar.setMax(fileSize);
			super.onPreExecute();
		}

	}
}
