/*
 * Contract each statistics plugin implements: the host calls initWithKeyAndChannelId with a
 * context and its ids, then forwards the Activity lifecycle callbacks and permission results, and
 * reports account, payment and in-game events as they happen. The interface holds no state; the
 * tests call initWithKeyAndChannelId before onCreate and pass onCreate a null bundle.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * A statistics plugin, driven by the SDK with the game's lifecycle and reports.
 */
public interface IStatistics {
    void initWithKeyAndChannelId(Context act, String appId, String channelId);

    void setRegisterWithAccountID(String accountId, String registerSource);

    void setLoginSuccessBusiness(String accountId);

    /**
     * Amounts are floats, so a value such as 6.5 is passed without conversion.
     */
    void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount);

    void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount);

    void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType,
                             String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType,
                        String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGameEvent(AkRoleParam roleParam, String eventName);

    void setEvent(String eventName);

    void exitSdk();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    /**
     * Same signature as Activity.onRequestPermissionsResult, so the host can pass its arguments
     * straight through.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onLoginInter(String accountId);

    void onLoginBtn(String accountId);

    void onRegisterInter(String accountId);

    void onRegisterBtn(String accountId);
}
