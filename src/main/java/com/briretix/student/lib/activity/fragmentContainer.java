/*
 * Shows one fragment inside a shared title-bar layout, choosing it either from a Fragment class
 * passed in the launching intent or from a string key that createFragmentContent maps to a
 * fragment. The static build() returns an instance used only as a builder: it holds an Intent and
 * the caller's Context, the chained putExtra calls fill that Intent, and start or startForResult
 * launches a real instance of this activity. On creation the activity reads the title, the
 * title-bar flag and the extras, then reuses a fragment already registered under the fixed tag or
 * creates a new one, and finishes if it ends up with none. It also hides the soft keyboard when a
 * touch lands outside the focused EditText, and lets a static BackListener take over the back key.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.ChooseClassFragment;
import com.briretix.student.lib.fragment.CollectSearchFragment;
import com.briretix.student.lib.fragment.CollectionFolerFragment;
import com.briretix.student.lib.fragment.CouponFragment;
import com.briretix.student.lib.fragment.CreateGroupDateFragment;
import com.briretix.student.lib.fragment.CreateMsgFragnent;
import com.briretix.student.lib.fragment.EyeProtectFragment;
import com.briretix.student.lib.fragment.FileBrowseFragment;
import com.briretix.student.lib.fragment.ForgetPasswordFragment;
import com.briretix.student.lib.fragment.ModifyUserInfoFragment;
import com.briretix.student.lib.fragment.MsgDetailFragment;
import com.briretix.student.lib.fragment.MyClassFragmentT;
import com.briretix.student.lib.fragment.MyCollectionFragment;
import com.briretix.student.lib.fragment.MyFileFolderFragment;
import com.briretix.student.lib.fragment.MyOrderFragment;
import com.briretix.student.lib.fragment.OrderDetailFragment;
import com.briretix.student.lib.fragment.RecentBrowseFragment;
import com.briretix.student.lib.fragment.ScheduleFragment2;
import com.briretix.student.lib.fragment.ScoreRecordFragment;
import com.briretix.student.lib.fragment.SettingStuFragment;
import com.briretix.student.lib.fragment.TeacherMsgFragment;
import com.briretix.student.lib.fragment.TeacherShareFragment;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.fragment.UserInfoFragment;
import com.briretix.student.lib.fragment.WeekPaperFragment;
import com.briretix.student.lib.fragment.WorkSetFragment;
import com.briretix.student.lib.fragment.aboutFragment;
import com.briretix.student.lib.fragment.forgetPwdFragment;
import com.briretix.student.lib.fragment.modifyEmailFragment;
import com.briretix.student.lib.fragment.modifyPhoneFragment;
import com.briretix.student.lib.fragment.modifyPwdFragment;
import com.briretix.student.lib.fragment.modifySchoolFragment;
import com.briretix.student.lib.fragment.msgFragment;
import com.briretix.student.lib.fragment.payFragment;
import com.briretix.student.lib.fragment.privacyFragment;
import com.briretix.student.lib.fragment.qaSearchFragment;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.fragment.studentListFragment;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * The back button, the credit-rule text and the coupon-rule icon all use this activity as their
 * click listener, so every tap on them goes through onClick.
 */
