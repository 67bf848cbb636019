/*
 * Hosts a bar of five NavigButton tabs and swaps the child fragments inside R.id.fl_main by hiding
 * the visible one and then showing, or on first use adding, the chosen one. onCreateView wires the
 * buttons and restores their badges from appLike, and it hides tabs that appLike flags turn off.
 * It then calls initFragment to hide fragments the FragmentManager restored, and only after that
 * shows the default tab. The checked state of the buttons is the only record of which fragment is
 * visible. unCheckAll reads that state to decide what to hide, so it must run before any checked
 * flag changes. A receiver registered in onCreateView and unregistered in onDestroyView turns
 * incoming actions into badges or opens the class screen.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

public class navigationT extends BaseFragment implements View.OnClickListener{

	NavigButton nb_question;
	public NavigButton nb_student;
	NavigButton nb_zy;
	NavigButton nb_zyj;
	public NavigButton nb_user;
	View view;
	BroadcastReceiver recv;
	
	/**
	 * Cached tab fragments, found by tag in initFragment so that instances restored by the
	 * FragmentManager are reused; a null field means that tab's fragment is created on its first
	 * click.
	 */
	Fragment questionFragment;
	Fragment zyFragment;
	Fragment teachingFragment;
	Fragment userFragment;
	Fragment zyjFragment;
	Fragment unusedFragment;
	
	/**
	 * Broadcast actions and persisted badge keys; ACTION_SHOW_TEA_NEWS_USER and ACTION_SHOW_TEA_ZY
	 * serve both as receiver actions and as appLike flag keys.
	 */
	public static final String ACTION_SHOW_TEA_NEWS_MSG = "teacher_msg";//老师消息提示
	public static final String ACTION_SHOW_TEA_NEWS_USER = "teacher_user";
	public static final String ACTION_SHOW_TEA_ZY = "teacher_new_zy";//作业
	public static final String ACTION_SHOW_TEA_ZYJ = "teacher_new_zyj";
	public static final String ACTION_SHOW_CLASS = "teacher_class";
	
	/**
	 * Tags under which each tab fragment is added, so findFragmentByTag can recover it after the
	 * activity is recreated.
	 */
	public static final String TAG_Q="tag_q";
	public static final String TAG_ZYJ="tag_zyj";
	public static final String TAG_Z="tag_z";
	public static final String TAG_S="tag_s";
	public static final String TAG_USER="tag_user";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_t, container, false);
		nb_question = (NavigButton) view.findViewById(R.id.nb_question);
		nb_zy = (NavigButton) view.findViewById(R.id.nb_zy);
		nb_zyj = (NavigButton) view.findViewById(R.id.nb_zyj);
		nb_student = (NavigButton) view.findViewById(R.id.nb_student);
		nb_user = (NavigButton) view.findViewById(R.id.nb_user);
		
		nb_question.setOnClickListener(this);
		nb_zy.setOnClickListener(this);
		nb_zyj.setOnClickListener(this);
		nb_student.setOnClickListener(this);
		nb_user.setOnClickListener(this);
		
		// Badges are read back from flags persisted in appLike; the question badge is not restored
		// here and is only set by the receiver.
		nb_zy.showNews(appLike.getShowNews(TAG_Z));
		nb_zyj.showNews(appLike.getShowNews("action show news zyj"));
		nb_student.showNews(appLike.getShowNews(TAG_S));
		nb_user.showNews(appLike.getShowNews(ACTION_SHOW_TEA_NEWS_USER));
		
		if(!appLike.getShowZY()){
			nb_zy.setVisibility(View.GONE);
		}
		// The zyj tab is hidden when appLike turns it off or when the OEM string equals
		// "yangguan".
		if(!appLike.getShowZYJ() || BriretixProp.getOem().equals("yangguan")){
			nb_zyj.setVisibility(View.GONE);
		}
		if(appLike.isDisableQa()){//老师不支持问答：老师不可见问答栏
			nb_question.setVisibility(View.GONE);
		}
		if(!appLike.getTeaching()){
			nb_student.setVisibility(View.GONE);
		}
		
		//初始化全部fragment
		initFragment();

		//默认的fragment初始化
		if(!appLike.isDisableQa()){//优先默认问答
			// With QA enabled the question tab is the default: an existing TAG_Q fragment is
			// reused, otherwise a new one replaces whatever fl_main holds. The explicit show is
			// still needed because initFragment has just hidden any restored instance.
			questionFragment = getFragmentManager().findFragmentByTag(TAG_Q);
			if(questionFragment == null){
				questionFragment = new questionFragment();
				getFragmentManager().beginTransaction().replace(R.id.fl_main, questionFragment, TAG_Q).commit();
			}
			getFragmentManager().beginTransaction().show(questionFragment).commit();
			// Checking the default button tells unCheckAll which fragment to hide on the first tab
			// switch.
			nb_question.setChecked(true);
		}else{
			// With QA disabled the teaching tab is the default, even if the appLike.getTeaching()
			// check above hid its button.
			teachingFragment = getFragmentManager().findFragmentByTag(TAG_S);
			if(teachingFragment == null){
				teachingFragment = new TeachingFragment();
				getFragmentManager().beginTransaction().replace(R.id.fl_main, teachingFragment, TAG_S).commit();
			}
			getFragmentManager().beginTransaction().show(teachingFragment).commit();
			nb_student.setChecked(true);
		}
		
		initBroadCast();
		return view;
	}
	
	/**
	 * Recovers every tab fragment by tag and hides each one, so after recreation no old tab stays
	 * visible on top of the default; each hide is a separate transaction.
	 */
	private void initFragment(){
		questionFragment = getFragmentManager().findFragmentByTag(TAG_Q);
		teachingFragment = getFragmentManager().findFragmentByTag(TAG_S);
		zyFragment = getFragmentManager().findFragmentByTag(TAG_Z);
		zyjFragment = getFragmentManager().findFragmentByTag(TAG_ZYJ);
		userFragment = getFragmentManager().findFragmentByTag(TAG_USER);
		
		if(questionFragment!=null){
			getFragmentManager().beginTransaction().hide(questionFragment).commit();
		}
		if(teachingFragment!=null){
			getFragmentManager().beginTransaction().hide(teachingFragment).commit();
		}
		if(zyFragment!=null){
			getFragmentManager().beginTransaction().hide(zyFragment).commit();
		}
		if(zyjFragment!=null){
			getFragmentManager().beginTransaction().hide(zyjFragment).commit();
		}
		if(userFragment!=null){
			getFragmentManager().beginTransaction().hide(userFragment).commit();
		}
	}
	

	//注册广播，更新按钮提示
	private void initBroadCast(){
		recv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Each matching action sets one button's badge; ACTION_SHOW_CLASS starts an
				// activity instead, and an action with no branch is ignored.
				if("action show news tutor".equals(action)){
					nb_question.showNews(true);
				}else if(ACTION_SHOW_TEA_NEWS_USER.equals(action)){
					nb_user.showNews(true);
				}else if(ACTION_SHOW_TEA_ZY.equals(action)){
					nb_zy.showNews(true);
				}else if("action show news zyj".equals(action)){
					nb_zyj.showNews(true);
				}else if(ACTION_SHOW_CLASS.equals(action)){
					showMyClass();
				}
			}
		};
		// Only actions added to this filter are delivered to onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action show news tutor");
		filter.addAction("action show news ZY");
		filter.addAction(ACTION_SHOW_TEA_NEWS_USER);
		filter.addAction("action show news zyj");
		filter.addAction(ACTION_SHOW_CLASS);
		filter.addAction(ACTION_SHOW_TEA_ZY);
		// Registered with the com.briretix.P_tt permission, so only senders holding that permission
		// are delivered.
		getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
	}	
	
	//隐藏已经显示的那个fragment
	private void unCheckAll(int resid){
			// Hides the fragment of each currently checked button. This relies on a checked
			// button's fragment field being non-null, which holds because every setChecked(true)
			// in this class follows the assignment of that tab's fragment.
			if(nb_question.getChecked()){
				getFragmentManager().beginTransaction().hide(questionFragment).commit();
			}
			if(nb_zy.getChecked()){
				getFragmentManager().beginTransaction().hide(zyFragment).commit();
			}
			if(nb_zyj.getChecked()){
				getFragmentManager().beginTransaction().hide(zyjFragment).commit();
			}
			if(nb_student.getChecked()){
				getFragmentManager().beginTransaction().hide(teachingFragment).commit();
			}
			if(nb_user.getChecked()){
				getFragmentManager().beginTransaction().hide(userFragment).commit();
			}
			// Leaves checked only the button whose id equals resid; for example R.id.nb_zy leaves
			// nb_zy alone checked, and an id that matches no button clears all five.
			nb_question.setChecked(resid == R.id.nb_question ? true :false);
			
			nb_zy.setChecked(resid == R.id.nb_zy ? true : false);
			
			nb_zyj.setChecked(resid == R.id.nb_zyj ? true :false);
			
			nb_student.setChecked(resid == R.id.nb_student ? true :false);
			
			nb_user.setChecked(resid == R.id.nb_user ? true :false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//问答 item
			case R.id.nb_question:
				// The badge and its persisted flag are cleared before the already-checked test, so
				// tapping the active tab still dismisses its badge.
				nb_question.showNews(false);
				appLike.setShowNews("action show news tutor", false);
				if(nb_question.getChecked()){
					return;
				}
				unCheckAll(v.getId());
				// Created on first use with add rather than replace, so the other tab fragments
				// stay in fl_main and later only need show.
				if(questionFragment==null){
					//若不支持问答:老师不可见问答栏，留此判断备用
					if(appLike.isDisableQa()){
						questionFragment = new noPowerFragmentT();
					}else{
						questionFragment = new questionFragment();
					}
					getFragmentManager().beginTransaction().add(R.id.fl_main, questionFragment, TAG_Q).commit();
				}
				getFragmentManager().beginTransaction().show(questionFragment).commit();
				break;
			//教务 item
			case R.id.nb_student:
				showTeaching(v);
				break;
			//我的 item
			case R.id.nb_user:
				showUser(v);
				break;
			//作业 item
			case R.id.nb_zy:
				nb_zy.showNews(false);
				appLike.setShowNews(ACTION_SHOW_TEA_ZY,false);
				// Records the time of this visit in appLike's shared preferences under a key
				// suffixed with the login name; apply writes asynchronously.
				appLike.getShared().edit().putLong("zyStampTeacher"+appLike.getLoginName(), System.currentTimeMillis()).apply();
				if(nb_zy.getChecked()){
					return;
				}
				unCheckAll(R.id.nb_zy);
				if(zyFragment==null){
					if(appLike.getShowZY()){
						// When appLike turns zy off, noPowerFragmentT takes the tab's place under
						// the same TAG_Z.
						zyFragment = Custom.getCustomZy();
					}else{
						zyFragment = new noPowerFragmentT();
					}
					getFragmentManager().beginTransaction().add(R.id.fl_main, zyFragment, TAG_Z).commit();
				}
				getFragmentManager().beginTransaction().show(zyFragment).commit();
				break;
			case R.id.nb_zyj:
				nb_zyj.showNews(false);
				appLike.setShowNews("action show news zyj", false);
				if(nb_zyj.getChecked()){
					return;
				}
				unCheckAll(R.id.nb_zyj);
				if(zyjFragment==null){
					// The zyj tab reuses ZyFragmentNew with "supportZyj" set to true; the
					// arguments are set before the fragment is added.
					zyjFragment = new ZyFragmentNew();
					Bundle b = new Bundle();
					b.putBoolean("supportZyj", true);
					zyjFragment.setArguments(b);
					getFragmentManager().beginTransaction().add(R.id.fl_main, zyjFragment, TAG_ZYJ).commit();
				}
				getFragmentManager().beginTransaction().show(zyjFragment).commit();
				break;
			default:
				break;
		}
	}
	
	//showTeaching教务
	public void showTeaching(View v){
		// v.getId() is passed to unCheckAll, so v should be nb_student; any other view's id would
		// leave the wrong button checked, or none.
		if(nb_student.getChecked()){
			return;
		}
		unCheckAll(v.getId());
		if(teachingFragment==null){
			teachingFragment = new TeachingFragment();
			getFragmentManager().beginTransaction().add(R.id.fl_main, teachingFragment, TAG_S).commit();
		}
		getFragmentManager().beginTransaction().show(teachingFragment).commit();
	}
	
	//showUser我的
	public void showUser(View v){
		// As in the other tabs, the badge is cleared even if this tab is already selected.
		nb_user.showNews(false);
		appLike.setShowNews(ACTION_SHOW_TEA_NEWS_USER, false);
		if(nb_user.getChecked()){
			return;
		}
		unCheckAll(v.getId());
		if(userFragment==null){
			userFragment =new userFragmentHT();
			getFragmentManager().beginTransaction().add(R.id.fl_main, userFragment,TAG_USER).commit();
		}
		getFragmentManager().beginTransaction().show(userFragment).commit();
	}
	
	private void showMyClass(){
		try {
			// Opens fragmentContainer with the "my_class" content key and a title from resources;
			// any exception, such as getString on a detached fragment, is printed and dropped.
			Intent i = new Intent(mContext, fragmentContainer.class);
			i.putExtra("fragment_content", "my_class");
			i.putExtra("title", getString(R.string.nb_student_new));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() {
		// recv is set once onCreateView has run and is unregistered from the activity it was
		// registered with.
		if(recv != null){
			getActivity().unregisterReceiver(recv);
		}
		super.onDestroyView();
	}
	
}
