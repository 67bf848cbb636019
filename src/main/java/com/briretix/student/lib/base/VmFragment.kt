/*
 * Fragment base that builds mViewModel and mVMs from the two abstract factories once the host
 * activity is created, then registers defalutHandle on every ViewModel's mErrorHandler. The
 * observers are bound to the fragment's view lifecycle, so they stop receiving events when the
 * view is destroyed.
 */
package com.briretix.student.lib.base

import android.os.Bundle
import androidx.lifecycle.Observer
import com.briretix.student.lib.util.ToastUtil
import com.briretix.student.lib.view.MyToast

abstract class VmFragment<VM: BaseViewModel>: BaseFragment(){
    /**
     * ViewModel
     */
    lateinit var mViewModel: VM

    /**
     * ListViewModel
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
            // Events that arrive while there is no host activity are dropped, and this includes
            // loading and content state changes as well as toasts.
            if (activity==null) return@Observer
            when(it) {
                is LoadingHandle -> mStateView?.showLoading()
                is ContentHandle -> mStateView?.showContent()
                is ErrorHandle -> mStateView?.showError()
                is ToastHandle -> ToastUtil.showShort(activity, it.content)
                is SubmitSuccess -> MyToast.makeText(activity, it.content, MyToast.InfoType.Success)
                is SubmitFailue -> MyToast.makeText(activity, it.content, MyToast.InfoType.Error)
                is NetWorkErrorHandle -> mStateView?.showError()
            }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super and after the view exists, because viewLifecycleOwner is only available
        // while the fragment has a view.
        observerViewModel()
    }

    /**
     * 初始化ViewModel并添加到mVMs
     *
     */
    private fun observerViewModel(){
        mViewModel = initViewModel()
        val mListViewModel = initListViewModel()
        // For example, if initViewModel returns A and initListViewModel returns [B, C], the list
        // is [A, B, C]; a null list gives [A]; duplicates are not removed.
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
                viewModel.mErrorHandler.observe(viewLifecycleOwner, defalutHandle)
            }
        }
    }
}
