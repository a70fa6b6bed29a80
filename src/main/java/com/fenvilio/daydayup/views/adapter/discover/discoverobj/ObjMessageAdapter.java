/*
 * Shows a list of sections, one per JiugonggeModel. Items of type "url" get view type 1 and an
 * empty placeholder view, so they render nothing. Every other item gets a header holding its tag
 * text and a nested RecyclerView. The adapter never fills the nested list itself: for each bound
 * item with a non-empty tag, it passes the position, the tag and the nested RecyclerView to
 * OnItemTagGetMessage.getMessage. Tapping a header opens ObjListAct, and the tag is passed as an
 * extra only for items of type "tag".
 */
package com.fenvilio.daydayup.views.adapter.discover.discoverobj;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.JiugonggeModel;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.activity.discover.ObjListAct;

import java.util.ArrayList;

public class ObjMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    private ArrayList<JiugonggeModel> models;
    /**
     * When this is null, the nested RecyclerViews are bound without any call to supply their
     * contents.
     */
    private OnItemTagGetMessage mOnItemTagGetMessage;

    public ObjMessageAdapter(Context context, ArrayList<JiugonggeModel> JiugonggeModels) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.models = JiugonggeModels;
    }

    public void setData(ArrayList<JiugonggeModel> JiugonggeModels) {
        this.models = JiugonggeModels;
        notifyDataSetChanged();
    }

    public void setOnItemTagGetMessage(OnItemTagGetMessage onItemTagGetMessage) {
        this.mOnItemTagGetMessage = onItemTagGetMessage;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for "url", and the default type 0 of RecyclerView.Adapter for anything else.
        // For example, types "tag", "url", "x" map to 0, 1, 0. getType() must not be null for any
        // item.
        if (models != null && models.get(position).getType().equals("url")) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // A bare View built from the context, not inflated into the parent, so a "url" item
            // takes up no visible content.
            return new NullViewHolder(new View(mContext));
        }
        View view = mLayoutInflater.inflate(R.layout.item_obj_message_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final JiugonggeModel jiugonggeModel = models.get(position);
        // Placeholder holders are skipped. Items with an empty tag show no tag, list or click
        // target, cleared in case a recycled holder showed an earlier section.
        if (holder instanceof ViewHolder) {
            if (!StringUtil.isStrEmpty(jiugonggeModel.getTag())) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.tag.setText(jiugonggeModel.getTag());
                if (mOnItemTagGetMessage != null) {
                    // Called on every bind, including when a section is rebound after scrolling,
                    // so the callback may get the same tag and position more than once.
                    mOnItemTagGetMessage.getMessage(position, jiugonggeModel.getTag(), viewHolder.recy);
                }
                viewHolder.tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ObjListAct.class);
                        // Other types still open ObjListAct, but with no "tag" extra.
                        if (jiugonggeModel.getType().equals("tag")) {
                            intent.putExtra("tag", jiugonggeModel.getTag());
                        }
                        mContext.startActivity(intent);
                    }
                });
            } else {
                ((ViewHolder) holder).tag.setText("");
                ((ViewHolder) holder).recy.setAdapter(null);
                ((ViewHolder) holder).tagLayout.setOnClickListener(null);
            }
        }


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
     * Holds the views of item_obj_message_recy. tagLayout is the tap target, and recy is the
     * nested list passed to the callback.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout tagLayout;
        TextView tag;
        RecyclerView recy;

        public ViewHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.item_obj_message_desc_layout);
            tag = itemView.findViewById(R.id.item_obj_message_desc);
            recy = itemView.findViewById(R.id.item_obj_message_recy);
        }
    }

    /**
     * Wraps the placeholder view for type 1. onBindViewHolder skips it through the instanceof
     * check.
     */
    class NullViewHolder extends RecyclerView.ViewHolder {
        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * getMessage receives the item's position, its non-empty tag and the holder's nested
     * RecyclerView. The adapter does nothing further with that RecyclerView.
     */
    public interface OnItemTagGetMessage {
        void getMessage(int position, String tag, RecyclerView recyclerView);
    }
}
