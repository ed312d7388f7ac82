/*
 * Bridges the host's statistics plugin interface to the TurboAgent ad-attribution SDK. The host's
 * onCreate calls getPermissions, which may ask for READ_PHONE_STATE and, whatever the answer, then
 * calls initKuaiShou. initKuaiShou reads app id, name, channel and debug switch from
 * PlatformConfig, initializes TurboAgent, reports app activation and sets isInit. onResume and
 * onPause forward page events only after isInit is set, while register, payment and game events go
 * straight to TurboAgent. Each forwarded call is mirrored to the host's event log through
 * HostMethodConfig with a small sorted parameter map.
 */
package cc.raltato.dkm.plugin.KuaiShou;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import cc.sylerel.framework.util.dkmHttp;

import com.dkm.sdk.util.PermissionUtils;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Description: 快手广告统计插件
 */
public class KuaiShouPlugin implements IStatistics {
    private final String TAG = KuaiShouPlugin.class.getSimpleName();
    private String mAppChannel;
    private String mAppId;
    private String mChannelId;
    /**
     * mFlag starts as OPEN and changes only in initSaveFlag; initKuaiShou sends its current value
     * with the init event log.
     */
    private final String OPEN = "1";
    private final String CLOSE = "0";
    private String mFlag = OPEN;
    /**
     * Device id read in getPermissions and only logged; it is read again once the permission
     * outcome is known.
     */
    private String uuid;
    private boolean isGotoSetting = false;
    private String mKuaiShouAppId;
    private String mKuaiShouAppName;
    private String mOAID;
    /**
     * Set by initKuaiShou; onResume and onPause return early while it is false, so page events
     * before initialization are dropped.
     */
    private boolean isInit = false;

