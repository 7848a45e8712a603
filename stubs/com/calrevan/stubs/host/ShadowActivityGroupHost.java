/*
 * Host stand-in: an empty pass-through shadow, so that the real ActivityGroup runs under
 * Robolectric in place of its own fake.
 */
package com.calrevan.stubs.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class ShadowActivityGroupHost extends ShadowActivity {
}
