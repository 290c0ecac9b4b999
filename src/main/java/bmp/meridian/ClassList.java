/*
 * Shows a full-screen portrait picker of sixteen meridian categories as an endlessly scrolling
 * image gallery, with the chosen entry's name and two description strings below it. The same
 * index, kept in selected, picks from four parallel arrays of images, names, info and use strings,
 * while galleryIdx holds the raw gallery position so the adapter can draw that item larger.
 * onCreate matches an incoming "class" extra against the names to choose the starting entry. The
 * return menu item or Back sends the current name back with result code 0, and a long press opens
 * P_list and relays its point and meridian with result code 1.
 */
package bmp.meridian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.api.ActivityInvokeAPI;

import java.util.Timer;
import java.util.TimerTask;

public class ClassList extends Activity implements MenuItem.OnMenuItemClickListener {

	private Gallery gallery;
	private ImageAdapter imageAdapter;
	/**
	 * Raw gallery position, not reduced modulo 16, of the item the adapter draws enlarged; set by
	 * setSelectItem on each selection.
	 */
	int galleryIdx = 0;
	/**
	 * Index 0 to 15 shared by resIds, classNamesId, classInfosId and classUseId.
	 */
	int selected = 0;
	Handler handlerMove;
	Timer timerMove;
	TimerTask taskMove;
	/**
	 * Gallery images; the order must match the three string arrays below, since one index selects
	 * from all four.
	 */
	private int[] resIds = { 
			R.drawable.class_all,				// 0 全部经络
			R.drawable.class_danjing,			// 1 胆经
			R.drawable.class_pangguangjing,		// 2 膀胱经
			R.drawable.class_weijing,			// 3 胃经
			R.drawable.class_sanjiaojing,		// 4 三焦经
			R.drawable.class_xiaochangjing,		// 5 小肠经
			R.drawable.class_dachangjing,		// 6 大肠经
			R.drawable.class_xinbaojing,		// 7 心包经
			R.drawable.class_xinjing,			// 8 心经
			R.drawable.class_feijing, 			// 9 肺经
			R.drawable.class_ganjing, 			// 10 肝经
			R.drawable.class_shenjing, 			// 11 肾经
			R.drawable.class_pijing, 			// 12 脾经
			R.drawable.class_renmai, 			// 13 任脉
			R.drawable.class_dumai, 			// 14 督脉
			R.drawable.class_jingwaixue			// 15 经外穴
			};
	TextView tv;
	/**
	 * Display names; onCreate compares the incoming extra against these to find the start index,
	 * and the selected one is what gets returned to the caller.
	 */
	private int[] classNamesId = { 	
			R.string.jlName_000,	// 全部经络
			R.string.jlName_001,	// 胆经
			R.string.jlName_002,	// 膀胱经
			R.string.jlName_003,	// 胃经
			R.string.jlName_004,	// 三焦经
			R.string.jlName_005,	// 小肠经
			R.string.jlName_006,	// 大肠经
			R.string.jlName_007,	// 心包经
			R.string.jlName_008,	// 心经
			R.string.jlName_009,	// 肺经
			R.string.jlName_010,	// 肝经
			R.string.jlName_011,	// 肾经
			R.string.jlName_012,	// 脾经
			R.string.jlName_013,	// 任脉
			R.string.jlName_014,	// 督脉
			R.string.jlName_015,	// 经外穴
			};
	/**
	 * Description strings shown first in the classInfo view.
	 */
	private int[] classInfosId = { 	
			R.string.jlArray_000,
			R.string.jlArray_001,
			R.string.jlArray_002,
			R.string.jlArray_003,
			R.string.jlArray_004,
			R.string.jlArray_005,
			R.string.jlArray_006,
			R.string.jlArray_007,
			R.string.jlArray_008,
			R.string.jlArray_009,
			R.string.jlArray_010,
			R.string.jlArray_011,
			R.string.jlArray_012,
			R.string.jlArray_013,
			R.string.jlArray_014,
			R.string.jlArray_015,
			};
	/**
	 * Strings appended after the info text, separated by a newline.
	 */
	private int[] classUseId = { 	
			R.string.jlUse_000,
			R.string.jlUse_001,
			R.string.jlUse_002,
			R.string.jlUse_003,
			R.string.jlUse_004,
			R.string.jlUse_005,
			R.string.jlUse_006,
			R.string.jlUse_007,
			R.string.jlUse_008,
			R.string.jlUse_009,
			R.string.jlUse_010,
			R.string.jlUse_011,
			R.string.jlUse_012,
			R.string.jlUse_013,
			R.string.jlUse_014,
			R.string.jlUse_015,
			};
	/**
	 * Overwritten on every gallery selection; this is the value returned to the caller and passed
	 * to P_list.
	 */
	String className = "全部经络";
	/**
	 * Running id counter that keeps growing across calls to creatMenu, so item ids differ each
	 * time the menu is built.
	 */
	private int menuItemId = 1;
    
