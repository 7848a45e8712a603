/*
 * Host stand-in: an empty pass-through shadow, so that the real TabActivity runs under
 * Robolectric in place of its own fake.
 */
package com.calrevan.stubs.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class ShadowTabActivityHost extends ShadowActivityGroupHost {
}
