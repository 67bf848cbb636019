/*
 * Builds a fresh popup window on every show and fills four NavigButton items, each with a
 * visibility flag, a news dot and an action on the navigation fragment. The menu is then measured
 * and placed above its anchor. The window is held in a field that each item's click listener reads
 * at click time.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.navigation;
import com.briretix.student.lib.view.NavigButton;

/**
 * The menu that the phone navigation's add button opens above itself: lessons, homework, tutoring
 * and live classes, each with its news dot. Modules the organisation has turned off are left out;
 * a choice switches the navigation to that page and closes the menu.
 */
public class PopupMenuUtil {

    /**
     * This is one shared instance for the process. The state it carries is only the most recently
     * shown window.
     */
    private static PopupMenuUtil instance;

    private PopupWindow popupWindow;

    public static synchronized PopupMenuUtil getInstance() {
        if (instance == null) {
            instance = new PopupMenuUtil();
        }
        return instance;
    }

    public void show(Activity activity, View anchor, final navigation nav) {
        AppLike appLike = AppLike.getAppLike();
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_navigation_menu, null);
        // Passing true makes the window focusable. Together with the transparent background and
        // outside touch, a tap outside or Back closes it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        setItem(content, R.id.nb_less_menu, !appLike.isDisableWk(), appLike.getShowNews(navigation.ACTION_SHOW_NEWS_LESS), new Runnable() {
            @Override
            public void run() {
                nav.checkLess();
            }
        });
        // Homework is shown when getShowZY is true. The other three items are shown unless their
        // disable flag is set.
        setItem(content, R.id.nb_homework_menu, appLike.getShowZY(), appLike.getShowNews(navigation.ACTION_SHOW_NEWS_ZY), new Runnable() {
            @Override
            public void run() {
                nav.checkHomework();
            }
        });
        setItem(content, R.id.nb_tutor_menu, !appLike.isDisableQa(), appLike.getShowNews(navigation.ACTION_SHOW_NEWS_TUTOR), new Runnable() {
            @Override
            public void run() {
                nav.checkTutor();
            }
        });
        setItem(content, R.id.nb_nowclass_mune, !appLike.isDisableLiveclass(), appLike.getShowNews(navigation.ACTION_SHOW_NEWS_LIVECLASS), new Runnable() {
            @Override
            public void run() {
                nav.checkNowClassroom();
            }
        });

        // The content is not attached yet, so it must be measured here for its width and height to
        // be known for placement.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // This centres the menu on the anchor. For example, an anchor 100 wide and a menu 300 wide
        // give xoff = (100 - 300) / 2 = -100.
        int xoff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // showAsDropDown places the menu below the anchor. Shifting it up by anchor height plus
        // menu height puts its bottom at the anchor's top; an anchor 60 high and a menu 200 high
        // give -260.
        popupWindow.showAsDropDown(anchor, xoff, -(anchor.getHeight() + content.getMeasuredHeight()));
    }

    private void setItem(View content, int id, boolean shown, boolean news, final Runnable action) {
        NavigButton item = content.findViewById(id);
        item.setVisibility(shown ? View.VISIBLE : View.GONE);
        item.showNews(news);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is closed before the action runs, so the page switch happens with the
                // menu gone.
                popupWindow.dismiss();
                action.run();
            }
        });
    }
}
