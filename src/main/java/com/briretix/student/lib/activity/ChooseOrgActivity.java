/*
 * Turns the organisation list carried in the start intent into a tappable list. onCreate reads the
 * list and hands it to SelectedAccountAdapter. The adapter's click callback maps the tapped
 * position back into that same list, sets RESULT_OK and finishes. The close control finishes
 * without ever calling setResult.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.SelectedAccountAdapter;
import com.briretix.student.lib.api.response.LoginResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the organisations a login matched ("orgInfo") and returns the picked one's id to Login as
 * "select_org"; closing it returns nothing.
 */
public class ChooseOrgActivity extends BaseActivity {
    public static final String EXTRA_ORG_INFO = "orgInfo";
    public static final String EXTRA_SELECT_ORG = "select_org";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_account_dialog);

        // The extra comes back as a Serializable and is cast unchecked. A missing extra becomes an
        // empty list, so the adapter gets a non-null list and shows no rows.
        List<LoginResp.MatchedOrgsBean> orgs = (List<LoginResp.MatchedOrgsBean>) getIntent().getSerializableExtra(EXTRA_ORG_INFO);
        if (orgs == null) {
            orgs = new ArrayList<>();
        }
        // The click lambda needs an effectively final reference. It must be the very list the
        // adapter shows, so that a tapped position indexes the organisation in that row.
        final List<LoginResp.MatchedOrgsBean> list = orgs;

        SelectedAccountAdapter adapter = new SelectedAccountAdapter(this);
        adapter.setData(list);
        adapter.setClickInterface(position -> {
            // Only the chosen organisation's getMyid() travels back, not the whole bean.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECT_ORG, list.get(position).getMyid()));
            finish();
        });
        RecyclerView rlAccount = findViewById(R.id.rlAccount);
        rlAccount.setLayoutManager(new LinearLayoutManager(this));
        rlAccount.setAdapter(adapter);

        findViewById(R.id.rlClose).setOnClickListener(v -> finish());
    }
}
