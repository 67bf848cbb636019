/*
 * Shows the user's favourites in a paged, pull-to-refresh list and reacts to broadcast replies
 * from DataService. A page request comes back as a success broadcast, and its JSON is parsed into
 * CollectionBean rows in list. Their file ids then go out in a second request. The detail reply
 * fills name, teacher, duration, time and type into the same rows by position, and compare() then
 * hands them to the adapter. Cancelling a favourite and opening a valid one also go through
 * DataService. The receiver registered in onCreateView is unregistered in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.MyCollectionAdapter;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收藏相关
 */
public class MyCollectionFragment extends BaseFragment implements View.OnClickListener{
	private RecyclerView recycleViewCollection;
	private BroadcastReceiver receiver;
	public LinearLayoutManager layoutManager;
	private SwipeRefreshLayout refreshCollectionLayout;
	/**
	 * Copy of the latest parsed page that compare() passes to the adapter; list is the working
	 * page being parsed and filled in.
	 */
	private ArrayList<CollectionBean> dataList=new ArrayList<CollectionBean>();
	private MyCollectionAdapter adapter;
	private RelativeLayout  rlRecordTip;
	/**
	 * Next page to request when the list is scrolled to its end; it starts at 1 because the first
	 * load asks for page 0.
	 */
	private int pageIndex=1;
	Context mContext;
	private boolean flag=false;
	StateLayout mSlLayout;//错误提示布局
	/**
	 * File ids of the current page, in the same order as list, sent to ask for their details.
	 */
	private JSONArray myJsonArray;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.layout_my_collection, container, false);
		mContext=getActivity();
		initView(view);
		initRecycleView();
		initReceiver();
		// The spinner is shown before the first request, and the receiver turns it off when any of
		// its broadcasts arrives.
		refreshCollectionLayout.setRefreshing(true);
		// The receiver is registered above before this delayed first request, so its reply cannot
		// arrive unheard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getCollectionData(0);
			}
		},500);
		return view;
	}
	private void initView(View view) {
		recycleViewCollection = (RecyclerView) view.findViewById(R.id.recycleView_collection);
		// Disabling split touches stops two rows from taking taps at the same time.
		recycleViewCollection.setMotionEventSplittingEnabled(false);
		refreshCollectionLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_collection);
		rlRecordTip = (RelativeLayout) view.findViewById(R.id.rl_collection_tip);
		mSlLayout=(StateLayout) view.findViewById(R.id.sl_error);
		mSlLayout.setEmptyImage(R.drawable.bg_empty_collect);
	}
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Every handled action stops the spinner first, whether it reports success or
				// failure.
				if (refreshCollectionLayout.isRefreshing()) {//刷新数据后，停止刷新
					refreshCollectionLayout.setRefreshing(false);
				}

				if ("get_my_collection_failed".equals(action))//获取收藏信息失败
				{
					// The 0 passed as duration is Toast.LENGTH_SHORT.
					Toast.makeText(context, "获取收藏信息失败", 0).show();
				} else if ("get_my_collection_success22".equals(action))//成功获取收藏信息
				{
					String data = intent.getStringExtra("data");
					if (data != null) {
						parseData(data);
					}
				} else if ("get_my_collection_detail_failed".equals(action))//获取收藏详细信息失败
				{
					Toast.makeText(context, "获取收藏信息失败", 0).show();
				} else if ("get_my_collection_detail_success".equals(action)) {
					String hasCollectionDetail = intent.getStringExtra("detail");
					try {
						// Entries are matched to list by index, so the i-th detail fills the i-th
						// bean built in initData; the reply must keep the order of the ids that
						// were sent.
						JSONArray array = new JSONArray(hasCollectionDetail);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = (JSONObject) array.get(i);
								String name = object.optString("name", "");
								String createdBy = object.optString("createdBy", "");
								int duration = object.optInt("duration", 0);
								// The value is not kept, but if an entry lacks "_id" getString
								// throws and the catch skips the remaining entries; compare()
								// still runs afterwards.
								object.getString("_id");

								String type = object.optString("type", "-1");
								long oTime = object.optLong("createTime", 0);
								CollectionBean bean = list.get(i);
								bean.setClass_name(name);
								bean.setClass_teacher(createdBy);
								bean.setClass_duration(duration);
								bean.setGeneratedTime(oTime);
								bean.setType(type);
								list.set(i, bean);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs even after a parse error, so the rows from initData are shown with
					// whatever fields were filled.
					compare();
				} else if ("cancel_collection_failed".equals(action)) {
					Toast.makeText(context, getResources().getString(R.string.can_collection_fail), 0).show();
				} else if ("cancel_collection_success".equals(action)) {
					cancel_collection_success();
					// The reply names the cancelled favourite, so its row is found by id.
					adapter.removeById(intent.getStringExtra("favId"));
					adapter.notifyDataSetChanged();
					// Once the last row is removed, the tip layout takes the place of the list.
					if (adapter.getData().size() == 0) {
						rlRecordTip.setVisibility(View.VISIBLE);
						recycleViewCollection.setVisibility(View.GONE);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_my_collection_failed");
		filter.addAction("get_my_collection_success22");
		filter.addAction("get_my_collection_detail_failed");
		filter.addAction("get_my_collection_detail_success");
		filter.addAction("cancel_collection_failed");
		filter.addAction("cancel_collection_success");
		// Only broadcasts from senders holding the named permission reach this receiver.
		mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
	}

	private void parseData(String data) {
		JSONObject obj;
		try {
			obj = new JSONObject(data);
			// optInt gives 0 when "code" is missing, so a reply without a code is treated like
			// success.
			int code = obj.optInt("code");
			if (code == 0) {
				// The "obj" value is itself a JSON string holding "total" and "list".
				initData(obj.optString("obj"));
			} else {
				ToastUtil.showNetErrorShort(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initRecycleView() {
		adapter=new MyCollectionAdapter(mContext);
		adapter.setOnClickListener(new MyCollectionAdapter.OnClickListener() {
			@Override
			public void onMenuClick(int pos) {
				Log.e("收藏","删除--"+pos);
				// The position is stored, and the favourite id of that row is sent. The success
				// reply later removes the row by the id it names.
				clickPosition=pos;
				cancelCollection(appLike.getToken(), adapter.getData().get(clickPosition).get_id());
			}

			@Override
			public void onContentClick(int position) {
				// Taps are ignored during a refresh because the rows are being cleared. The size
				// check below catches a position beyond the current data.
				if (refreshCollectionLayout.isRefreshing()){//如果正在刷新中，则拦截条目点击事件
					return;
				}
				if(position>=adapter.getData().size()){
					return;
				}
				CollectionBean bean = adapter.getData().get(position);// 得到用户点击的是第几条
				if (bean.cannotClick()){// 如果不能点击，就不让点
					return;
				}

				Intent intent = new Intent();
				// A validState of 1 opens the player; any other value shows the invalid-item
				// dialog.
				if (bean.getValidState()==1){//未过期
					intent.putExtra("P403_COMMON_FILE_ID", bean.getFileId());//将文件的id传递过去
					intent.putExtra("p403title", bean.getClass_name());
					intent.putExtra("p403type", "1");


					String externalDirId = bean.getExternalDirId();
					// initData defaults this id to "", so the folder extra is only added when the
					// entry carried one.
					if (!externalDirId.equals(""))
					{
						intent.putExtra("P403_COMMON_FILE_DIRID", externalDirId);// 将文件夹id穿过去


					}
					WebWrapper.startP403Player(mContext, intent);
					// After the player starts, a browse record is sent with the bean's source,
					// meeting, folder, issue and expiry values.
					DataService.getService()
							.addBrowse(bean.getFileId(),
									bean.getSourceWay(),
									bean.getExternalMeetingId(),
									appLike.getToken(),
									bean.getExternalDirId(),
									bean.getExternalXfgId(),
									bean.getExpireTime());
				} else {//过期弹出相应的提示框
					clickDialogIos();
				}
			}
		});
		// The custom manager swallows IndexOutOfBoundsException thrown during layout.
		layoutManager = new SelfDefined_Manager(mContext);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recycleViewCollection.setAdapter(adapter);
		recycleViewCollection.setLayoutManager(layoutManager);
		refreshCollectionLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Installs the touch blocker that holds while the spinner is showing.
				forbiddenScroll();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The working page, the snapshot and the adapter rows are all emptied,
						// then page 0 is fetched and pageIndex is reset to 1 so the next scroll to
						// the end asks for page 1.
						list.clear();
						dataList.clear();
						adapter.clearData();
						pageIndex=1;
						getCollectionData(0);
					}
				},100);
			}
		});
		recycleViewCollection.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Despite its name, this holds the last visible position. Adding 1 gives the item
				// count when the final row is on screen; for example, with 10 rows and last index
				// 9, 9+1 equals 10 and the next page is loaded.
				int firstVisibleItem  = layoutManager.findLastVisibleItemPosition();
				int mLastVisibleItem = firstVisibleItem + 1;
				if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItem==adapter.getItemCount()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getCollectionData(pageIndex);
							// The counter rises after each request, so successive scrolls to the
							// end ask for pages 1, 2, 3 and so on.
							pageIndex+=1;
						}
					},200);
				}
			}
		});
	}
	//请求收藏信息
	private void getCollectionData(int pageIndex) {
		// Requests pages of 10 entries using the token from AppLike.
		DataService.getService().getMyCollection(AppLike.getAppLike().getToken(), 10, pageIndex);
	}
	/**
	 * 注销接受广播
	 */
	@Override
	public void onDestroyView() {
		if (receiver != null) {
			// The receiver was registered on the activity context, so it has to be removed here or
			// it would outlive the view.
			mContext.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}
	//重写LinearLayoutManager解决java.lang.IndexOutOfBoundsException: Inconsistency detected崩溃问题
	class SelfDefined_Manager extends LinearLayoutManager {
		public SelfDefined_Manager(Context context) {
			super(context);
		}
		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				// When the exception is thrown, it is printed and the layout pass is abandoned
				// instead of crashing.
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so every click reaching here is ignored.
		switch (v.getId()) {
			default:
				break;
		}
	}
	//当进入刷新流程时，屏蔽recycleView的滚动事件,防止崩溃
	private void forbiddenScroll() {
		recycleViewCollection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes the touch so the list cannot scroll while the spinner
				// shows; once it stops, touches pass through again.
				if (refreshCollectionLayout.isRefreshing()){
					return true;
				}
				return false;
			}
		});
	}
	private List<CollectionBean> list=new ArrayList<>();
	//解析收藏信息
	private void initData(String collectionString) {
		try {
			JSONObject collectionObject = new JSONObject(collectionString);
			// getInt throws if "total" is missing, and the catch at the end then drops the whole
			// reply.
			int total = collectionObject.getInt("total");//将获取到的总条数转换
			// A total of 0 shows the empty state. A negative total changes nothing.
			if (total == 0) {
				mSlLayout.showEmpty(mContext.getResources().getString(R.string.empty_collection_tip));
				recycleViewCollection.setVisibility(View.GONE);
			} else if (total>0) {
				mSlLayout.showContent();
				recycleViewCollection.setVisibility(View.VISIBLE);
				// Each page replaces list rather than appending, and compare() copies list into
				// dataList; the adapter's setData appends it to the rows already shown.
				list.clear();
				myJsonArray = new JSONArray();
				String dataString = collectionObject.optString("list");//对应选中的collection集合
				JSONArray dataArray = new JSONArray(dataString);//对应选中的collection集合的array类型
				int length = dataArray.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject myDataObject = (JSONObject) dataArray.get(i);//获得到添加进收藏夹的每一个课程的详细信息
						// Fields read with getString or getInt are required, and a missing one
						// abandons the page through the catch. Those read with opt fall back to
						// defaults, such as -1 for expireTime.
						String id = myDataObject.getString("_id");
						String userId = myDataObject.getString("userId");
						String userType = myDataObject.getString("userType");
						String myFileId = myDataObject.getString("fileId");//每个收藏进来的文件的id，需要由他去拿到课程的详细信息，再获取响应的教师名字
						int validState = myDataObject.getInt("validState");//对应的资源的有效状态
						long createTime = myDataObject.getLong("createTime");
						int sourceWay = myDataObject.getInt("sourceWay");//对应的资源的来源
						String externalMeetingId = myDataObject.optString("externalMeetingId", "");//会议系统的会议id
						int expireTime = myDataObject.optInt("expireTime", -1);
						String externalXfgId = myDataObject.optString("externalXfgId", "");//下发id
						String externalDirId = myDataObject.optString("externalDirId", "");
						int version = myDataObject.getInt("__v");//对应的版本号

						//对应相应的数据
						CollectionBean bean = new CollectionBean();
						bean.set_id(id);
						bean.setUserId(userId);
						bean.setUserType(userType);
						bean.setFileId(myFileId);
						bean.setValidState(validState);
						bean.setCreateTime(createTime);
						bean.setSourceWay(sourceWay);
						bean.setExternalMeetingId(externalMeetingId);
						bean.set__v(version);
						bean.setExpireTime(expireTime);
						bean.setExternalXfgId(externalXfgId);
						bean.setExternalDirId(externalDirId);
						list.add(bean);
						// Ids are appended in the same order as the beans, and the detail reply
						// depends on that order.
						myJsonArray.put(myFileId);
					}
					// The detail request goes out only when the page had entries.
					getMessage(myJsonArray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void compare() {
		// For a non-empty page, the tip is hidden if it was showing, and the page replaces the
		// snapshot before it goes to the adapter.
		if (list.size()>0){
			if (rlRecordTip.getVisibility()==View.VISIBLE){
				rlRecordTip.setVisibility(View.GONE);
				recycleViewCollection.setVisibility(View.VISIBLE);
			}

			dataList.clear();
			dataList.addAll(list);
			Log.e("收藏","数量为--"+dataList.size());
			adapter.setData(dataList);
		} else if (list.size() == 0&&dataList.size()>0) {// 如果获取到的课程集合是空的，并且之前本地已经存在课程了，则提示已加载完
			ToastUtil.showShort(mContext, R.string.load_data_over);
		}
	}
	int clickPosition;
	private void getMessage(JSONArray array) {
		DataService.getService().hasCollectionDetail(appLike.getToken(), array);
	}
	private void cancelCollection(String token, String id) {
		DataService.getService().cancelCollection(token, id);
	}
	private void cancel_collection_success() {
		// Each successful cancel shows a confirmation dialog that can be dismissed by tapping
		// outside it.
		AutoDismissDialog cancelCollectionDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_cancel_collection);
		cancelCollectionDialog.setCanceledOnTouchOutside(true);
		cancelCollectionDialog.show();
	}
	//无效提示
	public void clickDialogIos() {
		final InvalidDialog dialog = new InvalidDialog(mContext, R.style.customDialog, R.layout.layout_invalid);
		dialog.show();
		// The confirm button in the inflated layout closes the dialog.
		TextView ok = (TextView) dialog.findViewById(R.id.ok);// 找到确定按钮
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
