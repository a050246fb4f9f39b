// Plain device stand-in, for tests only: Robolectric has no GPU driver, so it cannot answer the EGL
// query AndroidGraphics.checkGL20() makes ("does this device have OpenGL ES 2.0?"). This shadow
// answers yes; everything else in AndroidGraphics runs as written.
package net.galtavan.sonic.destrobubble.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
