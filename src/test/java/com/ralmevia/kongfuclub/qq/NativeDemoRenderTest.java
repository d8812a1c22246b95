/*
 * Checks the native ad renderer. createView inflates its layout once and hands the same view back
 * on later calls. renderAdView puts either the ad's own media view or an SDK image view into the
 * image area and sets the click views to match.
 */
package com.ralmevia.kongfuclub.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.ralmevia.kongfuclub.unity.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeDemoRenderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NativeDemoRender render = new NativeDemoRender(context);

    @Test
    public void createViewInflatesOnceAndTakesItFromOldParent() {
        View view = render.createView(context, 1);
        assertNotNull(view.findViewById(R.id.native_ad_content_image_area));
        new FrameLayout(context).addView(view);
        // The cached view comes back detached from its old parent, so it can be added to a new
        // one.
        assertSame(view, render.createView(context, 2));
        assertNull(view.getParent());
    }

    @Test
    public void renderAdViewFillsImageArea() {
        View view = render.createView(context, 1);
        FrameLayout area = view.findViewById(R.id.native_ad_content_image_area);
        for (boolean express : new boolean[] {true, false}) {
            View media = new View(context);
            new FrameLayout(context).addView(media);
            // A media view that already has a parent is moved in, express or not, and no click
            // views are set.
            render.renderAdView(view, new CustomNativeAd(media, express, null));
            assertEquals(1, area.getChildCount());
            assertSame(media, area.getChildAt(0));
            assertTrue(render.getClickView().isEmpty());
        }
        // With no media view but an image name, the area's one child becomes an ATNativeImageView,
        // which is then the only click view.
        render.renderAdView(view, new CustomNativeAd(null, false, "main.png"));
        assertEquals(1, area.getChildCount());
        assertTrue(area.getChildAt(0) instanceof ATNativeImageView);
        assertEquals(Arrays.asList(area.getChildAt(0)), render.getClickView());
    }
}
