/*
 * Builds one of the app's fragments from a TYPE value and always gives it an argument bundle, so
 * putExtraString can add strings before build returns it. Seven types share a plain WebFragment,
 * FRAGMENT_LC gives a LiveclassFragment, and FRAGMENT_ZY and FRAGMENT_ZYJ both give a
 * ZyFragmentNew, with ZYJ also setting supportZyj to true.
 */
package com.briretix.student.lib.fragment.pad;

import android.app.Fragment;
import android.os.Bundle;

import com.briretix.student.lib.fragment.ZyFragmentNew;

public class FragmentFactory {
    public static final String EXTRA_URL = "url";
    Fragment fragment;

    public FragmentFactory(TYPE type) {
        switch (type) {
            case FRAGMENT_HOME:
            case FRAGMENT_WK:
            case FRAGMENT_TUTOR:
            case FRAGMENT_DATA:
            case FRAGMENT_ZILIAO:
            case FRAGMENT_USER:
            case FRAGMENT_MSG:
                fragment = new WebFragment();
                fragment.setArguments(new Bundle());
                break;
            case FRAGMENT_LC:
                fragment = new LiveclassFragment();
                fragment.setArguments(new Bundle());
                break;
            case FRAGMENT_ZY:
                fragment = new ZyFragmentNew();
                fragment.setArguments(new Bundle());
                break;
            case FRAGMENT_ZYJ:
                fragment = new ZyFragmentNew();
                Bundle bundle = new Bundle();
                // This flag is the only difference between the ZYJ and ZY fragments.
                bundle.putBoolean("supportZyj", true);
                fragment.setArguments(bundle);
                break;
        }
    }

    public FragmentFactory putExtraString(String key, String value) {
        // Relies on every constructor branch having set a bundle; a null type already throws in
        // the constructor's switch.
        fragment.getArguments().putString(key, value);
        return this;
    }

    public Fragment build() {
        return fragment;
    }

    public enum TYPE {
        FRAGMENT_HOME, FRAGMENT_WK, FRAGMENT_TUTOR, FRAGMENT_ZY, FRAGMENT_DATA, FRAGMENT_ZILIAO, FRAGMENT_ZYJ, FRAGMENT_USER, FRAGMENT_MSG, FRAGMENT_LC
    }
}
