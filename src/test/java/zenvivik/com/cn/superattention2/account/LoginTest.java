/*
 * Tests the login screen: a password login reached from the splash screen, switching between the
 * register and login panes, the show-password toggle, local checks that send nothing, server
 * refusals and a lost server, and the 203 reply that leads to the SMS code screen. loginForm opens
 * the login pane with a valid phone and password already typed, so each test changes only the
 * field it exercises. A success saves uid, token and mobile through SPUtils and finishes the login
 * screen when home opens.
 */
package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.Map;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.login.CheckSmsActivity;
import zenvivik.com.cn.superattention2.ui.login.LoginActivity;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.ui.main.SplashActivity;

public class LoginTest extends AccountHost {
    private Activity loginForm() {
        Activity login = launch(LoginActivity.class);
        tap(login, R.id.cbLogin);
        type(login, R.id.etLoginPhone, "13800000001");
        type(login, R.id.etLoginPwd, "pass1234");
        return login;
    }

    @Test
    public void passwordLoginFromTheLauncherOpensHomeAndSavesTheAccount() throws Exception {
        launch(SplashActivity.class);
        // 1500 ms lets the splash delay run out; SplashTest shows that nothing has started at 1400
        // ms.
        idle(1500);
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);
        tap(login, R.id.cbLogin);
        type(login, R.id.etLoginPhone, "13800000001");
        type(login, R.id.etLoginPwd, "pass1234");
        answer("{\"code\":200,\"msg\":\"ok\",\"uid\":10001,\"token\":\"5e1d\"}");
        tap(login, R.id.btnLogin);
        // While the login call is pending, the button is disabled and shows a busy label.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("登录中...", text(login, R.id.btnLogin));

        Map<String, String> form = request("login");
        assertEquals("13800000001", form.get("phone"));
        assertEquals("pass1234", form.get("pass"));
        // The timestamp must be 13 digits, the length of a current epoch time in milliseconds.
        assertTrue(form.get("timestamp").matches("\\d{13}"));
        waitForStart(MainAct.class);
        assertTrue(login.isFinishing());
        assertTrue(follow() instanceof MainAct);
        assertEquals("10001", SPUtils.getInstance().getString("uid"));
        assertEquals("5e1d", SPUtils.getInstance().getString("token"));
        assertEquals("13800000001", SPUtils.getInstance().getString("mobile"));
    }

    @Test
    public void formsSwitchAndTheEyeShowsThePassword() {
        Activity login = launch(LoginActivity.class);
        // Without a saved token the screen opens on the register pane; the end of this test shows
        // that a saved token opens the login pane instead.
        assertTrue(shown(login, R.id.vgRegisterContainer));
        assertFalse(shown(login, R.id.vgLoginContainer));
        tap(login, R.id.cbLogin);
        assertTrue(shown(login, R.id.vgLoginContainer));
        assertFalse(shown(login, R.id.vgRegisterContainer));

        EditText pwd = login.findViewById(R.id.etLoginPwd);
        // Masking with TYPE_TEXT_VARIATION_PASSWORD isolates the password variation bits, so the
        // check ignores the text class; 0 after the eye tap means the text is shown plainly.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tap(login, R.id.btnEye);
        assertEquals(0, pwd.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The eye button is activated while the password is visible, and a second tap masks the
        // text again.
        assertTrue(login.findViewById(R.id.btnEye).isActivated());
        tap(login, R.id.btnEye);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);

        tap(login, R.id.cbRegister);
        assertTrue(shown(login, R.id.vgRegisterContainer));
        assertFalse(shown(login, R.id.vgLoginContainer));

        // Saving a token before a second launch makes the screen start on the login pane.
        SPUtils.getInstance().put("token", "5e1d");
        Activity again = launch(LoginActivity.class);
        assertTrue(shown(again, R.id.vgLoginContainer));
    }

    @Test
    public void localChecksShowTheirMessageAndSendNothing() {
        Activity login = loginForm();
        // Ten digits, one short of the eleven used elsewhere, fails the phone check.
        type(login, R.id.etLoginPhone, "1380000000");
        tap(login, R.id.btnLogin);
        assertEquals("手机号码输入不正确，请重新输入", info(login));
        dismissInfo(login);

        type(login, R.id.etLoginPhone, "13800000001");
        // Three characters is below the 4 to 16 range that the message names.
        type(login, R.id.etLoginPwd, "abc");
        tap(login, R.id.btnLogin);
        assertEquals("请输入4-16位有效密码", info(login));
        // Neither failed check made a request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusalShowsTheServersMessageAndNoReplyAsksToRetry() throws Exception {
        Activity login = loginForm();
        answer("{\"code\":400,\"msg\":\"手机号码或密码错误\"}");
        tap(login, R.id.btnLogin);
        request("login");
        waitForInfo(login, "手机号码或密码错误");
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        // viewCover is not left showing after a refusal.
        assertFalse(shown(login, R.id.viewCover));
        dismissInfo(login);

        server.shutdown();
        tap(login, R.id.btnLogin);
        waitForInfo(login, RETRY);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        // Neither the refusal nor the lost server started any activity.
        assertNull(started());
    }

    @Test
    public void code203SendsAnSmsCodeAndOpensTheCodeScreen() throws Exception {
        Activity login = loginForm();
        answer("{\"code\":203,\"msg\":\"新设备\"}");
        // After a 203 the screen sends an SMS code to the typed phone; here the send is refused
        // with code 0, so its msg is shown and no code screen starts.
        answer("{\"code\":0,\"msg\":\"发送过于频繁\"}");
        tap(login, R.id.btnLogin);
        request("login");
        assertEquals("13800000001", request("sendSms").get("phone"));
        waitForInfo(login, "发送过于频繁");
        assertNull(started());
        dismissInfo(login);

        answer("{\"code\":203,\"msg\":\"新设备\"}");
        answer("{\"code\":1,\"msg\":\"已发送\"}");
        tap(login, R.id.btnLogin);
        waitForStart(CheckSmsActivity.class);
        // The login button is enabled again by the time the code screen starts.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        Activity sms = follow();
        // The code screen masks the middle four digits of 13800000001, keeping the first three and
        // the last four.
        assertEquals("已向138****0001发送短信验证码", text(sms, R.id.tvSmsInfo));
    }
}
