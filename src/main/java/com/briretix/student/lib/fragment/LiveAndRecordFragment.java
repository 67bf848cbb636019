/*
 * Shows one of two child lists, live classes or recorded classes, stacked in the container
 * rl_container_live, with a tab row that switches between them by hiding one fragment and showing
 * the other. onCreateView inflates the layout, wires the views and chooses the starting list from
 * the static StudyCenterActivity.label. Each child fragment is created lazily and kept in a field,
 * and onClick uses a null field as the signal to build it. Both fragments are placed with the
 * child fragment manager on API 17 and later, and with the activity's fragment manager on older
 * releases. The calendar button opens the schedule screen and the back button finishes the host
 * activity.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.fragmentContainer;

/**
 *
 * 直播课和录播课Fragment
 *
 */
public class LiveAndRecordFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    RelativeLayout selectRl;
    TextView liveclassTv,recordTv;
    /**
     * The ll_ layouts are the clickable tab areas, and the view_ views are their underline
     * indicators; the code switches them between VISIBLE and INVISIBLE, so the hidden underline
     * still keeps its space and the tab row does not shift.
     */
    LinearLayout ll_liveclass,ll_record;
    View view_liveclass,view_record;

    ImageView live_back;
    ImageView live_calendar;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.live_and_record_layout, container, false);
        mContext = getActivity();
        initView(mRootView);

        // Labels 0 and 1 both open the live list and label 2 opens the recorded list; any other
        // value adds no child fragment until a tab is tapped.
        if (StudyCenterActivity.label == 0
                || StudyCenterActivity.label == 1){
            initLive();
        }else if (StudyCenterActivity.label == 2){
            // Only the label-2 path sets the indicators here; on the live path they keep whatever
            // the layout declares.
            view_record.setVisibility(View.VISIBLE);
            view_liveclass.setVisibility(View.INVISIBLE);
            initRecord();
        }

        return mRootView;
    }

    private void initView(View view) {
        liveclassTv = view.findViewById(R.id.liveclass_tv);
        recordTv = view.findViewById(R.id.record_tv);
        ll_liveclass = view.findViewById(R.id.ll_liveclass);
        ll_record  = view.findViewById(R.id.ll_record);
        view_liveclass = view.findViewById(R.id.liveclass_tab);
        view_record = view.findViewById(R.id.record_tab);
        selectRl = view.findViewById(R.id.rl_select);
        ll_liveclass.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        // When recording is disabled the whole tab row is gone, so the user can only see the list
        // chosen from the label.
        if (appLike.getDisableRecordS())
            selectRl.setVisibility(View.GONE);
        live_calendar = view.findViewById(R.id.live_calendar);
        live_back = view.findViewById(R.id.live_back);
        live_calendar.setOnClickListener(this);
        live_back.setOnClickListener(this);
    }



    /**
     * Always builds a new RecordFragment and replaces any fragment already held under the same
     * tag, so calling this twice does not stack two copies in the container.
     */
    private void initRecord() {
        recordFragment = new RecordFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//支持嵌套fragment
            //1 先清空
            Fragment fragment = getChildFragmentManager().findFragmentByTag(recordFragmentTag);
            if (fragment != null) {
                // Commits are asynchronous but run in the order they were queued, so the remove is
                // applied before the add that follows it.
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live, recordFragment, recordFragmentTag).commit();
            // A separate transaction makes the new fragment visible; callers in onClick rely on
            // this, because the fragment is not hidden after this method returns.
            getChildFragmentManager().beginTransaction().show(recordFragment).commit();
        } else {//不支持嵌套fragment
            Fragment fragment = getFragmentManager().findFragmentByTag(recordFragmentTag);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getFragmentManager().beginTransaction().add(R.id.rl_container_live, recordFragment, recordFragmentTag).commit();
            getFragmentManager().beginTransaction().show(recordFragment).commit();
        }
    }

    /**
     * Same replace-then-add sequence as initRecord, using the live class fragment and its own tag.
     */
    private void initLive(){
        liveClassFragment = new LiveClassFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//支持嵌套fragment
            //1 先清空
            Fragment fragment = getChildFragmentManager().findFragmentByTag(liveClassFragmentTag);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live, liveClassFragment, liveClassFragmentTag).commit();
            getChildFragmentManager().beginTransaction().show(liveClassFragment).commit();
        } else {//不支持嵌套fragment
            Fragment fragment = getFragmentManager().findFragmentByTag(liveClassFragmentTag);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getFragmentManager().beginTransaction().add(R.id.rl_container_live, liveClassFragment, liveClassFragmentTag).commit();
            getFragmentManager().beginTransaction().show(liveClassFragment).commit();

        }
    }

    /**
     * Both fields stay null until the matching tab is first opened; onClick tests them for null to
     * decide whether to create the fragment.
     */
    RecordFragment recordFragment;//录播Fragment
    LiveClassFragment liveClassFragment;
    /**
     * Tags used with findFragmentByTag so a rebuild can find and remove the earlier instance.
     */
    private final String recordFragmentTag = "recordFragmentTag";
    private final String liveClassFragmentTag = "liveClassFragmentTag";




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_liveclass:
                // A fresh live fragment is added and shown, so tapping this tab always ends with
                // the live list present.
                if (liveClassFragment == null) {
                    initLive();
                }
                if (view_liveclass.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.INVISIBLE);
                    view_liveclass.setVisibility(View.VISIBLE);
                }
                // The recorded list is hidden only if it exists and is showing; when it was never
                // created this branch is skipped.
                if (recordFragment != null && !recordFragment.isHidden()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        getChildFragmentManager().beginTransaction().hide(recordFragment).commit();
                        getChildFragmentManager().beginTransaction().show(liveClassFragment).commit();
                    } else {
                        getFragmentManager().beginTransaction().hide(recordFragment).commit();
                        getFragmentManager().beginTransaction().hide(liveClassFragment).commit();
                    }
                }
                break;
            case R.id.ll_record:
                if (view_record.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.VISIBLE);
                    view_liveclass.setVisibility(View.INVISIBLE);
                }
                // The live list is hidden first so the two stacked fragments are never visible
                // together after this tab is tapped.
                if (liveClassFragment != null && !liveClassFragment.isHidden()) {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        getChildFragmentManager().beginTransaction().hide(liveClassFragment).commit();
                    } else {
                        getFragmentManager().beginTransaction().hide(liveClassFragment).commit();
                    }
                }
                // A newly built fragment is already shown by initRecord, so the isHidden check
                // below is false for it and only re-shows one that was hidden earlier.
                if (recordFragment == null) {
                    initRecord();
                }
                if (recordFragment.isHidden()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        getChildFragmentManager().beginTransaction().show(recordFragment).commit();
                    } else {
                        getFragmentManager().beginTransaction().show(recordFragment).commit();
                    }
                }
                break;
            case R.id.live_calendar:
                // The container activity uses the "fragment_content" extra to choose which screen
                // to host and "title" for its heading.
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("fragment_content", "my_schedule");
                intent.putExtra("title", getString(R.string.schdule_calendar));
                startActivity(intent);
                break;
            case R.id.live_back:
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

}
