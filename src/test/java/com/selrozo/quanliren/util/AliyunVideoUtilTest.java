/*
 * Follows the chat's video entry into the recorder screen and checks how a missing licence is
 * handled. The recorder must write the error into its info text, finish with RESULT_CANCELED and
 * no data, and log the error under the AliyunEvent tag. The chat, once given that cancelled
 * result, must send nothing to the server.
 */
package com.selrozo.quanliren.util;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's video entry opens the recorder screen, whose recorder has no licence. */
public class AliyunVideoUtilTest extends ServerTest {

    @Test
    public void recordingIsRefusedWithoutLicence() throws Exception {
        JSONObject me = TestSupport.loginAs("13800000091", "小王");
        ChatActivity_ chat = TestSupport.openChat(TestSupport.createTeam(me.getString("token"), "徒步"), null);
        // The add button opens the panel list inside the resize container. Item 1 of that list is
        // taken to be the video entry.
        chat.findViewById(R.id.resize).findViewById(R.id.chat_add_btn).performClick();
        ListView panel = chat.findViewById(R.id.resize).findViewById(R.id.list);
        panel.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult start = shadowOf(chat).getNextStartedActivityForResult();
        // 11 is the request code the chat uses for recording. The captured intent is reused to
        // build the recorder, so the recorder starts with the extras the chat set.
        assertEquals(11, start.requestCode);
        AliyunVideoRecorder recorder = Robolectric.buildActivity(AliyunVideoRecorder.class, start.intent)
                .setup().get();
        TextView info = recorder.findViewById(AliyunVideoRecorder.ID_INFO);
        assertTrue(info.getText().toString().startsWith("最长 10 秒，最短 3 秒\n分辨率 360x360"));
        recorder.findViewById(AliyunVideoRecorder.ID_RECORD).performClick();
        // Lets queued work run so that the record failure has reached the info text before it is
        // read.
        TestSupport.idle();
        assertEquals("录制器未授权 (-600002)", info.getText().toString());
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertNull(shadowOf(recorder).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("AliyunEvent").get(0).msg.startsWith("record_error: -600002"));
        // Robolectric builds the recorder on its own, so its cancelled result is handed to the
        // chat by hand. The empty message store then shows that the chat sent nothing.
        shadowOf(chat).receiveResult(start.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(0, server.state.messages.size());
    }
}
