package com.briretix.student.lib.base;

import com.briretix.student.lib.fragment.BaseXFragment;
import com.briretix.student.lib.view.state.StateLayout;

/**
 * AndroidX base of VmFragment: BaseXFragment with the state view that VmFragment drives.
 */
public class BaseFragment extends BaseXFragment {
    /**
     * Loading, content and error states; null until a subclass sets it.
     */
    protected StateLayout mStateView;
}
