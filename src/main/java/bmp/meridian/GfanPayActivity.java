/*
 * Shows a purchase screen for unlocking, paid through the GfanPay SDK, and records a successful
 * purchase in local preferences. onCreate reads the "Type" and "Cost" extras into payType and
 * payCost, shows the price, builds an order ID into a TextView, then starts the payment SDK and
 * asks it about unfinished orders. Button taps go through onClick to the login, register, logout,
 * charge or pay helpers, and the login callbacks update the user-name label. A successful payment
 * writes the lock state, unlock date, method and expiry into the private "jlt_user_info"
 * preferences file and closes the activity. onDestroy ends the payment session that onCreate
 * started.
 */
package bmp.meridian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mappn.sdk.common.utils.BaseUtils;
import com.mappn.sdk.pay.GfanChargeCallback;
import com.mappn.sdk.pay.GfanConfirmOrderCallback;
import com.mappn.sdk.pay.GfanPay;
import com.mappn.sdk.pay.GfanPayCallback;
import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.statitistics.GFAgent;
import com.mappn.sdk.uc.GfanUCCallback;
import com.mappn.sdk.uc.GfanUCenter;
import com.mappn.sdk.uc.User;

import java.util.TimeZone;

/**
 * 支付sample代码
 */
@SuppressLint("ShowToast")
public class GfanPayActivity extends Activity implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
	
    final Handler mHandler = new Handler();
    
    /*支付界面成员对象*/
    TextView tv; // 状态提示
    TextView orderIdText; // 订单号
    TextView gfanName; // 用户名
    TextView orderInfo; // 支付信息
    
    int userCoin = 0; // 用户机锋币数
    int unlockType = -1; // 解锁类型
    /**
     * payCost and payType are filled in onCreate. generateOrderId, the price text and the payment
     * success callback read them later, so they must hold the intent values before any of those
     * run.
     */
    int payCost = 0; // 支付费用
    String payType = ""; // 支付类型
    int payStatus = 0; // 支付状态
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws, so the
        // title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        /*隐藏状态栏、竖屏幕*/    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.gfan_pay);
               
        /*获取解锁价格*/
        Intent intent= getIntent();
        // "Year" selects the one-year unlock, and any other value is treated as the permanent one.
        // A missing "Cost" extra defaults to 0, which checkPayMoney later rejects.
        payType = intent.getStringExtra("Type"); // 支付类型
        payCost = intent.getIntExtra("Cost", 0); // 支付费用
        TextView gfanOrderInfo = (TextView) findViewById(R.id.gfanOrderInfo);
		if (payType.equals("Year"))
		{
	        gfanOrderInfo.setText("使用" + Integer.toString(payCost) + "个机锋券,解锁一年。");
		}
		else
		{
			gfanOrderInfo.setText("使用" + Integer.toString(payCost) + "个机锋券,永久解锁。");
		}
		// The cost is logged in binary form, so a Cost of 12 with Type "Year" logs "Year:1100".
		Log.i("GfanPay", payType + ":" + Integer.toBinaryString(payCost));
        
        /*绑定按钮*/
        Button gfanPay = (Button) findViewById(R.id.gfanPayConfirm);
        gfanPay.setOnClickListener(this);
        Button gfanCharge = (Button) findViewById(R.id.gfanCharge);
        gfanCharge.setOnClickListener(this);
        Button gfanLogin = (Button) findViewById(R.id.gfanLogin);
        gfanLogin.setOnClickListener(this);
        Button gfanReg = (Button) findViewById(R.id.gfanReg);
        gfanReg.setOnClickListener(this);
        
        ImageView userLogout = (ImageView) findViewById(R.id.gfanLogout);
        userLogout.setOnClickListener(this);
        
        // 获取用户名、订单号、支付信息控件
        gfanName = (TextView) findViewById(R.id.gfanUserName);
        orderIdText = (TextView) findViewById(R.id.gfanOrderId);
        // This is the same view ID as gfanOrderInfo above, so orderInfo and gfanOrderInfo refer to
        // one TextView.
        orderInfo = (TextView) findViewById(R.id.gfanOrderInfo);
        
		/*初始化用户名*/
		gfanName.setText("[未登录]");
		gfanName.setTextColor(0xff888888);
        
        // The order ID is built from payType, payCost and orderIdText, so this call has to come
        // after those are assigned above.
        generateOrderId();
        
        /********************************************************************
         * 初始化支付接口
         ********************************************************************/
        GfanPay.getInstance(getApplicationContext()).init();
        
        /********************************************************************
         * 查询未完成支付的订单
         ********************************************************************/
        GfanPay.getInstance(getApplicationContext()).confirmPay(new GfanConfirmOrderCallback() {
            // The SDK reports a pending order here, and this callback only logs its ID when the
            // order is non-null.
            @Override
            public void onExist(Order order) {
            	
                if (order != null)
                    BaseUtils.D("MainActivity", "订单号为：" + order.getOrderID());
            }
            @Override
            public void onNotExist() {// 如果没有未完成订单，则会进入此方法中
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // No menu items are handled; returning false leaves the click for other handlers.
        return false;
    }

    /*************************************************
     * 响应UI按钮事件
     *************************************************/
    @Override
    public void onClick(View view) {
        // Each button is matched by its view ID, and an ID that matches none of them does nothing.
        int id = view.getId();
        if (R.id.gfanPayConfirm == id) // 支付
            startGfanPay();
        else if (R.id.gfanCharge == id) // 充值
            startGfanCharge();
        else if (R.id.gfanLogin == id) // 登录
            startGfanLogin();
        else if (R.id.gfanReg == id) // 注册
            startGfanRegister();
        else if (R.id.gfanLogout == id) // 注销
        {
        	// The label is reset right after the logout call, without waiting for any result from
        	// the user center.
        	startGfanLogout();
        	/*用户名显示未登录*/
        	gfanName.setText("[未登录]");
        	gfanName.setTextColor(0xff888888);
        }
    }

    /*************************************************
     * 界面初始操作
     *************************************************/
    @Override
    protected void onResume() { // 生命周期onResume()
    
        // GFAgent.onResume here and GFAgent.onPause below are paired so the statistics agent sees
        // each foreground period.
        Log.v("Config", "onResume");
        super.onResume();

        /* 数据统计 */
        GFAgent.onResume(this);
    }
    
    @Override
    protected void onPause() { // 生命周期onPause()
    	
        super.onPause();
        
        /* 数据统计 */
        GFAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
    	
        // This pairs with the init() call in onCreate and releases the payment SDK when the screen
        // goes away, including after finish() on a successful payment.
        super.onDestroy();

        /********************************************************************
         * 结束支付界面时，调用此接口
         ********************************************************************/
        GfanPay.getInstance(getApplicationContext()).onDestroy();
    }
    
    /*************************************************
     * 生成订单号
     *************************************************/
    private void generateOrderId()
    {
        // The order ID is a prefix, Y for a yearly or F for a permanent unlock, the cost
        // zero-padded to three digits, then the current epoch milliseconds. A yearly cost of 5
        // gives "JLT_BMP_Y005" followed by the millisecond count. A cost above 999 simply prints
        // more digits, because %03d only pads.
        String order;
        // Writing the literal first means a null payType takes the permanent "F" branch instead of
        // throwing here.
        if ("Year".equals(payType)) {
        	order = "JLT_BMP_Y" + String.format("%03d", payCost) + System.currentTimeMillis();
        } else {
        	order = "JLT_BMP_F" + String.format("%03d", payCost) + System.currentTimeMillis();
        }
        orderIdText.setText(order);
    }
    
    private void startGfanLogout()
    {
		GfanUCenter.logout(this);    	
    }

    /*************************************************
     * 启动用户登录界面
     *************************************************/
    private void startGfanLogin()
    {
    	GfanUCenter.login(this, new GfanUCCallback() {
            // A fixed serialVersionUID keeps this anonymous callback's serialized form stable if
            // the user center serializes it.
            private static final long serialVersionUID = 8082863654145655537L;

            @Override
            public void onSuccess(User user, int loginType) { // 登录成功操作

                // Besides the toast, the name and numeric UID are logged, and the label below
                // turns blue (0xff0000ff) to mark the logged-in state.
                Toast.makeText(getApplicationContext(), "登录成功 user：" + user.getUserName(), Toast.LENGTH_SHORT).show();
                Log.i("GfanUserLogin", user.getUserName() + "[" + Long.toString(user.getUid()) +"]");
                
                /*用户名显示登录成功*/
				gfanName.setText(user.getUserName());
				gfanName.setTextColor(0xff0000ff);
            }

            @Override
            public void onError(int loginType) { // 登录失败操作

                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                Log.i("GfanUserLogin", "Fail!");
                
                /*用户名显示登录失败*/
				gfanName.setText("[登录失败]");
				// The grey 0xff888888 is the same color used for the not-logged-in label, so a
				// failed login looks like a logged-out one apart from its text.
				gfanName.setTextColor(0xff888888);                
            }
        });
    }

    /*************************************************
     * 启动用户注册界面
     *************************************************/
    private void startGfanRegister()
    {
        // Registration only shows a toast, and the user-name label is left unchanged on success or
        // failure.
        GfanUCenter.regist(GfanPayActivity.this, new GfanUCCallback() {
            private static final long serialVersionUID = 6967267290737180773L;

            @Override
            public void onSuccess(User user, int loginType) { // 注册成功操作

                Toast.makeText(getApplicationContext(), "注册成功 user：" + user.getUserName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int loginType) { // 注册失败操作

                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*************************************************
     * 支付操作，构造需要的Order对象，完成支付
     *************************************************/
    private void startGfanPay()
    {
        // The ID comes from the label set in onCreate, so repeated taps in one activity instance
        // send the same order ID.
        String orderId = orderIdText.getText().toString().trim();
        // The cost goes through a string so checkPayMoney can check it. Integer.toString output is
        // never empty and always parses, so only the zero check can fail here.
        String payStr = Integer.toString(payCost);
        
        if (checkPayMoney(payStr))
        {
        	int payValue = Integer.valueOf(payStr);
            /* 构造需要支付的Order对象 */
            Order order = new Order("支付点名称", "支付点描述", payValue, orderId);
            /* 传入构建好的Order对象到GfanPay中间件，进行支付 */
            GfanPay.getInstance(getApplicationContext()).pay(order, new GfanPayCallback() { //支付操作
                @Override
                public void onSuccess(User user, Order order) {
                	
                	/* 按类型开放相应权限 */
                	if (payType.equals("Year")) /* 解锁一年 */
                	{
                		// 获取当前时间
                	    Time time = new Time(TimeZone.getDefault().getID());
                	    // android.text.format.Time months are 0-based, so month+1 is used below.
                	    // Month 0 with monthDay 5 yields "01" and "05".
                	    time.setToNow();
                	    
                	    /* 当前日期，yyyymmdd */
                	    String today = Integer.toString(time.year) + 
                	    				String.format("%02d", (time.month+1)) +
                	    				String.format("%02d", time.monthDay);
                	    
                	    /* 失效日期 */
                	    String validDate = Integer.toString(time.year + 1) + 
                	    					String.format("%02d", (time.month+1)) +
                	    					String.format("%02d", time.monthDay);
                	    
                	    /* 记录解锁信息 */
                	    WriteSharedPreferences("LockState","2"); // 记录锁定状态
                	    // Each WriteSharedPreferences call opens its own editor and commits, so
                	    // these four keys are written one after another and not as one atomic
                	    // change. LockState "2" marks the yearly unlock.
                	    WriteSharedPreferences("unlockDate", today); // 记录解锁时间
                	    WriteSharedPreferences("unlockType", "机锋券"); // 记录解锁方式
                	    WriteSharedPreferences("invalidDate", validDate); // 记录失效时间
                	    
                	    Log.i("GfanUnlock","机锋券解锁一年成功！");
                	}
                	else
                	{
                		// 获取当前时间
                	    Time time = new Time(TimeZone.getDefault().getID());
                	    time.setToNow();
                	    
                	    /* 当前日期，yyyymmdd */
                	    String today = Integer.toString(time.year) + 
                	    				String.format("%02d", (time.month+1)) +
								    	String.format("%02d", time.monthDay);
                	    
                	    /* 记录解锁信息 */
                	    WriteSharedPreferences("LockState","1"); // 记录锁定状态
                	    // LockState "1" marks the permanent unlock, and its invalidDate below is
                	    // written as "9999999999" in place of an eight-digit yyyymmdd date.
                	    WriteSharedPreferences("unlockDate", today); // 记录解锁时间
                	    WriteSharedPreferences("unlockType", "机锋券"); // 记录解锁方式
                	    WriteSharedPreferences("invalidDate", "9999999999"); // 记录失效时间
                	    
                	    Log.i("GfanUnlock","机锋券永久解锁成功！");
                	}
                	
                	/* 显示支付成功 */
                    Toast.makeText(getApplicationContext(), "支付成功 user：" + user.getUserName() + "金额：" + order.getMoney(), Toast.LENGTH_SHORT).show();
                    // After the success toast and log, finish() closes this screen, which leads to
                    // onDestroy ending the SDK session.
                    Log.i("GfanPay", "机锋券支付：" + user.getUserName() + "金额：" + order.getMoney());
                    
                    /* 界面返回 */
                	finish();
                }

                // A null user is reported as not logged in. Otherwise the failure is shown with
                // the user's name, and the activity stays open so the user can retry.
                @Override
                public void onError(User user) {

                    // 支付失败操作
                    if (user != null)
                    {
                        Toast.makeText(getApplicationContext(), "支付失败 user：" + user.getUserName(), Toast.LENGTH_SHORT).show();
                        Log.i("GfanPay", "机锋券支付：" + user.getUserName() + "失败！");
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "用户未登录", Toast.LENGTH_SHORT).show();
                        Log.i("GfanPay", "用户未登录！");
                    }
                }
            });
        }
    }

    /*************************************************
     * 充值操作
     *************************************************/
    private void startGfanCharge()
    {
        // Charging only shows the outcome. It doesn't change payCost, the order ID or any stored
        // preference.
        GfanPay.getInstance(getApplicationContext()).charge(new GfanChargeCallback() {
            @Override
            public void onSuccess(User user) {

                Toast.makeText(getApplicationContext(), "充值成功 user：" + user.getUserName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(User user) {

                // As in the payment callback, a null user here is treated as not logged in.
                if (user != null)
                {
                    Toast.makeText(getApplicationContext(), "充值失败 user：" + user.getUserName(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "用户未登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    // 判断金额不为0
    private boolean checkPayMoney(String code)
    {
        // The result is true only for a non-empty string that parses to a non-zero int. A negative
        // value such as "-3" still passes, because only zero is rejected.
        boolean success = false;

        if (TextUtils.isEmpty(code))
            Toast.makeText(GfanPayActivity.this, "亲,你肯定没有填支付金额啊!", 0).show();
        else {
            try {
            	int payValue = Integer.valueOf(code);
                if (payValue == 0) {
                    Toast.makeText(GfanPayActivity.this, "亲,支付金额必须大于0吧!", 0).show();
                } else {
                    success = true;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(GfanPayActivity.this, "亲,支付金额填写有误!", 0);
            }
        }
        return success;
    }
    
    // 读取Preferences信息
    public String ReadSharedPreferences(String data)
	{
    	String strInfo; // 存放读取的字符串
        // The reader uses the same "jlt_user_info" file and private mode as
        // WriteSharedPreferences, and it returns "" for a key that was never written.
        SharedPreferences spUtil = getSharedPreferences("jlt_user_info",Context.MODE_PRIVATE);
        strInfo = spUtil.getString(data, "");
        return strInfo;
	}
    
    // 写入Preferences信息
    public void WriteSharedPreferences(String data, String info)
	{
        SharedPreferences.Editor sharedata = getSharedPreferences("jlt_user_info", Context.MODE_PRIVATE).edit();
        sharedata.putString(data, info);
        // commit() writes to disk synchronously on the calling thread, so the values are stored
        // before the success callback goes on to finish().
        sharedata.commit();
	}

}
