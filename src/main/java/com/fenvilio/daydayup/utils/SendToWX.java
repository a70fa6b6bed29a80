/*
 * Sends a text message to WeChat (the chat picker of the WeChat app) through the app's IWXAPI;
 * when WeChat does not take the request, a short toast says so.
 */
package com.fenvilio.daydayup.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenvilio.daydayup.common.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

public class SendToWX {
    private Context context;

    public SendToWX(Context context) {
        this.context = context;
    }

    public void sendTxtToWx(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!App.getInstance().api.sendReq(req)) {
            Toast.makeText(context, "发送到微信失败", Toast.LENGTH_SHORT).show();
        }
    }
}
