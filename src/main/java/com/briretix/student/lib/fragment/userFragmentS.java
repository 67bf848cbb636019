/*
 * Builds a menu of rows, each opening another screen. onCreateView inflates the layout, sends
 * every row's clicks to this fragment and hides some rows based on app-wide flags. onClick then
 * maps the tapped row's id to an Intent. Most rows open fragmentContainer with a
 * "fragment_content" key naming the screen, plus either a "title" or a "no_title_bar" flag. The
 * account row opens SSActivity instead, and the class row passes a fragment class through
 * fragmentContainer's builder.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;

/**
 * 用户信息
 */
public class userFragmentS extends BaseFragment implements View.OnClickListener {

    /**
     * Not read by any code in this file.
     */
    public static String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";

    View view;

    Logger logger = Logger.getLogger(userFragmentS.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_user_s, container, false);

        view.findViewById(R.id.rl_order).setOnClickListener(this);
        view.findViewById(R.id.rl_collection).setOnClickListener(this);
        view.findViewById(R.id.rl_weekpaper).setOnClickListener(this);
        view.findViewById(R.id.rl_recent_browse).setOnClickListener(this);
        view.findViewById(R.id.rl_my_class).setOnClickListener(this);
        view.findViewById(R.id.rl_coupon).setOnClickListener(this);
        view.findViewById(R.id.rl_acount).setOnClickListener(this);
        view.findViewById(R.id.rl_set).setOnClickListener(this);
        view.findViewById(R.id.rl_teacher_share).setOnClickListener(this);

        // A row set to GONE takes no layout space and can no longer be tapped, although its
        // listener stays attached.
        if (!appLike.isShowSS()) {
            view.findViewById(R.id.rl_acount).setVisibility(View.GONE);
        }

        // The order and coupon rows are hidden together when either condition holds: the mall is
        // disabled, or the OEM value equals "yangguan". equals is called on getOem()'s result, so
        // that result must not be null.
        if (!appLike.isEnableMall() || BriretixProp.getOem().equals("yangguan"))
        {
            view.findViewById(R.id.rl_order).setVisibility(View.GONE);
            view.findViewById(R.id.rl_coupon).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One Intent aimed at fragmentContainer is built up front and shared by most cases. The
        // account case replaces it, and the class case ignores it.
        Intent i = new Intent(getActivity(), fragmentContainer.class);
        switch (v.getId()) {
            case R.id.rl_order:
                i.putExtra("title", getString(R.string.complete_order));
                i.putExtra("fragment_content", "my_order");
                startActivity(i);
                break;
            case R.id.rl_acount:
                i = new Intent(getActivity(), SSActivity.class);
                startActivity(i);
                break;
            case R.id.rl_collection:
                i.putExtra("title", getString(R.string.collection));
                i.putExtra("fragment_content", "my_collection");
                startActivity(i);
                break;
            case R.id.rl_set:
                i.putExtra("title", getString(R.string.setting));
                i.putExtra("fragment_content", "setting_student");
                startActivity(i);
                break;
            case R.id.rl_weekpaper:
                i.putExtra("fragment_content", "my_week_paper");
                i.putExtra("no_title_bar", true);
                startActivity(i);
                break;
            case R.id.rl_teacher_share:
                i.putExtra("no_title_bar", true);
                i.putExtra("fragment_content", "teacher_share");
                startActivity(i);
                break;
            // A default sitting mid-switch still runs only for ids that match no case. Every case
            // ends in break, so nothing falls into it or out of it.
            default:
                break;
            case R.id.rl_coupon:
                i.putExtra("title", getString(R.string.coupon));
                i.putExtra("fragment_content", "coupon");
                startActivity(i);
                break;
            case R.id.rl_recent_browse:
                i.putExtra("title", getString(R.string.recent_browse));
                i.putExtra("fragment_content", "recent_browse");
                startActivity(i);
                break;
            case R.id.rl_my_class:
                // Passes the fragment class itself under "fragment_content_class" rather than a
                // screen name under "fragment_content". The shared Intent built above goes unused
                // here.
                fragmentContainer.build(getActivity())
                        .putExtra("fragment_content_class", myClassFragment.class)
                        .putExtra("no_title_bar", true)
                        .start();
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