    @Override
    public void initWithKeyAndChannelId(Context act, String appID, String channelID) {
        // These are only stored; TurboAgent is configured from PlatformConfig values in
        // initKuaiShou, not from these arguments.
        mAppId = appID;
        mChannelId = channelID;
        AKLogUtil.d(TAG, "KuaiShouPlugin:initWithKeyAndChannelId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialization does not happen here directly: getPermissions calls initKuaiShou once the
        // READ_PHONE_STATE check or request has resolved, which can be later when a dialog is
        // shown.
        AKLogUtil.d(TAG, "KuaiShouPlugin:onCreate -> initKuaiShou");
        //判断系统版本是否大于等于6.0
        getPermissions();
    }

    /**
     * 初始化快手
     */
    private void initKuaiShou() {
        AKLogUtil.d(TAG, "TurboAgent.init");
        // The flag is raised before TurboAgent.init runs, so onResume and onPause start forwarding
        // from the moment this method is entered.
        isInit = true;
        Activity mActivity = HostMethodConfig.getInstance().getActivity();
        // Missing keys give an empty app id and name; a missing channel falls back to "_default_".
        mKuaiShouAppId = PlatformConfig.getInstance().getData("AK_KuaiShouAppID", "");
        mKuaiShouAppName = PlatformConfig.getInstance().getData("AK_KuaiShouAppName", "");
        // Only the exact string "true" enables debug; any other value, including "TRUE", leaves it
        // off.
        boolean kuaiShouDebug = "true".equals(PlatformConfig.getInstance().getData("KuaiShou_DEBUG","false"));
        mAppChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID","_default_");
        //初始化
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mActivity)
                .setAppId(mKuaiShouAppId)
                .setAppName(mKuaiShouAppName)
                .setAppChannel(mAppChannel)
                .setEnableDebug(kuaiShouDebug)//是否启用debug模式
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        // Returns dkmHttp.OAID at the moment the SDK asks, so a value written
                        // later by the application's OAID listener is returned on later calls.
                        return dkmHttp.OAID;
                    }
                })
                .build());
        AKLogUtil.d(TAG, "TurboAgent.success OAID = " + dkmHttp.OAID);
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("mKuaiShouAppId", mKuaiShouAppId);
        treeMap.put("mKuaiShouAppName", mKuaiShouAppName);
        treeMap.put("mAppChannel", mAppChannel);
        // The raw config string is logged rather than the parsed boolean, so a value such as "yes"
        // appears here while debug is actually off.
        treeMap.put("kuaiShouDebug", PlatformConfig.getInstance().getData("KuaiShou_DEBUG","false"));
        treeMap.put("flag", mFlag);
        HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.init", treeMap);
        // Activation is reported right after init, once per initKuaiShou call.
        TurboAgent.onAppActive();
        AKLogUtil.d(TAG, "TurboAgent.onAppActive");
        HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onAppActive", null);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        AKLogUtil.d("ADStatistics", "KuaiShouPlugin:onResume -> initKuaiShou");
        if (!isInit) {
            return;
        }
        Activity mActivity = HostMethodConfig.getInstance().getActivity();
        // Uses whichever activity the host reports now, not one stored at init time.
        TurboAgent.onPageResume(mActivity);
        // Empty map: the event log entry carries only its name.
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onPageResume", sdkParam);
        AKLogUtil.d("onResume -> TurboAgent.onPageResume");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        if (!isInit) {
            return;
        }
        Activity mActivity = HostMethodConfig.getInstance().getActivity();
        TurboAgent.onPagePause(mActivity);
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onPagePause", sdkParam);
        AKLogUtil.d("onPagePause -> TurboAgent.onPagePause");
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    /**
     * 注册
     * @param accountID  账号ID
     * @param registerWay 注册方式
     */
    @Override
    public void setRegisterWithAccountID(String accountID, String registerWay) {
        // Registration reaches TurboAgent on every call; registerWay only picks the event-log
        // name. "visitors" and "phone" get suffixed names, and anything else, null included, gets
        // the plain name.
        TurboAgent.onRegister();
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("accountId", accountID);
        if ("visitors" .equals(registerWay)) {
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onRegister.visitors", sdkParam);
        } else if ("phone" .equals(registerWay)) {
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onRegister.phone", sdkParam);
        } else {
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onRegister", sdkParam);
        }
        AKLogUtil.d("ADStatistics", "TurboAgent.onRegister,accountId:" + accountID);
    }


    @Override
    public void setLoginSuccessBusiness(String accountID) {
        // Login is only logged locally; nothing is sent to TurboAgent.
        AKLogUtil.d("TurboAgent 登录成功");
    }

    @Override
    public void setPaymentStart(String iapID, String iapName, String currencyType, float currencyAmount) {

    }

    @Override
    public void setPayment(String iapID, String iapName, String currencyType, float currencyAmount) {

    }

    @Override
    public void setEvent(String event) {

    }

    @Override
    public void setGamePaymentStart(AkRoleParam akParamAttr, AkPayParam akPayOrder, String iapID, String iapName, String currencyType, float currencyAmount, float virtualCoinAmount, String progress, int ext5) {

    }

    /**
     * 支付
     * @param roleEntity
     * @param mLastPayOrder
     * @param orderID
     * @param paymentWay
     * @param currencyType
     * @param currencyAmount
     * @param virtualCoinAmount
     * @param progress
     * @param ext5
     */
    @Override
    public void setGamePayment(AkRoleParam roleEntity, AkPayParam mLastPayOrder, String orderID, String paymentWay, String currencyType, float currencyAmount, float virtualCoinAmount, String progress, int ext5) {
        // Only the order price is sent; currencyAmount and the other arguments are not used here.
        // mLastPayOrder is dereferenced, so a null order throws.
        TurboAgent.onPay(mLastPayOrder.getPrice());
        AKLogUtil.d(TAG, "TurboAgent.onPay,price:" + mLastPayOrder.getPrice());
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("ext1", "" + mLastPayOrder.getPrice());
        // Unlike the other events, this goes through TrackEventForParam rather than
        // UploadSDKEventLog, with the price as text under ext1.
        HostMethodConfig.getInstance().getEventUtil_TrackEventForParam("TurboAgent.onPay", sdkParam);
        AKLogUtil.e("TurboAgent.onPay");
    }

    /**
     * 事件上报
     * @param roleEntity
     * @param event
     */
    @Override
    public void setGameEvent(AkRoleParam roleEntity, String event) {
        // Only "createRole" and "roleUpLevel" are forwarded; any other event name does nothing,
        // and roleEntity is read only inside these branches.
        if ("createRole".equals(event)) {
            TurboAgent.onGameCreateRole(roleEntity.getRoleName());
            AKLogUtil.d(TAG, "TurboAgent.onGameCreateRole,roleName:" + roleEntity.getRoleName());
            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            sdkParam.put("roleName", roleEntity.getRoleName());
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onGameCreateRole", sdkParam);
        } else if ("roleUpLevel".equals(event)) {
            TurboAgent.onGameUpgradeRole(roleEntity.getRoleLevel());
            AKLogUtil.d(TAG, "TurboAgent.onGameUpgradeRole,roleLevel:" + roleEntity.getRoleLevel());
            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            // The level is sent to TurboAgent as returned and stringified only for the log map.
            sdkParam.put("roleLevel", "" + roleEntity.getRoleLevel());
            HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("TurboAgent.onGameUpgradeRole", sdkParam);
        }
    }

    @Override
    public void exitSdk() {

    }

    @Override
    public void onLoginInter(String data) {

    }

    @Override
    public void onLoginBtn(String data) {

    }

    @Override
    public void onRegisterInter(String data) {

    }

    @Override
    public void onRegisterBtn(String data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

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
     * On API 9 and above this opens the app's detail page in system settings through a package
     * URI; the other branch targets the legacy InstalledAppDetails activity by class name.
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity Context.
     */
    private void toAppSetting(Context activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    /**
     * 存储快手开关到 XML 文件中
     * @param js
     */
    private void initSaveFlag(JSONObject js) {
        // sp stays null until the preferences are opened, so the catch block writes the fallback
        // only when the failure came after that point.
        SharedPreferences sp = null;
        try {
            JSONObject dataJs;
            // A response without "data" is treated as an empty object, which yields OPEN.
            if (js.has("data")) {
                dataJs = js.getJSONObject("data");
            } else {
                dataJs = new JSONObject();
            }
            // Example: {"data":{"is_kuaishou_sdk":"0"}} sets mFlag to CLOSE, while {"data":{}} or
            // {} sets OPEN.
            mFlag = dataJs.has("is_kuaishou_sdk") ? dataJs.getString("is_kuaishou_sdk") : OPEN;
            sp = HostMethodConfig.getInstance().getActivity().getSharedPreferences("kuaishouConfig", Context.MODE_PRIVATE);
            AKLogUtil.e("KuaiShouPlugin:" + js.toString());
            SharedPreferences.Editor edit = sp.edit();
            // Saved under key "flag" in the "kuaishouConfig" preferences; apply writes
            // asynchronously.
            edit.putString("flag", mFlag);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                // On failure the stored flag is reset to OPEN, but mFlag keeps whatever value it
                // had already reached.
                edit.putString("flag", OPEN);
                edit.apply();
            }
        }
        Log.e(TAG, "is_kuaishou_sdk的值为：" + mFlag);
    }

    /**
     * 获取手机权限
     */
    public void getPermissions() {
        //imei
        uuid = DeviceUtil.getImei();
        AKLogUtil.d("imei授权-SdkInitxx= " + uuid);
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        // Stays 0 if the activity lookup throws, which sends control to the final branch and
        // initializes without asking.
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = HostMethodConfig.getInstance().getActivity().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runtime permission handling applies only when the app targets API 23 or higher and an
        // activity exists; otherwise the id is read and TurboAgent initialized directly.
        if (targetSdkVersion >= Build.VERSION_CODES.M && HostMethodConfig.getInstance().getActivity() != null) {
            // A non-empty result from checkMorePermissions triggers a request for
            // READ_PHONE_STATE.
            if (PermissionUtils.checkMorePermissions(HostMethodConfig.getInstance().getActivity(), permissions).size() > 0) {
                int PERMISSION_REQUST_CODE = 1005;   //权限请求信号值
                // All three outcomes do the same thing: read the id again and call initKuaiShou,
                // so initialization waits for the user's answer but does not depend on it.
                PermissionFragmentActivity.request(HostMethodConfig.getInstance().getActivity(), permissions, PERMISSION_REQUST_CODE, new PermissionCallback() {
                    String logStr = "";

                    @Override
                    public void permissionGranted() {
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);
                        initKuaiShou();
                        AKLogUtil.e("kuaishou permissionGranted");
                    }

                    @Override
                    public void permissionDenied() {
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "拒绝授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);
                        initKuaiShou();
                        AKLogUtil.e("kuaishou permissionDenied");
                    }

                    @Override
                    public void permissionNeverAskAgain() {
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "不再提示授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);
                        initKuaiShou();
                        AKLogUtil.e("kuaishou permissionNeverAskAgain");
                    }
                });
            } else {
                uuid = DeviceUtil.getImeiTongJi();
                // A 15-character id is logged as granted and any other length as not granted; both
                // paths go on to initialize.
                if (uuid.length() == 15) {
                    AKLogUtil.d("KuaiShouPlugin:imei授权-" + uuid);
                } else {
                    AKLogUtil.d("KuaiShouPlugin:imei没有授权-" + uuid);
                }
                initKuaiShou();
                AKLogUtil.e("kuaishou 非首次进入没有授权");
            }
        } else {
            uuid = DeviceUtil.getImeiTongJi();
            initKuaiShou();
            AKLogUtil.d("KuaiShouPlugin:imei授权-小于23授权= " + uuid);
        }
    }
}
