/*
 * The recipe basket: adds the recipes "foodidlist" (from the hand "hand_id") to the family's menu
 * of "date" (default today) and meal period "period_id" on the server, and shows that menu. The
 * server keeps each recipe once per menu, so ids sent again change nothing. Without a session,
 * a screen that came from a hand ("from" = "obj_detail") first asks for sign-in, once.
 */
package com.fenvilio.daydayup.views.activity.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FoodMenuModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Each time the screen shows, it posts the recipes to the menu and redraws the menu from the
 * server's reply, unless it first sends the user to sign in.
 */
public class FoodBasketAct3 extends BaseActivity {
    /**
     * Null when the extra is missing; addToMenu then sends an empty recipe_ids array instead of
     * leaving the field out.
     */
    private ArrayList<Integer> foodIdList;
    /**
     * 0 when the extra is missing, and it is sent as it is.
     */
    private int handId;
    /**
     * Meal period 1 when the extra is missing.
     */
    private int periodId;
    private String date;
    private String from;
    /**
     * Keeps the sign-in prompt to one time: after coming back from sign-in, with or without a
     * token, onResume goes on to addToMenu.
     */
    private boolean askedLogin = false;
    private TextView menuTitle, emptyTv;
    private RecipeRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_basket3);
        foodIdList = getIntent().getIntegerArrayListExtra("foodidlist");
        handId = getIntent().getIntExtra("hand_id", 0);
        periodId = getIntent().getIntExtra("period_id", 1);
        date = getIntent().getStringExtra("date");
        if (StringUtil.isStrEmpty(date)) {
            // With no date extra, today's date from the device clock is used, in yyyy-MM-dd form.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        }
        from = getIntent().getStringExtra("from");
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("菜篮子");
        menuTitle = (TextView) findViewById(R.id.food_basket_menu_title);
        emptyTv = (TextView) findViewById(R.id.food_basket_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.food_basket_recy);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts without data; rows come only from a successful response.
        adapter = new RecipeRowAdapter(this, null);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three must hold: no token, opened from a hand, and not yet asked. Any other screen
        // that opens this one without a token goes straight to addToMenu.
        if (StringUtil.isStrEmpty(CurrentUser.getInstance().getToken()) && "obj_detail".equals(from) && !askedLogin) {
            // Set before starting sign-in so that the onResume after returning falls through to
            // addToMenu.
            askedLogin = true;
            Intent intent = new Intent(this, UserRegisterLoginAct.class);
            intent.putExtra("from", "obj_detail");
            startActivity(intent);
            return;
        }
        // Runs on every resume, so each return to this screen posts the same ids again and redraws
        // the menu from the reply.
        addToMenu();
    }

    private void addToMenu() {
        // For example, foodidlist [3, 7] with no hand_id and no period_id gives
        // {"date":<today>,"period_id":1,"hand_id":0,"recipe_ids":[3,7]}.
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("period_id", periodId);
        body.addProperty("hand_id", handId);
        JsonArray ids = new JsonArray();
        // A missing list still yields an empty JSON array, so recipe_ids is always present in the
        // body.
        if (foodIdList != null) {
            for (Integer id : foodIdList) {
                ids.add(id);
            }
        }
        body.add("recipe_ids", ids);
        // The JSON text goes out as a UTF-8 JSON body with the current token, which is read now
        // rather than at onCreate, so a sign-in made in between is used.
        HttpRequestHelper2.getInstance().getApiServes()
                .addFoodToMenu(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()), CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<FoodMenuModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<FoodMenuModel> data) {
                        // Both a "success" status and a non-null menu are needed; otherwise the
                        // message is toasted and the old rows stay.
                        if ("success".equals(data.getStatus()) && data.getData() != null) {
                            FoodMenuModel menu = data.getData();
                            // The heading is the menu's date and period name joined by one space,
                            // for example "<date> 午餐".
                            menuTitle.setText(menu.getDate() + " " + menu.getPeriod_name());
                            adapter.setData(menu.getItems());
                            // The empty-hint text is shown only when the returned menu has no
                            // items and is hidden otherwise.
                            emptyTv.setVisibility(menu.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            toastMsg(data.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Shows the throwable's own message rather than a fixed network-error
                        // text.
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
        // The back arrow only finishes this screen; the menu has already been saved by addToMenu.
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }
}
