/*
 * The main screen's home tab: entries to the family's work plans, today's report and the family
 * notices, and the hands of the home tag "居家", each opening the detail screen of its hand type,
 * with "more" opening the whole tag. The family is loaded (through the screen's shared loading)
 * when the app has none yet.
 */
package com.fenvilio.daydayup.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.v2.ObjDetailFoodAct;
import com.fenvilio.daydayup.v2.ObjDetailSceneAct;
import com.fenvilio.daydayup.v2.ObjDetailStorageAct;
import com.fenvilio.daydayup.v2.ObjDetailTargetAct;
import com.fenvilio.daydayup.v2.ObjListAct2;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.abstractbase.BaseFragment;
import com.fenvilio.daydayup.views.activity.announcement.MyFamilyNoticeAct;
import com.fenvilio.daydayup.views.activity.report.TodayReportAct2;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Builds its view and an inline adapter over the hands list in onCreateView, then fetches the home
 * tag's hands once per view creation. The fetch refills that same list in place, so the adapter
 * keeps reading it. Taps go through onClick for the fixed entries and through openHand for list
 * rows, which picks the detail activity from the hand type. onResume asks the host activity to
 * load the family while App holds none. familyId reads App at tap time, so an entry tapped before
 * that load ends gets -1.
 */
public class FragmentGujia2 extends BaseFragment {
    /**
     * Used both as the query tag of the hand fetch and as the tag and title passed to the full
     * list.
     */
    private static final String HOME_TAG = "居家";
    /**
     * Holds only entries with a non-null obj, because binding calls methods on getObj() without a
     * check.
     */
    private ArrayList<ObjMessageModel.DataBean> hands = new ArrayList<>();
    private RecyclerView.Adapter<HandHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gujia2, container, false);
        view.findViewById(R.id.fragment_gujia2_workplan).setOnClickListener(this);
        view.findViewById(R.id.fragment_gujia2_report).setOnClickListener(this);
        view.findViewById(R.id.fragment_gujia2_notice).setOnClickListener(this);
        view.findViewById(R.id.fragment_gujia2_more).setOnClickListener(this);
        RecyclerView recy = (RecyclerView) view.findViewById(R.id.fragment_gujia2_recy);
        recy.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<HandHolder>() {
            @Override
            public HandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HandHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gujia_hand, parent, false));
            }

            @Override
            public void onBindViewHolder(HandHolder holder, int position) {
                // Captured for the listener so each row opens its own hand even after recycling
                // rebinds it.
                final ObjDetailModel hand = hands.get(position).getObj();
                holder.title.setText(hand.getTitle());
                holder.desc.setText(hand.getDesc());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHand(hand);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return hands.size();
            }
        };
        recy.setAdapter(adapter);
        loadHands();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The family flag is tested first, so checklogin runs only while no family is held; the
        // cast requires the host to be a BaseActivity.
        if (!App.getInstance().hasFamilyInfo && checklogin()) {
            ((BaseActivity) getActivity()).getFamilyInfo();
        }
    }

    private int familyId() {
        // -1 stands for no family and is passed on unchanged as the id extra.
        return App.getInstance().myFamily != null ? App.getInstance().myFamily.getId() : -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_gujia2_workplan:
                startActivity(new Intent(getActivity(), WorkPlanListAct.class).putExtra("id", familyId()));
                break;
            case R.id.fragment_gujia2_report:
                startActivity(new Intent(getActivity(), TodayReportAct2.class).putExtra("id", familyId()));
                break;
            case R.id.fragment_gujia2_notice:
                // The notice screen gets no family id.
                startActivity(new Intent(getActivity(), MyFamilyNoticeAct.class));
                break;
            case R.id.fragment_gujia2_more:
                Intent intent = new Intent(getActivity(), ObjListAct2.class);
                intent.putExtra("tag", HOME_TAG);
                intent.putExtra("title", HOME_TAG);
                // The same "jujiawork" marker openHand passes to the target screen.
                intent.putExtra("from", "jujiawork");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The detail screen of the hand's type, with the extras that screen reads.
     */
    private void openHand(ObjDetailModel hand) {
        Intent intent;
        // Each known type maps to its own screen; target also gets the "jujiawork" marker and food
        // gets the title a second time under the key "titile".
        if ("scene".equals(hand.getHand_type())) {
            intent = new Intent(getActivity(), ObjDetailSceneAct.class);
        } else if ("target".equals(hand.getHand_type())) {
            intent = new Intent(getActivity(), ObjDetailTargetAct.class);
            intent.putExtra("from", "jujiawork");
        } else if ("food".equals(hand.getHand_type())) {
            intent = new Intent(getActivity(), ObjDetailFoodAct.class);
            intent.putExtra("titile", hand.getTitle());
        } else if ("storage".equals(hand.getHand_type())) {
            intent = new Intent(getActivity(), ObjDetailStorageAct.class);
        } else {
            // An unknown or null type fails every equals test and returns here, so such a row
            // takes the tap but opens nothing.
            return;
        }
        intent.putExtra("id", hand.getId());
        intent.putExtra("title", hand.getTitle());
        startActivity(intent);
    }

    private void loadHands() {
        // The final "1" is sent as given; what comes back is filtered in onNext.
        HttpRequestHelper2.getInstance().getApiServes().getObjMessage(CurrentUser.getInstance().getToken(), HOME_TAG, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(false, getActivity(), new Subscriber<ObjMessageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ObjMessageModel model) {
                        if ("success".equals(model.getStatus()) && model.getData() != null) {
                            // Cleared and refilled rather than replaced, because the adapter reads
                            // this field's list; a failed status or null data leaves the previous
                            // rows in place.
                            hands.clear();
                            for (ObjMessageModel.DataBean item : model.getData()) {
                                if (item.getObj() != null) {
                                    hands.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            toastMsg(model.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network or parse errors only show their message; the list keeps what it
                        // had.
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    static class HandHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;

        HandHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_gujia_hand_title);
            desc = (TextView) itemView.findViewById(R.id.item_gujia_hand_desc);
        }
    }
}