	///////////////////////////////////自定义选项菜单//////////////////////////////////////////////////////
	@Override 
    public boolean onMenuItemClick(MenuItem item) { 
        return false; 
    }
    /**
     * Adds four items in group 1 with ids from the counter; starting from 1, they get ids 2, 3, 4
     * and 6 with orders 2, 3, 5 and 7, leaving the counter at 7. onMenuItemClick returns false, so
     * the click is not consumed and handling reaches onMenuItemSelected.
     */
    void creatMenu(Menu menu){
    	menuItemId++;
    	MenuItem homeMenuItem = menu.add(1, menuItemId, menuItemId, "返回");	// add(组号,全局唯一级别,显示顺序,选项标题)
    	homeMenuItem.setIcon(R.drawable.home);
    	menuItemId++;
    	MenuItem mailMenuItem = menu.add(1, menuItemId, menuItemId, "微博交流");	// add(组号,全局唯一级别,显示顺序,选项标题)
    	mailMenuItem.setIcon(R.drawable.weibo48);
    	menuItemId++;
    	MenuItem aboutMenuItem = menu.add(1, menuItemId++, menuItemId, "关于");	// add(组号,全局唯一级别,显示顺序,选项标题)
    	aboutMenuItem.setIcon(R.drawable.about);
    	menuItemId++;
    	MenuItem exitMenuItem = menu.add(1, menuItemId++, menuItemId, "退出");	// add(组号,全局唯一级别,显示顺序,选项标题)
    	exitMenuItem.setIcon(R.drawable.exit);
        homeMenuItem.setOnMenuItemClickListener(this); 
        mailMenuItem.setOnMenuItemClickListener(this); 
        aboutMenuItem.setOnMenuItemClickListener(this); 
        exitMenuItem.setOnMenuItemClickListener(this);
    }

