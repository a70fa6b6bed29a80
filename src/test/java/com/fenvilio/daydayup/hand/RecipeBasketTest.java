/*
 * The recipe basket (FoodBasketAct3) adds recipes to the family's menu of a date and meal period
 * on the server and shows that menu; the recipe list (FoodListAct, from today's report) adds a
 * recipe to the basket of its date; without a session the basket asks for sign-in or shows the
 * server's refusal.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.v2.FoodDetailAct2;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.fenvilio.daydayup.views.activity.food.FoodListAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Recipe basket and recipe list tests. They check both the screens and the menus the test server
 * stores.
 */
public class RecipeBasketTest extends HandTestBase {
    /**
     * Returns the first menu row for the date. Seed rows carry a day offset instead of a date: day
     * 0 is today and day 1 is tomorrow, computed as LocalDate.now().plusDays(day).
     */
    private static JsonObject menu(String date) {
        return server.store.first("menus", o -> date.equals(o.has("date") ? o.get("date").getAsString()
                : LocalDate.now().plusDays(o.get("day").getAsInt()).toString()));
    }

    @Test
    public void basketAddsRecipesToTodaysMenuOnce() throws Exception {
        signIn("20001", "ayi123");
        // Recipe 1 is listed twice, hand 3 is the 家常菜 hand and period 1 shows as 午餐.
        FoodBasketAct3 act = launch(FoodBasketAct3.class, intent(FoodBasketAct3.class,
                "foodidlist", new ArrayList<>(Arrays.asList(1, 1)), "hand_id", 3, "period_id", 1));
        waitForText(act, LocalDate.now() + " 午餐");
        row(act, R.id.food_basket_recy, "红烧肉");
        assertShows(act, "清炒时蔬");
        // Today's menu holds recipe 3 before the test (the last test shows it unchanged as [3]).
        // It gains recipe 1 only once even though the list repeated it.
        assertEquals("[3,1]", menu(LocalDate.now().toString()).get("recipe_ids").toString());
    }

    @Test
    public void recipeListAddsARecipeToTheBasketOfItsDate() throws Exception {
        signIn("20001", "ayi123");
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // The date extra decides which day the list shows and which basket its add buttons fill.
        FoodListAct list = launch(FoodListAct.class, intent(FoodListAct.class, "date", tomorrow));
        row(list, R.id.food_list_recy, "豆浆油条");
        assertShows(list, "红烧肉", "番茄炒蛋", "清炒时蔬", "南瓜粥", "鸡蛋羹");

        // The row's add button, unlike a click on the row itself, opens the basket for the list's
        // date.
        clickIn(row(list, R.id.food_list_recy, "南瓜粥"), R.id.item_food_recipe_add);
        Intent basket = started(FoodBasketAct3.class);
        assertEquals(tomorrow, basket.getStringExtra("date"));
        FoodBasketAct3 act = launch(FoodBasketAct3.class, basket);
        waitForText(act, tomorrow + " 午餐");
        row(act, R.id.food_basket_recy, "南瓜粥");
        // Tomorrow's menu ends up holding only 南瓜粥's recipe 4.
        assertEquals("[4]", menu(tomorrow).get("recipe_ids").toString());

        clickIn(row(list, R.id.food_list_recy, "鸡蛋羹"), 0);
        // A click on the row body opens the recipe's detail screen with recipe 5 (鸡蛋羹).
        assertEquals(5, started(FoodDetailAct2.class).getIntExtra("recipe_id", 0));
    }

    @Test
    public void signedOutBasketFromAHandAsksForSignInElseShowsTheRefusal() throws Exception {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(2));
        // This test never signs in. With from=obj_detail the basket sends the user to sign-in and
        // passes that from value along.
        launch(FoodBasketAct3.class, intent(FoodBasketAct3.class, "foodidlist", ids, "hand_id", 1, "period_id", 1, "from", "obj_detail"));
        assertEquals("obj_detail", started(UserRegisterLoginAct.class).getStringExtra("from"));

        // Without a from extra the request is still sent, and the server refuses it with 请先登录.
        launch(FoodBasketAct3.class, intent(FoodBasketAct3.class, "foodidlist", ids, "period_id", 1));
        waitFor("the refusal", () -> "请先登录".equals(toast()));
        // The refused request leaves today's menu as seeded, [3].
        assertEquals("[3]", menu(LocalDate.now().toString()).get("recipe_ids").toString());
    }
}
