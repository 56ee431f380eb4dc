/*
 * Reads Glide's decode format by reflection to confirm that the configuration declared in the
 * manifest took effect in the app Robolectric starts.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void glideFindsGlideConfigurationInTheManifestAndDecodesArgb8888() throws Exception {
        // Glide's own default is RGB_565; it keeps the format it decodes with to itself.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        // Glide.get builds Glide on first use, and the manifest's configuration is applied at that
        // point.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
