/*
 * Collects a trimmed class name and remarks, then passes them as intent extras to a second screen
 * hosted in fragmentContainer and started for a result. The name must be non-empty before that
 * screen opens. Beyond those extras the two steps share nothing, and the result intent's "close"
 * flag is the only way the second step can finish this activity too.
 */
package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.view.MyToast;

/**
 * 新建班级, first step: the class name and remarks. Next opens CreateGroupDateFragment with
 * them; once that step has created the class it returns "close" and this screen closes too.
 */
public class CreateGroupNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * onActivityResult matches this request code, so only the date step's result can close this
     * screen.
     */
    static final int REQUEST_CREATE_GROUP_DATE = 1;
    EditText groupName;
    EditText groupRemarks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group_name, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        groupName = (EditText) view.findViewById(R.id.group_name);
        groupRemarks = (EditText) view.findViewById(R.id.group_remarks);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.next) {
            // The name is trimmed, so one made only of spaces counts as empty and is refused with
            // a toast. The remarks may be empty.
            String name = groupName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                MyToast.makeText(getActivity(), R.string.group_name_null, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra(fragmentContainer.EXTRA_CONTENT, fragmentContainer.FRAGMENT_CREATE_GROUP_DATE);
            intent.putExtra(fragmentContainer.EXTRA_NO_TITLE_BAR, true);
            intent.putExtra(CreateGroupDateFragment.GroupName_Extra, name);
            intent.putExtra(CreateGroupDateFragment.GroupDescription_Extra, groupRemarks.getText().toString().trim());
            // Starting for a result, not with a plain start, is what brings the date step's
            // "close" extra back to onActivityResult.
            startActivityForResult(intent, REQUEST_CREATE_GROUP_DATE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back with no data, or without a true close flag, leaves this screen open with its
        // fields as the user typed them, so the name can be changed and sent again.
        if (requestCode == REQUEST_CREATE_GROUP_DATE && data != null && data.getBooleanExtra("close", false)) {
            getActivity().finish();
        }
    }

    @Override
    public String getName() {
        return "新建班级";
    }
}
