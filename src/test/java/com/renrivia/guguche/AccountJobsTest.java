package com.renrivia.guguche;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.JourneyService;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.location.LocationManager;
import com.renrivia.guguche.activity.*;
import com.renrivia.guguche.bean.Estimate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import server.app.AppServer;

import static com.renrivia.guguche.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, password and SMS login, forgotten / changed password, change phone, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final String NEW_PHONE = "13900139000", CODE_ERR = "验证码错误或已过期";
    /**
     * Set by start() and used by every later tab and screen helper.
     */
    MainActivity main;

    // ---- register ----
    @Test
    public void registerThenQuickLoginAsTheNewUser() throws Exception {
        LoginActivity login = start();
        shadowOf(login).clickMenuItem(R.id.register_now);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.phone_et, NEW_PHONE);
        type(reg, R.id.recode_et, sms(reg, NEW_PHONE));
        click(reg, R.id.next_step_btn);
        // The button turns to 完成 once the server has accepted the phone and code, which opens the
        // name and password step.
        waitUntil(() -> "完成".equals(((TextView) reg.findViewById(R.id.next_step_btn)).getText().toString()));
        type(reg, R.id.account_et, "李四");
        // The second radio button is the title later shown as 女士.
        tap(reg, R.id.radiobutton2);
        type(reg, R.id.input_passwod_et, "abc123");
        type(reg, R.id.input_passwod_again_et, "abc123");
        click(reg, R.id.next_step_btn);
        waitFinished(reg);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // The login screen stays open under the finished register screen, so the new account logs
        // in from it by SMS code.
        quickLogin(login, NEW_PHONE);
        myTab();
        waitUntil(() -> shownText(main).contains("李四"));
        MyAccountInfoActivity info = openAccount();
        assertTrue(shownText(info).contains("女士"));
    }

    @Test
    public void registerRefusesEmptyFieldsWrongCodeMismatchAndATakenPhone() throws Exception {
        LoginActivity login = start();
        shadowOf(login).clickMenuItem(R.id.register_now);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        click(reg, R.id.next_step_btn);
        // Checked on the client before any request, so the toast is there at once with no waiting.
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.phone_et, PHONE);
        String code = sms(reg, PHONE);
        // A wrong code is refused by the server, which is why this step waits for its toast.
        type(reg, R.id.recode_et, wrong(code));
        click(reg, R.id.next_step_btn);
        waitToast(CODE_ERR);
        type(reg, R.id.recode_et, code);
        click(reg, R.id.next_step_btn);
        waitUntil(() -> "完成".equals(((TextView) reg.findViewById(R.id.next_step_btn)).getText().toString()));
        type(reg, R.id.account_et, "张三");
        type(reg, R.id.input_passwod_et, "abc123");
        type(reg, R.id.input_passwod_again_et, "abc124");
        click(reg, R.id.next_step_btn);
        // Mismatched passwords are caught locally, before the taken phone can be reported.
        assertEquals("两次输入的密码必须相同", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.input_passwod_again_et, "abc123");
        click(reg, R.id.next_step_btn);
        waitToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }

    // ---- password login ----
    @Test
    public void passwordLoginFillsMyTabAndSyncsValuationsAndJourneys() throws Exception {
        LoginActivity login = start();
        // The trip is recorded while logged out, so it can reach the server only through the
        // login's journey sync.
        recordTrip();
        Estimate e = new Estimate();
        e.setSelectedName("大众朗逸 1.6L 自动舒适版");
        e.setVehiclekey("V1101");
        e.setReg_date("2016-05");
        e.setMiles(3);
        // A valuation saved in the local LitePal table while logged out.
        assertTrue(e.save());
        passwordLogin(login, PHONE, PASSWORD);
        // The local table empties once the login has uploaded its rows, after which the server's
        // user holds the valuation under logs.
        waitUntil(() -> DataSupport.findAll(Estimate.class).isEmpty());
        assertEquals("大众朗逸 1.6L 自动舒适版", ((List<JSONObject>) user(PHONE).get("logs")).get(0).getString("vehiclename"));
        List<JSONObject> journeys = (List<JSONObject>) serverField("journeys");
        waitUntil(() -> !journeys.isEmpty());
        assertEquals("1", journeys.get(0).getString("memberid"));
        assertTrue(journeys.get(0).getString("data").contains("riskScore"));
        myTab();
        // The tab refreshes after the login answers, so it waits for 60 to appear before checking
        // the user name.
        waitUntil(() -> shownText(main).contains("60"));
        assertTrue(shownText(main).contains("演示用户"));
    }

    @Test
    public void passwordLoginRefusesEmptyFieldsWrongPasswordAndUnknownPhone() throws Exception {
        LoginActivity login = start();
        click(login, R.id.commit_btn);
        // Empty account and empty password are each refused locally, before any request.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_account_et, PHONE);
        click(login, R.id.commit_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_pwd_et, "654321");
        click(login, R.id.commit_btn);
        // A wrong password gets 密码错误 from the server; the unknown NEW_PHONE below gets 该手机号未注册
        // while the password field still holds 654321.
        waitToast("密码错误");
        type(login, R.id.user_account_et, NEW_PHONE);
        click(login, R.id.commit_btn);
        waitToast("该手机号未注册");
        assertFalse(login.isFinishing());
        myTab();
        // After the refused logins the tab still shows no logged-in user.
        assertFalse(shownText(main).contains("演示用户"));
    }

    // ---- SMS login ----
    @Test
    public void smsQuickLoginRefusesWrongCodeThenLogsIn() throws Exception {
        LoginActivity login = start();
        // Switches to SMS login, where the password field takes the code.
        click(login, R.id.phone_login_tv);
        type(login, R.id.user_account_et, PHONE);
        click(login, R.id.commit_btn);
        assertEquals("请输验证码", ShadowToast.getTextOfLatestToast());
        String code = sms(login, PHONE);
        type(login, R.id.user_pwd_et, wrong(code));
        click(login, R.id.commit_btn);
        waitToast(CODE_ERR);
        assertFalse(login.isFinishing());
        type(login, R.id.user_pwd_et, code);
        click(login, R.id.commit_btn);
        waitFinished(login);
        myTab();
        waitUntil(() -> shownText(main).contains("60"));
        assertTrue(shownText(main).contains("演示用户"));
    }

    // ---- forgotten password ----
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = start();
        // With a wrong code and mismatched passwords, the mismatch is the first toast.
        ForgetPwdActivity f = forget(login, true, "newpw1", "newpw2");
        assertEquals("两次输入的密码必须相同", ShadowToast.getTextOfLatestToast());
        // The code field now holds the second new password; once the two match the request is sent
        // and the server refuses the wrong code from the first step.
        type(f, R.id.sms_code_et, "newpw1");
        click(f, R.id.next_step_btn);
        waitToast(CODE_ERR);
        assertFalse(f.isFinishing());
        // A second pass from the login screen, this time with the right code and matching
        // passwords.
        f = forget(login, false, "newpw1", "newpw1");
        waitFinished(f);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_account_et, PHONE);
        type(login, R.id.user_pwd_et, PASSWORD);
        click(login, R.id.commit_btn);
        // The old password no longer logs in.
        waitToast("密码错误");
        passwordLogin(login, PHONE, "newpw1");
    }

    // ---- changed password ----
    @Test
    public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
        passwordLogin(start(), PHONE, PASSWORD);
        SettingActivity set = openSettings();
        click(set, R.id.modify_password_rl);
        ModifyPasswordActivity m = follow(set, ModifyPasswordActivity.class);
        clickText(m, "保存");
        // An empty old password is refused before the new ones are compared.
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(m, R.id.pwd_et, "111111");
        type(m, R.id.new_pwd1_et, "654321");
        type(m, R.id.new_pwd2_et, "654322");
        clickText(m, "保存");
        assertEquals("请输入相同新密码", ShadowToast.getTextOfLatestToast());
        type(m, R.id.new_pwd2_et, "654321");
        clickText(m, "保存");
        // The new passwords now match, so the server checks the old one and refuses 111111.
        waitToast("密码错误");
        type(m, R.id.pwd_et, PASSWORD);
        clickText(m, "保存");
        waitFinished(m);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging out closes settings and reopens login from the tab.
        LoginActivity login = logOutAndOpenLogin(set);
        type(login, R.id.user_account_et, PHONE);
        type(login, R.id.user_pwd_et, PASSWORD);
        click(login, R.id.commit_btn);
        waitToast("密码错误");
        passwordLogin(login, PHONE, "654321");
    }

    /** A login elsewhere takes the key: the next per-user call answers 503 and the app asks to log in again. */
    @Test
    public void keyTakenByAnotherDeviceAsksToLogInAgain() throws Exception {
        passwordLogin(start(), PHONE, PASSWORD);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("guguche.api") + "/app/getCustomcode").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(("cellphone=" + PHONE).getBytes("UTF-8")); }
        assertEquals(200, c.getResponseCode());
        // Clears earlier dialogs so the latest one must come from the refreshed tab.
        ShadowDialog.reset();
        myTab();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // android.R.id.message and button1 are the message and positive button of a standard
        // AlertDialog.
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("其他设备登录"));
        assertTrue(d.findViewById(android.R.id.button1).performClick());
        idle();
        // The positive button starts LoginActivity from the main screen, and the tab no longer
        // shows the user.
        LoginActivity login = follow(main, LoginActivity.class);
        myTab();
        assertFalse(shownText(main).contains("演示用户"));
        passwordLogin(login, PHONE, PASSWORD);
        myTab();
        waitUntil(() -> shownText(main).contains("60"));
    }

    // ---- change phone ----
    @Test
    public void changedPhoneIsTheNextLoginAccount() throws Exception {
        passwordLogin(start(), PHONE, PASSWORD);
        SettingActivity set = openSettings();
        click(set, R.id.change_phone_rl);
        ChangePhoneActivity ch = follow(set, ChangePhoneActivity.class);
        // A code for the current phone unlocks the second step.
        String code = sms(ch, PHONE);
        type(ch, R.id.msg_code_et, wrong(code));
        click(ch, R.id.next_step_btn);
        waitToast(CODE_ERR);
        type(ch, R.id.msg_code_et, code);
        click(ch, R.id.next_step_btn);
        waitUntil(() -> "完成".equals(((TextView) ch.findViewById(R.id.next_step_btn)).getText().toString()));
        // The same screen then takes the new phone and that phone's code.
        type(ch, R.id.phone_et, NEW_PHONE);
        type(ch, R.id.msg_code_et, sms(ch, NEW_PHONE));
        click(ch, R.id.next_step_btn);
        waitFinished(ch);
        assertEquals("手机号已更换", ShadowToast.getTextOfLatestToast());
        LoginActivity login = logOutAndOpenLogin(set);
        type(login, R.id.user_account_et, PHONE);
        type(login, R.id.user_pwd_et, PASSWORD);
        click(login, R.id.commit_btn);
        // After the change the old number is unknown to the server, and the new one logs in with
        // the same password.
        waitToast("该手机号未注册");
        passwordLogin(login, NEW_PHONE, PASSWORD);
    }

    // ---- edit profile ----
    @Test
    public void editedProfileIsShownAgainAfterTheNextLogin() throws Exception {
        passwordLogin(start(), PHONE, PASSWORD);
        MyAccountInfoActivity info = openAccount();
        clickText(info, "修改资料");
        ModifyPersonalInfoActivity m = follow(info, ModifyPersonalInfoActivity.class);
        type(m, R.id.user_name_et, "王五");
        tap(m, R.id.radiobutton2);
        // The birthday row opens an AlertDialog whose NumberPickers are set below.
        click(m, R.id.user_birthday_rl);
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] ymd = {1990, 5, 20};
        int i = 0;
        // Pickers are met in tree order and set to year, month and day in turn; 1990, 5, 20 is
        // later shown as 1990-05-20.
        for (View v : views(picker.getWindow().getDecorView())) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(ymd[i++]);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(m, R.id.user_province_city_rl);
        // The click does not start the city screen at once, so this waits until its start is
        // recorded.
        waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
        SelectCityActivity city = follow(m, SelectCityActivity.class);
        ListView provinces = (ListView) city.findViewById(R.id.lv_city);
        assertEquals(5, provinces.getAdapter().getCount());
        clickRow(provinces, "江苏省");
        ListView cities = (ListView) city.findViewById(R.id.lv_right_drawer_area);
        waitUntil(() -> cities.getAdapter() != null);
        assertEquals(2, cities.getAdapter().getCount());
        // Position 1 is the second city; choosing it closes the picker and writes province and
        // city into the form.
        cities.performItemClick(null, 1, 1);
        idle();
        assertTrue(city.isFinishing());
        assertEquals("江苏省苏州市", ((TextView) m.findViewById(R.id.user_province_city_et)).getText().toString());
        clickText(m, "保存");
        waitFinished(m);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Logging out and in again, so the account screen shows what the server kept rather than
        // what the form left behind.
        LoginActivity login = logOutAndOpenLogin(openSettings());
        passwordLogin(login, PHONE, PASSWORD);
        String shown = shownText(openAccount());
        for (String s : new String[]{"王五", "女士", "1990-05-20", "江苏省苏州市"}) assertTrue(s, shown.contains(s));
    }

    // ---- steps ----

    /** A drive before the login: the journey services the launch started, GPS fixes as AMap gives them, parked 11 min. */
    void recordTrip() throws Exception {
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: no SDK state left from earlier tests
        // The driving flag is static as well and would otherwise carry a journey over from an
        // earlier test.
        JourneyManager.isInDriving = false;
        // The launch asked for both services; started-service intents are skipped until each one's
        // own is found, then that service is created and started.
        for (Class<? extends Service> c : java.util.Arrays.asList(HandleJourneyService.class, JourneyService.class)) {
            Intent next;
            do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!next.getComponent().getClassName().equals(c.getName()));
            Robolectric.buildService(c, next).create().startCommand(0, 1);
        }
        double lng = 121.4737;
        // Fix times start an hour back and step one second, so the 224 fixes span 224 s.
        long time = System.currentTimeMillis() - 3600000;
        for (int i = 0; i < 224; i++) {
            // 220 fixes at 15 m/s, then four standing ones that mark the car as parked.
            float speed = i < 220 ? 15 : 0;
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(31.2304);
            // 95200 is about the metres in one degree of longitude at this latitude (111320 × cos
            // 31.23°), so each moving fix is 15 m east of the last.
            fix.setLongitude(lng += speed / 95200.0);
            fix.setSpeed(speed);
            fix.setBearing(90);
            fix.setAccuracy(5);
            fix.setSatellites(9);
            fix.setTime(time += 1000);
            LocationManager.getInstance().onLocationChanged(fix);
        }
        idleFor(11 * 60000);
        waitUntil(() -> telematics.uploads().size() == 1);
    }

    /** Fresh server, the app launched, 我的 tab, its login row followed to LoginActivity. */
    LoginActivity start() throws Exception {
        startServer();
        main = launch();
        myTab();
        click(main, R.id.login_ll);
        return follow(main, LoginActivity.class);
    }

    /** Shows 我的 again (hidden and shown, so it reloads). */
    void myTab() {
        tap(main, R.id.home_page_btn);
        tap(main, R.id.my_info_btn);
    }

    /** A tap on a radio button (which has no click listener of its own). */
    static void tap(Activity a, int id) {
        // idle runs what the click posted to the main looper before the test goes on.
        a.findViewById(id).performClick();
        idle();
    }

    MyAccountInfoActivity openAccount() {
        myTab();
        click(main, R.id.user_head_image);
        return follow(main, MyAccountInfoActivity.class);
    }

    SettingActivity openSettings() {
        myTab();
        click(main, R.id.setting_image);
        return follow(main, SettingActivity.class);
    }

    LoginActivity logOutAndOpenLogin(SettingActivity set) {
        // The exit row logs out and finishes the settings screen.
        click(set, R.id.exit_rl);
        assertTrue(set.isFinishing());
        myTab();
        click(main, R.id.login_ll);
        return follow(main, LoginActivity.class);
    }

    void passwordLogin(LoginActivity login, String phone, String pwd) throws Exception {
        type(login, R.id.user_account_et, phone);
        type(login, R.id.user_pwd_et, pwd);
        click(login, R.id.commit_btn);
        // A login is done when the login screen finishes; a refused one never finishes it, so the
        // wait fails.
        waitFinished(login);
    }

    void quickLogin(LoginActivity login, String phone) throws Exception {
        click(login, R.id.phone_login_tv);
        type(login, R.id.user_account_et, phone);
        // sms is called first so the code typed is the one just sent.
        type(login, R.id.user_pwd_et, sms(login, phone));
        click(login, R.id.commit_btn);
        waitFinished(login);
    }

    /** From LoginActivity's 忘记密码: phone, SMS code (or a wrong one), then the two new passwords. */
    ForgetPwdActivity forget(LoginActivity login, boolean wrongCode, String pwd1, String pwd2) throws Exception {
        // The same two fields serve both steps: phone and code first, then the two new passwords.
        click(login, R.id.pwd_forget_tv);
        ForgetPwdActivity f = follow(login, ForgetPwdActivity.class);
        type(f, R.id.phone_et, PHONE);
        String code = sms(f, PHONE);
        type(f, R.id.sms_code_et, wrongCode ? wrong(code) : code);
        click(f, R.id.next_step_btn);
        type(f, R.id.phone_et, pwd1);
        type(f, R.id.sms_code_et, pwd2);
        click(f, R.id.next_step_btn);
        return f;
    }

    /** Taps 获取验证码 and reads the code the server sent to the phone. */
    static String sms(Activity a, final String phone) throws Exception {
        // Resets toasts so an earlier 验证码已发送 cannot satisfy the wait.
        ShadowToast.reset();
        click(a, R.id.get_sms_btn);
        waitToast("验证码已发送");
        return AppServer.lastSmsCode(phone);
    }

    static String wrong(String code) {
        // Keeps the first five characters and raises the sixth digit by one, wrapping 9 to 0:
        // 482913 becomes 482914 and 482919 becomes 482910; the code needs at least six characters
        // with a digit sixth.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    static void waitToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset after a match so the next wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    static void waitFinished(final Activity a) throws Exception {
        waitUntil(a::isFinishing);
    }

    static void clickText(Activity a, String text) {
        // Searches the window depth-first and clicks the first shown TextView with exactly that
        // text; hidden views with the same text are passed over.
        for (View v : views(a.getWindow().getDecorView()))
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                assertTrue(v.performClick());
                idle();
                return;
            }
        fail("no " + text);
    }

    static void clickRow(ListView list, String text) {
        // A ListView creates its row views only in layout, so it is measured and laid out at 1080
        // × 1920 before its rows are searched, and the click goes to the matching text's parent,
        // the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (View v : views(list))
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                ((View) v.getParent()).performClick();
                idle();
                return;
            }
        fail("no row " + text);
    }

    /**
     * Pre-order list of the view and all its descendants, the root first.
     */
    static List<View> views(View v) {
        List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @SuppressWarnings("unchecked")
    static JSONObject user(String phone) throws Exception {
        return ((Map<String, JSONObject>) serverField("users")).get(phone);
    }

    static Object serverField(String name) throws Exception {
        Field f = AppServer.class.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) works only because the named field is static.
        return f.get(null);
    }
}
