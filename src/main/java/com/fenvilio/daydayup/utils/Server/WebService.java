/*
 * The server's API as one Retrofit interface. The path of each call is "api/" + its method name
 * (overloads share it); a call with a body is a POST, any other a GET. The session token goes as
 * the query parameter "token", other values as query parameters named after what they are, JSON
 * and multipart bodies as the request body. Answers are {"status", "message", "data"}.
 * HttpRequestHelper uses the retrofit2.Call methods, HttpRequestHelper2 the Flowable ones.
 */
package com.fenvilio.daydayup.utils.Server;

import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.FamilyUserList;
import com.fenvilio.daydayup.models.FamilyUserList2;
import com.fenvilio.daydayup.models.FoodMenuModel;
import com.fenvilio.daydayup.models.FoodRecipeList;
import com.fenvilio.daydayup.models.JiugonggeModel;
import com.fenvilio.daydayup.models.LogModel;
import com.fenvilio.daydayup.models.NoticModel;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.ObjDetailHNPModel;
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.models.ReportMemberItemModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.VersionNewModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.models.WorkDetailWrapperModel;
import com.fenvilio.daydayup.models.WorkPlanAllList;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WebService {
    // sign-in and user (Call)
    @POST("api/doLogin")
    Call<ResponseData<String>> doLogin(@Body RequestBody body);

    @POST("api/doRegisterPre")
    Call<ResponseData<String>> doRegisterPre(@Body RequestBody body);

    @POST("api/doRegister")
    Call<ResponseData<String>> doRegister(@Body RequestBody body);

    @POST("api/doNewLogin")
    Call<LogModel> doNewLogin(@Body RequestBody body);

    @GET("api/getUserInfo")
    Call<ResponseData<CurrentUser>> getUserInfo(@Query("token") String token);

    @GET("api/getFamilyInfo")
    Call<ResponseData<FamilyModel>> getFamilyInfo(@Query("token") String token);

    @GET("api/getAuthCode")
    Call<ResponseData<String>> getAuthCode(@Query("phone") String phone);

    @POST("api/modifyNickname")
    Call<ResponseData<JsonObject>> modifyNickname(@Body RequestBody body, @Query("token") String token);

    @POST("api/createFamily")
    Call<ResponseData<FamilyModel>> createFamily(@Body MultipartBody body, @Query("token") String token);

    @GET("api/getFamilyUserList")
    Call<ResponseData<FamilyUserList>> getFamilyUserList(@Query("family_id") int familyId, @Query("token") String token, @Query("page") int page, @Query("size") String size);

    @POST("api/uploadAnnouncement")
    Call<NoticModel> uploadAnnouncement(@Query("token") String token, @Body MultipartBody body);

    @GET("api/updatePushToken")
    Call<ResponseData<String>> updatePushToken(@Query("token") String token, @Query("push_token") String pushToken);

    // sign-in and family (Flowable)
    @POST("api/weixinLogin")
    Flowable<ResponseData<JsonObject>> weixinLogin(@Body RequestBody body);

    @POST("api/weixinBindPhone")
    Flowable<ResponseData<JsonObject>> weixinBindPhone(@Body RequestBody body);

    @POST("api/doAyiLogin")
    Flowable<ResponseData<String>> doAyiLogin(@Body RequestBody body);

    @POST("api/doAyiBindPhone")
    Flowable<ResponseData<CurrentUser>> doAyiBindPhone(@Body RequestBody body, @Query("token") String token);

    @GET("api/getFamilyMemberList2")
    Flowable<ResponseData<FamilyUserList2>> getFamilyMemberList2(@Query("token") String token);

    @POST("api/joinFamilyByQr")
    Flowable<ResponseData<JsonObject>> joinFamilyByQr(@Body RequestBody body, @Query("token") String token);

    @GET("api/getVersionNew")
    Flowable<ResponseData<VersionNewModel>> getVersionNew();

    // sign-in area: the family invitation for a role ("user" or "lord"), as the text a QR join parses
    @GET("api/getInviteCode")
    Flowable<ResponseData<String>> getInviteCode(@Query("role") String role, @Query("token") String token);

    // notices
    @GET("api/getNoticeDetail")
    Flowable<ResponseData<NoticeModel2>> getNoticeDetail(@Query("id") String id, @Query("token") String token);

    @POST("api/updateAnnouncement")
    Flowable<ResponseData<NoticModel>> updateAnnouncement(@Query("id") int id, @Query("token") String token, @Body MultipartBody body);

    @GET("api/deleteAnnoucenment")
    Flowable<ResponseData<String>> deleteAnnoucenment(@Query("id") int id, @Query("token") String token);

    // notices: the family's notice list, newest first
    @GET("api/getFamilyNoticeList")
    Flowable<ResponseData<ArrayList<NoticeModel2>>> getFamilyNoticeList(@Query("token") String token);

    // discover
    @GET("api/getObjBanner")
    Flowable<ObjMessageModel> getObjBanner(@Query("name") String name, @Query("page") String page);

    @GET("api/getObjJiugongge")
    Flowable<ResponseData<ArrayList<JiugonggeModel>>> getObjJiugongge(@Query("name") String name);

    @GET("api/getObjMessage")
    Flowable<ObjMessageModel> getObjMessage(@Query("tag") String tag, @Query("page") String page);

    @GET("api/getObjMessage")
    Flowable<ObjMessageModel> getObjMessage(@Query("token") String token, @Query("tag") String tag, @Query("page") String page);

    // discover: the search of ObjListAct (items whose title holds "title")
    @GET("api/getObjMessage")
    Flowable<ObjMessageModel> getObjMessage(@Query("token") String token, @Query("tag") String tag, @Query("title") String title, @Query("page") String page);

    // hands
    @GET("api/getObjDetail")
    Flowable<ResponseData<ObjDetailModel>> getObjDetail(@Query("id") int id);

    @GET("api/getObjDetail")
    Flowable<ResponseData<ObjDetailModel>> getObjDetail(@Query("id") int id, @Query("token") String token);

    @GET("api/getFoodListByObjHandId")
    Flowable<ResponseData<FoodRecipeList>> getFoodListByObjHandId(@Query("hand_id") int handId, @Query("token") String token);

    @GET("api/getObjWorkNP")
    Flowable<ResponseData<ObjDetailHNPModel>> getObjWorkNP(@Query("hand_id") int handId, @Query("token") String token);

    // work plans and report
    @GET("api/getWorkPlanLoop")
    Flowable<ResponseData<JsonObject>> getWorkPlanLoop(@Query("token") String token);

    @POST("api/getWorkPlanByDate")
    Flowable<ResponseData<WorkPlanAllList>> getWorkPlanByDate(@Body RequestBody body, @Query("token") String token);

    @GET("api/getWorkPlanTuijianIsOn")
    Flowable<ResponseData<Boolean>> getWorkPlanTuijianIsOn(@Query("token") String token);

    @POST("api/uploadWorkFinishImg")
    Flowable<ResponseData<JsonObject>> uploadWorkFinishImg(@Query("id") int id, @Body MultipartBody body, @Query("token") String token);

    @GET("api/getWorkPlanDetail")
    Flowable<ResponseData<WorkDetailWrapperModel>> getWorkPlanDetail(@Query("id") int id, @Query("date") String date, @Query("token") String token);

    @GET("api/delWorkPlan")
    Flowable<ResponseData<String>> delWorkPlan(@Query("id") int id, @Query("token") String token);

    @GET("api/getReportMember")
    Flowable<ResponseData<ArrayList<ReportMemberItemModel>>> getReportMember(@Query("date") String date, @Query("token") String token);

    // hand details and recipes: the recipe list (all, or the one recipe_id) and adding
    // recipes to the family's menu of a date and meal period, which answers with that menu
    @GET("api/getRecipeList")
    Flowable<ResponseData<FoodRecipeList>> getRecipeList(@Query("recipe_id") Integer recipeId, @Query("token") String token);

    @POST("api/addFoodToMenu")
    Flowable<ResponseData<FoodMenuModel>> addFoodToMenu(@Body RequestBody body, @Query("token") String token);

    // work plans: the add and edit form, and the recommended plans of a day
    @POST("api/addWorkPlan")
    Flowable<ResponseData<WorkDetailModel>> addWorkPlan(@Body RequestBody body, @Query("token") String token);

    @POST("api/updateWorkPlan")
    Flowable<ResponseData<WorkDetailModel>> updateWorkPlan(@Query("id") int id, @Body RequestBody body, @Query("token") String token);

    @GET("api/getWorkPlanTuijian")
    Flowable<ResponseData<ArrayList<WorkDetailModel>>> getWorkPlanTuijian(@Query("date") String date, @Query("token") String token);
}
