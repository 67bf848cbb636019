package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.FragmentFactory;
import com.briretix.student.lib.fragment.pad.FragmentFactory.TYPE;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

/**
 * Teacher-side pad navigation. res, type and url are parallel arrays: entry i of each describes
 * the same tab, so all three must keep the same order and length.
 */
public class NavigationPadT extends BaseFragment implements View.OnClickListener {
    public static final String ACT_JUMP = "action jump";
    public static final String ACT_JUMP_ID = "action jump id";
    public static final String ACT_JUMP_URL = "action jump URL";
    BroadcastReceiver recv;
    View view;
    int[] res = new int[]{R.id.nb_homepage, R.id.nb_mini, R.id.nb_tutor,
            R.id.nb_lc, R.id.nb_zy, R.id.nb_data, R.id.nb_ziliao,
            R.id.nb_zyj, R.id.nb_user, R.id.nb_msg,};
    TYPE[] type = new TYPE[]{TYPE.FRAGMENT_HOME, TYPE.FRAGMENT_WK, TYPE.FRAGMENT_TUTOR,
            TYPE.FRAGMENT_LC, TYPE.FRAGMENT_ZY,
            TYPE.FRAGMENT_DATA, TYPE.FRAGMENT_ZILIAO, TYPE.FRAGMENT_ZYJ, TYPE.FRAGMENT_USER, TYPE.FRAGMENT_MSG};
    /**
     * URLs are read once when the fragment instance is created; later changes in SingleUrlGetter
     * are not picked up until a new instance.
     */
    String[] url = new String[]{SingleUrlGetter.getHome(), SingleUrlGetter.getMini(),
            SingleUrlGetter.getTutor(), SingleUrlGetter.getLiveclass(),
            SingleUrlGetter.getZy(), SingleUrlGetter.getData()
            , SingleUrlGetter.getZiliao(), SingleUrlGetter.getZyj(),
            SingleUrlGetter.getUser(), SingleUrlGetter.getMsg()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate but unregistered in onDestroyView; handlers read view, so they
        // assume a live view.
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "teacher_class":
                        onClickNb(R.id.nb_user);
                        break;
                    case "teacher_new_zy":
                        showNews(R.id.nb_zy);
                        break;
                    case "action show news tutor":
                        showNews(R.id.nb_tutor);
                        break;
                    case "change_head":
                        NavigButton nb_user = (NavigButton) view.findViewById(R.id.nb_user);
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
                                ImageUtil.createTextImage(appLike.getName()));
                        String newHeadUrl = intent.getStringExtra("newHead");
                        UrlImageViewHelper.setUrlDrawable(nb_user.getImg(), Res.getRealImgUrl(newHeadUrl), drawable);
                        break;
                    case ACT_JUMP:
                        // A missing ACT_JUMP_ID gives 0, which getIndex maps to the home tab.
                        int id = intent.getIntExtra(ACT_JUMP_ID, 0);
                        String urlExtra = intent.getStringExtra(ACT_JUMP_URL);
                        onClickNb(id, urlExtra);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACT_JUMP);
        filter.addAction("action show news tutor");
        filter.addAction("teacher_new_zy");
        filter.addAction("change_head");
        filter.addAction("teacher_class");

        // Only senders holding "com.briretix.P_tt" may deliver these actions.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_pad_t, container,
                false);
        if (appLike.isDisableQa()) {
            ((NavigButton) view.findViewById(R.id.nb_tutor)).setVisibility(View.GONE);
        }
        if (appLike.isDisableWkT()) {
            ((NavigButton) view.findViewById(R.id.nb_mini)).setVisibility(View.GONE);
        }
        if (appLike.isDisableLiveclass()) {
            ((NavigButton) view.findViewById(R.id.nb_lc)).setVisibility(View.GONE);
        }
        if (!appLike.getShowZY()) {
            ((NavigButton) view.findViewById(R.id.nb_zy)).setVisibility(View.GONE);
        }
        if (!appLike.getShowZYJ() || (BriretixProp.getOem().equals("yangguan"))) {
            ((NavigButton) view.findViewById(R.id.nb_zyj)).setVisibility(View.GONE);
        }
        if (!appLike.getTeaching()) {
            ((NavigButton) view.findViewById(R.id.nb_data)).setVisibility(View.GONE);
        }

        for (int i = 0; i < res.length; i++) {
            ((NavigButton) view.findViewById(res[i])).setOnClickListener(this);
        }
        NavigButton nb_user = (NavigButton) view.findViewById(R.id.nb_user);
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
                ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(nb_user.getImg(),
                Res.getRealImgUrl(appLike.getAvatarUrl()), drawable);
        // Opens the home tab on every view creation. This relies on the freshly inflated buttons
        // being unchecked, or the early return in onClickNb would skip it.
        onClickNb(R.id.nb_homepage);
        return view;
    }

    /**
     * Checks only resId and unchecks all others; a resId not in res leaves none checked.
     */
    private void unCheckAll(int resId) {
        for (int i = 0; i < res.length; i++) {
            NavigButton navigButton = (NavigButton) view.findViewById(res[i]);
            boolean isChecked = resId == res[i];
            navigButton.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.nb_homepage:
            case R.id.nb_mini:
            case R.id.nb_tutor:
            case R.id.nb_lc:
            case R.id.nb_zy:
            case R.id.nb_user:
            case R.id.nb_data:
            case R.id.nb_ziliao:
            case R.id.nb_zyj:
            case R.id.nb_msg:
                onClickNb(resId);
                break;
            default:
                break;

        }
    }

    private void onClickNb(int resId) {
        onClickNb(resId, null);
    }

    private void showNews(int resId) {
        NavigButton navigButton = (NavigButton) view.findViewById(resId);
        navigButton.showNews(true);
    }

    /**
     * Clears the badge even when the tab is already checked, then returns without reloading it.
     */
    private void onClickNb(int resId, String urlExtra) {
        NavigButton navigButton = (NavigButton) view.findViewById(resId);
        navigButton.showNews(false);
        if (navigButton.getChecked()) {
            return;
        }
        unCheckAll(resId);
        int index = getIndex(resId);
        String tempUrl = this.url[index];
        if (!TextUtils.isEmpty(urlExtra)) {
            // Appends the extra as a flag, e.g. base "...?a=1" with "open" gives
            // "...?a=1&open=true"; this assumes the base URL already has a query string.
            tempUrl = tempUrl + "&" + urlExtra + "=" + true;
        }
        Log.d("xx", tempUrl);
        FragmentFactory factory = new FragmentFactory(type[index])
                .putExtraString("url", tempUrl);
        Fragment f_home = factory.build();
        getFragmentManager().beginTransaction().replace(R.id.fl_main, f_home).commit();
    }

    /**
     * Unknown ids fall back to index 0, the home tab, instead of failing.
     */
    private int getIndex(int resId) {
        int ret = 0;
        for (int i = 0; i < res.length; i++) {
            if (resId == res[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        // recv is set to null so that a second onDestroyView does not unregister twice and throw;
        // a later view will then have no receiver, because registration only happens in onCreate.
        if (recv != null && mContext != null) {
            mContext.unregisterReceiver(recv);
            recv = null;
        }
        super.onDestroyView();
    }

}
