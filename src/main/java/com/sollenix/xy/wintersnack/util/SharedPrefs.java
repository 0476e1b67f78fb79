/*
 * Saves and reads three private SharedPreferences files: "e" holds the logged-in user's fields,
 * "f" the chosen community and "g" the selected county. Each save writes strings and commits
 * synchronously. Each getter returns its whole file through getAll cast to a string map, which
 * holds only while these methods are the only writers of those files.
 */
package com.sollenix.xy.wintersnack.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sollenix.xy.wintersnack.bean.LoginData;
import com.sollenix.xy.wintersnack.bean.SelectorComunityData;

import java.util.Map;

public class SharedPrefs
{

    /**
    * get login info
    */
    public static Map<String, String> getLoginInfo(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("e",
                Context.MODE_PRIVATE);
        // The returned map must not be modified. It is empty when nothing was saved or after
        // clearLoginData.
        Map<String, String> userInfoMap = (Map<String, String>) sp.getAll();
        return userInfoMap;
    }

    /**
     * save login success data
     */
    public static void saveLoginData(Context ctx, LoginData loginData)
    {
        Log.i("dev", "保存开始..");
        SharedPreferences sp = ctx.getSharedPreferences("e",
                Context.MODE_PRIVATE);
        // loginData and its getUser() must be non-null, since every line below dereferences them.
        SharedPreferences.Editor et = sp.edit();
        // A null field is passed to putString as null, which removes that key, so getLoginInfo
        // then lacks it.
        et.putString("Icon", loginData.getUser().getIcon() != null ? loginData.getUser().getIcon() : null);
        // Appending "" turns Age and Reward into strings so the file stays string-only; for
        // example, 25 is stored as "25".
        et.putString("Age", loginData.getUser().getAge() + "");
        et.putString("Nickname", loginData.getUser().getNickname() != null ?loginData.getUser().getNickname() : null);
        et.putString("Mobile", loginData.getUser().getMobile() != null ? loginData.getUser().getMobile() : null);
        et.putString("Reward", loginData.getUser().getReward() + "");
        et.putString("Sex", loginData.getUser().getSex() != null ? loginData.getUser().getSex() : null);
        et.putString("Signature", loginData.getUser().getSignature() != null ? loginData.getUser().getSignature() : null);
        et.putString("UsersId", loginData.getUser().getUsersId() != null ? loginData.getUser().getUsersId() : null);
        // commit writes to disk before returning and blocks the calling thread until it is done.
        et.commit();
        Log.i("dev", "保存成功..");
    }

    /**
     * 保存小区信息
     * @param ctx
     * @param community
     */
    public static void saveCommunity(Context ctx, SelectorComunityData.DataListBean community)
    {
        SharedPreferences sp = ctx.getSharedPreferences("f",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        // community must be non-null; each value is stored as returned, and a null value removes
        // that key.
        et.putString("CommunityId", community.getCommunityId());
        et.putString("Title", community.getTitle());
        et.putString("Shl", community.getShl());
        et.putString("Address", community.getAddress());
        et.putString("Img", community.getImg());
        et.commit();
    }

    /**
     * 保存地区信息
     * @param ctx
     * @param county_info
     */
    public static void saveCountyInfo(Context ctx, String[] county_info)
    {
        SharedPreferences sp = ctx.getSharedPreferences("g",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        // county_info needs at least two entries, index 0 stored as COUNTY_ID and index 1 as
        // INFOR; a shorter array throws ArrayIndexOutOfBoundsException.
        et.putString("COUNTY_ID", county_info[0]);
        et.putString("INFOR", county_info[1]);
        et.commit();
    }

    public static void clearLoginData(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("e",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        // Empties only the "e" file, so the saved community and county keep their values.
        et.clear();
        et.commit();
    }

    /**
     * get special county's info
     */
    public static Map<String, String> getCountyInfo(Context ctx)
    {
        // Returns the COUNTY_ID and INFOR keys written by saveCountyInfo, or an empty map if none
        // were saved.
        SharedPreferences sp = ctx.getSharedPreferences("g",
                Context.MODE_PRIVATE);
        Map<String, String> countyInfoMap = (Map<String, String>) sp.getAll();
        return countyInfoMap;
    }


    public static Map<String, String> getCommunityInfo(Context ctx)
    {
        // Returns the CommunityId, Title, Shl, Address and Img keys written by saveCommunity, or
        // an empty map if none were saved.
        SharedPreferences sp = ctx.getSharedPreferences("f",
                Context.MODE_PRIVATE);
        Map<String, String> communityInfoMap = (Map<String, String>) sp.getAll();
        return communityInfoMap;

    }

}
