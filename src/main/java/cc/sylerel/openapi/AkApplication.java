/*
 * Host Application that boots the RePlugin plugin framework and the SDK around it.
 * attachBaseContext suppresses the hidden-API warning, starts crash capture and passes the base
 * context to AkSDK. createConfig and createCallbacks give RePlugin host-class fallback and
 * callbacks that log and report plugin install results. onCreate registers a global binder, hands
 * control to AkSDK, initializes the TencentGameADAPI class by reflection when present, and starts
 * the asynchronous OAID lookup whose result lands in dkmHttp.OAID.
 */
package cc.sylerel.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.crash.CatchExceptionManager;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.dkm.sdk.aidl.impl.IPublicImpl;
import com.qihoo360.mobilesafe.core.BuildConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 游戏 Application
 */
public class AkApplication extends RePluginApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs first, before crash capture and AkSDK receive the context, so their later
        // hidden-API use does not raise the warning dialog.
        closeAndroidPDialog();
        //启动crache崩溃的信息捕捉
        CatchExceptionManager.getInstance().startCatchException(this);
        AkSDK.getInstance().attachBaseContext(base, this);
    }

    // 创建 RePlugin 配置
    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // 允许“插件中找不到的类”自动使用“宿主中的类”，来避免不必要的ClassNotFoundException。
        c.setUseHostClassIfNotFound(true);
        // Plugin signatures are not checked during install.
        c.setVerifySign(false);
        // These event callbacks report install success and failure to the event tracker.
        c.setEventCallbacks(new HostEventCallbacks(this));
        return c;
    }

    // 创建 RePlugin 回调
    @Override
    protected RePluginCallbacks createCallbacks() {
        return new HostCallbacks(this);
    }

    /**
     * RePlugin 相关的回调
     */
    private class HostCallbacks extends RePluginCallbacks {

        private static final String TAG = "HostCallbacks";

        private HostCallbacks(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "onPluginNotExistsForActivity: Start download... p=" + plugin + "; i=" + intent);
            }
            AKLogUtil.d("myplugin", "HostEventCallbacks onPluginNotExistsForActivity p=" + plugin + "; i=" + intent);
            // Only logs; the outcome is left to RePlugin's default handling.
            return super.onPluginNotExistsForActivity(context, plugin, intent, process);
        }
    }

    /**
     * RePlugin 插件事件时回调
     */
    private class HostEventCallbacks extends RePluginEventCallbacks {

        private static final String TAG = "HostEventCallbacks";
        /**
         * One map is shared by both install callbacks; each call overwrites ext1 and ext2, so
         * values from an earlier event are replaced rather than merged.
         */
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();

        public HostEventCallbacks(Context context) {
            super(context);
        }

        /**
         * 插件安装失败时回调
         * @param path
         * @param r
         */
        @Override
        public void onInstallPluginFailed(String path, InstallResult r) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "onInstallPluginFailed: Failed! path=" + path + "; r=" + r);
            }
            //插件安装失败埋点
            sdkParam.put("ext1", "" + r);
            sdkParam.put("ext2", "" + path);
            DkmUpdataEventCls.trackEventForParam("application_replugin_install_fail", sdkParam);
            // Cleared after sending so the shared map starts empty for the next event.
            sdkParam.clear();

            AKLogUtil.d("myplugin", "HostEventCallbacks onInstallPluginFailed path=" + path + "; r=" + r);
            super.onInstallPluginFailed(path, r);
        }

        /**
         * Activity启动完成时回调
         * @param plugin
         * @param activity
         * @param result
         */
        @Override
        public void onStartActivityCompleted(String plugin, String activity, boolean result) {
            AKLogUtil.d("myplugin", "application onStartActivityCompleted:plugin=" + plugin + "; activity=" + activity + "; result=" + result);
            super.onStartActivityCompleted(plugin, activity, result);
        }

        /**
         * 当插件安装成功后
         * @param info
         */
        @Override
        public void onInstallPluginSucceed(PluginInfo info) {
            super.onInstallPluginSucceed(info);
            // A null info skips reporting; the default handling above has already run.
            if (info != null) {
                String name = info.getName();
                int version = info.getVersion();
                sdkParam.put("ext1", name);
                sdkParam.put("ext2", "" + version);
                DkmUpdataEventCls.trackEventForParam("application_replugin_install_success", sdkParam);
                AKLogUtil.d("myplugin", "application onInstallPluginSucceed" + name + "$" + version);
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before AkSDK starts so plugins can look the binder up by this name.
        RePlugin.registerGlobalBinder("AkSDK_Global_Binder_PublicImpl", new IPublicImpl());
        AkSDK.getInstance().applicationOnCreate(this.getApplicationContext(), this);
        //腾讯广告SDK初始化（通过反射，未集成时忽略）
        boolean isTencentADDebug = false;
        // Any exception, including ClassNotFoundException when that class is not packaged, is
        // swallowed so startup continues without it.
        try {
            Class<?> tencentGameADAPI = Class.forName("com.tencent.gameadsdk.sdk.TencentGameADAPI");
            Method Init = tencentGameADAPI.getMethod("Init", Application.class, boolean.class);
            Init.invoke(null, this, isTencentADDebug);
        } catch (Exception e) {
        }
        // Runs last; the OAID arrives later through the listener, so code reading dkmHttp.OAID
        // before then sees its earlier value.
        getOAID(getBaseContext());
    }

    /**
     * 关闭 Android P 上使用隐藏 API 时的警告弹窗
     */
    private void closeAndroidPDialog() {
        // Each reflective step has its own try so a failure in the first does not skip the second.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marking mHiddenApiWarningShown on the current ActivityThread makes the runtime treat
            // the warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备一些参数 oaid
     */
    public void getOAID(Context context) {
        try {
            // A failure here is logged and the SDK call below is still attempted.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            AKLogUtil.d("获取设备参数oaid 初始化oaid异常=" + e.getMessage());
            e.printStackTrace();
        }
        // 结果通过回调返回
        try {
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // idSupplier为null，表示getOaid接口调用失败
                    if (idSupplier != null) {
                        AKLogUtil.d("获取设备参数oaid 是否支持 ==>", "" + idSupplier.isSupported());
                        // dkmHttp.OAID is replaced only when the supplier reports support; a null
                        // supplier or an unsupported device leaves the previous value.
                        if (idSupplier.isSupported() == true) {
                            AKLogUtil.d("获取设备参数oaid idSupplier.getOAID()=", idSupplier.getOAID());
                            dkmHttp.OAID = idSupplier.getOAID();
                        } else {
                            AKLogUtil.d("获取设备参数oaid为空 不赋值");
                        }
                    }
                }
            });
        } catch (Exception e) {
            AKLogUtil.d("获取设备参数oaid 异常");
            e.printStackTrace();
        }
    }

}
