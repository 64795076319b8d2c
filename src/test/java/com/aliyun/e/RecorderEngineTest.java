/*
 * Drives m directly under Robolectric, with no recorder UI, and checks its observable state
 * through assertions. The listener turns each callback into a text entry in events, so one test
 * can compare the whole callback sequence at once. field reads private fields by name through
 * reflection, and file writes small text files into the app cache dir as clip, output and music
 * inputs. JUnit makes a new instance for each test, so every test starts with a fresh r and an
 * empty events list.
 */
package com.aliyun.e;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.internal.common.project.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The project's recorder engine m driven directly, as the SDK's recorder does past its licence check. */
@RunWith(RobolectricTestRunner.class)
public class RecorderEngineTest {
    private final m r = new m(RuntimeEnvironment.getApplication(), new com.aliyun.e.a.a());
    private final List<String> events = new ArrayList<>();

    {
        // An instance initializer registers the listener for each instance before any test body
        // runs.
        r.a(new com.aliyun.e.c.e() {
            public void onError(int code) {
                events.add("error " + code);
            }

            public void onFinish(String outputPath) {
                events.add("finish " + outputPath);
            }
        });
    }

    private Object field(String name) throws Exception {
        Field f = m.class.getDeclaredField(name);
        // setAccessible is needed because the fields read this way are private.
        f.setAccessible(true);
        return f.get(r);
    }

    private File file(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void mapsQualityToNativeLevel() throws Exception {
        // Indexed by ordinal, so this array must follow VideoQuality's declaration order and hold
        // one entry for each constant.
        String[] levels = {"Super", "High", "Meidan", "Low", "Poor", "ExtraPoor"};
        for (VideoQuality q : VideoQuality.values()) {
            r.a(q);
            assertEquals(levels[q.ordinal()], field("m").toString());
        }
    }

    @Test
    public void stopOrCancelDuringPendingStartIsAppliedAfterStart() throws Exception {
        r.a(file("out.mp4", "").getPath());
        r.h();
        assertEquals(1001, r.x_2);
        // x_2 is set by hand. The test expects b() to leave 1003 in place, and the next h() to
        // give 1002 with v cleared. d() is checked the same way through w.
        r.x_2 = 1003;
        r.b();
        assertEquals(1003, r.x_2);
        r.h();
        assertEquals(1002, r.x_2);
        assertNull(field("v"));
        r.x_2 = 1003;
        r.d();
        assertEquals(2002, field("w"));
        r.h();
        assertEquals(1002, r.x_2);
        assertNull(field("w"));
    }

    @Test
    public void finishStitchesClipsWithOrWithoutMusic() throws Exception {
        String dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4").getPath();
        r.a(dest);
        // With no clips added yet, c() must return this code.
        assertEquals(1073754177, r.c());
        r.e().h().add(new Clip(file("a.mp4", "ab").getPath()));
        r.e().h().add(new Clip(file("b.mp4", "cd").getPath()));
        assertEquals(0, r.c());
        // The clips hold "ab" and "cd", so the expected output "abcd" shows that they are joined
        // byte for byte in the order they were added.
        assertArrayEquals("abcd".getBytes(), Files.readAllBytes(new File(dest).toPath()));
        r.a(file("m.mp3", "music").getPath(), 0, 1000, false);
        // The output is deleted so the next check sees a file written by the music path, which
        // must also leave no dest_temp behind.
        new File(dest).delete();
        assertEquals(0, r.c());
        assertArrayEquals("abcd".getBytes(), Files.readAllBytes(new File(dest).toPath()));
        assertFalse(new File(dest + "_temp").exists());
        r.e().h().add(new Clip("/missing.mp4"));
        // One clip whose file does not exist is enough for c() to return -1.
        assertEquals(-1, r.c());
        // The listener sees each outcome in order: two finishes with the output path, then the
        // error code.
        assertEquals("[finish " + dest + ", finish " + dest + ", error -1]", events.toString());
    }

    @Test
    public void releaseFreesParts() throws Exception {
        r.f();
        assertNull(field("f"));
    }
}
