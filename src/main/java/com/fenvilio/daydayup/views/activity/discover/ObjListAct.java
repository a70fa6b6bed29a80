/*
 * The hands of a tag, or the hands a search found, as a list (ObjListAdapter): with the "tag" extra
 * it lists that tag's items, with "from" = "search" the items whose title holds the "title" extra
 * (the signed-in user's search). The top bar shows the tag or the search text; a row opens the
 * hand's detail screen.
 */
package com.fenvilio.daydayup.views.activity.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.adapter.discover.discoverobj.ObjListAdapter;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObjListAct extends BaseActivity {
    private RecyclerView recy;
    private ObjListAdapter mAdapter;
    private String tag;
    private String from;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_list);
        tag = getIntent().getStringExtra("tag");
        from = getIntent().getStringExtra("from");
        title = getIntent().getStringExtra("title");
        TextView topbarTitle = (TextView) findViewById(R.id.topbar_title_txt);
        topbarTitle.setText("search".equals(from) ? title : tag);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setOnClickListener(this);
        recy = (RecyclerView) findViewById(R.id.activity_obj_list_recy);
        recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }

    /**
     * A search asks for the items whose title holds the text, with the user's token; a tag list asks
     * for the tag's items. Without a tag nothing is asked.
     */
    private void getList() {
        Flowable<ObjMessageModel> request;
        if ("search".equals(from)) {
            request = HttpRequestHelper2.getInstance().getApiServes()
                    .getObjMessage(CurrentUser.getInstance().getToken(), null, title, "1");
        } else {
            if (StringUtil.isStrEmpty(tag)) {
                return;
            }
            request = HttpRequestHelper2.getInstance().getApiServes().getObjMessage(tag, "1");
        }
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ObjMessageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ObjMessageModel model) {
                        if (model != null) {
                            if ("success".equals(model.getStatus())) {
                                if (mAdapter != null) {
                                    mAdapter.setData(model.getData());
                                } else {
                                    mAdapter = new ObjListAdapter(ObjListAct.this, model.getData());
                                    recy.setAdapter(mAdapter);
                                }
                            } else {
                                toastMsg(StringUtil.isStrEmpty(model.getMessage()) ? model.getCode() : model.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        toastMsg("网络连接错误");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
