// Stands in for the device's folder layout under Robolectric: a shadow of ContextImpl whose
// getExternalFilesDir answers <primary volume>/Android/data/<package>/files/<type>, as a device
// does. Robolectric's own answer leaves out "files", the segment ExternalStorageHelper looks for when
// it copies a download to a removable card.
// Registered in src/test/resources/robolectric.properties.
package com.cyvalor.starepaper.shadows;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceFilesDir extends ShadowContextImpl {

    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        File app = super.getExternalFilesDir(null);
        if (app == null) {
            return null;
        }
        File dir = type == null ? new File(app, "files") : new File(app, "files/" + type);
        dir.mkdirs();
        return dir;
    }
}
