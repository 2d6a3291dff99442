/*
 * Checks where the splash screen goes after its delay. It opens home when a saved uid and token
 * pass the autoLogin call, and the login screen when there is no uid, the account is refused, or
 * no server answers. splashOpens asserts that nothing has started at 1400 ms and that the expected
 * screen starts once the time passes 1500 ms.
 */
package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import zenvivik.com.cn.superattention2.ui.login.LoginActivity;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.ui.main.SplashActivity;

public class SplashTest extends AccountHost {
    private static void saveAccount() {
        SPUtils.getInstance().put("uid", "10001");
        SPUtils.getInstance().put("token", "3f2a9c");
    }

    /** Launches the splash and checks that nothing opens before its delay and cls opens after it. */
    private void splashOpens(Class<?> cls) {
        launch(SplashActivity.class);
        idle(1400);
        assertNull(started());
        // The extra 100 ms crosses the delay; waitFor also allows the start to come later, after
        // the autoLogin reply arrives.
        idle(100);
        waitFor("next screen", () -> started() != null);
        assertEquals(cls.getName(), started().getComponent().getClassName());
    }

    @Test
    public void savedAccountThatTheServerAcceptsOpensHome() throws Exception {
        saveAccount();
        answer("{\"code\":200,\"msg\":\"ok\",\"uid\":10001,\"token\":\"3f2a9c\"}");
        splashOpens(MainAct.class);
        assertTrue(follow() instanceof MainAct);

        Map<String, String> form = request("autoLogin");
        assertEquals("10001", form.get("uid"));
        String timestamp = form.get("timestamp");
        // The sign is the MD5 of the token followed by the last four digits of the timestamp; for
        // a timestamp ending in 5678 the hashed text is 3f2a9c5678.
        String signed = "3f2a9c" + timestamp.substring(timestamp.length() - 4);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %032x prints 32 lowercase hex digits and keeps the leading zeros that BigInteger's plain
        // hex form would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.get("sign"));
    }

    @Test
    public void noSavedUidOrARefusedOrUnansweredAccountOpensLogin() throws Exception {
        splashOpens(LoginActivity.class);
        // With no saved uid the splash goes to login without making any request.
        assertEquals(0, server.getRequestCount());
        follow();

        saveAccount();
        // A 401 from autoLogin sends the saved account to login as well.
        answer("{\"code\":401,\"msg\":\"登录已失效，请重新登录\"}");
        splashOpens(LoginActivity.class);
        request("autoLogin");
        follow();

        server.shutdown();
        splashOpens(LoginActivity.class);
    }
}
