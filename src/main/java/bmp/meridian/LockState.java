/*
 * Activity for an unlock screen: it reads a points balance from one of two ad SDKs, WAPS or
 * DianJin, lets the user spend points or open GfanPayActivity, and records the unlock state in the
 * SharedPreferences file "jlt_user_info". onCreate and onResume request the balance. The SDK
 * callbacks set scoreState and the balance fields, then call showStatus. showStatus renders the
 * score button and, if payStatus marks a pending purchase and scoreState is ScoreOK, writes the
 * unlock keys. It then reads "LockState" back to set the status label and enable or disable the
 * unlock buttons.
 */
package bmp.meridian;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.TimeZone;

public class LockState extends Activity implements MenuItem.OnMenuItemClickListener,
		UpdatePointsNotifier{

	Button getScoreButton;
	TextView tv;
	String timeEnd;
	/**
	 * Created during field initialisation on the thread that builds the activity, so runnables
	 * posted through it, such as mUpdateResults, run showStatus on that thread.
	 */
	final Handler mHandler = new Handler();

	// 更新界面UI
	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			showStatus();
		}
	};

	/**
	 * These values serve both scoreState and payStatus; ScoreStartPayYear and ScoreStartPayForever
	 * are only assigned to payStatus, to mark a spend whose result showStatus must record.
	 */
	private static final int ScoreErr = -2;
	private static final int ScoreOffline = -1;
	private static final int ScoreGetting = 0;
	private static final int ScoreOK = 1;
	private static final int ScoreStartPayYear = 2;
	private static final int ScoreStartPayForever = 3;

	int scoreState = ScoreGetting;
	int payStatus = 0;
	/**
	 * Holds the DianJin purchase kind while consume is in flight; the consume callback moves it to
	 * payStatus only on success.
	 */
	private int pendingPayStatus = 0;
	int userScore = 0;
	float userDianjinScore = 0.0f;
	int userCoin = 0;
	/**
	 * 0 means pay with points, 1 any other radio choice; stays -1 until onCreate reads the radio
	 * group.
	 */
	int unlockType = -1;

	final int WAPS = 1;
	final int CMCC = 2;
	final int DIANJIN = 3;

	int sdkType = DIANJIN;

	// 锁定状态
	final int Locked = 0;
	/**
	 * These match the strings "0" to "3" stored under the "LockState" key; showStatus maps the
	 * stored string back to lockState.
	 */
	final int Unlock = 1;
	final int TimeLockValid = 2;
	final int TimeLockInvalid = 3;

	int lockState = Locked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.lock_state);

		// The cancel button and back key call timeEnd.equals, so this extra is expected on the
		// launching intent; "Yes" sends those actions back to BodyMeridianPointActivity.
		timeEnd = (getIntent()).getStringExtra("timeEnd");
		Log.i("LockState",timeEnd);
		// 积分获取按钮

		getScoreButton = (Button) findViewById(R.id.getScore);
		RadioGroup unlockTypeSel = (RadioGroup) findViewById(R.id.unlockSelect);
		// The initial unlockType comes from the layout's default selection; any checked button
		// other than adScore counts as 1.
		if (unlockTypeSel.getCheckedRadioButtonId() == R.id.adScore)
			unlockType = 0;
		else
			unlockType = 1;

		TextView tv = (TextView) findViewById(R.id.unlockInfo);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Any SDKType resource value other than "DIANJIN" selects WAPS.
		if (this.getString(R.string.SDKType).equals("DIANJIN")) {
			sdkType = DIANJIN;
			((View) findViewById(R.id.lockGfanIcon)).setVisibility(View.GONE);
			((View) findViewById(R.id.gfanCoin)).setVisibility(View.GONE);
			tv.setText(this.getString(R.string.DianjinlockInfo));
		} else {
			sdkType = WAPS;
		}

		((RadioGroup) findViewById(R.id.unlockSelect))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// RadioGroup reports -1 when the selection is cleared; that case, and a
						// checked id other than adScore or gfanCoin, leaves unlockType unchanged.
						if (checkedId != -1) {
							RadioButton rb = (RadioButton) findViewById(checkedId);
							if (rb.isChecked()) {
								if (rb.getId() == R.id.adScore)
									unlockType = 0;
								else if (rb.getId() == R.id.gfanCoin)
									unlockType = 1;
							}
						}
					}
				});

		switch (sdkType) {
		case WAPS:
			// The instance is initialised with the app id and channel first, because every later
			// call fetches it with getInstance(this).
			AppConnect.getInstance("YOUR_WAPS_APP_ID", "gfan",
					this);
			AppConnect.getInstance(this).getPoints(this);
			break;
		// DIANJIN falls through into default, which only breaks.
		case DIANJIN:
			getDianjinScore();
		default:
			break;
		}
		// No balance callback has returned yet, so this normally shows the ScoreGetting text plus
		// the stored lock state.
		this.showStatus();

		DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
			@Override
			public void onAppActivatedResponse(int code, Float monry) {
				// The reward callback only logs; code 7 logs the amount, and every other code logs
				// an error.
				switch (code) {
				case 7:
					Log.i("Dianjin", "奖励M币:" + monry);

					break;
				case 8:
					Log.i("Dianjin", "奖励M币:ERROR");
					break;
				default:
					Log.i("Dianjin", "奖励M币:ERROR");
				}
			}
		});

		findViewById(R.id.getScore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (sdkType) {
				case WAPS:
					AppConnect.getInstance(LockState.this).showOffers(
							LockState.this);
					break;
				case DIANJIN:
					DianJinPlatform.showOfferWall(LockState.this,
							DianJinPlatform.Oriention.SENSOR, DianJinPlatform.OfferWallStyle.BROWN);
				default:

					break;
				}

			}
		});

		findViewById(R.id.lockCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With an expired unlock, this returns to BodyMeridianPointActivity and
						// clears the activities above it instead of only closing this page.
						if (timeEnd.equals("Yes")) {
							Intent in = new Intent(LockState.this,
									BodyMeridianPointActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
						} else
							finish();
					}
				});

		findViewById(R.id.unlockYear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first argument picks the term: 0 is one year, 1 is forever.
						unlockDialog(0, unlockType);
					}
				});
		findViewById(R.id.unlockForever).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlockDialog(1, unlockType);
					}
				});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	protected void onResume() {
		Log.v("Config", "onResume");
		super.onResume();
		// Re-querying on every resume refreshes the button after the user comes back from the
		// offer wall or the pay screen.
		switch (sdkType) {
		case WAPS:
			AppConnect.getInstance(this).getPoints(this);
			break;
		case DIANJIN:
			getDianjinScore();
		default:
			break;
		}
		this.showStatus();
	}

	/**
	 * Error code 0 stores the balance and sets ScoreOK, -1 zeroes it and sets ScoreErr, and other
	 * codes change nothing. The showStatus call after success is also what completes a DianJin
	 * purchase.
	 */
	public void getDianjinScore() {
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {
			@Override
			public void onResponse(int errCode, Float t) {
				switch (errCode) {
				case 0:
					Log.i("DianjinScore", String.format("%f", t));
					userDianjinScore = t;
					scoreState = ScoreOK;
					showStatus();
					break;
				case -1:
					Toast.makeText(LockState.this, "获取余额失败", 0).show();
					userDianjinScore = 0.0f;
					scoreState = ScoreErr;
					showStatus();
				default:
					break;
				}
			}
		});
	}

	public void useDianjinScore(float score) {
		DianJinPlatform.consume(this, score,
				new WebServiceListener<Integer>() {

					@Override
					public void onResponse(int errCode, Integer t) {
						// pendingPayStatus is cleared before errCode is checked, so any failure
						// code drops the pending purchase. Only code 0 copies it to payStatus. The
						// refresh that follows then reaches showStatus with ScoreOK and writes the
						// unlock.
						int pending = pendingPayStatus;
						pendingPayStatus = 0;
						switch (errCode) {
						case 0:
							Toast.makeText(LockState.this,
									"消费成功消费动作号为:" + t, 0).show();
							payStatus = pending;
							getDianjinScore();
							break;
						case 6001:
							Toast.makeText(LockState.this, "支付请求失败", 0)
									.show();
							break;
						case 6002:
							Toast.makeText(LockState.this, "余额不足", 0)
									.show();
							break;
						case 6003:
							Toast.makeText(LockState.this, "账号不存在", 0)
									.show();
							break;
						case 6004:
							Toast.makeText(LockState.this, "订单号重复",
									Toast.LENGTH_SHORT).show();
							break;
						case 6005:
							Toast.makeText(LockState.this, "一次性交易金额超过最大限定金额", Toast.LENGTH_SHORT)
									.show();
							break;
						case 6006:
							Toast.makeText(LockState.this, "不存在该类型的消费动作ID", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(LockState.this,
									"未知错误，错误码为:" + errCode, Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * unlockTime 0 costs 100 points or a Cost of 10, and 1 costs 500 points or 50. Point checks
	 * are strict: a balance of exactly 100 cannot buy the year. unlockType 0 spends points;
	 * anything else launches GfanPayActivity with Type and Cost extras.
	 */
	public void unlockDialog(int unlockTime, int unlockType) {
		switch (unlockTime) {
		case 0:// 解锁一年
			if (unlockType == 0) {// 积分解锁
				switch (sdkType) {
				case WAPS:
					// WAPS sets payStatus at once. spendPoints reports back through
					// getUpdatePoints, which sets ScoreOK so showStatus records the unlock, or
					// through getUpdatePointsFailed, which clears payStatus.
					if (userScore > 100) {
						payStatus = ScoreStartPayYear;
						scoreState = ScoreGetting;
						AppConnect.getInstance(this).spendPoints(100, this);
						Toast.makeText(getApplicationContext(), "积分扣除中...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "积分余额不足，请获取积分或选择其他解锁方式！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case DIANJIN:
					if (this.userDianjinScore > 100) {
						// DianJin defers payStatus through pendingPayStatus, because its refresh
						// callback may run showStatus before consume has answered.
						pendingPayStatus = ScoreStartPayYear;
						useDianjinScore(100);
						Toast.makeText(getApplicationContext(), "积分扣除中...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "积分余额不足，请获取积分或选择其他解锁方式！",
								Toast.LENGTH_SHORT).show();
					}
				default:
					break;
				}
				Log.i("Unlock", "使用积分解锁一年。");
			} else {
				Log.i("Unlock", "使用机锋币解锁一年。");
				Intent intent = new Intent(LockState.this, GfanPayActivity.class);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("Type", "Year");
				intent.putExtra("Cost", 10);
				startActivityForResult(intent, 0);

			}
			break;
		case 1:// 解锁永久
			if (unlockType == 0) {// 积分解锁
				switch (sdkType) {
				case WAPS:
					if (userScore > 500) {
						payStatus = ScoreStartPayForever;
						scoreState = ScoreGetting;
						AppConnect.getInstance(this).spendPoints(500, this);
						Toast.makeText(getApplicationContext(), "积分扣除中...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "积分余额不足，请获取积分或选择其他解锁方式！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case DIANJIN:
					if (this.userDianjinScore > 500) {
						pendingPayStatus = ScoreStartPayForever;
						useDianjinScore(500);
						Toast.makeText(getApplicationContext(), "积分扣除中...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "积分余额不足，请获取积分或选择其他解锁方式！",
								Toast.LENGTH_SHORT).show();
					}
				default:
					break;
				}
				Log.i("Unlock", "使用积分永久解锁。");
			} else {
				Log.i("Unlock", "使用机锋币永久解锁。");
				Intent intent = new Intent(LockState.this, GfanPayActivity.class);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("Type", "Forever");
				intent.putExtra("Cost", 50);
				startActivityForResult(intent, 0);

			}
			break;
		}
	}

	/**
	 * 处理返回键：解锁时间已到期时回到主界面，否则关闭本页。
	 * 
	 * @return false
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the back key, as cancel does, and returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timeEnd.equals("Yes")) {
				Intent in = new Intent(LockState.this,
						BodyMeridianPointActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			} else
				finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 依据先前的处理状态展示信息
	 */
	public void showStatus() {
		// Texts are set for ScoreOK, ScoreGetting, ScoreErr and ScoreOffline; any other scoreState
		// leaves the button text unchanged.
		switch (scoreState) {
		case ScoreOK:
			switch (sdkType) {
			case WAPS:
				getScoreButton.setText(this.getString(R.string.ScoreOK) + "["
						+ Integer.toString(this.userScore) + "]");
				break;
			case DIANJIN:
				getScoreButton.setText(this.getString(R.string.ScoreOK) + "["
						+ Float.toString(this.userDianjinScore) + "]");
				break;
			default:
				break;
			}
			break;
		case ScoreGetting:
			getScoreButton.setText(this.getString(R.string.ScoreGetting));
			break;
		case ScoreErr:
			getScoreButton.setText(this.getString(R.string.ScoreErr));
			break;
		case ScoreOffline:
			getScoreButton.setText(this.getString(R.string.ScoreOffline));
			break;
		}
		// A pending purchase is written only when the balance update succeeded. payStatus is reset
		// either way, so the write happens once per spend.
		if (payStatus == ScoreStartPayYear) {// 付年费成功，更新状态
			if (scoreState == ScoreOK) {
				Time t = new Time(TimeZone.getDefault().getID());
				t.setToNow();
				// Builds a yyyyMMdd string. Time.month is zero-based, hence +1: month 2 and
				// monthDay 5 give "03" and "05". freeDate repeats this with year + 1.
				String nowDate = new StringBuilder().append(
						Integer.toString(t.year)).append(
						String.format("%02d", t.month + 1)).append(
						String.format("%02d", t.monthDay)).toString();
				String freeDate = new StringBuilder().append(
						Integer.toString(t.year + 1)).append(
						String.format("%02d", t.month + 1)).append(
						String.format("%02d", t.monthDay)).toString();
				// Stored as the string "2", which the reading branch below maps back to
				// TimeLockValid.
				WriteSharedPreferences("LockState",
						Integer.toString(TimeLockValid));
				WriteSharedPreferences("unlockDate", nowDate);
				WriteSharedPreferences("unlockType", "万普积分");
				WriteSharedPreferences("invalidDate", freeDate);
				Log.i("Unlock", "积分解锁一年成功！");
			} else {
				Log.i("Unlock", "积分解锁一年失败！！");
			}
			payStatus = 0;
		} else if (payStatus == ScoreStartPayForever) {// 付永久费成功，更新状态
			if (scoreState == ScoreOK) {
				Time t = new Time(TimeZone.getDefault().getID());
				t.setToNow();
				String nowDate = new StringBuilder().append(
						Integer.toString(t.year)).append(
						String.format("%02d", t.month + 1)).append(
						String.format("%02d", t.monthDay)).toString();
				WriteSharedPreferences("LockState", Integer.toString(Unlock));
				WriteSharedPreferences("unlockDate", nowDate);
				WriteSharedPreferences("unlockType", "万普积分");
				// The forever unlock stores this literal as invalidDate; only the year path
				// computes a real date.
				WriteSharedPreferences("invalidDate", "9999999999");
				Log.i("Unlock", "积分永久解锁成功！");
			} else {
				Log.i("Unlock", "积分永久解锁失败！！");
			}
			payStatus = 0;
		}
		TextView tv = (TextView) findViewById(R.id.lockStatus);
		String state = ReadSharedPreferences("LockState");
		// ReadSharedPreferences returns "" for a missing key, so a fresh install is treated like
		// "0". An unrecognised value leaves the label and buttons as they were.
		if (state.equals("")) {
			this.lockState = Locked;
			tv.setText("【未解锁】");
			findViewById(R.id.unlockYear).setEnabled(true);
			findViewById(R.id.unlockForever).setEnabled(true);
		} else if (state.equals("0")) {
			this.lockState = Locked;
			tv.setText("【未解锁】");
			findViewById(R.id.unlockYear).setEnabled(true);
			findViewById(R.id.unlockForever).setEnabled(true);
		} else if (state.equals("1")) {
			this.lockState = Unlock;
			tv.setText("已完全解锁[" + ReadSharedPreferences("unlockDate") + "]");
			findViewById(R.id.unlockYear).setEnabled(false);
			findViewById(R.id.unlockForever).setEnabled(false);
		} else if (state.equals("2")) {
			this.lockState = TimeLockValid;
			tv.setText("解锁失效时间：" + ReadSharedPreferences("invalidDate"));
			findViewById(R.id.unlockYear).setEnabled(false);
			// Only the year button is disabled, so a user with a year unlock can still buy
			// forever.
			findViewById(R.id.unlockForever).setEnabled(true);
		} else if (state.equals("3")) {
			this.lockState = TimeLockInvalid;
			tv.setText("解锁已失效！");
			findViewById(R.id.unlockYear).setEnabled(true);
			findViewById(R.id.unlockForever).setEnabled(true);
		}
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// The WAPS SDK calls this for both getPoints and spendPoints. The view update is posted
		// through mHandler instead of being done here.
		userScore = pointTotal;
		scoreState = ScoreOK;
		Log.i("GetScore", Integer.toString(pointTotal));
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// Clearing payStatus keeps a failed WAPS spend from being recorded as an unlock.
		scoreState = ScoreErr;
		userScore = 0;
		payStatus = 0;
		Log.i("GetScore", error);
		mHandler.post(mUpdateResults);
	}

	public String ReadSharedPreferences(String strKey) {
		SharedPreferences userSettingInfo = LockState.this
				.getSharedPreferences("jlt_user_info", 0);
		String strInfo = userSettingInfo.getString(strKey, "");
		return strInfo;
	}

	public void WriteSharedPreferences(String strKey, String strValue) {
		SharedPreferences userSettingInfo = LockState.this
				.getSharedPreferences("jlt_user_info", 0);
		SharedPreferences.Editor sharedata = userSettingInfo.edit();
		sharedata.putString(strKey, strValue);
		// commit writes before returning, so showStatus's read in the same call sees the new
		// value; its boolean result is ignored.
		sharedata.commit();
	}
}