public class fragmentContainer extends BaseActivity implements View.OnClickListener{
    Logger logger=Logger.getLogger(fragmentContainer.class);
    /**
     * Values for EXTRA_CONTENT. createFragmentContent compares the received string against them
     * with equals, so any string without a matching branch yields null and the activity closes.
     */
    public final static String FRAGMENT_QA_SEARCH = "qa_search",
    		FRAGMENT_PAY = "pay",
            FRAGMENT_INFO = "fragment_info",
            FRAGMENT_REG = "reg",
            FRAGMENT_USER_INFO = "user_info",
            FRAGMENT_MODIFY_PWD = "modify_pwd",
            FRAGMENT_MODIFY_PHONE = "modify_phone",
            FRAGMENT_MODIFY_EMAIL = "modify_email",
            FRAGMENT_ABOUT = "about",
            FRAGMENT_MODIFY_SCHOOL = "modify_school",
            FRAGMENT_TEACHER_SHARE = "teacher_share",
            FRAGMENT_PRIVACY = "privacy",
            FRAGMENT_MSG = "msg",
            FRAGMENT_MSG_TEACHER = "teacher_msg",
            FRAGMENT_MSG_DETAIL = "message_detail",
            FRAGMENT_MODIFY_USER_INFO="modify_user_info",
            FRAGMENT_CREATE_MSG = "create_msg",
            FRAGMENT_CHOOSE_CLASS = "choose_class",
            FRAGMENT_MY_WEEK="my_week_paper",
            FRAGMENT_SETTING_STU="setting_student",
            FRAGMENT_WORK_SET = "work_set",
    		FRAGMENT_MY_SCHEDULE="my_schedule",
            FRAGMENT_MY_ORDER="my_order",
            FRAGMENT_FORGET="forget",
            FRAGMENT_MODIFY_PWD_STU="modify_pwd_student",
            FRAGMENT_WECHAT_PAY = "wechat_pay",
            FRAGMENT_FORGET_PWD="forget_pwd",
            FRAGMENT_MY_CLASS="my_class",
            FRAGMENT_EYE_PROTECT="eye_protect",
            FRAGMENT_MY_COLLECTION="my_collection",
            FRAGMENT_COLLECTION_FOLDER="collection_folder",
            FRAGMENT_RECENT_BROWSE="recent_browse",
            FRAGMENT_ORDER_DETAIL="order_detail",
            FRAGMENT_STUDENT_LIST="student_list",
            FRAGMENT_MY_FILE="my file",
            FRAGMENT_SEARCH_COLLECTION="search_collection",
            FRAGMENT_TEST_REPORTER= "test_reporter",
            FRAGMENT_FILE_BROWSE="file_browse",
            FRAGMENT_COUPON= "coupon",
            FRAGMENT_CREATE_GROUP_DATE= "create_group_date",
    		FRAGMENT_USER_SCORERECORD = "user_score_record";
    
    /**
     * Intent extra keys read in onCreate. When both are present, EXTRA_CONTENT_CLASS wins over
     * EXTRA_CONTENT.
     */
    public final static String
            EXTRA_TITLE="title",
    		EXTRA_CONTENT = "fragment_content",
            EXTRA_CONTENT_CLASS ="fragment_content_class",
            EXTRA_NO_TITLE_BAR = "no_title_bar",
            EXTRA_PARAM_INFO="fragment_param_info";

    /**
     * The fragment being shown. onClick also uses it to reach the rule dialogs of the score-record
     * and coupon fragments.
     */
    Fragment fragment = null;
    /**
     * A fixed tag, so that after the activity is recreated findFragmentByTag returns the fragment
     * the FragmentManager restored instead of a second copy being stacked on top.
     */
    String tag = "fragmentContainer";
    /**
     * All extras of the launching intent, or null if it carried none. Many branches of
     * createFragmentContent hand this bundle to their fragment as its arguments.
     */
    Bundle bundleParams;
    String paramsInfo;
	/**
	 * Only looked up and shown for the credit-record title. ivCouponRule is only looked up and
	 * shown for the coupon key.
	 */
	TextView tv_rule;
	ImageView ivCouponRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked by device type: landscape on a pad, portrait otherwise.
        if (appLike.isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_fragment_container);

        String title=getIntent().getStringExtra(EXTRA_TITLE);

        TextView tvTitle=(TextView)findViewById(R.id.title);
        tvTitle.setText(title);
        

        // The null check comes first because title.equals would throw when EXTRA_TITLE is absent.
        // The rule link appears only when the title text equals the credit_record string resource
        // exactly.
        if (title!=null&&title.equals(getString(R.string.credit_record))) {
        	tv_rule = (TextView) findViewById(R.id.tv_rule);
        	tv_rule.setOnClickListener(this);
        	tv_rule.setVisibility(View.VISIBLE);
		}
        findViewById(R.id.bt_back).setOnClickListener(this);

