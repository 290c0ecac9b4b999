/*
 * Sets up the welcome screen. It resets the timed-use allowance, turns an expired one-year unlock
 * into the expired state, and copies the bundled point database to external storage once the
 * screen is up. Its four buttons open the map, the settings screen or the unlock screen, or show
 * an about dialog. Lock data lives in the "jlt_user_info" preferences, reached through
 * ReadSharedPreferences and WriteSharedPreferences; other screens and the tests use the same keys.
 * A launch carrying FLAG_ACTIVITY_CLEAR_TOP finishes before any of this runs.
 */
package bmp.meridian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

/**
 * 欢迎页：安装穴位数据库、开始限时模式计时、检查一年解锁是否到期，并进入各功能页面。
 * 其他页面以FLAG_ACTIVITY_CLEAR_TOP回到此页时结束应用。
 */
public class BodyMeridianPointActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only inside initDatabase, so it stays null until the posted copy has run.
	 */
	String DATABASE_PATH; // 数据库路径
	String DATABASE_FILENAME; // 数据库名称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏显示

		// 退出程序或限时时间已到
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// The flag is checked before setContentView. A closing launch therefore builds no
			// layout, keeps the stored allowance and leaves the lock state untouched.
			finish();
			return;
		}
		setContentView(R.layout.wellcome);

		// 每次启动给予1分钟的限时使用时间
		WriteSharedPreferences("LockTimeLeft", "60");

		// 一年解锁到期后改为已失效
		Time t = new Time(TimeZone.getDefault().getID());
		t.setToNow();
		// Builds a yyyyMMdd stamp so that plain string order matches date order. Time.month counts
		// from 0, hence the +1: month index 2 with day 5 becomes "0305".
		String today = Integer.toString(t.year) + String.format("%02d", t.month + 1)
				+ String.format("%02d", t.monthDay);
		// Missing keys read as "", and any eight-digit stamp sorts after "", so state "2" with no
		// stored invalidDate expires too. Today sorts after "19000101", so that state becomes "3";
		// "99991231" sorts after today, so that state stays "2".
		if (ReadSharedPreferences("LockState").equals("2")
				&& today.compareTo(ReadSharedPreferences("invalidDate")) > 0) {
			WriteSharedPreferences("LockState", "3");
		}

		findViewById(R.id.enter).setOnClickListener(this);
		findViewById(R.id.configSet).setOnClickListener(this);
		findViewById(R.id.lockMark).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);

		// 显示进度条，界面显示后复制数据库
		final View initPB = findViewById(R.id.initPB);
		initPB.setVisibility(View.VISIBLE);
		// The runnable runs on the main thread, so the bar is hidden only after initDatabase
		// returns, whether the copy succeeded, failed or was skipped.
		initPB.post(new Runnable() {
			public void run() {
				initDatabase();
				initPB.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each button id picks its target screen. Any other id, the about button included, shows the
	 * dialog and returns before the still-empty intent would be started.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.enter:
			intent.setClass(this, Touch.class);
			break;
		case R.id.configSet:
			intent.setClass(this, Config.class);
			break;
		case R.id.lockMark:
			intent.setClass(this, LockState.class);
			// LockState exposes this value as its timeEnd field.
			intent.putExtra("timeEnd", "No");
			break;
		default:
			aboutDialog();
			return;
		}
		startActivity(intent);
	}

	// 数据库不存在时从raw资源复制，已有数据库保留用户的收藏
	void initDatabase() {
		// The path is rebuilt on every call. P_list and the tests open the same file under
		// external storage.
		DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data";
		DATABASE_FILENAME = "test.db";
		File db = new File(DATABASE_PATH + "/" + DATABASE_FILENAME);
		// Existence alone decides: any file already there, even one that is not a database, is
		// kept as it is.
		if (db.exists()) {
			return;
		}
		new File(DATABASE_PATH).mkdirs();
		try {
			InputStream is = getResources().openRawResource(R.raw.test);
			FileOutputStream fos = new FileOutputStream(db);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the raw resource, which stops the copy.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			Log.i("BodyMeridianPoint", "数据库初始化完成");
		} catch (IOException e) {
			// Removing a partial copy lets the next launch retry, because a leftover file would
			// pass the exists check above.
			db.delete();
			Toast.makeText(this, "数据库初始化失败！", Toast.LENGTH_SHORT).show();
		}
	}

	// 关于对话窗
	protected void aboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.about) + "\n"
				+ getString(R.string.version) + "\n博客："
				+ getString(R.string.blog));
		builder.setTitle("关于经络速查");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public String ReadSharedPreferences(String type) {
		// Missing keys come back as "", which the callers compare against.
		return getSharedPreferences("jlt_user_info", MODE_PRIVATE).getString(type, "");
	}

	void WriteSharedPreferences(String type, String info) {
		SharedPreferences.Editor sharedata = getSharedPreferences("jlt_user_info",
				MODE_PRIVATE).edit();
		sharedata.putString(type, info);
		// commit writes synchronously, so a read straight after, in this screen or another, sees
		// the new value.
		sharedata.commit();
	}
}
