/*
 * Shows a consent window whose text carries two tappable links to protocol pages, both built from
 * the CID key of the assets properties file. onCreate sizes the window and its inner layout from
 * screen pixels by orientation, fills in the text, and then reads the isfirstYS flag from the
 * scc_yinsi_info preferences. When the flag is false, the activity forwards straight to the game.
 * Agreeing stores false and forwards; disagreeing or tapping the back image terminates the
 * process, so the next launch asks again.
 */
package com.elvovia.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * First-launch consent window. It is sized as a centered fraction of the screen and hands over to
 * ElvoViaH5Activity once consent is stored or given.
 */
public class ElvoViaYinsiActivity extends Activity implements View.OnClickListener {
    private TextView sch5_activity_yinsi_tv;
    private LinearLayout sch5_activity_yinsi_tv_agree, sch5_activity_yinsi_tv_disagree;
    /**
     * Null until onCreate opens the preferences; the agree branch of onClick relies on that
     * assignment having happened.
     */
    SharedPreferences sp = null;
    /**
     * Set by initText; the span click handlers read these fields at tap time, so each tap uses
     * whatever URL was last built.
     */
    public String SCCSWLoginXieByYinSi = "";
    public String SCCSWLoginXieByService = "";
    private LinearLayout sch5_activity_yinsi_LL,sch5_activity_yinsi_all_ll;
    private ImageView sch5_activity_yinsi_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //弹窗大小适配
        Window win = this.getWindow();
        WindowManager.LayoutParams winLayoutParams = win.getAttributes();
        winLayoutParams.gravity = Gravity.CENTER;
        if (ElvoViaYinsiActivity.this
                .getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the window is half the screen width: 1920 pixels gives 1920/6 = 320,
            // times 3 = 960.
            winLayoutParams.width = (this.getResources().getDisplayMetrics().widthPixels) / 6 * 3;//设置宽度
            // heightPixels/3 is integer division before the double multiply, so any remainder is
            // dropped: 1080 gives 360 * 2.6 = 936.
            winLayoutParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels / 3 * 2.6);//设置高度
        } else {
            // In portrait, 1080 wide gives 360 * 2.5 = 900, and 1920 high gives 640 * 1.5 = 960
            // for the height below.
            winLayoutParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels / 3 * 2.5);//设置宽度
            winLayoutParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels / 3 * 1.5);//设置高度
        }

        // The window attributes are applied before setContentView, so the layout is inflated into
        // an already sized window.
        win.setAttributes(winLayoutParams);

        setContentView(R.layout.activity_elvovia_yinsi);

        sch5_activity_yinsi_all_ll = findViewById(R.id.sch5_activity_yinsi_all_ll);
        // The root stays hidden while the views are wired and the text is built, and is shown
        // again once initText has run.
        sch5_activity_yinsi_all_ll.setVisibility(View.GONE);

        sch5_activity_yinsi_LL = findViewById(R.id.sch5_activity_yinsi_LL);//设置layout大小
        if (ElvoViaYinsiActivity.this
                .getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // With the same 1920 by 1080 landscape screen, the inner layout is 320 * 2.5 = 800
            // wide and 936 high.
            int layoutWidth = (int) ((this.getResources().getDisplayMetrics().widthPixels) / 6 * 2.5);//设置宽度
            int layoutHeight = (int) (this.getResources().getDisplayMetrics().heightPixels / 3 * 2.6);//设置高度
            sch5_activity_yinsi_LL.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
        } else {
            // On a 1080 by 1920 portrait screen this gives 360 * 2.45 = 882 wide and 640 * 1.7 =
            // 1088 high.
            int layoutWidth = (int) (this.getResources().getDisplayMetrics().widthPixels / 3 * 2.45);//设置宽度
            int layoutHeight = (int) (this.getResources().getDisplayMetrics().heightPixels / 3 * 1.7);//设置高度
            sch5_activity_yinsi_LL.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
        }

        sch5_activity_yinsi_back = findViewById(R.id.sch5_activity_yinsi_back);
        sch5_activity_yinsi_back.setOnClickListener(this);

        sch5_activity_yinsi_tv = findViewById(R.id.sch5_activity_yinsi_tv);//协议说明文字
        sch5_activity_yinsi_tv_disagree = findViewById(R.id.sch5_activity_yinsi_tv_disagree);//不同意并退出
        sch5_activity_yinsi_tv_disagree.setOnClickListener(this);
        sch5_activity_yinsi_tv_agree = findViewById(R.id.sch5_activity_yinsi_tv_agree);//同意并继续
        sch5_activity_yinsi_tv_agree.setOnClickListener(this);
        initText(this, sch5_activity_yinsi_tv);
        sch5_activity_yinsi_all_ll.setVisibility(View.VISIBLE);

        //第一次启动弹框判断，如果第一次启动则弹出，否则进入应用
        sp = getSharedPreferences("scc_yinsi_info", MODE_PRIVATE);
        // The default of true means a fresh install, or one with cleared app data, shows the
        // consent window.
        Boolean first = sp.getBoolean("isfirstYS", true);
        // The views are built either way, but a returning user's activity starts the game and
        // finishes inside onCreate, so it is never displayed.
        if (!first) {
            startActivity(new Intent(this, ElvoViaH5Activity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The back image and disagree behave the same: nothing is written to preferences, and the
        // process ends.
        if (view.getId() == R.id.sch5_activity_yinsi_back) {
            finish();
            System.exit(0);
        } else if (view.getId() == R.id.sch5_activity_yinsi_tv_disagree) {
            //“不同意并退出游戏”
            finish();
            System.exit(0);
        } else if (view.getId() == R.id.sch5_activity_yinsi_tv_agree) {//“同意并继续”
            // commit writes synchronously, so the flag is stored before the game activity starts,
            // even if the process is killed right after.
            SharedPreferences.Editor editor = sp.edit();//获取编辑器
            editor.putBoolean("isfirstYS", false);
            editor.commit();//提交修改
            startActivity(new Intent(ElvoViaYinsiActivity.this, ElvoViaH5Activity.class));
            // Finishing removes the consent window from the back stack, so back in the game never
            // returns here.
            finish();
        }
    }

    /**
     * Builds both protocol URLs first and then the styled text. Each URL calls getCID separately,
     * so the assets file is read twice.
     */
    public void initText(Context context, TextView sch5_activity_yinsi_tv) {
        //协议页面地址
        SCCSWLoginXieByYinSi = "https://" + "sdk.sample-vendor.example" + "/" + "/api/protocol_as_yinsi/" + getCID(ElvoViaYinsiActivity.this) + ".do";
        // If the CID key is missing, the null value is concatenated as the text null in both URLs.
        SCCSWLoginXieByService = "https://" + "sdk.sample-vendor.example" + "/" + "/api/protocol_as_user/" + getCID(ElvoViaYinsiActivity.this) + ".do";
        SpannableStringBuilder style = new SpannableStringBuilder();

        // The span offsets below are zero-based character indices into exactly this string, with
        // exclusive ends, so any edit to the text shifts them and they must be recounted.
        style.append("\t\t\t\t为了向你提供即时服务，相关渠道会需要授权相关权限信息，包括但不限于:内容分享等服务，并且需要收集相应设备信息，操作日志等，您可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。请务必审核阅读，充分理解“服务协议\"和“隐私政策\"各条款，可以阅读《服务协议》和《隐私协议》了解详细信息。\n" +
                "\t\t\t\t如你同意,请点击下方的\"同意并继续\"开始接受我们的服务。\n\n" +
                "进入游戏时，以下两个权限有助于方便您的游戏体验：\n\t1、存储权限：获取后可自动保存您注册的账号密码，以及账号密码截图信息，以避免日后您账号密码的丢失。\n" +
                "\t2、电话权限：获取后可自动识别您的手机号码，使用您的手机号码一键注册，方便快捷。\n" +
                "除以上用处外，不用其他用途，请放心游戏。");


        //为文字“《服务协议》”设置点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCCSWLoginXieByService));
                // ACTION_VIEW hands the URL to whatever app handles it; if none is installed,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(intent);
            }
        };
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#EB4174"));
        // The exclusive end means indices 127 through 132 are covered, six characters.
        style.setSpan(clickableSpan, 127, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//开始和结束直接0计数，下面同理。
        style.setSpan(colorSpan, 127, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView doesn't route touches to ClickableSpan, and the
        // links would only be coloured.
        sch5_activity_yinsi_tv.setMovementMethod(LinkMovementMethod.getInstance());//这句必须的
        sch5_activity_yinsi_tv.setText(style);

        ClickableSpan clickableSpan_s1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCCSWLoginXieByYinSi));
                context.startActivity(intent);
            }
        };
        ForegroundColorSpan colorSpan_s1 = new ForegroundColorSpan(Color.parseColor("#EB4174"));
        // The second link covers indices 134 through 139, leaving one uncovered character between
        // it and the first.
        style.setSpan(clickableSpan_s1, 134, 140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpan_s1, 134, 140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sch5_activity_yinsi_tv.setMovementMethod(LinkMovementMethod.getInstance());
        sch5_activity_yinsi_tv.setText(style);

        ForegroundColorSpan colorSpan_s2 = new ForegroundColorSpan(Color.parseColor("#EB4174"));
        style.setSpan(null, 210, 214, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This range, 210 through 213, is coloured only and has no click handler attached.
        style.setSpan(colorSpan_s2, 210, 214, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sch5_activity_yinsi_tv.setMovementMethod(LinkMovementMethod.getInstance());
        sch5_activity_yinsi_tv.setText(style);

        ForegroundColorSpan colorSpan_s3 = new ForegroundColorSpan(Color.parseColor("#EB4174"));
        style.setSpan(null, 261, 265, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This range, 261 through 264, is also colour only; it is the last styled range in the
        // text.
        style.setSpan(colorSpan_s3, 261, 265, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sch5_activity_yinsi_tv.setMovementMethod(LinkMovementMethod.getInstance());
        sch5_activity_yinsi_tv.setText(style);
    }

    //读取CID
    public static String getCID(Context context) {
        // Mirrors getH5_url in ElvoViaH5Activity: the initial empty string is returned when the
        // asset can't be read, and null when the key is absent.
        Properties pro = new Properties();
        String CID = "";
        try {
            InputStream in = context.getAssets().open("developer_sc_h5.properties");
            pro.load(in);
            in.close();
            CID = pro.getProperty("CID");
            // Only an explicitly empty value is logged; a missing key yields null with no log.
            if ("".equals(CID)) {
                Log.i("h5dev", "参数配置错误,appsecret获取失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return CID;
    }
}