        // Hides the whole title row, including the back button, when the flag is true. It defaults
        // to false.
        if (getIntent().getBooleanExtra(EXTRA_NO_TITLE_BAR, false)) {
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        }
        paramsInfo = getIntent().getStringExtra(EXTRA_PARAM_INFO);
        bundleParams = getIntent().getExtras();


        // The cast is unchecked. A Serializable extra that is not a Fragment class would only fail
        // later, at newInstance or at use.
        Class<? extends Fragment> clz = (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_CONTENT_CLASS);

        // Runs before either creation path, so a fragment restored after a configuration change is
        // reused and only gets its arguments set again.
        fragment = getFragmentManager().findFragmentByTag(tag);
        if (clz != null) {

            try {
                // newInstance needs an accessible no-argument constructor. Any exception is
                // printed and swallowed, leaving fragment null, so the check below finishes the
                // activity.
                if (fragment == null) {
                    fragment = clz.newInstance();
                }
                fragment.setArguments(getIntent().getExtras());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (fragment == null) {
                // An unknown or missing content key makes this null, and the activity then
                // finishes below without showing a fragment.
                fragment = createFragmentContent(getIntent().getStringExtra(EXTRA_CONTENT));
            }
        }

        // Returning right after finish keeps a null fragment out of the transaction and skips
        // initStyle.
        if (fragment == null) {
            finish();
            return;
        }
        // replace clears whatever sits in fl_container and registers the fragment under tag, which
        // is what the lookup above relies on.
        getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, tag).commit();

