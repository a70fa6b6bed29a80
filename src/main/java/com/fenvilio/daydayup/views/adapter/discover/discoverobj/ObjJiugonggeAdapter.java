/*
 * Shows a list of JiugonggeModel items as cells, each with an image and a title, and reports taps
 * to an OnItemClickListener together with the adapter position. The image URL is
 * Constants.BASE_URL followed by the icon path for items of type "tag", and by url_poster for
 * every other type. setData swaps in a new list and redraws every cell. The listener can be set
 * before or after binding, because it is read only when a tap happens.
 */
package com.fenvilio.daydayup.views.adapter.discover.discoverobj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.JiugonggeModel;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ObjJiugonggeAdapter extends RecyclerView.Adapter<ObjJiugonggeAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    private ArrayList<JiugonggeModel> models;
    /**
     * May be null. Taps are ignored until setOnItemClickListener supplies a listener, and a later
     * call takes effect on cells that are already bound.
     */
    private OnItemClickListener mOnItemClickListener;

    public ObjJiugonggeAdapter(Context context, ArrayList<JiugonggeModel> JiugonggeModels) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.models = JiugonggeModels;
    }

    /**
     * Stores the given list itself and calls notifyDataSetChanged, so every visible cell is
     * rebound from it. A null list empties the grid, because getItemCount then returns 0.
     */
    public void setData(ArrayList<JiugonggeModel> JiugonggeModels) {
        this.models = JiugonggeModels;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_obj_jiugongge_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JiugonggeModel model = models.get(position);
        // getType() must not be null here, since equals is called on it. Only "tag" selects the
        // icon path. Any other type, such as "url", loads url_poster instead.
        if (model.getType().equals("tag")) {
            Glide.with(mContext).load(Constants.BASE_URL + model.getIcon()).into(holder.icon);
        } else {
            Glide.with(mContext).load(Constants.BASE_URL + model.getUrl_poster()).into(holder.icon);
        }
        // When StringUtil.isStrEmpty reports the title empty, the cell gets an empty string, so a
        // recycled cell does not keep the previous row's title.
        holder.tag.setText(StringUtil.isStrEmpty(model.getTitle()) ? "" : model.getTitle());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the value captured when this cell was bound, not a position
                    // looked up at tap time.
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0, so onBindViewHolder is never asked to read from a null
        // list.
        if (models != null && models.size() > 0) {
            return models.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the three views of item_obj_jiugongge_recy so that binding does no lookups.
     * rootLayout is the tap target.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView icon;
        TextView tag;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_obj_jiugongge_layout);
            icon = itemView.findViewById(R.id.item_obj_jiugongge_icon);
            tag = itemView.findViewById(R.id.item_obj_jiugongge_tv);
        }
    }
}
