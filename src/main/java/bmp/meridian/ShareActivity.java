/*
 * Lets the user edit share text and send it, with a PNG screenshot, to the Sina Weibo client.
 * onCreate fills the editor from the "pInfo" extra, builds picFile from the "picInfo" extra and
 * previews it. onClick then either closes the screen or builds an ACTION_SEND intent addressed to
 * that client's package.
 */
package bmp.meridian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * 微博分享：编辑分享文字，连同截图(/sdcard/609/picInfo.png)交给新浪微博客户端发送。
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	EditText shareText;
	File picFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏显示
		setContentView(R.layout.weibo_share_view);

		shareText = (EditText) findViewById(R.id.weibosdk_etEdit);
		shareText.setText(getIntent().getStringExtra("pInfo"));
		// The extra is a bare file name, and ".png" is added here. BitmapFactory.decodeFile
		// returns null for a missing or unreadable file, which leaves the preview empty.
		picFile = new File("/sdcard/609/" + getIntent().getStringExtra("picInfo") + ".png");
		((ImageView) findViewById(R.id.weibosdk_ivImage)).setImageBitmap(
				BitmapFactory.decodeFile(picFile.getPath()));

		findViewById(R.id.weibosdk_btnSend).setOnClickListener(this);
		findViewById(R.id.weibosdk_btnClose).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Any click other than close is treated as send.
		if (v.getId() == R.id.weibosdk_btnClose) {
			finish();
			return;
		}
		String text = shareText.getText().toString().trim();
		// The text is trimmed first, so input of spaces only counts as empty and nothing is sent.
		if (text.length() == 0) {
			Toast.makeText(this, "请输入分享内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.sina.weibo");
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
		// setPackage limits resolution to that one package. resolveActivity therefore returns null
		// when the client is not installed, and a toast is shown instead of a failed start.
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			Toast.makeText(this, getString(R.string.weibosdk_send_failed), Toast.LENGTH_SHORT).show();
		} else {
			startActivity(intent);
		}
	}
}
