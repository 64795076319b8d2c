/*
 * Drives one native recording session and the merging of its clips. The constructor creates a
 * NativeRecorder handle and a NativeAudio source through g(), then checks the license. Setters
 * fill in the output path, size, quality, GOP, bitrate, media info and rotation, which h() pushes
 * to the native recorder before it starts. a() marks a start as pending (x_2 = 1003); a stop from
 * b() or a cancel from d() issued while x_2 is 1003 is parked in v or w, and h() acts on it right
 * after NativeRecorder.start. c() and a(String[], String) stitch the recorded clips, dubbing music
 * in when a music path is set, and f() releases the native resources.
 */
package com.aliyun.e;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.c.c.b;
import com.aliyun.common.license.LicenseImpl;
import com.aliyun.e.c.c;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.MediaInfo;
import com.aliyun.svideo.sdk.internal.common.project.Clip;
import com.duanqu.qupai.audio.NativeAudio;
import com.duanqu.qupai.audio.NativeVideoDub;
import com.qu.mp4saver.NativeRecorder;
import com.qu.mp4saver.NativeVideoStitch;
import com.qu.preview.NativePreview;

import java.io.File;

@SuppressWarnings("unused")
class m {

    /**
     * Handle returned by NativeRecorder.init() in g(). Every NativeRecorder call takes it, and it
     * is released in h()'s error path and in f().
     */
    long b_3;

    int o;
    private int e;
    private int d_2;
    private String c_3;
    /**
     * Start state: 1003 from a() until h() has started, 1001 after a normal start, and 1002 after
     * h() carried out a parked stop or cancel. Because it is volatile, a write on one thread is
     * visible to readers on other threads.
     */
    volatile int x_2;
    /**
     * Scratch file on external storage that h_2.a may write the trimmed music into during merging.
     * a(String[], String) deletes it afterwards.
     */
    private static final String H = Environment.getExternalStorageDirectory() + File.separator + "music_temp";
    private String y;
    private long A;
    private boolean B;
    private long z;

    private com.aliyun.e.b.a g;
    private NativeRecorder.CallBack f;
    NativeAudio t;

    /**
     * Set to 2001 by b() when it arrives while x_2 is 1003. h() checks it right after
     * NativeRecorder.start, then stops and clears it.
     */
    private
    Integer v;
    /**
     * Set to 2002 by d() while x_2 is 1003. h() then cancels instead of continuing, and resets it
     * to null.
     */
    private
    Integer w;


    private long C;
    private com.aliyun.e.a.a u;
    private com.aliyun.e.b.d h_2;

    com.aliyun.e.c.e j;

    long E;

    c k;
    VideoQuality l ;
    private com.a.a.b m ;
    int n;
    private MediaInfo p;

    k i;

    Handler s;
    private float D;
    private int F;

    String q;

    boolean G;

    MediaMetadataRetriever I;

    LicenseImpl a_3;

    /**
     * f must be assigned before g() runs, because g() hands f to NativeRecorder.setCallBack;
     * assigned after g(), it would register null.
     */
    public m(Context context, com.aliyun.e.a.a dubber) {
        this.g = new com.aliyun.e.b.a();
        this.h_2 = new com.aliyun.e.b.d();
        this.l = VideoQuality.HD;
        this.m = com.a.a.b.High;
        this.n = 125;
        this.p = new MediaInfo();
        this.s = new Handler(Looper.getMainLooper());
        this.D = 1.0F;
        this.F = 0;
        this.G = true;
        this.I = new MediaMetadataRetriever();
        this.u = dubber;
        this.i = new k(context);
        this.f = new o(this);
        this.g();
        this.a_3 = LicenseImpl.getInstance(context.getApplicationContext());
        this.a_3.checkLicense(context.getApplicationContext());
    }

    public void a(String outputPath) {
        this.c_3 = outputPath;
    }

    public void a(int videoWidth) {
        this.d_2 = videoWidth;
    }

    public void b(int videoHeight) {
        this.e = videoHeight;
    }

    /**
     * Replaces the audio source, so the new NativeAudio's input handler has to be re-registered
     * with aSource. With a null or empty path the source goes to g. If addSource returns a
     * negative value, the method calls itself with a null path, which sets up the silent
     * configuration and init(), and then returns.
     */
    public void a(String musicPath, long startTime, long duration, boolean loop) {
        if (this.t != null) {
            this.t.release();
            this.t.Dispose();
            this.t = null;
        }

        this.t = new NativeAudio();
        this.t.setCallback(new n(this));
        this.y = musicPath;
        this.z = startTime;
        this.A = duration;
        this.B = loop;
        NativeRecorder.setMaxFrameDiff(this.b_3, 0L);
        NativeRecorder.aSource(this.b_3, this.t.getInputHandler());
        if (this.y == null || this.y.isEmpty()) {
            this.g.a(this.t);
        } else {
            int result = this.t.addSource(this.y, 0L, startTime, duration, loop);
            if (result < 0) {
                this.a((String) null, 0L, 0L, false);
                return;
            }

            this.g.a((NativeAudio) null);
        }

        this.t.init();
    }

