/*
 * Static launch helpers that point the caller's Intent at a specific activity class and start it,
 * either directly or for a result delivered to the calling activity or fragment. The passed Intent
 * itself is modified.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.briretix.plasoliveclassandroidsdk.MiniLessonActivity;

public class WebWrapper {


	public static void startP403Player(Context context, Intent intent) {
		intent.setClass(context, p403player_n.class);
		context.startActivity(intent);
	}


	public static void startP403Record(Context context, Intent intent) {
		intent.setClass(context, p403recorder_n.class);
		context.startActivity(intent);
	}

	/**
	 * context must be an Activity, since it is cast to call startActivityForResult.
	 */
	public static void startP403RecordForResult(Context context, Intent intent, int requestCode) {
		intent.setClass(context, p403recorder_n.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

    public static void startP403RecordForResult(Fragment fragment, Intent intent, int requestCode) {
        // The fragment must be attached, because getActivity supplies the Context for the class;
        // the result returns to the fragment's onActivityResult.
        intent.setClass(fragment.getActivity(), p403recorder_n.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startMiniCourseMakerForResult(Fragment fragment, Intent intent, int requestCode) {
        intent.setClass(fragment.getActivity(), MiniLessonActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }


}
