/*
 * Shows ObjMessageModel.DataBean items as cells, each with a Fresco SimpleDraweeView image, a
 * title and a click-count line for "hand" items. The image source is chosen in order: first obj's
 * poster2 if it is non-empty, else obj's poster; then url_poster for obj-less "url" items;
 * otherwise the image is cleared. Each URL is BASE_URL plus the path plus a fixed size query. Taps
 * are routed by type: "hand" opens ObjDetailSceneAct with hand_id, "url" opens WebViewActQR with
 * the url and title, and other types do nothing. The list is supplied only through the
 * constructor.
 */
package com.fenvilio.daydayup.views.adapter.discover.discoverobj;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.v2.ObjDetailSceneAct;
import com.fenvilio.daydayup.views.activity.WebViewActQR;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ObjMessageDeepAdapter extends RecyclerView.Adapter<ObjMessageDeepAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    /**
     * Set once in the constructor. A null list means zero cells.
     */
    private ArrayList<ObjMessageModel.DataBean> models;

    public ObjMessageDeepAdapter(Context context, ArrayList<ObjMessageModel.DataBean> modelDataBeen) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.models = modelDataBeen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_obj_message_deep_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ObjMessageModel.DataBean dataBean = models.get(position);
        // The hierarchy is fetched, given HolderPicUtil's placeholder and set back on every bind,
        // so each cell shows the placeholder until its image arrives.
        GenericDraweeHierarchy hierarchy = holder.img.getHierarchy();
        hierarchy.setPlaceholderImage(HolderPicUtil.getInstance().getHolderPic());
        holder.img.setHierarchy(hierarchy);
        if (dataBean.getObj() != null) {
            // For example, a poster2 of "a.jpg" gives BASE_URL +
            // "a.jpg?width=500&height=500&ratio=1". An empty poster2 falls back to poster with the
            // same query.
            if (!StringUtil.isStrEmpty(dataBean.getObj().getPoster2())) {
                holder.img.setImageURI(Constants.BASE_URL +
                        dataBean.getObj().getPoster2() + "?width=500&height=500&ratio=1");
            } else {
                holder.img.setImageURI(Constants.BASE_URL +
                        dataBean.getObj().getPoster() + "?width=500&height=500&ratio=1");
            }
        } else if (dataBean.getType().equals("url")) {
            if (!StringUtil.isStrEmpty(dataBean.getUrl_poster())) {
                holder.img.setImageURI(Constants.BASE_URL +
                        dataBean.getUrl_poster() + "?width=500&height=500&ratio=1");
            } else {
                holder.img.setImageURI(Constants.BASE_URL +
                        dataBean.getUrl_poster() + "?width=500&height=500&ratio=1");
            }
        } else {
            // The cast selects the String overload of setImageURI. Passing null clears any image
            // left from the row this holder showed before.
            holder.img.setImageURI((String) null);
        }
        // An empty or missing title becomes "" so that recycled cells are cleared.
        holder.desc.setText(StringUtil.isStrEmpty(dataBean.getTitle()) ? "" : dataBean.getTitle());

        // For "hand" items with an obj, the layout stays visible even when the click count is 0,
        // and only its text is cleared. For example, a count of 5 shows "5" with the fixed suffix.
        // Without an obj, or for other types, the layout is hidden.
        if (dataBean.getType().equals("hand")) {
            holder.hot_layout.setVisibility(View.VISIBLE);
            if (dataBean.getObj() != null) {
                if (dataBean.getObj().getClick() != 0) {
                    holder.clickCount.setText(dataBean.getObj().getClick() + "个家庭的选择");
                } else {
                    holder.clickCount.setText("");
                }
            } else {
                holder.hot_layout.setVisibility(View.GONE);
            }
        } else {
            holder.hot_layout.setVisibility(View.GONE);
        }
        // A new listener replaces the previous row's listener on every bind. Types other than
        // "hand" and "url" still get a listener, but a tap does nothing.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean.getType().equals("hand")) {


                    Intent intent = new Intent(mContext, ObjDetailSceneAct.class);
                    // Passes hand_id, not the obj's id, so a "hand" item opens even when its obj
                    // is null.
                    intent.putExtra("id", dataBean.getHand_id());
                    mContext.startActivity(intent);

                } else if (dataBean.getType().equals("url")) {
                    Intent intent = new Intent(mContext, WebViewActQR.class);
                    // The target activity gets the raw url under "weburl" and the item title under
                    // "title".
                    intent.putExtra("weburl", dataBean.getUrl());
                    intent.putExtra("title", dataBean.getTitle());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0.
        if (models != null && models.size() > 0) {
            return models.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the views of item_obj_message_deep_recy. parent is the tap target, and hot_layout
     * wraps clickCount.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        SimpleDraweeView img;
        TextView desc;

        RelativeLayout hot_layout;
        TextView clickCount;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.item_obj_message_deep_img);
            desc = itemView.findViewById(R.id.item_obj_message_deep_desc);
            hot_layout = itemView.findViewById(R.id.item_obj_message_deep_bottom_layout);
            clickCount = itemView.findViewById(R.id.item_obj_message_deep_bottom_layout_click);
            parent = itemView.findViewById(R.id.item_obj_message_parent_layout);
        }
    }
}
