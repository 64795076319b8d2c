/*
 * Settings screen that shows the size of the image loader's disk cache, clears that cache and the
 * ACache store after confirmation, opens the message settings screen and logs the user out. init
 * starts the size calculation, which runs on a background thread and posts the megabyte value back
 * to the UI thread. Clearing runs on a plain worker thread between customShowDialog and
 * customDismissDialog, which share the progressDialog field. Logout cancels notifications,
 * disposes the app state and pops the tracked activities before opening the login screen.
 */
package com.selrozo.quanliren.activity.setting;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.user.LoginActivity_;
import com.selrozo.quanliren.application.AM;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.util.ACache;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.io.File;
import java.math.BigDecimal;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@ViewById
	TextView memory_cache;
	@SystemService
	public NotificationManager nm;
	public ProgressDialog progressDialog;

	@Override
	public void init() {
		super.init();
		title.setText("系统设置");
		getFileSize();
	}

	/**
	 * Cache size in megabytes, written by the background task and read by the UI runnable that
	 * task posts.
	 */
	BigDecimal bd;

	@Background
	void getFileSize() {
		// Bytes divided by 1048576 give megabytes, e.g. 3145728 bytes become 3. divide without a
		// rounding mode needs a terminating quotient, and that holds because a double converts to
		// BigDecimal exactly and the divisor is a power of two.
		bd = new BigDecimal(getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
		bd = bd.divide(new BigDecimal(1024 * 1024));
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				memory_cache.setText(Util.RoundOf(bd.toPlainString()) + "MB");
			}
		});
		Util.RoundOf(bd.toPlainString(), 0);
	}

	/**
	 * Recursively sums file lengths in bytes. listFiles returns null for a plain file or an
	 * unreadable directory, and that case counts as zero.
	 */
	public double getFolderSize(File file) {
		double size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return size;
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	@Click(R.id.clear_cache)
	public void clearCache() {
		new AlertDialog.Builder(this).setMessage("您确定要清除缓存吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				customShowDialog("正在清理");
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The deletion is disk work, so it runs off the UI thread, and the dialog
						// and label updates are posted back with runOnUiThread.
						ImageLoader.getInstance().clearDiskCache();
						ACache.get(getApplicationContext()).clear();
						if (SettingActivity.this != null)
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									customDismissDialog();
									showCustomToast("清理完成");
									// The label is set to the emptied size directly rather than
									// measured again.
									memory_cache.setText("0.0MB");
								}
							});
					}
				}).start();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();

	}

	/**
	 * 关闭进度条提示框
	 */
	public void customDismissDialog() {
		// Covers both a call before any dialog was shown and a call after it was already closed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 显示进度条提示框
	 */
	public void customShowDialog(String msg) {
		if (this != null) {
			// Replaces the stored reference, so customDismissDialog closes only the most recently
			// shown dialog.
			progressDialog = Util.progress(this, msg);
		}
	}

	@Click
	void msg_set(View v) {
		RemindMessageActivity_.intent(mContext).start();
	}

	@Click
	void logout(View v) {
		new AlertDialog.Builder(this).setMessage("您确定要残忍的离开吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The logout request is posted before the app state is disposed. Its reply is
				// ignored.
				nm.cancelAll();
				ac.finalHttp.post(URL.LOGOUT, getAjaxParams(), new JsonHttpResponseHandler());
				((AppClass) getApplicationContext()).dispose();
				// Pops the activities held by the app's activity manager before the login screen
				// is started.
				AM.getActivityManager().popAllActivity();
				LoginActivity_.intent(mContext).start();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

}
