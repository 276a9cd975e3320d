/*
 * Robolectric tests that drive the app's payment, red packet and points screens against the local
 * server started through AppHarness. Each test calls start() first, which launches MainActivity,
 * logs in and shows the 我的 tab. Helpers then move between screens: open and follow start the
 * activity that a click recorded, and waitUntil waits for network answers. The tests read shared
 * state from the latest toast, the latest dialog and the static MyInfoFragment2.blance.
 * TestBilling.payAllOrders marks earlier orders paid, and weChatAnswers delivers a WeChat payment
 * result.
 */
package com.renrivia.guguche;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivia.guguche.activity.IntegeralBalanceActivity;
import com.renrivia.guguche.activity.IntegralInfoActivity;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.activity.PayActivity;
import com.renrivia.guguche.activity.PayUnitActivty;
import com.renrivia.guguche.activity.RechargeActivity;
import com.renrivia.guguche.activity.RedPacketActivity;
import com.renrivia.guguche.activity.RedPacketUsAbleActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.app.AppServer;
import server.app.TestBilling;

import static com.renrivia.guguche.AppHarness.click;
import static com.renrivia.guguche.AppHarness.shownText;
import static com.renrivia.guguche.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a report or points (Alipay stand-in cancels, WeChat answers false), red packets, points.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** VINs the server stand-in decodes; the second asks for the engine number (extradata 1). */
    static final String VIN_A = "LSVAG2180E0000001", VIN_ENGINE = "LHGCR2630H0000002", VIN_B = "LFV2A21K0F0000003";

    /** VIN check → PayActivity; points buy while they last (201), then a package through Alipay (202). */
    @Test
    public void reportBoughtWithPointsThenWithPackageOnlyOncePaid() throws Exception {
        MainActivity main = start();
        ValidateCarActivity check = open(main, R.id.queary_weibao_ll, ValidateCarActivity.class);
        // Because this VIN needs an engine number, the first buy is refused with the engine number
        // toast until the number is typed.
        PayActivity pay = vinCheck(check, VIN_ENGINE); // 60 points cover a 30-point report: 201
        assertEquals(View.GONE, pay.findViewById(R.id.combo_list_recyclerview).getVisibility());
        click(pay, R.id.buy);
        assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
        AppHarness.type(pay, R.id.idcard_car_et, "EN123456");
        click(pay, R.id.buy);
        // button1 is the dialog's positive button. It closes the success dialog so the same
        // ValidateCarActivity can be reused for the next VIN.
        dialogButton("购买成功", android.R.id.button1); // 继续购买
        // Points trace: 60 at start, minus 30 for VIN_ENGINE, minus 30 for VIN_A here, leaves 0
        // for VIN_B.
        click(vinCheck(check, VIN_A), R.id.buy);
        dialogButton("购买成功", android.R.id.button1);

        pay = vinCheck(check, VIN_B); // 0 points left: 202, packages offered
        final RecyclerView list = (RecyclerView) pay.findViewById(R.id.combo_list_recyclerview);
        waitUntil(() -> list.getChildCount() == 3);
        // text() ends each TextView's text with a newline, so "￥28\n" matches a whole price label
        // and not a longer one such as ￥280.
        assertTrue(shownText(pay).contains("￥28\n") && shownText(pay).contains("￥80\n"));
        // Buy is pressed before any package is chosen, to check the selection toast.
        click(pay, R.id.buy);
        assertEquals("请选择要购买的套餐", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick(); // ￥80 for 100 points
        click(pay, R.id.buy);
        waitForToast("购买失败"); // Alipay answers "user cancelled"
        assertTrue(pay.findViewById(R.id.buy).isEnabled());
        // myInfoBalance reloads the 我的 tab, so this 0 comes from the server and not from a cached
        // label.
        assertEquals("0", myInfoBalance(main)); // nothing was bought

        TestBilling.payAllOrders();
        assertEquals("70", myInfoBalance(main)); // +100, then the report for VIN_B at 30
        AppHarness.type(check, R.id.vin_et, VIN_B);
        click(check, R.id.btn_request);
        // A second check of the bought VIN ends in this dialog instead of opening PayActivity
        // again.
        waitForDialog("您已购买过此报告");
    }

    /** 我的 → 充值 with the red packet → PayUnitActivty; both billing services answer unpaid. */
    @Test
    public void rechargeWithRedPacketAnswersUnpaidAndUsesPacketOnlyOnSuccess() throws Exception {
        MainActivity main = start();
        assertEquals("60", myInfoBalance(main));
        assertEquals("1", ((TextView) main.findViewById(R.id.red_packet_tv)).getText().toString());
        final RechargeActivity recharge = open(main, R.id.recharge_integral_rl, RechargeActivity.class);
        final RecyclerView list = (RecyclerView) recharge.findViewById(R.id.combo_list_recyclerview);
        // Both conditions must hold: three packages listed, and the user's one red packet shown at
        // its ￥5 value.
        waitUntil(() -> list.getChildCount() == 3 && text(recharge, R.id.red_packet_tv).equals("￥5"));
        click(recharge, R.id.recharge_rl);
        assertEquals("请选择要购买的套餐", ShadowToast.getTextOfLatestToast());
        RedPacketUsAbleActivity picker = open(recharge, R.id.red_packet_ll, RedPacketUsAbleActivity.class);
        pickFirst(picker); // price 0 is under the packet's 20 quota: not picked
        // The picker stays open because no package is chosen yet; only a price at or over the
        // packet's quota lets it finish.
        assertFalse(picker.isFinishing());

        list.getChildAt(0).performClick(); // ￥28
        // Out of pocket is the package price minus the packet, shown with one decimal: 28 − 5 =
        // 23.0.
        assertEquals("￥23.0", text(recharge, R.id.out_of_pocket_tv));
        list.getChildAt(1).performClick(); // ￥80
        picker = open(recharge, R.id.red_packet_ll, RedPacketUsAbleActivity.class);
        pickFirst(picker);
        assertTrue(picker.isFinishing());
        // Robolectric does not return activity results by itself. This hands the picker's result
        // code and intent back to recharge, paired with the intent recharge used to start it.
        shadowOf(recharge).receiveResult(shadowOf(recharge).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 80 − 5 = 75.0 once the packet comes back for the ￥80 package.
        assertEquals("￥75.0", text(recharge, R.id.out_of_pocket_tv));

        final PayUnitActivty unit = open(recharge, R.id.recharge_rl, PayUnitActivty.class);
        assertEquals("￥75.0", text(unit, R.id.price_tv));
        click(unit, R.id.pay_btn);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Alipay and WeChat are tried in turn. Both answer unpaid, so each attempt ends in the
        // same failure toast.
        for (int method : new int[]{R.id.alipay_ll, R.id.wechat_pay_ll}) {
            // Both attempts show the same "支付失败" text, so the toast is reset; otherwise
            // waitForToast would match the first attempt's toast at once.
            ShadowToast.reset();
            click(unit, method);
            click(unit, R.id.pay_btn);
            waitForToast("支付失败");
            // The next click waits until the pay button is enabled again after the failed attempt.
            waitUntil(() -> unit.findViewById(R.id.pay_btn).isEnabled());
        }
        assertEquals("60", myInfoBalance(main));

        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL); // nothing is credited
        // blance is a static field of MyInfoFragment2, read directly after a cancelled WeChat
        // answer.
        assertEquals("60", MyInfoFragment2.blance);
        // WeChat answers success: the packet is used, a share packet offered.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // 60 + 100 points for the ￥80 package = 160.
        assertEquals("160", MyInfoFragment2.blance);
        Dialog share = waitForDialog("分享");
        // Dismissing the share offer lets the payment screens close and IntegeralBalanceActivity
        // start.
        share.findViewById(R.id.nort_share_tv).performClick();
        AppHarness.idle();
        assertTrue(unit.isFinishing() && recharge.isFinishing());
        assertEquals(IntegeralBalanceActivity.class.getName(), shadowOf(unit).getNextStartedActivity().getComponent().getClassName());
        final RechargeActivity again = open(main, R.id.recharge_integral_rl, RechargeActivity.class);
        // The packet has been used, so a new recharge screen has none to offer.
        waitUntil(() -> text(again, R.id.red_packet_tv).equals("无可用"));
    }

    /** 我的 → 红包, three tabs by status; 立即使用 leads to 充值 with that packet. */
    @Test
    public void redPacketTabsListPacketsByStatus() throws Exception {
        MainActivity main = start();
        RedPacketActivity packets = open(main, R.id.red_packet_ll, RedPacketActivity.class);
        // Tab page 0 is the unused list; the new-user packet shown in the recharge test is its
        // only row.
        ListView unused = tabList(packets, R.id.not_used_rb, 0);
        waitUntil(() -> unused.getAdapter().getCount() == 1);
        View row = unused.getAdapter().getView(0, null, unused);
        // The row view is built directly from the adapter, and its text includes the packet name
        // and its "满20元可用" condition.
        assertTrue(text(row).contains("新用户充值红包") && text(row).contains("满20元可用"));
        ListView used = tabList(packets, R.id.already_use_rb, 1), expired = tabList(packets, R.id.out_of_date_rb, 2);
        waitUntil(() -> expired.getAdapter().getCount() == 1);
        assertTrue(text(expired.getAdapter().getView(0, null, expired)).contains("限时充值红包\n"));
        // The used list is empty because the packet has not been spent in this test.
        assertEquals(0, used.getAdapter().getCount());

        // The row taken from unused is clicked after the other tabs were opened, and it still
        // starts RechargeActivity carrying its ￥5 packet.
        row.findViewById(R.id.use_now_ll).performClick();
        RechargeActivity recharge = AppHarness.follow(packets, RechargeActivity.class);
        assertEquals("￥5", text(recharge, R.id.red_packet_tv));

        // The password changed on another device: the 未使用 tab, shown again, is refused and its list emptied.
        AppHarness.changePasswordElsewhere();
        // Selecting the tab again makes it reload, and the server now refuses the old password.
        ListView again = tabList(packets, R.id.not_used_rb, 0);
        waitUntil(() -> again.getAdapter().getCount() == 0);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        AppHarness.idleFor(100);
        // text() walks the list's child views, so an empty result means no rows are still drawn,
        // not just that the adapter count is 0.
        assertEquals("", text(again)); // no stale row left to tap
        ListView expiredAgain = tabList(packets, R.id.out_of_date_rb, 2);
        waitUntil(() -> expiredAgain.getAdapter().getCount() == 0);
        AppHarness.idleFor(100);
        assertEquals("", text(expiredAgain));
    }

    /** 我的 → 积分余额 → 积分明细, pages of ten ledger rows, one more per scroll to the bottom; a refused refresh; a stale key. */
    @Test
    public void pointsLedgerIsPagedAndStaleKeyAsksToLogInAgain() throws Exception {
        MainActivity main = start();
        assertEquals("60", myInfoBalance(main));
        IntegeralBalanceActivity balance = open(main, R.id.integral_balance_rl, IntegeralBalanceActivity.class);
        assertEquals("60", text(balance, R.id.integral_tv));
        clickText(balance, "充值");
        final RechargeActivity recharge = AppHarness.follow(balance, RechargeActivity.class);
        final RecyclerView list = (RecyclerView) recharge.findViewById(R.id.combo_list_recyclerview);
        waitUntil(() -> list.getChildCount() == 3);
        // Package 0 credits 30 points per paid order.
        list.getChildAt(0).performClick(); // ￥28 for 30 points
        final PayUnitActivty unit = open(recharge, R.id.recharge_rl, PayUnitActivty.class);
        click(unit, R.id.alipay_ll);
        // Each cancelled attempt leaves an unpaid order on the server for payAllOrders to settle.
        for (int i = 0; i < 20; i++) { // twenty orders, each cancelled in Alipay
            ShadowToast.reset();
            click(unit, R.id.pay_btn);
            waitForToast("支付失败");
            waitUntil(() -> unit.findViewById(R.id.pay_btn).isEnabled());
        }
        // Twenty paid orders plus the initial 60-point entry give 21 ledger rows: two pages of ten
        // and a third page of one.
        TestBilling.payAllOrders(); // then all paid later

        shadowOf(balance).clickMenuItem(R.id.integral_info);
        final IntegralInfoActivity info = AppHarness.follow(balance, IntegralInfoActivity.class);
        final ListView rows = (ListView) info.findViewById(R.id.list_integral_info);
        waitUntil(() -> rows.getAdapter().getCount() == 10);
        // Only the first and tenth rows are read. The initial entry is the last of 21 rows, so it
        // must not appear on page 1.
        String page1 = text(rows.getAdapter().getView(0, null, rows)) + text(rows.getAdapter().getView(9, null, rows));
        assertTrue(page1.contains("充值") && page1.contains("+30") && !page1.contains("初始积分"));
        // While the AppServer.class monitor is held, the list is scrolled to the bottom three
        // times, 100 ms apart.
        synchronized (AppServer.class) { // the list sits at the bottom for some frames before page 2 arrives
            for (int i = 0; i < 3; i++) {
                rows.setSelection(9);
                AppHarness.idleFor(100);
            }
        }
        waitUntil(() -> {
            AppHarness.idleFor(100);
            return rows.getAdapter().getCount() >= 20;
        });
        // The extra 500 ms gives any repeated page request time to arrive, so the exact count of
        // 20 below shows page 2 was added only once.
        AppHarness.idleFor(500);
        assertEquals(20, rows.getAdapter().getCount()); // page 2 only
        // Reaching the bottom of page 2 loads page 3, which holds one row: 20 + 1 = 21.
        rows.setSelection(19);
        waitUntil(() -> {
            AppHarness.idleFor(100);
            return rows.getAdapter().getCount() == 21;
        });
        assertTrue(text(rows.getAdapter().getView(20, null, rows)).contains("初始积分  +60"));

        // The password changed elsewhere: a pull is refused, and the list and its spinner show that.
        AppHarness.changePasswordElsewhere();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) info.findViewById(R.id.swipe_refresh_layout);
        // The spinner is started by hand and onRefresh is called directly, standing in for a pull
        // gesture.
        swipe.setRefreshing(true);
        info.onRefresh();
        waitForToast("密码错误");
        AppHarness.idleFor(100);
        assertFalse(swipe.isRefreshing());
        // The refused refresh empties the adapter, not only the spinner.
        assertEquals(0, rows.getCount());

        // Requesting a code for the same phone number makes the app's session invalid, so the next
        // refresh asks for a new login.
        AppHarness.post(AppConfig.APP_HTTP_URL_GETCUSTOMCODE, "cellphone=" + AppHarness.PHONE); // logged in on another device
        info.onRefresh();
        waitForDialog("您的账号在其他设备登录，请重新登录");
    }

    // ---- steps ----

    static MainActivity start() throws Exception {
        // The server starts before launch so the app's first requests are answered; logIn precedes
        // the 我的 tab so the tab loads the user's data.
        AppHarness.startServer();
        MainActivity main = AppHarness.launch();
        AppHarness.logIn();
        tab(main, R.id.my_info_btn);
        return main;
    }

    /** Clicks a view of `from` and starts the screen it opens once the network has answered. */
    static <T extends Activity> T open(final Activity from, int id, Class<T> cls) throws Exception {
        click(from, id);
        // The started intent is recorded only after the click's network request has answered, so
        // its presence marks that point.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHarness.follow(from, cls);
    }

    static PayActivity vinCheck(ValidateCarActivity check, String vin) throws Exception {
        AppHarness.type(check, R.id.vin_et, vin);
        click(check, R.id.btn_request);
        waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
        PayActivity pay = AppHarness.follow(check, PayActivity.class);
        // The VIN passed in must appear on the pay screen. This ties the PayActivity to this check
        // and not to an earlier one.
        assertEquals(vin, text(pay, R.id.vin_tv));
        return pay;
    }

    static void pickFirst(RedPacketUsAbleActivity picker) throws Exception {
        final ListView l = (ListView) picker.findViewById(R.id.listView);
        // A count of 1 means the picker's packet list has loaded; the click is then sent for
        // position 0 with id 0.
        waitUntil(() -> l.getAdapter().getCount() == 1);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
    }

    static ListView tabList(RedPacketActivity a, int id, int page) {
        tab(a, id);
        // The fragment is picked by index, so page must match the order in which the tabs'
        // fragments were added.
        Fragment f = a.getSupportFragmentManager().getFragments().get(page);
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /** The 我的 tab's balance after it is shown again (its data are reloaded each time). */
    static String myInfoBalance(MainActivity main) throws Exception {
        tab(main, R.id.home_page_btn);
        final TextView tv = (TextView) main.findViewById(R.id.integral_balance_tv1);
        // The label is cleared first so the wait below can tell the reloaded value from the old
        // one; switching tabs away and back makes the tab reload.
        tv.setText("");
        tab(main, R.id.my_info_btn);
        waitUntil(() -> tv.getText().length() > 0);
        return tv.getText().toString();
    }

    /** WeChat's answer to a payment, sent through WeChat's SDK channel to the app's WXPayEntryActivity. */
    static void weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        // The PayResp fields go into the bundle the SDK channel sends, addressed to
        // WXPayEntryActivity in this package.
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.content = "weixin://pay";
        // In Robolectric, send only records the started intent. The activity is then built from
        // that intent and brought through setup so it handles the answer.
        assertTrue(MMessageActV2.send(app, answer));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppHarness.idle();
    }

    static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Dialog waitForDialog(final String text) throws Exception {
        // The dialog must be the latest one, still showing, and contain the text somewhere in its
        // window.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    static void dialogButton(String text, int button) throws Exception {
        waitForDialog(text).findViewById(button).performClick();
        AppHarness.idle();
    }

    static void clickText(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the label, ignoring case, so the first
        // match is clicked.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        AppHarness.idle();
    }

    static void tab(Activity a, int id) {
        // performClick checks the button, so the listener on its group runs; idling then lets the
        // tab switch and its loads proceed.
        a.findViewById(id).performClick(); // a RadioButton has no click listener of its own
        AppHarness.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v) {
        StringBuilder out = new StringBuilder();
        // EditTexts are skipped so typed input is never matched as shown text, and each TextView's
        // text is followed by a newline.
        if (v instanceof TextView && !(v instanceof EditText)) out.append(((TextView) v).getText()).append('\n');
        // Children are visited depth-first in layout order, so text appears in the order it is
        // laid out.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
