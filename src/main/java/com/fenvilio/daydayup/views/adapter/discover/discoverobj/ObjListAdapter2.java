/*
 * Shows ObjDetailModel items as list cells, each with a title and an optional poster, using the
 * item_obj_list_recy2 layout. Tapping any cell opens ObjDetailAct with the item's own id as the
 * "id" extra. This adapter shows no description or click count. setData replaces the list and
 * redraws all rows.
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
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ObjListAdapter2 extends RecyclerView.Adapter<ObjListAdapter2.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    /**
     * Held by reference and replaced wholesale by setData. A null list means zero rows.
     */
    private ArrayList<ObjDetailModel> models;

    public ObjListAdapter2(Context context, ArrayList<ObjDetailModel> models) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.models = models;
    }

    public void setData(ArrayList<ObjDetailModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_obj_list_recy2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ObjDetailModel dataBean = models.get(position);

        // Set on every bind, with "" when StringUtil.isStrEmpty reports the title empty, so
        // recycled cells do not show a stale title.
        holder.title.setText(StringUtil.isStrEmpty(dataBean.getTitle()) ? "" : dataBean.getTitle());
        // Only a null poster hides the image. When there is a poster, the image is made visible
        // again, which undoes a GONE set for an earlier row in the same recycled holder.
        if (dataBean.getPoster() != null) {
            holder.img.setVisibility(View.VISIBLE);
            // The URL is BASE_URL plus the poster path, and HolderPicUtil's placeholder is shown
            // until the load completes.
            Glide.with(mContext).load(Constants.BASE_URL + dataBean.getPoster())
                    .placeholder(HolderPicUtil.getInstance().getHolderPic())
                    .into(holder.img);
        } else {
            holder.img.setVisibility(View.GONE);
            // content is not looked up in this layout's holder
            if (holder.content != null) {
                holder.content.setMaxLines(Integer.MAX_VALUE);
            }
        }


        // A new listener is attached on every bind, replacing the one from a previous row. It
        // reads dataBean.getId() at tap time.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ObjDetailAct.class);
                intent.putExtra("id", dataBean.getId());
                mContext.startActivity(intent);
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
     * The constructor looks up only title, img, parent and bottom_layout. clickCount and content
     * stay null, so any code that reads them must check for null first, as onBindViewHolder does.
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
            parent = itemView.findViewById(R.id.item_obj_list_parent_layout);
            bottom_layout = itemView.findViewById(R.id.item_obj_list_bottom_layout);
        }
    }
}
