/*
 * Loads point rows from the external database into a list and lets a long press hand one point
 * back to the caller. onCreate opens the database read-only and queries either every row or the
 * rows of the meridian named by the "class" extra. It turns each row into a map. listItem feeds
 * both the SimpleAdapter and the long-press handler, so list positions index it directly. The
 * caller receives result code 1 with the point and meridian names.
 */
package bmp.meridian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 穴位列表：显示所选经络(或全部经络)的穴位名称、别名、经络、读音和功效。长按穴位以结果码1返回"穴位"和"经络"。
 */
public class P_list extends Activity {

	/**
	 * Holds one map per row, in cursor order. The keys name and class hold the raw values used for
	 * the result; the p_ keys hold display text.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏显示
		setContentView(R.layout.point_view);

		// The literal "全部经络" selects every row. Any other value is bound as the class filter, and
		// a class with no rows yields an empty list.
		String cName = getIntent().getStringExtra("class");
		SQLiteDatabase testDatabase = SQLiteDatabase.openDatabase(
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/test.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor pListcursor;
		if ("全部经络".equals(cName)) {
			pListcursor = testDatabase.rawQuery(
					"select name, class, a_name, read, action from data", null);
		} else {
			pListcursor = testDatabase.rawQuery(
					"select name, class, a_name, read, action from data where class = ?",
					new String[] { cName });
		}
		while (pListcursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String aName = pListcursor.getString(2);
			map.put("name", pListcursor.getString(0));
			map.put("class", pListcursor.getString(1));
			// Column 2 is the other name: 合谷 with 虎口 shows "合谷 [虎口]", and a null other name leaves
			// just the name.
			map.put("p_name", pListcursor.getString(0) + (aName == null ? "" : " [" + aName + "]"));
			// Joins the meridian and the reading with two spaces, e.g. "手阳明大肠经  hé gǔ".
			map.put("p_class", pListcursor.getString(1) + "  " + pListcursor.getString(3));
			map.put("p_info", pListcursor.getString(4));
			listItem.add(map);
		}
		// All rows are already copied into listItem, so the cursor and database can close before
		// the adapter exists.
		pListcursor.close();
		testDatabase.close();

		ListView pointList = (ListView) findViewById(R.id.pointList);
		pointList.setAdapter(new SimpleAdapter(this, listItem, R.layout.list_text,
				new String[] { "p_name", "p_class", "p_info" },
				new int[] { R.id.p_name, R.id.p_class, R.id.p_info }));
		pointList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 返回选定的穴位信息
				Intent resultIntent = new Intent();
				resultIntent.putExtra("穴位", (String) listItem.get(position).get("name"));
				resultIntent.putExtra("经络", (String) listItem.get(position).get("class"));
				setResult(1, resultIntent);
				finish();
				// Returning true consumes the long press.
				return true;
			}
		});
	}
}
