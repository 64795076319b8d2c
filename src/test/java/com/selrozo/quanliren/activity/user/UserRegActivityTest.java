/*
 * Drives the registration screen for a user who has just logged in by SMS code. Commit is first
 * pressed with bad input, and each press must only show a toast. Then a birthday, sex and album
 * avatar are filled in, and commit must update the server's user record, keep the login token
 * locally and start the main screen exactly once. The user comes from the SMS login response
 * parsed by Gson and reaches the screen through the generated intent builder.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.dao.DBHelper;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration after a first phone login: its checks, then profile and avatar, then main once. */
public class UserRegActivityTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksThenRegistersWithAvatar() throws Exception {
        String mobile = "13800000021";
        User u = new Gson().fromJson(TestSupport.smsLogin(mobile).toString(), User.class);
        UserRegActivity_ reg = Robolectric.buildActivity(UserRegActivity_.class,
                UserRegActivity_.intent(app).user(u).get()).setup().get();
        TextView nickname = reg.findViewById(R.id.nickname), birth = reg.findViewById(R.id.birth);
        // Each pair is a nickname to type and the toast that commit must show. The birthday stays
        // empty throughout, so the last pair passes the nickname checks and fails on the missing
        // birthday.
        String[][] checks = {{"", "请输入昵称"}, {"小王!", "昵称中不能包含特殊字符"}, {"小王", "请选择生日"}};
        for (String[] c : checks) {
            nickname.setText(c[0]);
            reg.findViewById(R.id.commit).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A progress dialog here would mean one of the refused commits still sent a request.
        assertNull(ShadowDialog.getLatestDialog()); // no request's progress dialog

        reg.findViewById(R.id.birth).performClick();
        // Confirms the date picker with its starting date. The regex below checks only the
        // yyyy-MM-dd shape, because the date is whatever the picker starts on.
        ShadowDialog.getLatestDialog().findViewById(com.codbking.widget.R.id.sure).performClick();
        assertTrue(birth.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        reg.findViewById(R.id.girl).performClick();

        reg.findViewById(R.id.userlogo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(reg).getNextStartedActivityForResult();
        // 101 is the request code the screen uses for the album. The result is handed back through
        // the shadow, so the avatar gets set without a real picker.
        assertEquals(101, album.requestCode);
        shadowOf(reg).receiveResult(album.intent, Activity.RESULT_OK, TestSupport.albumResult(app));

        reg.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(reg::isFinishing);
        backend.State.User su = server.state.users.get(u.getId());
        // The fields are joined into one string so one assertion shows every mismatch. Sex 0
        // follows the girl button, and isReg becomes 1 because the server's edit handler sets it
        // whenever a nickname is sent.
        assertEquals("小王|0|1|" + birth.getText(), su.nickname + "|" + su.sex + "|" + su.isReg + "|" + su.birthday);
        assertFalse(su.img.isEmpty());
        assertEquals(u.getToken(), DBHelper.loginUserDao.getUser().getToken());
        // Waiting a fixed time lets both callbacks run before the count is read, so a second start
        // of the main screen would be caught.
        long late = System.currentTimeMillis() + 300; // the upload's onSuccess comes after its onFinish
        TestSupport.waitFor(() -> System.currentTimeMillis() > late);
        assertEquals(1, TestSupport.startedCount(MainActivity_.class));
    }
}
