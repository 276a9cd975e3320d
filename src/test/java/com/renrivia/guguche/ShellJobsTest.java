/*
 * Robolectric tests drive the main screen and the tools reached from it: tab switching, the update
 * offer and UpdateService's download, the home tab's banners, shortcuts and location, the article
 * list, emergency phones, and messages. Each test starts the local AppServer; launchWithUpdate
 * sets the guguche.latestVersion property before launch so a newer version is offered, and
 * tearDown clears it so the other tests see no offer. The opened helper takes the next started
 * activity intent off Robolectric's queue, so successive calls check successive starts in order.
 * Some tests stop AppServer partway to reach the failure messages.
 */
package com.renrivia.guguche;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.renrivia.guguche.activity.*;
import com.renrivia.guguche.fragment.MHomeTabFragment;
import com.renrivia.guguche.service.UpdateService;
import com.renrivia.guguche.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

import server.app.AppServer;

import static com.renrivia.guguche.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the app update, home tab, articles, emergency phones, messages. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Runs after every test; homeTabBannersArticleShortcutsAndCity asserts that no update is
     * offered, which needs this property gone.
     */
    @After
    public void tearDown() {
        System.clearProperty("guguche.latestVersion");
    }

    // ---- helpers ----

    /** Launches with the server offering a newer version; returns MainActivity with the update dialog up. */
    private static MainActivity launchWithUpdate() throws Exception {
        startServer();
        // The property is set before launch, so the version check at launch already sees version
        // 2.
        System.setProperty("guguche.latestVersion", "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = launch();
        // Returns only once the latest dialog is a showing AlertDialog, so callers can read it at
        // once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return main;
    }

    private static String dialogText(Dialog d) {
        // android.R.id.message is the message view of a standard AlertDialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next start of the given service, skipping others. */
    private static Intent startedService(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent from the queue, so intents for other services
        // are dropped and a second call never returns the same start; null when none matches.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idles 100 ms of clock, enough for the tab switch and its title to settle before the
        // asserts.
        idleFor(100);
    }

    private static MHomeTabFragment home(MainActivity main) {
        // Picks the fragment by type among those attached; the AssertionError means the home tab
        // is not attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MHomeTabFragment) return (MHomeTabFragment) f;
        throw new AssertionError("no home tab");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under root showing exactly this text. */
    private static View withText(View root, String text) {
        // Unlike ReportJobsTest.find, this ignores visibility and matches EditText too; the search
        // is depth-first and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private static Intent opened(Activity from, Class<?> cls) {
        // getNextStartedActivity consumes the intent, so each call checks the next screen opened
        // and fails if none was.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Activity waitOpened(final Activity from) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, and the method returns from
                // so the call can feed follow directly.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return from;
    }

    // ---- main tabs, version check, back twice ----

    @Test
    public void mainTabsUpdateOfferAndBackTwiceLeaves() throws Exception {
        final MainActivity main = launchWithUpdate();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否更新?", dialogText(offer));
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the neutral button has to ask for both permissions; the grant is
        // then delivered by hand with request code 1, and only after it must the update service
        // have been started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull("update download not started", startedService(UpdateService.class));

        tab(main, R.id.guzhi_page_btn);
        assertEquals("估值", text(main, R.id.toolbar_title_tv));
        assertEquals("历史估值", text(main, R.id.tv_home_right));
        main.findViewById(R.id.tv_home_right).performClick();
        opened(main, HistoryEstimateActivity.class);
        // Logged out, the exchange tab shows a toast and opens LoginActivity, while the selection
        // and title stay on 估值.
        tab(main, R.id.exchange_car_btn);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        opened(main, LoginActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.guzhi_page_btn)).isChecked());
        assertEquals("估值", text(main, R.id.toolbar_title_tv));
        tab(main, R.id.validate_car_btn);
        assertEquals("验车", text(main, R.id.toolbar_title_tv));
        tab(main, R.id.my_info_btn);
        // The 我的 tab hides the toolbar and shows its own 登录 / 注册 header.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertTrue(shownText(main).contains("登录 / 注册"));
        tab(main, R.id.home_page_btn);

        // First back only warns. After 1500 ms a second back warns again, so the window had
        // expired; 300 ms later a third back is within the window and must exit.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        idleFor(1500);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // checkExit turns System.exit into a SecurityException carrying the status; the empty
        // checkPermission lets every other check pass. The finally clause removes the manager so
        // later tests can exit normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("second back did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Turned while 我的 is shown: the bar and the content both show 我的, and home shows alone after. */
    @Test
    public void shownTabKeptWhenTheScreenIsRecreated() throws Exception {
        startServer();
        launch();
        // A second MainActivity under its own controller, so recreate can rebuild it as a
        // configuration change would.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        tab(c.get(), R.id.my_info_btn);
        MainActivity main = c.recreate().get();
        idle();
        // Both the radio bar and the content must come back on 我的 after recreation.
        assertTrue(((RadioButton) main.findViewById(R.id.my_info_btn)).isChecked());
        assertTrue(shownText(main).contains("登录 / 注册"));
        tab(main, R.id.home_page_btn);
        assertFalse(shownText(main).contains("登录 / 注册"));
    }

    // ---- UpdateService ----

    @Test
    public void updateServiceDownloadsWithProgressAndOffersInstall() throws Exception {
        MainActivity main = launchWithUpdate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent start = startedService(UpdateService.class);
        assertNotNull(start);
        // The service is built from the captured start intent and run with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The prefix 下载 matches both the finished and the failed text, so the same condition
        // serves both runs below.
        Callable<Boolean> done = new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(1);
                return n != null && shadowOf(n).getContentText().toString().startsWith("下载");
            }
        };
        waitUntil(done);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("正在下载", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().startsWith("下载完成,点击安装"));
        File[] apks = new File(FileUtil.appFolder).listFiles();
        assertEquals(1, apks.length);
        // The app folder must hold exactly one file of 64 * 1024 bytes.
        assertEquals(64 * 1024, apks[0].length());
        // The notification's content intent is an ACTION_VIEW for the APK MIME type; the service
        // also opens the same data from MainActivity.
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        waitOpened(main);
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(install.getData(), prompt.getData());

        // The server is gone: the download fails and says so.
        AppServer.stop();
        // The old notification is cancelled first, so the condition cannot match the earlier
        // finished download; the rerun uses start id 2.
        nm.cancelAll();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2);
        waitUntil(done);
        assertEquals("下载失败,请重试", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }

    // ---- home tab ----

    @Test
    public void homeTabBannersArticleShortcutsAndCity() throws Exception {
        startServer();
        final MainActivity main = launch();
        final MHomeTabFragment home = home(main);
        // The home data is loaded once the article title is filled and the ticker reads 1024.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.acticle_title_tv).length() > 0 && text(main, R.id.ticker_num).equals("1024");
            }
        });
        assertFalse("no newer version: no offer", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("二手车估值的五个要点", text(main, R.id.acticle_title_tv));
        assertEquals("2017-06-01", text(main, R.id.acticle_time_tv));
        assertEquals(View.GONE, main.findViewById(R.id.iv_message).getVisibility());
        main.findViewById(R.id.lin_report01).performClick();
        Intent article = opened(main, EstimateResultActivity.class);
        assertTrue(article.getStringExtra("url").endsWith("/article/1"));

        // The banner's ViewPager is the first child of flybanner. getChildAt picks child views,
        // not adapter positions: child 0 opens article 1, and after moving to item 1 child 1 opens
        // ValidateCarActivity.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.flybanner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent first = opened(main, EstimateResultActivity.class);
        assertTrue(first.getStringExtra("url").endsWith("/article/1"));
        banner.setCurrentItem(1);
        idleFor(100);
        banner.getChildAt(1).performClick();
        opened(main, ValidateCarActivity.class);

        // Parallel arrays: clicking ids[i] must open tools[i]. opened consumes each start in turn,
        // so the order of the arrays must match.
        int[] ids = {R.id.queary_weibao_ll, R.id.pingfen_ll, R.id.query_baoxian_ll, R.id.query_weizhang_ll, R.id.annual_culator_ll,
                R.id.xianqian_ll, R.id.yingjidianhua_ll, R.id.rel_report, R.id.vehicle_detection_ll, R.id.acticle_more_ll};
        Class<?>[] tools = {ValidateCarActivity.class, DrivingEvaluationSystemActivity.class, QueryInsuranceActivity.class,
                QueryEndorsementActivity.class, AnnualCalculatorActivity.class, LimitMoveQueryActivity.class,
                EmergencyTelephoneActivity.class, EstimateResultActivity.class, VehicleDetectionActivity.class, ArticleMoreActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            opened(main, tools[i]);
        }
        // This image switches to the 估值 tab in place instead of opening a screen.
        main.findViewById(R.id.guzhi_img).performClick();
        idleFor(100);
        assertTrue(((RadioButton) main.findViewById(R.id.guzhi_page_btn)).isChecked());
        assertEquals("估值", text(main, R.id.toolbar_title_tv));
        tab(main, R.id.home_page_btn);

        // The listener is called by hand below, so the test first waits for the location client to
        // exist.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.mLocationClient != null;
            }
        });
        AMapLocation fail = new AMapLocation("lbs");
        // A fix with a nonzero error code leaves the city text empty.
        fail.setErrorCode(12);
        home.mLocationListener.onLocationChanged(fail);
        assertEquals("", text(main, R.id.province_location_tv));
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(30.27);
        fix.setLongitude(120.16);
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        fix.setDistrict("西湖区");
        home.mLocationListener.onLocationChanged(fix);
        assertEquals("杭州市", text(main, R.id.province_location_tv));
        // A latitude a few metres off the equator (0.0005° = 1.8″).
        fix.setLatitude(0.0005);
        home.mLocationListener.onLocationChanged(fix);
        String logged = "";
        // The last log under tag TAG that contains 纬度 is the one checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) if (item.msg.contains("纬度:")) logged = item.msg;
        assertTrue(logged, logged.endsWith("经度:120度9分36秒纬度:0度0分1秒"));
    }

    @Test
    public void homeTabStopsLocatingWhenGone() throws Exception {
        startServer();
        MainActivity main = launch();
        final MHomeTabFragment home = home(main);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.mLocationClient != null && home.mLocationClient.isStarted();
            }
        });
        // The tab goes before any fix: its client stops locating.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !home.mLocationClient.isStarted();
            }
        });
    }

    // ---- articles ----

    @Test
    public void articleListOpensArticles() throws Exception {
        startServer();
        MainActivity main = launch();
        main.findViewById(R.id.acticle_more_ll).performClick();
        ArticleMoreActivity more = follow(main, ArticleMoreActivity.class);
        final ListView list = (ListView) more.findViewById(R.id.listView);
        // The list is loaded once it holds three articles.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        idleFor(100);
        String shown = shownText(more);
        assertTrue(shown, shown.contains("热门文章") && shown.contains("二手车估值的五个要点") && shown.contains("买车前为什么要查维保记录")
                && shown.contains("年检新规：6年内免检") && shown.contains("2017-05-20"));
        // Row 1 opens the second article, titled with the app name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = opened(more, EstimateResultActivity.class);
        assertTrue(open.getStringExtra("url").endsWith("/article/2"));
        assertEquals("估估车", open.getStringExtra("title"));

        // The server is gone: the list says so.
        AppServer.stop();
        // The toast is reset so the wait cannot match a toast shown earlier; the list is then
        // opened again with the server stopped.
        ShadowToast.reset();
        main.findViewById(R.id.acticle_more_ll).performClick();
        follow(main, ArticleMoreActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "网络获取错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---- emergency telephones ----

    @Test
    public void emergencyTelephonesDial() throws Exception {
        startServer();
        MainActivity main = launch();
        main.findViewById(R.id.yingjidianhua_ll).performClick();
        EmergencyTelephoneActivity tel = follow(main, EmergencyTelephoneActivity.class);
        final ListView list = (ListView) tel.findViewById(R.id.listView);
        // The row count expected is the length of the phone2 string array.
        final int rows = tel.getResources().getStringArray(R.array.phone2).length;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        idleFor(100);
        String shown = shownText(tel);
        assertTrue(shown, shown.contains("报警\n110") && shown.contains("交警\n122") && shown.contains("紧急救助")
                && shown.contains("中国平安") && shown.contains("95511"));
        // The first row cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(0));

        // The rows reach the list's adapter only on the UI thread: none while the main queue is held.
        synchronized (android.os.Looper.getMainLooper().getQueue()) {
            ListView held = (ListView) Robolectric.buildActivity(EmergencyTelephoneActivity.class).create().get().findViewById(R.id.listView);
            Thread.sleep(300);
            assertEquals(0, held.getAdapter().getCount());
        }

        // A common number: asked, then cancelled.
        ((View) withText(tel.findViewById(R.id.linear_layout), "110").getParent()).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打：110吗？", ((TextView) ask.findViewById(R.id.message_tv)).getText().toString());
        ask.findViewById(R.id.negetive_btn).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(tel).getNextStartedActivity());

        // An insurer's line: asked, then dialled.
        int pingan = 8;
        assertEquals("中国平安,95511", list.getAdapter().getItem(pingan));
        list.performItemClick(list.getChildAt(pingan), pingan, pingan);
        ask = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打：95511吗？", ((TextView) ask.findViewById(R.id.message_tv)).getText().toString());
        ask.findViewById(R.id.positive_btn).performClick();
        // Confirming starts ACTION_CALL for tel:95511 and closes the dialog.
        Intent call = shadowOf(tel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95511", call.getDataString());
        assertFalse(ask.isShowing());
    }

    // ---- messages (also the main screen's message icon and the home tab's new-message count) ----

    @Test
    public void messagesListReadDeleteAndCount() throws Exception {
        startServer();
        final MainActivity main = launch();
        logIn();
        // A report bought with points brings a second message.
        main.findViewById(R.id.queary_weibao_ll).performClick();
        ValidateCarActivity validate = follow(main, ValidateCarActivity.class);
        type(validate, R.id.vin_et, "LSVAG2180E2100001");
        click(validate, R.id.btn_request);
        PayActivity pay = follow(waitOpened(validate), PayActivity.class);
        click(pay, R.id.buy);
        // A showing dialog means the purchase has answered, so the second message exists.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // Leaving the home tab and coming back makes the home tab show the message icon and the
        // new-message badge.
        tab(main, R.id.guzhi_page_btn);
        tab(main, R.id.home_page_btn);
        idleFor(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_mark_img).getVisibility());
        main.findViewById(R.id.iv_message).performClick();
        // The activity is built from the intent that MainActivity opened, with its own controller,
        // so it can be paused and resumed below.
        ActivityController<MessageActivity> mc = Robolectric.buildActivity(MessageActivity.class, opened(main, MessageActivity.class)).setup();
        final MessageActivity messages = mc.get();
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.list_message);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        idleFor(100);
        String shown = shownText(messages);
        String bought = "您购买的车辆报告（LSVAG2180E2100001）正在生成";
        assertTrue(shown, shown.contains(bought) && shown.contains("欢迎使用估估车"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msg_readstatus_mark_img).getVisibility());

        list.getChildAt(0).performClick();
        final MessageDetailActivity detail = follow(messages, MessageDetailActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.msg_content_tv).length() > 0;
            }
        });
        assertEquals(bought, text(detail, R.id.msg_content_tv));
        assertTrue(text(detail, R.id.msg_creat_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Pausing and resuming reloads the list. Only row 0, the one opened, loses its unread
        // mark, and row 1 stays unread.
        mc.pause().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(50);
                return list.getChildAt(0).findViewById(R.id.msg_readstatus_mark_img).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.msg_readstatus_mark_img).getVisibility());

        // Both deleted in quick succession: each answer takes its own row off.
        withText(list.getChildAt(0), "删除").performClick();
        withText(list.getChildAt(1), "删除").performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0;
            }
        });
        idleFor(100);
        assertFalse(shownText(messages).contains("欢迎使用估估车") || shownText(messages).contains(bought));

        // Nothing is left: the home badge goes.
        tab(main, R.id.guzhi_page_btn);
        tab(main, R.id.home_page_btn);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.msg_mark_img).getVisibility() == View.GONE;
            }
        });
    }
}
