/*
 * Recipe rows of the food screens (the recipe list and the basket): poster and title. When the
 * screen gives an add listener (the recipe list), the add button shows and a tap on a row opens
 * the recipe (FoodDetailAct2).
 */
package com.fenvilio.daydayup.views.activity.food;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.FoodRecipeModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.v2.FoodDetailAct2;

import java.util.ArrayList;

class RecipeRowAdapter extends RecyclerView.Adapter<RecipeRowAdapter.RowVH> {
    interface OnAddListener {
        void onAdd(FoodRecipeModel recipe);
    }

    private final Activity activity;
    private final OnAddListener addListener;
    /**
     * Starts as an empty list, so getItemCount is 0 until setData runs. setData stores the
     * caller's list reference itself.
     */
    private ArrayList<FoodRecipeModel> items = new ArrayList<>();

    RecipeRowAdapter(Activity activity, OnAddListener addListener) {
        this.activity = activity;
        this.addListener = addListener;
    }

    void setData(ArrayList<FoodRecipeModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RowVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached to it, because RecyclerView attaches rows
        // itself.
        return new RowVH(activity.getLayoutInflater().inflate(R.layout.item_food_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(RowVH holder, int position) {
        final FoodRecipeModel recipe = items.get(position);
        holder.title.setText(recipe.getTitle());
        // The poster field is a path that is appended to Constants.BASE_URL. The placeholder fills
        // the view while the image loads.
        Glide.with(activity).load(Constants.BASE_URL + recipe.getPoster()).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(holder.poster);
        // Listeners are set again on every bind because holders are recycled. Passing null when
        // there is no add listener clears a click listener left over from an earlier bind.
        holder.itemView.setOnClickListener(addListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, FoodDetailAct2.class).putExtra("recipe_id", recipe.getId()));
            }
        });
        // Without a listener the button is GONE, so the onAdd call below can only be reached from
        // a row that has a listener.
        holder.add.setVisibility(addListener == null ? View.GONE : View.VISIBLE);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the recipe captured for this bind rather than looking it up by
                // position when the tap happens.
                addListener.onAdd(recipe);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowVH extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        Button add;

        RowVH(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.item_food_recipe_poster);
            title = (TextView) itemView.findViewById(R.id.item_food_recipe_title);
            add = (Button) itemView.findViewById(R.id.item_food_recipe_add);
        }
    }
}