        // Empty hook, called only after a fragment has been committed.
        initStyle();
    }

    /**
     * Set only on instances made by build(). On the real activity these stay null, so the builder
     * methods are meaningful only on a builder instance.
     */
    Intent intent;
    Context intentContext;


    /**
     * Creates the activity object with new purely as a container for the Intent. It is never
     * shown. A typical chain is build(ctx).putExtra(EXTRA_CONTENT,
     * FRAGMENT_ABOUT).putExtra(EXTRA_TITLE, text).start().
     */
    public static fragmentContainer build(Context context) {

        fragmentContainer T = new fragmentContainer();
        T.intentContext = context;
        T.intent = new Intent(context, fragmentContainer.class);

        return T;
    }

    /**
     * Each putExtra writes into the builder's intent and returns the same builder for chaining.
     * Calling one on an instance not made by build() throws a NullPointerException, because intent
     * is null.
     */
    public fragmentContainer putExtra(String key, Serializable value) {

        intent.putExtra(key, value);

        return this;
    }

    public fragmentContainer putExtra(String key, int value) {

        intent.putExtra(key, value);

        return this;
    }

    /**
     * For String arguments Java picks this overload over the Serializable one, so the value goes
     * in as a string extra and can be read back with getStringExtra.
     */
    public fragmentContainer putExtra(String key, String value) {

        intent.putExtra(key, value);

        return this;
    }

    public void start() {

        intentContext.startActivity(intent);

    }

    /**
     * Casts the builder's context to Activity, so the caller must be an Activity or a
     * ClassCastException is thrown. The result is delivered to that activity's onActivityResult
     * under requestCode.
     */
    public void startForResult(int requestCode){
        ((Activity)intentContext).startActivityForResult(intent , requestCode);
    }

    /**
     * Maps a content key to a new fragment, or returns null for a null or unmatched key. Branches
     * differ in what arguments they give: some pass the full intent extras (bundleParams holds the
     * same extras), choose-class builds its own bundle, and the rest pass none.
     */
    private Fragment createFragmentContent(String content) {
        Fragment fragment = null;

        // Besides creating the fragment, this branch restyles the title bar to a white background
        // with dark text and hides the divider. It can do this here because setContentView has
        // already run in onCreate.
        if(FRAGMENT_STUDENT_LIST.equals(content)) {
            findViewById(R.id.ll_title).setBackgroundColor(Color.parseColor("#ffffff"));
            findViewById(R.id.divider).setVisibility(View.GONE);
            TextView title=(TextView)findViewById(R.id.title);
            title.setTextColor(Color.parseColor("#2B343B"));
            fragment = new studentListFragment();
            fragment.setArguments(getIntent().getExtras());
        }else if(FRAGMENT_STUDENT_LIST.equals(content)) {

        }else if(FRAGMENT_MODIFY_PWD.equals(content)) {
            fragment = new modifyPwdFragment();
        }else if(FRAGMENT_MODIFY_EMAIL.equals(content)) {
            fragment = new modifyEmailFragment();
        }else if(FRAGMENT_MODIFY_PHONE.equals(content)) {
            fragment = new modifyPhoneFragment();
        }else if(FRAGMENT_MODIFY_SCHOOL.equals(content)) {
            fragment = new modifySchoolFragment();
        }else if(FRAGMENT_PRIVACY.equals(content)) {
            fragment = new privacyFragment();
        }else if(FRAGMENT_REG.equals(content)) {
            fragment = new regFragment();
        }else if(FRAGMENT_ABOUT.equals(content)) {
            fragment = new aboutFragment();
        }else if(FRAGMENT_PAY.equals(content)) {
            fragment = new payFragment();
            fragment.setArguments(getIntent().getExtras());
        }else if(FRAGMENT_USER_INFO.equals(content)) {
            fragment = new UserInfoFragment();
        }else if(FRAGMENT_MSG.equals(content)) {
            fragment = new msgFragment();
        }else if(FRAGMENT_FORGET.equals(content)) {
            fragment = new forgetPwdFragment();
            fragment.setArguments(getIntent().getExtras());
        }else if(FRAGMENT_QA_SEARCH.equals(content)) {
            fragment = new qaSearchFragment();
        }else if(FRAGMENT_MSG_TEACHER.equals(content)) {
            fragment = new TeacherMsgFragment();
        }else if(FRAGMENT_CREATE_MSG.equals(content)) {
            fragment = new CreateMsgFragnent();
        }else if(FRAGMENT_CHOOSE_CLASS.equals(content)) {
            // The fragment receives a fresh bundle holding only "classId", copied from the
            // "choose_class_id" intent extra. If that extra is missing, the value stored is null.
            fragment = new ChooseClassFragment();
            Bundle bundle = new Bundle();
            bundle.putString("classId", getIntent().getStringExtra("choose_class_id"));
            fragment.setArguments(bundle);
        }else if(FRAGMENT_MY_WEEK.equals(content)) {
            fragment = new WeekPaperFragment();
        } else if (FRAGMENT_MODIFY_USER_INFO.equals(content)) {
            fragment = new ModifyUserInfoFragment();
            fragment.setArguments(bundleParams);
        }
        else if (FRAGMENT_MODIFY_PWD_STU.equals(content)) {
            // The student password key maps to the same fragment class as FRAGMENT_MODIFY_PWD.
            fragment = new modifyPwdFragment();
        }
        else if (FRAGMENT_SETTING_STU.equals(content)) {
            fragment = new SettingStuFragment();
        }
        else if(FRAGMENT_MY_SCHEDULE.equals(content)){
        	fragment = new ScheduleFragment2();
        }else if(FRAGMENT_MY_ORDER.equals(content)){
            fragment = new MyOrderFragment();
        }else if(FRAGMENT_MY_COLLECTION.equals(content)){
            fragment = new MyCollectionFragment();
        }else if(FRAGMENT_RECENT_BROWSE.equals(content)){
            fragment = new RecentBrowseFragment();
        }else if(FRAGMENT_ORDER_DETAIL.equals(content)){
            fragment = new OrderDetailFragment();
            fragment.setArguments(bundleParams);
        }
        else if(FRAGMENT_COLLECTION_FOLDER.equals(content)){
            fragment = new CollectionFolerFragment();
            fragment.setArguments(bundleParams);
        }else if(FRAGMENT_MY_FILE.equals(content)){
            fragment = new MyFileFolderFragment();
            fragment.setArguments(bundleParams);
        }else if(FRAGMENT_SEARCH_COLLECTION.equals(content)){
            fragment = new CollectSearchFragment();
            fragment.setArguments(bundleParams);
        }
        else if (FRAGMENT_MSG_DETAIL.equals(content)){
            fragment = new MsgDetailFragment();
            fragment.setArguments(bundleParams);
        }else if (FRAGMENT_TEST_REPORTER.equals(content)){
            fragment = new TestReproterFragment();
            fragment.setArguments(bundleParams);
        }else if (FRAGMENT_TEACHER_SHARE.equals(content)){
            fragment = new TeacherShareFragment();
        }
        else if (FRAGMENT_USER_SCORERECORD.equals(content)){
        	fragment = new ScoreRecordFragment();
            fragment.setArguments(bundleParams);
        	
        }
        else if (FRAGMENT_FILE_BROWSE.equals(content)){
            fragment = new FileBrowseFragment();
            fragment.setArguments(bundleParams);
        }else if (FRAGMENT_COUPON.equals(content)){
			// The coupon key also reveals the rule icon in the title bar and wires it to onClick,
			// which then opens CouponFragment's rule dialog.
			fragment = new CouponFragment();
			fragment.setArguments(bundleParams);
			ivCouponRule = (ImageView) findViewById(R.id.ivCouponRule);
			ivCouponRule.setVisibility(View.VISIBLE);
			ivCouponRule.setOnClickListener(this);
		}else if (FRAGMENT_MY_CLASS.equals(content)){
			fragment = new MyClassFragmentT();
			fragment.setArguments(bundleParams);
		}
		else if (FRAGMENT_FORGET_PWD.equals(content)) {
			fragment = new ForgetPasswordFragment();
		}
		else if (FRAGMENT_WORK_SET.equals(content)) {
			fragment = new WorkSetFragment();
			fragment.setArguments(bundleParams);
		}else if (FRAGMENT_CREATE_GROUP_DATE.equals(content)) {
			fragment = new CreateGroupDateFragment();
			fragment.setArguments(bundleParams);
		}else if (FRAGMENT_EYE_PROTECT.equals(content)){
			fragment = new EyeProtectFragment();
			fragment.setArguments(bundleParams);
		}

        return fragment;
    }

    public void initStyle() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each rule click is forwarded only when the shown fragment has the matching type.
        // Otherwise the click does nothing.
        int id = v.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.tv_rule) {
            if (fragment instanceof ScoreRecordFragment) {
                ((ScoreRecordFragment) fragment).showRuleDialog();
            }
        } else if (id == R.id.ivCouponRule) {
            if (fragment instanceof CouponFragment) {
                ((CouponFragment) fragment).showRuleDialog();
            }
        }
    }

    /**
     * 点击EditText之外的空白区域隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks focus. The event is still passed to super afterwards, so the tap
        // also reaches its target view while the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // If no view in the window consumes the event, it falls back to the activity's own
        // onTouchEvent.
        return onTouchEvent(ev);
    }
    /**
     * Returns true only when an EditText has focus and the touch lies outside its bounds. Bounds
     * come from getLocationInWindow, and the inequalities are strict. Example: an EditText at
     * (100,200) sized 300x50 keeps focus for 100<x<400 and 200<y<250. A touch at x=400 counts as
     * outside, so focus is cleared and true is returned.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };

            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                // Focus is cleared here, as a side effect of the check, before the caller hides
                // the keyboard.
                v.clearFocus();
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never triggers hiding.
        return false;
    }
    /**
     * Implementations return true when they have handled the back key themselves.
     */
    public static interface BackListener {
        public boolean onBackPressed();
    }
    /**
     * Static, so it is shared by every instance and outlives any single activity. Whoever sets it
     * is responsible for resetting it to null.
     */
    public static BackListener myListener;

    @Override
    public void onBackPressed() {
        // While a listener is set, it alone handles the back key. The activity finishes here only
        // when no listener is set, and super.onBackPressed is not called on either path.
        if(fragmentContainer.myListener != null){
            if(fragmentContainer.myListener.onBackPressed()) {
                return;
            }
        }else{
            finish();
        }

    }

}
