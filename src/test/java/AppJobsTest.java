/*
 * Integration tests that run the SDK and its plugins inside Robolectric: each test gets the
 * Application built from the manifest, a fresh Activity as the game, and a shared local HTTP
 * server on the port named in AK_EVENT_URL. Uploaded events are checked as form maps taken from
 * the server's queue, and calls into the plugins' SDKs are checked through ShadowLog tags. sent()
 * is the sync point: it queues a marker behind everything already queued and drains up to it,
 * which works because uploads go out one at a time in call order. setUp drains leftovers, so each
 * test starts with none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import cc.raltato.dkm.plugin.KuaiShou.KuaiShouPlugin;
import cc.raltato.dkm.plugin.toutiaodata.toutiaoPlugin;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.HostMethodConfig;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkApplication;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs, run as the app joins them: Robolectric makes AkApplication from the manifest, a plain
 * Activity stands for the game, events are read where they arrive, SDK calls where the stand-ins log them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Static so that events reach the same queue across tests; the server adds each received form
     * here.
     */
    private static final BlockingQueue<Map<String, String>> EVENTS = new LinkedBlockingQueue<>();
    /**
     * Started by the first setUp, stopped after the class; its port is fixed at that moment.
     */
    private static HttpServer server;
    private AkApplication app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = (AkApplication) RuntimeEnvironment.getApplication();
        if (server == null) {
            // The port comes from the loaded platform config, so the asset file has to name a URL
            // with an explicit port; getPort gives -1 otherwise.
            int port = URI.create(PlatformConfig.getInstance().getData("AK_EVENT_URL", "")).getPort();
            server = EventServer.start(port, EVENTS::add);
        }
        // Drains events left by app start or an earlier test, so each test sees only its own.
        sent();
        // setup() takes the Activity through create, start and resume, as a running game would be.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Handed to the holder the plugins read, replacing the previous test's Activity.
        HostMethodConfig.getInstance().setActivity(game);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The events that reached the server since the last call, in order. */
    private static List<Map<String, String>> sent() throws InterruptedException {
        // The marker runs through the same single upload thread, so it reaches the server after
        // every event queued before this call.
        DkmUpdataEventCls.trackEventForParam("marker", null);
        List<Map<String, String>> events = new ArrayList<>();
        // Each poll waits up to ten seconds; the loop stops at the marker, which is not returned.
        for (Map<String, String> e = EVENTS.poll(10, TimeUnit.SECONDS); !"marker".equals(e.get("event"));
             e = EVENTS.poll(10, TimeUnit.SECONDS)) {
            events.add(e);
        }
        return events;
    }

    private static List<String> names(List<Map<String, String>> events) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : events) {
            names.add(e.get("event"));
        }
        return names;
    }

    /**
     * Joins every message logged under the tag, one per line, so tests can check for a fragment
     * with contains.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Starts a plugin the way the host does: init with app id 1 and channel 1001, then onCreate,
     * then answers as granted the permission request the plugin is expected to make; the test
     * fails if none was made.
     */
    private <T extends IStatistics> T start(T plugin) {
        plugin.initWithKeyAndChannelId(game, "1", "1001");
        plugin.onCreate(null);
        assertTrue(StartExample.answerPermissionRequest(game, true, false));
        return plugin;
    }

    private static AkRoleParam role() {
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r7");
        role.setRoleName("Hero");
        role.setRoleLevel(12);
        return role;
    }

    /**
     * One game payment of 6.5 CNY with 65 virtual coins and one gems item, for role r7 and product
     * p60.
     */
    private static void payment(IStatistics plugin) {
        plugin.setGamePayment(role(), pay(), "o1", "alipay", "CNY", 6.5f, 65f, "gems", 1);
    }

    /** Plays the SDK's reports on a started plugin; returns the events they sent. */
    private static List<Map<String, String>> report(IStatistics plugin) throws InterruptedException {
        // Drained first, so only the report calls below are counted.
        sent();
        // Three registrations, the last with a null source; the expected lists show one event per
        // call, with each source giving its own name.
        for (String source : new String[]{"visitors", "phone", null}) {
            plugin.setRegisterWithAccountID("u1", source);
        }
        plugin.setLoginSuccessBusiness("u1");
        payment(plugin);
        plugin.setGameEvent(role(), "createRole");
        plugin.setGameEvent(role(), "roleUpLevel");
        // Lifecycle calls come last; depending on the plugin they are only logged or also
        // uploaded.
        plugin.onResume();
        plugin.onPause();
        return sent();
    }

    private static AkPayParam pay() {
        AkPayParam pay = new AkPayParam();
        pay.setProductId("p60");
        pay.setProductName("60 gems");
        pay.setProductDesc("gems");
        pay.setPrice(6.5f);
        return pay;
    }

    @Test
    public void appStartRegistersBinderAndReadsOaid() {
        assertTrue(logs("RePlugin").contains("registerGlobalBinder AkSDK_Global_Binder_PublicImpl"));
        assertTrue(logs("MSA").contains("InitSdk"));
    }

    @Test
    public void rePluginConfigAndMissingPluginCallback() {
        String log = logs("RePlugin");
        assertTrue(log.contains("setUseHostClassIfNotFound true"));
        assertTrue(log.contains("setVerifySign false"));
        // The callback is expected to decline the missing plugin by returning false, and to log
        // the plugin name.
        assertFalse(app.getCallbacks().onPluginNotExistsForActivity(app, "shop", new Intent(), 0));
        assertTrue(logs("myplugin").contains("onPluginNotExistsForActivity p=shop"));
    }

    @Test
    public void pluginInstallEvents() throws Exception {
        RePluginEventCallbacks callbacks = app.getConfig().getEventCallbacks();
        // A failed and a successful install each give one event; the completed start only logs,
        // since just two names are expected.
        callbacks.onInstallPluginFailed("/data/shop.apk", RePluginEventCallbacks.InstallResult.VERIFY_SIGN_FAIL);
        callbacks.onInstallPluginSucceed(new PluginInfo("shop", 3));
        callbacks.onStartActivityCompleted("shop", "Main", true);
        List<Map<String, String>> events = sent();
        assertEquals(Arrays.asList("application_replugin_install_fail", "application_replugin_install_success"), names(events));
        // The failure event carries the reason name in ext1 and the apk path in ext2; the success
        // event carries the plugin name and the version.
        assertEquals("VERIFY_SIGN_FAIL", events.get(0).get("ext1"));
        assertEquals("/data/shop.apk", events.get(0).get("ext2"));
        assertEquals("shop", events.get(1).get("ext1"));
        assertEquals("3", events.get(1).get("ext2"));
        assertTrue(logs("myplugin").contains("onStartActivityCompleted:plugin=shop; activity=Main; result=true"));
    }

    @Test
    public void oaidTakenOnlyWhenSupported() {
        // With no ANDROID_ID stored, getOAID is expected to leave the value untouched; once one is
        // stored, it becomes the OAID.
        dkmHttp.OAID = "kept";
        app.getOAID(app);
        assertEquals("kept", dkmHttp.OAID);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.getOAID(app);
        assertEquals("a1b2c3", dkmHttp.OAID);
    }

    @Test
    public void crashIsSavedUnderFilesDir() throws Exception {
        // Calls the default handler directly on this thread; app start is expected to have
        // installed the crash handler, which saves exactly one crash- file.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] saved = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void eventUploadCopiesParamsAndCarriesOaid() throws Exception {
        // Set before the calls, since the OAID is read when each event is queued.
        dkmHttp.OAID = "oaid-9";
        SortedMap<String, String> params = new TreeMap<>();
        params.put("ext1", "v1");
        HostMethodConfig.getInstance().getEventUtil_UploadSDKEventLog("upload", params);
        // Clearing straight after the call proves the upload took a copy: ext1 still arrives.
        params.clear();
        // A null params map is accepted and gives an event with only the name and the OAID.
        HostMethodConfig.getInstance().getEventUtil_TrackEventForParam("track", null);
        List<Map<String, String>> events = sent();
        assertEquals(Arrays.asList("upload", "track"), names(events));
        assertEquals("v1", events.get(0).get("ext1"));
        assertEquals("oaid-9", events.get(1).get("oaid"));
    }

    @Test
    public void unreachableEventServerIsLoggedNotThrown() throws Exception {
        // Nothing listens on port 1, so the post fails; this load replaces only AK_EVENT_URL in
        // the shared config.
        PlatformConfig.getInstance().load(new ByteArrayInputStream("AK_EVENT_URL=http://127.0.0.1:1/event".getBytes()));
        DkmUpdataEventCls.trackEventForParam("lost", null);
        // Polls the log up to 100 times at 100 ms, about ten seconds, since the failure is logged
        // on the upload thread.
        for (int i = 0; i < 100 && !logs("AKLogUtil").contains("upload of lost"); i++) {
            Thread.sleep(100);
        }
        assertTrue(logs("AKLogUtil").contains("upload of lost to 'http://127.0.0.1:1/event' failed"));
    }

    @Test
    public void toutiaoStartsAppLogFromPlatformConfig() throws Exception {
        start(new toutiaoPlugin());
        // The app id and channel in the log come from the platform config and from the channel
        // that start passes.
        assertTrue(logs("AppLog").contains("aid=164188 channel=1001 uriConfig=0 debugLogger=true"));
        assertTrue(logs("toutiaodebug:").contains("init "));
        // The first event after start is the init report, carrying the name cc.sylerel.demo.
        Map<String, String> init = sent().get(0);
        assertEquals("TeaAgent.init", init.get("event"));
        assertEquals("cc.sylerel.demo", init.get("name"));
    }

    @Test
    public void toutiaoZeroIdStartsAppLogButSendsNoEvent() throws Exception {
        // An id of 0 in the config is expected to keep the SDK calls, seen in the log, but stop
        // every upload.
        PlatformConfig.getInstance().load(new ByteArrayInputStream("AK_TouTiaoID=0".getBytes()));
        toutiaoPlugin plugin = start(new toutiaoPlugin());
        plugin.setRegisterWithAccountID("u1", "phone");
        payment(plugin);
        plugin.setGameEvent(role(), "createRole");
        assertTrue(logs("AppLog").contains("init "));
        assertTrue(logs("AppLog").contains("onEventPurchase"));
        // start() did not drain, so an init report would also be counted here had one been sent.
        assertEquals(0, sent().size());
    }

    @Test
    public void toutiaoReports() throws Exception {
        List<Map<String, String>> events = report(start(new toutiaoPlugin()));
        // Seven names: three registrations, login, payment, role creation and level-up; resume and
        // pause only log.
        assertEquals(Arrays.asList("GameReportHelper.onEventRegister.visitors", "GameReportHelper.onEventRegister.phone",
                "GameReportHelper.onEventRegister", "GameReportHelper.onEventLogin", "toutiao_setGamePayment",
                "GameReportHelper.onEventCreateGameRole", "GameReportHelper.onEventUpdateLevel"), names(events));
        // The price field is expected as "6" although the product price is 6.5f; updateLevel
        // carries the role level 12.
        assertEquals("6", events.get(4).get("price"));
        assertEquals("12", events.get(6).get("updateLevel"));
        String log = logs("AppLog");
        for (String call : new String[]{"onEventPurchase gems 60 gems p60 1", "onEventCreateGameRole r7",
                "onEventUpdateLevel 12", "onResume", "onPause"}) {
            assertTrue(call, log.contains(call));
        }
    }

    @Test
    public void toutiaoPaymentCarriesStoredSwitches() throws Exception {
        toutiaoPlugin plugin = start(new toutiaoPlugin());
        // Drains the init report, so events 0 and 1 are the two payments.
        sent();
        payment(plugin);
        // commit() writes synchronously, so the second payment sees the new switches; the first
        // carries the defaults 1, 0 and 0.
        game.getSharedPreferences("toutiaoConfig", 0).edit()
                .putString("flag", "0").putString("realAmount", "1").putString("day2NotUpload", "1").commit();
        payment(plugin);
        List<Map<String, String>> events = sent();
        assertEquals("1|0|0", events.get(0).get("flag") + "|" + events.get(0).get("realAmount") + "|" + events.get(0).get("day2NotUpload"));
        assertEquals("0|1|1", events.get(1).get("flag") + "|" + events.get(1).get("realAmount") + "|" + events.get(1).get("day2NotUpload"));
    }

    @Test
    public void kuaishouStartsTurboAgentWithOaidProxy() throws Exception {
        // Set before start, because the init call is expected to pass the current OAID along.
        dkmHttp.OAID = "oaid-7";
        start(new KuaiShouPlugin());
        assertTrue(logs("TurboAgent").contains("appId=66508 appName=demo channel=1001 debug=true oaid=oaid-7"));
        assertTrue(logs("TurboAgent").contains("onAppActive"));
        List<Map<String, String>> events = sent();
        // Start gives exactly two events, init then app-active, with the config app id in the
        // first.
        assertEquals(Arrays.asList("TurboAgent.init", "TurboAgent.onAppActive"), names(events));
        assertEquals("66508", events.get(0).get("mKuaiShouAppId"));
    }

    @Test
    public void kuaishouReports() throws Exception {
        List<Map<String, String>> events = report(start(new KuaiShouPlugin()));
        // Eight names: there is no event for login, but resume and pause are uploaded here, unlike
        // with the other plugin.
        assertEquals(Arrays.asList("TurboAgent.onRegister.visitors", "TurboAgent.onRegister.phone", "TurboAgent.onRegister",
                "TurboAgent.onPay", "TurboAgent.onGameCreateRole", "TurboAgent.onGameUpgradeRole",
                "TurboAgent.onPageResume", "TurboAgent.onPagePause"), names(events));
        // The payment's ext1 holds the amount as text, 6.5.
        assertEquals("6.5", events.get(3).get("ext1"));
        String log = logs("TurboAgent");
        for (String call : new String[]{"onRegister", "onPay 6.5", "onGameCreateRole Hero", "onGameUpgradeRole 12",
                "onPageResume", "onPagePause"}) {
            assertTrue(call, log.contains(call));
        }
    }

    @Test
    public void permissionRequestGivesExactlyOneOutcome() {
        // Each row is grant, rationale and expected outcome, one per branch of
        // onRequestPermissionsResult.
        String[][] cases = {{"true", "false", "granted"}, {"false", "true", "denied"}, {"false", "false", "neverAskAgain"}};
        for (String[] c : cases) {
            // A fresh list for each case; equality with a one-item list proves exactly one
            // callback ran.
            final List<String> outcomes = new ArrayList<>();
            PermissionFragmentActivity.request(game, new String[]{"android.permission.READ_PHONE_STATE"}, 1005,
                    new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            outcomes.add("granted");
                        }

                        @Override
                        public void permissionDenied() {
                            outcomes.add("denied");
                        }

                        @Override
                        public void permissionNeverAskAgain() {
                            outcomes.add("neverAskAgain");
                        }
                    });
            assertTrue(StartExample.answerPermissionRequest(game, Boolean.parseBoolean(c[0]), Boolean.parseBoolean(c[1])));
            assertEquals(Arrays.asList(c[2]), outcomes);
        }
    }

    @Test
    public void targetSdkBelow23StartsWithoutRequest() throws Exception {
        int target = game.getApplicationInfo().targetSdkVersion;
        // Lowered to 22, below runtime permissions, and restored before the asserts so later tests
        // see the original value.
        game.getApplicationInfo().targetSdkVersion = 22;
        // Called without init; the plugin is expected to start no permission Activity and to send
        // its init report at once.
        new toutiaoPlugin().onCreate(null);
        game.getApplicationInfo().targetSdkVersion = target;
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("TeaAgent.init", sent().get(0).get("event"));
    }
}
