package com.briretix.student.lib.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.Ai_AnswerBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.ReasonDialog;
import com.briretix.student.lib.view.SetTextDialog;
import com.briretix.student.lib.view.WebViewWrapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {


    public TextView ai_pigai;
    ImageView image_ai;
    private ImageView image_showdetail;
    private RelativeLayout rl_layoutAnswer, rl_answerContainer, rl_aiScan;
    private RecyclerView scrollView_contain;

    public ImageLayer imageLayer;
    public int currentPage = 1;
    public ArrayList<Integer> pidList = new ArrayList<>();
    ArrayList<String> imagePathList = new ArrayList<>();
    private Animation animation;
    private boolean isAnimating = false;
    private List<Integer> list_width = new ArrayList<>();
    private List<Integer> list_height = new ArrayList<>();
    public Map<Integer, List<MyText>> map = new HashMap<>();
    WebViewWrapper webView;
    View view;
    Map<Integer, List<AnswerView>> map_ai = new HashMap<>();
    public boolean isFirstLoading = true;
    public String ss = "";
    String url = "";
    private String question = "", reason = "";
    private String nc_label;
    private boolean dialog_label = false;

    private void initTextBox(JSONArray jsonArray) {

        float standardWidth = (float) 500;
        float card_width = (float) getCurrentWidth();
        float ratio = card_width / standardWidth;
        double ratio_pad = Res.px2dp2(this, getCurrentWidth()) / standardWidth;
        try {

            int id = jsonArray.getInt(2);
            int pid = jsonArray.getInt(3);
            String content = jsonArray.getString(4);
            JSONArray json_fontSize = (JSONArray) jsonArray.get(5);
            int textSize = json_fontSize.getInt(0);

            JSONArray json_textColor = (JSONArray) jsonArray.get(6);
            int textColor = android.graphics.Color.rgb(json_textColor.getInt(0), json_textColor.getInt(1), json_textColor.getInt(2));

            JSONArray json_left_top = (JSONArray) jsonArray.get(7);
            double left_margin = json_left_top.getDouble(0);
            double top_margin = json_left_top.getDouble(1);

            JSONArray json_widthHeight = (JSONArray) jsonArray.get(8);
            double width = json_widthHeight.getDouble(0);
            double height = json_widthHeight.getDouble(1);

            MyText text = new MyText(this, MyText.TextType.TEXT);

            text.setPid(pid);
            text.setMyId("" + id);
            text.tv.setLineSpacing((float) (ratio_pad * 8), 1);
            text.setTextColor(textColor);

            text.tv.setText(content);
            text.tv.setTextColor(textColor);
            text.setGone();
            text.setCanEdited(false);
            text.setActivity(this);


            Log.e("xxxxxx", "字体--" + ratio_pad + "," + (float) (textSize * ratio_pad));
            text.setTextSize(textSize);
            text.setFontSize(textSize);


            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.leftMargin = (int) (left_margin * (float) (ratio));
            rl.topMargin = (int) (top_margin * (float) (ratio) - Res.dp2px(this, 10f));
            text.setLayoutParams(rl);


            RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) (RelativeLayout.LayoutParams) text.text_parent.getLayoutParams();
            rl2.width = (int) (width * (float) (ratio) + Res.dp2px(this, 10f));
            rl2.height = (int) (height * (float) (ratio) + Res.dp2px(this, 10f));


            text.text_parent.setLayoutParams(rl2);

            int index = pidList.indexOf(pid);

            map.get(index + 1).add(text);

            if (index == 0) {
                imageLayer.addView(text);
            }
        } catch (Exception e) {
            Log.e("xxxxxx", e.toString());
        }
    }

    private void initAnswerView(JSONArray jsonArray, int pid) {


        try {
            int id = jsonArray.getInt(2);
            int realPid = jsonArray.getInt(3);
            if (realPid != pid) return;
            int index = pidList.indexOf(pid);

            float standardWidth = (float) 500;
            float card_width = (float) getCurrentWidth();

            float height_wanted = card_width / standardWidth;
            String ansStr = jsonArray.getString(4);
            String extra = jsonArray.getString(5);
            JSONArray json_marginLeftTop = (JSONArray) jsonArray.get(6);

            double s0 = json_marginLeftTop.getDouble(0);
            double s1 = json_marginLeftTop.getDouble(1);
            double s2 = json_marginLeftTop.getDouble(2);
            double s3 = json_marginLeftTop.getDouble(3);
            double s4 = json_marginLeftTop.getDouble(4);
            double s5 = json_marginLeftTop.getDouble(5);
            double s6 = json_marginLeftTop.getDouble(6);
            double s7 = json_marginLeftTop.getDouble(7);


            JSONArray json_left_top = (JSONArray) jsonArray.get(7);
            double left_margin = json_left_top.getDouble(0);
            double top_margin = json_left_top.getDouble(1);

            AnswerView answerView = new AnswerView(this);
            answerView.setmActivity(this);
            answerView.setPid(realPid);
            answerView.setMyId("" + id);

            if (ansStr.equals("查看详情")) {
                answerView.setAnswer(getResources().getString(R.string.goto_detail));
            } else {
                answerView.setAnswer(ansStr);
            }

            answerView.setResult(extra);
            answerView.setS0((float) s0);
            answerView.setS1((float) s1);
            answerView.setS2((float) s2);
            answerView.setS3((float) s3);
            answerView.setS4((float) s4);
            answerView.setS5((float) s5);
            answerView.setS6((float) s6);
            answerView.setS7((float) s7);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            rl.leftMargin = (int) (left_margin * (float) (height_wanted) - Res.dp2px(mContext, 28));
            rl.topMargin = (int) (top_margin * (float) (height_wanted)) - Res.dp2px(mContext, 9);
            answerView.setLeftMargin(rl.leftMargin);
            answerView.setTopMargin(rl.topMargin);
            answerView.setLayoutParams(rl);
            ss = new JSONObject(answerView.getResult()).toString();
            initWebView();
            map_ai.get(index + 1).add(answerView);
            sort(map_ai.get(index + 1));

            if (index == 0) {
                imageLayer.addView(answerView);
            }


        } catch (Exception e) {
            Log.e("xx", e.toString());
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String mp3Name = CmdsUtils.getRandomId();
                startRecordMp3Again(mp3Name);
            }
        }
    }

    private void request() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 666);
    }


    private void parseData(String result) {
        if (map_ai.get(currentPage) != null)
            map_ai.remove(currentPage);
        if (result.equals(""))
            return;

        try {


            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("regions");


            int len = array.length();
            if (len > 0) {
                if (appLike.isPad()) {
                    image_showdetail.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < len; i++) {
                    Ai_AnswerBean bean = new Gson().fromJson(array.get(i).toString(), Ai_AnswerBean.class);

                    float height_wanted;
                    //计算缩放比例
                    if (getRotate() == 0 || getRotate() == 180) {
                        height_wanted = list_width.get(currentPage - 1) / 500.0F;  //所需要实际宽度
                    } else {
                        height_wanted = list_height.get(currentPage - 1) / 500.0F;  //所需要实际宽度
                    }


                    AnswerView answerView = new AnswerView(this);


                    answerView.setmActivity(this);

                    answerView.setS0(Float.parseFloat(bean.getBoundingBox().split(",")[0]) / height_wanted);
                    answerView.setS1(Float.parseFloat(bean.getBoundingBox().split(",")[1]) / height_wanted);
                    answerView.setS2(Float.parseFloat(bean.getBoundingBox().split(",")[2]) / height_wanted);
                    answerView.setS3(Float.parseFloat(bean.getBoundingBox().split(",")[3]) / height_wanted);
                    answerView.setS4(Float.parseFloat(bean.getBoundingBox().split(",")[4]) / height_wanted);
                    answerView.setS5(Float.parseFloat(bean.getBoundingBox().split(",")[5]) / height_wanted);
                    answerView.setS6(Float.parseFloat(bean.getBoundingBox().split(",")[6]) / height_wanted);
                    answerView.setS7(Float.parseFloat(bean.getBoundingBox().split(",")[7]) / height_wanted);
                    answerView.setMyId(CmdsUtils.getRandomId());
                    answerView.setPid(pidList.get(currentPage - 1));

                    answerView.setBean(bean);
                    if (bean.getCandidates() == null || bean.getCandidates().size() < 1) {
                        Ai_AnswerBean.Candidates string = new Ai_AnswerBean.Candidates();
                        string.setErrorCode(bean.getErrorCode());
                        answerView.setResult(new Gson().toJson(string));
                        answerView.setAnswer("?");
                    } else {
                        Ai_AnswerBean.Candidates string = bean.getCandidates().get(0);
                        string.setErrorCode(bean.getErrorCode());
                        answerView.setResult(new Gson().toJson(string));
                        if (bean.getCandidates().get(0).getAnswer().equals("")) {
                            answerView.setAnswer("?");
                        } else {
                            String aws = bean.getCandidates().get(0).getAnswer();
                            Pattern pattern = Pattern.compile("\\u9009.*([A-Z]+).*$");
                            Matcher matcher = pattern.matcher(aws);
                            if (matcher.find()) {
                                String[] str = aws.split("\\u9009");
                                aws = str[str.length - 1];
                                char[] letter = aws.toCharArray();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int j = 0; j < letter.length; j++) {
                                    if ('A' <= letter[j] && 'Z' >= letter[j]) {
                                        stringBuilder.append(letter[j]);
                                        break;
                                    }
                                }
                                answerView.setAnswer(stringBuilder.toString());
                                Log.e("xxxxxxx", "答案为" + stringBuilder.toString());
                            } else {
                                Log.e("xxxxxxx", "答案详情为" + aws);
                                if (aws.contains("<img")) {
                                    answerView.setAnswer(getResources().getString(R.string.goto_detail));
                                } else {
                                    aws = aws.replaceAll("<br\\s*/>", "<br>");
                                    aws = aws.replaceAll("<p><br\\s*/></p>", "");
                                    String ans = aws.split("<br>")[0];
                                    ans = Html.fromHtml(ans).toString().trim();
                                    if (TextUtils.isEmpty(ans)) {
                                        ans = getResources().getString(R.string.goto_detail);
                                    } else {
                                        //匹配字符串中有无以\(开始的公式
                                        Pattern p = Pattern.compile("[\\\\($\\[]");
                                        Matcher m = p.matcher(ans);
                                        if (m.find())
                                            ans = getResources().getString(R.string.goto_detail);
                                    }
                                    if (appLike.isPad()) {
                                        if (ans.length() > 8)
                                            ans = ans.substring(0, 8);
                                    } else {
                                        if (ans.length() > 4)
                                            ans = ans.substring(0, 4);
                                    }
                                    answerView.setAnswer(ans);
                                }
                            }
                        }
                    }
                    Log.i("xx", String.format("%s %s", answerView.getAnswer(), array.get(i).toString()));


                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int left = (int) answerView.getS0();
                    int top = (int) answerView.getS1();
                    int width = (int) (answerView.getS2() - answerView.getS0());
                    int height = (int) (answerView.getS5() - answerView.getS3());
                    float ratio_wanted = getCurrentWidth() / 500.0F;
                    answerView.measure(0, 0);


                    rl.leftMargin = (int) ((int) (left + width - answerView.getMeasuredWidth() / ratio_wanted) * ratio_wanted);

                    rl.topMargin = (int) ((int) (top) * ratio_wanted);

                    if (bean.getCandidates() != null && bean.getCandidates().size() > 0) {

                        Log.i("xx", String.format("cont:%s,left:%d,top:%d", bean.getCandidates().get(0).getContent(), rl.leftMargin, rl.topMargin));
                    }

                    answerView.setLeftMargin(rl.leftMargin);

                    if ((rl.topMargin + answerView.getMeasuredHeight()) > getCurrentHeight()) {
                        rl.topMargin = getCurrentHeight() - answerView.getMeasuredHeight();
                        answerView.setTopMargin(rl.topMargin);
                    } else
                        answerView.setTopMargin(rl.topMargin);

                    answerView.setLayoutParams(rl);
                    imageLayer.addView(answerView);
                    if (map_ai.get(currentPage) != null)
                        map_ai.get(currentPage).add(answerView);
                    else {
                        List<AnswerView> list = new ArrayList<>();
                        list.add(answerView);
                        map_ai.put(currentPage, list);
                    }
                }
                List<AnswerView> list = map_ai.get(currentPage);
                sort(list);
            }
        } catch (Exception e) {
            Log.e("xx", e.getMessage());
        }
    }

    private void translate() {

        animation = AnimationUtils.loadAnimation(this, R.anim.translate_scan);
        if (rl_aiScan.getVisibility() != View.VISIBLE)
            rl_aiScan.setVisibility(View.VISIBLE);
        rl_aiScan.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimating)
                    translate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void send_request(String mp3Name, String url1, int page) {

        Log.e("xxxx", url1);
        DataService.getService().ai_pigai(mp3Name, url1, page);


    }

    public void deleteAnswer(String id) {

        List<AnswerView> list = map_ai.get(currentPage);
        Iterator<AnswerView> iterator = list.iterator();
        while (iterator.hasNext()) {
            AnswerView answerView = iterator.next();
            if (answerView.getMyId().equals(id)) {
                iterator.remove();
                imageLayer.removeView(answerView);
            }

        }
        if (list.size() == 0) {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
            map_ai.remove(currentPage);
            if (appLike.isPad()) {
                image_showdetail.setVisibility(View.GONE);
                rl_layoutAnswer.setVisibility(View.GONE);
                hideTopic();
            }

        } else {
            if (appLike.isPad()) {
                rl_layoutAnswer.setVisibility(View.GONE);
                hideTopic();

                if (!isFirstLoading) {
                    try {
                        AnswerView answerView = map_ai.get(currentPage).get(0);
                        JSONObject json = new JSONObject(answerView.getResult());
                        String s = json.toString();
                        showDetail(s);
                    } catch (Exception e) {
                        Log.e("xx", e.toString());
                    }
                }


            }
        }

    }

    public void showTopicZone(String id) {
        List<AnswerView> list = map_ai.get(currentPage);
        for (AnswerView answerView : list) {
            if (answerView.getMyId().equals(id)) {
                if (view != null) {
                    imageLayer.removeView(view);
                }
                view = new View(this);
                view.setBackgroundColor(Color.argb(0x22, 0x03, 0xC7, 0x77));
                float ratio = getCurrentWidth() / 500.0F;
                int width = (int) (answerView.getS2() - answerView.getS0());
                int height = (int) (answerView.getS5() - answerView.getS3());
                int width_dp = Math.round(width * ratio);
                int height_dp = Math.round(height * ratio);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width_dp, height_dp);

                int left = (int) answerView.getS0();
                int top = (int) answerView.getS1();

                rl.leftMargin = Math.round(left * ratio);
                rl.topMargin = Math.round(top * ratio);
                view.setLayoutParams(rl);

                imageLayer.addView(view);

            }

        }

    }


    public void hideAllDeleteLabel() {
        List<AnswerView> answerViews = map_ai.get(currentPage);
        for (int i = 0; i < answerViews.size(); i++) {
            AnswerView answerView = answerViews.get(i);
            answerView.hide();
        }
    }

    public void showDetailAnswer() {

        rl_layoutAnswer.setVisibility(View.VISIBLE);
        if (appLike.isPad()) {
            if (imagePathList.size() > 1)
                scrollView_contain.setVisibility(View.GONE);
        }
    }

    public void hideTopic() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view = null;
        }
    }

    public void initWebView() {
        String nc_type;
        if (appLike.isTeacher()) {
            nc_type = "t";
        } else {
            nc_type = "s";
        }


        url = SingleUrlGetter.checkHomeworkUrl(nc_type);
        if (appLike.isPad()) {
            url += "&isAndroidPad=true";
        }
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {

            @Override
            public void onPageFinished() {
                super.onPageFinished();


            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                rl_answerContainer.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);


                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "upimeNative_");
                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "p403");

            }
        });
        webView.init(this);
    }

    @JavascriptInterface
    public void pageReady(String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDetail(ss);
            }
        });
    }

    public void showDetail(String s) {
        webView.evaluateJavascript(String.format("window.analysisOCR(%s);", s), null);
    }

    @JavascriptInterface
    public void feedback(String s) {

        try {
            JSONArray array = new JSONArray(s);
            JSONObject json = new JSONObject(array.get(0).toString());
            question = json.optString("question");
            reason = json.optString("reasons");
            dialog_label = array.getBoolean(1);
            nc_label = array.getString(2);
            if (dialog_label) {
                showReasonWidow();
            } else {
                DataService.getService().sendRefelect(appLike.getToken(), question, reason);
            }
        } catch (Exception e) {
            Log.e("xx", e.toString());
        }

    }

    public void showReasonWidow() {

        final ReasonDialog dialog = new ReasonDialog(this);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                String text = dialog.edit_content.getText().toString().trim();
                if (text.equals(""))
                    Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                else {
                    dialog.dismiss();
                    reason = text;
                    DataService.getService().sendRefelect(appLike.getToken(), question, reason);
                }
            }
        });
        dialog.show();
    }



    public void resetBubble() {
        List<AnswerView> list = map_ai.get(currentPage);
        if (list!=null&&list.size() > 0) {
            for (AnswerView ai : list) {
                ai.recover();
            }
        }
    }

    public void hideAnswerDetail() {
        rl_layoutAnswer.setVisibility(View.GONE);
        hideTopic();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是editText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();

            if (isShouldHideAnswerDetail(rl_layoutAnswer, ev))//判断用户点击的是否是答案详情以外的区域
            {
                if (!appLike.isPad()) {
                    rl_layoutAnswer.setVisibility(View.GONE);
                    hideTopic();
                }
            }


            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideAnswerDetail(View v, MotionEvent event) {
        if (v != null) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();

            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    public void padAnswerInit() {
        List<AnswerView> list = map_ai.get(currentPage);
        if (list != null && list.size() > 0) {
            AnswerView answerView = list.get(0);
            showTopicZone(answerView.getMyId());
            showDetailAnswer();
            if (isFirstLoading) {

                try {
                    JSONObject json = new JSONObject(answerView.getResult());
                    ss = json.toString();
                } catch (Exception e) {
                    Log.e("xx", e.toString());
                }

                isFirstLoading = false;
                initWebView();

            }
        }
    }

    private void sort(List<AnswerView> list) {
        if (appLike.isPad()) {
            Collections.sort(list, new Comparator<AnswerView>() {
                @Override
                public int compare(AnswerView answerView, AnswerView t1) {
                    if ((Math.pow(answerView.getS0(), 2) + Math.pow(answerView.getS1(), 2))
                            > (Math.pow(t1.getS0(), 2) + Math.pow(t1.getS1(), 2)))
                        return 0;
                    else
                        return -1;
                }
            });
        }

    }

    private void setClose() {
        if (appLike.isPad()) {
            image_ai.setImageResource(R.drawable.image_closeai);
        }
    }

    private void setCheck() {
        if (appLike.isPad()) {
            image_ai.setImageResource(R.drawable.image_aicheck);
        }
    }
}
