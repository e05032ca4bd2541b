/*
 * Shows a swipeable intro made of two full-screen images in a ViewPager. onPageSelected keeps
 * currentIndex in step with the visible page. A tap on the image of the last page, or on the skip
 * button, finishes the activity.
 */
package com.zenlarix.middleman.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.adapter.ViewPagerAdapter;
import com.zenlarix.middleman.app.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class Introduction extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The array order is the page order; the last index (1 here) is the page where a tap on the
     * image finishes the intro.
     */
    private static final int[] pics = { R.drawable.intro0,R.drawable.intro1 };
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    /**
     * Starts at 0, matching the first page, and changes only through setCurDot.
     */
    private int currentIndex;
    private ImageButton skip_button;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the translucency check in BaseActivity and the
        // inflated views both see this theme.
        setTheme(R.style.HomeTheme);
        super.onCreate(savedInstanceState);
        UIUtil.hideBottomUIMenu(this);
        setContentView(R.layout.activity_introduction);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The low-profile flag dims the system bars while the intro is shown.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);

        views = new ArrayList<View>();
        // 初始化引导图列表
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(pics[i]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With two images, only a tap while page 1 is current finishes; a tap on page
                    // 0 does nothing.
                    if(currentIndex==pics.length-1){
                        goHome();
                    }
                }
            });
            views.add(iv);
        }
        vp = findViewById(R.id.page_view);
        vp.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Forces a fresh layout once the pager is attached, so its pages are measured
                // against the window.
                v.requestLayout();
            }
            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // 初始化Adapter
        vpAdapter = new ViewPagerAdapter(views);
        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.setOnPageChangeListener(this);
        skip_button = findViewById(R.id.skip_button);
        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }


    /**
     * 设置当前引导页
     */
    private void setCurView(int position) {
        // Positions outside 0 to pics.length-1 are ignored rather than passed to the pager.
        if (position < 0 || position >= pics.length) {
            return;
        }
        vp.setCurrentItem(position);
    }

    /**
     * 记录当前引导页位置
     */
    private void setCurDot(int positon) {
        // Out-of-range positions and the page already recorded leave currentIndex unchanged.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        currentIndex = positon;
    }

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 当前页面被滑动时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position :当前页面，及你点击滑动的页面
        // positionOffset:当前页面偏移的百分比
        // positionOffsetPixels:当前页面偏移的像素位置
    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {
        // 记录当前选中的页面
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }


    private void goHome() {
        // Finishing is the only step taken; no preference is written here.
        this.finish();
    }

    private void setNextNotShow() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.ydwf_sharedinfo), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showIntroPage", false);
        editor.commit();
    }
}
