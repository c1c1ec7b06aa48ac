package com.samsung.heartwiseVcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationIsBuiltFromTheManifestWithItsResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(0xFF1E64C8, MainApplication.getAppContext().getColor(R.color.blue));
    }
}
