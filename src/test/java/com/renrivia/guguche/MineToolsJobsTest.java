/*
 * Drives the 我的 tab, account info, settings, feedback, the annual-inspection calculator, the
 * limit-move query and selling end to end under Robolectric, against the local server that
 * AppHarness starts. Each test starts the server, launches to MainActivity and logs in if it needs
 * to. It then taps views and follows the Intents they start into new activities. It checks shown
 * text, toasts, dialogs, stored preferences and server state. The helpers find views by their
 * text, pick rows from adapters, turn date-picker wheels and fetch pages over HTTP as a browser
 * would. Replies arrive on other threads, so each check on a reply runs through waitUntil.
 */
package com.renrivia.guguche;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrivia.guguche.activity.*;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import server.app.AppServer;

import static com.renrivia.guguche.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab, account info, settings, feedback, annual inspection, limit-move query and selling. */
@RunWith(RobolectricTestRunner.class)
public class MineToolsJobsTest {

    /**
     * Fails with a ClassCastException if the id is not a TextView, or a NullPointerException if
     * the screen has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the latest toast since the last ShadowToast.reset, or null if there has been none.
     * Tests reset before a click whose toast could match an earlier one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asserts the screen started last and returns its Intent. */
    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the Intent it returns, so each call checks a separate
        // start. Two calls after one click would fail on the second.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Unlike follow, this builds the screen from an Intent the test already holds, such as the
     * request taken by getNextStartedActivityForResult.
     */
    private static <T extends Activity> T open(Intent i, Class<T> cls) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T to = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return to;
    }

    /** The first view under v that is a TextView showing text (or, with text null, a NumberPicker). */
    private static View find(View v, String text) {
        // Searches depth first in pre-order and matches text exactly. With text null it returns
        // the first NumberPicker, which pickDate uses to reach the wheels.
        if (text == null ? v instanceof NumberPicker : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        // Null when nothing matches, so clickText then fails with a NullPointerException instead
        // of a clear message.
        return null;
    }

    private static void clickText(Activity a, String text) {
        assertTrue(find(a.getWindow().getDecorView(), text).performClick());
        idle();
    }

    /** The row of a list showing the given text. */
    private static int row(Adapter ad, ViewGroup parent, String text) {
        // Each row view is inflated fresh, with a null convertView. The index returned is the
        // adapter position, which performItemClick expects.
        for (int i = 0; i < ad.getCount(); i++) if (find(ad.getView(i, null, parent), text) != null) return i;
        throw new AssertionError(text + " not listed");
    }

    /** What a browser (or another device) fetches from the server. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // So get(base + "/app/getCustomcode?...") reaches the app's API by POST with its
        // parameters in the query string, while share and selling pages are fetched by GET.
        c.setRequestMethod(url.contains("/app/") ? "POST" : "GET");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty body gives "" instead of Scanner.next throwing NoSuchElementException.
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Taps a bottom tab (a radio button, which has no click listener of its own). */
    private static void tab(Activity main, int id) {
        // performClick's result is ignored here, unlike in click, because a radio button without a
        // listener returns false.
        main.findViewById(id).performClick();
        idle();
    }

    /** Launches, logs in and opens the 我的 tab with the balance loaded. */
    private static MainActivity loggedInMyTab() throws Exception {
        startServer();
        final MainActivity main = launch();
        logIn();
        tab(main, R.id.my_info_btn);
        // The seeded account's balance shows as "60" only once the tab's request returns. Waiting
        // on it makes sure logged-in data has loaded before the test goes on. Without a login the
        // wait times out.
        waitUntil(() -> "60".equals(text(main, R.id.integral_balance_tv1)));
        return main;
    }

    /**
     * Taps a row on MainActivity's first tab without logging in, and follows the single screen it
     * opens.
     */
    private static <T extends Activity> T fromHome(int rowId, Class<T> cls) throws Exception {
        startServer();
        MainActivity main = launch();
        click(main, rowId);
        return follow(main, cls);
    }

    // ---- 我的 tab, account info, settings, feedback ----

    @Test
    public void myTabAsksToLogInThenShowsCountsAndOpensEveryAccountScreen() throws Exception {
        startServer();
        final MainActivity main = launch();
        tab(main, R.id.my_info_btn);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.account_growth_value_ll).getVisibility());
        // While logged out, each of these entries must toast 请先登录 and start nothing.
        for (int id : new int[]{R.id.setting_image, R.id.integral_balance_rl, R.id.my_report_rl, R.id.red_packet_ll,
                R.id.valuation_record_rl, R.id.recharge_integral_rl, R.id.register_share_rl, R.id.my_qr_code_rl}) {
            // Resets first, so that toast() reports this click's toast rather than the one left by
            // the previous entry.
            ShadowToast.reset();
            click(main, id);
            assertEquals("请先登录", toast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // While logged out, the head image opens login instead of account info. started consumes
        // that Intent, so follow below gets the one from login_ll.
        click(main, R.id.user_head_image);
        started(main, LoginActivity.class);
        click(main, R.id.login_ll);
        final LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.user_account_et, PHONE);
        type(login, R.id.user_pwd_et, PASSWORD);
        click(login, R.id.commit_btn);
        waitUntil(login::isFinishing);
        // Switching away and back makes the tab reload with the login. The expected counts are the
        // seeded account's.
        tab(main, R.id.home_page_btn);
        tab(main, R.id.my_info_btn);
        waitUntil(() -> "60".equals(text(main, R.id.integral_balance_tv1)) && "60".equals(text(main, R.id.growth_value_tv))
                && "1".equals(text(main, R.id.red_packet_tv)));
        assertEquals("2", text(main, R.id.my_report_tv));
        assertEquals("演示用户", text(main, R.id.account_name_tv));
        assertEquals(View.GONE, main.findViewById(R.id.login_ll).getVisibility());

        // The same entries, now logged in, each open their own screen. Each pair holds a view id
        // and the activity class it should start.
        Object[][] entries = {{R.id.setting_image, SettingActivity.class}, {R.id.user_head_image, MyAccountInfoActivity.class},
                {R.id.integral_balance_rl, IntegeralBalanceActivity.class}, {R.id.my_report_rl, MyReportActivityNew.class},
                {R.id.red_packet_ll, RedPacketActivity.class}, {R.id.valuation_record_rl, HistoryEstimateActivity.class},
                {R.id.recharge_integral_rl, RechargeActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            started(main, (Class<?>) e[1]);
        }
        click(main, R.id.my_qr_code_rl);
        Intent qr = started(main, EstimateResultActivity.class);
        // The QR entry opens a web screen whose url ends with the user's unicode. Fetching that
        // url checks that the server serves the page.
        assertTrue(qr.getStringExtra("url").endsWith("/share/qrcode/" + MyInfoFragment2.unicode));
        assertTrue(get(qr.getStringExtra("url")).contains("我的二维码"));
    }

    @Test
    public void accountInfoShowsTheProfileAndLeadsToEditing() throws Exception {
        MainActivity main = loggedInMyTab();
        click(main, R.id.user_head_image);
        MyAccountInfoActivity info = follow(main, MyAccountInfoActivity.class);
        assertEquals("演示用户", text(info, R.id.user_name_tv));
        assertEquals("先生", text(info, R.id.user_call_tv));
        assertEquals("普通用户", text(info, R.id.user_type_tv));
        // The registration date must begin with yyyy-MM-dd. Anything after it, such as a time, is
        // allowed.
        assertTrue(text(info, R.id.register_date_tv).matches("\\d{4}-\\d\\d-\\d\\d.*"));
        clickText(info, "修改资料");
        started(info, ModifyPersonalInfoActivity.class);
    }

    @Test
    public void settingsAboutUsReminderSwitchAndLogOutClearingTheLocalValuationLog() throws Exception {
        MainActivity main = loggedInMyTab();
        // A locally saved Estimate row, which logging out must delete from the LitePal table.
        Estimate kept = new Estimate();
        kept.setVehiclekey("V1101");
        assertTrue(kept.save());
        click(main, R.id.setting_image);
        SettingActivity set = follow(main, SettingActivity.class);
        assertEquals(PHONE, text(set, R.id.user_phone_tv));
        click(set, R.id.about_us_rl);
        AboutUsActivity about = follow(set, AboutUsActivity.class);
        click(about, R.id.app_introduce_rl);
        assertTrue(shownText(follow(about, ApplactionIntroduceActivity.class)).contains("估估车介绍"));
        click(about, R.id.license_argeement_rl);
        assertTrue(shownText(follow(about, LicenseArgeementActivity.class)).contains(set.getString(R.string.license_argeement)));
        Object[][] entries = {{R.id.feed_back_rl, FeedBackActivity.class}, {R.id.change_phone_rl, ChangePhoneActivity.class},
                {R.id.modify_password_rl, ModifyPasswordActivity.class}};
        for (Object[] e : entries) {
            click(set, (Integer) e[0]);
            started(set, (Class<?>) e[1]);
        }
        // A single tap on the switch stores "off" under switch_state.
        click(set, R.id.sms_switch);
        assertEquals("off", SharedPrefsUtils.getStringPreference(set, "switch_state"));

        click(set, R.id.exit_rl);
        assertTrue(set.isFinishing());
        assertTrue(DataSupport.findAll(Estimate.class).isEmpty());
        // The default of true means this passes only if is_login was actually stored as false. An
        // absent key would fail it.
        assertFalse(SharedPrefsUtils.getBooleanPreference(set, "is_login", true));
        tab(main, R.id.home_page_btn);
        tab(main, R.id.my_info_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_ll).getVisibility());
        // After the tab is reselected, the counts of the previous user are cleared to empty text.
        assertEquals("", text(main, R.id.integral_balance_tv1));
        assertEquals("", text(main, R.id.red_packet_tv));
    }

    @Test
    public void feedbackChecksContentEmailAndPhoneThenIsStored() throws Exception {
        MainActivity main = loggedInMyTab();
        click(main, R.id.setting_image);
        SettingActivity set = follow(main, SettingActivity.class);
        click(set, R.id.feed_back_rl);
        final FeedBackActivity fb = follow(set, FeedBackActivity.class);
        // Each row holds content, email, phone and the expected toast. The rows show the order of
        // the checks: whitespace-only content is refused first, then an empty or dot-less email,
        // then a phone that is empty, ten digits long or starts with 12.
        String[][] cases = {{"  ", "a@b.cn", "13900001111", "请输入反馈内容"}, {"估值不准", "", "13900001111", "请输入正确邮箱"},
                {"估值不准", "a@b", "13900001111", "请输入正确邮箱"}, {"估值不准", "a@b.cn", "", "请输入正确手机号"},
                {"估值不准", "a@b.cn", "1390000111", "请输入正确手机号"}, {"估值不准", "a@b.cn", "12900001111", "请输入正确手机号"}};
        for (String[] c : cases) {
            type(fb, R.id.feedback_context_edit, c[0]);
            type(fb, R.id.email_et, c[1]);
            type(fb, R.id.phone_et, c[2]);
            clickText(fb, "提交");
            assertEquals(c[3], toast());
            assertFalse(fb.isFinishing());
        }
        // The content and email left from the last case are valid, so fixing the phone alone lets
        // the submission through.
        type(fb, R.id.phone_et, "13900001111");
        clickText(fb, "提交");
        waitUntil(fb::isFinishing);
        assertEquals("感谢您的反馈", toast());
        // Reads the server's private static feedback list by reflection. A size of exactly one
        // shows that none of the refused submissions were stored.
        Field f = server.app.AppServer.class.getDeclaredField("feedback");
        f.setAccessible(true);
        String stored = ((List<?>) f.get(null)).toString();
        assertTrue(stored, ((List<?>) f.get(null)).size() == 1 && stored.contains("估值不准") && stored.contains("a@b.cn") && stored.contains("13900001111"));
    }

    // ---- annual inspection ----

    private static void pickType(AnnualCalculatorActivity calc, String name) {
        // The type list is opened for a result. Its request Intent is needed by receiveResult to
        // deliver the reply back to calc.
        click(calc, R.id.family_car_ll);
        Intent pick = shadowOf(calc).getNextStartedActivityForResult().intent;
        SelectCarTypeActivity types = open(pick, SelectCarTypeActivity.class);
        ListView lv = (ListView) types.findViewById(R.id.listView);
        // The list offers five vehicle types.
        assertEquals(5, lv.getAdapter().getCount());
        int i = row(lv.getAdapter(), lv, name);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        assertTrue(types.isFinishing());
        // Hands the picker's result code and data back to calc, as the system does when a screen
        // started for a result finishes.
        shadowOf(calc).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(name, text(calc, R.id.family_car_tv));
    }

    /** Opens the date picker of a row, turns its year, month and day wheels and confirms. */
    private static void pickDate(Activity a, int rowId, int... ymd) {
        click(a, rowId);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The three wheels share one parent. The first NumberPicker found leads to that parent,
        // whose first three children are taken as year, month and day.
        ViewGroup wheels = (ViewGroup) find(d.getWindow().getDecorView(), null).getParent();
        // Values go to the wheels as they are. For example, 2010, 5, 20 shows as 2010-05-20 below,
        // so the month here counts from 1.
        for (int i = 0; i < 3; i++) ((NumberPicker) wheels.getChildAt(i)).setValue(ymd[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog, the latest one is dismissed, or it has no message_tv.
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message_tv);
        return m == null ? "" : m.getText().toString();
    }

    @Test
    public void annualCalculatorGivesTheNextInspectionDeadline() throws Exception {
        AnnualCalculatorActivity calc = fromHome(R.id.annual_culator_ll, AnnualCalculatorActivity.class);
        pickType(calc, "非营运小型、微型载客汽车");
        pickDate(calc, R.id.register_time_ll, 2010, 5, 20);
        pickDate(calc, R.id.check_time_last_ll, 2023, 5, 10);
        assertEquals("2010-05-20", text(calc, R.id.register_time_tv));
        assertEquals("2023-05-10", text(calc, R.id.check_time_last_tv));
        click(calc, R.id.confirm_btn);
        // The deadline appears in a dialog after the reply, so the test waits for a non-empty
        // message.
        waitUntil(() -> dialogMessage().length() > 0);
        // the 2023-05-31 deadline was met by the inspection of 2023-05-10; a yearly cycle at 13 years
        assertEquals("您的爱车不属于6年内免检车辆。本轮检验周期内,请于2024-05-31前至检验机构参加安全技术检验。", dialogMessage());
    }

    @Test
    public void annualCalculatorAsksForEachInputAndReportsExemptCarsAndEveryType() throws Exception {
        final AnnualCalculatorActivity calc = fromHome(R.id.annual_culator_ll, AnnualCalculatorActivity.class);
        // With nothing chosen, confirm asks for the type first, then the registration date, then
        // the last inspection date, with one toast per missing input.
        click(calc, R.id.confirm_btn);
        assertEquals("请选择客车类型", toast());
        pickType(calc, "非营运小型、微型载客汽车");
        click(calc, R.id.confirm_btn);
        assertEquals("请选注册登记时间", toast());
        pickDate(calc, R.id.register_time_ll, 2020, 1, 1);
        click(calc, R.id.confirm_btn);
        assertEquals("请选上次检测时间", toast());
        pickDate(calc, R.id.check_time_last_ll, 2022, 1, 1);
        // Resets so that the wait below sees the exemption toast rather than the leftover
        // 请选上次检测时间.
        ShadowToast.reset();
        click(calc, R.id.confirm_btn);
        waitUntil(() -> toast() != null);
        // A car registered 2020-01-01 and inspected 2022-01-01 falls within the six-year
        // exemption. This is reported by toast, with no dialog.
        assertTrue(toast(), toast().contains("6年内免检"));
        assertEquals("", dialogMessage());
        // The same dates with 其他类型机动车 lead to a dialog with the deadline 2023-01-31.
        pickType(calc, "其他类型机动车");
        click(calc, R.id.confirm_btn);
        waitUntil(() -> dialogMessage().contains("请于2023-01-31前"));
    }

    // ---- limit-move query ----

    private static void pickCity(final LimitMoveQueryActivity lim, String province, String city) throws Exception {
        click(lim, R.id.select_arear_ll);
        // The selector starts after a delay. peek leaves its Intent in place for follow to
        // consume.
        waitUntil(() -> shadowOf(lim).peekNextStartedActivity() != null);
        final SelectCityActivity sel = follow(lim, SelectCityActivity.class);
        ListView lv = (ListView) sel.findViewById(R.id.lv_city);
        assertTrue(sel.cityListAdapter.getCount() > 1);
        // The click goes to rel_item_content inside the province row, not through the ListView's
        // item click.
        View r = sel.cityListAdapter.getView(row(sel.cityListAdapter, lv, province), null, lv);
        assertTrue(r.findViewById(R.id.rel_item_content).performClick());
        // Pass a null city for a province that finishes the selector as soon as it is tapped.
        if (city != null) {
            final ListView drawer = (ListView) sel.findViewById(R.id.lv_right_drawer_area);
            // The drawer's adapter is only set once the province's cities arrive.
            waitUntil(() -> drawer.getAdapter() != null);
            assertTrue(drawer.getAdapter().getCount() > 1);
            int i = row(drawer.getAdapter(), drawer, city);
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        }
        // Picking a city finishes the selector. The query screen then requests that city's
        // standards.
        waitUntil(sel::isFinishing);
    }

    @Test
    public void limitMoveQueryShowsTheStandardsOfTheChosenCity() throws Exception {
        final LimitMoveQueryActivity lim = fromHome(R.id.xianqian_ll, LimitMoveQueryActivity.class);
        pickCity(lim, "广东省", "深圳市");
        // Waits for the reply to fill mark_tv before checking the other fields.
        waitUntil(() -> text(lim, R.id.mark_tv).length() > 0);
        assertEquals("深圳市", text(lim, R.id.select_arear_tv));
        assertEquals("国五", text(lim, R.id.limit_move_standard_tv));
        assertEquals("无", text(lim, R.id.special_standard_tv));
        assertEquals("迁入深圳须国五排放", text(lim, R.id.mark_tv));
        // A municipality takes its only city at once, without the drawer.
        pickCity(lim, "北京市", null);
        // mark_tv still shows Shenzhen's remark until Beijing's reply arrives, so the test waits
        // for 入京.
        waitUntil(() -> text(lim, R.id.mark_tv).contains("入京"));
        assertEquals("北京市", text(lim, R.id.select_arear_tv));
        assertEquals("外地车须国五及以上", text(lim, R.id.special_standard_tv));
    }

    // ---- selling ----

    /** The browser's part of the 卖车 page: the form, with its hidden login fields, submitted to goSelling. */
    private static String sellUrl(String goSell, String desc) throws Exception {
        // Swaps goSell for goSelling and keeps the query, which carries the login fields. The form
        // fields are appended URL-encoded in UTF-8.
        return goSell.replace("/selling/goSell?", "/selling/goSelling?") + "&city=" + URLEncoder.encode("南京市", "UTF-8")
                + "&vehicledesc=" + URLEncoder.encode(desc, "UTF-8") + "&ondate=2016-05&phone=13900001111";
    }

    @Test
    public void sellTabAsksToLogInThenTakesLeadsThatTheSaleRecordsList() throws Exception {
        startServer();
        final MainActivity main = launch();
        // While logged out, the sell tab toasts, opens login and leaves the home tab selected.
        tab(main, R.id.exchange_car_btn);
        assertEquals("请先登录", toast());
        started(main, LoginActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.home_page_btn)).isChecked());
        logIn();
        tab(main, R.id.exchange_car_btn);
        assertEquals("卖车记录", text(main, R.id.tv_home_right));
        WebView web = (WebView) main.findViewById(R.id.webView_quiry);
        String goSell = shadowOf(web).getLastLoadedUrl();
        assertTrue(get(goSell).contains("我要卖车"));
        // A plain page link is handled in place: the client returns true and loads it into the
        // same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, goSell + "&ref=sms_geo"));
        assertEquals(goSell + "&ref=sms_geo", shadowOf(web).getLastLoadedUrl()); // a page link, not an SMS or map app
        for (String desc : new String[]{"朗逸 1.6L 自动舒适版", "卡罗拉 1.2T 自动GL"}) {
            // A goSelling submission is intercepted. Instead of loading in the tab, it opens
            // EstimateResultActivity titled 卖车. Fetching the result page's url confirms the
            // submission.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sellUrl(goSell, desc)));
            Intent page = started(main, EstimateResultActivity.class);
            assertEquals("卖车", page.getStringExtra("title"));
            EstimateResultActivity result = open(page, EstimateResultActivity.class);
            assertTrue(get(shadowOf((WebView) result.findViewById(R.id.webView_result)).getLastLoadedUrl()).contains("提交成功"));
        }
        click(main, R.id.tv_home_right);
        CarSaleHistoryActivity history = follow(main, CarSaleHistoryActivity.class);
        final RecyclerView rv = (RecyclerView) history.findViewById(R.id.recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // The extra idle lets the RecyclerView lay out its rows, so that shownText sees both
        // records. The newer record must come first.
        idle();
        String shown = shownText(history);
        assertTrue(shown, shown.indexOf("卡罗拉 1.2T 自动GL") < shown.indexOf("朗逸 1.6L 自动舒适版") && shown.contains("南京市"));
    }

    @Test
    public void saleRecordsPageOnScrollAndAStaleKeyAsksToLogInAgain() throws Exception {
        String base = startServer();
        final MainActivity main = launch();
        logIn();
        tab(main, R.id.exchange_car_btn);
        String goSell = shadowOf((WebView) main.findViewById(R.id.webView_quiry)).getLastLoadedUrl();
        // Submits 21 records straight to the server: two full pages of 10, plus one on a third
        // page.
        for (int i = 1; i <= 21; i++) get(sellUrl(goSell, "车" + i));
        click(main, R.id.tv_home_right);
        CarSaleHistoryActivity history = follow(main, CarSaleHistoryActivity.class);
        final RecyclerView rv = (RecyclerView) history.findViewById(R.id.recyclerview);
        // Only the first page of 10 loads at the start.
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        idle();
        // The scrolls run while this thread holds AppServer.class's monitor. Hitting the bottom
        // again must not fetch page 2 twice, which the exact count below checks.
        synchronized (AppServer.class) { // scrolling on at the bottom before page 2 arrives
            rv.scrollBy(0, 100000);
            rv.scrollBy(0, -10);
            rv.scrollBy(0, 100000);
        }
        waitUntil(() -> rv.getAdapter().getItemCount() >= 20);
        // An extra 500 ms gives a duplicate page time to arrive before the count is checked.
        idleFor(500);
        assertEquals(20, rv.getAdapter().getItemCount()); // page 2 only
        // A further scroll loads page 3 with its single record, for 21 in all.
        rv.scrollBy(0, 100000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 21);

        // A pull while offline, and one refused (the password changed elsewhere), both end.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) history.findViewById(R.id.swipe_refresh_layout);
        ConnectivityManager cm = (ConnectivityManager) history.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, onRefresh stops the spinner at once, without a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        swipe.setRefreshing(true);
        history.onRefresh();
        assertFalse(swipe.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the password changes on the server, the signed refresh is refused with 密码错误. The
        // list keeps its 21 rows and the spinner stops.
        changePasswordElsewhere();
        swipe.setRefreshing(true);
        history.onRefresh();
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(swipe.isRefreshing());
        assertEquals(21, rv.getAdapter().getItemCount());

        get(base + "/app/getCustomcode?cellphone=" + PHONE);
        click(main, R.id.tv_home_right);
        CarSaleHistoryActivity stale = follow(main, CarSaleHistoryActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他设备登录，请重新登录", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog opens login and stores is_login as false. The default of true
        // makes an absent key fail this check.
        started(stale, LoginActivity.class);
        assertFalse(SharedPrefsUtils.getBooleanPreference(stale, "is_login", true));
    }
}
