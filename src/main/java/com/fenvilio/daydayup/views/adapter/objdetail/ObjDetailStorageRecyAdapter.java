/*
 * Shows a list of ObjFingerModel rows in one of three row layouts and turns taps into launches of
 * the work-plan editor, the announcement sender or the preview screen. Each row's layout comes
 * from its pic_show value. onBindViewHolder parses the row's obj JSON into a WorkDetailModel,
 * which supplies the title fallback, the repeat or where/what label, the picked state and the data
 * put into every intent. The objType string given at construction picks work or notice behaviour
 * for all rows at once. setData swaps the list and redraws every row.
 */
package com.fenvilio.daydayup.views.adapter.objdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.ObjFingerModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.v2.WorkAndNoticePreViewAct;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Each bind fills a holder from a freshly parsed WorkDetailModel. The three holder kinds run the
 * same label, button and click steps against their own views, so a change to one branch usually
 * has to be made in all three.
 */
public class ObjDetailStorageRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor's context, used to load drawables, format string resources and start every
     * activity the row listeners open.
     */
    private Context mContext;
    /**
     * Created once from the constructor's context so onCreateViewHolder can inflate all three row
     * layouts without looking it up per row.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is held by reference and replaced whole by setData. It may be null, which
     * getItemCount treats as zero rows.
     */
    private ArrayList<ObjFingerModel> mFingerModels;
    /**
     * Compared with equals on every bind and every click, so it must not be null. Only "work" and
     * "notice" have their own branches; any other value takes the where/what label path and gets
     * select listeners that launch nothing.
     */
    private String objType;

    public ObjDetailStorageRecyAdapter(Context context, ArrayList<ObjFingerModel> fingerModels, String objType) {
        mContext = context;
        mFingerModels = fingerModels;
        this.objType = objType;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's pic_show value is returned as the view type unchanged. For example, 3 picks
        // the picture-and-text layout, 5 the picture layout, and 0 or 4 the text layout, following
        // the mapping in onCreateViewHolder.
        int i = mFingerModels.get(position).getPic_show();
        if (i == 0) {
            return 0;
        }
        return i;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row.
     * That full rebind lets the divider rule follow a new last position: growing from 3 to 4 rows
     * makes the row at position 2 show its line again.
     */
    public void setData(ArrayList<ObjFingerModel> fingerModels) {
        mFingerModels = fingerModels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the pic_show value from getItemViewType, and types 0 and 4 share the
        // text layout. Each layout is inflated with attachToRoot false because RecyclerView
        // attaches the item view itself.
        switch (viewType) {
            case 0:
            case 4:
                View textview = mLayoutInflater.inflate(R.layout.item_obj_detail_storage_text, parent, false);
                return new TextHolder(textview);

            case 3:
                View picAndTextView = mLayoutInflater.inflate(R.layout.item_obj_detail_storage_picandtext, parent, false);
                return new PicAndTextHolder(picAndTextView);

            case 5:
                View picView = mLayoutInflater.inflate(R.layout.item_obj_detail_storage_pic, parent, false);
                return new PicHolder(picView);
            default:
                break;
        }
        return null;
    }

    /**
     * Runs for fresh and recycled holders alike, so every visibility, text, icon and listener is
     * set on both sides of each condition rather than only when it changes.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ObjFingerModel objFingerModel = mFingerModels.get(position);
        // obj holds a JSON string that is parsed anew on every bind, so a change to it shows on
        // the next rebind. Both models are final because the click listeners below capture them.
        // Each listener keeps the instance from its own bind until the next bind replaces it.
        final WorkDetailModel detailModel = new Gson().fromJson(objFingerModel.getObj(), WorkDetailModel.class);
        //hand_id存储在fingerModel中; rows the screen built from the family's own entries carry it in obj
        if (objFingerModel.getHand_id() != 0) detailModel.setHand_id(objFingerModel.getHand_id());
        if (holder instanceof PicAndTextHolder) {
            // The divider is hidden only on the last position. It is also set back to VISIBLE
            // elsewhere, because a recycled holder may still carry the hidden state from a row
            // that was last.
            if (position == mFingerModels.size() - 1) {
                ((PicAndTextHolder) holder).line.setVisibility(View.GONE);
            } else {
                ((PicAndTextHolder) holder).line.setVisibility(View.VISIBLE);
            }
            // An explicit pic on the finger model wins. Otherwise the first entry of the parsed
            // pics is used. When neither is present, the picture is cleared.
            if (objFingerModel.getPic() != null && !StringUtil.isStrEmpty(objFingerModel.getPic())) {
                ((PicAndTextHolder) holder).pic.setImageURI(Constants.CURRENT_URL + objFingerModel.getPic());
            } else if (detailModel.getPics() != null && detailModel.getPics().size() > 0) {
                ((PicAndTextHolder) holder).pic.setImageURI(Constants.CURRENT_URL + detailModel.getPics().get(0));
            } else {
                ((PicAndTextHolder) holder).pic.setImageURI((String) null);
            }
            //标题优先级：设置值 > json.getContent > 默认值 ""
            if (!StringUtil.isStrEmpty(objFingerModel.getText())) {
                ((PicAndTextHolder) holder).title.setText(objFingerModel.getText());
            } else {
                ((PicAndTextHolder) holder).title.setText(!StringUtil.isStrEmpty(detailModel.getContent()) ? detailModel.getContent() : "");
            }
            // For work rows the cycle label shows the repeat rule. For any other objType, notice
            // included, it shows the where and what fields instead.
            if (objType.equals("work")) {
                // A work row that does not repeat hides the cycle label with INVISIBLE, which
                // keeps its space in this layout. The text and picture layouts use GONE for the
                // same case.
                if (detailModel.is_loop()) {
                    ((PicAndTextHolder) holder).cycle.setVisibility(View.VISIBLE);
                    ((PicAndTextHolder) holder).cycle.setText("");
                    // The five prefix checks test only the first character, so a loop starting
                    // with 1 to 5 is looked up whole in the app-wide work-loop table, and the
                    // result's toString gets the 重复 suffix. The label was cleared to empty just
                    // above, so when the table is null or empty a recycled holder does not keep
                    // the previous row's text.
                    if (detailModel.getLoop().startsWith("1") || detailModel.getLoop().startsWith("2") || detailModel.getLoop().startsWith("3") || detailModel.getLoop().startsWith("4") || detailModel.getLoop().startsWith("5")) {
                        if (App.getInstance().getWorkLoop() != null && App.getInstance().getWorkLoop().size() > 0) {
                            ((PicAndTextHolder) holder).cycle.setText(App.getInstance().getWorkLoop().get(detailModel.getLoop()).toString() + "重复");
                        }
                    } else {
                        // Other loop strings start with a unit and end in a count after the last
                        // dash. For "day-3", lastIndexOf returns 3, the substring is "3" and the
                        // label reads 每3天重复. Without a dash, lastIndexOf is -1 and the whole
                        // string is used. A prefix matching none of day, month, week or year
                        // leaves the label empty.
                        if (detailModel.getLoop().startsWith("day")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String day = str.substring(i + 1, str.length());
                            ((PicAndTextHolder) holder).cycle.setText("每" + day + "天重复");
                        } else if (detailModel.getLoop().startsWith("month")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String month = str.substring(i + 1, str.length());
                            ((PicAndTextHolder) holder).cycle.setText("每" + month + "月重复");
                        } else if (detailModel.getLoop().startsWith("week")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String week = str.substring(i + 1, str.length());
                            ((PicAndTextHolder) holder).cycle.setText("每" + week + "周重复");
                        } else if (detailModel.getLoop().startsWith("year")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String year = str.substring(i + 1, str.length());
                            ((PicAndTextHolder) holder).cycle.setText("每" + year + "年重复");
                        }
                    }
                } else {
                    ((PicAndTextHolder) holder).cycle.setVisibility(View.INVISIBLE);
                }
            } else {
                ((PicAndTextHolder) holder).cycle.setVisibility(View.VISIBLE);
                // When both fields are set, the obj_detail_whereandwhat format string gets where
                // first and what second. When only one is set it is shown alone, and when neither
                // is set the label is hidden with INVISIBLE. It is made VISIBLE first so a label
                // hidden for an earlier row comes back.
                if (!StringUtil.isStrEmpty(detailModel.getWhere()) && !StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((PicAndTextHolder) holder).cycle.setText(mContext.getString(R.string.obj_detail_whereandwhat, detailModel.getWhere(), detailModel.getWhat()));
                } else if (!StringUtil.isStrEmpty(detailModel.getWhere())) {
                    ((PicAndTextHolder) holder).cycle.setText(detailModel.getWhere());
                } else if (!StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((PicAndTextHolder) holder).cycle.setText(detailModel.getWhat());
                } else {
                    ((PicAndTextHolder) holder).cycle.setVisibility(View.INVISIBLE);
                }
            }
            // A picked repeating item shows the grey selected state and its select listener is
            // cleared. A picked one-off item can be chosen again.
            if (detailModel.isFamily_picked()) {
                // Only a picked repeating row gets the grey selected look. Its listener is set to
                // null because the holder may still carry a click listener from a row bound
                // earlier.
                if (detailModel.is_loop()) {
                    ((PicAndTextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_selected));
                    ((PicAndTextHolder) holder).selectTv.setText("已选择");
                    ((PicAndTextHolder) holder).selectTv.setTextColor(Color.parseColor("#9D9D9D"));
                    ((PicAndTextHolder) holder).select.setOnClickListener(null);
                } else {
                    // A picked one-off row keeps the dark #545454 text and the reselection icon,
                    // but its caption depends on objType. Notice rows read 已选择, and all other
                    // types read 再选一次.
                    if (objType.equals("notice")) {
                        ((PicAndTextHolder) holder).selectTv.setText("已选择");
                    } else {
                        ((PicAndTextHolder) holder).selectTv.setText("再选一次");
                    }
                    ((PicAndTextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_reselection));
                    ((PicAndTextHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                    ((PicAndTextHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For work, reselecting opens AddWorkplanAct with the same model and
                            // extras a first selection sends, including action add.
                            if (objType.equals("work")) {
                                final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                                intent.putExtra("model", detailModel);
                                intent.putExtra("byself", 0);
                                // Every intent built here for work or notice rows carries byself 0
                                // and action add. from_hand_id is the hand resolved at bind time
                                // from the row or its JSON.
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                intent.putExtra("action", "add");
                                mContext.startActivity(intent);
                            } else if (objType.equals("notice")) {

                            }
                        }
                    });
                }
            } else {
                ((PicAndTextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_default));
                ((PicAndTextHolder) holder).selectTv.setText("选择");
                ((PicAndTextHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                ((PicAndTextHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unpicked work row opens AddWorkplanAct with the parsed
                        // WorkDetailModel as model, the same launch the reselect path uses.
                        if (objType.equals("work")) {
                            final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                            intent.putExtra("model", detailModel);
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        } else if (objType.equals("notice")) {
                            // SendAnnouncementAct is handed an ItemsBean built from five fields of
                            // the parsed model: content, hand, pics, id and steps. No other
                            // WorkDetailModel field reaches that screen.
                            final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                            noticeItem.setContent(detailModel.getContent());
                            // getHand_id here is the finger's hand, or the hand kept in the row's obj.
                            noticeItem.setHand_id(detailModel.getHand_id());
                            noticeItem.setPics(detailModel.getPics());
                            noticeItem.setId(detailModel.getId());
                            noticeItem.setSteps(detailModel.getSteps());
                            final Intent intent = new Intent(mContext, SendAnnouncementAct.class);
                            intent.putExtra("model", noticeItem);
                            // Here from is "objdetail". The preview launch below uses "work" or
                            // "notice" under the same key.
                            intent.putExtra("from", "objdetail");
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            ((PicAndTextHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the whole row opens the preview screen. Work rows pass the
                    // WorkDetailModel under detailModel, and notice rows pass an ItemsBean, built
                    // as for SendAnnouncementAct, under itemsBean.
                    final Intent intent = new Intent(mContext, WorkAndNoticePreViewAct.class);
                    if (objType.equals("work")) {
                        intent.putExtra("from", "work");
                        intent.putExtra("detailModel", detailModel);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    } else if (objType.equals("notice")) {
                        final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                        noticeItem.setContent(detailModel.getContent());
                        noticeItem.setHand_id(detailModel.getHand_id());
                        noticeItem.setPics(detailModel.getPics());
                        noticeItem.setId(detailModel.getId());
                        noticeItem.setSteps(detailModel.getSteps());
                        intent.putExtra("from", "notice");
                        intent.putExtra("itemsBean", noticeItem);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    }
                    // startActivity runs for every objType, so a type other than work or notice
                    // still opens the preview screen, with no extras at all.
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof TextHolder) {
            // The text layout has no picture, so this branch goes straight from the divider to the
            // title. Otherwise it follows the picture-and-text steps, with its label in type.
            if (position == mFingerModels.size() - 1) {
                ((TextHolder) holder).line.setVisibility(View.GONE);
            } else {
                ((TextHolder) holder).line.setVisibility(View.VISIBLE);
            }
            //标题优先级：设置值 > json.getContent > 默认值 ""
            if (!StringUtil.isStrEmpty(objFingerModel.getText())) {
                ((TextHolder) holder).title.setText(objFingerModel.getText());
            } else {
                ((TextHolder) holder).title.setText(!StringUtil.isStrEmpty(detailModel.getContent()) ? detailModel.getContent() : "");
            }
            // The repeat rules match the cycle label above. A work row that does not repeat hides
            // type with GONE here, so the row gives up that space.
            if (objType.equals("work")) {
                if (detailModel.is_loop()) {
                    ((TextHolder) holder).type.setVisibility(View.VISIBLE);
                    ((TextHolder) holder).type.setText("");
                    // A loop of "2" shows the table's entry for "2" followed by 重复. A null or
                    // empty table leaves the label blank because it was just cleared.
                    if (detailModel.getLoop().startsWith("1") || detailModel.getLoop().startsWith("2") || detailModel.getLoop().startsWith("3") || detailModel.getLoop().startsWith("4") || detailModel.getLoop().startsWith("5")) {
                        if (App.getInstance().getWorkLoop() != null && App.getInstance().getWorkLoop().size() > 0) {
                            ((TextHolder) holder).type.setText(App.getInstance().getWorkLoop().get(detailModel.getLoop()).toString() + "重复");
                        }
                    } else {
                        // For "month-6" the text after the last dash is "6", giving 每6月重复. In the
                        // same way, "week-2" gives 每2周重复.
                        if (detailModel.getLoop().startsWith("day")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String day = str.substring(i + 1, str.length());
                            ((TextHolder) holder).type.setText("每" + day + "天重复");
                        } else if (detailModel.getLoop().startsWith("month")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String month = str.substring(i + 1, str.length());
                            ((TextHolder) holder).type.setText("每" + month + "月重复");
                        } else if (detailModel.getLoop().startsWith("week")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String week = str.substring(i + 1, str.length());
                            ((TextHolder) holder).type.setText("每" + week + "周重复");
                        } else if (detailModel.getLoop().startsWith("year")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String year = str.substring(i + 1, str.length());
                            ((TextHolder) holder).type.setText("每" + year + "年重复");
                        }
                    }

                } else {
                    ((TextHolder) holder).type.setVisibility(View.GONE);
                }
            } else {
                ((TextHolder) holder).type.setVisibility(View.VISIBLE);
                // For non-work rows the label is chosen as in the picture-and-text branch: the
                // formatted pair, one field alone, or INVISIBLE when both are empty.
                if (!StringUtil.isStrEmpty(detailModel.getWhere()) && !StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((TextHolder) holder).type.setText(mContext.getString(R.string.obj_detail_whereandwhat, detailModel.getWhere(), detailModel.getWhat()));
                } else if (!StringUtil.isStrEmpty(detailModel.getWhere())) {
                    ((TextHolder) holder).type.setText(detailModel.getWhere());
                } else if (!StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((TextHolder) holder).type.setText(detailModel.getWhat());
                } else {
                    ((TextHolder) holder).type.setVisibility(View.INVISIBLE);
                }
            }
            // Picked repeating items get the selected state and no listener. Picked one-off
            // items can be reselected.
            if (detailModel.isFamily_picked()) {
                // The three button states are picked repeating, picked one-off and unpicked. Each
                // state sets the icon, the caption, the text colour and the listener, so no state
                // leaks into a recycled holder.
                if (detailModel.is_loop()) {
                    ((TextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_selected));
                    ((TextHolder) holder).selectTv.setText("已选择");
                    ((TextHolder) holder).selectTv.setTextColor(Color.parseColor("#9D9D9D"));
                    ((TextHolder) holder).select.setOnClickListener(null);
                } else {
                    // The caption alone marks the notice case. The icon and colour are the same
                    // reselection look that work rows get.
                    if (objType.equals("notice")) {
                        ((TextHolder) holder).selectTv.setText("已选择");
                    } else {
                        ((TextHolder) holder).selectTv.setText("再选一次");
                    }
                    ((TextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_reselection));
                    ((TextHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                    ((TextHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reselecting a work row from the text layout sends action add, the
                            // same extras a first selection sends.
                            if (objType.equals("work")) {
                                final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                                intent.putExtra("model", detailModel);
                                intent.putExtra("byself", 0);
                                // from_hand_id is read from detailModel: the finger's hand, or the
                                // hand kept in the row's obj.
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                intent.putExtra("action", "add");
                                mContext.startActivity(intent);
                            } else if (objType.equals("notice")) {

                            }
                        }
                    });
                }
            } else {
                ((TextHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_default));
                ((TextHolder) holder).selectTv.setText("选择");
                ((TextHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                ((TextHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unpicked work row in the text layout sends the same AddWorkplanAct
                        // extras as the other two layouts.
                        if (objType.equals("work")) {
                            final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                            intent.putExtra("model", detailModel);
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        } else if (objType.equals("notice")) {
                            // This ItemsBean is built from the same five fields as in the other
                            // branches. Keep all copies in step when a field is added, or that
                            // screen will get it from one layout and not another.
                            final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                            noticeItem.setContent(detailModel.getContent());
                            noticeItem.setHand_id(detailModel.getHand_id());
                            noticeItem.setPics(detailModel.getPics());
                            noticeItem.setId(detailModel.getId());
                            noticeItem.setSteps(detailModel.getSteps());
                            final Intent intent = new Intent(mContext, SendAnnouncementAct.class);
                            intent.putExtra("model", noticeItem);
                            intent.putExtra("from", "objdetail");
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            ((TextHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, WorkAndNoticePreViewAct.class);
                    // from tells the preview which extra holds the data: "work" goes with
                    // detailModel and "notice" goes with itemsBean.
                    if (objType.equals("work")) {
                        intent.putExtra("from", "work");
                        intent.putExtra("detailModel", detailModel);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    } else if (objType.equals("notice")) {
                        final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                        noticeItem.setContent(detailModel.getContent());
                        noticeItem.setHand_id(detailModel.getHand_id());
                        noticeItem.setPics(detailModel.getPics());
                        noticeItem.setId(detailModel.getId());
                        noticeItem.setSteps(detailModel.getSteps());
                        intent.putExtra("from", "notice");
                        intent.putExtra("itemsBean", noticeItem);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    }
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof PicHolder) {
            // The picture layout fills both a picture and a type label. Setting a null URI when
            // neither picture source is present clears an image left by a recycled row.
            if (position == mFingerModels.size() - 1) {
                ((PicHolder) holder).line.setVisibility(View.GONE);
            } else {
                ((PicHolder) holder).line.setVisibility(View.VISIBLE);
            }
            //设置图片
            if (objFingerModel.getPic() != null && !StringUtil.isStrEmpty(objFingerModel.getPic())) {
                ((PicHolder) holder).pic.setImageURI(Constants.CURRENT_URL + objFingerModel.getPic());
            } else if (detailModel.getPics() != null && detailModel.getPics().size() > 0) {
                ((PicHolder) holder).pic.setImageURI(Constants.CURRENT_URL + detailModel.getPics().get(0));
            } else {
                ((PicHolder) holder).pic.setImageURI((String) null);
            }
            //标题优先级：设置值 > json.getContent > 默认值 ""
            if (!StringUtil.isStrEmpty(objFingerModel.getText())) {
                ((PicHolder) holder).title.setText(objFingerModel.getText());
            } else {
                ((PicHolder) holder).title.setText(!StringUtil.isStrEmpty(detailModel.getContent()) ? detailModel.getContent() : "");
            }
            // The label rules match the text layout: the repeat rule for work, GONE for one-off
            // work, and where/what for any other type.
            if (objType.equals("work")) {
                if (detailModel.is_loop()) {
                    ((PicHolder) holder).type.setVisibility(View.VISIBLE);
                    ((PicHolder) holder).type.setText("");
                    // Only the first character is tested, so a loop such as "12" also takes the
                    // table path and is looked up whole as "12".
                    if (detailModel.getLoop().startsWith("1") || detailModel.getLoop().startsWith("2") || detailModel.getLoop().startsWith("3") || detailModel.getLoop().startsWith("4") || detailModel.getLoop().startsWith("5")) {
                        if (App.getInstance().getWorkLoop() != null && App.getInstance().getWorkLoop().size() > 0) {
                            ((PicHolder) holder).type.setText(App.getInstance().getWorkLoop().get(detailModel.getLoop()).toString() + "重复");
                        }
                    } else {
                        if (detailModel.getLoop().startsWith("day")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String day = str.substring(i + 1, str.length());
                            ((PicHolder) holder).type.setText("每" + day + "天重复");
                        } else if (detailModel.getLoop().startsWith("month")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String month = str.substring(i + 1, str.length());
                            ((PicHolder) holder).type.setText("每" + month + "月重复");
                        } else if (detailModel.getLoop().startsWith("week")) {
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String week = str.substring(i + 1, str.length());
                            ((PicHolder) holder).type.setText("每" + week + "周重复");
                        } else if (detailModel.getLoop().startsWith("year")) {
                            // For "year-1" the text after the last dash is "1", so the label reads
                            // 每1年重复.
                            String str = detailModel.getLoop();
                            int i = str.lastIndexOf("-");
                            String year = str.substring(i + 1, str.length());
                            ((PicHolder) holder).type.setText("每" + year + "年重复");
                        }
                    }
                } else {
                    ((PicHolder) holder).type.setVisibility(View.GONE);
                }
            } else {
                ((PicHolder) holder).type.setVisibility(View.VISIBLE);
                // The where/what choice is the same as in the other two branches, written into
                // type.
                if (!StringUtil.isStrEmpty(detailModel.getWhere()) && !StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((PicHolder) holder).type.setText(mContext.getString(R.string.obj_detail_whereandwhat, detailModel.getWhere(), detailModel.getWhat()));
                } else if (!StringUtil.isStrEmpty(detailModel.getWhere())) {
                    ((PicHolder) holder).type.setText(detailModel.getWhere());
                } else if (!StringUtil.isStrEmpty(detailModel.getWhat())) {
                    ((PicHolder) holder).type.setText(detailModel.getWhat());
                } else {
                    ((PicHolder) holder).type.setVisibility(View.INVISIBLE);
                }
            }
            // Picked repeating items get the selected state and no listener. Picked one-off items
            // can be reselected; unpicked items get the select listener.
            if (detailModel.isFamily_picked()) {
                // A picked repeating row gets grey #9D9D9D text and no listener. A picked one-off
                // row gets #545454 text and the reselection icon.
                if (detailModel.is_loop()) {
                    ((PicHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_selected));
                    ((PicHolder) holder).selectTv.setText("已选择");
                    ((PicHolder) holder).selectTv.setTextColor(Color.parseColor("#9D9D9D"));
                    ((PicHolder) holder).select.setOnClickListener(null);
                } else {
                    // Notice rows read 已选择 and work rows read 再选一次. Both keep the reselection
                    // icon.
                    if (objType.equals("notice")) {
                        ((PicHolder) holder).selectTv.setText("已选择");
                    } else {
                        ((PicHolder) holder).selectTv.setText("再选一次");
                    }
                    ((PicHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_reselection));
                    ((PicHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                    ((PicHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Work reselection in the picture layout opens AddWorkplanAct with
                            // action add, as in the other layouts.
                            if (objType.equals("work")) {
                                final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                                intent.putExtra("model", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                intent.putExtra("action", "add");
                                mContext.startActivity(intent);
                            } else if (objType.equals("notice")) {

                            }
                        }
                    });
                }
            } else {
                ((PicHolder) holder).select.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_btn_default));
                ((PicHolder) holder).selectTv.setText("选择");
                ((PicHolder) holder).selectTv.setTextColor(Color.parseColor("#545454"));
                ((PicHolder) holder).select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unpicked work row sends the parsed model and the hand resolved at
                        // bind time to AddWorkplanAct.
                        if (objType.equals("work")) {
                            final Intent intent = new Intent(mContext, AddWorkplanAct.class);
                            intent.putExtra("model", detailModel);
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        } else if (objType.equals("notice")) {
                            // The same five-field ItemsBean copy as in the other branches, sent
                            // with from set to "objdetail".
                            final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                            noticeItem.setContent(detailModel.getContent());
                            noticeItem.setHand_id(detailModel.getHand_id());
                            noticeItem.setPics(detailModel.getPics());
                            noticeItem.setId(detailModel.getId());
                            noticeItem.setSteps(detailModel.getSteps());
                            final Intent intent = new Intent(mContext, SendAnnouncementAct.class);
                            intent.putExtra("model", noticeItem);
                            intent.putExtra("from", "objdetail");
                            intent.putExtra("byself", 0);
                            intent.putExtra("from_hand_id", detailModel.getHand_id());
                            intent.putExtra("action", "add");
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            ((PicHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, WorkAndNoticePreViewAct.class);
                    // Work rows pass detailModel to the preview, and notice rows pass the
                    // ItemsBean built just below.
                    if (objType.equals("work")) {
                        intent.putExtra("from", "work");
                        intent.putExtra("detailModel", detailModel);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    } else if (objType.equals("notice")) {
                        final NoticeObjModel.DataBean.ItemsBean noticeItem = new NoticeObjModel.DataBean.ItemsBean();
                        noticeItem.setContent(detailModel.getContent());
                        noticeItem.setHand_id(detailModel.getHand_id());
                        noticeItem.setPics(detailModel.getPics());
                        noticeItem.setId(detailModel.getId());
                        noticeItem.setSteps(detailModel.getSteps());
                        intent.putExtra("from", "notice");
                        intent.putExtra("itemsBean", noticeItem);
                        intent.putExtra("byself", 0);
                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                        intent.putExtra("action", "add");
                    }
                    // As in the other branches, this launch happens for every objType, with no
                    // extras when the type is neither work nor notice.
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView asks for no position and
        // getItemViewType and onBindViewHolder never read the list while it is null.
        return mFingerModels != null ? mFingerModels.size() : 0;
    }

    /**
     * Views for the text layout, found once when the holder is created so that each bind reuses
     * the references.
     */
    class TextHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView type;
        TextView selectTv;
        RelativeLayout rootLayout;
        ImageView select;
        View line;

        public TextHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_obj_detail_storage_text_rootlayout);
            title = itemView.findViewById(R.id.item_obj_detail_storage_text_title);
            type = itemView.findViewById(R.id.item_obj_detail_storage_text_type);
            selectTv = itemView.findViewById(R.id.item_obj_detail_storage_text_select_tv);
            select = itemView.findViewById(R.id.item_obj_detail_storage_text_select);
            // The divider id is shared by all three layouts, so each holder finds its line with
            // the same id.
            line = itemView.findViewById(R.id.item_obj_detail_storage_line);
        }
    }

    /**
     * Views for the picture layout. pic is a SimpleDraweeView loaded by URI in onBindViewHolder,
     * and type holds the repeat or where/what label.
     */
    class PicHolder extends RecyclerView.ViewHolder {
        View line;
        TextView title;
        TextView type;
        TextView selectTv;
        SimpleDraweeView pic;
        ImageView select;
        RelativeLayout rootLayout;

        public PicHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_obj_detail_storage_pic_rootlayout);
            title = itemView.findViewById(R.id.item_obj_detail_storage_pic_title);
            type = itemView.findViewById(R.id.item_obj_detail_storage_pic_type);
            selectTv = itemView.findViewById(R.id.item_obj_detail_storage_pic_select_tv);
            pic = itemView.findViewById(R.id.item_obj_detail_storage_pic_pic);
            select = itemView.findViewById(R.id.item_obj_detail_storage_pic_select);
            line = itemView.findViewById(R.id.item_obj_detail_storage_line);
        }
    }

    /**
     * Views for the picture-and-text layout. Its label field is named cycle rather than type but
     * gets the same repeat or where/what text.
     */
    class PicAndTextHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView cycle;
        TextView selectTv;
        SimpleDraweeView pic;
        ImageView select;
        RelativeLayout rootLayout;
        View line;

        public PicAndTextHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_rootlayout);
            title = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_title);
            cycle = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_cycle);
            pic = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_pic);
            select = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_select);
            selectTv = itemView.findViewById(R.id.item_obj_detail_storage_picandtext_select_tv);
            // Uses the same shared divider id as the other two holders.
            line = itemView.findViewById(R.id.item_obj_detail_storage_line);
        }
    }
}
