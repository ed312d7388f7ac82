/*
 * Connects the host game's statistics callbacks to the AppLog analytics library. Control starts in
 * onCreate, which calls getPermissions. Each of its branches ends in initTouTiao, which reads the
 * app id and channel from PlatformConfig and starts AppLog. After that, the register, login, role
 * and game-payment callbacks report to GameReportHelper, and they also upload a matching record
 * through the host's event uploader when mAid parses to a nonzero number. Payment reports carry
 * switches read from the "toutiaoConfig" SharedPreferences file that initSaveFlag fills, and the
 * lifecycle resume and pause calls go to AppLog.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.HostMethodConfig;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.dkm.sdk.util.PermissionUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class toutiaoPlugin implements IStatistics {
    private boolean isInit = false;
    private Context mycontext;
    String initChannelFirstInstall = "";
    String initSuccessFirstInstall = "";

    /**
     * Set by initTouTiao from AK_TouTiaoID with default "0". Every upload gate in this class needs
     * it to be non-empty and to parse to a nonzero number, so the default turns all mirror uploads
     * off.
     */
    private String mAid;
    private String mAppId;
    /**
     * Channel handed to InitConfig. It falls back to "_default_" when AK_CHANNEL_ID is absent.
     */
    private String mChannel;
    private String mChannelId;
    /**
     * Device id filled in by getPermissions. In this class it is only written to the log.
     */
    private String uuid;


    /**
     * No state is set here. mAid and mChannel stay unset until onCreate leads to initTouTiao.
     */
    public toutiaoPlugin(Activity context) {

    }

    public toutiaoPlugin() {

    }

    /**
     * appId and channelId are not read here. The ids AppLog receives come from PlatformConfig in
     * initTouTiao instead.
     */
    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
        mycontext = act;

        AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId");
    }

    /**
     * Builds the AppLog InitConfig from PlatformConfig values, starts AppLog, and then, only when
     * the id gate passes, uploads a "TeaAgent.init" record. It is reached only through
     * getPermissions, so AppLog starts only after onCreate has run.
     */
    private void initTouTiao(){
            AKLogUtil.d("toutiaoPlugin:initTouTiao");
            mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "0");
            mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
            AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid+":"+mChannel);
            String name = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
            // With the default "" the name stays empty, and it is uploaded that way.
            name = name.toLowerCase();
            // Debug logging is on only when the value is exactly "true". A value such as "TRUE",
            // or a missing key, leaves it off.
            final boolean touTiaoDebug = "true".equals(PlatformConfig.getInstance().getData("TouTiao_DEBUG", ""));
            InitConfig config = new InitConfig(mAid, mChannel);
            config.setUriConfig(0);
            if (touTiaoDebug) {
                // Routes the SDK's own log lines to Logcat, adding the throwable's message when
                // one is passed.
                config.setLogger(new ILogger() {

                    @Override
                    public void log(String s, Throwable throwable) {
                        Log.d("toutiaodebug:", s);
                        if (throwable != null) {
                            Log.d("toutiaodebug-throwable:", "getMessage():" + throwable.getMessage() + "," + throwable.toString());
                        }
                    }
                });
            }
            config.setEnablePlay(true);
            config.setAutoStart(true);
            // AppLog is started with the host's current activity, not with the context stored by
            // initWithKeyAndChannelId.
            AppLog.init(HostMethodConfig.getInstance().getActivity(), config);
            // AppLog is already started by this point whatever the id is. With AK_TouTiaoID
            // missing, mAid is "0", valueOf gives 0, and only the init record is skipped.
            if (!StringUtil.isEmpty(mAid) &&
                    Integer.valueOf(mAid) != 0) {
                // The TreeMap sorts the keys, so the record lists aid, mChannel, name,
                // touTiaoDebug in that order.
                SortedMap<String, String> sdkParam = new TreeMap<>();
                sdkParam.put("aid", mAid);
                sdkParam.put("mChannel", mChannel);
                sdkParam.put("name", name);
                sdkParam.put("touTiaoDebug", touTiaoDebug+"");
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TeaAgent.init", sdkParam);
                AKLogUtil.e("1TeaAgent.init");
            }
            AKLogUtil.e("2TeaAgent.init");
    }

    /**
     * Reads the optional "data" object of a JSON reply and stores four switches in
     * "toutiaoConfig". These are flag, realAmount, day2NotUpload and toutiaoDay2Money, with
     * defaults "1", "0", "0" and "10" for absent keys. For example,
     * {"data":{"is_toutiao_sdk":"0"}} stores flag "0" with the other three at their defaults.
     */
    private void initSaveFlag(JSONObject js) {
        String is_toutiao_sdk="1",toutiao_real_amount="0",toutiao_day2_not_upload="0";
        SharedPreferences sharedPreferences = null;
        try {
            final JSONObject dataJs;
            // A reply with no "data" object is treated as an empty one, so all four defaults are
            // stored.
            if (js.has("data")) {
                dataJs = js.getJSONObject("data");
            } else {
                dataJs = new JSONObject();
            }
            
            if (dataJs.has("is_toutiao_sdk")) {
                is_toutiao_sdk = dataJs.getString("is_toutiao_sdk");
            } else {
                is_toutiao_sdk = "1";
            }

            if (dataJs.has("toutiao_real_amount")) {
                toutiao_real_amount = dataJs.getString("toutiao_real_amount");
            } else {
                toutiao_real_amount = "0";
            }

            if (dataJs.has("toutiao_day2_not_upload")) {
                toutiao_day2_not_upload = dataJs.getString("toutiao_day2_not_upload");
            } else {
                toutiao_day2_not_upload = "0";
            }

            String toutiaoDay2Money;
            if (dataJs.has("toutiao_day2_money")) {
                toutiaoDay2Money = dataJs.getString("toutiao_day2_money");
            } else {
                toutiaoDay2Money = "10";
            }
            // All parsing happens before this point. If parsing fails, the preferences are still
            // null in the catch block, nothing is written, and any earlier stored values stay.
            sharedPreferences = HostMethodConfig.getInstance().getActivity().getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            AKLogUtil.e("toutiaoPlugin:" + js.toString());
            SharedPreferences.Editor dkmConfig = sharedPreferences.edit();
            dkmConfig.putString("flag", is_toutiao_sdk);
            dkmConfig.putString("realAmount", toutiao_real_amount);
            dkmConfig.putString("day2NotUpload", toutiao_day2_not_upload);
            dkmConfig.putString("toutiaoDay2Money", toutiaoDay2Money);
            // apply updates the in-memory preferences at once, so setGamePayment reads the new
            // values even before the disk write finishes.
            dkmConfig.apply();

        } catch (Exception e) {
            e.printStackTrace();
            // The defaults are written only when the failure comes after the preferences were
            // opened.
            if (sharedPreferences != null) {
                SharedPreferences.Editor dkmConfig = sharedPreferences.edit();
                dkmConfig.putString("flag", "1");
                dkmConfig.putString("realAmount", "0");
                dkmConfig.putString("day2NotUpload", "0");
                dkmConfig.putString("toutiaoDay2Money", "10");
                dkmConfig.apply();
            }
        }

        // The locals hold whatever was parsed before any failure, or else their initial defaults.
        Log.e("toutiao", "is_toutiao_sdk的值为："+is_toutiao_sdk
                +", realAmount = "+toutiao_real_amount
                +", day2NotUpload = "+toutiao_day2_not_upload
        );
    }

    /**
     * Inside the id gate, it reports the registration to GameReportHelper and picks the upload
     * name by registerSource. "visitors" and "phone" get suffixed names, and any other value, null
     * included, gets the plain name.
     */
    @Override
    public void setRegisterWithAccountID(final String accountId, String registerSource) {
        if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
            GameReportHelper.onEventRegister("官方sdk", true);
            SortedMap<String, String> sdkParam = new TreeMap<>();
            sdkParam.put("accountId", accountId);
            if ("visitors".equals(registerSource)) {
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventRegister.visitors", sdkParam);
            } else if ("phone".equals(registerSource)) {
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventRegister.phone", sdkParam);
            } else {
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventRegister", sdkParam);
            }
            AKLogUtil.d("GameReportHelper.onEventRegister");
        }
        AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:" + accountId);
    }

    /**
     * Reports a login only when the id gate passes. The account id always goes to the local log.
     */
    @Override
    public void setLoginSuccessBusiness(final String accountId) {
        if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
            GameReportHelper.onEventLogin("官方sdk", true);
            SortedMap<String, String> sdkParam = new TreeMap<>();
            sdkParam.put("accountId", accountId);
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventLogin", sdkParam);
        }
        AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:" + accountId);
    }

    /**
     * This callback, setPayment and setGamePaymentStart only log their arguments. Game purchases
     * are reported through setGamePayment instead.
     */
    @Override
    public void setPaymentStart(String transactionId, String paymentType,
                                String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    @Override
    public void setPayment(String transactionId, String paymentType,
                           String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam,String transactionId, String paymentType,
                                    String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        AKLogUtil.d("toutiaoPlugin:setGamePaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    /**
     * Payment path: it reads the stored switches and the whole-number price, then hands them with
     * payParam to toutiaoSetPurchase.
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam,String transactionId, String paymentType,
                               String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        Activity act = HostMethodConfig.getInstance().getActivity();
        // price is the product price cut to a whole number, so 6.9 becomes 6.
        int price = (int) payParam.getPrice();
        AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase");
        // The flag, realAmount and day2NotUpload arguments are the switches stored by initSaveFlag,
        // with its defaults "1", "0" and "0" when nothing is stored.
        SharedPreferences sp = act.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
        toutiaoSetPurchase(payParam, transactionId, paymentType, currencyType, currencyAmount,
                sp.getString("flag", "1"), sp.getString("realAmount", "0"), sp.getString("day2NotUpload", "0"), price);
    }

    /**
     * Reports the purchase to GameReportHelper with quantity 1 and success true, even when the id
     * gate fails. The mirror upload of price and switches needs the gate.
     */
    private void toutiaoSetPurchase(AkPayParam payParam,String transactionId, String paymentType
            , String currencyType, float currencyAmount, String flag, String realAmount, String day2NotUpload, int price){

        GameReportHelper.onEventPurchase(payParam.getProductDesc(), payParam.getProductName(),payParam.getProductId(), 1, "官方sdk", currencyType, true, price);
        if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
            // For a price of 30 with no switches stored, the sorted record is day2NotUpload "0",
            // flag "1", price "30", realAmount "0".
            SortedMap<String, String> sdkParam = new TreeMap<>();
            sdkParam.put("price", price + "");
            sdkParam.put("flag", flag);
            sdkParam.put("realAmount", realAmount);
            sdkParam.put("day2NotUpload", day2NotUpload);
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("toutiao_setGamePayment", sdkParam);
        }

        AKLogUtil.d("toutiaoPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    /**
     * Acts only on "createRole" and "roleUpLevel". Any other event name is just logged.
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam,String eventName) {

        AKLogUtil.d("toutiaoPlugin:setGameEvent:" + eventName);
        if ("createRole".equals(eventName)) {
            JSONObject bid = new JSONObject();
            try {
                bid.put("gamerole_id", roleParam.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();

            }
            // In both branches the mirror record is uploaded before the GameReportHelper call, and
            // both steps are skipped when the id gate fails.
            if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                SortedMap<String, String> sdkParam = new TreeMap<>();
                // The key "roleId()" is sent exactly as written.
                sdkParam.put("roleId()", roleParam.getRoleId());
                sdkParam.put("eventName", eventName);
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventCreateGameRole", sdkParam);
                GameReportHelper.onEventCreateGameRole(roleParam.getRoleId());
                AKLogUtil.e("GameReportHelper.onEventCreateGameRole");
            }
        } else if ("roleUpLevel".equals(eventName)) {
            if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                SortedMap<String, String> sdkParam = new TreeMap<>();
                // The level is uploaded as text, while GameReportHelper receives the value from
                // getRoleLevel directly.
                sdkParam.put("updateLevel", roleParam.getRoleLevel() + "");
                sdkParam.put("eventName", eventName);
                HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("GameReportHelper.onEventUpdateLevel", sdkParam);
                GameReportHelper.onEventUpdateLevel(roleParam.getRoleLevel());
                AKLogUtil.e(" GameReportHelper.onEventUpdateLevel");
            }
        }
    }

    @Override
    public void setEvent(String eventName) {
        AKLogUtil.d("toutiaoPlugin:setEvent");
    }

    @Override
    public void exitSdk() {
        AKLogUtil.d("toutiaoPlugin:exitSdk:");
    }

    /**
     * Starts the permission check. AppLog initialization happens inside it, and it can come later,
     * once a permission dialog returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getPermissions();
        AKLogUtil.d("toutiaoPlugin:onCreate -> initTouTiao");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Forwards the resume to AppLog with the host activity, matching onPause, so the two calls
        // stay paired.
        AppLog.onResume(HostMethodConfig.getInstance().getActivity());
        AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
    }

    @Override
    public void onPause() {
        AppLog.onPause(HostMethodConfig.getInstance().getActivity());
        AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * 获取权限
     */
    public void getPermissions() {
        // The first id read uses getImei before any permission is requested. Every later branch
        // re-reads it with getImeiTongJi.
        uuid = DeviceUtil.getImei();
        AKLogUtil.d("imei授权-SdkInitxx= " + uuid);

        // If the lookup throws, the value stays 0, and control goes to the final else branch,
        // which initializes without asking.
        int targetsdkVersion = 0;
        try {
            targetsdkVersion = HostMethodConfig.getInstance().getActivity().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] permissions = new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        //目标版本不低于23，即android6.0及以上
        if (targetsdkVersion >= Build.VERSION_CODES.M) {
            // A non-empty result from checkMorePermissions opens the request dialog. An empty one
            // goes straight to initialization.
            if (PermissionUtils.checkMorePermissions(HostMethodConfig.getInstance().getActivity(), permissions).size() > 0) {
                PermissionFragmentActivity.request(HostMethodConfig.getInstance().getActivity(), permissions,
                        1005, new PermissionCallback() {
                            // It only carries the outcome text to the log line.
                            String logStr = "";

                            @Override
                            public void permissionGranted() {
                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initTouTiao();
                                AKLogUtil.e("toutiao permissionGranted");

                            }

                            @Override
                            public void permissionDenied() {
                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "拒绝授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initTouTiao();
                                AKLogUtil.e("toutiao permissionDenied");

                            }

                            @Override
                            public void permissionNeverAskAgain() {
                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "不再提示授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initTouTiao();
                                AKLogUtil.e("toutiao permissionNeverAskAgain");
                            }
                        });
            } else {
                // Nothing to request, so initialization runs at once.
                uuid = DeviceUtil.getImeiTongJi();
                initTouTiao();
                AKLogUtil.e("toutiao 非首次进入没有授权");

            }
        } else {
            // With a target below 23 there is no runtime prompt, and initialization runs directly.
            uuid = DeviceUtil.getImeiTongJi();
            initTouTiao();
            AKLogUtil.e("toutiao SDK_INT < 23");
        }
    }



    /**
     * Left empty, because the request above reports its result through its PermissionCallback
     * instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    /**
     * This and the three login and register button and entry callbacks below do nothing.
     */
    @Override
    public void onLoginInter(String accountId) {
    }

    @Override
    public void onLoginBtn(String accountId) {
    }

    @Override
    public void onRegisterInter(String accountId) {
    }

    @Override
    public void onRegisterBtn(String accountId) {
    }
}
