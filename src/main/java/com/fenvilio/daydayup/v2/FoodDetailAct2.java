/*
 * A recipe ("recipe_id"): its poster, title, materials and numbered steps (each with its picture
 * when it has one), read from the recipe list call for that one id.
 */
package com.fenvilio.daydayup.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FoodRecipeList;
import com.fenvilio.daydayup.models.FoodRecipeModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FoodDetailAct2 extends BaseActivity {
    /**
     * From the extra "recipe_id", 0 when absent; sent as the recipe_id of the recipe list call so
     * the list holds that one recipe.
     */
    private int recipeId;
    private ImageView poster;
    private TextView title, material;
    private LinearLayout steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail2);
        recipeId = getIntent().getIntExtra("recipe_id", 0);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("菜谱");
        poster = (ImageView) findViewById(R.id.food_detail_poster);
        title = (TextView) findViewById(R.id.food_detail_title);
        material = (TextView) findViewById(R.id.food_detail_material);
        steps = (LinearLayout) findViewById(R.id.food_detail_steps);
        // Runs once per onCreate; the views above must be found first because show() writes into
        // them.
        getRecipe();
    }

    private void getRecipe() {
        // The request runs on the io scheduler and its callbacks on the main thread; delayError
        // true keeps an error from overtaking an answer already queued. ProgressSubscriber shows
        // the loading dialog, requests the items and dismisses the dialog on the first callback,
        // so the empty onSubscribe below needs no request.
        HttpRequestHelper2.getInstance().getApiServes().getRecipeList(recipeId, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<FoodRecipeList>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<FoodRecipeList> data) {
                        // Only the first item is shown; a failed status, missing data or an empty
                        // list all end in a toast with the server's message, or the fallback text
                        // when that message is null or empty.
                        if ("success".equals(data.getStatus()) && data.getData() != null && data.getData().getItems().size() > 0) {
                            show(data.getData().getItems().get(0));
                        } else {
                            toastMsg(StringUtil.isStrEmpty(data.getMessage()) ? "没有找到这道菜" : data.getMessage());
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

    private void show(FoodRecipeModel recipe) {
        title.setText(recipe.getTitle());
        // Image paths are relative and appended to Constants.BASE_URL; with no poster path the
        // view keeps what the layout gives it.
        if (!StringUtil.isStrEmpty(recipe.getPoster())) {
            Glide.with(this).load(Constants.BASE_URL + recipe.getPoster()).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(poster);
        }
        // Materials are joined with "、", so ["鸡蛋", "番茄"] shows "用料：鸡蛋、番茄"; a null list leaves the
        // line empty.
        material.setText(recipe.getMaterial() == null ? "" : "用料：" + TextUtils.join("、", recipe.getMaterial()));
        // Cleared first so a second call would replace the steps instead of appending to them.
        steps.removeAllViews();
        for (int i = 0; i < recipe.getSteps().size(); i++) {
            WorkDetailModel.StepsBean step = recipe.getSteps().get(i);
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_preview_step, steps, false);
            // Numbered from 1: index 0 shows as "1. " followed by the step text.
            tv.setText((i + 1) + ". " + step.getContent());
            steps.addView(tv);
            // A step's picture, when it has one, is added right after its text, so text and
            // pictures alternate in step order.
            if (!StringUtil.isStrEmpty(step.getPic())) {
                ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.item_preview_pic, steps, false);
                Glide.with(this).load(Constants.BASE_URL + step.getPic()).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(img);
                steps.addView(img);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here, after BaseActivity's onClick has seen the click.
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }
}
