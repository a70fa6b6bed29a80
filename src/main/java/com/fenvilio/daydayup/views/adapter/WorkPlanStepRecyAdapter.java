/*
 * The steps of a work plan on its detail screen: one row per step with its number, its text and
 * its picture when it has one.
 */
package com.fenvilio.daydayup.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.StringUtil;

import java.util.ArrayList;

/**
 * Binds each StepsBean of the caller's list by position, numbering from its place in the list
 * rather than from any field, and loads server pictures with Glide relative to BASE_URL. The list
 * reference is kept as given, so changes the caller makes appear once it notifies the adapter.
 */
public class WorkPlanStepRecyAdapter extends RecyclerView.Adapter<WorkPlanStepRecyAdapter.StepHolder> {
    private final Context mContext;
    private final ArrayList<WorkDetailModel.StepsBean> steps;

    public WorkPlanStepRecyAdapter(Context context, ArrayList<WorkDetailModel.StepsBean> steps) {
        this.mContext = context;
        this.steps = steps;
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StepHolder(LayoutInflater.from(mContext).inflate(R.layout.item_work_plan_step, parent, false));
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        WorkDetailModel.StepsBean step = steps.get(position);
        // Position 0 shows "1.", so the numbers follow list order with no gaps.
        holder.num.setText((position + 1) + ".");
        holder.content.setText(step.getContent());
        // Both branches set visibility because holders are recycled: a row hidden for a step
        // without a picture must be shown again when reused for one that has a picture.
        if (StringUtil.isStrEmpty(step.getPic())) {
            holder.pic.setVisibility(View.GONE);
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(Constants.BASE_URL + step.getPic()).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(holder.pic);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; there is no guard here or in the constructor.
        return steps.size();
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        final TextView num, content;
        final ImageView pic;

        StepHolder(View itemView) {
            super(itemView);
            num = (TextView) itemView.findViewById(R.id.item_work_plan_step_num);
            content = (TextView) itemView.findViewById(R.id.item_work_plan_step_content);
            pic = (ImageView) itemView.findViewById(R.id.item_work_plan_step_pic);
        }
    }
}
