package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Delete button placed beside an audio or video item on the checked page. It shares the item's
 * sign and page id, which is how the activity pairs the two; DragView turns a tap on it into the
 * deletion of that item. It is visible when made and hidden again by dismissDeleteIcon.
 */
public class DeleteView extends AppCompatImageView {
    private String sign;
    private int pageId;
    /**
     * Left and top margin on the image layer, kept by DragView; moveDeleteView shifts them with
     * the item.
     */
    private int xPosition;
    private int yPosition;
    /**
     * Starts true because the view is visible when made; showDeleteIcon and dismissDeleteIcon keep
     * it in step with the visibility.
     */
    public boolean deleteIsVisible = true;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.ic_delete);
    }

    public void showDeleteIcon() {
        deleteIsVisible = true;
        setVisibility(VISIBLE);
    }

    public void dismissDeleteIcon() {
        deleteIsVisible = false;
        // INVISIBLE keeps its place in the layout but takes no touches.
        setVisibility(INVISIBLE);
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getxPosition() {
        return xPosition;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }
}
