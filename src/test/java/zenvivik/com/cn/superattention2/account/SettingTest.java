/*
 * Tests the change-password screen opened from a training menu's setting button while signed in.
 * settings() saves a uid and token before launching the menu, so the form posts uid 10001 together
 * with the old and new passwords to change. The tests cover a successful change, three local
 * checks, a server refusal and an unreachable server.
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
import zenvivik.com.cn.superattention2.ui.login.SettingActivity;
import zenvivik.com.cn.superattention2.ui.visual.VisualAct;

public class SettingTest extends AccountHost {
    /** Opens the password form from the setting button of a training menu, signed in as uid 10001. */
    private Activity settings() {
        // The uid saved here is the one the change request must post.
        SPUtils.getInstance().put("uid", "10001");
        SPUtils.getInstance().put("token", "5e1d");
        Activity menu = launch(VisualAct.class);
        tap(menu, R.id.btn_setting);
        Activity settings = follow();
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /**
     * Types the old password, the new password and its repeat into the form's three fields in that
     * order.
     */
    private static void fill(Activity settings, String old, String pwd, String again) {
        type(settings, R.id.etPwd, old);
        type(settings, R.id.etNewPwd, pwd);
        type(settings, R.id.etRePwd, again);
    }

    @Test
    public void menuSettingButtonOpensTheFormAndAChangeShowsTheSuccessPanel() throws Exception {
        Activity settings = settings();
        fill(settings, "pass1234", "newpass1", "newpass1");
        answer("{\"code\":200,\"msg\":\"ok\"}");
        tap(settings, R.id.btnSubmit);
        Map<String, String> form = request("change");
        assertEquals("10001", form.get("uid"));
        assertEquals("pass1234", form.get("oldPass"));
        assertEquals("newpass1", form.get("newPass"));
        waitFor("success panel", () -> shown(settings, R.id.tvSuccessInfo));
        // On success the form container and the submit button are hidden, leaving the success
        // panel and the back button.
        assertFalse(shown(settings, R.id.vgContainer));
        assertFalse(shown(settings, R.id.btnSubmit));

        tap(settings, R.id.btnBack);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void checksInOrderThenTheServersMessageOrARetry() throws Exception {
        Activity settings = settings();
        // Each case breaks one rule: a three-character old password, a new password containing a
        // space, and two new passwords that differ; the fourth column is the expected message.
        String[][] cases = {
                {"abc", "newpass1", "newpass1", "旧密码输入不正确，请重新输入"},
                {"pass1234", "new pass", "new pass", "新密码输入不正确，请重新输入"},
                {"pass1234", "newpass1", "newpass2", "两次密码输入不一致，请重新输入"},
        };
        for (String[] c : cases) {
            fill(settings, c[0], c[1], c[2]);
            tap(settings, R.id.btnSubmit);
            assertEquals(c[3], info(settings));
            dismissInfo(settings);
        }
        assertEquals(0, server.getRequestCount());

        // wrong1 passes the local check, so it reaches the server, which refuses it with 400 and
        // the msg is shown.
        fill(settings, "wrong1", "newpass1", "newpass1");
        answer("{\"code\":400,\"msg\":\"旧密码不正确\"}");
        tap(settings, R.id.btnSubmit);
        request("change");
        waitForInfo(settings, "旧密码不正确");
        assertTrue(settings.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(shown(settings, R.id.tvSuccessInfo));
        dismissInfo(settings);

        // With no server the same submit shows RETRY and no success panel.
        server.shutdown();
        tap(settings, R.id.btnSubmit);
        waitForInfo(settings, RETRY);
        assertFalse(shown(settings, R.id.tvSuccessInfo));
    }
}
