/*
 * Receives WeChat payment results: the launching intent is handed to the SDK, which calls back
 * onResp with the outcome. Success clears cart items for the stored county and opens the order
 * list. Success, cancel and authorization failure set result 1, while ERR_COMM sets 0. Every
 * outcome except ERR_SENT_FAILED closes the activity.
 */
package com.sollenix.xy.wintersnack.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollenix.xy.wintersnack.activity.MyorderAcitvity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
	private IWXAPI wxApi;
	/**
	 * Static, so it is shared across instances; this class only reads it, for logging.
	 */
	public static String orderNum;

	@Override
	public void onReq(BaseReq baseReq) {
		// No request type has a case, so every incoming request is ignored.
		switch (baseReq.getType())
		{
		   default: 
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		switch (resp.errCode) 
		{
			case BaseResp.ErrCode.ERR_OK: //正常返回 
				Log.i("lsy", orderNum);	
				// Success, cancel and authorization failure all set result 1; only ERR_COMM sets 0.
				this.setResult(1);
				finish();
				// finish() only schedules closing, so the cart cleanup and navigation below still
				// run.
				new CartDatabaseHelper(this).deleteCartItems(null, SharedPrefs.getCountyInfo(this).get("COUNTY_ID"));
				ActivityNavigator.navigateTo(this, MyorderAcitvity.class,"1");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				//用户取消
				this.setResult(1);
				finish();
				Log.i("lsy", "ERR_USER_CANCEL");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				//授权失败
				this.setResult(1);
				finish();
				Log.i("lsy", "授权绑定失败");
				break;
			// No result is set here, so the caller gets the platform default, RESULT_CANCELED.
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				//微信版本不支持
				finish();
				Log.i("lsy", "微信版本不支持");
				break;
			// Neither sets a result nor finishes, so the activity stays open.
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Log.i("lsy", "ERR_SENT_FAILED");
				break;
			case BaseResp.ErrCode.ERR_COMM:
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
		// Replacing the stored intent keeps later getIntent() calls pointing at the newest WeChat
		// callback.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


}
