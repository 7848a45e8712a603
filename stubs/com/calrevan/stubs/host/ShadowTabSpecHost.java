/*
 * Host stand-in: an empty pass-through shadow, so that the real TabHost.TabSpec runs under
 * Robolectric in place of its own fake.
 */
package com.calrevan.stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecHost {
}
