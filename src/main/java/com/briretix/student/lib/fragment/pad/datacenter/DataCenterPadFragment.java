/*
 * Lets the user browse file folders through a side list of roots and a child content fragment,
 * then places a chosen file on the current board and closes the activity. Picking a root or a
 * folder calls getData. getData sets mCurId, fetches that folder's listing through one of three
 * service calls, caches the reply under the folder id in mCacheFiles, and pushes the current
 * listing into the child fragment. Navigation, the title bar and search all share mCurId, the back
 * stack of folder ids and the id-to-title map, so each step sets mCurId first and then reads the
 * other two. A chosen file is handled by its extension: some files are inserted by id at once, and
 * others are downloaded or converted first and inserted from a callback.
 */
package com.briretix.student.lib.fragment.pad.datacenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.briretix.upime.UpimeObject;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.SIdReq;
import com.briretix.student.lib.api.request.XFilesReq;
import com.briretix.student.lib.api.response.FileCommon;
import com.briretix.student.lib.api.response.TeacherGroup;
import com.briretix.student.lib.api.response.XFiles;
import com.briretix.student.lib.api.response.XTeacherFiles;
import com.briretix.student.lib.fragment.BaseXFragment;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.OSSHelper;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Also acts as the child fragment's search listener, which init registers as its last step.
 */
public class DataCenterPadFragment extends BaseXFragment implements MyFileFolderPadFragment.IFileSearch {
    @BindView(R.id.finish_iv)
    ImageView ivFinish;

    @BindView(R.id.finish_tv)
    TextView tvFinish;

    @BindView(R.id.title_tv)
    TextView tvTitle;

    @BindView(R.id.lv_file)
    ListView listView;

    @BindView(R.id.iv_hide)
    ImageView iv_hide;

    @BindView(R.id.sl_error)
    StateLayout mSlLayout;

    private LoadingDialog loadingDialog;

    private FileAdapter adapter;
    /**
     * Labels for the side list, in order. Positions 0 to 3 match the indexes handled by
     * getRootFileId and by the item click handler.
     */
    private List<String> list = new ArrayList<>();
    MyFileFolderPadFragment fragmentContent;
    Unbinder unbinder;
    View view;

