/*
 * Checks RefCountHelper.assign when the old and new value are the same AudioSample: the sample
 * must come back, and its buffer must still be there.
 */
package com.dravalor.android.utilities.referencecount;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dravalor.android.audio.sample.AudioSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reference counting that samples and textures are handed on with. */
@RunWith(RobolectricTestRunner.class)
public class RefCountHelperTest {

    @Test
    public void assigningAnObjectToItselfKeepsIt() {
        AudioSample sample = new AudioSample(4096);
        assertSame(sample, RefCountHelper.assign(sample, sample));
        // A null buffer here would mean the self-assignment had released the sample.
        assertNotNull(sample.getBuffer());
    }
}
