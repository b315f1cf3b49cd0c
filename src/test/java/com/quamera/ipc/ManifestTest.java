/*
 * Checks that the package manager finds the app as com.quamera.ipc and reports version name 1.0.0.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void packageManagerKnowsTheAppUnderItsCodeName() throws Exception {
        // An unknown package name makes getPackageInfo throw NameNotFoundException, which fails
        // the test.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.quamera.ipc", 0);
        assertEquals("1.0.0", info.versionName);
    }
}
