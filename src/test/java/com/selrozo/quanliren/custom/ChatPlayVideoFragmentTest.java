/*
 * Sends a video message to a team chat as another member, posting straight to the backend's upload
 * endpoint. The chat screen must then receive it by push and show its thumbnail. It must also
 * download the video into the cache directory under the message's msgid and play it in
 * ChatPlayVideoFragment. Taps toggle pause, and back removes the fragment.
 */
package com.selrozo.quanliren.custom;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.util.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A video message from another member plays in the chat after its download. */
public class ChatPlayVideoFragmentTest extends ServerTest {

    @Test
    public void pushedVideoPlaysAfterDownload() throws Exception {
        JSONObject me = TestSupport.loginAs("13800000092", "小王");
        String tid = TestSupport.createTeam(me.getString("token"), "徒步");
        String other = TestSupport.registerUser("13800000093", "小李").getString("token");
        TestSupport.joinTeam(other, tid);
        ChatActivity_ chat = TestSupport.openChat(tid, null);
        TestSupport.startPush();

        File video = File.createTempFile("clip", ".mp4");
        // 50000 zero bytes with one non-zero byte give a body that the download can be compared
        // with byte for byte, with no real video needed.
        byte[] bytes = new byte[50000];
        bytes[7] = 7;
        Files.write(video.toPath(), bytes);
        // msgattr sets type 4 and the team. The backend's send handler stores the part named file
        // as fileUrl and the part named thumb as thumb, then pushes the message to every member
        // except the sender, which includes this chat's user.
        RequestParams p = new RequestParams("token", other, "msgattr", "{\"type\":4,\"teamId\":\"" + tid + "\"}");
        p.put("file", video);
        p.put("thumb", new ByteArrayInputStream(TestSupport.png()), "thumb.png");
        // SyncHttpClient posts on the test thread and throws the response away. The result is seen
        // only through the chat list.
        new SyncHttpClient().post(URL.SENDGROUPVIDEO, p, new BlackholeHttpResponseHandler());

        ListAdapter rows = ((ListView) chat.findViewById(R.id.list)).getAdapter();
        waitFor(() -> rows.getCount() == 1);
        DfMessage m = (DfMessage) rows.getItem(0);
        assertEquals(4, m.getType());
        String path = new File(chat.getCacheDir(), m.getMsgid() + ".mp4").getPath();
        // Robolectric's MediaPlayer needs media info registered for a data source before it can
        // prepare. This registers the cache path the fragment is expected to play, with a 5000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The row is built straight from the adapter to reach its video view.
        View row = rows.getView(0, null, chat.findViewById(R.id.list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_video).getVisibility());
        // Waits until the thumbnail URI is in the image loader's memory cache, so the thumbnail
        // has loaded before the row is clicked.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(m.getThumb(),
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        row.findViewById(R.id.chat_video).performClick();
        TestSupport.idle();
        ChatPlayVideoFragment f = (ChatPlayVideoFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.video_container);
        // prepared is set once the player is ready. The cached file must then hold exactly the
        // uploaded bytes, and the progress bar and thumbnail must be hidden.
        waitFor(() -> f.prepared);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertEquals(View.GONE, f.loadProgressBar.getVisibility());
        assertEquals(View.GONE, f.thumb_image.getVisibility());
        assertTrue(f.player.isPlaying());
        // Each tap on the texture view switches between pause and play.
        f.video_textureview.performClick();
        assertFalse(f.player.isPlaying());
        f.video_textureview.performClick();
        assertTrue(f.player.isPlaying());
        // Back is expected to remove the fragment rather than close the chat.
        chat.onBackPressed();
        TestSupport.idle();
        assertNull(chat.getSupportFragmentManager().findFragmentById(R.id.video_container));
    }
}
