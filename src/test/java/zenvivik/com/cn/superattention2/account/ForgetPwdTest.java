/*
 * Covers the forgot-password screen opened from the login pane, which runs three steps on one
 * activity. Step one verifies the phone and SMS code through checkCode, step two sets a new
 * password through reset, and step three shows a success panel. Steps are switched by visibility:
 * vgSetPwd appears after checkCode succeeds and tvSuccessInfo after reset, and the phone field is
 * hidden from step two on. passCodeStep takes a test to step two with an accepted code; the other
 * tests check each step's local validation, server refusals, an HTTP 500 on sending and an
 * unreachable server.
 */
package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.login.ForgetPwdActivity;
import zenvivik.com.cn.superattention2.ui.login.LoginActivity;

public class ForgetPwdTest extends AccountHost {
    /**
     * Switches to the login pane with cbLogin before tapping btnForgetPwd, then returns the screen
     * that tap started.
     */
    private Activity forgetPwd() {
        Activity login = launch(LoginActivity.class);
        tap(login, R.id.cbLogin);
        tap(login, R.id.btnForgetPwd);
        Activity forget = follow();
        assertTrue(forget instanceof ForgetPwdActivity);
        return forget;
    }

    /** Passes step 1 with a code the server accepts. */
    private void passCodeStep(Activity forget) throws Exception {
        type(forget, R.id.etPhone, "13800000001");
        type(forget, R.id.etSms, "482913");
        answer("{\"code\":200,\"msg\":\"ok\"}");
        tap(forget, R.id.btnSubmit);
        // checkCode carries both the phone and the code typed in step one.
        Map<String, String> form = request("checkCode");
        assertEquals("13800000001", form.get("phone"));
        assertEquals("482913", form.get("code"));
        waitFor("new password step", () -> shown(forget, R.id.vgSetPwd));
    }

    @Test
    public void threeStepsResetThePassword() throws Exception {
        Activity forget = forgetPwd();
        type(forget, R.id.etPhone, "13800000001");
        answer("{\"code\":1,\"msg\":\"已发送\"}");
        tap(forget, R.id.btnGetSms);
        assertEquals("13800000001", request("sendSms").get("phone"));
        // Sending starts a countdown label at 60 seconds and keeps the send button disabled while
        // it runs.
        assertEquals("正在发送（60S）", text(forget, R.id.btnGetSms));
        assertFalse(forget.findViewById(R.id.btnGetSms).isEnabled());

        passCodeStep(forget);
        // From step two on the phone field is hidden, yet reset below still posts the phone typed
        // in step one.
        assertFalse(shown(forget, R.id.etPhone));
        type(forget, R.id.etPwd, "newpass1");
        type(forget, R.id.etRePwd, "newpass1");
        answer("{\"code\":200,\"msg\":\"ok\"}");
        tap(forget, R.id.btnSubmit);
        Map<String, String> form = request("reset");
        assertEquals("13800000001", form.get("phone"));
        assertEquals("newpass1", form.get("pass"));
        waitFor("success panel", () -> shown(forget, R.id.tvSuccessInfo));
        assertFalse(shown(forget, R.id.vgSetPwd));
        // The submit button must be INVISIBLE on the success panel, not GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, forget.findViewById(R.id.btnSubmit).getVisibility());

        tap(forget, R.id.btnBack);
        // The back button on the success panel finishes the screen.
        assertTrue(forget.isFinishing());
    }

    @Test
    public void codeStepChecksAndAnswers() throws Exception {
        Activity forget = forgetPwd();
        // Nine digits is too short, so both the send button and submit reject it locally, each
        // with its own message.
        type(forget, R.id.etPhone, "138000000");
        tap(forget, R.id.btnGetSms);
        assertEquals("手机号码不正确，请重新填写", info(forget));
        dismissInfo(forget);
        tap(forget, R.id.btnSubmit);
        assertEquals("手机号码输入不正确，请重新输入", info(forget));
        dismissInfo(forget);
        type(forget, R.id.etPhone, "13800000001");
        type(forget, R.id.etSms, "123");
        tap(forget, R.id.btnSubmit);
        assertEquals("请输入有效验证码", info(forget));
        dismissInfo(forget);
        // None of the three local failures above reached the server.
        assertEquals(0, server.getRequestCount());

        type(forget, R.id.etSms, "1234");
        answer("{\"code\":401,\"msg\":\"验证码错误\"}");
        tap(forget, R.id.btnSubmit);
        request("checkCode");
        waitForInfo(forget, "验证码错误");
        // A refused code leaves the user on step one with submit usable again.
        assertTrue(forget.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(shown(forget, R.id.vgSetPwd));
        dismissInfo(forget);

        // An HTTP 500 on sending shows the send-failure message and re-enables the send button
        // instead of leaving it locked by a countdown.
        answerStatus(500);
        tap(forget, R.id.btnGetSms);
        request("sendSms");
        waitForInfo(forget, "验证码发送失败，请重试");
        assertTrue(forget.findViewById(R.id.btnGetSms).isEnabled());
        dismissInfo(forget);

        // With no server, a submit from step one shows RETRY and the password step does not
        // appear.
        server.shutdown();
        tap(forget, R.id.btnSubmit);
        waitForInfo(forget, RETRY);
        assertFalse(shown(forget, R.id.vgSetPwd));
    }

    @Test
    public void newPasswordStepChecksAndAnswers() throws Exception {
        Activity forget = forgetPwd();
        passCodeStep(forget);
        type(forget, R.id.etPwd, "newpass1");
        type(forget, R.id.etRePwd, "newpass2");
        tap(forget, R.id.btnSubmit);
        assertEquals("两次输入密码不一致，请重新输入", info(forget));
        dismissInfo(forget);
        // ab fails the password rule; the request count of 1 below is the checkCode made in
        // passCodeStep, so neither local failure posted a reset.
        type(forget, R.id.etPwd, "ab");
        type(forget, R.id.etRePwd, "ab");
        tap(forget, R.id.btnSubmit);
        assertEquals("密码输入不正确，请重新输入", info(forget));
        dismissInfo(forget);
        assertEquals(1, server.getRequestCount());

        type(forget, R.id.etPwd, "newpass1");
        type(forget, R.id.etRePwd, "newpass1");
        // A 401 from reset shows the server's msg, keeps the form and never shows the success
        // panel.
        answer("{\"code\":401,\"msg\":\"请先验证短信验证码\"}");
        tap(forget, R.id.btnSubmit);
        request("reset");
        waitForInfo(forget, "请先验证短信验证码");
        assertTrue(forget.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(shown(forget, R.id.tvSuccessInfo));
        dismissInfo(forget);

        // With no server, the reset tap ends in RETRY and the success panel stays hidden.
        server.shutdown();
        tap(forget, R.id.btnSubmit);
        waitForInfo(forget, RETRY);
        assertFalse(shown(forget, R.id.tvSuccessInfo));
    }
}
