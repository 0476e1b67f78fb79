/*
 * Shows one of three server-supplied HTML texts, chosen by the string extra "a" (0, 1 or 2). That
 * value picks the title and is sent as STATE. onCreate reads the extra, sets the title and
 * configures the WebView, then calls loadRedPackage, which posts USER_ID and STATE. On a "200"
 * status the handler renders the returned HTML and shows the money line only for type "2". Links
 * tapped in the page open inside the same WebView.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.Request;
import okhttp3.RequestBody;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.RedPacakgeData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.math.BigDecimal;
import java.util.Map;

public class MyRedPackageAcitvity extends BaseActivity {
    DefineTitle titleBar;
    TextView moneyView;
    WebView webView;

    private HttpClient httpClient;
    private String type;
    private String userId;

    private void initViews() {
        titleBar = (DefineTitle) findViewById(R.id.title);
        moneyView = (TextView) findViewById(R.id.txt);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void loadRedPackage() {
        LoadingDialog.showLoading(this, "加载中...");
        Map<String, String> params = AppUtils.getBaseParams();
        params.put("USER_ID", userId);
        params.put("STATE", type);//1是服务条款，0是关于我们，2是红包说明
        //返回的handler
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                    case 1:
                        RedPacakgeData redPacakgeData = (RedPacakgeData) msg.obj;
                        if (redPacakgeData.getStatus().equals("200")) {
                            // The money line appears only for the "2" page; other pages hide it so
                            // only the HTML shows.
                            if(type.equals("2")) {
                                moneyView.setVisibility(View.VISIBLE);
                                moneyView.setText(Html.fromHtml("红包金额 <font size=\"3\" color=\"red\">\uffe5" + redPacakgeData.getMoney() + "</font>"));
                            } else {
                                moneyView.setVisibility(View.GONE);
                            }
                            // With a null base URL the HTML string is rendered directly as UTF-8
                            // text/html.
                            webView.loadDataWithBaseURL(null, redPacakgeData.getAbout().getValue(), "text/html", "UTF-8", null);
                        }
                        // A non-200 status only closes the dialog, so the page stays blank.
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };

        RequestBody body = httpClient.buildFormBody(params);
        //封装请求对象
        Request request = new Request.Builder()
                .url("http://admin.shop.example/mobile/abouts")
                .post(body)
                .build();
        //执行请求
        httpClient.dispatch(request, 3, new HandlerCallback(handler, RedPacakgeData.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_package);
        httpClient = new HttpClient.Builder(this).build();
        initViews();
        // The extra must be present and numeric: new BigDecimal throws on null or on non-numeric
        // text. Type is still matched as the exact string "2" when the reply arrives.
        type = getIntent().getStringExtra("a");
        int state = new BigDecimal(type).intValue();
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        // Any value other than 0, 1 or 2 leaves the title unset, but the request is still sent.
        switch (state) {
            case 0:
                titleBar.setTitle("关于我们", null);
                break;
            case 1:
                titleBar.setTitle("服务条款", null);
                break;
            case 2:
                titleBar.setTitle("红包说明", null);
                break;
        }

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.getSettings();
        // Returning true after loading the URL here keeps every followed link in this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

        });

        //红包信息初始化
        loadRedPackage();
    }
}
