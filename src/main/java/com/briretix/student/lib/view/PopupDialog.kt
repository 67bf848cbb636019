/*
 * Shows a caller-supplied view in a focusable PopupWindow over an activity and dims that
 * activity's window while it is open. The popup is configured once at construction. showPopup
 * places it and lowers the activity window's alpha to 0.7. Closing, whether through dismiss or by
 * a touch outside, goes through backgroundAlpha to restore full opacity.
 */
package com.briretix.student.lib.view

import android.animation.Animator
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.briretix.student.lib.R
import com.briretix.student.lib.util.BackgroundAnimUtil

/**
 * Width and height are truncated to whole pixels, so 300.9f becomes 300.
 */
class PopupDialog(private val activity: Activity, view: View?, width: Float, height: Float) {

  var mPopupWindow: PopupWindow? = null
  private val bgAlpha = 1f
  private var bright = false
  private val animUtil: BackgroundAnimUtil? = BackgroundAnimUtil.getInstance()

  init {
    mPopupWindow = PopupWindow(activity)
    // A background drawable is set so that touches outside the popup can dismiss it.
    mPopupWindow!!.setBackgroundDrawable(BitmapDrawable())
    mPopupWindow!!.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    mPopupWindow!!.width = width.toInt()
    mPopupWindow!!.height = height.toInt()
    mPopupWindow!!.isTouchable = true
    mPopupWindow!!.isFocusable = true
    mPopupWindow!!.isOutsideTouchable = true
    mPopupWindow!!.animationStyle = R.style.popwindow_select_pen_style
    mPopupWindow!!.contentView = view
    // The listener runs on every dismissal, including outside touches, so the dimming is undone
    // even when dismiss() is not called.
    mPopupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
      override fun onDismiss() {
        backgroundAlpha(1f)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
      }
    })
  }

  /**
   * toggle whether the background window is bright. Call the function will change the
   * brightness, if it is bright, it will first dim light, otherwise it will bright
   */
  private fun toggleBright() {
    /*
         * preset window background window brightness work: 0.0-1.0
         */
    if (bright) {
      animUtil!!.setValueAnimator(0.5f, 1f, 300)
    } else {
      animUtil!!.setValueAnimator(1f, 0.5f, 300)
    }
    animUtil.addUpdateListener(object : BackgroundAnimUtil.UpdateListener {
      override fun progress(progress: Float) {
        backgroundAlpha(progress)
      }
    })
    animUtil.addEndListner(object : BackgroundAnimUtil.EndListener {
      override fun endUpdate(animation: Animator?) {
        bright = !bright
      }
    })
    animUtil.startAnimator()
  }

  /**
   * set window transparency
   */
  private fun backgroundAlpha(bgAlpha: Float) {
    val window = activity.window
    val lp = window.attributes
    lp.alpha = bgAlpha //0.0-1.0
    // Assigning the attributes back to the window is what applies the new alpha.
    window.attributes = lp
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  fun dismiss() {
    if (mPopupWindow !== null) {
      // The popup is dismissed only if it is showing, but the alpha is reset either way.
      if (mPopupWindow!!.isShowing) {
        mPopupWindow!!.dismiss()
      }
    }
    backgroundAlpha(1f)
  }

  fun showPopup(rootView: View?, xoff: Float, yoff: Float) {
    // Offsets are truncated to ints and measured from the left edge of rootView's window.
    mPopupWindow!!.showAtLocation(rootView, Gravity.LEFT, xoff.toInt(), yoff.toInt())
    backgroundAlpha(0.7f)
  }

}
