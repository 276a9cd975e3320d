/*
 * Three Robolectric tests drive the home tab's inspection booking, insurance query and violation
 * query against the local AppServer that startServer brings up. Each one launches MainActivity,
 * taps a home tile and fills the form through ReportJobsTest's helpers, which wait on the running
 * looper: next for the screen opened, toast for a message, tap for shown text. Every form is tried
 * with bad input first, so each check's message is seen, and then sent valid. The booking test
 * reads the server's static inspections list by reflection. The query tests fetch the page that
 * the result WebView loaded.
 */
package com.renrivia.guguche;

import android.content.DialogInterface;

import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.activity.QueryEndorsementActivity;
import com.renrivia.guguche.activity.QueryInsuranceActivity;
import com.renrivia.guguche.activity.SelectCityActivity;
import com.renrivia.guguche.activity.SelectVehicleActivity;
import com.renrivia.guguche.activity.VehicleDetectionActivity;
import com.renrivia.guguche.activity.VehicleDetectionActivity2;
import com.renrivia.guguche.activity.VehicleDetectionFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import server.app.AppServer;

import static com.renrivia.guguche.AppHarness.*;
import static com.renrivia.guguche.ReportJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Inspection booking, insurance query and violation query, started from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {

    /** Inspection booking: the form needs every field and an 11-digit phone; the server keeps the lead. */
    @Test
    public void inspectionBookingSendsTheLeadAndEndsOnTheFinishScreen() throws Exception {
        startServer();
        MainActivity main = launch();
        click(main, R.id.vehicle_detection_ll);
        VehicleDetectionActivity intro = next(main, VehicleDetectionActivity.class);
        click(intro, R.id.order_now_btn);
        final VehicleDetectionActivity2 form = next(intro, VehicleDetectionActivity2.class);
        type(form, R.id.contacts_et, "张三");
        type(form, R.id.contacts_phone_et, "1380013800");
        // Only the contact and a 10-digit phone are filled, so confirm must raise no dialog;
        // getLatestDialog is null only because no dialog has appeared yet in this test.
        click(form, R.id.confirm_btn); // no city or model yet: nothing is sent
        assertNull(ShadowDialog.getLatestDialog());

        click(form, R.id.location_ll);
        SelectCityActivity city = next(form, SelectCityActivity.class);
        tap(city.findViewById(R.id.lv_city), "上海市");
        // The form shows the chosen city only after the picker closes, so the next step waits for
        // it to finish.
        until(city::isFinishing);
        click(form, R.id.vehicle_model_ll);
        SelectVehicleActivity pick = next(form, SelectVehicleActivity.class);
        tap(pick.findViewById(R.id.rv_brand), "大众");
        tap(pick.findViewById(R.id.rv_famil), "朗逸");
        // The three taps go to the same list in order: gearbox, then displacement, then the model
        // line; tap waits for each text to show before clicking.
        for (String t : new String[]{"自动", "1.6", "1.6L 自动舒适版 12.69万"}) tap(pick.findViewById(R.id.rv_vehicle), t);
        assertTrue(shownText(form), shownText(form).contains("上海市") && shownText(form).contains("朗逸 1.6L 自动舒适版 12.69万"));

        // City and model are now set, so the 10-digit phone is the only check left to fail.
        click(form, R.id.confirm_btn); // 10 digits
        toast("请输入正确的手机号码");
        type(form, R.id.contacts_phone_et, "13800138001");
        click(form, R.id.confirm_btn);
        press(dialog("我们已经收到您的信息"), DialogInterface.BUTTON_POSITIVE);
        next(form, VehicleDetectionFinishActivity.class);
        Field f = AppServer.class.getDeclaredField("inspections");
        f.setAccessible(true);
        // replaceAll cuts from ,"createtime to the end of the string, closing brackets included,
        // so the expected text stops after vehiclekey and holds for any creation time.
        assertEquals("[{\"contacts\":\"张三\",\"phone\":\"13800138001\",\"provincename\":\"上海市\",\"cityname\":\"上海市\",\"vehiclekey\":\"V1101\"",
                ((List<?>) f.get(null)).toString().replaceAll(",\"createtime.*", ""));
    }

    /** Insurance query: form checks (empty, bad ID card), login first, then the query and its result page with the policy's claims. */
    @Test
    public void insuranceQueryChecksTheFormAndShowsThePolicy() throws Exception {
        startServer();
        MainActivity main = launch();
        click(main, R.id.query_baoxian_ll);
        QueryInsuranceActivity form = next(main, QueryInsuranceActivity.class);
        // Nothing is chosen yet, so the first check to fail is the insurance type.
        click(form, R.id.btn_start_query);
        toast("请选择保险类型");
        insure(form, VIN, "PDAA20170099", "110105194912310021"); // wrong check digit
        toast("身份证无效，不是合法的身份证号码");
        type(form, R.id.et_idcard, ID_CARD);
        click(form, R.id.btn_start_query);
        // The form is now valid, and only then is the login checked: the toast and LoginActivity
        // come after form validation.
        toast("请先登录");
        next(form, LoginActivity.class);

        // The same form instance stays open, so pressing query again reuses every field filled
        // above.
        logIn();
        click(form, R.id.btn_start_query);
        EstimateResultActivity result = next(form, EstimateResultActivity.class);
        assertTrue(shownText(result).contains("保险详情"));
        String page = page(result);
        assertTrue(page, page.contains("平安保险") && page.contains("PDAA20170099") && page.contains("商业险") && page.contains("出险次数：2"));

        // Only the policy number changes; type, insurer, VIN and ID card stay from the last query.
        type(form, R.id.et_baodanhao, "PDAA20170100"); // a policy with no record: no claims
        click(form, R.id.btn_start_query);
        page = page(next(form, EstimateResultActivity.class));
        assertTrue(page, page.contains("PDAA20170100") && page.contains("出险次数：0"));
    }

    /** Violation query: the prefix is required, the VIN must have 17 characters; the result page shows the car's violations on record. */
    @Test
    public void violationQueryChecksTheFormAndShowsThePlate() throws Exception {
        startServer();
        MainActivity main = launch();
        // The user logs in before opening the form, so this flow has no login step.
        logIn();
        click(main, R.id.query_weizhang_ll);
        QueryEndorsementActivity form = next(main, QueryEndorsementActivity.class);
        click(form, R.id.btn_start_query);
        toast("请选择车牌前缀");
        // A 16-character VIN, one short, fails after the plate prefix is chosen.
        endorse(form, "B66666", VIN.substring(0, 16));
        toast("请输入正确的车架号");
        type(form, R.id.et_chejiahao, VIN);
        click(form, R.id.btn_start_query);
        EstimateResultActivity result = next(form, EstimateResultActivity.class);
        assertTrue(shownText(result).contains("违章详情"));
        String page = page(result);
        assertTrue(page, page.contains("车牌：京B66666") && page.contains("城市：北京市") && page.contains("违章：2次")
                && page.contains("罚款：300元") && page.contains("扣分：3") && page.contains("最近违章：2017-05-08"));

        // The prefix, city and engine number EB66666 stay from the first query.
        type(form, R.id.et_car_number, "B12345"); // a car with no record: no violations
        type(form, R.id.et_chejiahao, VIN2);
        click(form, R.id.btn_start_query);
        page = page(next(form, EstimateResultActivity.class));
        assertTrue(page, page.contains("车牌：京B12345") && page.contains("违章：0次") && !page.contains("京B66666"));
    }
}
