/*
 * The main screen's "me" tab: the signed-in user (name, else nickname; phone; role; family) as
 * CurrentUser and App hold them, reloaded through the screen's shared loading each time the tab
 * shows (a sign-in or a new real name changes them), and the entries to fill in the real name,
 * create a family (a LORD without one), invite a carer or a family member (in a family), and
 * "about".
 */
package com.fenvilio.daydayup.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.abstractbase.BaseFragment;
import com.fenvilio.daydayup.views.activity.user.AboutUsAct;
import com.fenvilio.daydayup.views.activity.user.FamilyCreateAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;

/**
 * Finds the views in onCreateView and wires the clicks. Each onResume first paints from the cached
 * CurrentUser and App values, then, when signed in, asks the host BaseActivity to reload user and
 * family and repaints through the same show method once that ends. show is the single place that
 * decides the texts and which entries are visible, so both paints stay consistent.
 */
public class FragmentUserCenter extends BaseFragment {
    /**
     * All set in onCreateView; show must not run before it.
     */
    private TextView name, phone, role, family, createFamily, inviteUser, inviteLord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        name = (TextView) view.findViewById(R.id.fragment_user_center_name);
        phone = (TextView) view.findViewById(R.id.fragment_user_center_phone);
        role = (TextView) view.findViewById(R.id.fragment_user_center_role);
        family = (TextView) view.findViewById(R.id.fragment_user_center_family);
        createFamily = (TextView) view.findViewById(R.id.fragment_user_center_create_family);
        inviteUser = (TextView) view.findViewById(R.id.fragment_user_center_invite_user);
        inviteLord = (TextView) view.findViewById(R.id.fragment_user_center_invite_lord);
        view.findViewById(R.id.fragment_user_center_real_name).setOnClickListener(this);
        view.findViewById(R.id.fragment_user_center_about).setOnClickListener(this);
        createFamily.setOnClickListener(this);
        inviteUser.setOnClickListener(this);
        inviteLord.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
        // Painting before the reload shows cached values at once instead of blank views while the
        // request runs.
        if (checklogin()) {
            reload();
        }
    }

    private boolean isLord() {
        CurrentUser user = CurrentUser.getInstance();
        // A null role counts as not LORD, so a user without a role never sees the create-family
        // entry.
        return user.getRole() != null && "LORD".equals(user.getRole().getName());
    }

    private void show() {
        CurrentUser user = CurrentUser.getInstance();
        // A null or empty name falls back to the nickname.
        name.setText(StringUtil.isStrEmpty(user.getName()) ? user.getNickname() : user.getName());
        phone.setText(StringUtil.isStrEmpty(user.getPhone()) ? "未绑定手机号" : user.getPhone());
        // No role shows nothing; any role other than LORD gets the carer label.
        role.setText(user.getRole() == null ? "" : isLord() ? "主人" : "阿姨");
        // Needs both the flag and a non-null family, so a set flag with no family object still
        // reads as no family.
        boolean hasFamily = App.getInstance().hasFamilyInfo && App.getInstance().myFamily != null;
        family.setText(hasFamily ? App.getInstance().myFamily.getName() : "未加入家庭");
        // Only a LORD without a family sees the create entry; the invite entries need a family,
        // whatever the role.
        createFamily.setVisibility(isLord() && !hasFamily ? View.VISIBLE : View.GONE);
        inviteUser.setVisibility(hasFamily ? View.VISIBLE : View.GONE);
        inviteLord.setVisibility(hasFamily ? View.VISIBLE : View.GONE);
    }

    /**
     * The user, then the family, through the screen's shared loading; the tab shows them once it
     * has ended.
     */
    private void reload() {
        ((BaseActivity) getActivity()).getUserInfo(CurrentUser.getInstance().getToken(), new Runnable() {
            @Override
            public void run() {
                // The load can end after the fragment has left its activity, and show would then
                // write to views of a detached fragment.
                if (isAdded()) {
                    show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_user_center_real_name:
                // The real-name entry opens the same form as family creation, told apart only by
                // role "USER" against "LORD".
                startActivity(new Intent(getActivity(), FamilyCreateAct.class).putExtra("role", "USER"));
                break;
            case R.id.fragment_user_center_create_family:
                startActivity(new Intent(getActivity(), FamilyCreateAct.class).putExtra("role", "LORD"));
                break;
            case R.id.fragment_user_center_invite_user:
                // The lower-case roles are the same ones InviteUserDialog sends.
                startActivity(new Intent(getActivity(), UserRegisterInviteUserAct.class).putExtra("role", "user"));
                break;
            case R.id.fragment_user_center_invite_lord:
                startActivity(new Intent(getActivity(), UserRegisterInviteUserAct.class).putExtra("role", "lord"));
                break;
            case R.id.fragment_user_center_about:
                startActivity(new Intent(getActivity(), AboutUsAct.class));
                break;
            default:
                break;
        }
    }
}
