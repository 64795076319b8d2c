/*
 * Tests the image browser opened from the team logo in team detail and by an intent carrying an
 * image list and a start position. shown() waits until the ViewPager has pages, then until the
 * view for the current page holds a decoded bitmap 300 px wide.
 */
package com.selrozo.quanliren.activity.image;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.group.GroupDetailActivity_;
import com.selrozo.quanliren.bean.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.selrozo.quanliren.TestSupport.*;
import static com.selrozo.quanliren.activity.group.GroupDetailActivityTest.*;
import static org.junit.Assert.*;

/** Image browser: team logo, paging. */
public class ImageBrowserActivityTest extends ServerTest {

    static ImageView shown(ImageBrowserActivity_ b) {
        waitFor(() -> b.viewpager.getChildCount() > 0);
        // Takes the child whose index equals the current page.
        ImageView iv = (ImageView) b.viewpager.getChildAt(b.viewpager.getCurrentItem());
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 300);
        return iv;
    }

    @Test
    public void showsTeamLogoAndClosesOnTap() throws Exception {
        String teamId = team();
        as(BOSS);
        st(teamId).pic = server.save("logo.png", png());
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.group_logo);
        ImageBrowserActivity_ b = next(a);
        // Tapping the shown image closes the browser.
        shown(b).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void pagesBetweenImages() throws Exception {
        ArrayList<ImageBean> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            list.add(new ImageBean());
            list.get(i).imgpath = server.save(i + ".png", png());
        }
        ImageBrowserActivity_ b = Robolectric.buildActivity(ImageBrowserActivity_.class, ImageBrowserActivity_
                .intent(RuntimeEnvironment.getApplication()).mProfile(list).mPosition(1).get()).setup().get();
        assertEquals(1, b.viewpager.getCurrentItem());
        // Switching back to page 0 must load the first image as well.
        b.viewpager.setCurrentItem(0);
        shown(b);
    }
}
