/*
 * Drives the SMS-code screen reached when a password login is answered with code 203. The tests
 * check a right code, a server refusal, a local format check and an unreachable server. Each test
 * first goes through the login form in codeScreen, which queues the replies for the login call and
 * the code-sending call so that the code screen opens with the phone number carried over. The
 * login activity is kept in a field so the success test can assert that both screens finish once
 * home opens.
 */
package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.Map;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.login.CheckSmsActivity;
import zenvivik.com.cn.superattention2.ui.login.LoginActivity;
import zenvivik.com.cn.superattention2.ui.main.MainAct;

public class CheckSmsTest extends AccountHost {
    /**
     * Set by codeScreen so a test can check that a successful code login also finishes the login
     * screen underneath.
     */
    private Activity login;

    /** Signs in from the login form as the server asks for an SMS code (203). */
    private Activity codeScreen() throws Exception {
        login = launch(LoginActivity.class);
        tap(login, R.id.cbLogin);
        type(login, R.id.etLoginPhone, "13800000001");
        type(login, R.id.etLoginPwd, "pass1234");
        // Replies are queued before the tap, in the order the screen makes its calls: login first,
        // then the SMS send that the 203 triggers.
        answer("{\"code\":203,\"msg\":\"新设备\"}");
        answer("{\"code\":1,\"msg\":\"已发送\"}");
        tap(login, R.id.btnLogin);
        // Requests are taken in the order they were made, so login must be taken before sendSms.
        request("login");
        request("sendSms");
        waitForStart(CheckSmsActivity.class);
        return follow();
    }

    @Test
    public void rightCodeSignsInClosesLoginAndOpensHome() throws Exception {
        Activity sms = codeScreen();
        type(sms, R.id.etSms, "482913");
        answer("{\"code\":200,\"msg\":\"ok\",\"uid\":10001,\"token\":\"77ab\"}");
        tap(sms, R.id.btnSubmit);
        // Checked right after the tap, while the codeLogin reply is still pending, so the disabled
        // state belongs to the request in flight.
        assertFalse(sms.findViewById(R.id.btnSubmit).isEnabled());
        Map<String, String> form = request("codeLogin");
        assertEquals("13800000001", form.get("phone"));
        assertEquals("482913", form.get("code"));
        waitForStart(MainAct.class);
        assertTrue(sms.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(follow() instanceof MainAct);
        // A success stores uid, token and the phone typed on the login form; the numeric uid 10001
        // in the JSON is read back as the string "10001".
        assertEquals("10001", SPUtils.getInstance().getString("uid"));
        assertEquals("77ab", SPUtils.getInstance().getString("token"));
        assertEquals("13800000001", SPUtils.getInstance().getString("mobile"));
    }

    @Test
    public void wrongCodeShowsTheErrorLineAndLetsTheUserTryAgain() throws Exception {
        Activity sms = codeScreen();
        type(sms, R.id.etSms, "111111");
        answer("{\"code\":402,\"msg\":\"验证码错误\"}");
        tap(sms, R.id.btnSubmit);
        request("codeLogin");
        // A 402 refusal shows inline in tvError rather than as an info dialog, and the screen
        // stays open with submit enabled for another try.
        waitFor("error line", () -> shown(sms, R.id.tvError));
        assertTrue(sms.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(sms.isFinishing());
    }

    @Test
    public void localCheckServerMessageAndNoReply() throws Exception {
        Activity sms = codeScreen();
        // 12a4 contains a letter, so the local check rejects it and no reply is queued for this
        // tap.
        type(sms, R.id.etSms, "12a4");
        tap(sms, R.id.btnSubmit);
        assertEquals("请输入有效验证码", info(sms));
        dismissInfo(sms);

        type(sms, R.id.etSms, "1234");
        answer("{\"code\":404,\"msg\":\"该手机号码未注册\"}");
        tap(sms, R.id.btnSubmit);
        request("codeLogin");
        waitForInfo(sms, "该手机号码未注册");
        assertTrue(sms.findViewById(R.id.btnSubmit).isEnabled());
        dismissInfo(sms);

        // With the server down, the same tap gets no reply and the screen falls back to the shared
        // RETRY message.
        server.shutdown();
        tap(sms, R.id.btnSubmit);
        waitForInfo(sms, RETRY);
        assertTrue(sms.findViewById(R.id.btnSubmit).isEnabled());
    }
}
