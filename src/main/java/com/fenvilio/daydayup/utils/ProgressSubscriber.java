/*
 * Wraps a caller's Subscriber for a Flowable request: requests every item itself (the callers'
 * onSubscribe request nothing), shows a progress dialog while the request runs when asked to, and
 * hands every callback on to the caller's Subscriber. The caller's Subscriber may have any type
 * argument; items are passed on as they arrive.
 */
package com.fenvilio.daydayup.utils;

import android.app.ProgressDialog;
import android.content.Context;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ProgressSubscriber<T> implements Subscriber<Object> {
    private final boolean showProgress;
    private final Context context;
    private final Subscriber<Object> inner;
    private ProgressDialog dialog;

    @SuppressWarnings("unchecked")
    public ProgressSubscriber(boolean showProgress, Context context, Subscriber inner) {
        this.showProgress = showProgress;
        this.context = context;
        this.inner = (Subscriber<Object>) inner;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
            dialog.show();
        }
        inner.onSubscribe(s);
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object o) {
        dismiss();
        inner.onNext(o);
    }

    @Override
    public void onError(Throwable t) {
        dismiss();
        inner.onError(t);
    }

    @Override
    public void onComplete() {
        dismiss();
        inner.onComplete();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
