package com.renrivia.guguche;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.activity.MyReportActivity;
import com.renrivia.guguche.activity.MyReportActivityNew;
import com.renrivia.guguche.activity.PayActivity;
import com.renrivia.guguche.activity.QueryEndorsementActivity;
import com.renrivia.guguche.activity.QueryInsuranceActivity;
import com.renrivia.guguche.activity.ReportExampleActivity;
import com.renrivia.guguche.activity.SelectCityActivity;
import com.renrivia.guguche.activity.SelectFamilyIdFromReportActivity;
import com.renrivia.guguche.activity.SelectInsuranceActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.activity.ValuationQueryActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.BreakRulesReportFragment;
import com.renrivia.guguche.fragment.InDangerReportFragment;
import com.renrivia.guguche.fragment.MaintenanceReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import server.app.AppServer;
import server.app.TestBilling;

import static com.renrivia.guguche.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The VIN check and buying a report; my reports, three tabs. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    static final String VIN = "LSVAG2180E2100001", VIN2 = "LFMAPE2C1G0200002", VIN_ENGINE = "LHGCR2630H0300003";

    /** Waits for the condition while the network answers and the clock moves on (layout, animations). */
    static void until(final java.util.concurrent.Callable<Boolean> c) throws Exception {
        waitUntil(() -> {
            idleFor(20);
            return c.call();
        });
    }

    /** Waits for the screen `from` opens next and starts it. */
    static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    static void toast(final String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a showing dialog whose text contains `text`. */
    static AlertDialog dialog(final String text) throws Exception {
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown text under a view. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && !(v instanceof EditText)) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the shown text under `root`, as a finger would: the nearest clickable parent or list row. */
    static void tap(final View root, final String text) throws Exception {
        until(() -> find(root, text) != null);
        for (View c = find(root, text); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners() || c instanceof CompoundButton) {
                c.performClick();
                break;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        idle();
    }

    /** The page the result screen's WebView shows, fetched as the WebView would. */
    static String page(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.webView_result)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static void press(AlertDialog d, int which) {
        assertTrue(d.getButton(which).performClick());
        idle();
    }

    static void tab(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Types a VIN into the 验车 form of `a` and presses 查询. */
    static void query(Activity a, String vin) {
        type(a, R.id.vin_et, vin);
        click(a, R.id.btn_request);
    }

    /** Buys the VIN's report with points from the 验车 tab; "报告列表" or "继续购买" after. */
    static PayActivity buy(MainActivity main, String vin, int button) throws Exception {
        query(main, vin);
        PayActivity pay = next(main, PayActivity.class);
        click(pay, R.id.buy);
        press(dialog("购买成功，正在生成"), button);
        return pay;
    }

    static final String ID_CARD = "11010519491231002X";

    /** Fills the insurance form as a person would (商业险, 平安保险 from the picker) and starts the query. */
    static <T extends Activity> T insure(T form, String vin, String policy, String idCard) throws Exception {
        tap(form.findViewById(R.id.insurance_type_mrg), "商业险");
        click(form, R.id.rel_select_insurance);
        tap(next(form, SelectInsuranceActivity.class).findViewById(R.id.rv_province), "平安保险");
        type(form, R.id.et_vinma, vin);
        type(form, R.id.et_baodanhao, policy);
        type(form, R.id.et_idcard, idCard);
        click(form, R.id.btn_start_query);
        return form;
    }

    /** Fills the violation form (prefix 京 from the grid, the plate, 北京市, engine number, VIN) and starts the query. */
    static <T extends Activity> T endorse(T form, String plate, String vin) throws Exception {
        click(form, R.id.tv_selected);
        tap(form.findViewById(R.id.gv_car_head), "京");
        type(form, R.id.et_car_number, plate);
        click(form, R.id.rel_select_city);
        final SelectCityActivity city = next(form, SelectCityActivity.class);
        tap(city.findViewById(R.id.lv_city), "北京市");
        until(city::isFinishing);
        type(form, R.id.et_fadongji, "E" + plate);
        type(form, R.id.et_chejiahao, vin);
        click(form, R.id.btn_start_query);
        return form;
    }

    /** The 我的报告 screen, opened from the 我的 tab. */
    static MyReportActivityNew reports(MainActivity main) throws Exception {
        tab(main, R.id.my_info_btn);
        click(main, R.id.my_report_rl);
        return next(main, MyReportActivityNew.class);
    }

    static View list(FragmentActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.recyclerview);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Taps view `id` of row `pos` of a report list (the row itself for id 0). */
    static void row(View list, int pos, int id) {
        View item = ((RecyclerView) list).findViewHolderForAdapterPosition(pos).itemView;
        assertTrue((id == 0 ? item : item.findViewById(id)).performClick());
        idle();
    }

    static int rows(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Writes a remark on row 0 through the 备注 dialog. */
    static void remark(View list, String text) throws Exception {
        row(list, 0, R.id.mark_btn);
        AlertDialog d = dialog("");
        ((EditText) d.findViewById(R.id.remark_et)).setText(text);
        press(d, DialogInterface.BUTTON_POSITIVE);
        toast("备注已保存");
        until(() -> texts(list).contains(text));
    }

    /** The VIN check on the 验车 tab: 201 buys with points, 505 opens the bought report, 202 goes to the packages. */
    @Test
    public void vinCheckBuysWithPointsThenOffersBoughtReportThenAsksToPay() throws Exception {
        startServer();
        MainActivity main = launch();
        logIn();
        tab(main, R.id.validate_car_btn);
        click(main, R.id.btn_example);
        next(main, ReportExampleActivity.class);

        // 60 points, a report costs 30: 201, no packages shown, bought with points.
        query(main, VIN);
        PayActivity pay = next(main, PayActivity.class);
        String shown = shownText(pay);
        assertTrue(shown, shown.contains(VIN));
        assertEquals(View.GONE, pay.findViewById(R.id.combo_list_recyclerview).getVisibility());
        click(pay, R.id.buy);
        press(dialog("购买成功，正在生成"), DialogInterface.BUTTON_NEGATIVE);
        MyReportActivityNew list = next(pay, MyReportActivityNew.class);
        until(() -> shownText(list).contains(VIN) && shownText(list).contains("大众朗逸 1.6L 自动舒适版"));

        // The same VIN again: 505, "查看" opens the bought report.
        query(main, VIN);
        press(dialog("您已购买过此报告"), DialogInterface.BUTTON_NEGATIVE);
        EstimateResultActivity report = next(main, EstimateResultActivity.class);
        assertTrue(shownText(report).contains("维保详情"));
        assertTrue(page(report).contains(VIN));

        // 30 points left buy one more; then 0 points: 202 shows the packages to pay for.
        buy(main, VIN2, DialogInterface.BUTTON_POSITIVE);
        query(main, VIN_ENGINE);
        final PayActivity pay2 = next(main, PayActivity.class);
        assertEquals(View.VISIBLE, pay2.findViewById(R.id.combo_list_recyclerview).getVisibility());
        until(() -> shownText(pay2).contains("30积分，可查1份报告") && shownText(pay2).contains("100积分，可查3份报告"));
    }

    /** The VIN check's error paths in ValidateCarActivity: logged out, empty VIN, bad VIN, the engine number PayActivity asks for. */
    @Test
    public void vinCheckRefusesWithoutLoginEmptyOrBadVinAndMissingEngineNumber() throws Exception {
        startServer();
        MainActivity main = launch();
        click(main, R.id.queary_weibao_ll);
        ValidateCarActivity check = next(main, ValidateCarActivity.class);
        query(check, VIN);
        toast("请先登录");
        next(check, LoginActivity.class);

        logIn();
        query(check, "");
        toast("请输入vin码");
        query(check, "LSVAG218");
        toast("VIN码格式不正确");
        query(check, VIN_ENGINE); // a Honda: the report needs the engine number
        PayActivity pay = next(check, PayActivity.class);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.idcard_car_rl).getVisibility());
        click(pay, R.id.buy);
        toast("请输入发动机号");
        type(pay, R.id.idcard_car_et, "ENG0300003");
        click(pay, R.id.buy);
        dialog("购买成功，正在生成");
    }

    /** The three tabs of 我的报告, with their filter, remarks, pages, deletes and the links between records. */
    @Test
    public void myReportsListFilterRemarkShareAndLinkedInsuranceAndViolations() throws Exception {
        startServer();
        MainActivity main = launch();
        logIn();
        tab(main, R.id.validate_car_btn);
        buy(main, VIN, DialogInterface.BUTTON_POSITIVE);
        PayActivity pay = buy(main, VIN2, DialogInterface.BUTTON_NEGATIVE);
        MyReportActivityNew mine = next(pay, MyReportActivityNew.class);
        final View maint = list(mine, MaintenanceReportFragment.class);
        until(() -> texts(maint).contains(VIN) && texts(maint).contains(VIN2));
        assertEquals(2, rows(maint));

        // Family filter: 丰田 卡罗拉 leaves VIN2 only.
        click(mine, R.id.select_brand_rl);
        SelectFamilyIdFromReportActivity families = next(mine, SelectFamilyIdFromReportActivity.class);
        assertTrue(texts(families.findViewById(R.id.rv_province)).contains("大众"));
        tap(families.findViewById(R.id.rv_province), "丰田");
        tap(families.findViewById(R.id.lv_right_drawer_area), "卡罗拉");
        assertTrue(families.isFinishing());
        until(() -> rows(maint) == 1 && texts(maint).contains(VIN2));

        // Remark, then the report page (which shows it) and its share link.
        remark(maint, "朋友的车");
        row(maint, 0, 0);
        EstimateResultActivity report = next(mine, EstimateResultActivity.class);
        assertTrue(page(report).contains("备注：朋友的车"));
        shadowOf(report).clickMenuItem(R.id.share);
        until(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent share = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("http://127\\.0\\.0\\.1:\\d+/h5/h5showdetail\\?id=\\d+&share=\\w+"));

        // Each row links to a valuation, and to insurance and violation queries that get tied to it.
        row(maint, 0, R.id.img_01);
        assertEquals(VIN2, next(mine, ValuationQueryActivity.class).getIntent().getStringExtra("vin"));
        MyReportActivityNew all = reports(main);
        View mlist = list(all, MaintenanceReportFragment.class);
        until(() -> rows(mlist) == 2);
        for (int i = 0; i < 2; i++) {
            row(mlist, i, R.id.img_02);
            next(insure(next(all, QueryInsuranceActivity.class), i == 0 ? VIN2 : VIN, "PDAA20170000" + i, ID_CARD), EstimateResultActivity.class);
            row(mlist, i, R.id.img_03);
            next(endorse(next(all, QueryEndorsementActivity.class), "A1234" + i, i == 0 ? VIN2 : VIN), EstimateResultActivity.class);
        }

        // Now the rows open the linked insurance detail instead of the query.
        all = reports(main);
        final View linked = list(all, MaintenanceReportFragment.class);
        until(() -> rows(linked) == 2 && ((TextView) ((RecyclerView) linked).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_03)).getText().length() > 0);
        row(linked, 0, R.id.img_02);
        EstimateResultActivity detail = next(all, EstimateResultActivity.class);
        assertTrue(shownText(detail).contains("保险详情"));
        assertTrue(page(detail).contains("保单号：PDAA201700000"));

        // 保险 tab: two policies, remark, detail page, delete.
        tab(all, R.id.in_danger_rb);
        final View ins = list(all, InDangerReportFragment.class);
        until(() -> rows(ins) == 2 && texts(ins).contains("PDAA201700000") && texts(ins).contains("PDAA201700001"));
        remark(ins, "续保提醒");
        row(ins, 0, 0);
        EstimateResultActivity policy = next(all, EstimateResultActivity.class);
        assertTrue(page(policy).contains("平安保险"));
        row(ins, 0, R.id.img_delete);
        toast("删除成功");
        until(() -> rows(ins) == 1);

        // 违章 tab: two plates, remark, delete.
        tab(all, R.id.break_rules_rb);
        final View vio = list(all, BreakRulesReportFragment.class);
        until(() -> rows(vio) == 2 && texts(vio).contains("京A12340") && texts(vio).contains("京A12341"));
        remark(vio, "已处理");
        row(vio, 0, 0);
        assertTrue(page(next(all, EstimateResultActivity.class)).contains("车牌："));
        row(vio, 0, R.id.img_delete);
        toast("删除成功");
        until(() -> rows(vio) == 1);
    }

    /** My reports' lists: a page not asked for offline is asked for later, a refused refresh stops the spinner, a late reply after leaving. */
    @Test
    public void reportListsPageAfterOfflineScrollStopSpinnerWhenRefusedAndOutliveTheScreen() throws Exception {
        startServer();
        MainActivity main = launch();
        logIn();
        String auth = signedIn();
        for (int i = 10; i < 21; i++) // eleven policies: two pages
            post(AppConfig.APP_HTTP_POST_INSRUANCE, auth + "&companyId=2&insuranceType=1&identifyNo=" + ID_CARD
                    + "&policyNo=PDAA2017000" + i + "&vin=LSVAG2180E21000" + i);
        post(AppConfig.APP_HTTP_POST_ENDORESMENTS, auth + "&vinCode=" + VIN + "&licensePlate=" + URLEncoder.encode("京A12340", "UTF-8"));
        tab(main, R.id.my_info_btn);
        click(main, R.id.my_report_rl);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<MyReportActivityNew> screen = Robolectric.buildActivity(MyReportActivityNew.class, shadowOf(main).getNextStartedActivity()).setup();
        MyReportActivityNew all = screen.get();
        tab(all, R.id.in_danger_rb);
        final RecyclerView ins = (RecyclerView) list(all, InDangerReportFragment.class);
        until(() -> rows(ins) == 10);

        ConnectivityManager cm = (ConnectivityManager) all.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ins.scrollBy(0, 100000);
        toast("当前网络不可用，请连接网络");
        shadowOf(cm).setActiveNetworkInfo(online);
        ins.scrollBy(0, -100);
        ins.scrollBy(0, 100000);
        until(() -> rows(ins) == 11);

        changePasswordElsewhere();
        for (Fragment f : all.getSupportFragmentManager().getFragments()) {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout);
            pull.setRefreshing(true);
            ShadowToast.reset();
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            toast("密码错误");
            assertFalse(f.getClass().getSimpleName(), pull.isRefreshing());
        }

        final RecyclerView vio = (RecyclerView) list(all, BreakRulesReportFragment.class);
        assertEquals(1, rows(vio));
        vio.getChildAt(0).findViewById(R.id.img_delete).performClick();
        screen.pause().stop().destroy(); // left before the reply
        for (int i = 0; i < 50; i++) {
            idleFor(20);
            Thread.sleep(20);
        }
    }

    /** My reports' older list (MyReportActivity): scrolling at the bottom loads one page at a time; a refused refresh ends. */
    @Test
    public void olderReportListPagesOneAtATimeAndEndsARefusedRefresh() throws Exception {
        startServer();
        launch();
        logIn();
        String auth = signedIn();
        for (int i = 0; i < 3; i++) post(AppConfig.APP_HTTP_ALIPAYVOSAVE, auth + "&productid=103");
        TestBilling.payAllOrders(); // 660 points, 21 reports of 30
        for (int i = 10; i < 31; i++) post(AppConfig.APP_HTTP_BUYVINREPORT, auth + "&vin=LSVAG2180E21000" + i);
        final MyReportActivity mine = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        final View rv = mine.findViewById(R.id.list_report);
        until(() -> rows(rv) == 10 && ((TextView) mine.findViewById(R.id.generated_tv)).length() > 0);
        Thread.sleep(200); // the second first-page load (onResume) has answered too
        until(() -> ((RecyclerView) rv).getChildCount() > 0);
        synchronized (AppServer.class) { // scrolling on at the bottom before page 2 arrives
            rv.scrollBy(0, 100000);
            rv.scrollBy(0, -10);
            rv.scrollBy(0, 100000);
        }
        until(() -> rows(rv) >= 20);
        idleFor(500);
        assertEquals(20, rows(rv)); // page 2 only

        changePasswordElsewhere();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mine.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        mine.onRefresh();
        toast("密码错误");
        until(() -> ((RecyclerView) rv).getChildCount() == 0);
        assertFalse(swipe.isRefreshing());
    }
}
