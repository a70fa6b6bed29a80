/*
 * Builds a discover screen from three separately loaded sections: an auto-scrolling banner pager,
 * a three-column grid of tag or link entries, and a vertical feed whose rows each fetch their own
 * horizontal sub-list. initData clears three loaded flags and starts three asynchronous requests.
 * Each callback, on a response or an error, sets its own flag and posts to the handler, which
 * stops the pull-to-refresh spinner only when all three flags are true. Pull-to-refresh runs
 * initData again, and adapters built from the first responses are refilled rather than recreated.
 * Search, from the keyboard action or the search button, opens a list screen with the trimmed
 * text, but only when the current user has a token.
 */
package com.fenvilio.daydayup.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.JiugonggeModel;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseFragment;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.WebViewAct;
import com.fenvilio.daydayup.views.activity.WebViewActQR;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.fenvilio.daydayup.views.activity.discover.ObjListAct;
import com.fenvilio.daydayup.views.adapter.discover.discoverobj.ObjJiugonggeAdapter;
import com.fenvilio.daydayup.views.adapter.discover.discoverobj.ObjMessageAdapter;
import com.fenvilio.daydayup.views.adapter.discover.discoverobj.ObjMessageDeepAdapter;
import com.fenvilio.daydayup.views.viewcustom.AutoScrollViewPager;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Clicks on the search text view are routed here through setOnClickListener(this), so onClick
 * below must keep matching that view's id.
 */
public class FragmentObj extends BaseFragment {
    /**
     * Assigned in onActivityCreated before initData starts any request, so every callback, adapter
     * and Glide call below gets a non-null context.
     */
    private MainActivity mActivity;
    /**
     * Caches the inflated root so the layout is inflated, and initView is run, only once per
     * fragment instance, even when onCreateView is called again.
     */
    private View mView;
    private SwipeToLoadLayout mSwipeLayout;
    private EditText mSearchEdt;
    private TextView mSearchTv;
    private RelativeLayout mBannerLayout;
    private AutoScrollViewPager mAutoVp;
    private CirclePageIndicator mIndicator;
    private RecyclerView mTagRecy;
    private RecyclerView mMessageRecy;

    private ObjJiugonggeAdapter jiugonggeAdapter;
    /**
     * Holds the grid list from the last successful response; the grid click listener indexes this
     * field, so positions always refer to the newest data.
     */
    private ArrayList<JiugonggeModel> jiugongges;
    private ObjMessageAdapter objMessageAdapter;

