package com.briretix.student.lib.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel whose loading, error and message events VmActivity and VmFragment observe.
 */
public class BaseViewModel extends ViewModel {
    /**
     * Final, so observers registered once keep receiving every handle posted later.
     */
    public final MutableLiveData<DefalutHandle> mErrorHandler = new MutableLiveData<>();
}
