/*
 * Shows one acupoint on a scalable body image. It reads the point's text, collection flag and
 * stored coordinates from an SQLite file on external storage, moves the image matrix so the point
 * sits at the centre, and overlays coloured markers on the locations in view. pointScale derives
 * the current scale and image edges from the ImageView matrix, and moveTo and addMark poll it on
 * 200 ms timers until the image is laid out. pName, cName, the name lists, selectId and the
 * matrix/savedMatrix pair carry state between the flings, list dialog 1, zoom buttons and
 * homeAction, which returns the chosen point with result code 3.
 */
package bmp.meridian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.api.ActivityInvokeAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both gesture interfaces are implemented, but only GestureDetector callbacks are fed, through
 * mGestureDetector from the background's touch listener, and onFling is the only callback that
 * acts.
 */
@SuppressLint({ "SdCardPath", "HandlerLeak", "HandlerLeak", "HandlerLeak" })
public class PointView extends Activity implements MenuItem.OnMenuItemClickListener,
		View.OnTouchListener, GestureOverlayView.OnGestureListener, GestureDetector.OnGestureListener {
	// Preference key read in onCreate; only the stored value "ON" makes onResume and onPause take
	// and release the wake lock.
	private static final String CONFIG_SCREEN = "ScreenKeepOn";
	String pName;
	String cName;
	// Meridian the screen was opened with. It stays fixed while flings and list picks change
	// cName, and homeAction and onFling read it.
	String cNameOld;
	String aName;
	// Share text built by moveToPoint (class, name, location and action) and handed to
	// ShareActivity.
	String pInfo;

	// Display labels for list dialog 1, holding the name plus an optional " [alias]".
	CharSequence[] pList = null;
	// Parallel to pList, so index i of pList, pNameList and cNameList describes the same database
	// row.
	String[] pNameList = null;
	String[] cNameList = null;
	Cursor pListcursor = null;
	// Number of coordinate pairs stored for the current point, which is the number of body
	// locations it has. It is 0 when point_xy is empty.
	public int pCounts = 0;
	FrameLayout viewbackLayout;
	FrameLayout pointmarkLayout;
	FrameLayout backimageLayout;
	// Working matrix; every change starts from savedMatrix and is copied back into it, so
	// translations and zooms build on each other.
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// Index of the location currently centred, kept in 0..pCounts-1 by the arrow buttons'
	// visibility.
	public int pCurrent = 0;

	// A fling must cover more than 50 px horizontally. With a minimum speed of 0, any nonzero
	// horizontal velocity passes.
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	// point_xy values are pixels in this space. moveToPoint divides by it to get per-mille
	// positions from 0 to 1000, so x = 3487 becomes 500.
	final float markX = 6974.00F; // 背景宽度
	final float markY = 5221.00F; // 背景高度

	Bitmap saveBmp;
	// Intrinsic width and height of the man_back drawable, refreshed by each pointScale call and
	// used to turn per-mille positions into drawable pixels.
	float sx;
	float sy;
	// Screen edges of the displayed image, rebuilt by every pointScale call from the ImageView
	// matrix.
	ImageState pointBack;
	float scale;
	float pointX;
	float pointY;
	Timer timerMove;
	Handler handlerMove;
	TimerTask taskMove;
	// Reset to true after every move tick, so the first tick that finds a layout always stops the
	// move timer.
	Boolean init = true;
	Timer timerMark;
	Handler handlerMark;
	TimerTask taskMark;
	// Marker state: 2 is idle. moveTo sets 0 and starts addMark, whose ticks step 0 to 1 to 2,
	// drawing markers on the step to 2.
	int markState = 2;
	// Index into the name lists of the point chosen in the list dialog or reached by a fling.
	int selectId = -1;
	// True while list dialog 1 exists, so that moveToPoint knows to discard it.
	Boolean dlgOpen = false;
	Timer timerZoom;
	Handler handlerZoom;
	TimerTask taskZoom;

	Boolean screenON = false;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	GestureDetector mGestureDetector;
	public ViewPoint viewPoint;

	String picID;

	// Adds five items in group 1. Their ids and order come from the shared menuItemId counter,
	// which keeps growing on every call. Clicks are dispatched by title in onMenuItemSelected, not
	// by id.
	void creatMenu(Menu menu) {
		MenuItem homeMenuItem;
		MenuItem mailMenuItem;
		MenuItem saveMenuItem;
		MenuItem aboutMenuItem;
		MenuItem exitMenuItem;
		menuItemId++;
		homeMenuItem = menu.add(1, menuItemId, menuItemId, "返回");
		homeMenuItem.setIcon(R.drawable.home);
		menuItemId++;
		mailMenuItem = menu.add(1, menuItemId, menuItemId, "微博交流");
		mailMenuItem.setIcon(R.drawable.mail);
		menuItemId++;
		saveMenuItem = menu.add(1, menuItemId, menuItemId, "快照");
		saveMenuItem.setIcon(R.drawable.save);
		menuItemId++;
		aboutMenuItem = menu.add(1, menuItemId++, menuItemId, "关于");
		aboutMenuItem.setIcon(R.drawable.about);
		menuItemId++;
		exitMenuItem = menu.add(1, menuItemId++, menuItemId, "退出");
		exitMenuItem.setIcon(R.drawable.exit);

		homeMenuItem.setOnMenuItemClickListener(this);
		mailMenuItem.setOnMenuItemClickListener(this);
		saveMenuItem.setOnMenuItemClickListener(this);
		aboutMenuItem.setOnMenuItemClickListener(this);
		exitMenuItem.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		creatMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("onPrepareOptionsMenu", "true");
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
		// Actions are chosen by comparing the item title, so a title changed in creatMenu must be
		// changed here too.
		super.onMenuItemSelected(featureId, item);
		Log.d("onMenuItemSelected:itemId=", String.valueOf(item.getItemId()));
		if ("微博交流".equals(item.getTitle())) {
			mailAction();
		} else if ("快照".equals(item.getTitle())) {
			try {
				saveAction(false);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存图片失败！", Toast.LENGTH_SHORT).show();
			}
		} else if ("返回".equals(item.getTitle())) {
			homeAction();
		} else if ("关于".equals(item.getTitle())) {
			aboutAction();
		} else if ("退出".equals(item.getTitle())) {
			exitAction();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("onOptionsItemSelected:itemid=", String.valueOf(item.getItemId()));
		// Only logs the click; the actions run in onMenuItemSelected after its super call.
		return true;
	}

	void aboutAction() {
		aboutDialog();
	}

	void homeAction() {
		// A dialog is needed only when the shown point's meridian differs from the one the screen
		// opened with, and that one is not the all-meridians entry. Otherwise the point goes back
		// with the original meridian at once.
		if (!cName.equals(cNameOld) && !cNameOld.equals("全部经络")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("当前穴位不属于已选定经络，是否切换选择?\n");
			builder.setTitle("确定当前经络");
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (pName != null && cName != null) {
						// Closes the cursor and database left by the last moveToPoint, so both
						// must already be set.
						pListcursor.close();
						testDatabase.close();
						Intent resultIntent = new Intent();
						resultIntent.putExtra("穴位", pName);
						resultIntent.putExtra("经络", cName);
						// Result code 3 carries the point and the meridian back to the caller.
						setResult(3, resultIntent);
						finish();
						dialog.dismiss();
					}
				}
			});
			builder.setNeutralButton("保持", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (pName != null && cName != null) {
						pListcursor.close();
						testDatabase.close();
						Intent resultIntent = new Intent();
						// "Keep" returns an empty point together with the original meridian.
						resultIntent.putExtra("穴位", "");
						resultIntent.putExtra("经络", cNameOld);
						setResult(3, resultIntent);
						finish();
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// No conflict: returns the current point under the original meridian.
			pListcursor.close();
			testDatabase.close();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("穴位", pName);
			resultIntent.putExtra("经络", cNameOld);
			setResult(3, resultIntent);
			finish();
		}
	}

	void mailAction() {
		try {
			// Tries to open a user profile through the Weibo API. Any exception, such as no
			// matching client, falls back to an email chooser addressed to R.string.email.
			ActivityInvokeAPI.openUserInfoByUid(this, "0000000000");
		} catch (Exception e) {
			Toast.makeText(this, "没有匹配的新浪微博客户端。", Toast.LENGTH_SHORT).show();
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			String emailReciver[] = { getString(R.string.email) };
			String emailSubject = "【经络速查软件】反馈建议";
			String emailBody = "";
			email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			email.putExtra(Intent.EXTRA_TEXT, emailBody);
			startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
		}
	}

	void exitAction() {
		exitDialog();
	}

	// Captures the window as a PNG. tmpPic false gives a timestamped file; true gives the fixed
	// share file. The background alpha is lowered to 240 for the capture and set back to 255 on
	// success and on IOException, which is then rethrown.
	void saveAction(Boolean tmpPic) throws IOException {
		try {
			ImageView bk = (ImageView) findViewById(R.id.pointBack);
			bk.setAlpha(240);
			View view = this.getWindow().getDecorView();
			// The drawing cache must be enabled before getDrawingCache returns a bitmap of the
			// whole decor view.
			if (!view.isDrawingCacheEnabled()) {
				view.setDrawingCacheEnabled(true);
			}
			saveBmp = view.getDrawingCache();

			Time time = new Time(TimeZone.getDefault().getID());
			time.setToNow();
			String fName;
			// Name is "MP" followed by the year, then two-digit month, day, hour, minute and
			// second. Time.month counts from 0, hence the +1.
			if (tmpPic == false) {
				fName = "MP" + Integer.toString(time.year)
						+ String.format("%02d", time.month + 1)
						+ String.format("%02d", time.monthDay)
						+ String.format("%02d", time.hour)
						+ String.format("%02d", time.minute)
						+ String.format("%02d", time.second);
			} else {
				// The fixed name is overwritten on every share, and saveMyBitmap shows no toast
				// for it.
				fName = "weibo_send";
			}
			saveMyBitmap(fName);
			// Drops the reference so the next capture starts from a new drawing cache.
			saveBmp = null;
			bk.setAlpha(255);
		} catch (IOException e) {
			e.printStackTrace();
			((ImageView) findViewById(R.id.pointBack)).setAlpha(255);
			throw e;
		}
	}

	// Writes saveBmp to the fixed directory as bitName.png. It expects saveAction to have set
	// saveBmp first.
	public void saveMyBitmap(String bitName) throws IOException {
		String dir = "/sdcard/609";
		File file = new File(dir);
		// mkdir creates only the last directory level, so the parent must already exist.
		if (!file.exists()) {
			file.mkdir();
		}
		File f = new File(dir + "/" + bitName + ".png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 100 has no effect.
		saveBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
			if (!bitName.equals("weibo_send")) {
				Toast.makeText(this, "保存" + dir + "/" + bitName,
						Toast.LENGTH_SHORT).show();
			}
			Log.i("SaveScreen", "OK.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void aboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Message joins the about text, the version string and the blog address from resources.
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

	protected void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出经络速查吗?");
		builder.setTitle("退出程序确认");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确认",
        new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// need to close Cursor and Database before exit
        pListcursor.close();
        testDatabase.close();
				Intent in = new Intent(PointView.this,BodyMeridianPointActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	// Loads the point matching both pName and cName, fills the text views and collection icon, and
	// parses point_xy into per-mille coordinates in a new ViewPoint. It then closes the database,
	// starts the pulse animation and centres location number through moveTo.
	void moveToPoint(String pName, String cName, int number) {
		// removeDialog drops the cached dialog 1, so the next showDialog(1) calls onCreateDialog
		// again with the current pList.
		if (dlgOpen) {
			removeDialog(1);
			dlgOpen = false;
		}
		DATABASE_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data";
		DATABASE_FILENAME = "test.db";
		testDatabase = openDatabase();

		String sRead;
		// Exact match on name and class. Columns by index: 2 class, 3 info, 4 alias, 5 location, 6
		// action, 7 reading, 8 coordinates, 9 collection mark.
		pListcursor = testDatabase
				.rawQuery(
						"select _id, name ,class ,info ,a_name ,aim, action, read, point_xy, mark from data where name in (?) and class in (?)",
						new String[] { pName, cName });
		pListcursor.moveToFirst();
		// Tells the move handler to stop its timer after the first centring.
		init = true;
		ImageView zoomIn = (ImageView) findViewById(R.id.zoomIn);
		ImageView zoomOut = (ImageView) findViewById(R.id.zoomOut);
		// Zoom buttons start hidden; a tap on the background shows them.
		zoomIn.setVisibility(View.GONE);
		zoomOut.setVisibility(View.GONE);
		viewPoint = new ViewPoint();

		TextView pointInfo = (TextView) findViewById(R.id.pointInfo);
		TextView pointName = (TextView) findViewById(R.id.pointName);
		TextView pointRead = (TextView) findViewById(R.id.pointRead);

		String tmp = pListcursor.getString(4);
		if (tmp != null) {
			aName = " [" + pListcursor.getString(4) + "]";
		} else {
			aName = "";
		}
		String sClass = pListcursor.getString(2);
		TextView className = (TextView) findViewById(R.id.className);
		TextView paName = (TextView) findViewById(R.id.aName);
		paName.setText(aName);
		tmp = pListcursor.getString(3);
		// 更新收藏标记
		String collectMark = pListcursor.getString(9);
		ImageView pMark = (ImageView) findViewById(R.id.pointMark);
		// Mark value "1" shows the filled icon and sets pCollect, which the mark button toggles.
		if (collectMark != null && "1".endsWith(collectMark)) {
			viewPoint.pCollect = true;
			pMark.setImageResource(R.drawable.mark);
		} else {
			viewPoint.pCollect = false;
			pMark.setImageResource(R.drawable.mark_black);
		}
		if (tmp == null) {
			tmp = "(空)";
		}
		pInfo = "【" + pListcursor.getString(2) + "：" + pName + "】"
				+ pListcursor.getString(5) + "\n[作用]"
				+ pListcursor.getString(6);
		pointInfo.setText("【定位】" + pListcursor.getString(5) + "\n【作用】"
				+ pListcursor.getString(6) + "\n【释义】" + tmp + "\n");
		// Returns the scrollable description to its top, because the view keeps the offset from
		// the previous point.
		pointInfo.scrollTo(0, 0);
		pointName.setText(pName);
		sRead = pListcursor.getString(7);
		pointRead.setText(sRead);
		className.setText(pListcursor.getString(2));

		// point_xy holds whitespace-separated "x y" pairs, one pair per location of the same
		// point. An odd trailing token is ignored because pn is halved. A point with none keeps
		// pCounts 0 and is not centred.
		pCounts = 0;
		tmp = pListcursor.getString(8);
		if (tmp != null) {
			StringTokenizer stt = new StringTokenizer(tmp);
			int pn = 0;
			while (stt.hasMoreTokens()) {
				stt.nextToken();
				pn++;
			}
			if (pn > 0) {
				pn = pn / 2;
				pCounts = pn;
				// A new tokenizer is needed because the counting loop used up the first one.
				stt = new StringTokenizer(pListcursor.getString(8));
				viewPoint.pName = new String();
				viewPoint.pClass = new String();
				viewPoint.pointX = new float[pn];
				viewPoint.pointY = new float[pn];
				viewPoint.visable = new Boolean[pn];
				viewPoint.mark = new Boolean[pn];
				viewPoint.count = pn;
				// First list of classes gives type 0, the second gives type 1 and the extra-point
				// class gives 2. Any other class keeps the int default 0. The type picks the
				// marker drawable in addMark.
				if (sClass.equals("手少阴心经") || sClass.equals("手厥阴心包经")
						|| sClass.equals("手太阴肺经") || sClass.equals("足少阴肾经")
						|| sClass.equals("足厥阴肝经") || sClass.equals("足太阴脾经")
						|| sClass.equals("任脉")) {
					// 阴经穴
					viewPoint.pType = 0;
				} else if (sClass.equals("手少阳三焦经")
						|| sClass.equals("手阳明大肠经")
						|| sClass.equals("手太阳小肠经")
						|| sClass.equals("足少阳胆经")
						|| sClass.equals("足阳明胃经")
						|| sClass.equals("足太阳膀胱经") || sClass.equals("督脉")) {
					// 阳经穴
					viewPoint.pType = 1;
				} else if (sClass.equals("经外穴")) {
					// 经外穴
					viewPoint.pType = 2;
				}
				for (int i = 0; i < pn; i++) {
					float x = Float.parseFloat(stt.nextToken());
					float y = Float.parseFloat(stt.nextToken());
					// A pair summing to 0 is skipped. Its slots keep the defaults: coordinates 0
					// and null flags.
					if (x + y != 0) {
						// Example: x = 3487, y = 2610.5 gives 1000 × 3487 / 6974 = 500 and 1000 ×
						// 2610.5 / 5221 = 500, the centre of the image.
						viewPoint.pointX[i] = 1000 * x / markX;
						viewPoint.pointY[i] = 1000 * y / markY;
						viewPoint.visable[i] = true;
						viewPoint.mark[i] = true;
					}
				}
			}
		}
		pCurrent = 0;
		ImageButton right = (ImageButton) findViewById(R.id.pointRight);
		ImageButton left = (ImageButton) findViewById(R.id.pointLeft);
		// The left arrow always starts hidden because pCurrent is 0. The right arrow is shown only
		// when a second location exists.
		if (pCounts > 1) {
			right.setVisibility(View.VISIBLE);
			left.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
		}
		// Closed here; homeAction and exitDialog close them again before leaving.
		pListcursor.close();
		testDatabase.close();

		// load animation
		ImageView point = (ImageView) findViewById(R.id.point);
		final AnimationSet newAnm = new AnimationSet(true);

		// Alpha pulses from 0.3 to 0.9 over 500 ms and reverses forever. The same object also runs
		// on the class name below.
		final Animation anm = new AlphaAnimation(0.3f, 0.9f);

		anm.setDuration(500);
		anm.setRepeatMode(Animation.REVERSE);
		anm.setRepeatCount(Animation.INFINITE);
		newAnm.addAnimation(anm);

		// The pulse shrinks to half size around the view's own center.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setDuration(500);
		newAnm.addAnimation(scaleAnimation);
		point.startAnimation(newAnm);
		TextView className2 = (TextView) findViewById(R.id.className);
		className2.startAnimation(anm);

		if (pCounts > 0) {
			// number picks which location to centre; every shown caller passes 0.
			moveTo(viewPoint.pointX[number], viewPoint.pointY[number], 0, viewPoint.count);
		}
	}

	// Centres the image on per-mille position (x, y). A 200 ms timer posts message 1 to a handler
	// on the UI thread, which repeats until pointScale reports a laid-out image, then translates
	// the matrix, vibrates, starts addMark if it is idle and stops the timer.
	void moveTo(final float x, final float y, int count, int total) {
		// Cancels any earlier move so only one timer ever drives the matrix.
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
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					scale = pointScale();
					// -1 means the image has no size yet, so the tick does nothing and the timer
					// fires again.
					if (scale != -1) {
						float top, left;
						pointmarkLayout = (FrameLayout) findViewById(R.id.pointmarkLayout);
						// Mark Point
						if (pointmarkLayout.getChildCount() > 1) {
							pointmarkLayout.removeAllViews();
						}
						// Example: pointBack.left = -100, scale = 0.5, x = 500, sx = 1000 gives
						// left = -100 + 0.5 × 500 × 1 = 150 on screen.
						left = (pointBack.left + scale * x * (sx / 1000));
						top = (pointBack.top + scale * y * (sy / 1000));
						backimageLayout = (FrameLayout) findViewById(R.id.backimageLayout);
						final float centerX = backimageLayout.getWidth() / 2;
						final float centerY = backimageLayout.getHeight() / 2;
						ImageView bk = (ImageView) findViewById(R.id.pointBack);
						matrix.set(savedMatrix);
						// Shifts by centre minus point, for example 240 - 150 = 90 px, so the
						// point lands at the layout centre.
						matrix.postTranslate(centerX - left, centerY - top);
						bk.setImageMatrix(matrix);
						savedMatrix.set(matrix);
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						long[] pattern = { 100, 20 };
						// 震动
						vibrator.vibrate(pattern, -1);
						// Starts a marker pass only when none is running, so repeated moves do not
						// stack mark timers.
						if (markState == 2) {
							markState = 0;
							addMark();
						}

						// init is true on every tick (it is reset below), so this stops the timer
						// after the first tick that found a layout.
						if (init) {
							init = false;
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
					}
				default:
					break;
				}
				init = true;
				super.handleMessage(msg);
			}
		};
		taskMove = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerMove.sendMessage(message);
			}
		};
		timerMove.schedule(taskMove, 200, 200);// 每隔200毫秒
	}

	// Draws one marker per location inside the visible area. A 200 ms timer posts message 2, and
	// the handler waits until the image offset is nonzero for two ticks so the matrix set by
	// moveTo has settled. It then places ImageViews and stops the timer when markState reaches 2.
	void addMark() {
		pointmarkLayout = (FrameLayout) findViewById(R.id.pointmarkLayout);

		if (taskMark != null) {
			taskMark.cancel();
			taskMark = null;
		}
		if (timerMark != null) {
			timerMark.cancel();
			timerMark.purge();
			timerMark = null;
		}
		timerMark = new Timer();

		handlerMark = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					scale = pointScale();
					// Zero offsets mean the image is still at its start position. The first
					// nonzero tick only advances 0 to 1, and drawing waits for the next one.
					if ((pointBack.left + pointBack.top != 0)
							&& markState == 0) {
						markState = 1;
					} else if ((pointBack.left + pointBack.top != 0)
							&& markState == 1) {
						markState = 2;
						int mark_x;
						int mark_y;
						int pSize;
						float topLeft_x = -1;
						float topLeft_y = -1;
						float bottomRight_x = -1;
						float bottomRight_y = -1;
						// Converts the layout's corners back into per-mille image coordinates, the
						// inverse of the mapping used in moveTo, so locations can be tested
						// against the visible area.
						topLeft_x = (0 - pointBack.left)
								/ (scale * sx) * 1000;
						topLeft_y = (0 - pointBack.top)
								/ (scale * sy) * 1000;
						bottomRight_x = (pointmarkLayout.getWidth() - pointBack.left)
								/ (scale * sx) * 1000;
						bottomRight_y = (pointmarkLayout.getHeight() - pointBack.top)
								/ (scale * sy) * 1000;
						ImageView pointImg;
						for (int i = 0; i < viewPoint.count; i++) {
							if (viewPoint.pointX[i] > topLeft_x
									&& viewPoint.pointX[i] < bottomRight_x
									&& viewPoint.pointY[i] > topLeft_y
									&& viewPoint.pointY[i] < bottomRight_y) {
								// Example: pointX 500, scale 0.5, sx 1000 and pointBack.left -100
								// gives 500 / 1000 × 500 - 100 = 150.
								mark_x = Math
										.round((viewPoint.pointX[i] / 1000)
												* (scale * sx) + pointBack.left);
								mark_y = Math
										.round((viewPoint.pointY[i] / 1000)
												* (scale * sy) + pointBack.top);
								pointImg = new ImageView(PointView.this);
								switch (viewPoint.pType) {
								case 0:
									pointImg
											.setImageResource(R.drawable.point_yin);
									break;
								case 1:
									pointImg
											.setImageResource(R.drawable.point_yang);
									break;
								case 2:
									pointImg
											.setImageResource(R.drawable.point_other);
									break;
								}
								pointmarkLayout.addView(pointImg);
								// Layouts wider than 320 px get a 3 px marker half-size, others 2
								// px.
								if (pointmarkLayout.getWidth() > 320) {
									pSize = 3;
								} else {
									pSize = 2;
								}
								// Padding fills the whole layout except a box around the mark.
								// Example: width 480, mark_x 200, pSize 3 gives left padding 197
								// and right padding 277, leaving 6 px centred on x = 200.
								pointImg.setPadding(mark_x - pSize, mark_y
										- pSize, Math.round(pointmarkLayout
										.getWidth()
										- mark_x - pSize), Math
										.round(pointmarkLayout.getHeight()
												- mark_y - pSize));
							}
						}
					}
					if (markState == 2) {
						if (taskMark != null) {
							taskMark.cancel();
							taskMark = null;
						}
						if (timerMark != null) {
							timerMark.cancel();
							timerMark.purge();
							timerMark = null;
							handlerMark.removeCallbacks(taskMark);
						}
					}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		taskMark = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				handlerMark.sendMessage(message);
			}
		};
		timerMark.schedule(taskMark, 200, 200);// 每隔200毫秒

	}

	// Returns displayed height divided by the drawable's intrinsic height. It also refreshes
	// pointBack from the matrix translation (values 2 and 5) and refreshes sx and sy. It returns
	// -1 while the computed bottom edge is 0, which callers treat as not yet laid out.
	float pointScale() {
		ImageView img_bl = (ImageView) findViewById(R.id.pointBack);
		Matrix mx = img_bl.getImageMatrix();
		Rect rect = img_bl.getDrawable().getBounds();
		float[] values = new float[9];
		mx.getValues(values);
		pointBack = new ImageState();
		pointBack.left = values[2];
		pointBack.top = values[5];
		pointBack.right = pointBack.left
				+ rect.width() * values[Matrix.MSCALE_X];
		// The height is scaled by the X scale factor, so the result assumes equal scaling on both
		// axes.
		pointBack.bottom = pointBack.top
				+ rect.height() * values[Matrix.MSCALE_X];
		sx = getResources().getDrawable(R.drawable.man_back)
				.getIntrinsicWidth();
		sy = getResources().getDrawable(R.drawable.man_back)
				.getIntrinsicHeight();
		if (pointBack.bottom == 0) {
			return -1;
		} else {
			return (pointBack.bottom - pointBack.top) / sy;
		}
	}

	// Steps through the points of meridian cNameTmp, or through all rows for the all-meridians
	// entry. It finds pNameTmp's index and moves by direct (±1, wrapping at both ends), then calls
	// moveToPoint. If the name is absent the step starts from index 0.
	void moveNextPoint(int direct, String pNameTmp, String cNameTmp) {
		if (direct == 1 || direct == -1) {
			if (!cNameTmp.equals(null)) {
				testDatabase = openDatabase();
				try {
					if (cNameTmp.equals("全部经络")) {
						pListcursor = testDatabase
								.rawQuery(
										"select _id, name , class,info ,a_name ,aim, action, read, point_xy from data",
										null);
					} else {
						pListcursor = testDatabase
								.rawQuery(
										"select _id, name ,class ,info ,a_name ,aim, action, read, point_xy from data where class in (?)",
										new String[] { cNameTmp });
					}
				} catch (Exception e) {
					pListcursor.close();
					testDatabase.close();
					return;
				}
			}
			// An empty result closes everything and leaves the current point shown.
			if (pListcursor == null || pListcursor.getCount() == 0) {
				pListcursor.close();
				testDatabase.close();
			} else if (pListcursor.getCount() > 0) {
				pListcursor.moveToFirst();
				int l = pListcursor.getCount();
				pList = new String[l];
				cNameList = new String[l];
				pNameList = new String[l];
				selectId = 0;
				for (int i = 0; i < pListcursor.getCount(); i++) {
					if (pListcursor.getString(1) != null) {
						String tmp = pListcursor.getString(4);
						pNameList[i] = pListcursor.getString(1);
						cNameList[i] = pListcursor.getString(2);
						if (pNameList[i].equals(pNameTmp)) {
							selectId = i;
						}
						if (tmp != null) {
							pList[i] = pListcursor.getString(1) + " ["
									+ pListcursor.getString(4) + "]";
						} else {
							pList[i] = pListcursor.getString(1);
						}
					}
					pListcursor.moveToNext();
				}
				pListcursor.close();
				testDatabase.close();

				// 循环切换到上一个/下一个穴位
				int newId;
				// Wraps at both ends. With l = 5, index 4 + 1 gives 0, and index 0 - 1 gives 4.
				if ((selectId + direct) == l) {
					newId = 0;
				} else if ((selectId + direct) == -1) {
					newId = l - 1;
				} else {
					newId = selectId + direct;
				}
				selectId = newId;
				pName = pNameList[selectId];
				cName = cNameList[selectId];
				moveToPoint(pName, cName, 0);
				Log.i("MoveTo", cNameList[selectId] + ":" + pNameList[selectId]
						+ "{" + selectId + "@" + l + "}");
			}
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		Log.i("PointView", "touch");
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and fullscreen flags must be set before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		pName = intent.getStringExtra("point");
		cName = intent.getStringExtra("class");
		// Remembers the meridian the caller chose before flings or list picks change cName.
		cNameOld = cName;
		pCounts = 0;
		setContentView(R.layout.p_view);
		mGestureDetector = new GestureDetector(this);
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Created here but taken only in onResume when the preference is on.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		if (ReadSharedPreferences(CONFIG_SCREEN).equals("ON")) {
			screenON = true;
		} else {
			screenON = false;
		}

		TextView tv = (TextView) findViewById(R.id.pointInfo);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/data";
		DATABASE_FILENAME = "test.db";
		testDatabase = openDatabase();
		// With no usable name or no database no query runs, pListcursor stays null, and the branch
		// below reports "not found" and finishes.
		if (pName.equals("选择穴位") || pName.equals("")) {
			Button className = (Button) findViewById(R.id.className);
			className.setText(cName);
			Toast.makeText(this, "请正确选择穴位！", Toast.LENGTH_SHORT).show();
		} else if (testDatabase != null) {
			pListcursor = testDatabase
					.rawQuery(
							"select _id, name ,class ,info ,a_name ,aim, action, read, point_xy from data where name like ? or a_name like ?",
							new String[] { "%" + pName + "%", "%" + pName + "%" });
		}
		// No match, or no query, shows a toast and finishes without showing a point.
		if (pListcursor == null || pListcursor.getCount() == 0) {
			Toast.makeText(this, "没有找到相关穴位！", Toast.LENGTH_SHORT).show();
			if (testDatabase != null) {
				testDatabase.close();
			}
			if (pListcursor != null) {
				pListcursor.close();
			}
			finish();
		} else if (pListcursor.getCount() > 1) {
			pListcursor.moveToFirst();
			int l = pListcursor.getCount();
			pList = new String[l];
			pNameList = new String[l];
			cNameList = new String[l];
			for (int i = 0; i < pListcursor.getCount(); i++) {
				if (pListcursor.getString(1) != null) {
					String tmp = pListcursor.getString(4);
					if (tmp != null) {
						tmp = pListcursor.getString(1) + " ["
								+ pListcursor.getString(4) + "]";
					} else {
						tmp = pListcursor.getString(1);
					}
					pList[i] = tmp;
					pNameList[i] = pListcursor.getString(1);
					cNameList[i] = pListcursor.getString(2);
				}
				pListcursor.moveToNext();
			}
			selectId = 0;
			showDialog(1);
			// Closing right after showDialog is fine because the dialog reads only the arrays
			// filled above.
			pListcursor.close();
			testDatabase.close();
		} else {
			// A single match goes straight to moveToPoint with that row's exact name and class.
			pListcursor.moveToFirst();
			pName = pListcursor.getString(1);
			cName = pListcursor.getString(2);
			pListcursor.close();
			testDatabase.close();
			moveToPoint(pName, cName, 0);
		}

		// Touches on the background go to the gesture detector, which fires onFling. onDown
		// returns false, so the view's own click handling still runs for the same touch.
		findViewById(R.id.pointBack).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		findViewById(R.id.pointBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						float abScale;
						ImageView zoomIn = (ImageView) findViewById(R.id.zoomIn);
						ImageView zoomOut = (ImageView) findViewById(R.id.zoomOut);
						// Shows only the buttons that can still act: below 0.5 only enlarging,
						// above 8 only shrinking.
						abScale = pointScale();
						if(abScale < 0.5F){
						    zoomIn.setVisibility(View.GONE);
						    zoomOut.setVisibility(View.VISIBLE);
						} else if(abScale > 8.0F){
						    zoomOut.setVisibility(View.GONE);
						    zoomIn.setVisibility(View.VISIBLE);
						} else {
							zoomIn.setVisibility(View.VISIBLE);
							zoomOut.setVisibility(View.VISIBLE);
						}
				          // Each tap restarts the hide timer, so the buttons vanish 10 s after the
				          // last tap.
				          if (taskZoom != null) {
				            taskZoom.cancel();
				            taskZoom = null;
				          }
				          if (timerZoom != null) {
				            timerZoom.cancel();
				            timerZoom.purge();
				            timerZoom = null;
				          }
				          timerZoom = new Timer();

				          handlerZoom = new Handler() {
				            public void handleMessage(Message msg) {
				              switch (msg.what) {
				              case 5:
								ImageView zoomIn = (ImageView) findViewById(R.id.zoomIn);
								ImageView zoomOut = (ImageView) findViewById(R.id.zoomOut);
								zoomIn.setVisibility(View.GONE);
								zoomOut.setVisibility(View.GONE);
								if (taskZoom != null) {
						            taskZoom.cancel();
						            taskZoom = null;
						          }
						          if (timerZoom != null) {
						            timerZoom.cancel();
						            timerZoom.purge();
						            timerZoom = null;
						          }
				                break;
				              }
				              super.handleMessage(msg);
				            }
				          };
				          taskZoom = new TimerTask() {
				            @Override
				            public void run() {
				              Message message = new Message();
				              message.what = 5;
				              handlerZoom.sendMessage(message);
				            }
				          };
				          timerZoom.schedule(taskZoom, 10000);// 10秒后隐藏缩放按钮
					}
				});
		findViewById(R.id.zoomOut).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						float abScale;
						ImageView zoomIn = (ImageView) findViewById(R.id.zoomIn);
						ImageView zoomOut = (ImageView) findViewById(R.id.zoomOut);
						zoomIn.setVisibility(View.VISIBLE);
						// zoomOut enlarges by 1.2 about the layout centre, starting from the last
						// saved matrix.
						matrix.set(savedMatrix);
						final float scale = 1.2f;
						// abScale is read before the new matrix is applied, then multiplied by the
						// factor to give the scale after this step.
						abScale = pointScale();
						abScale = abScale * scale;
						backimageLayout = (FrameLayout) findViewById(R.id.backimageLayout);
						final float centerX = backimageLayout.getWidth() / 2;
						final float centerY = backimageLayout.getHeight() / 2;
						matrix.postScale(scale, scale, centerX, centerY);
						ImageView bk = (ImageView) findViewById(R.id.pointBack);
						bk.setImageMatrix(matrix);
						savedMatrix.set(matrix);
						// Centres the current location again, because scaling about the layout
						// centre does not keep it centred once it has drifted.
						if (pCounts > 0) {
							moveTo(viewPoint.pointX[pCurrent],
									viewPoint.pointY[pCurrent], pCurrent,
									viewPoint.count);
						}
						// Example: a scale of 7 becomes 8.4, above 8, so this button hides and the
						// maximum toast appears.
						if (abScale > 8.0f) {
							zoomOut.setVisibility(View.GONE);
							Toast.makeText(PointView.this, "已经是最大比例！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.zoomIn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						float abScale;
						ImageView zoomIn = (ImageView) findViewById(R.id.zoomIn);
						ImageView zoomOut = (ImageView) findViewById(R.id.zoomOut);
						zoomOut.setVisibility(View.VISIBLE);
						matrix.set(savedMatrix);
						// zoomIn shrinks by 0.8. Below 0.5 it hides itself, for example 0.6 × 0.8
						// = 0.48.
						final float scale = 0.8f;
						abScale = pointScale();
						abScale = abScale * scale;
						backimageLayout = (FrameLayout) findViewById(R.id.backimageLayout);
						final float centerX = backimageLayout.getWidth() / 2;
						final float centerY = backimageLayout.getHeight() / 2;
						matrix.postScale(scale, scale, centerX, centerY);
						ImageView bk = (ImageView) findViewById(R.id.pointBack);
						bk.setImageMatrix(matrix);
						savedMatrix.set(matrix);
						if (pCounts > 0) {
							moveTo(viewPoint.pointX[pCurrent],
									viewPoint.pointY[pCurrent], pCurrent,
									viewPoint.count);
						}
						if (abScale < 0.5f) {
							zoomIn.setVisibility(View.GONE);
							Toast.makeText(PointView.this, "已经是最小比例！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.pointRight).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Only visible while another location lies ahead, so pCurrent stays below
						// pCounts.
						pCurrent++;
						scale = pointScale();
						moveTo(viewPoint.pointX[pCurrent],
								viewPoint.pointY[pCurrent], pCurrent,
								viewPoint.count);
						ImageButton left = (ImageButton) findViewById(R.id.pointLeft);
						left.setVisibility(View.VISIBLE);
						// Example with pCounts 3: going to index 1 leaves 2, so the arrow stays.
						// Going to 2 leaves 1, so it hides.
						if (pCounts - pCurrent > 1) {
							ImageButton right = (ImageButton) findViewById(R.id.pointRight);
							right.setVisibility(View.VISIBLE);
						} else if (pCounts - pCurrent == 1) {
							ImageButton right = (ImageButton) findViewById(R.id.pointRight);
							right.setVisibility(View.INVISIBLE);
						}
					}
				});
		findViewById(R.id.pointLeft).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						pCurrent--;
						scale = pointScale();
						moveTo(viewPoint.pointX[pCurrent],
								viewPoint.pointY[pCurrent], pCurrent,
								viewPoint.count);
						ImageButton right = (ImageButton) findViewById(R.id.pointRight);
						right.setVisibility(View.VISIBLE);
						// Hides the left arrow on reaching index 0, which keeps pCurrent from
						// going negative.
						if (pCurrent > 0) {
							ImageButton left = (ImageButton) findViewById(R.id.pointLeft);
							left.setVisibility(View.VISIBLE);
						} else if (pCurrent == 0) {
							ImageButton left = (ImageButton) findViewById(R.id.pointLeft);
							left.setVisibility(View.INVISIBLE);
						}
					}
				});
		findViewById(R.id.weiboShare).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Opens ShareActivity with the share text and the name of the screenshot
						// file, then writes that file with saveAction(true).
						Intent intent = new Intent(PointView.this,ShareActivity.class);
						intent.putExtra("pInfo", pInfo);
						intent.putExtra("picInfo", "weibo_send");
						startActivity(intent);
						try {
							saveAction(true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		findViewById(R.id.pointMark).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ImageView pMark = (ImageView) findViewById(R.id.pointMark);
						ContentValues cv = new ContentValues();
						// Flips the icon and pCollect first, then writes the matching mark value.
						// A failed update only shows a toast, so the icon can differ from the
						// stored value.
						if (viewPoint.pCollect) {
							viewPoint.pCollect = false;
							pMark.setImageResource(R.drawable.mark_black);
							try {
								testDatabase = openDatabase();
								cv.put("mark", "0");
								// Updates every row named pName, whatever its meridian.
								int result = testDatabase.update("data", cv,
										"name = ?", new String[] { pName });
								if (result > 0)
									Toast.makeText(PointView.this, "已取消当前穴位收藏！",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(PointView.this,
											"当前穴位未找到！", Toast.LENGTH_SHORT)
											.show();
							} catch (Exception e) {
								Toast.makeText(PointView.this, "数据更新异常！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							viewPoint.pCollect = true;
							pMark.setImageResource(R.drawable.mark);
							try {
								testDatabase = openDatabase();
								cv.put("mark", "1");
								int result = testDatabase.update("data", cv,
										"name = ?", new String[] { pName });
								if (result > 0)
									Toast.makeText(PointView.this, "收藏当前穴位成功！",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(PointView.this,
											"当前穴位未找到！", Toast.LENGTH_SHORT)
											.show();
							} catch (Exception e) {
								Toast.makeText(PointView.this, "数据更新异常！",
										Toast.LENGTH_SHORT).show();
							}
						}
						testDatabase.close();
					}
				});
		findViewById(R.id.className).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Lists every point of the current meridian, marks the shown one as
						// selectId, and opens dialog 1.
						if (!cName.equals(null)) {
							testDatabase = openDatabase();
							pListcursor = testDatabase
									.rawQuery(
											"select _id, name ,class ,info ,a_name ,aim, action, read, point_xy from data where class in (?)",
											new String[] { cName });
						}

						if (pListcursor == null
								|| pListcursor.getCount() == 0) {
							pListcursor.close();
							testDatabase.close();
						} else if (pListcursor.getCount() > 0) {
							pListcursor.moveToFirst();
							int l = pListcursor.getCount();
							pList = new String[l];
							cNameList = new String[l];
							pNameList = new String[l];
							selectId = 0;
							for (int i = 0; i < pListcursor.getCount(); i++) {
								if (pListcursor.getString(1) != null) {
									String tmp = pListcursor.getString(4);
									pNameList[i] = pListcursor.getString(1);
									cNameList[i] = pListcursor.getString(2);
									if (pNameList[i].equals(pName)) {
										selectId = i;
										Log.i("pointID", Integer
												.toString(selectId));
									}
									if (tmp != null) {
										pList[i] = pListcursor.getString(1)
												+ " ["
												+ pListcursor.getString(4) + "]";
									} else {
										pList[i] = pListcursor.getString(1);
									}
								}
								pListcursor.moveToNext();
							}
							pListcursor.close();
							testDatabase.close();
							showDialog(1);
						}
					}
				});
	}

	/**
	 * 屏幕左右滑动切换穴位
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Dragging left calls moveNextPoint with -1 (previous point), dragging right calls it with
		// 1. Both step through cNameOld, the meridian the screen was opened with.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			Log.i("PointView", cNameOld + "->" + pName + ":Fling Left");
			moveNextPoint(-1, pName, cNameOld);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			Log.i("PointView", cNameOld + "->" + pName + ":Fling Right");
			moveNextPoint(1, pName, cNameOld);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs homeAction instead of the default finish. Returning false on every key still
		// leaves the other keys to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			homeAction();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The screen's timers would go on ticking into a finished screen.
		if (timerMove != null) {
			timerMove.cancel();
		}
		if (timerMark != null) {
			timerMark.cancel();
		}
		if (timerZoom != null) {
			timerZoom.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Release in onPause pairs with acquire in onResume, and both test the same screenON flag
		// set once in onCreate.
		if (screenON) {
			wakeLock.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (screenON) {
			wakeLock.acquire();
		}
	}

	String DATABASE_PATH;//数据库路径
	String DATABASE_FILENAME;//数据库名称
	SQLiteDatabase testDatabase;//数据库操作对象

	//打开数据库的操作
	private SQLiteDatabase openDatabase(){
		// Opens the file read-write, which the mark updates need. Any failure returns null and the
		// caller has to check for it.
		SQLiteDatabase database=null;
		//尝试打开，异常时返回null
		try{	
		database=SQLiteDatabase.openDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(Exception e){}
		return database;
	}    

	// Dialog 1 lists pList. A tap sets selectId and shows that point. Back or cancel shows the
	// point at the current selectId.
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				dlgOpen = true;
				AlertDialog.Builder pointBuilder = new AlertDialog.Builder(this);
				pointBuilder.setTitle("请选择穴位");
				pointBuilder.setIcon(R.drawable.icon);
				// Returning true consumes every key. Back is handled here, so the cancel listener
				// below does not run for it.
				pointBuilder.setOnKeyListener( new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK) {  
						    cName = cNameList[selectId];
						    pName = pNameList[selectId];
						    moveToPoint(pName,cName,0);
						}
						return true; 	
					}
				});
				pointBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog){
						cName = cNameList[selectId];
			    	    pName = pNameList[selectId];
			    	    moveToPoint(pName,cName,0);
					}
				});
				DialogInterface.OnClickListener listener =
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
						selectId = which;
						cName = cNameList[which];
						pName = pNameList[which];

						moveToPoint(pName,cName,0);
						}
					};
				pointBuilder.setItems(pList, listener);
				dialog = pointBuilder.create();
				break;
			}
		return dialog;
	}

	// Showing the cached dialog again also sets dlgOpen, so the next moveToPoint removes it.
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 1)
			dlgOpen = true;
	}

	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	public String ReadSharedPreferences(String type) {
		// Returns an empty string when the key is missing, so callers can compare without a null
		// check.
		String strInfo = getSharedPreferences("jlt_user_info",
				Context.MODE_PRIVATE).getString(type, "");
		return strInfo;
	}

	void WriteSharedPreferences(String type, String info) {
		SharedPreferences.Editor sharedata = getSharedPreferences("jlt_user_info",
				Context.MODE_PRIVATE).edit();
		sharedata.putString(type, info);
		// commit writes synchronously and returns whether it succeeded.
		sharedata.commit();
	}

	// Counter for menu ids, shared across creatMenu calls.
	private int menuItemId = 1;

	// Parsed locations of the shown point. pointX and pointY are per-mille positions of length
	// count. pType picks the marker image, and pCollect mirrors the mark column.
	public class ViewPoint {
		String pName;
		String pClass;
		Boolean[] visable;
		Boolean[] mark;
		float[] pointX;
		float[] pointY;
		int count;
		int pType; // 穴位类型：0-阴经穴，1-阳经穴，2-经外穴
		Boolean pCollect;
	}

	// Every GestureDetector callback but onFling is a no-op that returns false.
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}

	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		Log.i("PointView", "onGestureEnded");
	}

	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		Log.i("PointView", "onGestureStarted");
	}

}
