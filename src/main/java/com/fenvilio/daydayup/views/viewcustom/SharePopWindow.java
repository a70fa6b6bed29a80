/*
 * The share window of the hand screens: a sheet at the bottom offering WeChat (a chat) and WeChat
 * Moments. Either choice sends the hand's web page (link, title, description and a thumbnail)
 * through the app's WeChat API (App.api) and closes the window. It holds its PopupWindow rather
 * than extending it: the screens call showAtLocation with findViewById's generic result, which
 * the platform's hidden IBinder overload of PopupWindow.showAtLocation would make ambiguous.
 */
package com.fenvilio.daydayup.views.viewcustom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.utils.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class SharePopWindow implements View.OnClickListener {
    private static final int THUMB_SIZE = 120;
    private PopupWindow window;
    private Activity activity;
    private Bitmap thumb;
    private String webUrl;
    private String title;
    private String desc;

    /**
     * imageUrl is the picture loaded as thumbnail when thumb is still null; withTimeline offers
     * the Moments choice besides the chat one.
     */
    public SharePopWindow(Activity activity, String imageUrl, Bitmap thumb, boolean withTimeline, String webUrl, String title, String desc) {
        window = new PopupWindow(LayoutInflater.from(activity).inflate(R.layout.popwindow_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.thumb = thumb;
        this.webUrl = webUrl;
        this.title = title;
        this.desc = desc;
        View view = window.getContentView();
        view.findViewById(R.id.popwindow_share_wechat).setOnClickListener(this);
        View timeline = view.findViewById(R.id.popwindow_share_timeline);
        timeline.setOnClickListener(this);
        timeline.setVisibility(withTimeline ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.popwindow_share_cancel).setOnClickListener(this);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        if (thumb == null && !StringUtil.isStrEmpty(imageUrl)) {
            Glide.with(activity.getApplicationContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    SharePopWindow.this.thumb = resource;
                }
            });
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_share_wechat:
                share(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.popwindow_share_timeline:
                share(SendMessageToWX.Req.WXSceneTimeline);
                break;
            default:
                break;
        }
        window.dismiss();
    }

    private void share(int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(webUrl));
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!App.getInstance().api.sendReq(req)) {
            Toast.makeText(activity, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