    public void a(a progressListener) {
        this.r = progressListener;
    }

    a r;

    /**
     * Maps the public quality to the encoder level that h() sends as VideoQualityKey, e.g. SD
     * gives Meidan. A value not listed in the switch leaves m unchanged.
     */
    public void a(VideoQuality quality) {
        this.l = quality;
        switch (quality) {
            case SSD:
                this.m = com.a.a.b.Super;
                break;
            case HD:
                this.m = com.a.a.b.High;
                break;
            case SD:
                this.m = com.a.a.b.Meidan;
                break;
            case LD:
                this.m = com.a.a.b.Low;
                break;
            case PD:
                this.m = com.a.a.b.Poor;
                break;
            case EPD:
                this.m = com.a.a.b.ExtraPoor;
        }

    }

    public void c(int gopSize) {
        this.n = gopSize;
    }

    public void d(int bitrate) {
        this.o = bitrate;
    }

    /**
     * A null argument keeps the previous MediaInfo, so h() never reads a null p.
     */
    public void a(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            this.p = mediaInfo;
        }

    }

    /**
     * Looks up the handler registered under y's class name and posts an s event carrying code. If
     * either the handler or its listener is null, nothing is reported.
     */
    final void f(final int code) {
        final com.aliyun.c.c.a handler = com.aliyun.c.c.h.b(y.class.getName());
        if (handler != null) {
            b eventListener = handler.b();
            if (eventListener != null) {

                eventListener.a(new s(this, code, handler));
            }
        }
    }

    /**
     * Used both at construction and in h()'s error path to rebuild a fresh native handle and audio
     * source after the old ones were released.
     */
    private void g() {
        this.b_3 = NativeRecorder.init();
        NativeRecorder.setCallBack(this.b_3, this.f);
        this.t = new NativeAudio();
        this.t.setCallback(new t(this));
        NativeRecorder.setMaxFrameDiff(this.b_3, 0L);
        NativeRecorder.aSource(this.b_3, this.t.getInputHandler());
        this.g.a(this.t);
        this.t.init();
    }

    public void a(com.aliyun.e.c.e recorderListener) {
        this.j = recorderListener;
    }

    /**
     * C is also passed to NativePreview.setRate in h(), so a(long) must come before recording
     * starts.
     */
    public void a(long input) {
        this.C = input;
        NativeRecorder.vSource(this.b_3, this.C);
    }

    /**
     * On license failure this calls j.onError directly, so a listener must be set through a(e)
     * first. Otherwise the state becomes "pending" before g is handed the u task.
     */
    public void a() {
        if (!this.a_3.isLicenseCompletion()) {
            f(-600002);
            j.onError(-600002);
        } else {
            x_2 = 1003;
            this.g.a(new u(this));
        }
    }

    /**
     * Configures the encoder from the current fields, then prepares an output named from c_3 plus
     * a timestamp. For example, c_3 "/x/clip.mp4" with currentTimeMillis 1234 gives q
     * "/x/clip_1234.mp4"; every ".mp4" in c_3 is removed, not only the suffix.
     */
    final void h() {
        NativeRecorder.setParam(this.b_3, com.a.a.c.AudioCodecIdKey.a(), com.a.a.a_2.SoftAAC.a());
        switch (p.getVideoCodec()) {
            case H264_SOFT_FFMPEG:
                NativeRecorder.setParam(this.b_3, com.a.a.c.VideoCodecIdKey.a(), com.a.a.d.ALIVC_CODEC_H264_FFMPEG.a());
                break;
            case H264_SOFT_OPENH264:
                NativeRecorder.setParam(this.b_3, com.a.a.c.VideoCodecIdKey.a(), com.a.a.d.ALIVC_CODEC_H264_OPENH264.a());
                break;
            case H264_HARDWARE:
                NativeRecorder.setParam(this.b_3, com.a.a.c.VideoCodecIdKey.a(), com.a.a.d.ALIVC_CODEC_H264_HARDWARE.a());
        }

        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoCrfKey.a(), p.getCrf());
        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoGopSizeKey.a(), n);
        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoBpsKey.a(), o);
        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoQualityKey.a(), m.a());
        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoRotateKey.a(), F);
        NativeRecorder.setParam(this.b_3, com.a.a.c.VideoFpsKey.a(), p.getEncoderFps());
        //string outputpath清之前的 再加一个_time_stamp.mp4
        this.q = c_3.replace(".mp4", "");
        this.q += "_" + System.currentTimeMillis() + ".mp4";
        int result = NativeRecorder.prepareVideo(this.b_3, this.d_2, this.e, this.q);
        // The preview rate D is also passed to the dubber or the audio tempo below, so video and
        // audio use the same speed.
        NativePreview.setRate(this.C, this.D);

        // With music, the dubber is stopped and then re-armed with the path, i.a(), offset z,
        // length A, rate D and loop flag before it starts. Without music, only the NativeAudio
        // tempo changes.
        if (this.y != null && !this.y.isEmpty()) {

            this.u.b();

            this.u.a(this.y, this.i.a(), this.z, this.A, this.D, this.B);
            this.u.a(new v(this));
            this.u.a();
        } else {
            this.t.setTempo(this.g.a(), this.D);
        }

        this.g.b();

        NativeRecorder.start(this.b_3);
        Log.e("AliyunMediaRecorder", "NativeRecorder.start");
        // A stop parked by b() during the pending start: audio is paused, the dubber stopped and
        // the recorder stopped, even though it has only just started.
        if (v != null && v == 2001) {
            this.t.pause();
            this.i();
            NativeRecorder.stop(this.b_3);
            Log.e("AliyunMediaRecorder", "NativeRecorder.stop");
            v = null;
            x_2 = 1002;
        } else if (w != null && w == 2002) {

            i();
            NativeRecorder.cancel(this.b_3);
            this.g.a(false);
            w = null;
            x_2 = 1002;
        } else {
            x_2 = 1001;
            G = true;
            // Only this branch acts on the prepareVideo result. A non-zero code releases the handle
            // and audio, re-creates them through g(), reports the code, and sends -1 to j.
            if (result != 0) {
                NativeRecorder.release(this.b_3);
                this.t.release();
                this.t.Dispose();
                this.g();
                f(result);
                if (this.j != null) {
                    this.j.onError(-1);
                }
            }
        }

    }

    /**
     * Stop. While a start is pending, only records 2001 for h(); otherwise it clears v. In both
     * cases g.a(true) is called.
     */
    public void b() {
        if (x_2 == 1003) {
            v = 2001;
        } else {
            v = null;
        }
        this.g.a(true);
    }

    /**
     * Gathers the path of every clip in i.h(), in list order, and stitches them into c_3. Note
     * that this is c_3, not the timestamped q of the last take.
     */
    public int c() {
        String[] path = new String[this.i.h().size()];
        for (int i = 0; i < this.i.h().size(); i++) {
            path[i] = ((Clip) this.i.h().get(i)).getPath();
        }
        return a(path, c_3);
    }

    /**
     * Cancel. While a start is pending, it only records 2002 for h(); otherwise it cancels at
     * once.
     */
    public void d() {
        if (x_2 == 1003) {
            w = 2002;
        } else {
            w = null;
            this.i();
            NativeRecorder.cancel(this.b_3);
            this.g.a(false);
        }

    }

    final void i() {
        this.u.b();
    }

    /**
     * A null or empty paths array returns 1073754177 with no event and no listener call. Without
     * music, clips are stitched straight into dest. With music, they are stitched into dest +
     * "_temp", and a stitch error is reported and returned before any dubbing.
     */
    public int a(String[] paths, String dest) {
        int result;
        if (paths != null && paths.length != 0) {
            if (y != null && !y.isEmpty()) {
                //需要合成音乐

                result = NativeVideoStitch.stitchVideo(paths, dest + "_temp");
                if (result != 0) {
                    f(result);
                    j.onError(result);
                    return result;
                }
                NativeVideoDub dub = new NativeVideoDub();
                dub.setVideoSource(dest + "_temp");
                // If h_2.a produced a copy in H, that copy is dubbed from offset 0. Otherwise the
                // original file is dubbed from offset z. Either way the length A and loop flag
                // apply.
                if (h_2.a(y, H, z, A)) {
                    dub.setDubSource(H, 0, A, B);
                } else {
                    dub.setDubSource(y, z, A, B);
                }
                result = dub.start(dest);
                dub.Dispose();
                File temp = new File(dest + "_temp");
                if (temp.exists()) {
                    temp.delete();
                }
                File music = new File(H);
                if (music.exists()) {
                    music.delete();
                }
            } else {
                result = NativeVideoStitch.stitchVideo(paths, dest);
            }
            // Posted for every non-empty input, whatever the result; onFinish is called only on
            // result 0.
            a(dest, true);
            if (result == 0 && j != null) {
                j.onFinish(dest);
            }
        } else {
            result = 1073754177;
        }

        return result;
    }

    /**
     * Same lookup as f(int), but posts a w event with the destination path and flag.
     */
    private void a(final String destPath, final boolean verifySuccess) {
        final com.aliyun.c.c.a handler = com.aliyun.c.c.h.b(y.class.getName());
        if (handler != null) {
            b eventListener = handler.b();
            if (eventListener != null) {

                eventListener.a(new w(this, destPath, verifySuccess));
            }
        }
    }

    public void e(int rotation) {
        this.F = rotation;
    }

    public interface a {
        void a(long progress);
    }

    public k e() {
        return this.i;
    }

    /**
     * f is cleared first, and then the handle, audio, dubber and h_2 are released. Nothing
     * re-creates the handle here, so the instance cannot record again after this.
     */
    public void f() {
        this.f = null;
        NativeRecorder.release(this.b_3);
        this.t.release();
        this.t.Dispose();
        this.u.b();
        this.h_2.a();
        if (I != null) {
            try { I.release(); } catch (java.io.IOException ignored) { }
        }
    }
}
