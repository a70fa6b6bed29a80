/*
 * All recipes, for the day given as "date" (from today's report). A tap on a recipe opens it; its
 * add button puts it into the family's menu of that date (FoodBasketAct3, meal period 1).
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
import com.fenvilio.daydayup.models.FoodRecipeList;
import com.fenvilio.daydayup.models.FoodRecipeModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FoodListAct extends BaseActivity {
    /**
     * Kept only to pass on to the basket; the recipe request in getRecipes does not carry it. It
     * may be null when the extra is absent and is then forwarded as null.
     */
    private String date;
    private RecipeRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_list);
        date = getIntent().getStringExtra("date");
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("选菜");
        RecyclerView list = (RecyclerView) findViewById(R.id.food_list_recy);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a listener, so every row shows its add button and opens its recipe on
        // tap. It is created before getRecipes runs, so the reply always finds an adapter to fill.
        adapter = new RecipeRowAdapter(this, new RecipeRowAdapter.OnAddListener() {
            @Override
            public void onAdd(FoodRecipeModel recipe) {
                // The basket reads a list of ids under "foodidlist", so one add sends a
                // one-element list: tapping add on recipe 7 sends [7].
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(recipe.getId());
                Intent intent = new Intent(FoodListAct.this, FoodBasketAct3.class);
                intent.putIntegerArrayListExtra("foodidlist", ids);
                intent.putExtra("date", date);
                intent.putExtra("period_id", 1);
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        getRecipes();
    }

    private void getRecipes() {
        // The request runs on the io scheduler and its reply comes back on the main thread with
        // errors delayed, so the adapter and toasts are only touched on the UI thread. A reply is
        // used only when its status is "success" and it carries data. Its items then replace the
        // adapter's list; otherwise the server's message is shown.
        HttpRequestHelper2.getInstance().getApiServes().getRecipeList(null, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<FoodRecipeList>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<FoodRecipeList> data) {
                        if ("success".equals(data.getStatus()) && data.getData() != null) {
                            adapter.setData(data.getData().getItems());
                        } else {
                            toastMsg(data.getMessage());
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back image is the only view this screen registers with its own click listener.
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }
}
