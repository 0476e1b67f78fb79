package com.sollenix.xy.wintersnack.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollenix.xy.wintersnack.activity.MyorderAcitvity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
	private IWXAPI wxApi;
	public static String message;

	@Override
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseReq) {
		switch (baseReq.getType())
		{
		   default: 
			break;
		}
	}

	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp req) 
	{
		switch (req.errCode) 
		{
			case 0: //正常返回 
				Log.i("lsy", message);	
				// Success, cancel and authorization failure all set result 1; only case -1 sets 0.
				this.setResult(1);
				finish();
				// finish() does not return early, so the cart cleanup for the saved county and the
				// navigation below still run.
				new CartDatabaseHelper(this).deleteCartItems(null, SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
				ActivityNavigator.navigateTo(this, MyorderAcitvity.class,"1");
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
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent, not the one that started the activity.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


}
