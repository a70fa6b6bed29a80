/*
 * The family's notice list ("家庭小黑板"), newest first: each row shows the text, the creator and
 * the time, and opens ActiveNoticeDetail; "添加" in the top bar opens SendAnnouncementAct. The
 * list is loaded again each time the screen shows.
 */
package com.fenvilio.daydayup.views.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.utils.TimeUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.ActiveDetail.ActiveNoticeDetail;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the notices in one list that NoticeAdapter reads directly, so a load only has to refill
 * that list and notify the adapter for the rows to change.
 */
public class MyFamilyNoticeAct extends BaseActivity {
    /**
     * Final and shared with NoticeAdapter: a successful load clears it and refills it in place, so
     * rows from an earlier load never stay behind new ones.
     */
    private final ArrayList<NoticeModel2> notices = new ArrayList<>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_notice);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setImageResource(R.drawable.back_button);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("家庭小黑板");
        TextView add = (TextView) findViewById(R.id.topbar_next_txt);
        add.setText("添加");
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        RecyclerView recy = (RecyclerView) findViewById(R.id.act_my_notice_recy);
        recy.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; rows appear only once getNotices has filled
        // notices.
        adapter = new NoticeAdapter();
        recy.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate runs the request on the first show and again on
        // every return, for example from SendAnnouncementAct, so a notice just added appears in
        // the list.
        getNotices();
    }

    private void getNotices() {
        // The request runs on the io scheduler and its result arrives on the main thread, where
        // notices and the adapter may be touched.
        HttpRequestHelper2.getInstance().getApiServes().getFamilyNoticeList(CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<ResponseData<ArrayList<NoticeModel2>>>(true, this, new Subscriber<ResponseData<ArrayList<NoticeModel2>>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<ArrayList<NoticeModel2>> data) {
                        // Only a "success" status replaces the list; any other status leaves the
                        // old rows and toasts the server's message, which toastMsg skips when it
                        // is empty.
                        if ("success".equals(data.getStatus())) {
                            notices.clear();
                            // A success with no data still clears the list, so the screen then
                            // shows no rows.
                            if (data.getData() != null) {
                                notices.addAll(data.getData());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            toastMsg(data.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request keeps the rows already shown and gives only a fixed
                        // network-error toast.
                        toastMsg("网络连接错误");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the back arrow and "添加" reach this switch because onCreate set this screen as their
        // click listener.
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.topbar_next_txt:
                startActivity(new Intent(this, SendAnnouncementAct.class));
                break;
            default:
                break;
        }
    }

    /**
     * The creator as the detail screen shows it: a LORD's nickname, anyone else's name, else the
     * phone.
     */
    private static String creatorName(CurrentUser user) {
        // A notice without a user gets an empty creator, so its info line begins with the two
        // separator spaces.
        if (user == null) {
            return "";
        }
        // A missing role counts as not LORD. For example, a LORD with nickname "Mom" shows "Mom",
        // and a non-LORD whose name is empty shows the phone instead.
        boolean lord = user.getRole() != null && "LORD".equals(user.getRole().getName());
        String name = lord ? user.getNickname() : user.getName();
        return StringUtil.isStrEmpty(name) ? user.getPhone() : name;
    }

    class NoticeAdapter extends RecyclerView.Adapter<NoticeHolder> {
        @Override
        public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoticeHolder(LayoutInflater.from(MyFamilyNoticeAct.this).inflate(R.layout.item_my_family_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(NoticeHolder holder, int position) {
            // The notice is final so that the click listener made below opens the notice of this
            // row, not of the row that is bound last.
            final NoticeModel2 notice = notices.get(position);
            // A notice with no title text, only pictures, is shown as "[图片]".
            holder.content.setText(StringUtil.isStrEmpty(notice.getTitle()) ? "[图片]" : notice.getTitle());
            // A null photo list counts as 0. For example, 2 photos give "creator  time  2张图片";
            // with 0 the picture part is left out entirely.
            int pics = notice.getPhotos() == null ? 0 : notice.getPhotos().size();
            holder.info.setText(creatorName(notice.getUser()) + "  " + TimeUtil.DataLongToString(notice.getCreate_time())
                    + (pics > 0 ? "  " + pics + "张图片" : ""));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFamilyNoticeAct.this, ActiveNoticeDetail.class);
                    intent.putExtra("data", notice);
                    // family_id is -1 when App holds no family, for example when getFamilyInfo
                    // failed or was never run.
                    intent.putExtra("family_id", App.getInstance().getMyFamily() == null ? -1 : App.getInstance().getMyFamily().getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows notices, so it is 0 until a load succeeds.
            return notices.size();
        }
    }

    /**
     * The holder finds its two text views once per inflated row, so binding only sets their text.
     */
    static class NoticeHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView info;

        NoticeHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.item_my_notice_content);
            info = (TextView) itemView.findViewById(R.id.item_my_notice_info);
        }
    }
}
