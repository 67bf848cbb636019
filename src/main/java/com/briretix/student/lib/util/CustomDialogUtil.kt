/*
 * Builds and controls a modal dialog whose body is inflated from a layout resource. Callers fill a
 * Builder with the title, layout id and size, cancelability and click listeners keyed by view id.
 * build(activity) then hands the Builder to the private constructor, which applies each setting to
 * the dialog once. Editing the Builder afterwards does not change a dialog that is already built.
 * show, isShowing and dismiss all act on that one Dialog instance.
 */
package com.briretix.student.lib.util

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.briretix.student.lib.R

class CustomDialogUtil private constructor(activity: Activity, builder: Builder) {
    private val dialog = Dialog(activity, R.style.custom_dialog)

    val contentView: View = View.inflate(activity, builder.resId, null)

    init {
        val window = dialog.window
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setContentView(contentView, ViewGroup.LayoutParams(builder.width, builder.height))
        dialog.setTitle(builder.title)
        dialog.setCancelable(builder.cancelable)
        dialog.setCanceledOnTouchOutside(builder.cancelable)
        // With no setOnClickListener call the map is still null, so an empty map is used and no
        // listener is attached.
        val clickListenerMap = builder.clickListenerMap ?: HashMap<Int, View.OnClickListener>()
        // Ids with no matching view in the inflated layout are skipped without error.
        clickListenerMap.forEach { (id, listener) ->
            contentView.findViewById<View>(id)?.let { it.setOnClickListener(listener) }
        }
    }

    fun show(): CustomDialogUtil {
        dialog.show()
        return this
    }

    @JvmName("isShowing")
    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    /**
     * The isShowing check makes repeated calls harmless: a second dismiss does nothing.
     */
    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun findViewById(id: Int): View {
        return contentView.findViewById<View>(id)
    }

    class Builder {
        var title: String = ""
        var resId: Int = 0
        var width: Int = 0
        var height: Int = 0
        var clickListenerMap: MutableMap<Int, View.OnClickListener>? = null
        /**
         * Changed only through setCancelable. The default of false blocks both back-press and
         * outside-touch cancelling.
         */
        var cancelable: Boolean = false
            private set

        fun setTitile(title: String): Builder {
            if (TextUtils.isEmpty(title)) {
                this.title = ""
            }
            this.title = title
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setContentView(resId: Int, width: Int, height: Int): Builder {
            this.resId = resId
            this.width = width
            this.height = height
            return this
        }

        /**
         * A later call with the same viewId replaces the earlier listener.
         */
        fun setOnClickListener(viewId: Int, onClickListener: View.OnClickListener): Builder {
            if (clickListenerMap == null) {
                clickListenerMap = HashMap()
            }
            clickListenerMap!![viewId] = onClickListener
            return this
        }

        fun build(activity: Activity): CustomDialogUtil {
            return CustomDialogUtil(activity, this)
        }
    }
}
