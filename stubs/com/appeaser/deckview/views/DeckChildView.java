// Replacement for DeckView (vikramkakkar/DeckView), published nowhere, in the form the app's own copy took:
// one card of the deck, showing a question (asker, time, topic) with a reply and a play button that tell the
// Listenner.
package com.appeaser.deckview.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.model.QAListEntity;

public class DeckChildView<T> extends LinearLayout {

    public interface Listenner {
        void clickedQuoteOrReply(QAListEntity qaListEntity);

        void clickedPlay(QAListEntity qaListEntity);
    }

    private final TextView name;
    private final TextView time;
    private final TextView topic;
    private final Button reply;
    private final Button play;
    private Listenner listenner;
    private QAListEntity entity;
    T data;

    public DeckChildView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        background.setStroke((int) density, 0xFFDDDDDD);
        setBackground(background);
        setElevation(4 * density);

        name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextColor(Color.BLACK);
        time = new TextView(context);
        time.setTextColor(0xFF888888);
        LinearLayout header = new LinearLayout(context);
        header.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(time);
        addView(header);

        topic = new TextView(context);
        topic.setTextColor(0xFF333333);
        topic.setMaxLines(2);
        topic.setPadding(0, padding / 2, 0, padding / 2);
        addView(topic);

        reply = new Button(context);
        reply.setText("回复");
        reply.setOnClickListener(v -> {
            if (listenner != null && entity != null) {
                listenner.clickedQuoteOrReply(entity);
            }
        });
        play = new Button(context);
        play.setText("播放");
        play.setOnClickListener(v -> {
            if (listenner != null && entity != null) {
                listenner.clickedPlay(entity);
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(reply);
        buttons.addView(play);
        addView(buttons);
    }

    public void setListenner(Listenner listenner) {
        this.listenner = listenner;
    }

    /** Shows the question on the card. */
    public void onDataLoadedNew(QAListEntity entity) {
        this.entity = entity;
        name.setText(entity.getThread().getSname());
        topic.setText(entity.getThread().getTopic());
        time.setText(DateUtils.getRelativeTimeSpanString(entity.getThread().getUpdateTime()));
    }
}
