/*
 * Tests the register pane of the login screen, which is the pane shown on launch, so no pane
 * switch is needed. The tests cover the get-code button's 60-second countdown and a serial-number
 * refusal from the server. They also cover the phone check, send failures, and the order in which
 * register validates its four fields. Time is advanced with idle, which steps the countdown one
 * second at a time.
 */
package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.Map;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.login.LoginActivity;
import zenvivik.com.cn.superattention2.ui.main.SplashActivity;

public class RegisterTest extends AccountHost {
    /**
     * Shown both for an HTTP 500 and when no server answers.
     */
    private static final String SEND_FAILED = "验证码发送失败，请重试";

    @Test
    public void getCodeCountsDownAndTheLicenceRefusalIsShown() throws Exception {
        launch(SplashActivity.class);
        idle(1500);
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.etRegisterPhone, "13900000002");
        answer("{\"code\":1,\"msg\":\"已发送\"}");
        tap(login, R.id.btnGetSms);
        assertEquals("13900000002", request("sendSms").get("phone"));
        assertFalse(login.findViewById(R.id.btnGetSms).isEnabled());
        assertEquals("正在发送（60S）", text(login, R.id.btnGetSms));
        // Each idle second lowers the label by one: 60 becomes 59, after 58 more seconds it reads
        // 1S, and one more second restores the resend label and re-enables the button, 60 seconds
        // in all.
        idle(1000);
        assertEquals("正在发送（59S）", text(login, R.id.btnGetSms));
        idle(58000);
        assertEquals("正在发送（1S）", text(login, R.id.btnGetSms));
        idle(1000);
        assertEquals("重新发送", text(login, R.id.btnGetSms));
        assertTrue(login.findViewById(R.id.btnGetSms).isEnabled());

        type(login, R.id.etSerialNum, "SN-0001");
        type(login, R.id.etRegisterPwd, "pass1234");
        type(login, R.id.etSms, "123456");
        answer("{\"code\":403,\"msg\":\"产品序列号校验未通过，无法注册\"}");
        tap(login, R.id.btnRegister);
        // The register form posts the serial as key along with phone, pass and code.
        Map<String, String> form = request("reg");
        assertEquals("SN-0001", form.get("key"));
        assertEquals("13900000002", form.get("phone"));
        assertEquals("pass1234", form.get("pass"));
        assertEquals("123456", form.get("code"));
        waitForInfo(login, "产品序列号校验未通过，无法注册");
        assertFalse(shown(login, R.id.viewCover));
        assertNull(started());
        // uid stays empty, which is SPUtils' getString default for a key never saved, so a refused
        // registration stores no account.
        assertEquals("", SPUtils.getInstance().getString("uid"));
    }

    @Test
    public void getCodeChecksThePhoneAndStopsTheCountdownWhenSendingFails() throws Exception {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.etRegisterPhone, "139000000");
        tap(login, R.id.btnGetSms);
        assertEquals("手机号码不正确，请重新填写", info(login));
        assertEquals(0, server.getRequestCount());
        dismissInfo(login);

        type(login, R.id.etRegisterPhone, "13900000002");
        // An HTTP 500 ends the countdown at once, leaving the resend label and an enabled button.
        answerStatus(500);
        tap(login, R.id.btnGetSms);
        waitForInfo(login, SEND_FAILED);
        assertEquals("重新发送", text(login, R.id.btnGetSms));
        assertTrue(login.findViewById(R.id.btnGetSms).isEnabled());
        dismissInfo(login);

        // A code-0 reply shows the server's msg, but the button stays disabled because the
        // countdown keeps running; idling 61 s lets it finish before the next tap.
        answer("{\"code\":0,\"msg\":\"发送过于频繁\"}");
        tap(login, R.id.btnGetSms);
        waitForInfo(login, "发送过于频繁");
        assertFalse(login.findViewById(R.id.btnGetSms).isEnabled());
        dismissInfo(login);
        idle(61000);

        server.shutdown();
        tap(login, R.id.btnGetSms);
        waitForInfo(login, SEND_FAILED);
        assertTrue(login.findViewById(R.id.btnGetSms).isEnabled());
    }

    @Test
    public void registerChecksItsFieldsInOrder() throws Exception {
        Activity login = launch(LoginActivity.class);
        // Each row pairs the value to type into the previous field with the message the next tap
        // must show, so filling the fields one at a time moves the failure forward; the first
        // row's value is never typed because the serial starts empty.
        String[][] steps = {
                {"", "产品序列号不能为空"},
                {"SN-0001", "手机号码输入不正确，请重新输入"},
                {"13900000002", "请输入4-16位有效密码"},
                {"pass1234", "请输入有效验证码"},
        };
        int[] fields = {R.id.etSerialNum, R.id.etRegisterPhone, R.id.etRegisterPwd, R.id.etSms};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) {
                type(login, fields[i - 1], steps[i][0]);
            }
            tap(login, R.id.btnRegister);
            assertEquals(steps[i][1], info(login));
        }
        assertEquals(0, server.getRequestCount());

        // Four digits passes the code check, so this tap reaches the network, which is down.
        type(login, R.id.etSms, "1234");
        server.shutdown();
        tap(login, R.id.btnRegister);
        waitForInfo(login, RETRY);
        assertFalse(shown(login, R.id.viewCover));
    }
}
