/*
 * Shows a full-screen, portrait-only help page in which each row pairs an icon with a description,
 * both taken from the same index of two parallel arrays. An options menu offers three actions:
 * return, contact through Weibo, and an about dialog. Menu clicks pass through the listener in
 * this class and are then dispatched by title in onMenuItemSelected. Returning to the caller sets
 * result code 0 with className in the "class" extra. If the Weibo SDK call throws, contact falls
 * back to an email chooser.
 */
package bmp.meridian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.api.ActivityInvokeAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class Help extends Activity implements OnMenuItemClickListener{
	/**
	 * Sent back as the "class" extra by homeAction and by the confirm button of dialog(); no code
	 * here changes it.
	 */
	String className = "全部经络";
	TextView tv;
    /**
     * Source of options-menu item ids; creatMenu advances it and never resets it, so ids keep
     * rising each time the menu is built.
     */
    private int menuItemId=1;
    /**
     * Row icons; entry i is shown with helpInfo[i], so both arrays must keep the same length (22
     * each) and the same order.
     */
    int[] helpImageId={
    		R.drawable.lock,
    		R.drawable.config64,
    		R.drawable.select_type,
    		R.drawable.image003,
    		R.drawable.find,
    		R.drawable.help,
    		R.drawable.pencil,	//"标记"
    		R.drawable.image007,
    		R.drawable.a2,
    		R.drawable.image008,
    		R.drawable.save,	//"保存"
    		R.drawable.weibo48,	//"微博"
    		R.drawable.mail,	//"邮件"
    		R.drawable.home,	//"返回"
    		R.drawable.about,	//"关于"
    		R.drawable.zoom_in,	//"放大"
    		R.drawable.zoom_out,//"缩小"
    		R.drawable.arrow_left,
    		R.drawable.arrow_right,
    		R.drawable.image018,
    		R.drawable.mark,
    		R.drawable.exit
    		};
    /**
     * Row texts read by index in onCreate; a shorter array would throw
     * ArrayIndexOutOfBoundsException there.
     */
    String[] helpInfo ={
    		"解锁当前应用，可用积分或机锋券支付解锁，解锁分一年解锁和永久解锁两种，未解锁版本有1分钟使用限制。应用卸载后将丢失解锁信息，请谨慎操作！",
    		"配置本应用的屏幕常亮、显示标注及字体大小、提示方式等配置选项。",
        	""
        	+"点按后进入经络选择窗口，选择十二正经和任脉、经脉，也可以选择全部经络和经外穴，退出确认当前所选经络，除选择全部经络之外均默认进入穴位选择窗口。",
        	"穴位名称显示及输入窗口，可在此窗口输入穴位名称、别称，支持模糊匹配查询，在穴位图中点按穴位点可显示当前穴位名称并闪烁提示，定位偏移后闪烁取消。",
        	"根据穴位名称窗口文字搜寻目标穴位，当目标穴位搜寻结果为多个时弹出选择窗口，选择后进入穴位详细信息显示窗口。",
        	"点按后进入此系统帮助页面。",
        	"穴位名称标注切换选择，默认启动为不标注穴位名称，当穴位名称有遮挡时自动不标注名称以避免显示混乱。放大当前显示可增加可显示标注文字至全部显示。",
        	"穴位列表可显示所属类别中的穴位名称、类型、国际编号、读音、功效等信息，长按所选穴位可返回主页面并定位所选穴位。",
        	"经穴主图定位中点，启动主页面成功后会以1秒的周期呼吸动画显示。",
        	"主页面中可拖动、两点缩放、按钮缩放经穴主图，点击穴位点可自动定位并显示当前定位得穴位名称。穴位底图默认设有缩放比例保护和拖动范围保护。",
        	"将当前显示穴位图保存成图片，保存图片时自动去除按键显示并添加图片水印标记，图片默认保存目录为“\\sdcard\\609”，文件名称为MP+日期编号的png格式图片，图片大小为当前显示尺寸。",
        	"保存当前查看的经络穴位截图或穴位定位及功用说明，通过新浪微博分享。",
        	"与本软件作者联系（新浪微博无效时则发送电子邮件）。",
        	"返回调用页面。",
        	"关于经络通及本软件的说明。",
        	"以当前穴位点为中心放大穴位点详图。",
        	"以当前穴位点为中心缩小穴位点详图。",
        	"穴位点详图的多点标注切换至下一个按键，根据可切换点数自动调整。",
        	"穴位点详图的多点标注切换至上一个按键，根据可切换点数自动调整。",
        	"穴位详情显示时点按可选择当前经络的穴位列表，选择后显示当前所选的穴位点详情，可显示穴位点的名称、别称、读音、功效、定位信息、名称释义等。",
        	"查看当前收藏穴位和变更收藏状态，可将常用穴位收藏已方便使用。",
        	"退出程序，可通过返回键退出或者从任何窗口的菜单选项中退出程序。"
        	};
    /**
     * Starting from 1, the first call gives "返回" id 2, "微博交流" id 3 and "关于" id 4, and leaves the
     * counter at 6.
     */
    void creatMenu(Menu menu){
	  	 menuItemId++;
	  	  MenuItem menuItem= menu.add(1,menuItemId,menuItemId, "返回");
	  	  menuItem.setIcon(R.drawable.home);
	  	  menuItemId++;
	  	  MenuItem menuItem2= menu.add(1,menuItemId,menuItemId, "微博交流");
	  	  menuItem2.setIcon(R.drawable.weibo48);
	  	  menuItemId++;
	      // The post-increment passes the old value as the id and the raised value as the order,
	      // for example id 4 and order 5 on the first call.
	      MenuItem menuItem3= menu.add(1,menuItemId++,menuItemId, "关于");
	      menuItem3.setIcon(R.drawable.about);
	      menuItemId++;
	      // The listener returns false, so each click still reaches onMenuItemSelected.
	      menuItem.setOnMenuItemClickListener(this);
	      menuItem2.setOnMenuItemClickListener(this);
	      menuItem3.setOnMenuItemClickListener(this);
	  }
    
	public boolean onCreateOptionsMenu(Menu menu){
		 creatMenu(menu);
		 return super.onCreateOptionsMenu(menu);
	}
	public boolean onPrepareOptionsMenu(Menu menu){
		 Log.d("onPrepareOptionsMenu", "true");
		return super.onPrepareOptionsMenu(menu);
	}
	public void onContextMenuClosed(Menu  menu){
		 Log.d("onContextMenuClosed", "true");
		super.onContextMenuClosed(menu);
	}
	public boolean onMenuOpened(int  featureId, Menu  menu){
		Log.d("onMenuOpened", "true");
		return super.onMenuOpened(featureId,menu);
	}
	public void onOptionsMenuClosed(Menu  menu){
		Log.d("onOptionsMenuClosed", "true");
		super.onOptionsMenuClosed(menu);
	}
	/**
	 * The superclass call runs first and reaches onOptionsItemSelected, which only logs; this
	 * method returns false whichever item was chosen.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		super.onMenuItemSelected(featureId, item);
		Log.d("onMenuItemSelected:itemId=", String.valueOf(item.getItemId()));
		// Matching on the title rather than the id works because the ids change on every rebuild.
		if("微博交流".equals(item.getTitle())){
 			mailAction();
 		}else if("返回".equals(item.getTitle())){
 			
 			homeAction();
 			
 		}else if("关于".equals(item.getTitle())){
 			aboutAction();
 		}
		return false;
	}
	/**
	 * Returning false lets normal menu dispatch continue instead of consuming the click here.
	 */
	public boolean onMenuItemClick(MenuItem item){
		  return false;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
	  Log.d("onOptionsItemSelected:itemid=", String.valueOf(item.getItemId()));
	  return true;
    }
	void aboutAction(){//"关于"
		aboutDialog();
	 		
		}
	void homeAction(){//"返回"
    		//调用 自带的返回 ，需输处 类名所带的值
    		Intent resultIntent = new Intent();
        	// Gives the caller the same extra that the confirm button in dialog() sends.
        	resultIntent.putExtra("class",className);
        	setResult(0, resultIntent);
         	this.finish();
 		
		}
	void mailAction(){//"微博"
		try{
 	 	 	// Opens a Weibo user profile through the SDK; any exception it throws leads to the
 	 	 	// toast and the email fallback below.
 	 	 	ActivityInvokeAPI.openUserInfoByUid(this, "1000000001");
 	 	}catch(Exception e){
 	 		Toast.makeText(this,"没有匹配的新浪微博客户端。", Toast.LENGTH_SHORT).show();
 	 		
 	 		// The chooser lets the user pick a mail app; the recipient comes from R.string.email
 	 		// and the body is left empty.
 	 		Intent email = new Intent(android.content.Intent.ACTION_SEND);  
 	 			email.setType("plain/text");  
 	 			//设置邮件发送位置 reciver
 	 			String[] emailReciver = {getString(R.string.email)};  
 	 			//设置邮件 标题title
 	 			String emailSubject = "【经络速查软件】反馈建议";  
 	 			//设置邮件 内容text
 	 			String emailBody = "";  
 	 			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);  
 	 			email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);  
 	 			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);  
 	 			//调用系统的EMAIL系统进行发送操作  
 	 			startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
 	 	}
		}
	protected void aboutDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	// The message joins the about, version and blog string resources, one per line.
		    	builder.setMessage(getString(R.string.about) + "\n"
		    		+ getString(R.string.version) + "\n博客："
		    		+ getString(R.string.blog));
		    	builder.setTitle("关于经络速查");
		    	builder.setIcon(R.drawable.icon);
		    	builder.setPositiveButton("返回",
		    	         new DialogInterface.OnClickListener() {
		
		    	            public void onClick(DialogInterface dialog, int which) {
		    	               dialog.dismiss();
		    	            }
		
		            });
		    	AlertDialog alert = builder.create();
		    	alert.show();
	   }
    /**
     * Confirmation prompt: confirm sends className back with result code 0 and closes the
     * activity, and cancel only closes the dialog.
     */
    protected void dialog() {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("确定所选经络并返回吗?");	    	
	    	builder.setTitle("经络选择确认");
	    	builder.setIcon(R.drawable.icon);
	    	builder.setPositiveButton("确认",
	    	         new DialogInterface.OnClickListener() {
	
	    	            public void onClick(DialogInterface dialog, int which) {
	    	            	Intent resultIntent = new Intent();
	    	            	resultIntent.putExtra("class",className);
	    	            	setResult(0, resultIntent);
	    	                dialog.dismiss();
	    	                finish();
	    	            }
	
	    	    });
	    	builder.setNegativeButton("取消",
	                 new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int which) {
	                       dialog.dismiss();
	                    }

	            });
	    	AlertDialog alert = builder.create();
	    	alert.show();
   }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.help);
        ListView helpView=(ListView)findViewById(R.id.helpView);
        View btn=findViewById(R.id.helpCancel);
        // Closes the page without calling setResult, unlike homeAction.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        ArrayList<HashMap<String, Object>> listItem =new ArrayList<HashMap<String, Object>>();
        int l=helpImageId.length;
        // Builds one map per icon, keyed by "picture" and "info".
        for(int i=0;i<l;i++){
        	HashMap<String, Object> map=new HashMap<String, Object>();
        	map.put("picture",helpImageId[i]);//应用 图片
        	map.put("info", helpInfo[i]);
        	listItem.add(map);
        }
        // Keys are bound to view ids by position: "picture" goes to helpIcon as a drawable
        // resource id and "info" goes to helpMessage.
        SimpleAdapter adapter = new SimpleAdapter(this,
        		listItem,
        		R.layout.help_item,
        		new String[] {"picture","info"},
        		new int[] {R.id.helpIcon,R.id.helpMessage,R.id.p_info}//R下layout.XML中对应的id
        		);
        helpView.setAdapter(adapter);
        
    }
}
