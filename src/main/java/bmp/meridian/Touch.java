/*
 * Shows a body map image that the user can pan and zoom, and draws points, loaded from a read-only
 * SQLite database on external storage, as dot and label views in an overlay FrameLayout. onCreate
 * sets up the layout and, unless the stored lock state is "1" or "2", starts a once-a-second
 * countdown. It then calls initTouch, which reads preferences, applies a 1.2 starting scale and
 * loads the points through getPointXY. Touch gestures, zoom buttons, the dropdown, dialogs and
 * menu items all change the shared matrix/savedMatrix pair and then redraw through pointNote.
 * checkPosition fills the shared bkState field, so it has to run before anything that reads
 * bkState: checkVisable, markPoint, aimAt and findPoint. timerPoint keeps polling until the image
 * has been laid out and then draws once.
 */
package bmp.meridian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.weibo.sdk.android.api.ActivityInvokeAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
public class Touch extends Activity implements OnClickListener,
		OnMenuItemClickListener {

	// Keys read from the "jlt_user_info" preference file. A missing key reads back as "", which
	// initTouch turns into its fallback settings.
	private static final String CONFIG_SOUND = "SoundState";
	private static final String CONFIG_SCREEN = "ScreenKeepOn";
	private static final String CONFIG_FONT = "FontType";
	private static final String CONFIG_MARK = "MarkOn";

	// 触摸模式
	private static final int NONE = 0;
	// POINT means a finger is down but has not yet moved 5 px. The multi-touch listener turns
	// POINT into DRAG on movement, or into ZOOM when a second finger lands.
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int POINT = 3;

	// Parallel arrays indexed first by database row pi, then by coordinate pair i within that row.
	// count[pi] tells how many pairs the row has, so it is the bound for the inner index.
	public class PointXY {
		String[] pName;
		String[] pClass;
		float[][] pointX;
		float[][] pointY;
		/**
		 * visable and mark hold per-pair flags. Pairs that were skipped as 0,0 keep null here
		 * until pointNote sets every pair to true or false.
		 */
		Boolean[][] visable;
		Boolean[][] mark;
		/**
		 * Screen-pixel rectangle of each pair's label, filled in by checkVisable and compared in
		 * markPoint to keep labels from overlapping.
		 */
		float[][] mark_left, mark_top, mark_right, mark_bottom;
		int[] count;
		/**
		 * 0, 1 or 2, chosen in getPointXY from the class name; markPoint uses it to pick the dot
		 * drawable.
		 */
		int[] pType;
	}

	// Result of findPoint: the nearest pair in normalised units, the row's name and the index of
	// the pair within the row.
	class Find {
		float x, y;
		String name;
		int count;

	}

	// Screen-pixel bounds of the scaled and translated background image, recomputed from its
	// matrix by checkPosition and sideCheck.
	class ImageState {
		float left;
		float top;
		float right;
		float bottom;
	}

	String DATABASE_FILENAME;
	String DATABASE_PATH;
	SQLiteDatabase testDatabase;
	// Replaced as a whole by each getPointXY call; pointNote and findPoint read it, so they need a
	// successful load first.
	public PointXY currentPoint;
	// Names and classes of rows whose mark column is '1', filled by getCollection and listed by
	// collectDialog at the same index.
	CharSequence collectPoint[];
	CharSequence collectClass[];
	// Intrinsic width and height of the background drawable. A displayed size divided by these
	// gives the current scale.
	float sx;
	float sy;
	// Half the screen size in pixels. Doubled, it gives the screen width and height used as the
	// drawing area.
	float centerX;
	float centerY;
	// Lock states, stored in preferences as the strings "0" to "3" under "LockState".
	final int Locked = 0;
	final int Unlock = 1;
	final int TimeLockValid = 2;
	final int TimeLockInvalid = 3;
	// Set to true by lockDialog. Once it is true, every lockCheck call sends the user back to
	// BodyMeridianPointActivity.
	Boolean timeEnd = false;
	Timer timerLock;
	TimerTask taskLock;
	int lockState = Locked;
	// Seconds left in the countdown. It is decremented once per tick and written back to
	// "LockTimeLeft" on each tick.
	int lockTimeLeft;
	TextView lockLeftTextView;
	// Raw database coordinates are multiplied by 1000 and divided by these, so 6974 on x and 5221
	// on y both map to 1000.
	final float markX = (float) 6974.0;
	final float markY = (float) 5221.0;
	Bitmap saveBmp;
	ImageState bkState;
	// Number of back presses within the current 3-second window; a second press finishes the
	// activity.
	int cancel = 0;
	Timer timerInit;
	TimerTask taskInit;
	Boolean screenON = false;
	PowerManager powerManager = null;
	WakeLock wakeLock = null;
	// 0, 1 or 2. It selects both the label text size and the label box size, which must stay in
	// step.
	int fontType = 1;
	// 0 plays a sound, 1 vibrates and 2 gives no feedback when aimAt moves the map.
	int soundType = 1;
	private SoundPool sp = null;
	private HashMap<Integer, Integer> spMap = null;
	float[] aimX;
	float[] aimY;
	// Name of the class currently shown. The string R.string.jlName_000 stands for the unfiltered
	// view.
	String class_type = null;
	// Whether markPoint adds text labels next to the dots.
	Boolean markState = false;
	int androidVersion = 4;
	AutoCompleteTextView select_point;
	private int mode = NONE;
	// Every change copies savedMatrix into matrix, post-applies a step, sets the result on the
	// image and copies it back. This keeps savedMatrix equal to what is on screen between events.
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	// Grows on every creatMenu call, so ids never repeat across calls. Items are found by title,
	// not by id.
	private int menuItemId = 1;

	// Adds six items to group 1 with consecutive ids. Starting from 1, home gets id 2 and save
	// gets 6. exit gets id 7 and order 8, because menuItemId++ in the id argument is read before
	// the order argument; the counter ends at 8.
	void creatMenu(Menu menu) {
		menuItemId++;
		// 第一组
		// 添加菜单项，菜单项组别, 菜单项ID, 排序, 标题
		MenuItem home = menu.add(1, menuItemId, menuItemId, "返回");
		home.setIcon(R.drawable.home);
		menuItemId++;
		MenuItem help = menu.add(1, menuItemId, menuItemId, "帮助");
		help.setIcon(R.drawable.help);
		menuItemId++;
		MenuItem weibo = menu.add(1, menuItemId, menuItemId, "微博交流");
		weibo.setIcon(R.drawable.mail);
		menuItemId++;
		MenuItem mark;
		// The title reflects markState at the moment the menu is built. onMenuItemSelected swaps
		// it on every toggle.
		if (markState) {
			mark = menu.add(1, menuItemId, menuItemId, "取消标注");
		} else {
			mark = menu.add(1, menuItemId, menuItemId, "标注穴位");
		}
		mark.setIcon(R.drawable.pencil);
		menuItemId++;
		MenuItem save = menu.add(1, menuItemId, menuItemId, "快照分享");
		save.setIcon(R.drawable.weibo48);
		menuItemId++;
		MenuItem exit = menu.add(1, menuItemId++, menuItemId, "退出");
		exit.setIcon(R.drawable.exit);
		home.setOnMenuItemClickListener(this);
		weibo.setOnMenuItemClickListener(this);
		help.setOnMenuItemClickListener(this);
		mark.setOnMenuItemClickListener(this);
		save.setOnMenuItemClickListener(this);
		exit.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The super call returns true, so the menu is shown.
		creatMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning the super result keeps the default display decision.
		Log.d("onPrepareOptionsMenu", "true");
		// 返回false将不会显示该菜单
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		Log.d("onContextMenuClosed", "true");
		super.onContextMenuClosed(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Log.d("onMenuOpened", "true");
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.d("onOptionsMenuClosed", "true");
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		Log.d("onMenuItemSelected:itemId=", String.valueOf(item.getItemId()));
		// The scale is measured before any action, so the mark toggles redraw at the current zoom.
		float abScale = checkPosition();
		if ("微博交流".equals(item.getTitle())) {
			mailAction();
		} else if ("快照分享".equals(item.getTitle())) {
			try {
				saveAction();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(Touch.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
			}
		} else if ("返回".equals(item.getTitle())) {
			homeAction();
		} else if ("取消标注".equals(item.getTitle())) {
			markState = false;
			item.setTitle("标注穴位");
			// Redraws over the whole screen minus a 5 px border on the right and bottom, with the
			// new label setting.
			pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
					(centerY * 2 - 5), markState, abScale);
		} else if ("标注穴位".equals(item.getTitle())) {
			markState = true;
			item.setTitle("取消标注");
			pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
					(centerY * 2 - 5), markState, abScale);
		} else if ("帮助".equals(item.getTitle())) {
			Intent intent = new Intent();
			intent.setClass(this, Help.class);
			this.startActivity(intent);
		} else if ("退出".equals(item.getTitle())) {
			exitAction();
		}

		// Returns false whatever the action was.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("onOptionsItemSelected:itemid=", String.valueOf(item.getItemId()));
		return true;
	}

	void aboutAction() {
		aboutDialog();
	}

	void homeAction() {
		this.finish();
	}

	void saveAction() throws IOException {
		View touchLayout = findViewById(R.id.touchLayout);
		// Controls are hidden and the mark layout and near-opaque alpha are set before the decor
		// view is captured. This way the snapshot shows only the map and mark, and everything is
		// restored after saving, also when saving fails.
		touchLayout.setVisibility(View.INVISIBLE);
		View toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(View.INVISIBLE);
		ImageView bk = (ImageView) findViewById(R.id.img_back);
		LinearLayout markLayout = (LinearLayout) findViewById(R.id.markLayout);
		markLayout.setVisibility(View.VISIBLE);
		bk.setAlpha(240);

		View view = getWindow().getDecorView();

		if (!view.isDrawingCacheEnabled()) {
			view.setDrawingCacheEnabled(true);
		}
		// getDrawingCache gives the bitmap of the whole window as currently drawn. It is taken
		// after the visibility and alpha changes above.
		saveBmp = view.getDrawingCache();
		Time time = new Time(TimeZone.getDefault().getID());
		time.setToNow();
		// Builds "MP" followed by the year, then month, day, hour, minute and second, each as two
		// digits. Time.month counts from 0, hence the +1.
		String fName = "MP" + Integer.toString(time.year)
				+ String.format("%02d", time.month + 1)
				+ String.format("%02d", time.monthDay)
				+ String.format("%02d", time.hour)
				+ String.format("%02d", time.minute)
				+ String.format("%02d", time.second);
		Log.i("TouchSavePic", "StartSave:" + fName);
		// Any IOException from saveMyBitmap propagates to the caller, which shows a toast, after
		// the finally block has restored the views.
		try {
			saveMyBitmap(fName);
		} finally {
			toolbar.setVisibility(View.VISIBLE);
			touchLayout.setVisibility(View.VISIBLE);
			markLayout.setVisibility(View.INVISIBLE);
			bk.setAlpha(255);
		}

		// Only reached when the save succeeded. The share screen then gets the bare file name,
		// without the ".png" extension.
		saveBmp = null;

		Intent intent = new Intent();
		intent.setClass(this, ShareActivity.class);
		intent.putExtra("pInfo", "经络快照由[中医经络速查]生成。\n");
		intent.putExtra("picInfo", fName);
		startActivity(intent);
	}

	@SuppressLint("SdCardPath")
	public void saveMyBitmap(String bitName) throws IOException {

		String basePath = "/sdcard/609";
		File base = new File(basePath);
		if (!base.exists()) {
			base.mkdir();
		}
		File f = new File(basePath + "/" + bitName + ".png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// PNG is lossless, so the quality argument 100 has no effect on the output.
		saveBmp.compress(CompressFormat.PNG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
			Toast.makeText(Touch.this, "保存" + basePath + "/" + bitName,
					Toast.LENGTH_SHORT).show();
			Log.i("TouchSavePic", "SaveOK:" + bitName);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("TouchSavePic", "SaveFail:" + bitName);
		}
	}

	void mailAction() {
		// Tries to open a user profile through the Weibo SDK. Any exception, such as no matching
		// client, falls back to an email chooser addressed to R.string.email.
		try {
			ActivityInvokeAPI.openUserInfoByUid(this, "1000000000");
		} catch (Exception e) {
			Toast.makeText(Touch.this, "没有匹配的新浪微博客户端。", Toast.LENGTH_SHORT)
					.show();

			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			// 设置邮件格式
			email.setType("plain/text");
			// 设置邮件默认地址
			String[] emailReciver = { getString(R.string.email) };
			String emailSubject = "【经络速查软件】反馈建议";
			String emailBody = "";
			// 设置邮件默认标题
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			// 设置要默认发送的内容
			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			// 调用系统的邮件系统
			startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
		}
	}

	void exitAction() {
		exitDialog();
	}

	// 关于对话窗
	protected void aboutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.about) + "\n"
				+ getString(R.string.version) + "\n博客："
				+ getString(R.string.blog));
		builder.setTitle("关于经络速查");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("返回",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	// 收藏穴位选择界面
	protected void collectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("穴位收藏列表");
		builder.setIcon(R.drawable.icon);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String tmp = collectPoint[which].toString();
				select_point.setText(tmp);
				select_point.startAnimation(anmPointInput);
				select_point.setTextColor(Color.RED);
				// In the unfiltered view every row is loaded, so the class is kept and only the
				// move happens.
				if (!class_type.equals(getString(R.string.jlName_000))) {
					class_type = collectClass[which].toString();
					changeView(class_type);
					getPointXY(class_type);
				}
				moveToPoint(tmp);
				float abScale = checkPosition();
				pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
						(centerY * 2 - 5), markState, abScale);
			}
		};
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setItems(collectPoint, listener);
		builder.create().show();

	}

	// 退出确认对话窗
	protected void exitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定退出经络速查吗?");
		builder.setTitle("退出程序确认");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent in = new Intent();
						in.setClass(Touch.this, BodyMeridianPointActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	// 限时模式退出对话窗
	protected void lockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("限时时间已到，应用将退出，更好体验请解锁本应用。\n支持中医软件、开启健康生活！");
		builder.setTitle("退出经络速查");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent in = new Intent();
						in.setClass(Touch.this, BodyMeridianPointActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// 重写手机按键事件
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true for back consumes the key, so the dialog cannot be dismissed with
				// it; other keys keep their default handling.
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("LockDialog", "KEYCODE_BACK");
					ret = true;
				}
				return ret;
			}
		});
		timeEnd = true;
		builder.create().show();

	}

	// Counts rows whose mark column is '1' and, when there are any, fills collectPoint and
	// collectClass in cursor order. It returns 0, leaving both arrays as they were, when the query
	// throws or returns no rows.
	Integer getCollection() {
		Integer ret = 0;
		// openDatabase reads these two fields, so each caller sets them before opening.
		DATABASE_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data";
		DATABASE_FILENAME = "test.db";
		testDatabase = openDatabase();
		Cursor pListcursor = null;
		try {
			pListcursor = testDatabase
					.rawQuery(
							"select _id, name , class from data where mark in ('1')",
							null);
		} catch (Exception e) {
			if (testDatabase != null) {
				testDatabase.close();
			}
			return ret;
		}
		if (pListcursor == null || pListcursor.getCount() == 0) {
			pListcursor.close();
			testDatabase.close();
			return ret;
		}

		try {
			pListcursor.moveToFirst();
			int l = pListcursor.getCount();
			String tmp1;
			collectPoint = new String[l];
			collectClass = new String[l];
			for (int pi = 0; pi < l; pi++) {

				tmp1 = pListcursor.getString(1);
				collectPoint[pi] = tmp1;
				tmp1 = pListcursor.getString(2);
				collectClass[pi] = tmp1;
				pListcursor.moveToNext();
			}
			pListcursor.close();
			testDatabase.close();
			return l;
		} catch (Exception e) {
		}
		return ret;
	}

	// Loads every pair of the chosen class, or of every row when cName is "全部经络", into a new
	// currentPoint and fills the dropdown with the row names. An exception while parsing shows the
	// failing row index. Rows after it keep count 0, so they are skipped by later loops.
	Boolean getPointXY(String cName) {
		Boolean ret = false;
		int n = 0;
		DATABASE_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data";
		DATABASE_FILENAME = "test.db";
		testDatabase = openDatabase();
		Cursor pListcursor = null;
		try {
			// A null database from openDatabase makes rawQuery throw here, which is caught below.
			if (cName.equals("全部经络")) {
				pListcursor = testDatabase.rawQuery(
						"select _id, name , class, point_xy from data", null);
			} else {
				pListcursor = testDatabase
						.rawQuery(
								"select _id, name , class, point_xy from data where class in (?)",
								new String[] { cName });
			}
		} catch (Exception e) {
			Toast.makeText(Touch.this, "ERR:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			if (testDatabase != null) {
				testDatabase.close(); // 关闭数据库
			}
			return ret;
		}
		if (pListcursor == null || pListcursor.getCount() == 0) {
			pListcursor.close();
			testDatabase.close();
			return ret;
		}
		try {
			pListcursor.moveToFirst();
			int l = pListcursor.getCount();

			String tmp;
			currentPoint = new PointXY();

			currentPoint.pName = new String[l];
			currentPoint.pClass = new String[l];
			currentPoint.pointX = new float[l][];
			currentPoint.pointY = new float[l][];
			currentPoint.visable = new Boolean[l][];
			currentPoint.mark = new Boolean[l][];
			currentPoint.count = new int[l];
			currentPoint.pType = new int[l];

			currentPoint.mark_left = new float[l][];
			currentPoint.mark_top = new float[l][];
			currentPoint.mark_right = new float[l][];
			currentPoint.mark_bottom = new float[l][];

			for (int pi = 0; pi < l; pi++) {
				n = pi;
				tmp = pListcursor.getString(1);
				currentPoint.pName[pi] = tmp;
				tmp = pListcursor.getString(2);
				currentPoint.pClass[pi] = tmp;

				// Rows of these seven classes get type 0 and the next seven get type 1. "经外穴" gets
				// 2, and any other class keeps the array default of 0.
				if (tmp.equals("手少阴心经") || tmp.equals("手厥阴心包经")
						|| tmp.equals("手太阴肺经") || tmp.equals("足少阴肾经")
						|| tmp.equals("足厥阴肝经") || tmp.equals("足太阴脾经")
						|| tmp.equals("任脉")) {
					currentPoint.pType[pi] = 0;
				} else if (tmp.equals("手少阳三焦经") || tmp.equals("手阳明大肠经")
						|| tmp.equals("手太阳小肠经") || tmp.equals("足少阳胆经")
						|| tmp.equals("足阳明胃经") || tmp.equals("足太阳膀胱经")
						|| tmp.equals("督脉")) {
					currentPoint.pType[pi] = 1;
				} else if (tmp.equals("经外穴")) {
					currentPoint.pType[pi] = 2;
				}

				// point_xy holds whitespace-separated numbers read as x,y pairs. Tokens are
				// counted first to size the arrays, so an odd last token is dropped by the
				// halving.
				tmp = pListcursor.getString(3);
				if (tmp != null) {
					StringTokenizer stt = new StringTokenizer(tmp);
					int pn = 0;
					while (stt.hasMoreTokens()) {
						stt.nextToken();
						pn++;
					}
					pn = pn / 2;
					currentPoint.count[pi] = pn;
					currentPoint.pointX[pi] = new float[pn];
					currentPoint.pointY[pi] = new float[pn];

					currentPoint.mark_top[pi] = new float[pn];
					currentPoint.mark_bottom[pi] = new float[pn];
					currentPoint.mark_left[pi] = new float[pn];
					currentPoint.mark_right[pi] = new float[pn];

					currentPoint.visable[pi] = new Boolean[pn];
					currentPoint.mark[pi] = new Boolean[pn];
					stt = new StringTokenizer(pListcursor.getString(3));
					for (int i = 0; i < pn; i++) {
						float x = Float.parseFloat((stt.nextToken()));
						float y = Float.parseFloat((stt.nextToken()));
						// A pair whose x + y is 0 is treated as absent and keeps 0,0. Example:
						// "3487 2610.5 0 0" gives 2 pairs; the first becomes 3487*1000/6974 = 500
						// and 2610.5*1000/5221 = 500, and the second stays 0,0.
						if (x + y != 0) {
							currentPoint.pointX[pi][i] = x * (float) 1000.0
									/ markX;
							currentPoint.pointY[pi][i] = y * (float) 1000.0
									/ markY;
							currentPoint.visable[pi][i] = true;
							currentPoint.mark[pi][i] = false;
						}
					}
				}
				pListcursor.moveToNext();
			}
		} catch (Exception e) {
			Toast.makeText(Touch.this, "ERR:" + Integer.toString(n),
					Toast.LENGTH_SHORT).show();
		}
		// Draws the new points once the image can be measured. A later timerPoint call restarts
		// the polling.
		timerPoint(100);
		pListcursor.close();
		testDatabase.close();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				currentPoint.pName);
		select_point.setAdapter(adapter);
		// Reports true even when a row failed to parse, since that exception is caught above.
		ret = true;

		return ret;
	}

	Handler handlerMove;
	TimerTask taskMove;
	Timer timerMove;

	// Cancels any earlier poll, then posts message 1 every ms milliseconds from a Timer thread.
	// The Handler is created on the calling thread, which is the UI thread in every call here, so
	// its handleMessage runs there and can touch views.
	void timerPoint(int ms) {
		if (taskMove != null) {
			taskMove.cancel();
			taskMove = null;
		}
		if (timerMove != null) {
			timerMove.cancel();
			timerMove.purge();
			timerMove = null;
		}
		timerMove = new Timer();

		handlerMove = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					float abScale = checkPosition();
					// -1 means the image matrix is not ready yet. Polling continues until a draw
					// happens, and then the timer cancels itself.
					if (abScale != -1) {
						// A scale of 0 is replaced by 1.2, the starting scale set in initTouch.
						if (abScale == (float) 0.0) {
							abScale = (float) 1.2;
						}
						pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
								(centerY * 2 - 5), markState, abScale);
						if (taskMove != null) {
							taskMove.cancel();
							taskMove = null;
						}
						if (timerMove != null) {
							timerMove.cancel();
							timerMove.purge();
							timerMove = null;
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		taskMove = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerMove.sendMessage(message);
			}
		};

		timerMove.schedule(taskMove, ms, ms);

	}

	FrameLayout pNoteLayout;

	// Redraws the overlay for the screen rectangle given. The first pass decides visibility and
	// label boxes for every pair, and the second pass draws. The passes are separate because
	// markPoint checks overlaps against every visible box, so all boxes must exist before the
	// first label is placed.
	void pointNote(float top_x, float top_y, float bottom_x, float bottom_y,
			Boolean mark, float abScale) {

		pNoteLayout = (FrameLayout) findViewById(R.id.pNoteLayout);
		// The overlay is cleared only when it holds more than one child.
		if (pNoteLayout.getChildCount() > 1) {
			pNoteLayout.removeAllViews();
		}

		// Refreshes bkState, which checkVisable and markPoint read. The scale used for drawing is
		// the abScale argument, not this return value.
		checkPosition();

		for (int pi = 0; pi < currentPoint.pName.length; pi++) {
			for (int i = 0; i < currentPoint.count[pi]; i++) {
				if (currentPoint.pointX[pi] != null) {
					if (checkVisable(currentPoint.pName[pi],
							currentPoint.pointX[pi][i],
							currentPoint.pointY[pi][i], top_x, top_y, bottom_x,
							bottom_y, pi, i, abScale)) {
						// Every mark flag is cleared here, so labels placed by a previous draw do
						// not block labels in this one.
						currentPoint.visable[pi][i] = true;
						currentPoint.mark[pi][i] = false;
					} else {
						currentPoint.visable[pi][i] = false;
						currentPoint.mark[pi][i] = false;
					}

				}
			}
		}
		for (int pi = 0; pi < currentPoint.pName.length; pi++) {
			for (int i = 0; i < currentPoint.count[pi]; i++) {
				if (currentPoint.visable[pi][i]) {
					markPoint(currentPoint.pName[pi], pi, i,
							currentPoint.pointX[pi][i],
							currentPoint.pointY[pi][i], 1,
							currentPoint.pType[pi], abScale, mark);
				}
			}
		}
	}

	// Reads the scale from values[0] and the translation from values[2] and values[5] of the image
	// matrix, and stores the image's screen bounds in bkState. The y scale is taken from values[0]
	// too, so this holds only for uniform scaling. Returns displayed height divided by sy: with sy
	// 1000, top -200 and bottom 1000, that is 1.2.
	float checkPosition() {

		ImageView img_bl = (ImageView) findViewById(R.id.img_back);
		Matrix mx = img_bl.getImageMatrix();
		Drawable mDrawable = img_bl.getDrawable();
		Rect mRect = mDrawable.getBounds();
		float[] values = new float[9];
		mx.getValues(values);
		bkState = new ImageState();
		bkState.left = values[2];
		bkState.top = values[5];
		bkState.right = values[2] + mRect.width() * values[0];
		bkState.bottom = values[5] + mRect.height() * values[0];
		// A bottom of exactly 0 is taken as "not laid out yet" and reported as -1.
		if (bkState.bottom == 0)
			return -1;
		float abScale = (bkState.bottom - bkState.top) / sy;
		return abScale;
	}

	// Refreshes bkState like checkPosition and returns false when the image has moved so far that
	// less than 10 px of it stays on screen on some side. Example: on a 480 px wide screen, a left
	// edge at 475 leaves 5 px, so it returns false.
	Boolean sideCheck() {

		ImageView img_bl = (ImageView) findViewById(R.id.img_back);
		Matrix mx = img_bl.getImageMatrix();
		Drawable mDrawable = img_bl.getDrawable();
		Rect mRect = mDrawable.getBounds();
		float[] values = new float[9];
		mx.getValues(values);
		bkState = new ImageState();
		bkState.left = values[2];
		bkState.top = values[5];
		bkState.right = values[2] + mRect.width() * values[0];
		bkState.bottom = values[5] + mRect.height() * values[0];
		if (centerX * 2 - bkState.left < 10)
			return false;
		if (centerY * 2 - bkState.top < 10)
			return false;
		if (bkState.right < 10)
			return false;
		if (bkState.bottom < 10)
			return false;
		return true;

	}

	// 标注穴位
	void markPoint(String pName, int id, int count, float pX, float pY,
			int state, int type, float scale, Boolean mark) {

		try {
			if (state == 1 && pX + pY != 0) {
				TextView pointView = new TextView(Touch.this);
				ImageView pointImg = new ImageView(Touch.this);

				switch (type) {
				case 0:
					pointImg.setImageResource(R.drawable.point_yin);
					break;
				case 1:
					pointImg.setImageResource(R.drawable.point_yang);
					break;
				case 2:
					pointImg.setImageResource(R.drawable.point_other);
					break;
				}
				pNoteLayout.addView(pointImg);

				// Converts normalised units to screen pixels: with pX 500, sx 800, scale 1.2 and
				// left -100, that gives 500/1000*960 - 100 = 380.
				int mark_x = Math.round(pX / 1000.0f * (sx * scale) + bkState.left);
				int mark_y = Math.round(pY / 1000.0f * (sy * scale) + bkState.top);

				int pSize;
				// A screen wider than 320 px (centerX above 160) gets a 3 px dot offset, smaller
				// screens 2 px.
				if (centerX > 160) {
					pSize = 3;
				} else {
					pSize = 2;
				}

				int padX = mark_x - pSize;
				int padY = mark_y - pSize;
				// The padding places the image at mark_x - pSize, mark_y - pSize on the
				// full-screen overlay. The right and bottom padding take up the rest of the
				// screen.
				pointImg.setPadding(padX, padY,
						Math.round((centerX * 2 - mark_x - pSize)),
						Math.round((centerY * 2 - mark_y - pSize)));

				if (mark) {

					Boolean set = true;
					// The label is kept only if its box overlaps no box of another visible pair
					// that is already labelled in this pass.
					for (int ci = 0, ct = currentPoint.pName.length; ci < ct; ci++) {
						for (int j = 0; j < currentPoint.count[ci]; j++) {
							if (currentPoint.visable[ci][j]) {
								if (ci == id && j == count) {
									continue;
								}
								float l = currentPoint.mark_left[ci][j];
								float t = currentPoint.mark_top[ci][j];
								float r = currentPoint.mark_right[ci][j];
								float b = currentPoint.mark_bottom[ci][j];

								float ll = currentPoint.mark_left[id][count];
								float tt = currentPoint.mark_top[id][count];
								float rr = currentPoint.mark_right[id][count];
								float bb = currentPoint.mark_bottom[id][count];

								// 与已标注的名称重叠时不再标注
								if (r > ll && l < rr && t < bb && b > tt && currentPoint.mark[ci][j]) {
									set = false;
									break;
								}
							}
						}
					}

					if (set) {
						currentPoint.mark[id][count] = true;
						pointView.setText(pName);
						// The offsets and text sizes match the box sizes set in checkVisable for
						// the same fontType.
						switch (fontType) {
						case 0:
							pointView.setPadding(mark_x + 3, mark_y - 8, 0, 0);
							pointView.setTextSize(8);
							break;
						case 1:
							pointView
									.setPadding(mark_x + 3, mark_y - 10, 0, 0);
							pointView.setTextSize(10);
							break;
						case 2:
							pointView
									.setPadding(mark_x + 3, mark_y - 12, 0, 0);
							pointView.setTextSize(12);
							break;
						}
						pointView.setTextColor(Color.BLUE);

						pNoteLayout.addView(pointView);
					} else {
						currentPoint.mark[id][count] = false;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.w("Memory", "Mark:createBitmapByScale " + "OutOfMemoryError.",
					e);

		}
	}

	// Converts the screen rectangle into normalised units with the inverse of markPoint's mapping
	// and tests the pair against it. The inequalities are strict, so a pair exactly on an edge is
	// not visible. For a visible pair it also stores the label box in screen pixels.
	Boolean checkVisable(String pName, float pX, float pY, float top_x,
			float top_y, float bottom_x, float bottom_y, int id, int count,
			float scale) {

		float topLeft_x = (top_x - bkState.left) / (sx * scale) * 1000;
		float topLeft_y = (top_y - bkState.top) / (sy * scale) * 1000;
		float bottomRight_x = (bottom_x - bkState.left) / (sx * scale) * 1000;
		float bottomRight_y = (bottom_y - bkState.top) / (sy * scale) * 1000;
		if (pX > topLeft_x && pX < bottomRight_x && pY > topLeft_y
				&& pY < bottomRight_y) {

			int mark_x = Math.round(pX / 1000.0f * (sx * scale) + bkState.left);
			int mark_y = Math.round(pY / 1000.0f * (sy * scale) + bkState.top);
			switch (fontType) {
			case 0:
				// The width grows with the number of characters in the name. Example: fontType 1,
				// a two-character name and mark_x 380 give left 383 and right 380 + 5 + 32 = 417,
				// with top and bottom 11 px above and 4 px below mark_y.
				currentPoint.mark_right[id][count] = mark_x + 5
						+ currentPoint.pName[id].length() * 14;
				currentPoint.mark_left[id][count] = mark_x + 3;
				currentPoint.mark_top[id][count] = mark_y - 10;
				currentPoint.mark_bottom[id][count] = mark_y + 2;
				break;
			case 1:
				currentPoint.mark_right[id][count] = mark_x + 5
						+ currentPoint.pName[id].length() * 16;
				currentPoint.mark_left[id][count] = mark_x + 3;
				currentPoint.mark_top[id][count] = mark_y - 11;
				currentPoint.mark_bottom[id][count] = mark_y + 4;
				break;
			case 2:
				currentPoint.mark_right[id][count] = mark_x + 5
						+ currentPoint.pName[id].length() * 18;
				currentPoint.mark_left[id][count] = mark_x + 3;
				currentPoint.mark_top[id][count] = mark_y - 12;
				currentPoint.mark_bottom[id][count] = mark_y + 6;
				break;
			}

			return true;
		}
		return false;
	}

	// Looks up the name, parses its first row's point_xy the same way as getPointXY, and centres
	// the map on the first pair. It returns false and shows a toast when the name has no row,
	// since getString then throws, or when the image cannot be measured. A null point_xy returns
	// true without moving.
	Boolean moveToPoint(String pName) {
		DATABASE_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data";
		DATABASE_FILENAME = "test.db";
		try {
			testDatabase = openDatabase();
			Cursor pCursor = testDatabase.rawQuery(
					"select _id, point_xy from data where name in (?)",
					new String[] { pName });
			pCursor.moveToFirst();
			String tmp;
			int pn = 0;
			tmp = pCursor.getString(1);
			if (tmp != null) {
				StringTokenizer stt = new StringTokenizer(tmp);
				while (stt.hasMoreTokens()) {
					stt.nextToken();
					pn++;
				}
				if (pn > 0) {
					tmp = pCursor.getString(1);
					pn = pn / 2;
					aimX = new float[pn];
					aimY = new float[pn];
					stt = new StringTokenizer(tmp);
					for (int i = 0; i < pn; i++) {
						float x = Float.parseFloat((stt.nextToken()));
						float y = Float.parseFloat((stt.nextToken()));
						if (x + y != 0) {
							aimX[i] = x * (float) 1000.0 / markX;
							aimY[i] = y * (float) 1000.0 / markY;

						}
					}
					float abScale = checkPosition();
					// checkPosition returns -1 when the image has not been laid out; a scale of 0
					// is replaced by the starting 1.2 below.
					if (abScale == -1 || abScale == -2) {
						Toast.makeText(Touch.this, "穴位坐标定位异常！",
								Toast.LENGTH_SHORT).show();
						pCursor.close();
						testDatabase.close();
						return false;
					}
					if (abScale == (float) 0.0) {
						abScale = (float) 1.2;
					}
					// Only the first pair is targeted, even when a name has several.
					aimAt(aimX[0], aimY[0], abScale);
				}
			}
			pCursor.close();
			testDatabase.close();
		} catch (Exception e) {
			Toast.makeText(Touch.this, "ERR:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			if (testDatabase != null) {
				testDatabase.close();
			}
			return false;
		}
		return true;
	}

	// Needs bkState from a recent checkPosition call. It computes where the normalised point is on
	// screen and translates the matrix so that point lands at the screen centre. Example: a point
	// at x 380 on a 480 px screen (centerX 240) moves the image by -140.
	void aimAt(float aimX, float aimY, float scale) {

		float moveX = bkState.left + (scale * aimX) * (sx / 1000.0f);
		float moveY = bkState.top + (scale * aimY) * (sy / 1000.0f);
		matrix.set(savedMatrix);
		matrix.postTranslate(centerX - moveX, centerY - moveY);

		ImageView bk = (ImageView) findViewById(R.id.img_back);
		bk.setImageMatrix(matrix);
		savedMatrix.set(matrix);

		switch (soundType) {
		case 0:
			playSound(1, 0);
			break;
		case 1:
			Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			// The pattern waits 100 ms, vibrates for 20 ms, and does not repeat because of the -1.
			long[] pattern = { 100, 20 }; // OFF/ON
			vibrator.vibrate(pattern, -1);
			break;
		case 2:
			break;
		}
		select_point.dismissDropDown();
	}

	public Find findPoint(float x, float y) {
		float abScale;
		// A hit must lie within 30 normalised units of the tap on both axes. Among hits, the
		// smallest x + y distance wins. fp starts at 0,0, so the first hit is compared against the
		// origin. A row with no coordinates has count 0 and is passed over.
		Find fp = new Find();
		abScale = checkPosition();
		if (abScale != -1) {
			float ccx = (float) 0.0, ccy = (float) 0.0;
			float ddx = (float) 0.0, ddy = (float) 0.0;
			float fx = (float) 0.0, fy = (float) 0.0;
			// Tap position in normalised units, with the inverse of markPoint's mapping: x 380,
			// left -100, sx 800 and scale 1.2 give 480/960*1000 = 500.
			float sX = (x - bkState.left) / (sx * abScale) * 1000;
			float sY = (y - bkState.top) / (sy * abScale) * 1000;
			int i = 0;
			Boolean f = false;
			try {
				for (i = 0; i < currentPoint.pName.length; i++) {
					for (int j = 0; j < currentPoint.count[i]; j++) {
						ccx = currentPoint.pointX[i][j];
						ccy = currentPoint.pointY[i][j];
						ddx = Math.abs(ccx - sX);
						ddy = Math.abs(ccy - sY);
						if (ddx < 30 && ddy < 30) {
							fx = Math.abs(fp.x - sX);
							fy = Math.abs(fp.y - sY);
							if (fx + fy > ddx + ddy) {
								fp.x = currentPoint.pointX[i][j];
								fp.y = currentPoint.pointY[i][j];
								fp.name = currentPoint.pName[i];
								fp.count = j;
								System.out
										.println(currentPoint.pName[i] + ":"
												+ Float.toString(ccx) + ","
												+ Float.toString(ccy));
								f = true;
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception shows the row index. Any hit found before it is still returned.
				Toast.makeText(Touch.this, "ERR:" + Integer.toString(i),
						Toast.LENGTH_SHORT).show();
			}
			// With no hit, the input goes back to plain black and null is returned. With a hit,
			// its name is shown flashing in red.
			if (!f) {
				select_point.clearAnimation();
				select_point.setTextColor(Color.BLACK);
				fp = null;
			} else {
				select_point.setText(fp.name);
				select_point.startAnimation(anmPointInput);
				select_point.setTextColor(Color.RED);
			}
		} else {
			fp = null;
		}
		return fp;
	}

	/**
	 * 打开数据库
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(DATABASE_PATH + "/"
					+ DATABASE_FILENAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {

		}
		return database;
	}

	Animation anmPointInput;

	// Has to run after setContentView, since it looks up views, and before onResume, since it sets
	// screenON, which decides whether the wake lock is taken. Missing preferences fall back to
	// screen not kept on, labels off, no feedback sound and the largest font.
	void initTouch() {
		androidVersion = Build.VERSION.SDK_INT;
		class_type = getString(R.string.jlName_000);
		ImageView back = (ImageView) findViewById(R.id.img_back);
		String cScreen = ReadSharedPreferences(CONFIG_SCREEN);
		String cSound = ReadSharedPreferences(CONFIG_SOUND);
		String cFont = ReadSharedPreferences(CONFIG_FONT);
		String cMark = ReadSharedPreferences(CONFIG_MARK);
		// get a PowerManager instance.
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// a FULL_WAKE_LOCK keeps the screen on and bright.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		lockCheck();
		initSoundPool();
		if (cScreen.equals("ON")) {
			screenON = true;
		} else {
			screenON = false;
		}
		if (cMark.equals("ON")) {
			markState = true;
		} else {
			markState = false;
		}
		if (cSound.equals("0")) {
			soundType = 0;
		} else if (cSound.equals("1")) {
			soundType = 1;
		} else {
			soundType = 2;
		}
		if (cFont.equals("0")) {
			fontType = 0;
		} else if (cFont.equals("1")) {
			fontType = 1;
		} else {
			fontType = 2;
		}

		try {
			back.setImageDrawable(getResources().getDrawable(R.drawable.man_back));
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "由于系统内存不足,程序无法正常启动！", Toast.LENGTH_SHORT)
					.show();
			Log.w("Memory", "Touch:createBitmapByScale " + "OutOfMemoryError.",
					e);
			finish();

		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// Integer division happens before the float conversion, so an odd width such as 481 gives
		// 240.
		centerX = width / 2;
		centerY = height / 2;
		sx = getResources().getDrawable(R.drawable.man_back)
				.getIntrinsicWidth();
		sy = getResources().getDrawable(R.drawable.man_back)
				.getIntrinsicHeight();

		matrix.set(savedMatrix);
		// The starting scale of 1.2 about the screen centre. This is why 1.2 is substituted
		// wherever the measured scale comes back as 0.
		matrix.postScale((float) 1.2, (float) 1.2, centerX, centerY);
		ImageView bk = (ImageView) findViewById(R.id.img_back);
		bk.setImageMatrix(matrix);
		savedMatrix.set(matrix);

		ImageButton getInfo = (ImageButton) findViewById(R.id.getInfo);
		Button select_class = (Button) findViewById(R.id.select_class);
		TextView pMark = (TextView) findViewById(R.id.collectNum);
		pNoteLayout = (FrameLayout) findViewById(R.id.pNoteLayout);

		getInfo.setOnClickListener(this);
		select_class.setOnClickListener(this);
		pMark.setOnClickListener(this);

		ImageView aim = (ImageView) findViewById(R.id.img_aim);
		// The aim marker fades between 0.8 and 0.1 alpha once per second, without end.
		Animation anm = new AlphaAnimation(0.8f, 0.1f);
		anm.setDuration(1000);
		anm.setRepeatMode(Animation.REVERSE);
		anm.setRepeatCount(Animation.INFINITE);
		aim.startAnimation(anm);

		// Flashes the selected point name; callers start it together with red text and clear it
		// when the selection is reset.
		anmPointInput = new AlphaAnimation(1.0f, 0.5f);
		anmPointInput.setDuration(100);
		anmPointInput.setRepeatMode(Animation.REVERSE);
		anmPointInput.setRepeatCount(Animation.INFINITE);

		AutoCompleteTextView pointInput = (AutoCompleteTextView) findViewById(R.id.textPoint);
		pointInput.setOnClickListener(this);

		// The badge shows the number of marked rows, or a dark empty badge when there are none.
		int cn = getCollection();
		if (cn != 0) {
			pMark.setText(Integer.toString(cn));
			pMark.setBackgroundResource(R.drawable.mark);
		} else {
			pMark.setText("");
			pMark.setBackgroundResource(R.drawable.mark_black);
		}

		if (getPointXY(class_type)) {
			timerPoint(100);
		} else {
			Toast.makeText(this, "坐标初始化失败！", Toast.LENGTH_SHORT).show();
		}

	}

	// 限时模式锁定检查
	public void lockCheck() {

		// Sends the user back to BodyMeridianPointActivity once timeEnd is set; every press on the
		// map or a button calls this first.
		if (timeEnd) {
			Intent in = new Intent();

			in.setClass(this, BodyMeridianPointActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The no-title feature is requested before setContentView, which Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置手机屏幕朝向，SCREEN_ORIENTATION_LANDSCAPE为横屏，
		// SCREEN_ORIENTATION_PORTRAIT为竖屏，SCREEN_ORIENTATION_UNSPECIFIED为自动
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			setContentView(R.layout.mode_touch);
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "由于系统内存不足,程序无法正常启动！", Toast.LENGTH_SHORT)
					.show();
			Log.w("Memory", "Touch:createBitmapByScale " + "OutOfMemoryError.",
					e);
			finish();
		}
		// Stops any countdown left from an earlier run before a new one may start.
		if (taskLock != null) {
			taskLock.cancel();
			taskLock = null;
		}
		if (timerLock != null) {
			timerLock.cancel();
			timerLock.purge();
			timerLock = null;
		}
		// "LockTimeLeft" must already hold a decimal integer, as Integer.parseInt throws on the
		// empty default.
		lockTimeLeft = Integer.parseInt(ReadSharedPreferences("LockTimeLeft"));

		select_point = (AutoCompleteTextView) findViewById(R.id.textPoint);
		// Choosing a name from the dropdown centres on it and redraws. If the image cannot be
		// measured yet, timerPoint draws once it can.
		select_point.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("Touch",
						"选定穴位：" + select_point.getText());
				moveToPoint(select_point.getText().toString());
				float abScale = checkPosition();
				if (abScale != -1) {
					if (abScale == (float) 0.0) {
						abScale = (float) 1.2;
					}
					pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
							(centerY * 2 - 5), markState, abScale);
				} else {
					timerPoint(100);
				}
			}
		});
		lockLeftTextView = (TextView) findViewById(R.id.lockLeftTime);

		// "" and "0" are both treated as locked, "1" and "2" as unlocked, and "3" as an expired
		// timed unlock. Any other value keeps the initial Locked without a toast.
		if (ReadSharedPreferences("LockState").equals("")) {
			lockState = Locked;
			Toast.makeText(this, "更好体验请应用解锁，现在进入限时模式！",
					Toast.LENGTH_SHORT).show();
		} else {
			if (ReadSharedPreferences("LockState").equals("0")) {
				Toast.makeText(this, "更好体验请应用解锁，现在进入限时模式！",
						Toast.LENGTH_SHORT).show();
				lockState = Locked;
			} else if (ReadSharedPreferences("LockState").equals("1")) {
				Toast.makeText(this, "选择经络通养生软件，开启健康美好生活！",
						Toast.LENGTH_SHORT).show();
				lockState = Unlock;
			} else if (ReadSharedPreferences("LockState").equals("2")) {
				Toast.makeText(this, "选择经络通养生软件，开启健康美好生活！",
						Toast.LENGTH_SHORT).show();
				lockState = TimeLockValid;
			} else if (ReadSharedPreferences("LockState").equals("3")) {
				Toast.makeText(this, "限时解锁已失效，现在进入限时模式！",
						Toast.LENGTH_SHORT).show();
				lockState = TimeLockInvalid;
			}
		}
		// The countdown runs only for Locked and TimeLockInvalid.
		if (lockState != Unlock && lockState != TimeLockValid) {
			lockLeftTextView.setText(Integer.toString(lockTimeLeft));

			if (taskLock != null) {
				taskLock.cancel();
				taskLock = null;
			}
			if (timerLock != null) {
				timerLock.cancel();
				timerLock.purge();
				timerLock = null;
			}
			timerLock = new Timer();
			taskLock = new TimerTask() {
				// This Handler is created while onCreate builds the task on the UI thread, so the
				// ticks posted from the timer thread run on the UI thread.
				Handler handler_lock = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 2:

							lockTimeLeft--;
							WriteSharedPreferences("LockTimeLeft",
									Integer.toString(lockTimeLeft));
							Log.i("LockTimeLeft", Integer.toString(lockTimeLeft));
							// At zero the countdown stops and LockState is started with extra
							// "timeEnd" = "Yes". Above zero the remaining seconds are shown.
							if (lockTimeLeft == 0) {
								if (taskLock != null) {
									taskLock.cancel();
									taskLock = null;
								}
								if (timerLock != null) {
									timerLock.cancel();
									timerLock.purge();
									timerLock = null;
								}
								Intent intent = new Intent();
								intent.setClass(Touch.this, LockState.class);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("timeEnd", "Yes");
								Touch.this.startActivityForResult(intent, 0);

							} else {
								lockLeftTextView.setText(Integer
										.toString(lockTimeLeft));
							}
							break;
						}
						super.handleMessage(msg);
					}
				};

				public void run() {
					Message message = new Message();
					message.what = 2;
					handler_lock.sendMessage(message);
				}
			};
			// The first tick comes after 1 second and then one tick per second.
			timerLock.schedule(taskLock, 1000, 1000);
		}

		initTouch();

		// On open, the view is centred on a fixed point name, once the map has been laid out.
		findViewById(R.id.img_back).post(new Runnable() {
			public void run() {
				moveToPoint("华盖");
			}
		});

		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomCtl);

		// 实现ZoomControls
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Shrinks by 0.8 about the screen centre. abScale is measured before scaling,
				// hence abScale * scale for the redraw. The limit also checks the pre-zoom scale,
				// so a step from 0.45 goes to 0.36 before zoom-out is disabled.
				float scale = (float) 0.80;
				float abScale = checkPosition();
				// 设置变化的大小
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, centerX, centerY);
				// 通过控件资源标识获取控件对象
				ImageView bk = (ImageView) findViewById(R.id.img_back);
				bk.setImageMatrix(matrix);
				savedMatrix.set(matrix);
				zoomControls.setIsZoomInEnabled(true);
				pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
						(centerY * 2 - 5), markState, abScale * scale);
				if (abScale < (float) 0.5) {
					zoomControls.setIsZoomOutEnabled(false);
					Toast.makeText(Touch.this, "已缩小到最小显示比例！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				matrix.set(savedMatrix);
				// Enlarges by 1.2. As with zoom-out, the pre-zoom scale is checked, so zoom-in is
				// disabled only after a step taken from above 8.
				float scale = (float) 1.20;
				float abScale = checkPosition();
				matrix.postScale(scale, scale, centerX, centerY);
				// 通过控件资源标识获取控件对象
				ImageView bk = (ImageView) findViewById(R.id.img_back);
				bk.setImageMatrix(matrix);
				savedMatrix.set(matrix);

				pointNote((float) 0.0, (float) 0.0, (centerX * 2 - 5),
						(centerY * 2 - 5), markState, abScale * scale);
				if (abScale > (float) 8.0) {
					zoomControls.setIsZoomInEnabled(false);
					Toast.makeText(Touch.this, "已放大到最大显示比例！",
							Toast.LENGTH_SHORT).show();
				}
				zoomControls.setIsZoomOutEnabled(true);
			}
		});
		// On these versions the handler masks the action to tell second-finger events apart and
		// supports pinch zoom. Older versions get the single-finger handler below.
		if (androidVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
			findViewById(R.id.img_back).setOnTouchListener(
					new View.OnTouchListener() {

						float scale = (float) 1.0;

						public boolean onTouch(View v, MotionEvent event) {
							float abScale;
							ImageView view = (ImageView) v;
							abScale = checkPosition();
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								lockCheck();
								start.set(event.getX(), event.getY());
								mode = POINT;
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								// A pinch starts only when the two fingers are more than 10 px
								// apart, which avoids dividing by a near-zero distance later.
								oldDist = spacing(event);
								if (oldDist > 10f) {
									midPoint(mid, event);
									mode = ZOOM;
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								if (mode == POINT) {
									// A release within 5 px of the press counts as a tap.
									// findPoint gets raw screen coordinates and aimAt gets the
									// scale measured at the start of this event.
									if (Math.abs(event.getX() - start.x) < 5
											&& Math.abs(event.getY()
													- start.y) < 5) {
										Find tmp = findPoint(
												event.getRawX(),
												event.getRawY());
										if (tmp != null) {
											aimAt(tmp.x, tmp.y,
													abScale);
										}
									}
								}
								mode = NONE;
								break;
							// 处理拖动事件
							case MotionEvent.ACTION_MOVE:
								// A press becomes a drag once either axis has moved at least 5 px
								// from where it went down. A release with both axes under 5 px
								// counts as a tap and triggers findPoint.
								if (mode == POINT
										&& (Math.abs(event.getX() - start.x) >= 5
										|| Math.abs(event.getY() - start.y) >= 5)) {
									mode = DRAG;
								}
								if (mode == DRAG) {
									select_point.setText("选择穴位");
									select_point.clearAnimation();
									select_point.setTextColor(Color.BLACK);
									// Applies the step, then undoes it with the opposite
									// translation when sideCheck finds the image too far off
									// screen.
									matrix.set(savedMatrix);
									matrix.postTranslate(event.getX()
											- start.x, event.getY() - start.y); // 平移
									view.setImageMatrix(matrix);
									savedMatrix.set(matrix);
									// 移出边界时撤销本次平移
									if (!sideCheck()) {
										matrix.set(savedMatrix);
										matrix.postTranslate(start.x - event.getX(), start.y- event.getY());
										view.setImageMatrix(matrix);
										savedMatrix.set(matrix);
									}

								} else if (mode == ZOOM) {
									float newDist = spacing(event);
									if (newDist > 10f) {
										matrix.set(savedMatrix);
										// scale > 1 放大, scale < 1 缩小
										scale = newDist / oldDist;
										float curScale = checkPosition();
										// Clamps the result at 0.5. Example: curScale 0.6 with a
										// factor of 0.7 would give 0.42, so the factor becomes
										// 0.5/0.6 and the result is exactly 0.5. Already at or
										// below 0.5, no scaling is applied.
										if (curScale * scale < (float) 0.5) {
											scale = (float) 0.5 / curScale;
											abScale = curScale * scale;
											if (curScale > (float) 0.5) {
												matrix.postScale(scale, scale,
														mid.x, mid.y);
											} else {
												abScale = curScale;
											}
											zoomControls
													.setIsZoomInEnabled(true);
											zoomControls
													.setIsZoomOutEnabled(false);
											Toast.makeText(Touch.this,
													"已缩小到最小显示比例！",
													Toast.LENGTH_SHORT).show();
										} else if (curScale * scale > (float) 8.0) {
											// The same clamp at 8.0 on the large side. Already at
											// or above 8, no scaling is applied.
											scale = (float) 8.0 / curScale;
											abScale = curScale * scale;
											if (curScale < 8) {
												matrix.postScale(scale, scale,
														mid.x, mid.y);
											} else {
												abScale = curScale;
											}
											zoomControls
													.setIsZoomInEnabled(false);
											zoomControls
													.setIsZoomOutEnabled(true);
											Toast.makeText(Touch.this,
													"已放大到最大显示比例！",
													Toast.LENGTH_SHORT).show();
										} else {
											abScale = curScale * scale;
											matrix.postScale(scale, scale,
													mid.x, mid.y);
											zoomControls.setIsZoomInEnabled(true);
											zoomControls.setIsZoomOutEnabled(true);
										}
										view.setImageMatrix(matrix);
										savedMatrix.set(matrix);
									}
								}
								break;
							}
							// Outside a press, start is reset after every event, so each MOVE
							// translates only by the distance since the previous event.
							// savedMatrix is updated on every step for the same reason.
							if (mode != POINT) {
								start.set(event.getX(), event.getY());
							}
							// Every event redraws the overlay, using the scale this handler
							// computed.
							pointNote((float) 0.0, (float) 0.0,
									(centerX * 2 - 5), (centerY * 2 - 5),
									markState, abScale);
							return true;
						}

						// Determine the space between the
						// first two fingers
						private float spacing(MotionEvent event) {
							// Euclidean distance between pointers 0 and 1.
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							return (float) Math.sqrt(x * x + y * y);
						}

						// Calculate the mid point of the first two
						// fingers
						private void midPoint(PointF point, MotionEvent event) {
							// Halfway between pointers 0 and 1; the pinch scales about this point.
							float x = event.getX(0) + event.getX(1);
							float y = event.getY(0) + event.getY(1);
							point.set(x / 2, y / 2);
						}
					});
		} else {
			findViewById(R.id.img_back).setOnTouchListener(
					new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							ImageView view = (ImageView) v;
							// Handle touch events here...
							float abScale = checkPosition();
							// Single-finger handling: every press is a drag. Because start is
							// reset after each event, a release counts as a tap when it is within
							// 5 px of the previous event's position.
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								lockCheck();
								start.set(event.getX(), event.getY());
								mode = DRAG;
								break;

							case MotionEvent.ACTION_UP:
								if (Math.abs(event.getX() - start.x) < 5
										&& Math.abs(event.getY() - start.y) < 5) {
									Find tmp = findPoint(event.getX(), event.getY());
									if (tmp != null) {
										aimAt(tmp.x, tmp.y, abScale);
									}
								}
								mode = NONE;
								break;
							case MotionEvent.ACTION_MOVE:
								if (mode == DRAG) {
									select_point.setText("选择穴位");
									select_point.clearAnimation();
									select_point.setTextColor(Color.BLACK);
									matrix.set(savedMatrix);
									matrix.postTranslate(event.getX()
											- start.x, event.getY() - start.y); // 平移
									view.setImageMatrix(matrix);
									savedMatrix.set(matrix);
									// 移出边界时撤销本次平移
									if (!sideCheck()) {
										matrix.set(savedMatrix);
										matrix.postTranslate(start.x - event.getX(), start.y- event.getY());
										view.setImageMatrix(matrix);
										savedMatrix.set(matrix);
									}
								}
								break;
							}
							start.set(event.getX(), event.getY());
							pointNote((float) 0.0, (float) 0.0,
									(centerX * 2 - 5), (centerY * 2 - 5),
									markState, abScale);
							return true; // indicate event was handled
						}
					});
		}
		// Same snapshot flow as the menu's share item.
		findViewById(R.id.touchWeiboShare).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							saveAction();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(Touch.this, "保存图片失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.img_aim).setOnTouchListener(
				new View.OnTouchListener() {

					// Returns false, so the aim view does not consume touches.
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
	}

	// Builds a fade from 1.0 to 0.2 alpha combined with a shrink from 1.1 to 0.5 about the view's
	// centre, both 500 ms and sharing one interpolator.
	AnimationSet animation() {
		AnimationSet newAnm = new AnimationSet(true);
		Animation anm = new AlphaAnimation(1.0f, 0.2f);
		anm.setDuration(500);
		anm.setRepeatMode(Animation.REVERSE);
		newAnm.addAnimation(anm);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 0.5f, 1.1f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setDuration(500);
		newAnm.addAnimation(scaleAnimation);
		return newAnm;
	}

	// 按钮的监听器
	public void onClick(View v) {

		// Every click first checks the timed lock.
		lockCheck();
		switch (v.getId()) {
		// Opens ClassList with the current class. Its answer comes back in onActivityResult, which
		// switches on resultCode.
		case R.id.select_class:
			Intent intent = new Intent();
			intent.setClass(this, ClassList.class);
			// 用于记录当前选定的经络名称
			intent.putExtra("class", class_type);
			// 开启ClassListActivity
			startActivityForResult(intent, 0);
			break;
		case R.id.textPoint:
			select_point.clearAnimation();
			select_point.setTextColor(Color.BLACK);
			// The placeholder text is cleared before the dropdown opens, so that typing starts
			// from an empty field.
			if (select_point.getText().toString().equals("选择穴位")) {
				select_point.clearComposingText();
				select_point.setText("");
			}
			select_point.showDropDown();
			break;
		case R.id.getInfo:
			findViewById(R.id.getInfo).startAnimation(animation());
			String tmp = select_point.getText().toString();
			// The placeholder and empty text are rejected before PointView is opened.
			if (tmp.equals("选择穴位") || tmp.equals("")) {
				Toast.makeText(Touch.this, "请正确选择穴位！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, PointView.class);
				// 用于记录当前选定的穴位和经络名称
				intent2.putExtra("point", tmp);
				intent2.putExtra("class", class_type);
				startActivityForResult(intent2, 3);
			}
			break;
		case R.id.collectNum:
			findViewById(R.id.collectNum).startAnimation(animation());
			collectDialog();
			break;
		}
		// Reapplies the current matrix to the image after any click.
		ImageView bk = (ImageView) findViewById(R.id.img_back);
		bk.setImageMatrix(matrix);
		savedMatrix.set(matrix);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.e("Touch", "onSaveInstanceState");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("Touch", "onRestoreInstanceState");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The screen's timers would go on ticking into a finished screen.
		if (timerLock != null) {
			timerLock.cancel();
		}
		if (timerMove != null) {
			timerMove.cancel();
		}
		if (timerInit != null) {
			timerInit.cancel();
		}
		if (sp != null) {
			// Frees the loaded sound samples along with the pool.
			sp.release();
		}
	}

	@Override
	public void onPause() {
		Log.v("touch", "onPause");
		super.onPause();
		// The wake lock is acquired in onResume and released here under the same screenON
		// condition, so the calls stay paired as long as screenON does not change in between.
		if (screenON) {
			wakeLock.release();
		}
	}

	@Override
	public void onResume() {
		Log.v("touch", "onResume");
		super.onResume();
		if (screenON) {
			wakeLock.acquire();
			Log.i("Touch", "Keep Screen On.");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (testDatabase != null) {
				testDatabase.close();
			}
			// The first press shows a hint and starts a 3-second one-shot timer that resets the
			// count. A second press within that time finishes the activity.
			cancel++;
			if (cancel == 1) {
				Toast.makeText(this, "再按返回退出当前页面！", Toast.LENGTH_SHORT)
						.show();
				if (taskInit != null) {
					taskInit.cancel();
					taskInit = null;
				}
				if (timerInit != null) {
					timerInit.cancel();
					timerInit.purge();
					timerInit = null;
				}
				timerInit = new Timer();

				// 3秒内未再次按返回则重置计数
				taskInit = new TimerTask() {
					// Created on the UI thread with the task, so the reset runs there.
					Handler handler_1 = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 2:
								cancel = 0;

								if (taskInit != null) {
									taskInit.cancel();
									taskInit = null;
								}
								if (timerInit != null) {
									timerInit.cancel();
									timerInit.purge();
									timerInit = null;
								}
								break;
							}
							super.handleMessage(msg);
						}
					};

					public void run() {
						Message message = new Message();
						message.what = 2;
						handler_1.sendMessage(message);
					}
				};
				timerInit.schedule(taskInit, 3000);
			} else if (cancel == 2) {
				finish();
			}
		}
		// Returns false for every key, back included.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String cName = null;
		String pName = null;
		// Branches on resultCode, not requestCode. 0 carries only a class name, and 1 and 3 carry
		// a point and a class. 0 is also the value of RESULT_CANCELED, so a cancelled child lands
		// in case 0, where a null data leaves cName null.
		switch (resultCode) {
		// 从ClassListActivity返回
		case 0:
			if (data != null) {
				cName = data.getStringExtra("class");
				Toast.makeText(this, "已选择：" + cName, Toast.LENGTH_SHORT).show();
				// 用来获取返回的结果
			}
			break;
		case 1:
			if (data != null) {
				pName = data.getStringExtra("穴位");
				cName = data.getStringExtra("经络");
				// 用来获取返回的结果
			}
			break;
		case 3:
			if (data != null) {
				pName = data.getStringExtra("穴位");
				cName = data.getStringExtra("经络");
				// 用来获取返回的结果
			}
			break;
		default:
			break;

		}
		if (cName != null && !cName.equals("")) {
			if (pName != null && !pName.equals("")) {
				Toast.makeText(this, "已选择：" + cName + "->" + pName,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "已选择：" + cName, Toast.LENGTH_SHORT).show();
			}
			// A new class is shown and its points reloaded before the point below is looked up.
			changeView(cName);
			if (getPointXY(cName)) {
				timerPoint(100);
			} else {
				Toast.makeText(this, "坐标初始化失败！", Toast.LENGTH_SHORT).show();
			}

		}

		// With a point, it is highlighted and centred. Otherwise the input goes back to the
		// placeholder.
		if (pName != null && !pName.equals("")) {
			select_point.setText(pName);
			select_point.startAnimation(anmPointInput);
			select_point.setTextColor(Color.RED);
			moveToPoint(pName);
		} else {
			select_point.setText("选择穴位");
			select_point.clearAnimation();
			select_point.setTextColor(Color.BLACK);
		}
		TextView pMark = (TextView) findViewById(R.id.collectNum);
		// Recounts marked rows, since the child screen may have changed them.
		int cn = getCollection();
		if (cn != 0) {
			pMark.setText(Integer.toString(cn));
			pMark.setBackgroundResource(R.drawable.mark);

		} else {
			pMark.setText("");
			pMark.setBackgroundResource(R.drawable.mark_black);
		}
		select_point.dismissDropDown();
	}

	// 更改View
	public void changeView(String sClass) {
		// Only updates the stored class and the button text; callers reload the points with
		// getPointXY.
		class_type = sClass;
		Button select_class = (Button) findViewById(R.id.select_class);
		select_class.setText(sClass);
	}

	public boolean onMenuItemClick(MenuItem item) {
		// Returning false lets the menu selection go on to onMenuItemSelected.
		return false;
	}

	// 读取出sharePreferences中保存的信息
	public String ReadSharedPreferences(String type) {

		SharedPreferences sharedata = getSharedPreferences("jlt_user_info",
				MODE_PRIVATE);
		// Missing keys read as "".
		String strInfo = sharedata.getString(type, "");

		return strInfo;
	}

	void WriteSharedPreferences(String type, String info) {
		SharedPreferences.Editor sharedata = getSharedPreferences(
				"jlt_user_info", MODE_PRIVATE).edit();
		sharedata.putString(type, info);

		// 提交数据存入到xml文件中
		sharedata.commit();
	}

	@SuppressLint("UseSparseArrays")
	public void initSoundPool() {
		// Up to 5 streams at once. Sample id 1 maps to the loaded R.raw.chose, which aimAt plays
		// with playSound(1, 0).
		sp = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 100);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.chose, 1)); // 第一个参数为Context
	}

	// Plays at the current music volume relative to its maximum: 9 of 15 gives 0.6 on both
	// channels. number is the loop count passed to SoundPool.play.
	public void playSound(int sound, int number) {

		// 得到AudioManager的实例
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获得最大音量
		float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获得当前音量
		float current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 当前音量与最大音量的比率
		float volume = current / max;
		// 调整声音
		sp.play(spMap.get(sound),// 播放指定声音sound
				volume, // 左路音量
				volume, // 右路音量
				1, // 流的优先级，0表示优先级最低
				number, // 循环次数，0表示不循环，-1表示永远循环
				1); // 回放速度，该值在0.5-2.0之间，1为正常速度
	}

}
