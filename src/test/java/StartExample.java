/*
 * Plays a whole session through each statistics plugin in turn, with Robolectric's log printed so
 * the SDK calls can be read; it asserts nothing. It also holds answerPermissionRequest, which
 * AppJobsTest uses to play the system's side of a permission prompt.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import cc.raltato.dkm.plugin.KuaiShou.KuaiShouPlugin;
import cc.raltato.dkm.plugin.toutiaodata.toutiaoPlugin;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.HostMethodConfig;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: Android (Robolectric) starts AkApplication from the manifest, a plain Activity stands for
 * the game, and this plays the SDK that loads the statistics plugins. Run the event server first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @BeforeClass
    public static void logToTerminal() {
        // Prints every ShadowLog line to the console as it is logged.
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HostMethodConfig.getInstance().setActivity(game);
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r1001");
        role.setRoleName("Hero");
        role.setRoleLevel(12);
        AkPayParam pay = new AkPayParam();
        pay.setProductId("p60");
        pay.setProductName("60 gems");
        pay.setProductDesc("gems");
        pay.setPrice(6.0f);
        // Both plugins get the same calls on the same game Activity: init, onCreate, the
        // permission answer, then the reports between resume and pause.
        for (IStatistics plugin : new IStatistics[]{new toutiaoPlugin(), new KuaiShouPlugin()}) {
            plugin.initWithKeyAndChannelId(game, "1001", "1001");
            plugin.onCreate(null);
            // The return value is ignored here, so a plugin that asks for nothing still runs on.
            answerPermissionRequest(game, true, false);
            plugin.onResume();
            plugin.setRegisterWithAccountID("u42", "phone");
            plugin.setLoginSuccessBusiness("u42");
            plugin.setGamePayment(role, pay, "order-1", "alipay", "CNY", 6.0f, 60f, "60 gems", 1);
            plugin.setGameEvent(role, "createRole");
            plugin.setGameEvent(role, "roleUpLevel");
            plugin.onPause();
        }
    }

    /**
     * Plays the system: answers the request that PermissionFragmentActivity made for the game,
     * granted, or refused with or without a rationale. False when no request was made.
     */
    static boolean answerPermissionRequest(Activity game, boolean grant, boolean rationale) {
        // Takes the next Activity the game started and removes it from the shadow's list, so each
        // request is answered once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // Building it with the request intent runs onCreate, which makes the permission request.
        PermissionFragmentActivity asking = Robolectric.buildActivity(PermissionFragmentActivity.class, intent).setup().get();
        shadowOf(asking).getNextStartedActivity(); // the system's own request screen
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission gets the same answer, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            // Set before the result is delivered, because the rationale is read only then, and
            // only for denied permissions.
            shadowOf(asking.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        if (grant) {
            // Granting in the app shadow makes later permission checks agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Delivered directly; this picks the callback outcome and finishes the asking Activity.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
