/*
 * Shows a form for adding a new address or editing an existing one, then posts it to the server.
 * onCreate picks the mode from the parcelable extra "a". With no extra, it fills countyId and
 * communityId from stored preferences. With the extra, it splits the stored address string back
 * into the region, community and detail fields. The address and community rows open picker
 * screens, and their results come back through onActivityResult to set countyId, communityId and
 * the shown text. submitAddress checks the fields, joins the address parts with double tabs, and
 * on a "200" status sets result 1 and finishes.
 */
package com.sollenix.xy.wintersnack.activity;

import okhttp3.RequestBody;
import okhttp3.Request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.bean.AddressManagerData;
import com.sollenix.xy.wintersnack.bean.CommenResult;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;
import com.sollenix.xy.wintersnack.dialog.LoadingDialog;
import com.sollenix.xy.wintersnack.http.HandlerCallback;
import com.sollenix.xy.wintersnack.http.HttpClient;
import com.sollenix.xy.wintersnack.util.ActivityNavigator;
import com.sollenix.xy.wintersnack.util.AppUtils;
import com.sollenix.xy.wintersnack.util.SharedPrefs;
import com.sollenix.xy.wintersnack.view.DefineTitle;

import java.util.Map;

/**
 * 添加地址和编辑地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {


    TableRow addressRow;
    DefineTitle title;
    Button saveButton;
    RadioButton maleButton;
    RadioButton femaleButton;
    RadioGroup sexGroup;
    TextView communityValue;
    EditText areaInput;
    TextView addressValue;
    TableRow communityRow;
    EditText nameInput;
    EditText phoneInput;

    /**
     * Built in onCreate; submitAddress uses it, and submitAddress can only be reached by a click
     * after onCreate has run.
     */
    private HttpClient httpClient;
    /**
     * Read from the login preferences at the end of onCreate; an empty value makes submitAddress
     * open the login screen instead of posting.
     */
    private String userId;
    private String countyId;
    /**
     * Non-null only in edit mode; it holds the stored entry whose USERADDRESS_ID goes into the
     * request.
     */
    private AddressManagerData.DataListBean addressData;
    /**
     * Holds the label text of the checked radio button, not its id, so the SEX value sent and the
     * "先生" check in onCreate both depend on the button text.
     */
    private String sex;
    private String communityId;

    private void setListeners() {
        addressRow.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        communityRow.setOnClickListener(this);
        // This listener is attached at the end of onCreate, after edit mode has already checked a
        // button, so the sex value preset from the stored address is not overwritten at that
        // point.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male:
                        sex = maleButton.getText().toString();
                        break;
                    case R.id.female:
                        sex = femaleButton.getText().toString();

                        break;
                }
            }
        });

    }

    /**
     * The checks run in this order: login, sex, region, detail, name, phone, community. The first
     * empty value shows a toast (or opens login) and returns before any request is built; only
     * emptiness is checked, not the format.
     */
    private void submitAddress() {
        final Map map = AppUtils.getBaseParams();

        if (TextUtils.isEmpty(userId)) {
            ActivityNavigator.navigateTo(this, LoginAcivity.class, (String) null);
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            AppUtils.showToast("请选择性别");
            return;
        }

        String address = addressValue.getText().toString();
        if (TextUtils.isEmpty(address)) {
            AppUtils.showToast("请选择地址");
            return;
        }
        String area = areaInput.getText().toString();
        if (TextUtils.isEmpty(area)) {
            AppUtils.showToast("请输入详细地址");
            return;
        }
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToast("请输入姓名..");
            return;
        }
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast("请输入手机号..");
            return;
        }
        String community = communityValue.getText().toString();
        if (TextUtils.isEmpty(community)) {
            AppUtils.showToast("请选择小区...");
            return;
        }
        map.put("USER_ID", userId);
        // Only edit mode adds the existing id, so both new and changed addresses go to the same
        // endpoint.
        if (addressData != null) {

            map.put("USERADDRESS_ID", addressData.getUseraddressId());

        }
        map.put("SEX", sex);
        map.put("MOBILE", phone);
        map.put("NAME", name);
        // If the region text is three parts joined by double tabs, as onCreate rebuilds it, then
        // region "A\t\tB\t\tC", community "D" and detail "E" give "A\t\tB\t\tC\t\tD\t\tE". That is
        // five parts, and onCreate reads them back with community at index 3 and detail at index
        // 4.
        map.put("ADDRESS", address + "\t\t" + communityValue.getText().toString() + "\t\t" + area);
        map.put("COUNTY_ID", countyId);
        map.put("COMMUNITY_ID", communityId);


        // Message 1 carries the parsed CommenResult in obj; a status other than "200" only shows
        // its info and keeps the form open. Both branches close the loading dialog shown below.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        CommenResult result = (CommenResult) msg.obj;
                        if (result.getStatus().equals("200")) {
                            // Result 1 is the code AddressManagerActivity.onActivityResult waits
                            // for before it reloads its list.
                            AddAddressActivity.this.setResult(1);
                            AddAddressActivity.this.finish();
                            AppUtils.showToast(result.getInfo());
                        } else {
                            AppUtils.showToast(result.getInfo());
                        }

                        LoadingDialog.dismissLoading();
                        break;
                    case 2:
                        LoadingDialog.dismissLoading();
                        break;
                }
            }
        };
        // The dialog is shown before dispatch, so it is already up when either handler branch
        // dismisses it.
        LoadingDialog.showLoading(this, "提交中...");

        RequestBody formBody = httpClient.buildFormBody(map);
        Request request = new Request.Builder()
                .url("https://admin.shop.example/mobile/addUserAddress")
                .post(formBody)
                .build();

        httpClient.dispatch(request, 3, new HandlerCallback(handler, CommenResult.class));
    }

    private void findViews() {
        title = (DefineTitle) findViewById(R.id.title);
        nameInput = (EditText) findViewById(R.id.name);
        maleButton = (RadioButton) findViewById(R.id.male);
        femaleButton = (RadioButton) findViewById(R.id.female);
        sexGroup = (RadioGroup) findViewById(R.id.sex);
        phoneInput = (EditText) findViewById(R.id.phone);
        addressValue = (TextView) findViewById(R.id.address_value);
        addressRow = (TableRow) findViewById(R.id.address);
        communityValue = (TextView) findViewById(R.id.value_community);
        communityRow = (TableRow) findViewById(R.id.community);
        areaInput = (EditText) findViewById(R.id.area);
        saveButton = (Button) findViewById(R.id.save);
    }

    /**
     * This branches on resultCode rather than requestCode. Code 1 is a region pick carrying
     * COUNTY_ID and the display text "city"; code 2 is a community pick carrying a parcelable. A
     * null community clears the text and restores the hint but leaves communityId unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == resultCode) {
            countyId = data.getStringExtra("COUNTY_ID");
            addressValue.setText(data.getStringExtra("city"));
        }
        if (2 == resultCode) {
            SelectorComunityData.DataListBean dataListBean = data.getParcelableExtra("community");
            if (dataListBean != null) {
                communityValue.setText(dataListBean.getTitle());
                communityId = dataListBean.getCommunityId();
            } else {
                communityValue.setText(null);
                communityValue.setHint("请选择小区");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address:
                ActivityNavigator.navigateTo(AddAddressActivity.this, SelectorCitySecondAcitviy.class, (String) null);
                break;
            case R.id.community:

                // Passes the current countyId, so it matters whether a region was picked first or
                // the seeded value is still in place.
                ActivityNavigator.navigateTo(AddAddressActivity.this, SelectorComunityAccitity.class, countyId);
                break;

            case R.id.save:
                submitAddress();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        findViews();
        // Extra "a" sets the mode: absent means add, present means edit using that entry.
        addressData = getIntent().getParcelableExtra("a");
        if (addressData == null) {
            title.setTitle("添加地址", null);
            communityId = SharedPrefs.getCommunityInfo(this).get("CommunityId");
            countyId = SharedPrefs.getCountyInfo(this).get("COUNTY_ID");
        } else {
            title.setTitle("修改地址", null);
            countyId = addressData.getCountyId();
            communityId = addressData.getCommunityId();
            nameInput.setText(addressData.getLinkman());
            phoneInput.setText(addressData.getMobile());
            // Addresses stored with "、" as the separator are converted to double tabs, so the
            // single split below handles both forms.
            if (addressData.getAddress().contains("、")) {
                addressData.setAddress(addressData.getAddress().replace("、", "\t\t"));
            }

            // Parts 0–2 are the region, part 3 the community and part 4 the detail; the detail
            // field is filled only when a fifth part exists.
            String[] addresses = addressData.getAddress().split("\t\t");
            if (addresses.length >= 5) {
                areaInput.setText(addresses[4]);
            }
            communityValue.setText(addresses[3]);
            String initialAdress = null;

            // Rejoins the first three parts with double tabs; for example {"A","B","C",...} gives
            // "A\t\tB\t\tC", the same form submitAddress later places before the community.
            for (int i = 0; i < 3; i++) {
                if (initialAdress == null) {
                    initialAdress = addresses[i];
                } else {
                    initialAdress = initialAdress + "\t\t" + addresses[i];
                }
            }
            addressValue.setText(initialAdress);
            sex = addressData.getSex();
            // Exactly "先生" checks the male button; any other value checks the female button.
            if (sex.equals("先生")) {
                maleButton.setChecked(true);
            } else {
                femaleButton.setChecked(true);
            }
        }

        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        httpClient = new HttpClient.Builder(this).build();

        // Read after the mode setup; userId is only used when saving, so the order here does not
        // affect the fields.
        userId = SharedPrefs.getLoginInfo(this).get("UsersId");
        setListeners();

    }
}
