/*
 * Fragment that plays the video of a DfMessage from one of three sources: a local path, a cached
 * file named after the msgid, or a .tmp download that is renamed when it completes. The
 * TextureView's Surface and the MediaPlayer can appear in either order, so whichever comes second
 * attaches the surface. The prepared flag decides whether a tap acts, and onDestroyView releases
 * the player.
 */
package com.selrozo.quanliren.custom;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.util.Util;

import java.io.File;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * Plays a chat video: downloads it into the cache (progress on loadProgressBar), then plays it
 * looping on the TextureView. A tap pauses and resumes.
 */
@EFragment(R.layout.fragment_chat_play_video)
public class ChatPlayVideoFragment extends Fragment implements TextureView.SurfaceTextureListener {

    @FragmentArg
    DfMessage bean;

    @ViewById
    TextureView video_textureview;
    @ViewById
    RoundProgressBar loadProgressBar;
    @ViewById
    ImageView thumb_image;

    /**
     * player is null until play runs and again after onDestroyView. prepared turns true only in
     * the prepared callback.
     */
    MediaPlayer player;
    Surface surface;
    boolean prepared;

    @AfterViews
    void init() {
        // The thumbnail stays over the TextureView until preparation finishes and playback starts.
        Util.loadImageView(getActivity(), bean.getThumb(), thumb_image);
        video_textureview.setSurfaceTextureListener(this);
        String url = bean.getFileUrl();
        // Own videos not yet uploaded play from their local file.
        if (!url.startsWith("http")) {
            play(url);
            return;
        }
        // Not named file: inside the handler below that name is its own (temporary) target file.
        final File video = new File(getActivity().getCacheDir(), bean.getMsgid() + ".mp4");
        if (video.exists()) {
            play(video.getPath());
            return;
        }
        // Downloading to a separate .tmp file means a partial download is never taken for a
        // finished video by the exists() check above.
        final File tmp = new File(video.getPath() + ".tmp");
        AppClass_.getInstance().finalHttp.get(url, new FileAsyncHttpResponseHandler(tmp) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // An unknown length (totalSize 0 or less) is skipped, which avoids dividing by
                // zero. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000
                // = 25.
                if (totalSize > 0 && loadProgressBar != null)
                    loadProgressBar.setProgress((int) (bytesWritten * 100 / totalSize));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File f) {
                f.renameTo(video);
                // A null progress bar means the view is gone, so playback is not started.
                if (loadProgressBar != null)
                    play(video.getPath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File f) {
                // The partial .tmp file is removed, so the next attempt starts from scratch.
                f.delete();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "视频加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void play(String path) {
        loadProgressBar.setVisibility(View.GONE);
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setLooping(true);
            // If the surface is not ready yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null)
                player.setSurface(surface);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    thumb_image.setVisibility(View.GONE);
                }
            });
            // prepareAsync returns at once and playback starts in the callback above, so until
            // then taps are ignored through prepared.
            player.prepareAsync();
        } catch (Exception e) {
            // Failures such as a missing file at setDataSource end here. The player then stays
            // non-null but is never prepared.
            e.printStackTrace();
            Toast.makeText(getActivity(), "视频播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.video_textureview)
    void onTextureviewClick() {
        // Before preparation the player cannot be paused or started, so a tap does nothing.
        if (!prepared)
            return;
        if (player.isPlaying())
            player.pause();
        else
            player.start();
    }

    @Receiver(actions = ChatActivity.CHANGESEND)
    void onMessageChanged(Intent intent) {
        DfMessage m = (DfMessage) intent.getSerializableExtra("bean");
        if (m != null && m.getMsgid().equals(bean.getMsgid()))
            bean = m;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (player != null)
            player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    @Override
    public void onDestroyView() {
        // Release frees the decoder. prepared is reset, so a tap does nothing until a new player
        // is prepared.
        if (player != null)
            player.release();
        player = null;
        prepared = false;
        super.onDestroyView();
    }
}
