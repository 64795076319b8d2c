/*
 * Logs in a user, puts a 1 MB file in the image loader's disk cache, and then drives the settings
 * screen. The shown cache size must read 1.0MB. Clearing must drop it to 0.0MB, show the toast
 * 清理完成 and delete the file. Logout must clear the stored login user, stop the push service, finish
 * the screen, start the login screen and make the server forget the token. The token is kept from
 * the login so that this last server-side check can be made.
 */
package com.selrozo.quanliren.activity.setting;

import android.app.Application;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.LoginActivity_;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.service.PushService;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the image cache's size and its clearing; logout back to the login screen. */
public class SettingActivityTest extends ServerTest {

    @Test
    public void clearsCacheThenLogsOut() throws Exception {
        String token = TestSupport.loginAs("13800000031", "小赵").getString("token");
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "pic");
        // 1024 * 1024 bytes is one mebibyte, which the screen is expected to show as 1.0MB; the
        // size is polled because it may be reported only after setup has returned.
        Files.write(cached.toPath(), new byte[1024 * 1024]);
        SettingActivity_ s = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        TextView size = s.findViewById(R.id.memory_cache);
        TestSupport.waitFor(() -> "1.0MB".equals(size.getText().toString()));

        s.findViewById(R.id.clear_cache).performClick();
        // The test expects nothing after the click alone; only after ok() does it wait for the
        // toast and check the size and the file.
        TestSupport.ok();
        TestSupport.waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0MB", size.getText().toString());
        assertFalse(cached.exists());

        s.findViewById(R.id.logout).performClick();
        TestSupport.ok();
        Application app = RuntimeEnvironment.getApplication();
        assertNull(DBHelper.loginUserDao.getUser());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertEquals(LoginActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The server's removal of the token is not tied to the UI steps above, so it is polled
        // instead of asserted at once.
        TestSupport.waitFor(() -> !server.state.tokens.containsKey(token));
    }
}
