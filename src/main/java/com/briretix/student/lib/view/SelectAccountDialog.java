/*
 * Lists the organisations matched at login and passes the chosen entry's login id, type and name
 * to a GoonLogin callback. The constructor takes the list from the LoginResp, builds the views,
 * and turns off cancelling by an outside tap. Tapping a row dismisses the dialog first, then reads
 * that row from the same list given to the adapter and forwards its fields. SpacesItemDecoration
 * puts an 8dp gap below every row and above the first.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.SelectedAccountAdapter;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.util.Res;

import java.util.List;

public class SelectAccountDialog extends Dialog {
    private Context context;

    private RelativeLayout rlClose;
    private RecyclerView rlAccount;

    private SelectedAccountAdapter adapter;
    private LoginResp resp;

    public interface GoonLogin {
        void login(long loginId, int loginType, String loginName);
    }

    private GoonLogin goonLogin;

    public SelectAccountDialog(@NonNull Context context, LoginResp resp, GoonLogin goonLogin) {
        super(context);
        this.context = context;
        this.resp = resp;
        this.goonLogin = goonLogin;
        // resp must be non-null; its matched list feeds both the adapter and the click lookup, so
        // the positions line up.
        initView(resp.getMatchedOrgs(), context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A tap outside the dialog does not close it; the close area or a row pick does.
        setCanceledOnTouchOutside(false);
    }

    private void initView(final List<LoginResp.MatchedOrgsBean> list, Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_select_account_dialog);
        rlClose = (RelativeLayout) findViewById(R.id.rlClose);
        rlAccount = (RecyclerView) findViewById(R.id.rlAccount);

        adapter = new SelectedAccountAdapter(context);
        adapter.setData(list);
        // The position from the adapter indexes the same list passed to setData, so both must hold
        // the same entries in the same order.
        adapter.setClickInterface(position -> {
            // Dismisses before calling out, so the dialog is already gone when login continues;
            // with a null callback a tap only closes it.
            SelectAccountDialog.this.dismiss();
            if (goonLogin != null) {
                LoginResp.MatchedOrgsBean bean = list.get(position);
                goonLogin.login(bean.getLoginId(), bean.getLoginType(), bean.getLoginName());
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rlAccount.setLayoutManager(manager);
        // dp2px turns 8dp into pixels for the screen density, for example 16 px at a density of 2.
        rlAccount.addItemDecoration(new SpacesItemDecoration(Res.dp2px(context, 8f)));
        rlAccount.setAdapter(adapter);

        rlClose.setOnClickListener(v-> dismiss()
                );

    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            // Only the first row also gets a top gap, so with space 16 there are 16 px above the
            // first row and 16 px between rows.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }

        }
    }
}
