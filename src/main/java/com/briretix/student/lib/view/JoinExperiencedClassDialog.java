/*
 * Invite-code dialog over the Login activity for joining an experience class. The join button
 * first looks up the server domain for the code, stores it, then sends the join request with the
 * device UUID and the nickname. On success the code is checked against a per-device limit kept in
 * SharedPreferences before the class is launched with the returned query string. Server errors,
 * and codes rejected by that limit, are shown in code_tip. The text watchers keep exactly one
 * field's delete icon visible and enable joining only from six code characters.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.JoinWithCodeReq;
import com.briretix.student.lib.api.request.QueryNameDomainReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class JoinExperiencedClassDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout rl_close;
    private Login loginActivity;
    private EditText et_code;
    private Button btn_join;
    private TextView code_tip;
    private SharedPreferences expClass;
    private RelativeLayout ll_code;
    /**
     * Set when join is tapped and read by both network lambdas and joinExpClass, so all three use
     * the code as it was at the click.
     */
    private String s_data = "";
    private ImageView iv_delete_code, iv_delete_nick;
    Logger logger = Logger.getLogger(JoinExperiencedClassDialog.class);
    private EditText et_nick;

    public JoinExperiencedClassDialog(Context context) {
        super(context);
        init(context);
        // Fully transparent window background, so only the drawables of the inflated layout are
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setCanceledOnTouchOutside(false);
    }

    private void init(Context context) {
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast requires a Login context; that activity also scopes the network call and
        // supplies preferences, clipboard and resources.
        loginActivity = (Login) context;
        setContentView(R.layout.layout_join_code);
        initView();
    }

    /**
     * view初始化
     */
    private void initView() {
        rl_close = findViewById(R.id.rl_close);
        code_tip = findViewById(R.id.code_tip);
        btn_join = findViewById(R.id.bt_join);
        et_code = findViewById(R.id.et_code);
        et_nick = findViewById(R.id.et_nick);
        et_nick.setText(AppLike.getAppLike().getNickName());
        ll_code = findViewById(R.id.ll_code);
        iv_delete_code = findViewById(R.id.iv_delete_code);
        iv_delete_nick = findViewById(R.id.iv_delete_nick);

        rl_close.setOnClickListener(this);
        iv_delete_code.setOnClickListener(this);
        iv_delete_nick.setOnClickListener(this);
        btn_join.setOnClickListener(this);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides an error and restores the normal background that showTip replaced
                // with the orange one.
                if (code_tip.getVisibility() == View.VISIBLE) {
                    code_tip.setVisibility(View.INVISIBLE);
                    ll_code.setBackgroundResource(R.drawable.join_code_middle_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (iv_delete_code.getVisibility() == View.GONE) {
                    iv_delete_code.setVisibility(View.VISIBLE);
                    iv_delete_nick.setVisibility(View.GONE);
                }

                // Six characters is the join threshold: a 5-character code dims the button to 0.4
                // alpha and makes it unclickable.
                if (editable.length() >= 6) {
                    btn_join.setAlpha(1f);
                    btn_join.setClickable(true);
                } else {
                    btn_join.setAlpha(0.4f);
                    btn_join.setClickable(false);
                }
                if (editable.toString().length() == 0) {
                    iv_delete_code.setVisibility(View.GONE);
                }
            }
        });
        et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && iv_delete_nick.getVisibility() == View.VISIBLE) {
                    iv_delete_nick.setVisibility(View.GONE);
                }
                if (hasFocus && !(et_code.getText().toString().equals(""))) {
                    iv_delete_code.setVisibility(View.VISIBLE);
                }
            }
        });
        et_nick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        et_nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && iv_delete_code.getVisibility() == View.VISIBLE) {
                    iv_delete_code.setVisibility(View.GONE);
                }
                if (hasFocus && !(et_nick.getText().toString().equals(""))) {
                    iv_delete_nick.setVisibility(View.VISIBLE);
                }
            }
        });
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters the whole text on each change. The setText below fires this watcher
                // again, but the filtered string then equals itself, so the recursion stops after
                // one pass.
                String editable = et_nick.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    et_nick.setText(str);
                    //设置新的光标所在位置
                    et_nick.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (iv_delete_nick.getVisibility() == View.GONE) {
                    iv_delete_nick.setVisibility(View.VISIBLE);
                    iv_delete_code.setVisibility(View.GONE);
                }
                if (s.toString().length() == 0) {
                    iv_delete_nick.setVisibility(View.GONE);
                }
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.bt_join:
                s_data = et_code.getText().toString();
                // Cleared before the lookup; the flatMap stores the returned domain before it
                // builds the join request, so the second call is created only after the domain is
                // set.
                BriretixProp.setRealoem_server(null);

                RetrofitHelper.getService().liveJoinCode(new QueryNameDomainReq().setCode(s_data)).flatMap(resp -> {
                    BriretixProp.setRealoem_server(resp.getDomain());
                    // The nickname is read when the lookup reply arrives, not at the click, so
                    // edits made meanwhile are sent.
                    return RetrofitHelper.getService().joinWithCode(new JoinWithCodeReq().setCode(s_data).setLoginName(Res.getDeviceUUID()).setUserName(et_nick.getText().toString()));
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(loginActivity)))
                        .subscribe(
                                resp -> joinExpClass(resp.getQuery())
                                , e -> {
                                    if (e instanceof ErrorResp) {
                                        joinError(((ErrorResp) e).getCode());
                                    } else {
                                        // Any failure that is not an ErrorResp maps to 0, which
                                        // joinError shows as the code-not-found message.
                                        joinError(0);
                                    }
                                }
                        );
                // Runs right after the request is started, not after its result, so the next
                // setCode no longer finds this invite on the clipboard.
                clearClipboard();
                break;
            case R.id.iv_delete_code:
                et_code.setText("");
                iv_delete_code.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_nick:
                et_nick.setText("");
                iv_delete_nick.setVisibility(View.GONE);
                break;

        }
    }

    //填充邀请码
    public void setCode(String s) {
        // s must be non-null.
        if (s.equals("")) {//如果没有传入邀请码，先从剪贴板读取，再用已保存的邀请码；如果都没有，不填充
            String clipboardContent = clipboardContent();
            if (!clipboardContent.equals("")) {
                et_code.setText(clipboardContent);
                et_code.setSelection(et_code.getText().length());
                // Forced on after setText because the text watcher disables the button for fewer
                // than six characters; a shorter code from these sources still leaves joining
                // enabled.
                btn_join.setClickable(true);//设置加入按钮可以被点击
                btn_join.setAlpha(1.0f);
            } else {
                if (!AppLike.getAppLike().expericent_code.equals("")) {
                    et_code.setText(AppLike.getAppLike().expericent_code);
                    et_code.setSelection(et_code.getText().length());
                    btn_join.setClickable(true);//设置加入按钮可以被点击
                    btn_join.setAlpha(1.0f);
                }
            }
        } else {
            et_code.setText(s);
            et_code.setSelection(et_code.getText().length());
            btn_join.setClickable(true);//设置加入按钮可以被点击
            btn_join.setAlpha(1.0f);
        }
    }

    //保存邀请时间和code到sp，然后进入体验班
    void joinExpClass(String query) {
        // A false result means the code limit is reached and the dialog stays open with a red tip;
        // the class launch below runs only when true.
        boolean expClassNotExpire = saveExpTimeAndCode(s_data);
        if (!expClassNotExpire) {//mark标识邀请码无效
            code_tip.setVisibility(View.VISIBLE);
            code_tip.setText(loginActivity.getResources().getString(R.string.no_number));
            code_tip.setTextColor(Color.rgb(255, 0, 0));
            return;
        } else {
            this.dismiss();
        }
        String uuid = query;
        // userName comes from the first userName parameter in the query part of the joined URL, or
        // is null if there is none.
        String url = AppLike.getAppLike().getLiveclassUrl() + "&" + uuid;
        //userInfo置为null
        AppLike.getAppLike().setUserInfo(null);

        String userName = Uri.parse(url).getQueryParameter("userName");

        UpimeUtils.startUpimeByQuery(loginActivity, uuid, userName);
        AppLike.getAppLike().setNickName(et_nick.getText().toString());

    }

    /**
     * 这里保存体验班邀请码和加入日期至sp里面，邀请码有上限
     */
    private boolean saveExpTimeAndCode(String code) {
        String join_time;
        getShared();
        String name = "inviteTime";
        // The first-join time in milliseconds is written once and never overwritten here.
        if (expClass.getString(name, "").equals("")) {
            join_time = System.currentTimeMillis() + "";
            SharedPreferences.Editor editor = expClass.edit();
            editor.putString(name, join_time);
            editor.apply();
        }
        // Codes are kept as one dash-terminated string, e.g. "" then "A-" then "A-B-". Split drops
        // the trailing empty piece, so "A-B-C-" gives three codes.
        name = "inviteCode";
        String inviteCode = expClass.getString(name, "");
        if (inviteCode.equals("")) {
            SharedPreferences.Editor editor = expClass.edit();
            inviteCode = code + "-";
            editor.putString(name, inviteCode);
            editor.apply();
            return true;
        } else {
            String[] split = inviteCode.split("-");
            // With three codes stored, only a code already in the list passes: "A-B-C-" accepts B
            // and rejects D. Membership is a substring test on the whole string.
            if (split.length == 3) {
                if (inviteCode.contains(code)) {//加入过了
                    return true;
                } else {//达到上限了，不调起
                    return false;
                }
            } else {//这个情况是数组长度小于3
                // Fewer than three codes: a new code is appended and accepted, and a repeated one
                // is accepted without rewriting.
                if (!inviteCode.contains(code)) {
                    inviteCode = inviteCode + code + "-";
                    SharedPreferences.Editor editor = expClass.edit();
                    editor.putString(name, inviteCode);
                    editor.apply();
                }
                return true;
            }

        }

    }

    /**
     * Opens the "expClass" preferences on first use and caches them; saveExpTimeAndCode relies on
     * the cached field being set by this call.
     */
    private SharedPreferences getShared() {
        if (expClass == null) {
            expClass = loginActivity.getSharedPreferences("expClass", Context.MODE_PRIVATE);
        }
        return expClass;
    }

    private void joinError(int errorCode) {

        String errorMessage;
        // 3001, 3002 and 3000 each pick their own message; every other code, including the 0 used
        // for non-server errors, shows code_not_exist.
        switch (errorCode) {
            case 3001:
                errorMessage = loginActivity.getResources().getString(R.string.class_finish);
                break;
            case 3002:
                errorMessage = loginActivity.getResources().getString(R.string.class_not_start);
                break;
            case 3000:
                errorMessage = loginActivity.getString(R.string.join_class_no_money_student);
                break;
            default:
                errorMessage = loginActivity.getResources().getString(R.string.code_not_exist);
                break;
        }

        showTip(errorMessage);
    }

    private void showTip(String tip) {
        code_tip.setVisibility(View.VISIBLE);
        code_tip.setText(tip);
        // This orange background stays until the code field's text watcher restores the normal one
        // on the next edit.
        ll_code.setBackgroundResource(R.drawable.join_code_middle_bg_orange);
    }

    //清除剪贴板
    private void clearClipboard() {
        ClipboardManager clipbMgr = (ClipboardManager) loginActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipbMgr != null) {
            try {
                ClipData clip = clipbMgr.getPrimaryClip();
                // The current clip is set back before the text is cleared; any exception is only
                // logged at debug level.
                clipbMgr.setPrimaryClip(clip);

                clipbMgr.setText(null);//清除剪切板
            } catch (Exception e) {
                logger.debug("清除剪切板--" + e.toString());
            }
        }

    }

    //这里读邀请码
    private String clipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) loginActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        if (clip != null) {
            // Only the first clip item is read; an item without text yields "".
            ClipData.Item item = clip.getItemAt(0);

            if (item.getText() == null) {
                return "";
            }
            String invitation = item.getText().toString();

            if (invitation.startsWith("briretixInvite")) {
                // For text starting with "briretixInvite", returns the six characters at indices
                // 12 through 17. Any other text yields "".
                invitation = invitation.substring(12, 18);
                return invitation;
            }
        }
        return "";
    }

    //过滤特殊字符
    private String stringFilter(String str) throws PatternSyntaxException {
        // Strips every character outside ASCII letters, digits, CJK ideographs U+4E00 to U+9FA5
        // and the listed symbols, then trims. For example "Li Ming!" becomes "LiMing!" because the
        // space is not allowed.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_\\.\\+=!@#%&\\*\\(\\)\\[\\]\\\\<>\\?/'\";\\{\\}\\|~`\\$]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
