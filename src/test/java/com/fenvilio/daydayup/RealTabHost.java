/*
 * Replaces Robolectric's ShadowTabHost, which only records the tabs and leaves the TabWidget empty,
 * so that MainActivity's FragmentTabHost runs its real code (tab views, clicks, tab changes).
 */
package com.fenvilio.daydayup;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Replaces ShadowTabSpec likewise, so the indicator views reach the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
