/*
 * Chooses which fragment to show for the shop and course-work screens by checking whether the OEM
 * setting is "g10". The phone and pad variants each fall back to their own default fragments.
 */
package com.briretix.student.lib.util;

import android.app.Fragment;

import com.briretix.student.lib.fragment.LessFragmentNew;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.pad.ShopMarketFragmentS;
import com.briretix.student.lib.fragment.pad.StudentZyFragment;
import com.briretix.student.lib.fragment.shopFragmentg10;
import com.briretix.student.lib.fragment.zyFragmentg10;
import com.briretix.util.BriretixProp;

public class Custom{

    /**
     * The "g10" OEM gets shopFragmentg10; every other OEM gets ShopFragmentNew.
     */
    public static Fragment getCustomShop(){
        Fragment mFragment;
        if (BriretixProp.getOem().equals("g10")) {
            mFragment=new shopFragmentg10();
        } else {
            mFragment=new ShopFragmentNew();
        }
        return mFragment;
    }

    /**
     * No OEM switch here; every caller gets a new LessFragmentNew.
     */
    public static Fragment getCustomLess(){
        Fragment mFragment;
        mFragment=new LessFragmentNew();
        return mFragment;
    }


    public static Fragment getCustomZy(){
        Fragment mFragment;
        if (BriretixProp.getOem().equals("g10")){
            mFragment=new zyFragmentg10();
        }else{
            mFragment=new ZyFragmentNew();
        }
        return mFragment;
    }


    /**
     * Pad layout: "g10" shares the phone shop fragment, and every other OEM gets
     * ShopMarketFragmentS.
     */
    public static Fragment getCustomShopPad(){
        Fragment mFragment;
        if (BriretixProp.getOem().equals("g10")) {
            mFragment=new shopFragmentg10();
        } else {
            mFragment=new ShopMarketFragmentS();
        }
        return mFragment;
    }


    /**
     * Pad layout: "g10" shares zyFragmentg10, and every other OEM gets StudentZyFragment.
     */
    public static Fragment getCustomZyPad(){
        Fragment mFragment;
        if (BriretixProp.getOem().equals("g10")){
            mFragment=new zyFragmentg10();
        }else{
            mFragment=new StudentZyFragment();
        }
        return mFragment;
    }

}
