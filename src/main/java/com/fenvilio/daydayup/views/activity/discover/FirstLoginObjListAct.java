/*
 * Shown after the first login of a LORD who is alone in his family: the hands of the home tag
 * "居家" in a three-column grid, so he sees what the app offers for a household; the OK button
 * opens the main screen.
 */
package com.fenvilio.daydayup.views.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Loads the tag's hands once at creation into a list that the adapter reads directly; pressing OK
 * is the way on to MainActivity.
 */
public class FirstLoginObjListAct extends BaseActivity {
    /**
     * Filled only by loadHands and read by the anonymous adapter; it stays empty when loading
     * fails.
     */
    private ArrayList<ObjMessageModel.DataBean> hands = new ArrayList<>();
    private RecyclerView.Adapter<HandHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_jujia_obj);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("居家");
        ((ImageView) findViewById(R.id.topbar_back_img)).setVisibility(View.GONE);
        Button ok = (Button) findViewById(R.id.activity_first_login_jujia_obj_ok_button);
        ok.setOnClickListener(this);
        RecyclerView recy = (RecyclerView) findViewById(R.id.activity_first_login_jujia_obj_parent_recy);
        // Three cells per row; for example, 7 hands fill rows of 3, 3 and 1.
        recy.setLayoutManager(new GridLayoutManager(this, 3));
        // Reads hands directly, so notifyDataSetChanged after a refill is enough to redraw the
        // grid.
        adapter = new RecyclerView.Adapter<HandHolder>() {
            @Override
            public HandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HandHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_first_login_jujia_obj_list_recy_item2, parent, false));
            }

            @Override
            public void onBindViewHolder(HandHolder holder, int position) {
                ObjMessageModel.DataBean hand = hands.get(position);
                // A hand with an attached obj shows that obj's title; only when obj is null is the
                // hand's own title used.
                holder.title.setText(hand.getObj() != null ? hand.getObj().getTitle() : hand.getTitle());
            }

            @Override
            public int getItemCount() {
                return hands.size();
            }
        };
        recy.setAdapter(adapter);
        // Loaded only here, so the grid is not refreshed when the screen returns to the
        // foreground.
        loadHands();
    }

    private void loadHands() {
        // Asks for the tag "居家" with the signed-in user's token and the fixed argument "1".
        HttpRequestHelper2.getInstance().getApiServes().getObjMessage(CurrentUser.getInstance().getToken(), "居家", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ObjMessageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ObjMessageModel model) {
                        // Both a "success" status and non-null data are needed; otherwise the
                        // message is toasted and the grid keeps what it had, which is empty on the
                        // first load.
                        if ("success".equals(model.getStatus()) && model.getData() != null) {
                            hands.clear();
                            hands.addAll(model.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            toastMsg(model.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Shows the throwable's own message rather than a fixed text.
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opening MainActivity and finishing this screen means that going back from the main
        // screen does not return here.
        if (v.getId() == R.id.activity_first_login_jujia_obj_ok_button) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    static class HandHolder extends RecyclerView.ViewHolder {
        TextView title;

        /**
         * Makes the row's checkbox not clickable, so tapping it does not toggle it; nothing on
         * this screen reads its state.
         */
        HandHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_first_login_obj_list_item_title);
            ((CheckBox) itemView.findViewById(R.id.item_first_login_obj_list_item_checkbox)).setClickable(false);
        }
    }
}