    /**
     * Starts empty so BannerAdapter.getCount returns 0 if it is asked before the first banner
     * response arrives.
     */
    private ArrayList<ObjMessageModel.DataBean> banners = new ArrayList<>();
    private BannerAdapter bannerAdapter;
    /**
     * These three flags are written only on the main thread, because every request observes on
     * AndroidSchedulers.mainThread, so the handler reads them without locking.
     */
    private boolean isBannerLoaded;
    private boolean isJiugonggeLoaded;
    private boolean isMessageLoaded;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. The message's what value is not read; only the flags decide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, if the banner and grid requests are finished but the feed is still
            // pending, the spinner keeps running until the feed callback posts.
            if (isBannerLoaded && isJiugonggeLoaded && isMessageLoaded) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the cached root is returned as is, keeping the
        // listeners and adapters it already had.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_fragment_obj, container, false);
            initView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        checklogin();
    }

    private void initView(View view) {
        mSwipeLayout = view.findViewById(R.id.swipeToLoad);
        mSearchEdt = view.findViewById(R.id.fragment_obj_search_edt);
        mSearchTv = view.findViewById(R.id.fragment_obj_search);
        mAutoVp = view.findViewById(R.id.fragment_obj_autovp);
        mIndicator = view.findViewById(R.id.fragment_obj_indicator);
        mBannerLayout = view.findViewById(R.id.fragment_obj_banner_layout);
        mTagRecy = view.findViewById(R.id.fragment_obj_tag_recy);
        mMessageRecy = view.findViewById(R.id.fragment_obj_message_recy);
        // The keyboard search action below and onClick repeat the same checks and the same intent
        // extras, so a change to one should be made to both.
        mSearchTv.setOnClickListener(this);
        mSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is handled; every other action returns false, so the
                // editor falls back to its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The text is trimmed first, so input made only of spaces counts as empty,
                        // shows a prompt and returns false.
                        if (!StringUtil.isStrEmpty(mSearchEdt.getText().toString().trim())) {
                            // With no token a login prompt is shown, but true is still returned,
                            // so the action counts as consumed.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(mActivity, ObjListAct.class);
                                intent.putExtra("from", "search");
                                intent.putExtra("title", mSearchEdt.getText().toString().trim());
                                startActivity(intent);
                            } else {
                                toastMsg("请先登录");
                            }
                        } else {
                            toastMsg("请输入搜索内容");
                            return false;
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Three columns, so a grid of nine entries lays out as three rows of three.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        mTagRecy.setLayoutManager(manager);
        mTagRecy.setHasFixedSize(true);
        // Nested scrolling is turned off on both lists, so neither list starts nested scrolling of
        // its own.
        mTagRecy.setNestedScrollingEnabled(false);
        LinearLayoutManager manager1 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        manager1.setSmoothScrollbarEnabled(true);
        manager1.setAutoMeasureEnabled(true);
        mMessageRecy.setLayoutManager(manager1);
        mMessageRecy.setHasFixedSize(true);
        mMessageRecy.setNestedScrollingEnabled(false);
        // Loading starts here rather than in onCreateView, because the requests need mActivity,
        // which is only set a few lines above.
        initData();
        // Only pull-to-refresh is used; load-more is off, so every refresh reloads the same first
        // pages.
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    private void initData() {
        // The flags are cleared before the requests start; a true left over from the last round
        // would otherwise let the spinner stop before this round has finished.
        isBannerLoaded = false;
        isJiugonggeLoaded = false;
        isMessageLoaded = false;
        getBanner();
        getJiugongge();
        getMessage();
    }

    private void getBanner() {
        // The banner request is the only one of the three that passes true as the first
        // ProgressSubscriber argument.
        HttpRequestHelper2.getInstance().getApiServes()
                .getObjBanner("app-发现-轮播图", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(true, mActivity, new Subscriber<ObjMessageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ObjMessageModel model) {
                        // A null model skips every view update, but the section is still marked as
                        // loaded below.
                        if (model != null) {
                            if (model.getStatus().equals("success")) {
                                // An empty or missing list hides the whole banner area instead of
                                // showing a pager with no pages.
                                if (model.getData() != null && model.getData().size() > 0) {
                                    // The banners field is replaced, not filled in place.
                                    // BannerAdapter always reads the current field and reports
                                    // every page as changed, so notifyDataSetChanged rebuilds
                                    // the pages from the new list.
                                    banners = model.getData();
                                    mBannerLayout.setVisibility(View.VISIBLE);
                                    // The first successful response creates the adapter, starts
                                    // auto-scrolling and binds the indicator, once only.
                                    // setViewPager follows setAdapter because the indicator reads
                                    // the pager's adapter.
                                    if (bannerAdapter != null) {
                                        bannerAdapter.notifyDataSetChanged();
                                    } else {
                                        bannerAdapter = new BannerAdapter();
                                        mAutoVp.setAdapter(bannerAdapter);
                                        mAutoVp.startAutoScroll();
                                        mIndicator.setViewPager(mAutoVp);
                                    }
                                } else {
                                    mBannerLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // On a non-success status the model's code text, when present, is
                                // shown as a toast and the current banners are left as they are.
                                if (!StringUtil.isStrEmpty(model.getCode())) {
                                    toastMsg(model.getCode());
                                }
                            }
                        }
                        // Set after every response, whatever its status, so the spinner never
                        // waits on a reply that has already arrived.
                        isBannerLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // An error also counts as loaded; without this a failed request would
                        // leave the refresh spinner running.
                        isBannerLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void getJiugongge() {
        HttpRequestHelper2.getInstance().getApiServes()
                .getObjJiugongge("app-发现-九宫格")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(false, mActivity, new Subscriber<ResponseData<ArrayList<JiugonggeModel>>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(final ResponseData<ArrayList<JiugonggeModel>> response) {
                        if (response != null) {
                            if (response.getStatus().equals("success")) {
                                // The field is replaced before the adapter is updated, so a click
                                // that follows a refresh reads the same list the adapter shows.
                                jiugongges = response.getData();
                                if (jiugonggeAdapter != null) {
                                    // On a refresh the existing adapter is refilled, keeping the
                                    // click listener set on the first load.
                                    jiugonggeAdapter.setData(response.getData());
                                } else {
                                    jiugonggeAdapter = new ObjJiugonggeAdapter(mActivity, response.getData());
                                    mTagRecy.setAdapter(jiugonggeAdapter);
                                    jiugonggeAdapter.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // Entries of type tag open the list screen; every
                                            // other type opens the web view. A tag or url that is
                                            // empty is not added, and the target screen gets no
                                            // such extra.
                                            if (jiugongges.get(position).getType().equals("tag")) {
                                                Intent intent = new Intent(mActivity, ObjListAct.class);
                                                if (!StringUtil.isStrEmpty(jiugongges.get(position).getTag())) {
                                                    intent.putExtra("tag", jiugongges.get(position).getTag());
                                                }
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(mActivity, WebViewAct.class);
                                                if (!StringUtil.isStrEmpty(jiugongges.get(position).getUrl())) {
                                                    intent.putExtra("url", jiugongges.get(position).getUrl());
                                                }
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (!StringUtil.isStrEmpty(response.getMessage())) {
                                    toastMsg(response.getMessage());
                                }
                            }
                        }
                        isJiugonggeLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        isJiugonggeLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * The feed uses the same API method and response type as the grid, with a different key
     * string.
     */
    private void getMessage() {
        HttpRequestHelper2.getInstance().getApiServes()
                .getObjJiugongge("app-发现-信息流")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(false, mActivity, new Subscriber<ResponseData<ArrayList<JiugonggeModel>>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<ArrayList<JiugonggeModel>> data) {
                        if (data != null) {
                            if (data.getStatus().equals("success")) {
                                if (objMessageAdapter != null) {
                                    objMessageAdapter.setData(data.getData());
                                } else {
                                    objMessageAdapter = new ObjMessageAdapter(mActivity, data.getData());
                                    // The row callback is set before the adapter is attached, so
                                    // rows bound in the first layout pass can already use it.
                                    objMessageAdapter.setOnItemTagGetMessage(onItemTagGetMessage);
                                    mMessageRecy.setAdapter(objMessageAdapter);
                                }
                            } else {
                                if (!StringUtil.isStrEmpty(data.getMessage())) {
                                    toastMsg(data.getMessage());
                                }
                            }
                        }
                        isMessageLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isMessageLoaded = true;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the search button's id is handled; other ids go no further than the base class call
        // above.
        if (view.getId() == R.id.fragment_obj_search) {
            // Unlike the keyboard path, there is no return value here, and an empty query only
            // shows a prompt.
            if (!StringUtil.isStrEmpty(mSearchEdt.getText().toString().trim())) {
                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                    Intent intent = new Intent(mActivity, ObjListAct.class);
                    intent.putExtra("from", "search");
                    intent.putExtra("title", mSearchEdt.getText().toString().trim());
                    startActivity(intent);
                } else {
                    toastMsg("请先登录");
                }
            } else {
                toastMsg("请输入搜索内容");
            }
        }
    }

    /**
     * The feed adapter calls this for a row, passing that row's tag and its nested RecyclerView.
     * It fetches page 1 of messages for the tag and installs a horizontal list in that view. It
     * does not touch the loaded flags, so the refresh spinner does not wait for these per-row
     * requests.
     */
    ObjMessageAdapter.OnItemTagGetMessage onItemTagGetMessage = new ObjMessageAdapter.OnItemTagGetMessage() {
        @Override
        public void getMessage(int position, String tag, final RecyclerView recyclerView) {
            HttpRequestHelper2.getInstance().getApiServes()
                    .getObjMessage(tag, "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber(false, mActivity, new Subscriber<ObjMessageModel>() {
                        @Override
                        public void onSubscribe(Subscription s) {

                        }

                        @Override
                        public void onNext(ObjMessageModel model) {
                            if (model != null) {
                                if (model.getStatus().equals("success")) {
                                    // A new adapter and a new horizontal layout manager are set on
                                    // every call, so a row that is fetched again fully replaces
                                    // its previous sub-list.
                                    ObjMessageDeepAdapter adapter = new ObjMessageDeepAdapter(mActivity, model.getData());
                                    LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView.setLayoutManager(manager);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // On a non-success status only the code text is shown, and the
                                    // row's RecyclerView keeps whatever it showed before.
                                    if (!StringUtil.isStrEmpty(model.getCode())) {
                                        toastMsg(model.getCode());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }
    };

    /*############### banner #############*/
    class BannerAdapter extends PagerAdapter {

        /**
         * The count reads the banners field each time it is called, so a list put in place by a
         * later response is seen after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built straight from the current list, with no view reuse; a new
            // ImageView is made every time a page is created.
            final ObjMessageModel.DataBean dataBean = banners.get(position);

            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the poster to fill the page, so images whose aspect ratio differs
            // from the pager's are distorted, not cropped.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // A hand entry loads the poster of its obj and opens the detail screen with its hand
            // id. A url entry loads url_poster and opens the QR web view with a fixed title. Any
            // other type gets an empty ImageView with no click.
            if (dataBean.getType().equals("hand")) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, ObjDetailAct.class);
                        intent.putExtra("id", dataBean.getHand_id());
                        mActivity.startActivity(intent);
                    }
                });

                // The poster path is appended to Constants.BASE_URL. Glide caches both the source
                // and the transformed image on disk and shows the holder picture while loading.
                Glide.with(mActivity).load(Constants.BASE_URL + dataBean.getObj().getPoster())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(imageView);
            } else if (dataBean.getType().equals("url")) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WebViewActQR.class);
                        intent.putExtra("weburl", dataBean.getUrl());
                        intent.putExtra("title", "精选文章");
                        startActivity(intent);
                    }
                });

                Glide.with(mActivity).load(Constants.BASE_URL + dataBean.getUrl_poster())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(imageView);
            }

            // The pager needs instantiateItem to add the view itself. The returned view is the
            // page's key, which isViewFromObject compares by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This undoes the addView in instantiateItem. Without it, pages dropped by the pager
            // or by a refresh would stay in the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // For example, when a refresh shrinks the list from five banners to three, all pages
            // are rebuilt and the last two are removed rather than kept showing old images.
            return POSITION_NONE;
        }
    }
}
