/*
 * Shows a titleless text-entry dialog prefilled with the given content. The field starts empty
 * instead when the content is empty or equals the click_enter_text string resource. Cancel
 * dismisses the dialog. Sure only calls onOk, and the handler reads the public edit_content field.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class SetTextDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Public so the onOk handler can read what was entered.
	 */
	public EditText edit_content;

	/**
	 * 完成操作，注意在回调后面添加dissmiss()方法，否则弹窗会一直显示
	 * @param listener
	 */
	public void setOnClickListener(SetTextDialog.OnClickListener listener){
		this.listener=listener;
	}

	TextView cancel,sure;
	SetTextDialog.OnClickListener listener;
	Context context;
	public interface OnClickListener {
		void onOk();
	}

	/**
	 * content must be non-null, because init calls equals on it.
	 */
	public SetTextDialog(Context context, String content){
		super(context);
		this.init(context,content);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	
	private void init(Context context, String content) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.context = context;
		setContentView(R.layout.layout_settext);
		cancel=(TextView) findViewById(R.id.tv_cancel);
		sure=(TextView) findViewById(R.id.tv_sure);
		edit_content=(EditText) findViewById(R.id.enter_text);
		// The prompt text is not copied into the field, so the user starts from blank instead of
		// editing the placeholder; real content gets the cursor placed at its end.
		if (!content.equals("")&&!content.equals(getContext().getResources().getString(R.string.click_enter_text))) {
			edit_content.setText(content);
			edit_content.setSelection(content.length());
		}else {
			edit_content.setText("");
		}
		cancel.setOnClickListener(this);
		if (!content.equals("")&&!content.equals(getContext().getResources().getString(R.string.click_enter_text))) {
			edit_content.setText(content);
			edit_content.setSelection(content.length());
		}else {
			edit_content.setText("");
		}
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_sure:
			// Without a listener, tapping sure does nothing and the dialog stays open.
			if (listener!=null)
			    listener.onOk();
			break;
		default:
			break;
		
		}
		
	}
}