    //onCreateOptionsMenu/onOptionsItemSelected处理点击一下弹出的菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	creatMenu(menu);
    	return super.onCreateOptionsMenu(menu);	// 必须保留,否则不显示菜单
    }
    
    // onPrepareOptionsMenu在每次显示新Menu前被调用
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	Log.d("onPrepareOptionsMenu","true");
    	return super.onPrepareOptionsMenu(menu);
    }
    
    //onContextMenuClosed当Menu被关闭时的回调
    @Override
    public void onContextMenuClosed(Menu menu) {
    	Log.d("onContextMenuClosed","true");
    	super.onContextMenuClosed(menu);
    }
    
    //onMenuOpened当Menu被打开时的回调
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	Log.d("onMenuOpened","true");
    	return super.onMenuOpened(featureId, menu);
    }
    
    //onOptionsMenuClosed当Menu被关闭时的回调
    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	Log.d("onOptionsMenuClosed","true");
    	super.onOptionsMenuClosed(menu);
    }
    
    //onMenuItemSelected处理选项菜单的回调方法
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Dispatch is by title text because ids change on every build, so a renamed item in
    	// creatMenu needs the same string changed here.
    	super.onMenuItemSelected(featureId, item);
    	Log.d("onMenuItemSelected:itemId=",String.valueOf(item.getItemId()));
    	if("微博交流".equals(item.getTitle())){
    		mailAction();
    	}else if("返回".equals(item.getTitle())){
    		homeAction();
    	}else if("关于".equals(item.getTitle())){
    		aboutAction();
    	}else if("退出".equals(item.getTitle())){
    		exitAction();
    	}
    	return false;
    }
    //onOptionsItemSelected处理选项菜单的回调方法
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
		Log.d("onOptionsItemSelected:itemid=",String.valueOf(item.getItemId()));
    	return true;
    }
	void aboutAction(){
		aboutDialog();
	};
	/**
	 * Returns the current className under key "class" with result code 0 and closes; the Back key
	 * uses this path too.
	 */
	void homeAction(){
		// 返回选定的经络信息
		Intent resultIntent =new Intent();
		resultIntent.putExtra("class", className);
		setResult(0, resultIntent);
		finish();
	}
	/**
	 * Tries to open a Weibo user profile through the SDK; any exception shows a toast and falls
	 * back to a chooser for an email addressed to R.string.email with a fixed subject and an empty
	 * body.
	 */
	void mailAction(){
		try {
			ActivityInvokeAPI.openUserInfoByUid(this, "1234567890");
		} catch (Exception e) {
			Toast.makeText(this, "没有匹配的新浪微博客户端。", Toast.LENGTH_SHORT).show();
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			String[] emailReciver = new String[]{getString(R.string.email)};
			String emailSubject = "【经络速查软件】反馈建议";
			String emailBody = "";
			email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			email.putExtra(Intent.EXTRA_TEXT, emailBody);
			startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
		}
	};
	void exitAction(){
		exitDialog();
	};
	
	
	///////////////////////////////////自定义对话框//////////////////////////////////////////////////////
	protected void aboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.about) + "\n"
				+ getString(R.string.version) + "\n" + "博客："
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
	/**
	 * On confirm, starts BodyMeridianPointActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes
	 * every activity above it, this one included, when it is already in the task.
	 */
	protected void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出经络速查吗?");
		builder.setTitle("退出程序确认");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent in = new Intent(ClassList.this,BodyMeridianPointActivity.class);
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

	// 监听系统内建键的回调
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first Back event is handled; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			// 处理返回键
			homeAction();
		}
		return false; 
	}
	/**
	 * Same result as homeAction, but asked for first, and the dialog is dismissed before
	 * finishing.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定所选经络并返回吗?");
		builder.setTitle("经络选择确认");
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 返回选定的经络信息
				Intent resultIntent =new Intent();
				resultIntent.putExtra("class", className);
				setResult(0, resultIntent);
				dialog.dismiss();
				ClassList.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, otherwise Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	// 去掉信息栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏显示
		
		// A non-null extra replaces the default name.
		String type = getIntent().getStringExtra("class");
		if(type != null && type != ""){
			className = type;
		}
		
        setContentView(R.layout.class_view);
        Toast.makeText(this, "长按经络图片可查看穴位列表", Toast.LENGTH_SHORT).show();
		// If no name matches, selected and galleryIdx stay 0, the first entry.
		for(int i=0;i<classNamesId.length;i++){
			if(type != null && type.equals(getString(classNamesId[i]))){
				selected = i;
				galleryIdx = i;
				break;
			}
		}
		TextView tv = (TextView) findViewById(R.id.classInfo);
		// Lets long description text scroll inside the view.
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		gallery = (Gallery) findViewById(R.id.classGallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		// Opens the point list for the current className with request code 1; its answer arrives
		// in onActivityResult.
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassList.this, P_list.class);
				intent.putExtra("class", className);
				startActivityForResult(intent, 1);	// 调用activity并要求返回调用,requestCode = 1
				return false;
			}
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the endless gallery position back to an array index; position 805 gives 805
				// % 16 = 5.
				selected = position % resIds.length;
				// Triggers a redraw so the new item is enlarged and the previous one shrinks.
				imageAdapter.setSelectItem(position);
				TextView cName = (TextView) findViewById(R.id.className);
				cName.setText(getString(classNamesId[selected]));
				className = getString(classNamesId[selected]);
				
				TextView classInfo = (TextView) findViewById(R.id.classInfo);
				classInfo.setText(getString(classInfosId[selected])+"\n"+getString(classUseId[selected]));
				// Resets the scroll so new text starts at its top.
				classInfo.scrollTo(0, 0);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Starts 800 items in so the user can scroll left as well as right; 800 is a multiple of
		// 16, so selected 3 gives position 803, and 803 % 16 is 3 again.
		gallery.setSelection(selected + resIds.length * 50);
    }

	// 响应activity的调用返回
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode; 1 means a point was picked in P_list. The
		// result is forwarded under the same keys and this screen closes, so its caller gets it
		// directly. Null data leaves this screen open.
		switch (resultCode) {
		case 1: // 点击穴名后的返回
			if (data != null) {
				String p_name = data.getStringExtra("穴位");
				String c_name = data.getStringExtra("经络");

				// 返回选定的穴位信息
				Intent resultIntent =new Intent();
				resultIntent.putExtra("穴位", p_name);
				resultIntent.putExtra("经络", c_name);
				setResult(1, resultIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inner class that reads resIds, galleryIdx and the window manager of the enclosing activity.
	 */
	public class ImageAdapter extends BaseAdapter  {
    	private Context mContext;
    	int mGalleryItemBackground;
		
		public ImageAdapter(Context context) {
			this.mContext = context;
		}
		public int getCount() {
			// An effectively endless count makes the gallery wrap; getView maps positions back
			// with modulo.
			return Integer.MAX_VALUE;
		}
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Notifies only when the position changes, so repeated selection of the same item does not
		 * rebuild views.
		 */
		public void setSelectItem(int item) {
			if (galleryIdx != item) {
				galleryIdx = item;
				this.notifyDataSetChanged();
			}
		}
		/**
		 * Builds a new ImageView on every call and sizes it from screen height. With height 1280,
		 * bigHeight is 448 and bigWidth 286, while other items get 358 by 228.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ImageView imageView = new ImageView(this.mContext);
			// 设置要显示的图像资源
			imageView.setImageResource(resIds[position % resIds.length]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;	// 屏幕高度px
			int bigHeight = (int)(height*0.35);
			int bigWidth = (int)(bigHeight*0.64); // 640*1024
			int smallHeight = (int)(bigHeight*0.8);	
			int smallWidth = (int)(bigHeight*0.51); // 512*819
			// 设置控件的大小
			Gallery.LayoutParams para;
			// Compares raw positions, since galleryIdx holds the unreduced position passed to
			// setSelectItem.
			if (galleryIdx == position) {//选择状态下
				para = new Gallery.LayoutParams(bigWidth, bigHeight);
			} else {// 不是选择状态下
				para = new Gallery.LayoutParams(smallWidth, smallHeight);
			}
			imageView.setLayoutParams(para);
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
    }
}
