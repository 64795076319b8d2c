/*
 * Checks that CircleIView.setmBitmap turns a 40x60 red bitmap into a 40x40 circle: the side is the
 * shorter edge, pixels inside stay red and the corners turn transparent. NATIVE graphics mode
 * makes Robolectric actually draw the pixels.
 */
package com.selrozo.quanliren.activity.location;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The own map marker: the avatar's centre square cut to a circle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleIViewTest {

    @Test
    public void cutsCentreSquareToCircle() {
        Bitmap avatar = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        CircleIView view = new CircleIView(RuntimeEnvironment.getApplication());
        view.setmBitmap(avatar);
        Bitmap round = view.getmBitmap();
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(Color.RED, round.getPixel(20, 20));
        // (20,1) lies inside the circle of radius 20 around (20,20); (1,1) and (38,38) lie about
        // 26.9 and 25.5 from the centre, so they fall outside and are transparent.
        assertEquals(Color.RED, round.getPixel(20, 1));
        assertEquals(0, Color.alpha(round.getPixel(1, 1)));
        assertEquals(0, Color.alpha(round.getPixel(38, 38)));
    }
}
