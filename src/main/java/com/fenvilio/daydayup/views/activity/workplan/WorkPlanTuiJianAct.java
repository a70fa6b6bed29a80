/*
 * The recommended work plans for a day ("date", family "id"): the work templates the server
 * suggests, each opening the add form filled from it for that day, plus a plain add with an empty
 * form. Once a plan has been saved from here the screen closes.
 */
package com.fenvilio.daydayup.views.activity.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Reads the day and family from the starting intent, fetches the suggestions for that day once in
 * onCreate, and lists them through the inner adapter, which reads the activity's items field
 * directly. The row buttons and the top bar's custom entry both go through openAdd, which starts
 * the add form for a result under ADD. Only a RESULT_OK answer to that request finishes this
 * screen, so backing out of the form returns to the list. The family id is used only to pass it on
 * to the form.
 */
public class WorkPlanTuiJianAct extends BaseActivity {
    /**
     * Request code that ties the add form's answer back to onActivityResult.
     */
    private static final int ADD = 1;
    private String date;
    private int familyId;
    /**
     * Starts empty so the adapter can count rows before the fetch ends; the fetch replaces this
     * whole list rather than filling it.
     */
    private ArrayList<WorkDetailModel> items = new ArrayList<>();
    private TuiJianAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_plan_tuijian);
        date = getIntent().getStringExtra("date");
        // -1 when the extra is absent; it is only forwarded to the add form, never checked here.
        familyId = getIntent().getIntExtra("id", -1);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("推荐家务事");
        TextView add = (TextView) findViewById(R.id.topbar_next_txt);
        add.setVisibility(View.VISIBLE);
        add.setText("自定义");
        add.setOnClickListener(this);
        ((TextView) findViewById(R.id.work_plan_tuijian_date)).setText(date);
        RecyclerView recy = (RecyclerView) findViewById(R.id.work_plan_tuijian_recy);
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TuiJianAdapter();
        recy.setAdapter(adapter);
        // Runs once per creation; nothing refetches after the form returns, because a saved plan
        // closes the screen.
        getTuiJian();
    }

    private void getTuiJian() {
        // The request runs on the io scheduler and its result comes back on the main thread; the
        // true flag makes observeOn deliver an error only after items already queued, so a
        // received response is not dropped by a later error.
        HttpRequestHelper2.getInstance().getApiServes().getWorkPlanTuijian(date, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<ArrayList<WorkDetailModel>>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<ArrayList<WorkDetailModel>> result) {
                        if ("success".equals(result.getStatus())) {
                            // The field is swapped for the server's list, which may be null;
                            // getItemCount treats null as no rows, so a success without data shows
                            // an empty list.
                            items = result.getData();
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a failed status the old rows stay as they were and only the
                            // server's message is shown.
                            toastMsg(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Opens the add form for the day, filled from the template when there is one.
     */
    private void openAdd(WorkDetailModel template) {
        Intent intent = new Intent(this, AddWorkplanAct.class);
        intent.putExtra("date", date);
        intent.putExtra("id", familyId);
        intent.putExtra("action", "add");
        // With no template (the custom entry) only date, family and action travel, so the form
        // opens empty.
        if (template != null) {
            intent.putExtra("model", template);
            intent.putExtra("from_hand_id", template.getHand_id());
        }
        startActivityForResult(intent, ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form returns something other than RESULT_OK, so the list stays open for
        // another choice.
        if (requestCode == ADD && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.topbar_next_txt:
                openAdd(null);
                break;
        }
    }

    class TuiJianAdapter extends RecyclerView.Adapter<TuiJianAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(WorkPlanTuiJianAct.this).inflate(R.layout.item_work_plan_tuijian, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final WorkDetailModel item = items.get(position);
            // Tags and &nbsp; entities are removed rather than rendered, so
            // "<p>Sweep&nbsp;floor</p>" shows as "Sweepfloor"; a null content shows blank instead
            // of throwing.
            holder.content.setText(item.getContent() == null ? "" : item.getContent().replaceAll("<[^>]*>|&nbsp;", ""));
            // A null or empty time falls back to the "全天" label.
            holder.time.setText(TextUtils.isEmpty(item.getTime()) ? "全天" : item.getTime());
            // The listener is rebound on every bind, so a recycled holder always opens the
            // template of the row it currently shows.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdd(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the null list a successful fetch can store.
            return items == null ? 0 : items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView content, time;
            final Button add;

            Holder(View itemView) {
                super(itemView);
                content = (TextView) itemView.findViewById(R.id.item_work_plan_tuijian_content);
                time = (TextView) itemView.findViewById(R.id.item_work_plan_tuijian_time);
                add = (Button) itemView.findViewById(R.id.item_work_plan_tuijian_add);
            }
        }
    }
}
