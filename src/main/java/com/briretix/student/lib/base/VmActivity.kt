/*
 * Base activity that builds its ViewModels during creation and sends every ViewModel's
 * mErrorHandler events to one shared observer. observerViewModel fills mViewModel and mVMs from
 * the two abstract factories, then observeEvent registers defalutHandle on each of them.
 * defalutHandle turns each event type into a state-view change or a toast.
 */
package com.briretix.student.lib.base

import android.os.Bundle
import androidx.lifecycle.Observer
import com.briretix.student.lib.activity.BaseActivity
import com.briretix.student.lib.util.ToastUtil
import com.briretix.student.lib.view.MyToast

/**
 * @name 全局
 * @describe 全局ViewModelActivity，如果有使用到该库就使用这个基类吧
 */

abstract class VmActivity<VM: BaseViewModel>: BaseActivity() {

    /**
     * Assigned in onCreate before super.onCreate; reading it any earlier throws.
     */
    lateinit var mViewModel: VM

    /**
     * Null until onCreate; afterwards mViewModel is first, followed by any extra ViewModels.
     */
    var mVMs: MutableList<BaseViewModel>? = null

    /**
     * 初始化ViewModel
     */
    abstract fun initViewModel(): VM

    /**
     * 初始化ListViewModel
     */
    abstract fun initListViewModel(): List<BaseViewModel>?

    /**
     * 默认错误的回调
     */
    val defalutHandle: Observer<DefalutHandle> =
        Observer<DefalutHandle>{
            // Event types not listed here have no effect, because this when has no else branch.
            when(it) {
                is LoadingHandle -> mStateView?.showLoading()
                is ContentHandle -> mStateView?.showContent()
                is ErrorHandle -> mStateView?.showError()
                is ToastHandle -> ToastUtil.showShort(this@VmActivity, it.content)
                is SubmitSuccess -> MyToast.makeText(this@VmActivity, it.content, MyToast.InfoType.Success)
                is SubmitFailue -> MyToast.makeText(this@VmActivity, it.content, MyToast.InfoType.Error)
                is NetWorkErrorHandle -> mStateView?.showError()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so mViewModel and the observers already exist when the base
        // class's onCreate executes.
        observerViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * 初始化ViewModel并添加到mVMs
     *
     */
    private fun observerViewModel(){
        mViewModel = initViewModel()
        val mListViewModel = initListViewModel()
        mVMs = mutableListOf<BaseViewModel>(mViewModel).also { mViewModel -> if (mListViewModel != null) mViewModel.addAll(mListViewModel) }
        observeEvent(mVMs!!)
    }

    /**
     * 添加错误监听
     *
     * @param viewModelList 初始化ViewModel中的列表
     */
    private fun observeEvent(viewModelList: List<BaseViewModel>) {
        viewModelList?.let { mViewModelList ->
            for (viewModel in mViewModelList) {
                viewModel.mErrorHandler.observe(this, defalutHandle)
            }
        }
    }
}
