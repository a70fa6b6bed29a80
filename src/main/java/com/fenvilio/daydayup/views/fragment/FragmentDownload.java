/*
 * The download fragment MainActivity.changeToFragment knows by type (it shows the top bar's left
 * icon for it); it has no content of its own.
 */
package com.fenvilio.daydayup.views.fragment;

import com.fenvilio.daydayup.views.abstractbase.BaseFragment;

public class FragmentDownload extends BaseFragment {
}
