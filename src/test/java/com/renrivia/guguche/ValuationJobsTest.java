/*
 * Robolectric tests that drive the car valuation flow as a user would, through the 估值 tab form, a
 * bought report's row, the valuation history list and the result page. Each test checks started
 * intents, the URL the result WebView loads, the page fetched from that URL and the LitePal
 * Estimate rows. next() waits for an intent the current screen started and follows it, so most
 * steps depend on the one before having opened a screen. fillFormAndStart is the shared form path,
 * and the find, tap and texts helpers locate views by their shown text in view-tree order. The
 * tall screen qualifier on the class keeps more rows shown, which matters because these helpers
 * skip views that are not shown.
 */
package com.renrivia.guguche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renrivia.guguche.activity.CarSaleHistoryActivity;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.HistoryEstimateActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.MyReportActivityNew;
import com.renrivia.guguche.activity.PayActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.activity.ValuationQueryActivity;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.activity.SelectCityActivity;
import com.renrivia.guguche.activity.SelectVehicleActivity;
import com.renrivia.guguche.adapter.SelectVehicleAdapter;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.bean.SelectItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.renrivia.guguche.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Valuation on the 估值 tab, from a report row, the valuation history and the result page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ValuationJobsTest {

    /**
     * The VIN typed into the report check; it must come back in the valuation URL and in the
     * report list text.
     */
    static final String VIN = "LSVAG2180E2123456";

    /** Model, date, city and mileage picked on the 估值 tab; the guest's valuation is shown and kept locally. */
    @Test
    public void guestValuesACarFromTheTab() throws Exception {
        startServer();
        final MainActivity main = launch();
        tab(main, R.id.guzhi_page_btn);
        // The counter reads 1024 before this guest values anything, so the later check for 1025
        // shows that one valuation added exactly one.
        waitUntil(() -> text(main, R.id.tv_valua_num).equals("1024"));
        EstimateResultActivity result = fillFormAndStart(main, "3");
        assertEquals("朗逸 1.6L 自动舒适版", result.getIntent().getStringExtra("vehiclename"));
        String page = page(result);
        assertTrue(page, page.contains("苏州市") && page.contains("2016-03") && page.contains("3万公里"));
        // The Estimate row is saved after the result screen opens, so the test waits for exactly
        // one row instead of reading the table at once.
        waitUntil(() -> DataSupport.findAll(Estimate.class).size() == 1);
        Estimate kept = DataSupport.findAll(Estimate.class).get(0);
        // The stored zone string is compared whole, so any change to how the picked place is
        // encoded breaks this assertion.
        assertEquals("320000,320500", kept.getReg_zone());
        assertEquals("朗逸 1.6L 自动舒适版 12.69万", kept.getSelectedName());
        // Both prices on the page must match the kept row, which ties the local record to what the
        // user was shown.
        assertTrue(page.contains("收购价：" + kept.getEvalu_result1() + "万"));
        assertTrue(page.contains("零售价：" + kept.getEvalu_result2() + "万"));
        // Leaving the tab and coming back is what makes the counter show its new value.
        tab(main, R.id.home_page_btn);
        tab(main, R.id.guzhi_page_btn);
        waitUntil(() -> text(main, R.id.tv_valua_num).equals("1025")); // one valuation, counted once
    }

    /** A bought report's row leads to ValuationQueryActivity with its VIN and car; afterwards the row opens the valuation. */
    @Test
    public void reportRowValuesItsCar() throws Exception {
        startServer();
        final MainActivity main = launch();
        logIn();
        click(main, R.id.queary_weibao_ll);
        ValidateCarActivity check = next(main, ValidateCarActivity.class);
        type(check, R.id.vin_et, VIN);
        click(check, R.id.btn_request);
        PayActivity pay = next(check, PayActivity.class); // 60 points cover the report
        click(pay, R.id.buy);
        // Buying opens a support AlertDialog; its negative button leads on to the report list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick(); // 报告列表
        MyReportActivityNew reports = next(pay, MyReportActivityNew.class);
        waitUntil(() -> find(reports.getWindow().getDecorView(), VIN) != null);
        // At this point the report's row image opens the valuation form, not a saved result.
        click(reports, R.id.img_01);
        final ValuationQueryActivity form = next(reports, ValuationQueryActivity.class);
        // A non-empty counter marks the form as loaded and filled from the report's car.
        waitUntil(() -> text(form, R.id.tv_valua_num).length() > 0);
        assertEquals("大众朗逸 1.6L 自动舒适版", text(form, R.id.tv_mode_name));
        // Only the model is filled, so starting must not open any screen, which the next line
        // checks.
        click(form, R.id.btn_start_estimate); // date, city and mileage missing
        assertNull(shadowOf(form).peekNextStartedActivity());
        click(form, R.id.rel_pai_time);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class, wheels);
        // The date wheel offers 2015 to 2019 here too, the same range as the tab form.
        assertEquals(2015, wheels.get(0).getMinValue());
        assertEquals(2019, wheels.get(0).getMaxValue());
        // No wheel is moved, so the default offered on opening is what gets picked; the URL check
        // below confirms regdate=2019-01.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 2019-01 as offered
        click(form, R.id.rel_pai_area);
        SelectCityActivity city = next(form, SelectCityActivity.class);
        tap(city.findViewById(R.id.lv_city), "北京市"); // a municipality is its own city: no drawer
        // The city screen finishes itself after a municipality is tapped, with no second list.
        waitUntil(city::isFinishing);
        assertEquals("北京市", text(form, R.id.tv_area));
        type(form, R.id.et_mailes, "2");
        click(form, R.id.btn_start_estimate);
        EstimateResultActivity result = next(form, EstimateResultActivity.class);
        String url = shadowOf((WebView) result.findViewById(R.id.webView_result)).getLastLoadedUrl();
        // The URL must carry the picked date, the report's VIN and a relationshipId whose value
        // begins with R.
        assertTrue(url, url.contains("regdate=2019-01") && url.contains("vin=" + VIN) && url.contains("relationshipId=R"));
        assertTrue(page(result).contains("北京市"));
        waitUntil(() -> DataSupport.findAll(Estimate.class).size() == 1); // kept even when logged in
        // The typed "2" is stored as the integer mileage 2.
        assertEquals(2, DataSupport.findAll(Estimate.class).get(0).getMiles());

        // A second visit to the same report row shows the valuation now opens the saved result,
        // titled 估值详情, instead of the form.
        tab(main, R.id.my_info_btn);
        click(main, R.id.my_report_rl);
        MyReportActivityNew again = next(main, MyReportActivityNew.class);
        waitUntil(() -> find(again.getWindow().getDecorView(), VIN) != null);
        click(again, R.id.img_01);
        EstimateResultActivity saved = next(again, EstimateResultActivity.class);
        assertEquals("估值详情", text(saved, R.id.toolbar_title_tv));
        assertTrue(page(saved).contains("零售价"));
    }

    /** Valuation history: logged out the local table (delete only); logged in the server's log: synced rows, pin, delete. */
    @Test
    public void valuationHistoryLocalThenOnServer() throws Exception {
        startServer();
        final MainActivity main = launch();
        tab(main, R.id.guzhi_page_btn);
        // The first valuation is 3万公里; the model, date and city stay in the form afterwards, so
        // only the mileage changes below.
        fillFormAndStart(main, "3");
        waitUntil(() -> DataSupport.findAll(Estimate.class).size() == 1); // saved from the field when the reply comes
        // Starting again from the same form makes a second local row with 5万公里.
        type(main, R.id.et_mailes, "5");
        click(main, R.id.btn_start_estimate);
        waitUntil(() -> DataSupport.findAll(Estimate.class).size() == 2);
        // The second result screen was started but never followed; clearing the queue makes next()
        // find the history screen instead.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.tv_home_right);
        HistoryEstimateActivity local = next(main, HistoryEstimateActivity.class);
        final View list = local.findViewById(R.id.list_report);
        assertNotNull(find(list, "3万公里"));
        assertNotNull(find(list, "5万公里"));
        // Logged out, rows offer no pin button.
        assertNull(find(list, "置顶"));
        // The first 删除 belongs to the 3万公里 row, so the local list shows the older valuation first.
        tap(list, "删除", 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertNull(find(list, "3万公里"));
        // Only the 5万公里 row is left in the table after the confirmed delete.
        assertEquals(5, DataSupport.findAll(Estimate.class).get(0).getMiles());

        logIn(); // uploads the local row, then clears the table
        waitUntil(() -> DataSupport.findAll(Estimate.class).isEmpty());
        type(main, R.id.et_mailes, "4");
        click(main, R.id.btn_start_estimate);
        EstimateResultActivity result = next(main, EstimateResultActivity.class);
        // A logged-in valuation adds the member id to the result URL.
        assertTrue(shadowOf((WebView) result.findViewById(R.id.webView_result)).getLastLoadedUrl().contains("&memberId=1"));
        page(result); // the shown page records a member's valuation
        assertTrue(DataSupport.findAll(Estimate.class).isEmpty()); // members keep no local row

        click(main, R.id.tv_home_right);
        HistoryEstimateActivity server = next(main, HistoryEstimateActivity.class);
        final View rows = server.findViewById(R.id.list_report);
        // The server log holds both the uploaded 5万公里 row and the new 4万公里 one.
        waitUntil(() -> find(rows, "4万公里") != null && find(rows, "5万公里") != null);
        String shown = texts(rows);
        assertTrue(shown, shown.indexOf("4万公里") < shown.indexOf("5万公里")); // newest first
        // Index 1 is the 5万公里 row, since the newest row is listed first.
        tap(rows, "置顶", 1);
        // A pinned row's button reads 取消置顶 instead.
        waitUntil(() -> find(rows, "取消置顶") != null);
        shown = texts(rows);
        assertTrue(shown, shown.indexOf("5万公里") < shown.indexOf("4万公里")); // pinned first
        // After pinning, the 4万公里 row has moved to index 1, so this deletes it.
        tap(rows, "删除", 1);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> find(rows, "4万公里") == null);

        // Reopening the list shows the delete was kept on the server and not only in the shown
        // list.
        click(main, R.id.tv_home_right);
        HistoryEstimateActivity reopened = next(main, HistoryEstimateActivity.class);
        waitUntil(() -> find(reopened.findViewById(R.id.list_report), "5万公里") != null);
        assertNull(find(reopened.findViewById(R.id.list_report), "4万公里"));
        tap(reopened.findViewById(R.id.list_report), "5万公里");
        // Tapping a history row opens the saved result and marks it as coming from the valuation
        // form.
        assertEquals("ValuationQueryActivity", next(reopened, EstimateResultActivity.class).getIntent().getStringExtra("from"));
    }

    /** The result page's menu (share, 重新估值) and its `android` bridge (getuserInfo, skiptowb, skiptosalecar). */
    @Test
    public void resultPageMenuAndBridge() throws Exception {
        startServer();
        final MainActivity main = launch();
        tab(main, R.id.guzhi_page_btn);
        EstimateResultActivity result = fillFormAndStart(main, "3");
        WebView web = (WebView) result.findViewById(R.id.webView_result);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("估值详情", text(result, R.id.toolbar_title_tv));
        // Sharing starts a chooser whose wrapped intent's text is the car name, a newline, then
        // the page URL with &shared=1.
        shadowOf(result).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("朗逸 1.6L 自动舒适版\n") && shared.endsWith(url + "&shared=1"));
        // With activity checks on, starting an intent that no activity resolves throws, so each
        // link below must be handled without reaching that throw or caught by the page client.
        shadowOf(result.getApplication()).checkActivities(true); // no app here dials, texts or shows a map
        for (String link : new String[]{"tel:4008001234", "sms:4008001234", "geo:31.3,120.6"})
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)); // no crash
        // Checks go off again so later intents are only recorded.
        shadowOf(result.getApplication()).checkActivities(false);

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // "method" is public, but its declaring class is private, hence setAccessible before
        // invoking.
        Method method = bridge.getClass().getMethod("method", String.class);
        method.setAccessible(true); // the WebView calls the private class's @JavascriptInterface method
        method.invoke(bridge, "{\"name\":\"getuserInfo\"}"); // no "function": ignored
        assertNull(shadowOf(result).getNextStartedActivity());
        // Logged out, asking for the user opens LoginActivity and shows the 请先登录 toast.
        method.invoke(bridge, "{\"name\":\"getuserInfo\",\"function\":\"getuserInfo\"}");
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        logIn();
        method.invoke(bridge, "{\"name\":\"getuserInfo\",\"function\":\"getuserInfo\"}");
        idle();
        String js = shadowOf(web).getLastLoadedUrl();
        // Logged in, the page gets a javascript: URL calling getUser with the phone number and the
        // custom key.
        assertTrue(js, js.startsWith("javascript:getUser(") && js.contains(PHONE) && js.contains(MyInfoFragment2.customkey));
        // The client returns true for a link to another host; the next call shows that host gets
        // no user data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"));
        method.invoke(bridge, "{\"name\":\"getuserInfo\",\"function\":\"getuserInfo\"}");
        idle();
        assertEquals("http://other.example/page", shadowOf(web).getLastLoadedUrl()); // no credentials for another host

        method.invoke(bridge, "{\"name\":\"evaluation\",\"function\":\"skiptowb\"}");
        idle();
        // skiptowb opens the vehicle check screen with an empty relationshipId.
        assertEquals("", next(result, ValidateCarActivity.class).getIntent().getStringExtra("relationshipId"));
        method.invoke(bridge, "{\"name\":\"salecar\",\"function\":\"skiptosalecar\"}");
        idle();
        // skiptosalecar opens the sale history screen and closes the result page.
        next(result, CarSaleHistoryActivity.class);
        assertTrue(result.isFinishing());
        // The form on the tab is still filled, so starting again opens a second result directly.
        click(main, R.id.btn_start_estimate);
        EstimateResultActivity second = next(main, EstimateResultActivity.class);
        shadowOf(second).clickMenuItem(R.id.ref_est); // 重新估值 returns to the form
        assertTrue(second.isFinishing());
    }

    /** The 估值 tab's vehicle list adapter also shows and picks rows when no filter header is set. */
    @Test
    public void vehicleRowsWithoutHeader() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        List<SelectItemBean> cars = new ArrayList<>();
        // The two rows differ in name and gearbox; no filter header is set on the adapter.
        cars.add(new SelectItemBean("2015", "k1", 2015, "2017", "1.6L 手动风尚版", 2015, "手动", "1.6"));
        cars.add(new SelectItemBean("2015", "k2", 2015, "2017", "1.6L 自动舒适版", 2015, "自动", "1.6"));
        SelectVehicleAdapter adapter = new SelectVehicleAdapter(cars, R.layout.item_brand);
        final List<Integer> picked = new ArrayList<>();
        // The listener only records the position it is given.
        adapter.setOnItemClickLitener((view, position, car) -> picked.add(position));
        rv.setAdapter(adapter);
        a.setContentView(rv);
        tap(rv, "1.6L 自动舒适版");
        // Tapping the second row reports position 1, so without a header positions match list
        // indexes.
        assertEquals("[1]", picked.toString());
        assertNotNull(find(rv, "1.6L 手动风尚版"));
    }


    // ---- the shared path: the 估值 form filled as a person would ----

    /** Picks 大众 朗逸 1.6L 自动舒适版 (through the filters), 2016-03, 江苏省 苏州市 and the mileage, then starts. */
    static EstimateResultActivity fillFormAndStart(MainActivity main, String miles) throws Exception {
        click(main, R.id.rel_pai_time);
        // Choosing a date before a model only shows a toast asking for the model.
        assertEquals(main.getString(R.string.please_choice_mode), ShadowToast.getTextOfLatestToast());
        click(main, R.id.rel_brand);
        final SelectVehicleActivity pick = next(main, SelectVehicleActivity.class);
        // The hot-brand grid filling shows the brand data has arrived.
        waitUntil(() -> find(pick.findViewById(R.id.gv_brand_hot), "丰田") != null);
        String brands = texts(pick.findViewById(R.id.rv_brand));
        // The brand list must put 本田 and 比亚迪 ahead of 大众.
        assertTrue(brands, brands.indexOf("本田") < brands.indexOf("大众") && brands.indexOf("比亚迪") < brands.indexOf("大众"));
        tap(pick.findViewById(R.id.rv_brand), "大众");
        waitUntil(() -> find(pick.findViewById(R.id.rv_famil), "朗逸") != null);
        assertNotNull(find(pick.findViewById(R.id.rv_famil), "速腾"));
        tap(pick.findViewById(R.id.rv_famil), "朗逸");
        final View vehicles = pick.findViewById(R.id.rv_vehicle);
        waitUntil(() -> find(vehicles, "1.6L 手动风尚版 10.99万") != null);
        // The 自动 filter hides manual versions but keeps automatic ones of other engines.
        tap(vehicles, "自动");
        assertNull(find(vehicles, "1.6L 手动风尚版 10.99万"));
        assertNotNull(find(vehicles, "1.4T 自动豪华版 15.49万"));
        // The 1.6 filter then hides the 1.4T row, so the filters combine.
        tap(vehicles, "1.6");
        assertNull(find(vehicles, "1.4T 自动豪华版 15.49万"));
        tap(vehicles, "1.6L 自动舒适版 12.69万");
        // Picking a version closes the selector and puts name and price on the tab.
        assertTrue(pick.isFinishing());
        assertEquals("朗逸 1.6L 自动舒适版 12.69万", text(main, R.id.tv_mode_name));

        click(main, R.id.rel_pai_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        assertEquals(2015, wheels.get(0).getMinValue()); // saleyear ...
        assertEquals(2019, wheels.get(0).getMaxValue()); // ... to stopyear + 2
        // Wheels are set directly; month 3 must show zero-padded as 2016-03.
        wheels.get(0).setValue(2016);
        wheels.get(1).setValue(3);
        assertTrue(picker.findViewById(android.R.id.button1).performClick());
        idle();
        assertEquals("2016-03", text(main, R.id.tv_time));

        click(main, R.id.rel_pai_area);
        final SelectCityActivity city = next(main, SelectCityActivity.class);
        tap(city.findViewById(R.id.lv_city), "江苏省");
        // The area list sits in a sliding drawer; render() runs the slide so its rows count as
        // shown.
        waitUntil(() -> render(city) && find(city.findViewById(R.id.lv_right_drawer_area), "苏州市") != null);
        tap(city.findViewById(R.id.lv_right_drawer_area), "苏州市");
        assertTrue(city.isFinishing());
        assertEquals("苏州市", text(main, R.id.tv_area));

        click(main, R.id.btn_start_estimate); // no mileage yet
        type(main, R.id.et_mailes, "31");     // above the 30 limit
        click(main, R.id.btn_start_estimate);
        // Neither an empty mileage nor 31 may start the result screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
        type(main, R.id.et_mailes, miles);
        click(main, R.id.btn_start_estimate);
        return next(main, EstimateResultActivity.class);
    }

    // ---- helpers ----

    /** A bottom tab: a radio button of MainActivity's group. */
    static void tab(Activity main, int id) {
        // Clicking the radio button switches tabs; idle() lets the switch run before callers read
        // views.
        main.findViewById(id).performClick();
        idle();
    }

    /** Waits until the screen `from` opened another one, then starts it. */
    static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        // peek leaves the intent queued, so follow() can still take it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    /** Draws some frames of the screen, which runs its animations (the drawer's slide). */
    static boolean render(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Needs a laid-out decor view, since Bitmap.createBitmap throws on a zero width or height.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty frames 20 ms apart give 400 ms of animation time.
        for (int i = 0; i < 20; i++) {
            idleFor(20);
            decor.draw(new Canvas(frame));
        }
        // Always true, so it can sit inside a waitUntil condition joined by &&.
        return true;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page the WebView of the result screen shows, fetched as the WebView would. */
    static String page(EstimateResultActivity a) throws Exception {
        // The test fetches the same URL itself, since the shadow WebView records the load without
        // showing a page.
        String url = shadowOf((WebView) a.findViewById(R.id.webView_result)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read() returns -1 at end of stream; the buffer is never empty, so 0 does
            // not occur.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    static <V> void collect(View v, Class<V> cls, List<V> out) {
        // Parent before children, depth first, so results follow view-tree order, which the
        // indexOf order checks rely on.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /** The shown text view (not an input) with exactly this text under root, after a layout pass. */
    static TextView find(View root, String text) {
        // A short idle lets pending layout and posted work run before the search.
        idleFor(50);
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView t : all)
            if (!(t instanceof EditText) && t.isShown() && t.getText().toString().equals(text)) return t;
        return null;
    }

    static String texts(View root) {
        // Shown texts are joined by newlines so tests can compare where labels appear.
        idleFor(50);
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        StringBuilder b = new StringBuilder();
        for (TextView t : all) if (t.isShown()) b.append(t.getText()).append('\n');
        return b.toString();
    }

    static void tap(View root, String text) {
        tap(root, text, 0);
    }

    /** Taps the nth row or button showing this text, as a finger would: its own listener, else the list's item click. */
    static void tap(View root, String text, int nth) {
        idleFor(50);
        List<TextView> all = new ArrayList<>(), same = new ArrayList<>();
        collect(root, TextView.class, all);
        // nth counts only shown views with exactly this text, in tree order.
        for (TextView v : all) if (v.isShown() && v.getText().toString().equals(text)) same.add(v);
        assertTrue(text + " not shown", same.size() > nth);
        TextView t = same.get(nth);
        // Walks up from the text view; if no ancestor qualifies, nothing is clicked.
        for (View c = t; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A CompoundButton is clicked even with no OnClickListener, since performClick toggles
            // it and fires its change listener.
            if (c.hasOnClickListeners() || c instanceof CompoundButton) {
                c.performClick();
                break;
            }
            // A row inside a ListView-style list has no listener of its own, so the list's item
            // click runs with the row's position and id.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        // Idles so work started by the click runs before the caller checks.
        idle();
    }
}
