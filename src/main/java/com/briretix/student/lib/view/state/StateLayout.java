/*
 * Shows one of three state screens (empty, network error or loading) over whatever shares its
 * parent, by switching child visibility inside a FrameLayout. The three children are inflated and
 * added once, at construction. Every show method goes through show(), which hides them all and
 * makes one of them and the layout itself visible. showContent hides the whole layout. Setters
 * return this, so configuration can be chained before a show call.
 */
package com.briretix.student.lib.view.state;

import android.content.Context;
import android.content.res.Resources;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.NetworkUtil;
import com.briretix.student.lib.util.ToastUtil;

/**
 * 页面状态（加载、网络错误、空数据缺省页）自定义
 */
public class StateLayout extends FrameLayout {

    private Button mBtnEmpty;
    private Button mBtnError;
    private View.OnClickListener mEmtptyListener;
    private View.OnClickListener mErrorListener;
    private View mEmptyView;
    private View mErrorView;
    private ImageView mIvEmpty;
    private ImageView mIvError;
    private View mLoadingView;
    private TextView mTvEmpty;
    private TextView mTvError;
    private ArrayMap<Integer, View> mContentViews = new ArrayMap<>();

    public StateLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All constructors chain here, so the child views exist before any setter runs; the setters
     * dereference these fields without null checks.
     */
    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init() {

        mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, this, false);
        // The error screen reuses the empty layout. It differs only by the image, text and button
        // visibility set below.
        mErrorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, this, false);
        mLoadingView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_loading, this, false);

        FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams errorLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(mEmptyView, emptyLayoutParams);
        addView(mErrorView, errorLayoutParams);
        addView(mLoadingView);

        // init empty
        mIvEmpty = mEmptyView.findViewById(R.id.iv_default);
        mTvEmpty = mEmptyView.findViewById(R.id.tv_default_dsc);
        mBtnEmpty = mEmptyView.findViewById(R.id.btn_retry);

        // init error
        mIvError = mErrorView.findViewById(R.id.iv_default);
        mTvError = mErrorView.findViewById(R.id.tv_default_dsc);
        mBtnError = mErrorView.findViewById(R.id.btn_retry);

        mIvError.setBackgroundResource(R.drawable.bg_error_network);
        mTvError.setText(R.string.network_error_fails);
        // The error retry button is made visible once here. hideAll never hides it, so it appears
        // every time the error screen is shown, unlike the empty button.
        mBtnError.setVisibility(VISIBLE);

        // init visibility
        hideAll();

        // The lambda reads the field at click time, so a listener set later through
        // setEmptyClickListener still takes effect. With none set, the click does nothing.
        mBtnEmpty.setOnClickListener(v -> {
            if (null != mEmtptyListener) {
                mEmtptyListener.onClick(v);
            }
        });

        mBtnError.setOnClickListener(v -> {
            // With no connection, only a toast appears and the error screen stays. With a
            // connection, the loading screen replaces the error screen before the listener runs,
            // and it remains until another show method or showContent is called.
            if (NetworkUtil.isNetworkConnected(getContext())) {
                showLoading();
                if (null != mErrorListener) {
                    mErrorListener.onClick(v);
                }
            } else {
                ToastUtil.showNetErrorShort(getContext());
            }
        });
    }

    /**
     * Only the empty retry button is hidden here, so a plain showEmpty leaves it hidden.
     * showEmptyWithTry turns it back on after show.
     */
    private void hideAll() {
        mBtnEmpty.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);
    }

    public StateLayout setErrorImage(int resId) {
        mIvError.setBackgroundResource(resId);

        return this;
    }

    public StateLayout setEmptyImage(int resId) {
        mIvEmpty.setBackgroundResource(resId);

        return this;
    }

    public StateLayout setErrorTryDsc(int resId) {
        mBtnError.setText(resId);

        return this;
    }

    public StateLayout setEmptyTryDsc(int resId) {
        mBtnEmpty.setText(resId);

        return this;
    }

    public StateLayout setEmptyClickListener(View.OnClickListener listener) {
        mEmtptyListener = listener;

        return this;
    }

    public StateLayout setErrorClickListener(View.OnClickListener listener) {
        mErrorListener = listener;

        return this;
    }

    public void showLoading() {
        show(mLoadingView);
    }


    public void showEmpty() {
        show(mEmptyView);

    }

    /**
     * If resId is not a string resource, the exception is printed and nothing changes; the empty
     * screen is not shown.
     */
    public void showEmpty(int resId) {
        try {
            showEmpty(getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showEmpty(String emptyDesc) {
        show(mEmptyView);
        setText(mTvEmpty, emptyDesc);
    }

    public void showEmptyWithTry(String emptyDesc) {
        show(mEmptyView);
        setText(mTvEmpty, emptyDesc);
        mBtnEmpty.setVisibility(VISIBLE);
    }

    /**
     * After this runs, exactly one state view and the layout are visible. A null view returns
     * early and leaves the current state as it was.
     */
    private void show(View view) {
        if (null == view) {
            return;
        }
        hideAll();
        view.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showError() {
        show(mErrorView);
    }

    /**
     * A missing resource leaves the screen unchanged, as in showEmpty(int).
     */
    public void showError(int resId) {
        try {
            showError(getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showError(String errorDesc) {
        show(mErrorView);
        setText(mTvError, errorDesc);
    }

    public void showErrorWithTry(String errorDesc) {
        show(mErrorView);
        setText(mTvError, errorDesc);
        mBtnError.setVisibility(VISIBLE);
    }

    private void setText(TextView textView, String text) {
        if (null == textView) {
            return;
        }
        textView.setText(text);
    }


    /**
     * The layout itself is hidden so that what it covered shows through. Its children are reset
     * too, so a later show starts from a single visible view.
     */
    public void showContent() {
        setVisibility(GONE);
        hideAll();
    }
}
