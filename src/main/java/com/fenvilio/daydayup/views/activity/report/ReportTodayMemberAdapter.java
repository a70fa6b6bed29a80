/*
 * The daily report's rows: one per family member, with the member's name, how many of the day's
 * work plans they finished, left open or let run over, and the plans themselves marked by state.
 */
package com.fenvilio.daydayup.views.activity.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ReportMemberItemModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.StringUtil;

import java.util.ArrayList;

public class ReportTodayMemberAdapter extends RecyclerView.Adapter<ReportTodayMemberAdapter.MemberHolder> {
    private final Context mContext;
    private ArrayList<ReportMemberItemModel> items;
    /**
     * Shown at the head of every row's summary. setData replaces it together with the list so the
     * two always match.
     */
    private String date;

    public ReportTodayMemberAdapter(Context context, ArrayList<ReportMemberItemModel> items, String date) {
        this.mContext = context;
        this.items = items;
        this.date = date;
    }

    public void setData(ArrayList<ReportMemberItemModel> items, String date) {
        this.items = items;
        this.date = date;
        notifyDataSetChanged();
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_report_today_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        ReportMemberItemModel item = items.get(position);
        CurrentUser user = item.getUser();
        String name;
        // The signed-in user is shown as "我", members whose role name is "LORD" by nickname, and
        // everyone else by name. When the chosen field is empty, the phone number is shown
        // instead.
        if (user.getId() == CurrentUser.getInstance().getId()) {
            name = "我";
        } else if (user.getRole() != null && "LORD".equals(user.getRole().getName())) {
            name = user.getNickname();
        } else {
            name = user.getName();
        }
        holder.name.setText(StringUtil.isStrEmpty(name) ? user.getPhone() : name);
        // Null lists count as zero. For example, 2 finished, 1 open and none overrun gives "<date>
        // 已完成2项  未完成1项  已延时0项".
        int done = size(item.getComplete()), open = size(item.getPending()), over = size(item.getFail());
        holder.summary.setText(date + "  已完成" + done + "项  未完成" + open + "项  已延时" + over + "项");
        // Holders are recycled, so the previous member's work lines must be cleared first.
        // Otherwise they would pile up under this member.
        holder.works.removeAllViews();
        // Lines are listed as finished (✓), then open (○), then overrun (!).
        addWorks(holder.works, item.getComplete(), "✓ ");
        addWorks(holder.works, item.getPending(), "○ ");
        addWorks(holder.works, item.getFail(), "! ");
    }

    private void addWorks(LinearLayout layout, ArrayList<WorkDetailModel> works, String mark) {
        for (int i = 0; i < size(works); i++) {
            TextView tv = new TextView(mContext);
            String content = works.get(i).getContent();
            // Content may carry HTML, so every tag and each "&nbsp;" is stripped:
            // "<p>洗碗&nbsp;</p>" becomes "洗碗". Null content leaves just the mark.
            tv.setText(mark + (content == null ? "" : content.replaceAll("<[^>]*>|&nbsp;", "")));
            layout.addView(tv);
        }
    }

    /**
     * Null-safe count, used both for the summary numbers and for the loop bounds in addWorks.
     */
    private static int size(ArrayList<WorkDetailModel> works) {
        return works == null ? 0 : works.size();
    }

    @Override
    public int getItemCount() {
        // The list may be null when it comes from the constructor, and the adapter then shows no
        // rows.
        return items == null ? 0 : items.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name, summary;
        final LinearLayout works;

        MemberHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_report_member_name);
            summary = (TextView) itemView.findViewById(R.id.item_report_member_summary);
            works = (LinearLayout) itemView.findViewById(R.id.item_report_member_works);
        }
    }
}
