/*
 * Shows ObjMessageModel.DataBean rows as list cells, each with a title, an optional poster, a
 * description and a bottom line with a click count. Recycled holders keep whatever the previous
 * row set, so each branch of onBindViewHolder sets visibility, text and listener explicitly. A row
 * with an obj opens ObjDetailAct on tap, passing the obj's id as the "id" extra. A row without an
 * obj shows only its title and does not respond to taps. setData replaces the list and redraws all
 * rows.
 */
package com.fenvilio.daydayup.views.adapter.discover.discoverobj;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ObjListAdapter extends RecyclerView.Adapter<ObjListAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    /**
     * Held by reference. setData swaps in a new list, and a null list means zero rows.
     */
    private ArrayList<ObjMessageModel.DataBean> models;

    public ObjListAdapter(Context context, ArrayList<ObjMessageModel.DataBean> models) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.models = models;
    }

    public void setData(ArrayList<ObjMessageModel.DataBean> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_obj_list_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ObjMessageModel.DataBean dataBean = models.get(position);

        // An empty or missing title, as judged by StringUtil.isStrEmpty, becomes "" so the
        // previous row's title is cleared.
        holder.title.setText(StringUtil.isStrEmpty(dataBean.getTitle()) ? "" : dataBean.getTitle());
        // Rows without an obj get no image, description or click listener; these are cleared, as a
        // recycled holder may hold them from a previous row.
        if (dataBean.getObj() != null) {
            // When there is a poster, the image is shown and the description is capped at 3 lines.
            // Without a poster, the image is hidden and the cap is lifted to Integer.MAX_VALUE.
            // Both branches set maxLines, because a recycled holder may still carry the other
            // setting.
            if (dataBean.getObj().getPoster() != null) {
                holder.img.setVisibility(View.VISIBLE);
                // The URL is BASE_URL plus the poster path. HolderPicUtil's placeholder stays
                // visible until the load finishes.
                Glide.with(mContext).load(Constants.BASE_URL + dataBean.getObj().getPoster())
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(holder.img);
                holder.content.setMaxLines(3);
            } else {
                holder.img.setVisibility(View.GONE);
                holder.content.setMaxLines(Integer.MAX_VALUE);
            }
            holder.content.setText(StringUtil.isStrEmpty(dataBean.getObj().getDesc()) ? "" : dataBean.getObj().getDesc());
            holder.content.setText(StringUtil.isStrEmpty(dataBean.getObj().getDesc()) ? "" : dataBean.getObj().getDesc());

            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ObjDetailAct.class);
                    // The id is read from the captured dataBean when the tap happens, so it
                    // belongs to the row bound last to this holder.
                    intent.putExtra("id", dataBean.getObj().getId());
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.img.setVisibility(View.GONE);
            holder.content.setText("");
            holder.parent.setOnClickListener(null);
        }
        // getType() must not be null. The bottom layout stays visible only for type "hand" with an
        // obj whose click count is non-zero. For example, a click count of 12 shows "12" followed
        // by the fixed suffix, while a count of 0 hides the layout and clears its text. The
        // VISIBLE set on the next line is overridden by the inner branches.
        if (dataBean.getType().equals("hand")) {
            holder.bottom_layout.setVisibility(View.VISIBLE);
            if (dataBean.getObj() != null) {
                if (dataBean.getObj().getClick() != 0) {
                    holder.bottom_layout.setVisibility(View.VISIBLE);
                    holder.clickCount.setText(dataBean.getObj().getClick() + "个家庭的选择");
                } else {
                    holder.bottom_layout.setVisibility(View.GONE);
                    holder.clickCount.setText("");
                }
            } else {
                holder.bottom_layout.setVisibility(View.GONE);
            }

        } else {
            holder.bottom_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as 0 rows.
        if (models != null && models.size() > 0) {
            return models.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the views of item_obj_list_recy. parent is the tap target, and bottom_layout wraps
     * clickCount.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        RelativeLayout bottom_layout;
        TextView clickCount;

        TextView title;
        ImageView img;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_obj_list_title);
            img = itemView.findViewById(R.id.item_obj_list_img);
            content = itemView.findViewById(R.id.item_obj_list_content);
            parent = itemView.findViewById(R.id.item_obj_list_parent_layout);
            bottom_layout = itemView.findViewById(R.id.item_obj_list_bottom_layout);
            clickCount = itemView.findViewById(R.id.item_obj_list_bottom_layout_click);
        }
    }
}
