package com.briretix.student.lib.fragment;

/**
 * Shop tab of the g10 build, on phone and pad alike: the market page of ShopFragmentNew, whose
 * callers cast the custom shop to that class, counted in the analytics as its own page.
 */
public class shopFragmentg10 extends ShopFragmentNew {

    @Override
    public String getName() {
        // Overridden so this tab is reported under its own page name.
        return "商城";
    }
}
