/*
 * Fills in the "about" screen: it sets the top bar title and back arrow, and shows the app's
 * version name with a fixed suffix. Clicking the back arrow closes the screen.
 */
package com.fenvilio.daydayup.views.activity.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

public class AboutUsAct extends BaseActivity {
    private ImageView img_back;
    private TextView tv_version;
    private RelativeLayout layout_weibo,layout_more;
    private TextView title;
    private int versionCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us2);
       getVersionCode();
        initview();
    }

    private void getVersionCode() {
        // Stores the numeric version code from AppUtil; the label text is built from getVersion
        // instead.
        versionCode = AppUtil.getInstance().getVersionCode(this);
    }

    private void initview() {
        img_back = findViewById(R.id.topbar_back_img);    tv_version = findViewById(R.id.about_tv_version); title = findViewById(R.id.topbar_title_txt);
        layout_weibo = findViewById(R.id.about_weibo);         layout_more = findViewById(R.id.about_more);

        img_back.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
        img_back.setVisibility(View.VISIBLE);
        title.setText("关于阿姨助手");

        // 版本信息
        tv_version.setText("V" + getVersion() +"(20181030)_ release_ip_139");
        img_back.setOnClickListener(this);
    }

    private String getVersion() {
        // Looks up this app's own package with flags 0, which is enough to read versionName.
        PackageManager packageManager = this.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }
}
