/*
 * Settings screen, full-screen and portrait, that edits four string preferences (sound mode, font
 * size, screen keep-on and mark mode) in the private "jlt_user_info" file. InitConfig loads stored
 * values into the checkboxes, radio groups and preview icons, and it runs in both onCreate and
 * onResume. Listeners update the icons as choices change. OK writes the choices back and closes;
 * Cancel closes without writing. Stored codes are sound "0" musicOn, "1" shockOn, "2" musicOff;
 * font "0" small, "1" middle, "2" big; screen and mark "ON" or "OFF".
 */
package bmp.meridian;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Config  extends Activity implements MenuItem.OnMenuItemClickListener{
	/**
	 * Preference keys; every value under them is stored as a string.
	 */
	private static final String CONFIG_SCREEN = "ScreenKeepOn";
	private static final String CONFIG_FONT = "FontType";
	private static final String CONFIG_SOUND = "SoundState";
	private static final String CONFIG_MARK = "MarkOn";
	CheckBox screenOn;
	CheckBox markOn;
	/**
	 * Codes 0 to 2 parsed in InitConfig; the field default 0 applies while nothing is stored.
	 */
	int fontType;
	int soundType;
	RadioGroup musicSwitch;
	RadioGroup fontSwitch;
	ImageView soundState;
	ImageView screenType;
	TextView tv;
    @Override 
    public boolean onMenuItemClick(MenuItem item) { 
        return false; 
    } 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	// 去掉信息栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏显示
        setContentView(R.layout.config);
        
        screenOn = (CheckBox)findViewById(R.id.configScreenOn);
        markOn = (CheckBox)findViewById(R.id.configMarkOn);
        soundState = (ImageView) findViewById(R.id.soundState);
        screenType = (ImageView) findViewById(R.id.screenState); 
        
        musicSwitch = (RadioGroup)findViewById(R.id.configMusicSwitch);
        fontSwitch = (RadioGroup)findViewById(R.id.configFontType);
		// 初始化显示
		InitConfig();
		
        // 声音
        musicSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// -1 means the group was cleared and there is no button to look up.
				if(checkedId!=-1){
					RadioButton rb = (RadioButton) findViewById(checkedId);
					if (rb.isChecked()) {
						if (rb.getId() == R.id.musicOn) {
							soundState.setImageResource(R.drawable.audio_on);
						} else if (rb.getId() == R.id.musicOff) {
							soundState.setImageResource(R.drawable.audio_off);
						} else {
							soundState.setImageResource(R.drawable.phone_shock64);
						}
					}
				}
			}
		});
        // 屏幕
		screenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					screenType.setImageResource(R.drawable.screen_on);
				}else {
					screenType.setImageResource(R.drawable.screen_sleep);
				}
			}
		});
		
		// Each radio group writes only when one of its three ids is checked, so with none checked
		// that key keeps its earlier value; the checkboxes always write ON or OFF.
		findViewById(R.id.configOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 保存用户配置信息并结束此界面
				// 保存声音选择
				if (musicSwitch.getCheckedRadioButtonId() == R.id.musicOn) {
					WriteSharedPreferences(CONFIG_SOUND, "0");
				} else if (musicSwitch.getCheckedRadioButtonId() == R.id.musicOff) {
					WriteSharedPreferences(CONFIG_SOUND, "2");
				} else if (musicSwitch.getCheckedRadioButtonId() == R.id.shockOn) {
					WriteSharedPreferences(CONFIG_SOUND, "1");
				}
				// 保存字体大小
				if (fontSwitch.getCheckedRadioButtonId() == R.id.bigFont) {
					WriteSharedPreferences(CONFIG_FONT, "2");
				} else if (fontSwitch.getCheckedRadioButtonId() == R.id.middleFont) {
					WriteSharedPreferences(CONFIG_FONT, "1");
				} else if (fontSwitch.getCheckedRadioButtonId() == R.id.smallFont) {
					WriteSharedPreferences(CONFIG_FONT, "0");
				}
				// 保存屏幕状态
				if (screenOn.isChecked()) {
					WriteSharedPreferences(CONFIG_SCREEN, "ON");
				} else {
					WriteSharedPreferences(CONFIG_SCREEN, "OFF");
				}
				// 保存标记模式
				if (markOn.isChecked()) {
					WriteSharedPreferences(CONFIG_MARK, "ON");
				} else {
					WriteSharedPreferences(CONFIG_MARK, "OFF");
				}

				// commit is synchronous, so all four values are stored before the screen closes.
				finish();
			}
		});
		
		findViewById(R.id.configCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 结束此界面
				finish();
			}
		});
    }

	// 当activity在后台转过来后会调用onResume函数
	@Override
	public void onResume() {
		Log.v("Config", "onResume");
		super.onResume();
		// Re-reads the stored values so the screen matches them after a pause; since onResume also
		// follows onCreate, InitConfig runs twice on first start.
		InitConfig();
	}

	/**
	 * Missing keys read as "", which leaves both checkboxes unchecked and keeps soundType and
	 * fontType unchanged, giving musicOn and smallFont at first. Icons are set directly here,
	 * because the first call runs before the listeners are attached.
	 */
	void InitConfig(){
		String cScreen = ReadSharedPreferences(CONFIG_SCREEN);  
		String cSound = ReadSharedPreferences(CONFIG_SOUND);  
		String cFont = ReadSharedPreferences(CONFIG_FONT);  
		String cMark = ReadSharedPreferences(CONFIG_MARK);  
		
		if(cScreen.equals("ON")){
			screenOn.setChecked(true);
			screenType.setImageResource(R.drawable.screen_on);
		}else{
			screenOn.setChecked(false);
			screenType.setImageResource(R.drawable.screen_sleep);
		}
		if(cMark.equals("ON")){
			markOn.setChecked(true);
		}else{
			markOn.setChecked(false);
		}
		if(cSound.equals("0")){
			soundType = 0;
		}else if(cSound.equals("1")){
			soundType = 1;
		}else if(cSound.equals("2")){
			soundType = 2;
		}
		
		if(cFont.equals("0")){
			fontType = 0;
		}else if(cFont.equals("1")){
			fontType = 1;
		}else if(cFont.equals("2")){
			fontType = 2;
		}
		
		// 未保存过的设置沿用当前值(默认0)
		switch (soundType) {
		case 0:
			musicSwitch.check(R.id.musicOn);
			soundState.setImageResource(R.drawable.audio_on);
			break;
		case 1:
			musicSwitch.check(R.id.shockOn);
			soundState.setImageResource(R.drawable.phone_shock64);
			break;
		case 2:
			musicSwitch.check(R.id.musicOff);
			soundState.setImageResource(R.drawable.audio_off);
			break;
		default:
			break;
		}
		switch (fontType) {
		case 0:
			fontSwitch.check(R.id.smallFont);
			break;
		case 1:
			fontSwitch.check(R.id.middleFont);
			break;
		case 2:
			fontSwitch.check(R.id.bigFont);
			break;
		default:
			break;
		}
	}
	
	// 读用户配置信息返回.
	public String ReadSharedPreferences(String type) {
		// Returns "" for a missing key rather than null, so the equals calls in InitConfig are
		// always made on a string.
		String strInfo ="";
		// Reads and writes use the same file name and mode.
		SharedPreferences sharedata = getSharedPreferences("jlt_user_info", MODE_PRIVATE);
		strInfo = sharedata.getString(type, "");
		return strInfo;
	}
	// 写用户配置信息.
	public void WriteSharedPreferences(String type, String info) {
		// Each call commits one key on its own, so the OK handler performs four separate commits.
		SharedPreferences.Editor sharedata = getSharedPreferences("jlt_user_info", MODE_PRIVATE).edit();
		sharedata.putString(type, info);
		sharedata.commit();
	}

}
