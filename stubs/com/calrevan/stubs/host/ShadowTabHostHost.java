/*
 * Host stand-in: an empty pass-through shadow, so that the real TabHost runs under Robolectric in
 * place of its own fake.
 */
package com.calrevan.stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHostHost extends ShadowViewGroup {
}
