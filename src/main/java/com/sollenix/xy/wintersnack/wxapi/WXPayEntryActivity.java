package com.sollenix.xy.wintersnack.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.c.a.b.g.a_2;
import com.c.a.b.g.b_2;
import com.c.a.b.g.c_2;
import com.sollenix.xy.wintersnack.activity.MyorderAcitvity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

public class WXPayEntryActivity extends Activity implements b_2{

	
	private a_2 wxApi;
	public static String message;

	@Override
	public void a(com.c.a.b.d.a_2 baseReq) {
		switch (baseReq.a())
		{
		   default: 
			break;
		}
	}

	@Override
	public void a(com.c.a.b.d.b_2 req) 
	{
		switch (req.a) 
		{
			case 0: //正常返回 
				Log.i("lsy", message);	
				// Success, cancel and authorization failure all set result 1; only case -1 sets 0.
				this.setResult(1);
				finish();
				// finish() does not return early, so the cart cleanup for the saved county and the
				// navigation below still run.
				new CartDatabaseHelper(this).deleteCartItems(null, (String) SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
				ActivityNavigator.startActivity(this, MyorderAcitvity.class,"1");
				break;
			case -2:
				//用户取消
				this.setResult(1);
				finish();
				Log.i("lsy", "ERR_USER_CANCEL");
				break;
			case -4:
				//授权失败
				this.setResult(1);
				finish();
				Log.i("lsy", "授权绑定失败");
				break;
			case -5:
				//微信版本不支持
				finish();
				Log.i("lsy", "微信版本不支持");
				break;
			// This case leaves the activity open and sets no result.
			case -3:
				Log.i("lsy", "ERR_SENT_FAILED");
				break;
			case -1:
				//签名错误
				this.setResult(0);
				finish();
				Log.i("lsy", "\t签名错误");
				break;
			default: //错误 
				finish();
				Log.i("lsy", "未知错误");
				break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = c_2.a(this, "YOUR_WECHAT_APP_ID");
		wxApi.a(getIntent(), this);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent, not the one that started the activity.
		setIntent(intent);
        wxApi.a(intent, this);
    }


}