    /**
     * Folder listings keyed by folder id. Only non-empty replies are stored, so an empty folder is
     * never cached and reads back as an empty list.
     */
    private Map<String, List<FileCommon>> mCacheFiles;
    /**
     * Ids of the folders left on the way down. selectDirs pushes mCurId before it moves, and
     * resetStack reseeds the stack with the root id.
     */
    private Stack<String> mFileBackStack;
    /**
     * Title shown for each folder id. It is filled when a root or folder is entered and read by
     * updateNavigationBar.
     */
    private Map<String, String> mStackName;
    /**
     * Id of the folder whose listing is shown. getData sets it before the request is sent, and the
     * back arrow sets it from the stack.
     */
    private String mCurId = "";
    /**
     * Selected side-list position. It starts at 1, so the first listing loaded is the user's own
     * file root.
     */
    int currentPosition = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_datacenter, container, false);
        unbinder = ButterKnife.bind(this, view);

        init();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {

        unbinder.unbind();
        super.onDestroyView();

    }

    /**
     * Toggles the side list and turns the arrow to match: -90 degrees when the list is hidden, 0
     * when it is shown.
     */
    @OnClick(R.id.iv_hide)
    public void showHideList(View view) {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            iv_hide.setRotation(-90);
        } else {
            listView.setVisibility(View.VISIBLE);
            iv_hide.setRotation(0);
        }


    }

    /**
     * Maps a side-list position to its root folder id. Positions 0 and 1 both give the user's own
     * file id. Positions 2 and 3 give the string resources that dealGetData also compares against.
     * Any other index gives null, which getData treats as empty and skips.
     */
    private String getRootFileId(int index) {
        String id = null;
        switch (index) {
            case 1:
            case 0:
                id = appLike.getUser().getMyFile();
                break;
            case 2:
                id = mContext.getString(R.string.teach_file);
                break;
            case 3:
                id = mContext.getString(R.string.org_file);
                break;
        }

        return id;
    }

    /**
     * Loads the listing for dir, or for the current root when dir is null, and shows the back
     * arrow only inside a folder. An empty id ends the call with no request and leaves mCurId
     * unchanged.
     */
    private void getData(final FileCommon dir) {
        String id = "";
        if (dir != null) {
            id = dir.getMyid();
            ivFinish.setVisibility(View.VISIBLE);
        } else {
            id = getRootFileId(currentPosition);
            ivFinish.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(id)) return;
        final String fileId = id;

        // mCurId changes here, before the reply arrives. Callers that run updateContent straight
        // after therefore see the new id with whatever is already cached for it, which is nothing
        // on a first visit.
        mCurId = id;
        Observer<List<FileCommon>> observer = new Observer<List<FileCommon>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<FileCommon> item) {
                // fileId is captured per request, so a late reply is still cached under its own
                // folder. updateContent then shows whatever mCurId points to at that moment.
                cacheFiles(fileId, item);
                updateContent();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        };

        dealGetData(id, observer);
    }

    /**
     * Chooses the request by id. The teach-file string selects the teacher-group call, the
     * org-file string selects the organisation file call, and any other id is fetched as a plain
     * folder. All three run on the io scheduler, deliver on the main thread and are disposed with
     * this fragment's lifecycle through AutoDispose.
     */
    private void dealGetData(String id, Observer<List<FileCommon>> observer) {
        if (TextUtils.equals(id, mContext.getString(R.string.teach_file))) {
            //我教的班级
            RetrofitHelper.getService().getTeacherGroup(new BasicReq())
                    .map(new Function<List<TeacherGroup>, List<FileCommon>>() {
                        @Override
                        public List<FileCommon> apply(List<TeacherGroup> groups) throws Throwable {
                            List<FileCommon> files = new ArrayList<>();
                            // A null reply gives an empty list, and null entries are skipped
                            // rather than failing the mapping.
                            if (groups == null) return files;
                            for (TeacherGroup group : groups) {
                                if (group == null) continue;
                                String name = group.getGroupName();
                                String id = group.getTeachingDir();
                                // Each group becomes an entry named after the group, with its
                                // teaching directory as id and the fixed value 1000, the same
                                // value the organisation branch uses.
                                FileCommon file = new FileCommon(name, 1000, id);
                                files.add(file);
                            }
                            return files;

                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(observer);

        } else if (TextUtils.equals(id, mContext.getString(R.string.org_file))) {
            //organization files
            final String token = appLike.getToken();
            // Sends the arguments 9999 and 0 with the session token. The mapped entries also keep
            // each file's task count and creation time.
            RetrofitHelper.getService().getTeacherGroupXFiles(new XFilesReq(9999, 0), token)
                    .map(new Function<XTeacherFiles, List<FileCommon>>() {

                        @Override
                        public List<FileCommon> apply(XTeacherFiles xTeacherFiles) throws Throwable {
                            List<FileCommon> files = new ArrayList<>();
                            if (xTeacherFiles == null) return files;

                            List<XFiles> list = xTeacherFiles.getList();
                            if (list == null) return files;
                            for (XFiles file : list) {
                                if (file == null) continue;
                                String name = file.getName();
                                String id = file.getFileId();
                                FileCommon fileCommon = new FileCommon(name, 1000, id);
                                fileCommon.setTaskNum(file.getTaskNum());
                                fileCommon.setCreateAt(file.getCreateAt());
                                files.add(fileCommon);
                            }
                            return files;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(observer);

        } else {
            RetrofitHelper.getService().getContent(new SIdReq().setId(id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(observer);


        }

    }

    /**
     * Goes back one folder by popping the back stack into mCurId and redrawing from the cache
     * only. No request is made, so a folder whose listing was empty or never arrived shows an
     * empty list.
     */
    @OnClick(R.id.finish_iv)
    public void onFinishImgClick() {
        String fileId = "";
        if (mFileBackStack.isEmpty() == false) {
            fileId = mFileBackStack.pop();
        }
        if (!TextUtils.isEmpty(fileId)) {
            mCurId = fileId;
            updateContent();
            updateNavigationBar();
        }

        // For example, opening folder A from root R leaves the stack holding R twice. One back
        // press pops R, leaves one entry and hides the arrow. After A and then B, the first press
        // leaves two entries and keeps the arrow visible.
        if (mFileBackStack.size() <= 1) {
            //点了返回的最后一个，是根目录。
            ivFinish.setVisibility(View.GONE);
        } else {
            ivFinish.setVisibility(View.VISIBLE);

        }
    }

    @OnClick(R.id.finish_tv)
    public void onFinishTextClick() {
        getActivity().finish();
    }


    /**
     * Builds the side list and the child content fragment, registers both click handlers, then
     * loads the starting root. The maps and the stack must exist before getData runs.
     * getData(null) must set mCurId before resetStack and updateNavigationBarindex read it.
     */
    private void init() {
        mCacheFiles = new HashMap<>();
        mFileBackStack = new Stack<>();
        mStackName = new HashMap<>();
        list.add(mContext.getString(R.string.my_collect));
        list.add(mContext.getString(R.string.my_file));
        list.add(mContext.getString(R.string.teach_file));
        list.add(mContext.getString(R.string.org_file));

        adapter = new FileAdapter(list, mContext);
        listView.setAdapter(adapter);
        adapter.setDefSelect(currentPosition);

        fragmentContent = new MyFileFolderPadFragment();
        Bundle bundle = new Bundle();
        // The child receives the starting position under the key index.
        bundle.putInt("index", currentPosition);
        fragmentContent.setArguments(bundle);
        // Handles an item tapped in the child. Folders open through selectDirs, files are matched
        // by their lower-cased name suffix, and a name with no match shows a toast and closes the
        // activity.
        fragmentContent.setLisener((bean) -> {
            if (bean == null) return;
            if (bean.getType() == ConstDef.CommonFileType.Dir.getValue()) {
                selectDirs(bean);
                return;
            }

            if (TextUtils.isEmpty(bean.getName())) {
                return;
            }

            String name = bean.getName().toLowerCase();

            if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
                insetFileObject(bean, 1);
            } else if (name.endsWith(".mp3") || name.endsWith(".mp4")) {

                // Audio and video are inserted at once without a download. info holds a source tag
                // string, the file id, the location path and the location, in that order.
                UpimeObject upObj = new UpimeObject();
                List<Object> ob = new ArrayList<>();
                if (name.endsWith(".mp3")) {
                    upObj.type = 6;
                    ob.add(0, "oss");
                } else {
                    upObj.type = 7;
                    ob.add(0, "polyvideo");
                }
                ob.add(1, bean.getMyid());
                ob.add(2, bean.getLocationPath());
                ob.add(3, bean.getLocation());


                upObj.title = name;
                upObj.info = ob;
                AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);
                finish();
                return;


            } else if (name.endsWith(".pdf")) {
                // When the app's file show type is 1, PDFs and office documents are inserted by
                // id. Otherwise they are downloaded or converted first.
                if (appLike.getFileShowTYpe() == 1) {
                    insetFileObject(bean, 3);
                } else {
                    previewPdfFile(bean);
                }

            } else if (name.endsWith(".jpg") || name.endsWith("png") || name.endsWith(".jpeg")) {
                previewImage(bean);
            } else if (name.endsWith(".gif")) {
                previewGif(bean);
            } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
                if (appLike.getFileShowTYpe() == 1) {
                    insetFileObject(bean, 8);
                } else
                    previewDoc(bean, 4);
            } else if (name.endsWith(".xls") || name.endsWith("xlsx")) {
                if (appLike.getFileShowTYpe() == 1) {
                    insetFileObject(bean, 9);
                } else
                    previewDoc(bean, 5);
            } else {
                ToastUtil.showShort(getContext(), R.string.not_support);
                finish();
            }
        });
        // replace keeps a single content fragment in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, fragmentContent).commit();

        // Position 0 returns with no change, and tapping the position already selected does
        // nothing. Any other tap switches the root.
        adapter.setOnItemClick((index) -> {
            if (index == 0) {
                //我的收藏
                return;
            }
            if (currentPosition == index) {
                return;
            }

            currentPosition = index;
            adapter.setDefSelect(currentPosition);
            swichIndex();
        });

        // Loads the first root. Nothing is cached yet, so its listing appears later through the
        // observer.
        getData(null);
        resetStack();

        updateNavigationBarindex();

        fragmentContent.setFileListen(this);
    }

    /**
     * Inserts a file by reference, then closes the activity. info starts with the tag "cf" and the
     * file id, and types 8 and 9 add a third element, 1. The title is the lower-cased name, while
     * the download paths keep the original name.
     */
    private void insetFileObject(FileCommon bean, int type) {

        String name = bean.getName().toLowerCase();

        UpimeObject upObj = new UpimeObject();
        List<Object> ob = new ArrayList<>();
        ob.add(0, "cf");
        ob.add(1, bean.getMyid());
        if (type == 8
                || type == 9
        ) {
            ob.add(2, 1);
        }

        upObj.info = ob;
        upObj.title = name;
        upObj.type = type;

        AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);
        finish();
    }

    /**
     * Converts a document to PDF and inserts it into the board.
     */
    private void previewDoc(FileCommon bean, int type) {
        // Shows the loading state until OSSHelper reports back. On success the returned path
        // becomes info under the type passed in: 4 for Word names and 5 for Excel names.
        mSlLayout.showLoading();
        OSSHelper.getPdf(getContext(), bean, new OSSHelper.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(String pdf) {
                // The callback can arrive after the fragment has left the screen. In that case the
                // insert is skipped and the activity stays open.
                if (isVisible() == false) {
                    return;
                }
                UpimeObject upObj = new UpimeObject();
                upObj.info = pdf;
                upObj.title = bean.getName();
                upObj.type = type;
                AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);
                finish();
            }

            @Override
            public void onFail(String errMsg) {
                downloadFail();
            }

        });
    }


    /**
     * 预览PDF文件
     */
    private void previewPdfFile(FileCommon bean) {
        // Downloads the PDF to a local file and inserts that path with type 3, the same type used
        // when a PDF is inserted by id.
        if (bean == null) return;

        mSlLayout.showLoading();
        OSSHelper.downloadFile(getContext(), bean, new OSSHelper.OSSCallback() {
            @Override
            public void onSuccess(String localFile) {
                if (isVisible() == false) {
                    return;
                }
                UpimeObject upObj = new UpimeObject();
                upObj.info = localFile;
                upObj.title = bean.getName();
                upObj.type = 3;
                AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);
                finish();
            }

            @Override
            public void onError() {
                logger.error("Failed to download PDF: " + bean.getLocation());
                downloadFail();
            }
        });
    }

    /**
     * Clears the loading state and shows a toast, but only while the fragment is visible, so a
     * late failure leaves the views untouched.
     */
    private void downloadFail() {
        if (isVisible() == false) {
            return;
        }
        mSlLayout.showContent();
        ToastUtil.showShort(getContext(), getString(R.string.download_resource_failure));
    }

    /**
     * Closes the host activity only while it is attached, since getActivity() returns null after
     * detach.
     */
    private void finish() {
        FragmentActivity act = this.getActivity();
        if (act == null) return;

        // 关闭资源页面
        act.finish();
    }

    /**
     * 预览图片
     */
    private void previewImage(FileCommon bean) {
        // Downloads the image and inserts its local path with type 2. An empty path ends the
        // callback with no insert.
        if (bean == null) return;
        mSlLayout.showLoading();
        OSSHelper.downloadFile(getContext(), bean, new OSSHelper.OSSCallback() {
            @Override
            public void onSuccess(String localFile) {
                if (TextUtils.isEmpty(localFile)) {
                    return;
                }
                if (isVisible() == false) {
                    return;
                }
                UpimeObject upObj = new UpimeObject();
                upObj.info = localFile;
                upObj.title = bean.getName();
                upObj.type = 2;
                AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);

                finish();
            }

            @Override
            public void onError() {
                logger.error("Failed to download image: " + bean.getLocation());
                downloadFail();
            }
        });
    }

    /**
     * 预览動圖
     */
    private void previewGif(FileCommon bean) {
        // Downloads the GIF and inserts its local path with type 2, the same type as still images.
        if (bean == null) return;

        mSlLayout.showLoading();
        OSSHelper.downloadFile(getContext(), bean, new OSSHelper.OSSCallback() {
            @Override
            public void onSuccess(String localFile) {
                if (isVisible() == false) {
                    return;
                }
                UpimeObject upObj = new UpimeObject();
                upObj.info = localFile;
                upObj.title = bean.getName();
                upObj.type = 2;
                AppLike.getAppLike().getCurrentUpimeBoard().insertObject(upObj);

                finish();
            }

            @Override
            public void onError() {
                logger.error("Failed to download GIF: " + bean.getLocation());
                downloadFail();
            }
        });
    }

    /**
     * Stores a listing only for a non-empty id and a non-empty list. An empty reply leaves any
     * earlier listing for that id in place.
     */
    private void cacheFiles(String id, List<FileCommon> list) {
        if (TextUtils.isEmpty(id)) return;
        if (list == null) return;
        if (list.size() == 0) return;

        mCacheFiles.put(id, list);
    }

    /**
     * Switches root. getData sets mCurId to the new root, resetStack seeds the stack with it,
     * updateContent shows any cached listing at once, the title comes from the side list, and the
     * child's search is cleared. If the new root id is empty, mCurId keeps its old value and these
     * steps act on that value.
     */
    private void swichIndex() {
        getData(null);
        resetStack();
        updateContent();
        updateNavigationBarindex();
        searchReset();

    }

    private void searchReset() {
        if (fragmentContent != null) {
            fragmentContent.resetSearch();
        }
    }

    /**
     * Titles the current id with the side-list label at currentPosition.
     */
    private void updateNavigationBarindex() {
        if (adapter == null) return;
        String name = adapter.getItem(currentPosition);
        mStackName.put(mCurId, name);
        updateNavigationBar();
    }

    /**
     * Pushes the folder being left, then loads the new one. updateNavigationBarDir runs after
     * getData so the name is stored under the new mCurId. If the bean's id is empty, getData
     * returns early and the name goes under the old id.
     */
    private void selectDirs(final FileCommon bean) {

        mFileBackStack.push(mCurId);

        getData(bean);
        updateContent();
        updateNavigationBarDir(bean);


    }

    private void updateNavigationBarDir(FileCommon bean) {
        if (bean != null) {
            String name = bean.getName();
            mStackName.put(mCurId, name);
        }

        updateNavigationBar();
    }

    /**
     * Leaves the stack empty when mCurId is empty.
     */
    private void resetStack() {
        mFileBackStack.clear();
        if (TextUtils.isEmpty(mCurId) == false) {
            mFileBackStack.push(mCurId);
        }
    }

    /**
     * Sends the cached listing for mCurId to the child, along with the current position for
     * sorting. Nothing is sent while mCurId is empty.
     */
    private void updateContent() {
        if (TextUtils.isEmpty(mCurId)) return;
        if (fragmentContent == null) return;

        final List<FileCommon> files = getCurFiles();
        fragmentContent.setData(files);
        fragmentContent.showSort(currentPosition);

    }

    private List<FileCommon> getCurFiles() {
        List<FileCommon> files = new ArrayList<>();
        if (TextUtils.isEmpty(mCurId)) {
            return files;
        }
        List<FileCommon> cache = mCacheFiles.get(mCurId);
        // Returns the cached list itself, so the child receives the same list object that the
        // cache holds.
        return cache == null ? files : cache;
    }

    private void updateNavigationBar() {
        // A folder with no stored name shows an empty title.
        String name = mStackName.get(mCurId);
        name = TextUtils.isEmpty(name) ? "" : name;

        tvTitle.setText(name);
    }

    /**
     * Filters the current folder's cached listing by case-sensitive substring on the name, on the
     * computation scheduler, and shows the matches. The cache itself is untouched. For example,
     * the query "ab" matches "lab.pdf" but not "AB.pdf". An empty query does nothing.
     */
    @Override
    public void searchFiles(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Observable.fromIterable(getCurFiles())
                .filter(new Predicate<FileCommon>() {
                    @Override
                    public boolean test(FileCommon fileCommon) throws Throwable {
                        String name = fileCommon.getName();
                        if (TextUtils.isEmpty(name)) {
                            return false;
                        }
                        return name.contains(content);
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<List<FileCommon>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<FileCommon> item) {
                        if (fragmentContent != null) {
                            fragmentContent.setData(item);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Restores the unfiltered cached listing after a search.
     */
    @Override
    public void resetCurFiles() {
        updateContent();
    }

}
