/*
 * Wraps one shared OkHttp client in a lazily created singleton and turns each server call the app
 * needs into a request, mostly JSON posts built by getRequsetBody or multipart uploads of zipped
 * recordings, images and logs. Each public method enqueues its request and returns at once.
 * Answers arrive on OkHttp worker threads, where the callbacks parse the body and report back with
 * a broadcast Intent sent through the Context given to init, so init must run before any answer
 * arrives. Many handlers pass codes 2, 9 and 7 to dealError and otherwise broadcast the raw body
 * or a success action. Some state lives between calls: groupMap caches group member lists for
 * isStudentInGroup, and getQaList rewrites the shared dataNew, dataNewQ and dataNewA lists before
 * telling receivers to read them. Several flows chain one request onto another, such as the
 * image-code, SMS and mobile checks, the location-then-credentials lookup, and the video upload
 * followed by saveVideoFile.
 */
package com.briretix.student.lib.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.interceptor.AuthInterceptor;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.TErrorCode;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.util.CookieJarImpl;
import com.briretix.student.lib.util.DateUtil;
import com.briretix.student.lib.util.PersistentCookieStore;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.BriretixProp;
import com.briretix.util.SSL;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

    /**
     * Broadcast by getXFileGroup when the code is not 2, 9 or 7, with the raw response body under
     * the extra get_xfile_group.
     */
    public static final String ACTION_GET_XFILE_GROUP = "get_xfile_group";

    /**
     * Broadcast by getXFileGroup only on a transport failure; a body that is not JSON sends
     * nothing.
     */
    public static final String ACTION_GET_XFILE_GROUP_FAIL = "get_xfile_group_fail";

    /**
     * Broadcast by getXFileList with the raw body under get_xfile_group_info, unless the code goes
     * to dealError.
     */
    public static final String ACTION_GET_XFILE_GROUP_INFO = "get_xfile_group_info";

    /**
     * Sent by getXFileList when the request itself fails.
     */
    public static final String ACTION_GET_XFILE_GROUP_INFO_FAIL = "get_xfile_group_info_fail";

    /**
     * Broadcast by getGradeNameById with the raw body under the extra action_get_gradename.
     */
    public static final String ACTION_GET_GRADENAME = "action_get_gradename";

    /**
     * Sent by getGradeNameById on a transport failure.
     */
    public static final String ACTION_GET_GRADENAME_FAIL = "action_get_gradename_fail";

    /**
     * Broadcast by getMyGroupsById for every HTTP answer, with the raw body under groupByTeacher.
     */
    public static final String ACTION_GET_GROUP_BY_TEACHER = "get_group_by_teacher";

    /**
     * Broadcast by getTeacherName for every HTTP answer, with the raw body under getTeacherName.
     */
    public static final String ACTION_GET_TEACHER_NAME = "get_teacher_name";

    /**
     * Chosen by uploadZyUpime when isAssignUpime is true; carries the raw body under zyUpime.
     */
    public static final String ACTION_UPLOAD_ASSIGN_UPIME = "assign_newzy_upime";

    /**
     * Chosen by uploadZyUpime when isAssignUpime is false; carries the raw body under zyUpime.
     */
    public static final String ACTION_UPLOAD_NEWZY_UPIME = "upload_newzy_upime";

    /**
     * Broadcast by submitHomeWork for any code except 2 and 7, with the raw body under
     * finish_editor.
     */
    public static final String ACTION_SUBMIT_SUCC = "zy_submit_succ";

    /**
     * Broadcast by submitHomeWork on a transport failure, with the exception message under
     * finish_editor.
     */
    public static final String ACTION_SUBMIT_FAIL = "zy_submit_fail";

    /**
     * Shared by checkHomeWork and revisionHomeWork; the pigai extra holds either the whole body or
     * the code as literal text.
     */
    public static final String ACTION_CHECK_SUCC = "zy_pigai_succ";

    /**
     * Used by publishAnswer on both paths; the answer extra holds the body on a response and the
     * exception message on a failure.
     */
    public static final String ACTION_PUBLISH_ANSWER_SUCC = "publish_answer_succ";

    /**
     * Broadcast by getFileInfo with the int extra status and the String extra fileId.
     */
    public static final String ACTION_FILE_INFO = "file get info";

    /**
     * Delivered by MyCallback for removeStudnet, carrying the parsed HttpResp under data.
     */
    public static final String ACTION_REMOVE_STUDENT = "remove student";

    /**
     * Sent by MyCallback when the removeStudnet request fails at transport level.
     */
    public static final String ACTION_REMOVE_STUDENT_FAIL = "remove student fail";

    /**
     * Delivered by MyCallback for resetStudentPwd with the parsed HttpResp under data.
     */
    public static final String ACTION_RESETPWD_STUDENT = "reset pwd student";

    /**
     * Transport-failure action for resetStudentPwd.
     */
    public static final String ACTION_RESETPWD_STUDENT_FAIL = "reset pwd student fail";

    /**
     * Delivered by MyCallback for setStudentBz with the parsed HttpResp under data.
     */
    public static final String ACTION_SET_STUDENT_BZ = "set student bz";

    /**
     * Transport-failure action for setStudentBz.
     */
    public static final String ACTION_SET_STUDENT_BZ_FAIL = "set student bz fail";

    /**
     * Sent by getRecord when the request fails; the error is logged first.
     */
    public static final String ACTION_GET_RECORD_ERROR = "get_record_error";

    /**
     * Broadcast by getStudentWeekReport with the raw body under weekPaper.
     */
    public static final String ACTION_GET_WEEKPAPER = "get_weekpaper";

    /**
     * Sent by getStudentWeekReport on a transport failure, with the exception message under
     * weekPaper.
     */
    public static final String ACTION_GET_WEEKPAPER_ERROR = "get_weekpaper_error";

    /**
     * Sent by getQaList right after ACTION_GET_QALIST, also without extras; receivers read the
     * shared QA lists.
     */
    public static final String ACTION_GET_QUSETION = "get_question";

    /**
     * Sent by getQaList after the shared lists are rewritten or cleared; it carries no data of its
     * own.
     */
    public static final String ACTION_GET_QALIST = "get_qa_list";

    /**
     * Sent by uploadMini, askQuestion, teacherReply and questionAgain when the upload answer has
     * code 0.
     */
    public static final String ACTION_QA_SUCCESS = "get_qa_success";

    /**
     * Sent by the same four upload methods on a transport failure or any non-zero code.
     */
    public static final String ACTION_QA_ERROR = "get_qa_error";

    /**
     * Sent by getQaList on a transport failure or a code other than 0, 2, 9 and 7.
     */
    public static final String ACTION_QA_LIST_ERROR = "deal_qa_error_stu_list";

    /**
     * Sent by getQaListSearch on a transport failure or a code other than 0, 2, 9 and 7.
     */
    public static final String ACTION_QA_LIST_ERROR_SEARCH = "deal_qa_error_stu_list_search";

    /**
     * Sent by getQaListSearch when code is 0 but the page holds no entities.
     */
    public static final String ACTION_QA_SEARCH_NULL = "qa_search_null";

    /**
     * Sent by getQaListSearch with the entity list itself under data.
     */
    public static final String ACTION_GET_QALIST_SEARCH = "get_qa_search_list";

    /**
     * Sent by getQADetail with the parsed QADetailResponse under data when resultCode is 0.
     */
    public static final String ACTION_GET_QADETAIL = "get_qa_detail";

    /**
     * Sent by getQADetail on a transport failure or a non-zero resultCode.
     */
    public static final String ACTION_QA_DETAIL_ERROR = "get_qa_detail_error";

    /**
     * Sent by uploadLog and uploadLiveClassLog after the server answers code 0 and the local logs
     * were cleared.
     */
    public static final String ACTION_UPLOAD_LOG_SUCC = "upload log succ";

    /**
     * Sent by uploadLog and uploadLiveClassLog on a transport failure or a non-zero code.
     */
    public static final String ACTION_UPLOAD_LOG_ERROR = "upload log error";

    /**
     * Sent by replyQuote and replyQuoteFile when the answer has code 0.
     */
    public static final String ACTION_QA_QUOTE_SUCCESS = "qa_quote_success";

    /**
     * Sent by replyQuote and replyQuoteFile on a transport failure or non-zero code.
     */
    public static final String ACTION_QA_QUOTE_ERROR = "qa_quote_error";

    public static final String ACTION_DETAIL = "detail";

    /**
     * Broadcast by getUserInfo with the raw body under get_user_info.
     */
    public static final String ACTION_GET_USERINFO = "get_user_info";

    /**
     * Transport-failure action for getUserInfo.
     */
    public static final String ACTION_GET_USERINFO_FAIL = "get_user_info_fail";

    /**
     * Broadcast by getTestAddr with the body mapped to TestAddr under data.
     */
    public static final String ACTION_GET_TESTADDR = "get test addr";

    /**
     * Transport-failure action for getTestAddr.
     */
    public static final String ACTION_GET_TESTADDR_FAIL = "get test addr fail";

    /**
     * Used by getMobile for both outcomes; mobileInfo holds the raw body or the exception message.
     */
    public static final String ACTION_GET_MOBILE = "get mobile";

    /**
     * Broadcast by getRecord with the raw body under data, whatever code it contains.
     */
    public static final String ACTION_GET_RECORD = "get record";

    /**
     * Broadcast by getQaFirst with only the first QAListEntity of the page under data.
     */
    public static final String ACTION_GET_FIRET_QASTATUS = "get_first_qa_status";

    /**
     * Broadcast by getVedioProgress with the obj array as JSON text under progress.
     */
    public static final String ACTION_GET_PROGRESS = "get_progress";

    /**
     * Sent by getVedioProgress on a transport failure or a code other than 0, 2, 9 and 7.
     */
    public static final String ACTION_GET_PROGRESS_FAIL = "get_progress_fail";

    public static final String ACTION_GET_LOCATIONPATH_FAIL = "get_locationpath_fail";

    public static final String ACTION_GET_SCORE = "get_score";

    public static final String ACTION_GET_SCORE_FAIL = "get_score_fail";

    /**
     * Broadcast by getMyOrder with the raw body under myOrderData.
     */
    public static final String ACTION_GET_MY_ORDER = "get_my_order";

    /**
     * Transport-failure action for getMyOrder.
     */
    public static final String ACTION_GET_MY_ORDER_FAIL = "get_my_order_fail";

    /**
     * Sent by deleteOrder when isDetailPage is false, with the raw body under deleteOrder.
     */
    public static final String ACTION_DELETE_ORDER = "delete_stu_order";

    /**
     * Transport-failure action for deleteOrder from the list page.
     */
    public static final String ACTION_DELETE_ORDER_FAIL = "delete_stu_order_fail";

    /**
     * Broadcast by getScheduleInfo with the raw body under scheduleData.
     */
    public static final String ACTION_GET_SCHEDULE = "get_stu_schedule";

    /**
     * Transport-failure action for getScheduleInfo.
     */
    public static final String ACTION_GET_SCHEDULE_FAIL = "get_stu_schedule_fail";

    /**
     * Sent by deleteOrder when isDetailPage is true, with the raw body under deleteOrder.
     */
    public static final String ACTION_DELETE_ORDER_DETAIL = "delete_stu_order_detail";

    /**
     * Transport-failure action for deleteOrder from the detail page.
     */
    public static final String ACTION_DELETE_ORDER_DETAIL_FAIL = "delete_stu_order_detail_fail";

    /**
     * Sent by cancleOrder when isDetailPage is false, with the raw body under cancleOrder.
     */
    public static final String ACTION_CANCLE_ORDER = "cancle_stu_order";

    /**
     * Transport-failure action for cancleOrder from the list page.
     */
    public static final String ACTION_CANCLE_ORDER_FAIL = "cancle_stu_order_fail";

    /**
     * Sent by cancleOrder when isDetailPage is true, with the raw body under cancleOrder.
     */
    public static final String ACTION_CANCLE_ORDER_DETAIL = "cancle_stu_order_detail";

    /**
     * Transport-failure action for cancleOrder from the detail page.
     */
    public static final String ACTION_CANCLE_ORDER_DETAIL_FAIL = "cancle_stu_order_detail_fail";

    /**
     * Broadcast by getMyCoupons with the raw body under get_mycoupons.
     */
    public static final String ACTION_GET_MYCOUPONS = "get_mycoupons";

    /**
     * Transport-failure action for getMyCoupons.
     */
    public static final String ACTION_GET_MYCOUPONS_FAIL = "get_mycoupons_fail";

    /**
     * Broadcast by getInBoxMessageIncByMaxId with the raw body under receivedMsg.
     */
    public static final String ACTION_GET_RECEIVE_MSG = "get_receive_msg";

    /**
     * Broadcast by getOutBoxMessageIncByMaxId with the raw body under sendMsg.
     */
    public static final String ACTION_GET_SEND_MSG = "get_send_msg";

    /**
     * Transport-failure action for getOutBoxMessageIncByMaxId.
     */
    public static final String ACTION_GET_SEND_MSG_FAIL = "get_send_msg_fail";

    /**
     * Sent by getInBoxMessageIncByMaxId on a transport failure and also when the body is not JSON.
     */
    public static final String ACTION_GET_RECEIVE_MSG_FAIL = "get_receive_msg_fail";

    /**
     * Broadcast by delInBoxMessage with the raw body under delMsg.
     */
    public static final String ACTION_DEL_MSG = "del_msg";

    /**
     * Transport-failure action for delInBoxMessage.
     */
    public static final String ACTION_DEL_MSG_FAIL = "del_msg_fail";

    /**
     * Broadcast by resetPwdByEmail with the raw body under resetResult.
     */
    public static final String ACTION_RESET_PWD_BY_EMAIL = "reset_pwd_by_email";

    /**
     * Transport-failure action for resetPwdByEmail.
     */
    public static final String ACTION_RESET_PWD_BY_EMAIL_FAIL = "reset_pwd_by_email_fail";

    /**
     * Sent by updataUserInfo for type 4 only, with the submitted grade text under modifyInfo.
     */
    public static final String ACTION_UPDATA_STU_GRADE = "updata_stu_grade";

    /**
     * Sent by updataUserInfo for type 4 on a transport failure or an unparsable body.
     */
    public static final String ACTION_UPDATA_STU_GRADE_FAIL = "updata_stu_grade_fail";

    /**
     * Sent by updataUserInfo for every type except 4, with modifyType and modifyInfo extras.
     */
    public static final String ACTION_UPDATA_USER_INFO = "updata_user_info";

    /**
     * Failure action of updataUserInfo for every type except 4.
     */
    public static final String ACTION_UPDATA_USER_INFO_FAIL = "updata_user_info_fail";

    /**
     * Broadcast by getBirContent with the raw body under get_bir_content.
     */
    public static final String ACTION_GET_BIR_CONTENT = "get_bir_content";

    /**
     * Transport-failure action for getBirContent.
     */
    public static final String ACTION_GET_BIR_CONTENT_FAIL = "get_bir_content_fail";

    /**
     * Broadcast by getLiveInfo with the raw body under get_liveinfo; that method has no failure
     * action.
     */
    public static final String ACTION_GET_LIVEINFO = "get_liveinfo";

    /**
     * Delivered by MyCallback for getGroupByCode with the parsed HttpResp under data.
     */
    public static final String ACTION_GET_GROUP_BY_CODE = "get group by code";

    /**
     * Transport-failure action for getGroupByCode.
     */
    public static final String ACTION_GET_GROUP_BY_CODE_FAIL = "get group by code fail";

    /**
     * Delivered by MyCallback for joinGroup with the parsed HttpResp under data.
     */
    public static final String ACTION_JOIN_GROUP = "join group";

    /**
     * Transport-failure action for joinGroup.
     */
    public static final String ACTION_JOIN_GROUP_FAIL = "join group fail";

    /**
     * Delivered by MyCallback for addGroup with the parsed HttpResp under data.
     */
    public static final String ACTION_GROUP_ADD = "group add";

    /**
     * Shared by all three updateGroup overloads, so receivers cannot tell which fields were sent.
     */
    public static final String ACTION_GROUP_UPDATE = "group update";

    /**
     * Transport-failure action shared by the updateGroup overloads.
     */
    public static final String ACTION_GROUP_UPDATE_FAIL = "group update fail";

    /**
     * Transport-failure action for addGroup.
     */
    public static final String ACTION_GROUP_ADD_FAIL = "group add fail";

    /**
     * Delivered by MyCallback for delGroup with the parsed HttpResp under data.
     */
    public static final String ACTION_GROUP_DEL = "group del";

    /**
     * Transport-failure action for delGroup.
     */
    public static final String ACTION_GROUP_DEL_FAIL = "group del fail";

    /**
     * Delivered by MyCallback for getGroupCode with the parsed HttpResp under data.
     */
    public static final String ACTION_GROUP_CODE = "group code";

    /**
     * Sent by the broadcasting form of isStudentInGroup with a boolean data extra.
     */
    public static final String ACTION_GROUP_IS_STUDENT_IN = "group is student in";

    /**
     * Transport-failure action for getGroupCode.
     */
    public static final String ACTION_GROUP_CODE_FAIL = "group code fail";

    /**
     * Broadcast by getUpdateNums with the raw body under updateNums.
     */
    public static final String ACTION_GET_UPDATENUMS = "get_updatenums";

    /**
     * Sent by the two-argument getGroupStudent with the parsed HttpResp under data.
     */
    public static final String ACTION_GROUP_GET_STUDENT = "group get student";

    /**
     * Transport-failure action for the two-argument getGroupStudent.
     */
    public static final String ACTION_GROUP_GET_STUDENT_FAIL = "group get student fail";

    /**
     * Sent by hasCollectionDetail with the obj array as JSON text under detail.
     */
    public static final String GET_MY_COLLECTION_DETAIL_SUCCESS = "get_my_collection_detail_success";

    /**
     * Sent by hasCollectionDetail2 with detail and the caller's label.
     */
    public static final String SC_GET_MY_COLLECTION_DETAIL_SUCCESS = "sc_get_my_collection_detail_success";

    /**
     * Sent by hasCollectionDetail on a transport failure or non-zero code.
     */
    public static final String GET_MY_COLLECTION_DETAIL_FAILED = "get_my_collection_detail_failed";

    /**
     * Sent by hasCollectionDetail2 on a transport failure or non-zero code.
     */
    public static final String SC_GET_MY_COLLECTION_DETAIL_FAILED = "sc_get_my_collection_detail_failed";

    /**
     * Sent by getMyCollection with the raw body under data for any HTTP answer.
     */
    public static final String  GET_MY_COLLECTION_SUCCESS22 = "get_my_collection_success22";

    /**
     * Sent by getMyCollection2 with the raw body under data for any HTTP answer.
     */
    public static final String  SC_GET_MY_COLLECTION_SUCCESS22 = "sc_get_my_collection_success22";

    /**
     * Transport-failure action for getMyCollection.
     */
    public static final String  GET_MY_COLLECTION_FAILED = "get_my_collection_failed";

    /**
     * Transport-failure action for getMyCollection2.
     */
    public static final String  SC_GET_MY_COLLECTION_FAILED = "sc_get_my_collection_failed";

    /**
     * Sent by cancelCollection on a transport failure or a non-zero code.
     */
    public static final String CANCEL_COLLECTION_FAILED = "cancel_collection_failed";

    /**
     * Sent by cancelCollection2 on a transport failure or a non-zero code.
     */
    public static final String SC_CANCEL_COLLECTION_FAILED = "sc_cancel_collection_failed";

    /**
     * Sent by cancelCollection on code 0, echoing the removed id under favId.
     */
    public static final String CANCEL_COLLECTION_SUCCESS = "cancel_collection_success";

    /**
     * Sent by cancelCollection2 on code 0, echoing the removed id under favId.
     */
    public static final String SC_CANCEL_COLLECTION_SUCCESS = "sc_cancel_collection_success";

    /**
     * Sent by collection on a transport failure or non-zero code.
     */
    public static final String COLLECTION_FAILED = "collection_failed";

    /**
     * Sent by collection on code 0 with the new favourite's id under collectionId.
     */
    public static final String COLLECTION_SUCCESS = "collection_success";

    /**
     * Sent by hasCollection on a transport failure or non-zero code.
     */
    public static final String OBTAIN_COLLECTION_FAILED = "obtain_collection_failed";

    /**
     * Sent by hasCollection with the obj array as JSON text under hasCollection.
     */
    public static final String OBTAIN_COLLECTION_SUCCESS = "obtain_collection_success";

    /**
     * Sent by getRecentBrowse with the raw body under data for any HTTP answer.
     */
    public static final String RECENT_BROWSE_SUCCESS = "recent_browse_success";

    /**
     * Sent by getRecentBrowse2 with the raw body under data for any HTTP answer.
     */
    public static final String SC_RECENT_BROWSE_SUCCESS = "sc_recent_browse_success";

    /**
     * Transport-failure action for getRecentBrowse.
     */
    public static final String RECENT_BROWSE_FAILED = "recent_browse_failed";

    /**
     * Transport-failure action for getRecentBrowse2.
     */
    public static final String SC_RECENT_BROWSE_FAILED = "sc_recent_browse_failed";

    /**
     * Used by sendMessage for success and for transport failure alike; only success adds the
     * send_msg extra.
     */
    public static final String  ACTION_SEND_MSG = "send_msg";

    public static final String  ACTION_SEND_MSG_FAIL = "send_msg_fail";


    /**
     * Sent by sendRefelect with the raw body under data for any HTTP answer.
     */
    public static final String  REFLECT_SUCCESS = "reflect_success";

    /**
     * Transport-failure action for sendRefelect.
     */
    public static final String  REFLECT_FAIL = "reflect_fail";

    /**
     * Carries a JSON text under sendSuccess; sent by saveVideoFile and saveAli with their answers,
     * and by sendVideoToPolyv and getAliYunMessage on failure with code -9.
     */
    public static final String SEND_VIDEO_SUCCESS = "send_video_success";
    //这个是阿里的 第一步 获取 ali 的token 相关信息
    public static final String GET_ALI_SUCCESS = "get_ali_success";

    /**
     * Sent by getPolyvSign with the token and sign extras when the answer has code 0.
     */
    public static final String GET_TOKEN_SUCCESS = "get_token_success";

    public static final String GET_TOKEN_FAIL = "get_token_fail";

    /**
     * Sent on transport failure by checkHomeWork, revisionHomeWork and the video steps
     * sendVideoToPolyv, getPolyvSign, getAliYunMessage and saveAli.
     */
    public static final String SEND_HOMEWORK_FAIL = "send_homework_fail";

    /**
     * Sent by hideQa with the raw body under hideQa.
     */
    public static final String HIDE_QA = "hide_qa";

    /**
     * Transport-failure action for hideQa.
     */
    public static final String HIDE_QA_FAIL = "hide_qa_fail";

    /**
     * Same value as the literal 2 that many handlers test before calling dealError.
     */
    public static final int TOKEN_ERROR = 2;

    /**
     * Same value as the literal 9 that many handlers test before calling dealError.
     */
    public static final int OLD_INTERFACE = 9;

    /**
     * Same value as the literal 7 that dealError answers with a toast.
     */
    public static final int TOKEN_SEVEN = 7;

    static final int TEACHER_REPLIED = 1;

    /**
     * Sent by ai_pigai with obj.result under data when both code and errorCode are 0.
     */
    public static final String AI_PIGAI_GET_SUCCESS = "ai_pigai_get_success";
    /**
     * Sent by ai_pigai on transport failure, a non-zero code or a non-zero errorCode.
     */
    public static final String AI_PIGAI_GET_FAIL = "ai_pigai_get_fail";

    public static final String SEND_IP_OK = "send_ip_ok";

    public static final String SEND_IP_FAIL = "send_ip_fail";

    /**
     * Sent by getEvaluate with the raw body under data for any HTTP answer.
     */
    public static final String GET_EVALUATE_SUCCESS = "get_evaluate_success";

    /**
     * Transport-failure action for getEvaluate.
     */
    public static final String GET_EVALUATE_FAIL = "get_evaluate_fail";

    public static final String GET_RULE_SUCCESS = "get_rule_success";

    public static final String GET_RULE_FAIL = "get_rule_fail";

    /**
     * Sent by punch_clock_request with the raw body under punch_clock_request when the code is 0.
     */
    public static final String PUNCH_CLOCK_REQUEST_SUCCESS = "punch_clock_request_success";

    /**
     * Sent by punch_clock_request with the exception message on failure, or the raw body for a
     * non-zero code.
     */
    public static final String PUNCH_CLOCK_REQUEST_FAIL = "punch_clock_request_fail";
    /**
     * Sent by punchClockUploadUpime with the raw body under punch_clock_data when the code is 0.
     */
    public static final String PUNCH_CLOCK_UPIME = "punch_clock_upime";

    public static final String SELECT_TIME_HISTORYLESSON = "select_time_historylesson";

    /**
     * Broadcast by getMyCouponNews with the raw body under get_mycoupon_news.
     */
    public static final String ACTION_GET_MYCOUPON_NEWS = "get_mycoupon_news";

    /**
     * Transport-failure action for getMyCouponNews.
     */
    public static final String ACTION_GET_MYCOUPON_NEWS_FAIL = "get_mycoupon_news_fail";

    public static final String TIME_DIFFERENT = "time_different";

    /**
     * Content type of every JSON post built through getRequsetBody, getRandomCode and the
     * account-check steps.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Lazily created by getService; every caller shares this one instance and its client.
     */
    static DataService service;

    /**
     * Set by init and used for every broadcast and toast from the callbacks, so it must be set
     * before any answer arrives.
     */
    Context mContext;

    Logger logger = Logger.getLogger(DataService.class);

    private ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();

    /**
     * Built once in the constructor and shared by nearly every request here, so they share
     * cookies, connections and interceptors.
     */
    OkHttpClient httpClient;

    Gson gson = new Gson();

    /**
     * Last QA page from getQaList after adjacent duplicates are removed; receivers read it after
     * ACTION_GET_QALIST.
     */
    public ArrayList<QAListEntity> dataNew = new ArrayList<>();

    /**
     * Entries of dataNew whose thread status has bit 0 clear.
     */
    public ArrayList<QAListEntity> dataNewQ = new ArrayList<>();

    /**
     * Entries of dataNew whose thread status has bit 0 set.
     */
    public ArrayList<QAListEntity> dataNewA = new ArrayList<>();

    HashMap<Integer, Object> dataD = new HashMap<>();

    HashMap<Integer, Object> dataNewD = new HashMap<>();

    /**
     * Cache of getgroupstudent answers keyed by group id; filled by getGroupStudent and
     * isStudentInGroup, and emptied by clear() or per group by removeStudnet.
     */
    HashMap<Integer, HttpResp> groupMap = new HashMap<>();

    /**
     * Gives other code the configured client, so extra calls share this cookie jar, pool and
     * interceptor chain.
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the constructor
     * reads the application context from AppLike, so AppLike must be ready first.
     */
    public static DataService getService()
    {
        if (service == null) {
            service = new DataService();
        }
        return service;
    }

    /**
     * Clears dataD and every cached member list, so the next isStudentInGroup for any group
     * fetches again; the QA lists are left untouched.
     */
    public void clear()
    {
        dataD.clear();
        groupMap.clear();
    }

    /**
     * Builds the shared client once: a trust manager that defers to the platform default,
     * 600-second timeouts, a persistent cookie jar, and three interceptors run in the order added.
     */
    private DataService() {
        // Fetched first because the anonymous manager below captures it; if the platform offers no
        // X509 manager, getSystemTrustManager throws IllegalStateException and construction fails.
        final X509TrustManager systemTrustManager = getSystemTrustManager();
        // Forwards each check and the issuer list unchanged, so a certificate passes exactly when
        // the platform's default store accepts it.
        X509TrustManager xtm = new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {//返回受信任的X509证书数组。
                return systemTrustManager.getAcceptedIssuers();
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {//该方法检查服务器的证书，若不信任该证书则抛出异常
                systemTrustManager.checkServerTrusted(x509Certificates, s);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {//该方法检查客户端的证书，若不信任该证书则抛出异常
                systemTrustManager.checkClientTrusted(x509Certificates, s);
            }
        };

        // Added last in the chain; with level NONE it passes calls through without logging headers
        // or bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Keeps at most 5 idle connections, each closed after 30 seconds unused.
        ConnectionPool pool = new ConnectionPool(5, 30, TimeUnit.SECONDS);

        // AuthInterceptor runs first, then TestInterceptor times everything after it, then the
        // logging interceptor; the socket factory and xtm are passed as a pair so OkHttp checks
        // certificates with the same manager the factory uses.
        httpClient = new OkHttpClient.Builder().readTimeout(600, TimeUnit.SECONDS) //设置读取超时时间
                .writeTimeout(600, TimeUnit.SECONDS) //设置写的超时时间
                .connectTimeout(600, TimeUnit.SECONDS) //设置连接超时时间
                .cookieJar(new CookieJarImpl(new PersistentCookieStore(AppLike.getAppLike().getApplicationContext())))
                .connectionPool(pool)
                .sslSocketFactory(new SSL(xtm), xtm)
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(new TestInterceptor())
                .addInterceptor(interceptor)
                .build();

        // At most 15 calls run at once across the client; further enqueued calls wait in the
        // dispatcher's queue.
        httpClient.dispatcher().setMaxRequests(15);
    }

    // 系统默认的证书校验
    private static X509TrustManager getSystemTrustManager() {
        // A null KeyStore makes the factory use the platform's installed CA certificates; the
        // first X509TrustManager it offers is returned.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked so callers, including the constructor, need not declare the
            // checked exception.
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returns no X509TrustManager at all.
        throw new IllegalStateException("No system X509TrustManager");
    }


    /**
     * Times each call and writes one debug line with the start time, the final URL and the elapsed
     * milliseconds.
     */
    private class TestInterceptor implements Interceptor
    {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.currentTimeMillis();
            // Proceeds down the rest of the chain, so the time covers the logging interceptor and
            // the network exchange but not AuthInterceptor, which ran before this one.
            Response response = chain.proceed(request);
            long t2 = System.currentTimeMillis();

            // A new formatter per call because SimpleDateFormat is not thread-safe and calls run
            // on several OkHttp threads.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = df.format(new Date(t1));

            long t = t2-t1;

            // Uses the response's request, which reflects any redirect, rather than the original
            // request; a 250 ms call logs its start time, the URL and 250, separated by four
            // spaces.
            String logStr = starttime+"    "+response.request().url()+"    "+t;

            logger.debug(logStr);
            return response;
        }
    }

    /**
     * Default callback for the group endpoints: broadcasts actionFail on a transport failure,
     * otherwise parses the body as HttpResp and broadcasts action with it under data.
     */
    class MyCallback implements Callback
    {
        String action;
        String actionFail;
        /**
         * Target type for Gson; the constructor always sets HttpResp.class, so the cast in
         * onResponse holds.
         */
        Class c;

        MyCallback(String action, String actionFail)
        {
            this.action = action;
            this.actionFail = actionFail;
            c = HttpResp.class;
        }

        /**
         * Called only for I/O problems such as timeouts or no connection; HTTP error statuses
         * still reach onResponse.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            mContext.sendBroadcast(new Intent(actionFail));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // a second time.
            String resJson = response.body().string();

            logger.debug(resJson);

            HttpResp resp = null;
            if (gson != null && c != null) {
                resp = (HttpResp) gson.fromJson(resJson, c);
            }

            // If Gson throws on malformed JSON, the exception leaves onResponse before this line
            // and no broadcast is sent.
            mContext.sendBroadcast(new Intent(action).putExtra("data", resp));
        }
    }

    /**
     * Stores the Context used by every callback; call it before sending requests so no answer
     * finds mContext null.
     */
    public void init(Context context)
    {
        this.mContext = context;
    }

    /**
     * The token travels inside the JSON body and the header argument is empty, so getRequsetBody
     * adds no access-token header; MyCallback reports the parsed HttpResp.
     */
    public void resetStudentPwd(String token, int studentId)
    {
        JSONObject object = new JSONObject();
        // With literal keys and int or String values, these puts do not throw, so the empty catch
        // does not hide a missing field here.
        try {
            object.put("token", token);
            object.put("studentId", studentId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/resetstudentpwd", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_RESETPWD_STUDENT, ACTION_RESETPWD_STUDENT_FAIL);
        call.enqueue(cb);
    }

    /**
     * Looks up by login name without a token; both outcomes use ACTION_GET_MOBILE, so a receiver
     * must inspect mobileInfo to tell an error message from a body.
     */
    public void getMobile(String loginName)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("loginName", loginName);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/nc/getMobile", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_GET_MOBILE).putExtra("mobileInfo", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is forwarded unparsed, and any HTTP status, error or not, takes this
                // path.
                String resJson = response.body().string();

                Intent intent = new Intent(ACTION_GET_MOBILE);
                intent.putExtra("mobileInfo", resJson);

                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }

    /**
     * Posts the external user id with the token in the body and broadcasts the answer mapped to
     * TestAddr.
     */
    public void getTestAddr(String token, int externalUserId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("externalUserId", externalUserId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/external/g10/testAddr", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_GET_TESTADDR_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resJson = response.body().string();


                // Malformed JSON makes fromJson throw, which ends the callback before any
                // broadcast.
                TestAddr addr = null;
                if (gson != null) {
                    addr = gson.fromJson(resJson, TestAddr.class);
                }

                Intent intent = new Intent(ACTION_GET_TESTADDR);
                intent.putExtra("data", addr);

                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }

    public void removeStudnet(String token, int groupId, int studentId)
    {
        // Drops the cached member list first, so the next isStudentInGroup for this group fetches
        // again instead of reading a list that still holds the student.
        groupMap.remove(groupId);

        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);
            object.put("studentId", studentId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/removestudent", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_REMOVE_STUDENT, ACTION_REMOVE_STUDENT_FAIL);
        call.enqueue(cb);
    }

    /**
     * Deletes a group; any cached member list for it stays in groupMap until clear() or a new
     * fetch replaces it.
     */
    public void delGroup(String token, int groupId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/delgroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_DEL, ACTION_GROUP_DEL_FAIL);
        call.enqueue(cb);
    }

    /**
     * Sets a student's bz text; org.json removes a key put with null, so a null bz is left out of
     * the body instead of being sent as null.
     */
    public void setStudentBz(String token, int studentId, String bz)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("studentId", studentId);
            object.put("bz", bz);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/updatestudentbz", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_SET_STUDENT_BZ, ACTION_SET_STUDENT_BZ_FAIL);
        call.enqueue(cb);
    }

    /**
     * Runs both lookups with blocking calls on a new plain thread, so callbcak is called on that
     * thread and any UI work in it must be posted to the main looper.
     */
    public void isStudentInGroupWhenGroupIsValid(final String token,final int sId, final int groupId, final StudentInGroupWhenGroupIsValidCallback callbcak)
    {
        new Thread()
        {
            @Override
            public void run() {
                try
                {
                    Response r1 = getGroupInfoByGroupId(token, groupId);
                    // Becomes true when any returned entry's active end is at or after now; an end
                    // of now plus 1 ms counts, now minus 1 ms does not.
                    Boolean teacherGroupActive = false;
                    if (r1.isSuccessful())
                    {
                        String json = r1.body().string();
                        JSONObject object = new JSONObject(json);
                        // getInt throws when code is missing, which jumps to the catch and reports
                        // (false, false).
                        int code = object.getInt("code");
                        if (code == 0)
                        {
                            JSONArray array = object.getJSONArray("obj");
                            for (int i=0;i<array.length();i++)
                            {
                                JSONObject o = array.getJSONObject(i);
                                TeacherGroupEntity teacherGroupEntity = gson.fromJson(o.toString(), TeacherGroupEntity.class);
                                // Each entry is compared with a fresh clock reading, and a later
                                // expired entry cannot reset the flag once one entry was active.
                                long now = System.currentTimeMillis();
                                if (teacherGroupEntity.getActiveEndMs() >= now)
                                {
                                    teacherGroupActive = true;
                                }
                            }

                        }
                    }

                    Boolean studentInGroup = false;
                    // Members are fetched only for an active group, so an inactive group reports
                    // (false, false) after a single request.
                    if (teacherGroupActive)
                    {
                        Response r2 = getStudentsByGroupId(token, groupId);
                        if (r2.isSuccessful())
                        {
                            String json = r2.body().string();
                            HttpResp resp = gson.fromJson(json, HttpResp.class);
                            // If Gson leaves the student list null, size() throws and the catch
                            // reports (false, false).
                            for (int i=0;i<resp.getStudents().size();i++)
                            {
                                int studentId = resp.getStudents().get(i).getId();
                                if (studentId == sId)
                                {
                                    studentInGroup = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Exactly one callback call happens per run: here on success, or in the catch
                    // below.
                    callbcak.inGroupOrGroupExits(studentInGroup, teacherGroupActive);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure, including a network exception from execute, is reported as
                    // neither in the group nor active.
                    callbcak.inGroupOrGroupExits(false, false);
                }
            }
        }.start();


    }

    /**
     * Blocking request that must run off the main thread; the caller owns the returned Response
     * and must read or close its body to free the connection.
     */
    public Response getStudentsByGroupId(String token, int groupId) throws Exception {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("groupId", groupId);

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/getgroupstudent", "");
        Call call = httpClient.newCall(r);
        return call.execute();
    }

    /**
     * Blocking like getStudentsByGroupId; the single id is wrapped in an ids array, so obj in the
     * answer is an array of group entries.
     */
    public Response getGroupInfoByGroupId(String token, int groupId) throws Exception {
        JSONObject object = new JSONObject();
        object.put("token", token);
        JSONArray array = new JSONArray();
        array.put(groupId);
        object.put("ids", array);
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/group/groupInfo", "");
        Call call = httpClient.newCall(r);
        return call.execute();
    }

    /**
     * Answers from groupMap on the caller's thread when the group is cached; otherwise fetches,
     * caches and answers on an OkHttp thread. A transport failure goes to MyCallback's onFailure,
     * so callbcak is not called then.
     */
    public void isStudentInGroup(final String token,final int sId, final int groupId, final DataCallback callbcak)
    {
        if (groupMap.get(groupId) == null) {
            getGroupStudent(token, groupId, new MyCallback("",""){
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resJson = response.body().string();
                    HttpResp resp = gson.fromJson(resJson, HttpResp.class);
                    // Caches the answer even when its code signals an error, so later calls reuse
                    // it until clear(), removeStudnet or a new fetch replaces it.
                    groupMap.put(groupId, resp);
                    boolean isStudentInGroup = isStudentInGroup(sId, groupMap.get(groupId));
                    if (callbcak != null)
                    {
                        callbcak.isStudentInGroup(isStudentInGroup);
                    }
                }
            });
        }
        else
        {
            boolean isStudentInGroup = isStudentInGroup(sId, groupMap.get(groupId));
            if (callbcak != null)
            {
                callbcak.isStudentInGroup(isStudentInGroup);
            }
        }
    }

    /**
     * Same cache-then-fetch lookup as the callback form, but the result goes out as
     * ACTION_GROUP_IS_STUDENT_IN with a boolean data extra.
     */
    public void isStudentInGroup(final String token,final int sId, final int groupId)
    {
        if (groupMap.get(groupId) == null) {
            getGroupStudent(token, groupId, new MyCallback("",""){
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resJson = response.body().string();
                    HttpResp resp = gson.fromJson(resJson, HttpResp.class);
                    groupMap.put(groupId, resp);
                    boolean isStudentInGroup = isStudentInGroup(sId, groupMap.get(groupId));

                    mContext.sendBroadcast(new Intent(ACTION_GROUP_IS_STUDENT_IN).putExtra("data", isStudentInGroup));
                }
            });
        }
        else
        {
            boolean isStudentInGroup = isStudentInGroup(sId, groupMap.get(groupId));

            mContext.sendBroadcast(new Intent(ACTION_GROUP_IS_STUDENT_IN).putExtra("data", isStudentInGroup));
        }
    }

    /**
     * Linear scan of the member list; a null response or null list throws inside the try and
     * yields false, the same as not found.
     */
    private boolean isStudentInGroup(int sId, HttpResp resp)
    {
        try
        {
            List<Student> students = resp.getStudents();
            for (int i=0;i<students.size();i++)
            {
                if (students.get(i).getId() == sId)
                {
                    return true;
                }
            }
        }catch (Exception ex)
        {

        }
        return false;
    }

    /**
     * Shared fetch for isStudentInGroup and the broadcasting overload; the MyCallback passed in
     * decides whether the answer is cached, broadcast or both.
     */
    public void getGroupStudent(String token, int groupId, MyCallback cb)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/getgroupstudent", "");
        Call call = httpClient.newCall(r);
        call.enqueue(cb);
    }

    /**
     * Fetches members, broadcasts the parsed HttpResp, then caches it in groupMap.
     */
    public void getGroupStudent(String token, int groupId)
    {
        getGroupStudent(token, groupId, new MyCallback(ACTION_GROUP_GET_STUDENT, ACTION_GROUP_GET_STUDENT_FAIL){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();

                logger.debug(resJson);

                HttpResp resp = gson.fromJson(resJson, HttpResp.class);

                mContext.sendBroadcast(new Intent(action).putExtra("data", resp));

                // Caching here lets later isStudentInGroup calls for this group answer without a
                // request.
                groupMap.put(groupId, resp);
            }
        });
    }


    /**
     * Three overloads post to the same updategroup endpoint with different fields; this one
     * changes the per-day and total question limits. All report through the ACTION_GROUP_UPDATE
     * pair.
     */
    public void updateGroup(String token, int groupId, int questionPerDay, int questionTotal)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);
            object.put("questionPerDay", questionPerDay);
            object.put("questionTotal", questionTotal);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/updategroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_UPDATE, ACTION_GROUP_UPDATE_FAIL);
        call.enqueue(cb);
    }
    /**
     * Renames a group and changes its remarks.
     */
    public void updateGroup(String token, int groupId, String groupName, String groupRemarks)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);
            object.put("groupName", groupName);
            object.put("groupRemarks", groupRemarks);
            // isCheckRepeat is sent as 1 here and by addGroup, but not by the other two
            // updateGroup overloads.
            object.put("isCheckRepeat", 1);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/updategroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_UPDATE, ACTION_GROUP_UPDATE_FAIL);
        call.enqueue(cb);
    }

    /**
     * Changes only the end date; an empty or null activeEnd leaves the key out rather than sending
     * 0.
     */
    public void updateGroup(String token, int groupId, String activeEnd)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);

            if (!TextUtils.isEmpty(activeEnd)) {
                // If the conversion throws, the catch swallows it and the request still goes out
                // with only token and groupId.
                object.put("activeEnd", DateUtil.date2TimeStamp(activeEnd));
            }

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/updategroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_UPDATE, ACTION_GROUP_UPDATE_FAIL);
        call.enqueue(cb);
    }
    /**
     * Looks up a group by its code and reports the parsed HttpResp through MyCallback.
     */
    public void getGroupByCode(String token, String groupCode)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupCode", groupCode);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/getgroupbycode", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GET_GROUP_BY_CODE, ACTION_GET_GROUP_BY_CODE_FAIL);
        call.enqueue(cb);
    }

    /**
     * Creates a group; empty begin or end dates are sent as 0, unlike the activeEnd overload of
     * updateGroup, which omits the key.
     */
    public void addGroup(String token, String groupName, String groupRemarks, String activeBegin, String activeEnd, int questionPerDay, int questionTotal)
    {
        JSONObject object = new JSONObject();
        try {
            long activeBeginMs = 0;
            // An empty activeBegin leaves activeBeginMs at 0, so the body carries activeBegin 0.
            if (!TextUtils.isEmpty(activeBegin)) {
                activeBeginMs = DateUtil.date2TimeStamp(activeBegin);
            }

            long activeEndMs = 0;
            if (!TextUtils.isEmpty(activeEnd)) {
                activeEndMs = DateUtil.date2TimeStamp(activeEnd);
            }

            object.put("token", token);
            object.put("groupName", groupName);
            object.put("groupRemarks", groupRemarks);
            object.put("activeBegin", activeBeginMs);
            object.put("activeEnd", activeEndMs);
            object.put("isCheckRepeat", 1);
            object.put("questionPerDay", questionPerDay);
            object.put("questionTotal", questionTotal);

        }catch (Exception ex)
        {
            // A failed date conversion stops the puts partway, so later keys such as token,
            // isCheckRepeat and the quotas are missing from the body that is still sent.
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/creategroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_ADD, ACTION_GROUP_ADD_FAIL);
        call.enqueue(cb);
    }

    /**
     * Joins the group identified by groupCode and reports the parsed HttpResp through MyCallback.
     */
    public void joinGroup(String token, String groupCode)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupCode", groupCode);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/joingroup", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_JOIN_GROUP, ACTION_JOIN_GROUP_FAIL);
        call.enqueue(cb);
    }

    /**
     * Broadcasts a file's status with its id; a transport failure is ignored without any
     * broadcast. The token goes both in the body and in the access-token header.
     */
    public void getFileInfo(String token, String fileId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("fileId", fileId);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/file/getfileinfo", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                int status = -1;
                try {
                    JSONObject obj = new JSONObject(resJson);

                    // optInt gives -1 when obj has no numeric status; a missing obj makes
                    // getJSONObject throw, and the catch then drops the answer silently.
                    status = obj.getJSONObject("obj").optInt("status",-1);

                    Intent intent = new Intent(ACTION_FILE_INFO);
                    intent.putExtra("status", status);
                    // The requested id is echoed so receivers waiting on several files can match
                    // each status to its file.
                    intent.putExtra("fileId", fileId);

                    mContext.sendBroadcast(intent);
                }catch (Exception ex)
                {
                    ex.toString();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Fetches a group's join code and reports the parsed HttpResp through MyCallback.
     */
    public void getGroupCode(String token, int groupId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("groupId", groupId);

        }catch (Exception ex)
        {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/getgroupcode", "");
        Call call = httpClient.newCall(r);
        Callback cb = new MyCallback(ACTION_GROUP_CODE, ACTION_GROUP_CODE_FAIL);
        call.enqueue(cb);
    }

    /**
     * Posts paging and a date range and broadcasts the raw body under data; error codes in the
     * body are not checked here.
     */
    public void getRecord(String token, int pageSize, int pageStart, long dateFrom, long dateTo)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageSize", pageSize);
            object.put("pageStart", pageStart);
            object.put("dateFrom", dateFrom);
            object.put("dateTo", dateTo);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/record/getRecord", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                logger.error(e);

                mContext.sendBroadcast(new Intent(ACTION_GET_RECORD_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resJson = response.body().string();

                logger.debug(resJson);

                mContext.sendBroadcast(new Intent(ACTION_GET_RECORD).putExtra("data", resJson));
            }
        };
        call.enqueue(cb);
    }

    /**
     * Posts wId as id with the live class id and broadcasts the raw body; the body is also written
     * to the Android log.
     */
    public void getEvaluate(String token, String wId, int liveClassId) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("id", wId);
            object.put("liveClassId", liveClassId);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/evaluate/getList", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e);
                mContext.sendBroadcast(new Intent(GET_EVALUATE_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Log.e("xxxx",resJson);
                logger.debug(resJson);
                Intent size = new Intent(GET_EVALUATE_SUCCESS);
                size.putExtra("data",resJson);

                mContext.sendBroadcast(size);
            }
        };
        call.enqueue(cb);
    }


    /**
     * Copies entities, removes entries whose thread id equals the one just before them, then
     * splits the rest by status bit 0. Only adjacent duplicates are removed: ids 1,1,2,1 become
     * 1,2,1. Answers run on OkHttp's threads, and two lists asked for at once may arrive together,
     * so the lists are rewritten by one answer at a time.
     */
    private synchronized void setDataNew(List<QAListEntity> entities)
    {
        dataNew.clear();
        dataNew.addAll(entities);

        if (dataNew.size() >= 2)
        {
            // Starts from the first entry's id; each later entry is compared only with the last
            // one kept.
            int id = dataNew.get(0).getThread().getId();
            for (int i=1;i<dataNew.size();i++)
            {
                int curId = dataNew.get(i).getThread().getId();
                if (id == curId)
                {
                    // i-- keeps the index on the element that slid into slot i, so runs longer
                    // than two collapse fully, e.g. ids 5,5,5 become 5.
                    dataNew.remove(i);
                    i--;
                }
                else
                {
                    id = curId;
                }
            }
        }

        dataNewQ.clear();
        dataNewA.clear();
        for (int i=0;i<dataNew.size();i++)
        {
            QAListEntity qaListEntity = dataNew.get(i);
            // Bit 0 of the status picks the list: status 3 (binary 11) goes to dataNewA, status 2
            // (binary 10) to dataNewQ.
            if ((qaListEntity.getThread().getStatus() & 0x01) == 1)
            {
                dataNewA.add(qaListEntity);
            }
            else
            {
                dataNewQ.add(qaListEntity);
            }
        }
    }

    /**
     * Shorthand for the four-argument form with flag -1.
     */
    public void getQaList(String token, int start, int len)
    {
        getQaList(token, start, len, -1);
    }
    /**
     * Fetches a page of QA threads filtered by flag, rewrites the shared lists, then broadcasts
     * ACTION_GET_QALIST and ACTION_GET_QUSETION without extras; receivers read dataNew, dataNewQ
     * and dataNewA directly.
     */
    public void getQaList(String token, int start, int len, int flag)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("start", start);
            object.put("len", len);
            // flag is sent under the key status.
            object.put("status", flag);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/qa/getQAthreadForM", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                String resJson = response.body().string();


                // QAListResponse parses the body itself; its code and entity list drive the
                // branches below.
                QAListResponse qaListResponse = new QAListResponse(resJson);
                if (qaListResponse.code == 0) {
                    if (qaListResponse.qaListEntityList.size() > 0) {
                        // The lists are rewritten before the broadcasts, so receivers find this
                        // page unless a later answer has already replaced it.
                        setDataNew(qaListResponse.qaListEntityList);
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST));
                        mContext.sendBroadcast(new Intent(ACTION_GET_QUSETION));
                    }else
                    {
                        // Locks the same monitor as the synchronized setDataNew, so this clear
                        // cannot interleave with a concurrent rewrite.
                        synchronized (DataService.this) {
                            dataNew.clear();
                            dataNewQ.clear();
                        }
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST));
                        mContext.sendBroadcast(new Intent(ACTION_GET_QUSETION));
                    }
                } else {
                    // These three codes go to dealError instead of ACTION_QA_LIST_ERROR; for
                    // example code 9 never produces the list error action.
                    if (qaListResponse.code == 2 || qaListResponse.code == 9
                            || qaListResponse.code == 7)
                    {
                        dealError(qaListResponse.code);
                    }
                    else
                    mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR));
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Searches threads by name; results travel inside the Intent rather than the shared lists, so
     * a search leaves dataNew untouched.
     */
    public void getQaListSearch(String token, String subject, int start, int len)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("name", subject);
            object.put("start", start);
            object.put("len", len);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/qa/getQAthreadForM", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR_SEARCH));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                String resJson = response.body().string();

                QAListResponse qaListResponse = new QAListResponse(resJson);
                if (qaListResponse.code == 0) {
                    if (qaListResponse.qaListEntityList.size() > 0) {
                        // The cast requires the list built by QAListResponse to be Serializable,
                        // and its entities must be too for the Intent to carry them.
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST_SEARCH).putExtra("data", (Serializable) qaListResponse.qaListEntityList));
                    }else
                    {
                        // An empty result is reported by its own action, separate from errors.
                        mContext.sendBroadcast(new Intent(ACTION_QA_SEARCH_NULL));
                    }
                } else {
                    if (qaListResponse.code == 2 || qaListResponse.code == 9
                            || qaListResponse.code == 7)
                    {
                        dealError(qaListResponse.code);
                    }
                    else
                    mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR_SEARCH));
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Same endpoint as getQaList but only the first entity is broadcast; failures, error codes and
     * empty pages send nothing.
     */
    public void getQaFirst(String token, int start, int len)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("start", start);
            object.put("len", len);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/qa/getQAthreadForM", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                String resJson = response.body().string();


                QAListResponse qaListResponse = new QAListResponse(resJson);
                if (qaListResponse.code == 0) {
                    if (qaListResponse.qaListEntityList.size() > 0) {
                        QAListEntity qaListEntity = qaListResponse.qaListEntityList.get(0);
                        mContext.sendBroadcast(new Intent(ACTION_GET_FIRET_QASTATUS).putExtra("data", qaListEntity));
                    }
                }
            }
        };
        call.enqueue(cb);
    }

    public void uploadLogS(Context context, String token, int userId)
    {
        // The zip is written to log.zip in the app's external files directory, replacing any
        // earlier one at that path.
        String logZipPath = context.getExternalFilesDir("").getPath() + "/log.zip";


        // Zips the logs folder before the body is created; a File body is read only when the
        // request is actually written.
        ZIP.ZipFolder(context.getExternalFilesDir("logs").getPath(), context.getExternalFilesDir("").getPath() + "/log.zip");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/zip"), new File(logZipPath));
        RequestBody requestBody2 = null;
        try
        {
            //创建json String
            JSONObject json = new JSONObject();
            json.put("userId",userId);
            requestBody2 = RequestBody.create(MediaType.parse("application/json"),json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(requestBody2)
                .addFormDataPart("logFile", "android." + userId+"_"+ AppLike.getAppLike().getUserLoginName() +".zip", requestBody)
                .build();
        // Uploads the zip with an unnamed JSON part holding userId; the file is named from the
        // user id and login name, e.g. user 42 gives android.42_<login>.zip. The answer is only
        // logged and no broadcast is sent.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "goserver/log/clientLog")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");

                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Same zip step as uploadLogS, with an optional loading dialog while the upload runs. Code 0
     * clears the local logs and sends ACTION_UPLOAD_LOG_SUCC; another code or a transport failure
     * sends ACTION_UPLOAD_LOG_ERROR.
     */
    public void uploadLog(final Context context, String token, final boolean showDialog)
    {

        // The dialog is created even when showDialog is false, but is shown and dismissed only
        // when it is true.
        final LoadingDialog dialog = progressDialog.getMyDialog(context, R.string.upload_log, false);

        if (showDialog) dialog.show();

        String logZipPath = context.getExternalFilesDir("").getPath() + "/log.zip";


        ZIP.ZipFolder(context.getExternalFilesDir("logs").getPath(), context.getExternalFilesDir("").getPath() + "/log.zip");

        RequestBody logBody = RequestBody.create(MediaType.parse("application/zip"), new File(logZipPath));

        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("logFile", AppLike.getAppLike().getUserLoginName()+"_android_"+System.currentTimeMillis()+".zip", logBody)
                .build();
        // Each upload gets a unique name from the login name and current milliseconds, such as
        // <login>_android_<millis>.zip.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "goserver/log/clientLog")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (showDialog)
                dialog.dismiss();

                mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (showDialog)
                dialog.dismiss();

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0)
                    {
                        // Logs are cleared only after the server confirms, so a failed upload
                        // keeps them for the next attempt.
                        AppLike.getAppLike().clearLog();
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_SUCC));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_ERROR));
                    }
                }catch (JSONException ex)
                {
                    // A body that is not JSON ends here with no broadcast, although the dialog was
                    // already dismissed.
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Uploads a zipped recording with its metadata; the cover part is added only when coverPath is
     * non-empty. Results use the QA success and error actions.
     */
    public void uploadMini(String token,String groupId,float duration,String fileName, String zipPath, String coverPath, boolean hasMedia, String refFiles)
    {
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));


        // The zip part always carries the fixed name p403.zip, whatever zipPath is.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("groupId", groupId)
                .addFormDataPart("duration", duration+"")
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("hasMedia", hasMedia + "")
                .addFormDataPart("refFiles", refFiles)
                .addFormDataPart("zip", "p403.zip", zipBody);

        if (coverPath != null && !coverPath.isEmpty())
        {
            RequestBody coverBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(coverPath));
            multipartBuilder.addFormDataPart("file", "thumbnail.jpg", coverBody);
        }

        //构建body
        RequestBody multipartBody = multipartBuilder
                .build();
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/uploadUpime2")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                } catch (JSONException ex) {
                    // Malformed JSON ends the callback without any broadcast.
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

        /**
         * Uploads a new question recording with its cover; coverPath and zipPath must not be null,
         * since new File with a null path throws NullPointerException.
         */
        public void askQuestion(String token, int qaType, float duration, String topic, int teacherId, int classId, int gradeId, final String zipPath, String coverPath)
        {
            RequestBody coverFileBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(coverPath));

            RequestBody audioBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));

        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("qaType", qaType+"")
                .addFormDataPart("duration", duration+"")
                .addFormDataPart("topic", topic)
                .addFormDataPart("teacherId", teacherId + "")
                .addFormDataPart("studentId", classId+"")
                .addFormDataPart("gId", gradeId+"")
                .addFormDataPart("file", "thumbnail.jpg", coverFileBody)
                .addFormDataPart("zip", "p403.zip", audioBody)
                .build();
        // The form names differ from the parameters: classId is sent as studentId and gradeId as
        // gId.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/uploadqa")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0)
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Same endpoint and result actions as askQuestion, carrying the reply's qaId and file id.
     */
    public void teacherReply(String token, int qaType, String topic, float duration, int classId, int qaId, String dirId, final String zipPath, String thumbnail)
    {
        RequestBody coverFileBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(thumbnail));

        RequestBody audioBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));

        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("qaType", qaType+"")
                .addFormDataPart("groupId", topic+"")
                .addFormDataPart("duration", duration+"")
                .addFormDataPart("studentId", classId+"")
                .addFormDataPart("qaId", qaId+"")
                .addFormDataPart("fileName", dirId)
                .addFormDataPart("file", "thumbnail.jpg", coverFileBody)
                .addFormDataPart("zip", "p403.zip", audioBody)
                .build();
        // topic is sent as the groupId field, classId as studentId and dirId as fileName.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/uploadqa")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    Log.d("zh","teacherReply:"+code);
                    if (code == 0)
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }



    /**
     * Posts id as dirid; QADetailResponse parses the body and only resultCode 0 broadcasts it
     * under data.
     */
    public void getQADetail(String token, String id)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("dirid", id);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/qa/getFileCommonByQA", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_QA_DETAIL_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                String resJson = response.body().string();

                QADetailResponse qaDetailResponse = new QADetailResponse(resJson);

                if (qaDetailResponse.resultCode == 0) {
                    mContext.sendBroadcast(new Intent(ACTION_GET_QADETAIL).putExtra("data", qaDetailResponse));
                } else {
                    mContext.sendBroadcast(new Intent(ACTION_QA_DETAIL_ERROR));
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Follow-up upload on an existing thread with the media flag and referenced files.
     */
    public void questionAgain(String token, int qaType, float duration, int qaId, int teacherId, final String zipPath, String coverPath, boolean hasMedia, String refFiles)
    {
        RequestBody coverFileBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(coverPath));
        RequestBody audioBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));


        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("qaType", qaType+"")
                .addFormDataPart("duration", duration+"")
                .addFormDataPart("qaId", qaId+"")
                .addFormDataPart("qaThread", qaId+"")
                .addFormDataPart("teacherId", teacherId+"")
                .addFormDataPart("hasMedia", hasMedia+"")
                .addFormDataPart("refFiles", refFiles)
                .addFormDataPart("file", "thumbnail.jpg", coverFileBody)
                .addFormDataPart("zip", "p403.zip", audioBody)
                .build();
        // qaId is sent twice, as qaId and as qaThread.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/uploadqa")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    Log.d("zh","askQuestionAgain:"+code);
                    if (code == 0)
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Attaches an existing file to a thread; threadId and duration are sent as strings, so 3 and
     * 2.5f become "3" and "2.5".
     */
    public void replyQuote(String token, int threadId, float length, String id)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("threadId", threadId+"");
            object.put("duration", length+"");
            object.put("fileId", id);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/bigDir/refQaF", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0)
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_SUCCESS));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Like replyQuote but without a duration and with a numeric threadId, posted to refQaf; both
     * use the quote actions.
     */
    public void replyQuoteFile(String token, int threadId, String fileId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("threadId", threadId);
            object.put("fileId", fileId);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/refQaf", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0)
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_SUCCESS));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }



    /**
     * Reports a patch outcome; the answer and any failure are only logged.
     */
    public void patchResult(String token, String device, String oVersion, String patchVersion, int patchCode)
    {
        Log.d("zh", "patchCode_" + patchCode);
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("device", device);
            object.put("oVersion", oVersion);
            object.put("patchVersion", patchVersion);
            object.put("patchCode", patchCode);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/androidPatchLog", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);

            }
        };
        call.enqueue(cb);
    }

    /**
     * Every key of formJson except requireUrl becomes a text field, and requireUrl is appended to
     * the server address to pick the endpoint. Invalid formJson throws JSONException to the caller
     * before anything is sent.
     */
    public void submitHomeWork(String token, String filePath, String formJson) throws JSONException {
        //构建body
        RequestBody body = RequestBody.create(MediaType.parse("application/zip"), new File(filePath));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("zip", "zip", body);
        JSONObject jsonObject = new JSONObject(formJson);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Nested values are sent as their JSON text, so {"ids":[1,2]} gives a field ids with
            // the value [1,2].
            String value = jsonObject.get(key).toString();
            if (!key.equals("requireUrl")) {
                builder.addFormDataPart(key, value);
            }
        }

        RequestBody multipartBody = builder.build();
        // When requireUrl is absent, optString supplies an empty path and the post goes to the
        // server address alone.
        String url = BriretixProp.getRealoem_server() + jsonObject.optString("requireUrl");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_SUBMIT_FAIL).putExtra("finish_editor",e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);
                String res = response.body().string();
                Log.d("zh","submitData_"+res);
                try {
                    JSONObject obj = new JSONObject(res);
                    int code = obj.optInt("code");
                    // Only codes 2 and 7 go to dealError; every other code, including errors the
                    // server reports, is broadcast as ACTION_SUBMIT_SUCC with the body, so
                    // receivers must check the code themselves.
                    if (code == 2 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_SUBMIT_SUCC).putExtra("finish_editor",res));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(cb);
    }
    /**
     * Reads fixed keys from formJson and uploads them with each recognised media file in the
     * directory at path; info, when given, goes as info.plist. requireUrl picks the endpoint as in
     * submitHomeWork.
     */
    public void punch_clock_request(String token,String path,File info,String formJson) throws JSONException {

        JSONObject jsonObject = new JSONObject(formJson);
        // Missing keys become 0 for the int fields and empty text for the strings, so every field
        // is still sent.
        int productId = jsonObject.optInt("productId");
        String xfgId = jsonObject.optString("xfgId");
        int isPublic = jsonObject.optInt("isPublic");
        String upimeId = jsonObject.optString("upimeId");
        String requireUrl = jsonObject.optString("requireUrl");
        String taskId = jsonObject.optString("taskId");

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("productId",productId+"");
        builder.addFormDataPart("xfgId",xfgId+"");
        builder.addFormDataPart("isPublic",isPublic+"");
        builder.addFormDataPart("taskId",taskId+"");
        builder.addFormDataPart("upimeId",upimeId);

        if (null != info){
            builder.addFormDataPart("file", "info.plist", RequestBody.create(MediaType.parse("multipart/form-data"), info));
        }

        File directory = new File(path);
        // listFiles returns null when path is not a readable directory, so the loop below needs
        // path to name one.
        File files[] = directory.listFiles();

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();

            // Suffix checks are case-sensitive except for GIF: a.mp3 goes as audio, a.jpg and
            // a.GIF as image, while a.JPG or a.png are skipped.
            if (fileName.endsWith(".mp3")){
                builder.addFormDataPart("audio", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), files[i]));
            }else if (fileName.endsWith(".jpg")){
                builder.addFormDataPart("image", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), files[i]));
            }else if (fileName.endsWith(".gif")||fileName.endsWith(".GIF")){
                builder.addFormDataPart("image", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), files[i]));
            }

        }

        RequestBody requestBody = builder.build();

        String url = BriretixProp.getRealoem_server() + requireUrl;

        Request request = new Request.Builder()
                .url(url)
                .addHeader("access-token", token)
                .post(requestBody)
                .build();
        Callback call = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_FAIL).putExtra("punch_clock_request",e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String res = response.body().string();

                try {
                    JSONObject obj = new JSONObject(res);
                    int code = obj.optInt("code");
                    // Unlike submitHomeWork, any non-zero code is a failure here and dealError is
                    // not called.
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_SUCCESS).putExtra("punch_clock_request",res.toString()));

                    } else {
                        mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_FAIL).putExtra("punch_clock_request",res));

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(call);
    }


    /**
     * Uploads a graded homework zip with counts, score, comment and optional video ids. isPigaiUrl
     * picks the endpoint: false appends requireUrl under yxt/servlet/zuoye/, true uses the fixed
     * zyj/zy/pigai path.
     */
    public void checkHomeWork(String token,String filePath, String zyId, int errNum, int
            correctNum, int totalNum, String formId, String requireUrl, int correctFlag, final String refFiles, final Boolean isPigaiUrl, String coverPath, long lastTime, int timelong, int score, String suggestion, boolean hasRevise, boolean revise, List<String> videos)
    {
        Log.d("zh","coverPath_"+coverPath);
        //创建一个请求体
        RequestBody body = RequestBody.create(MediaType.parse("application/zip"), new File(filePath));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("zip","zip",body);
        builder.addFormDataPart("duration","0");

        builder.addFormDataPart("zuoyesId", zyId);
        builder.addFormDataPart("type", "5");
        builder.addFormDataPart("grade", errNum + "");
        builder.addFormDataPart("errNum", correctNum + "");
        builder.addFormDataPart("correctNum", totalNum + "");
        builder.addFormDataPart("fileId", formId);
        builder.addFormDataPart("bitStatus", correctFlag + "");
        builder.addFormDataPart("refFiles", refFiles);

        // coverPath goes as a text field holding the path, not as an uploaded file.
        builder.addFormDataPart("cover",coverPath);

        // 总的作答时长
        builder.addFormDataPart("pgDuration",""+lastTime);
        // 总的作音时长
        builder.addFormDataPart("voiceDuration",""+timelong);

        // isPigaiUrl is a Boolean unboxed here, so it must not be null; revise is sent only for
        // the zuoye endpoint and only when hasRevise is true.
        if (!isPigaiUrl && hasRevise) {
            builder.addFormDataPart("revise", String.valueOf(revise));
        }

        builder.addFormDataPart("score", String.valueOf(score));
        builder.addFormDataPart("comment",""+suggestion);
        // A non-empty list is sent as one JSON array text field, e.g. ["v1","v2"]; null or empty
        // lists leave the field out.
        if (videos != null && videos.size() != 0) {
            JSONArray jsonArray = new JSONArray(videos);
            builder.addFormDataPart("videos", jsonArray.toString());
        }


        RequestBody multipartBody = builder.build();
        String url = !isPigaiUrl ? BriretixProp.getRealoem_server() + "yxt/servlet/zuoye/" + requireUrl : BriretixProp.getRealoem_server() + "zyj/zy/pigai";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();
        Log.d("zh","pigaiUrl_"+request.url().toString());
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    int code = obj.optInt("code");
                    // Codes 2 and 7 go to dealError, 2207 is broadcast as the literal text "2207"
                    // in place of the body, and anything else forwards the whole body under pigai.
                    if (code == 2 || code == 7) {
                        dealError(code);
                    } else if(code==2207){
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai","2207"));
                    }else {
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai",res));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(cb);
    }

    /**
     * Resubmission form: the same fields as checkHomeWork up to the revise flag, then the _dz
     * score, comment and grade fields. With isPigaiUrl false it posts to zaipigai and ignores
     * requireUrl.
     */
    public void revisionHomeWork(String token,String filePath, String zyId, int errNum, int
            correctNum, int totalNum, String formId, String requireUrl, int correctFlag, final String refFiles, final Boolean isPigaiUrl, String coverPath, long lastTime, int timelong, int score, String comment, int tempScore,boolean hasRevise, boolean revise, List<String> videos)
    {
        RequestBody body = RequestBody.create(MediaType.parse("application/zip"), new File(filePath));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("zip","zip",body);
        builder.addFormDataPart("duration","0");
        builder.addFormDataPart("zuoyesId", zyId);
        builder.addFormDataPart("type", "5");
        builder.addFormDataPart("grade", errNum + "");
        builder.addFormDataPart("errNum", correctNum + "");
        builder.addFormDataPart("correctNum", totalNum + "");
        builder.addFormDataPart("fileId", formId);
        builder.addFormDataPart("bitStatus", correctFlag + "");
        builder.addFormDataPart("refFiles", refFiles);

        builder.addFormDataPart("cover",coverPath);

        // 总的作答时长
        builder.addFormDataPart("pgDuration",""+lastTime);
        // 总的作音时长
        builder.addFormDataPart("voiceDuration",""+timelong);

        if (!isPigaiUrl && hasRevise) {
            builder.addFormDataPart("revise", String.valueOf(revise));
        }

        builder.addFormDataPart("score_dz",String.valueOf(score));
        builder.addFormDataPart("comment_dz",""+comment);
        builder.addFormDataPart("grade_dz",""+tempScore);

        if (videos != null && videos.size() != 0) {
            JSONArray jsonArray = new JSONArray(videos);
            builder.addFormDataPart("videos", jsonArray.toString());
        }


        RequestBody multipartBody = builder.build();
        String url = !isPigaiUrl ? BriretixProp.getRealoem_server() + "yxt/servlet/zuoye/zaipigai" : BriretixProp.getRealoem_server() + "zyj/zy/pigai";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();
        Log.d("zh","pigaiUrl_"+request.url().toString());
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    int code = obj.optInt("code");

                    // Handled like checkHomeWork, with 2205 also reduced to its literal text.
                    if (code == 2 || code == 7) {
                        dealError(code);
                    } else if(code==2207){
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai","2207"));
                    }else if(code==2205){
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai","2205"));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai",res));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(cb);
    }


    /**
     * Uploads a recorded answer zip and its cover image for homework zyId, with total sent as the
     * duration.
     */
    public void publishAnswer(String token, String filePath, String coverPath, String zyId, int
            total)
    {
        //创建一个请求体
        RequestBody body = RequestBody.create(MediaType.parse("application/zip"), new File(filePath));
        RequestBody body2 = RequestBody.create(MediaType.parse("image/jpeg"), new File(coverPath));
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("zip","zip",body)
                .addFormDataPart("file","image",body2)
                .addFormDataPart("duration", total+"")
                .addFormDataPart("zuoyeId", zyId)
                .addFormDataPart("type", "4")
                .build();


        String url = BriretixProp.getRealoem_server() + "yxt/servlet/zuoye/luzhianswer";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure also uses ACTION_PUBLISH_ANSWER_SUCC, with the exception message
                // instead of a JSON body under answer, so receivers tell the cases apart by
                // parsing it.
                mContext.sendBroadcast(new Intent(ACTION_PUBLISH_ANSWER_SUCC).putExtra("answer",e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    int code = obj.optInt("code");
                    if (code == 2 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_PUBLISH_ANSWER_SUCC).putExtra("answer", res));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(cb);
    }

    /**
     * Asks for watch progress of the ids in ids against file formId; the obj array is broadcast
     * only when code is 0 and the array is non-empty.
     */
    public void getVedioProgress(String token, JSONArray ids, final String formId)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("dirId", ids);
            object.put("fileId", formId);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/getWKProgress", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
                mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String resJson = response.body().string();
                try {
                    JSONObject obj = new JSONObject(resJson);
                    // getInt throws when code is missing, which ends in the catch with no
                    // broadcast.
                    int code = obj.getInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else if (code == 0) {
                        // An empty array sends nothing, neither progress nor failure.
                        if (obj.getJSONArray("obj").length() > 0) {
                            mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS).putExtra("progress",
                                    obj.getJSONArray("obj").toString()));
                        }
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS_FAIL));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Fire-and-forget request; the body is never read, so close() is what releases the connection.
     */
    public void unBindDevice(String token) {
        JSONObject object = new JSONObject();

        try {
            object.put("token", token);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/unBindDevice", "");
        Call call = httpClient.newCall(r);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                response.close();
            }
        };
        call.enqueue(callback);
    }

    /**
     * Registers deviceToken for the user; like unBindDevice, the response is closed unread.
     */
    public void bindDevice(String token, String deviceToken)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("deviceToken", deviceToken);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/bindDevice", "");
        Call call = httpClient.newCall(r);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                logger.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                logger.debug(response);

                response.close();
            }
        };
        call.enqueue(callback);
    }

    /**
     * Fetches the groups of userId, sent as myid, and broadcasts the raw body; failures are only
     * logged.
     */
    public void getMyGroupsById(String token, int userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("myid", userId);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"gt/servlet/oldgroup/getMyGroups", "");
        Call call = httpClient.newCall(r);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String resJson = response.body().string();
                if (resJson != null)
                {
                    mContext.sendBroadcast(new Intent(ACTION_GET_GROUP_BY_TEACHER).putExtra("groupByTeacher",resJson));
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * The whole array of teacher ids goes under the single key userId; failures are only logged.
     */
    public void getTeacherName(String token, JSONArray teacherIds) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("userId", teacherIds);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/nc/getTeacherInfo", "");
        Call call = httpClient.newCall(r);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String resJson = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_GET_TEACHER_NAME).putExtra("getTeacherName",resJson));
            }
        };
        call.enqueue(callback);
    }

    /**
     * Uploads a homework recording zip with its metadata; isAssignUpime only picks which action
     * carries the raw body. Transport failures are logged and nothing is broadcast.
     */
    public void uploadZyUpime(String token, int duration, int size, String fileName, long createAt, boolean hasMedia, String zipPath, String refFiles, final boolean isAssignUpime)
    {

        final RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));

        // String concatenation turns a null fileName or refFiles into the text "null" rather than
        // failing.
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("duration", duration + "")
                .addFormDataPart("size", size+"")
                .addFormDataPart("fileName", fileName + "")
                .addFormDataPart("createAt", createAt+"")
                .addFormDataPart("hasMedia", hasMedia+"")
                .addFormDataPart("refFiles", refFiles+"")
                .build();
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/uploadZuoyeUpime")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("zh", "zyError_" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);

                String responseBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    }else {
                        if (isAssignUpime) {
                            mContext.sendBroadcast(new Intent(ACTION_UPLOAD_ASSIGN_UPIME).putExtra("zyUpime",responseBody));
                        }else {
                            mContext.sendBroadcast(new Intent(ACTION_UPLOAD_NEWZY_UPIME).putExtra("zyUpime", responseBody));
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }


    /**
     * Uploads a recording zip and a thumbnail for a punch-clock entry.
     */
    public void punchClockUploadUpime(String token, int duration, boolean hasMedia, String zipPath, String refFiles, String thumbnail)
    {
        // Type 4 is sent when hasMedia is true and 3 otherwise.
        int type = hasMedia ? 4 : 3;

        final RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));

        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("duration", duration + "")
                .addFormDataPart("refFiles", refFiles + "")
                .addFormDataPart("file", "thumbnail.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), new File(thumbnail)))
                .addFormDataPart("type", type+"")
                .build();
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/daka/upime")
                .addHeader("access-token", token)
                .post(multipartBody)
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("zh", "zyError_" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);

                String responseBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.optInt("code");
                    // Every non-zero code goes to dealError, which acts only on its known codes,
                    // so other errors end with no broadcast.
                    if (code != 0) {
                        dealError(code);
                    }else {

                            mContext.sendBroadcast(new Intent(PUNCH_CLOCK_UPIME).putExtra("punch_clock_data",responseBody));
                        }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }


    /**
     * Posts the time range as given and broadcasts the raw body unless code is 2, 9 or 7; a body
     * that is not JSON sends nothing.
     */
    public void getScheduleInfo(String token, long startTime, long endTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/timeTable", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_GET_SCHEDULE_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_SCHEDULE).putExtra("scheduleData", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Fetches one page of the student's orders and broadcasts the raw body under myOrderData.
     */
    public void getMyOrder(String token, int pageStart, int pageSize) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageStart", pageStart);
            object.put("pageSize", pageSize);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/mall/order/student/list", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_GET_MY_ORDER_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MY_ORDER).putExtra("myOrderData", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /**
     * isDetailPage selects the action pair, so the list page and the detail page each receive only
     * their own result.
     */
    public void deleteOrder(String token, String orderSn,final boolean isDetailPage) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("orderSn", orderSn);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/mall/order/student/delete", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isDetailPage) {
                    mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER_DETAIL_FAIL));
                }else {
                    mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER_FAIL));
                }
                    logger.debug(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        if (isDetailPage) {
                            mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER_DETAIL).putExtra("deleteOrder", responseBody));
                        }else {
                            mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER).putExtra("deleteOrder", responseBody));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }



    /**
     * Same page-based choice of actions as deleteOrder, for cancelling an order.
     */
    public void cancleOrder(String token, String orderSn,final boolean isDetailPage) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("orderSn", orderSn);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/mall/order/student/cancel", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    logger.debug(e);
                    if (isDetailPage) {
                        mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER_DETAIL_FAIL));
                    }else {
                        mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER_FAIL));
                    }
                }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        if (isDetailPage) {
                            mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER_DETAIL).putExtra("cancleOrder", responseBody));
                        }else {
                            mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER).putExtra("cancleOrder", responseBody));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /**
     * type picks the one field to change: 0 name, 1 email, 2 school, 3 mobile, 4 grade, 5
     * password, 6 city; any other value sends only the token.
     */
    public void updataUserInfo(String token, final String data, final int type )
    {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            if (type == 0)
            {
                object.put("name", data);
            }
            if (type == 1)
            {
                object.put("email", data);
            }
            if (type == 2)
            {
                object.put("school", data);
            }
            if (type == 3)
            {
                object.put("mobile", data);
            }
            if (type == 5) {
                object.put("password", data);
            }
            if (type ==4){
                // Grade is sent as a number; non-numeric data throws NumberFormatException, the
                // catch swallows it and the request goes out with the token alone.
                object.put("grade", Integer.parseInt(data));
            }
            if (type == 6) {
                object.put("city", data);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+"yxt/servlet/user/updateInfo", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Grade changes use their own actions; the other types share the user-info actions
                // and carry modifyType so receivers know which field changed.
                if(type==4){
                    mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE_FAIL));
                }else {
                    mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO_FAIL));
                }
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    }else {
                        if (type==4){
                            mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE).putExtra("modifyInfo",data));
                        }else {
                            mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO).putExtra("modifyType", type).putExtra("modifyInfo", data));
                        }
                    }
                } catch (JSONException e) {
                    // Here an unparsable body is reported as a failure, unlike many handlers in
                    // this class.
                    if(type==4){
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE_FAIL));
                    }else {
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO_FAIL));
                    }
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Public request without a token; the language code is fixed at zh and the raw body is
     * broadcast under resetResult.
     */
    public void resetPwdByEmail(String loginName, int userType, String email) {

        JSONObject object = new JSONObject();
        try {
            object.put("loginName", loginName);
            object.put("userType", userType);
            object.put("email", email);
            object.put("languageCode", "zh");
        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/public/resetPwdByEmail", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mContext.sendBroadcast(new Intent(ACTION_RESET_PWD_BY_EMAIL_FAIL));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resJson = response.body().string();

                Intent intent = new Intent(ACTION_RESET_PWD_BY_EMAIL);
                intent.putExtra("resetResult", resJson);

                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }


    /**
     * Fetches the content entry id and broadcasts the raw body under get_bir_content.
     */
    public void getBirContent(String token, String id) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("id", id);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/getContent", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_BIR_CONTENT_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String responseBody = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_BIR_CONTENT).putExtra("get_bir_content", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Result hooks for getMp3Path: getMp3Path receives the stored path, fail only a transport
     * failure.
     */
    public interface GetMP3PathInterface
    {
        abstract void getMp3Path(String mp3PathData);
        abstract void fail();
    }

    /**
     * Two-step lookup: resolves lpid's location, hands its path to getMP3PathInterface, then
     * requests credentials through getStsInfo and lets the caller's callback take that raw answer.
     * A non-zero code or a parse error calls neither interface method and skips the second
     * request.
     */
    public void getMp3Path(String token, String lpid, final okhttp3.Callback callback, final GetMP3PathInterface getMP3PathInterface) {
        JSONObject object = new JSONObject();
        try {
            object.put("lpId", lpid);
        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/file/getlocationpath", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getMP3PathInterface.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                String resJson = response.body().string();

                JSONObject obj = new JSONObject(resJson);
                int code = obj.getInt("code");

                if (code == 0) {
                    // Only the first element of obj is used; an empty array throws and ends in the
                    // catch.
                    JSONObject info = (JSONObject) obj.getJSONArray("obj").get(0);

                    String provider = info.optString("provider", "");

                    String path = info.optString("path", "");

                    getMP3PathInterface.getMp3Path(path);

                        // Chained only after a successful lookup, reusing the same token and lpid.
                        getStsInfo(token, lpid, callback);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }


    /**
     * Sends the id with the token as header and passes the raw answer to callback, which must read
     * or close the body itself.
     */
    public void getStsInfo(String token, String id, final okhttp3.Callback callback) {

        JSONObject object = new JSONObject();
        try {
            object.put("id",  id);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/stsInfo", token);
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Requests up to size inbox messages past maxId, sent as max_id and max_return, with the token
     * in the header instead of the body.
     */
    public void getInBoxMessageIncByMaxId(String token, int maxId, int size) {
        JSONObject object = new JSONObject();
        try {
            object.put("max_id", maxId);
            object.put("max_return", size);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/boxMessage/getInBoxMessageIncByMaxId", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG).putExtra("receivedMsg", responseBody));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is also reported as a failure here.
                    mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG_FAIL));
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Outbox counterpart of getInBoxMessageIncByMaxId, with the same paging fields.
     */
    public void getOutBoxMessageIncByMaxId(String token, int maxId, int size) {
        JSONObject object = new JSONObject();
        try {
            object.put("max_id", maxId);
            object.put("max_return", size);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/boxMessage/getOutBoxMessageIncByMaxId", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_SEND_MSG_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_SEND_MSG).putExtra("sendMsg", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Deletes inbox message id, sent under the key my_id.
     */
    public void delInBoxMessage(String token, long id) {
        JSONObject object = new JSONObject();
        try {
            object.put("my_id", id);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/boxMessage/delInBoxMessage", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_DEL_MSG_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_DEL_MSG).putExtra("delMsg", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Sends msgContent from userName to every id in userId, under the keys targetIds, content and
     * fromName.
     */
    public void sendMessage(String token, int msgType, JSONArray userId, String msgContent, String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", msgType);
            object.put("targetIds", userId);
            object.put("content", msgContent);
            object.put("fromName", userName);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/boxMessage/sendMessage", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure uses the same ACTION_SEND_MSG as success but without the send_msg
                // extra, so receivers detect failure by its absence.
                mContext.sendBroadcast(new Intent(ACTION_SEND_MSG));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_SEND_MSG).putExtra("send_msg", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Copies the ids into a JSON array in list order; failures are only logged.
     */
    public void getLiveInfo(String token, List list) {
        JSONArray mArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            mArray.put(list.get(i));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("ids", mArray);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "gt/servlet/liveClass/liveInfo", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_LIVEINFO).putExtra("get_liveinfo", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Sends the client's last known counters and time stamp and broadcasts the raw answer;
     * failures are only logged.
     */
    public void getUpdateNums(String token, int qaNum, long inBoxMessageId, long outBoxMessageId, long updateNumsTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("qaNum", qaNum);
            object.put("inBoxMessageId", inBoxMessageId);
            object.put("outBoxMessageId", outBoxMessageId);
            object.put("timeStamp", updateNumsTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/getUpdateNums", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_UPDATENUMS).putExtra("updateNums", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * createTime is sent as weekTime together with the student id.
     */
    public void getStudentWeekReport(String token, long createTime, int studentId) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("weekTime", createTime);
            object.put("studentId", studentId);

        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/user/getStudentWeekReport", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_WEEKPAPER_ERROR).putExtra("weekPaper",e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_WEEKPAPER).putExtra("weekPaper", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /**
     * Hides thread qaId and broadcasts the raw body under hideQa.
     */
    public void hideQa(String token, int qaId) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("qaId", qaId);

        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/qa/HideQAThread", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(HIDE_QA_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(HIDE_QA).putExtra("hideQa", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /**
     * Plain GET of url through the shared client; the bytes are decoded to a Bitmap and passed to
     * onSuccess on the OkHttp thread.
     */
    public void getImageCode(String url, final CallBack callBack) {

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for data it cannot decode, so onSuccess may
                    // receive null; an exception while reading leaves callBack without any call.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                    callBack.onSuccess(bitmap);
                }catch (Exception ex) {

                }
            }
        });

    }

    /**
     * A code equal to TErrorCode.COMMON_ACCESS_TOKEN_ERROR's value broadcasts token error, one
     * equal to COMMON_CLIENT_VERSION_OLD's value broadcasts old_interface, and 7 shows the token
     * tip as a toast; other codes are ignored.
     */
    public void dealError(int code) {
        if (code == TErrorCode.COMMON_ACCESS_TOKEN_ERROR.getValue()) {
            mContext.sendBroadcast(new Intent("token error"));
        }else if (code == TErrorCode.COMMON_CLIENT_VERSION_OLD.getValue()) {
            mContext.sendBroadcast(new Intent("old_interface"));
        }else if (code == 7) {
            // 网络回调不在主线程，Toast 需要切到主线程显示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.token_tip), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * role and userId go in the body and the token in the header.
     */
    public void getUserInfo(String token, int userId, final String role) {
        JSONObject object = new JSONObject();
        try {
            object.put("role", role);
            object.put("userId", userId);

        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/user/getUserInfo", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_USERINFO_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_USERINFO).putExtra("get_user_info", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }


    /**
     * Wraps the single grade id in an ids array and sends the token as header.
     */
    public void getGradeNameById(String token, int gradeId) {
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(gradeId);
            object.put("ids", jsonArray);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/grade/nc/getById", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_GRADENAME_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_GRADENAME).putExtra("action_get_gradename", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Requests one page from 0 with an empty search name and a page size of 999999.
     */
    public void getXFileGroup(String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("searchName", "");
            object.put("pageStart", 0);
            object.put("pageSize", 999999);

        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/xfilegroup/getTeacherGroupXFiles", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP).putExtra("get_xfile_group", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /*
        获取短信验证码
     */
    public void getRandomCode(String token, String mobile, String orgCode, String random, okhttp3.Callback callback) {
        // Returns before building anything when callback is null, so no request goes out without a
        // listener.
        if (callback == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("orgCode", orgCode);
        map.put("random", random);
        map.put("type", "bind");
        // Serialised from a HashMap, so the key order in the JSON is not fixed; type is always
        // bind.
        String json = new Gson().toJson(map);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server()+"briretix/servlet/json/public/randomCode")
                .addHeader("access-token", token)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(callback);
    }


    /**
     * Fetches the files of group xfgId, sent as fileGroupId, and broadcasts the raw body.
     */
    public void getXFileList(String token, String xfgId) {
        JSONObject object = new JSONObject();
        try {
            object.put("fileGroupId", xfgId);

        } catch (Exception ex) {
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/xfilegroup/getXFileGroupInfo", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP_INFO_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP_INFO).putExtra("get_xfile_group_info", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Sends the SMS code with needCheck false; like getRandomCode, nothing is sent without a
     * callback, and the callback gets the raw response.
     */
    public void bindPhone(String token, String mobile, String randomCode, okhttp3.Callback callback) {
        if (callback == null) return;
        JSONObject object = new JSONObject();
        try {
            object.put("phone", mobile);
            object.put("smsCode", randomCode);
            object.put("type", "bind");
            object.put("needCheck", false);
            logger.debug("绑定手机号请求  "+mobile);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "briretix/servlet/json/bindUserPhone", token);
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * state is sent under the key type.
     */
    public void getMyCoupons(String token, int state) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", state);
        } catch (Exception ex) {
        }
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "coupon/servlet/user/myCoupons", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPONS_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPONS).putExtra("get_mycoupons", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /**
     * Posts an empty JSON object, so only the header token identifies the user.
     */
    public void getMyCouponNews(String token){
        JSONObject object = new JSONObject();
        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server()+ "coupon/servlet/user/myCouponNews", token);
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPON_NEWS_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 2 || code == 9 || code == 7) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPON_NEWS).putExtra("get_mycoupon_news", responseBody));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }


    /**
     * Used by getImageCode: onSuccess gets the decoded Bitmap as Object, onFail the exception
     * message.
     */
    public interface CallBack {
        void onSuccess(Object o);
        void onFail(String msg);
    }

    /**
     * Result hook of the callback form of isStudentInGroup; it runs on the caller's thread for a
     * cached group and on an OkHttp thread otherwise.
     */
    public interface DataCallback{
        void isStudentInGroup(boolean isStudentInGroup);
    }

    /**
     * Receives (in group, group active) from isStudentInGroupWhenGroupIsValid on its worker
     * thread.
     */
    public interface StudentInGroupWhenGroupIsValidCallback{
        void inGroupOrGroupExits(boolean inGroup, boolean groupExits);
    }

    /**
     * Shared by the account-check steps: success gets the server's code even when it is non-zero,
     * fail a transport error or, in checkMobile, an unreadable body.
     */
    public interface CheckUserWithImgCode{
        void success(int code);
        void fail();
    }

    /*收藏*/
    public void collection(String token, String fileId,String meetingId) {
        // Saves fileId as a favourite with sourceWay 3 and meetingId; on code 0 the new
        // favourite's _id is broadcast under collectionId.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("fileId", fileId);
            object.put("sourceWay", 3);
            object.put("meetingId",meetingId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/saveInfo", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.optInt("code") == 0) {
                        JSONObject objNew  = obj.getJSONObject("obj");
                        // getString throws when obj or _id is missing; the catch then ends the
                        // callback with no broadcast.
                        String collectionId = objNew.getString("_id");
                        Intent sendCollection = new Intent(COLLECTION_SUCCESS);
                        sendCollection.putExtra("collectionId",collectionId);
                        mContext.sendBroadcast(sendCollection);
                    } else {
                        mContext.sendBroadcast(new Intent(COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /*取消收藏*/
    public void cancelCollection(String token, String collectionId) {
        // Removes favourite collectionId; success echoes the id under favId so a list can drop
        // that row.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("favId", collectionId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/remove", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_SUCCESS).putExtra("favId", collectionId));
                    } else {
                        mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /*取消收藏*/
    public void cancelCollection2(String token, String collectionId) {
        // Same request as cancelCollection, reported through the SC_ actions so its receivers are
        // distinct from cancelCollection's.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("favId", collectionId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/remove", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_SUCCESS).putExtra("favId", collectionId));
                    } else {
                        mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

   /*查看是否收藏*/
    public void hasCollection(String token, JSONArray fileIds) {
        // Asks which of fileIds are favourites, with sourceWay 3, and broadcasts the obj array as
        // JSON text on code 0.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("fileIds",fileIds);
            object.put("sourceWay", 3);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/filesFav", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                try {
                    JSONObject obj = new JSONObject(resJson);

                    int code = obj.getInt("code");
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_SUCCESS).putExtra("hasCollection",
                                obj.getJSONArray("obj").toString()));
                    }else {
                        mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_FAILED));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);
    }

    /*得到我的收藏*/
    public void getMyCollection(String token,int pagesize,int pagestart) {
        // Broadcasts the raw page body under data for any HTTP answer; error codes are left to the
        // receiver.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageSize",pagesize);
            object.put("pageStart",pagestart);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/list", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent intent = new Intent(GET_MY_COLLECTION_SUCCESS22);
                intent.putExtra("data",resJson);
                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }



    public void getMyCollection2(String token,int pagesize,int pagestart) {
        // Same request as getMyCollection, reported through the SC_ actions.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageSize",pagesize);
            object.put("pageStart",pagestart);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/fav/list", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent intent = new Intent(SC_GET_MY_COLLECTION_SUCCESS22);
                intent.putExtra("data",resJson);
                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }


    /*获取收藏详情*/
    public void hasCollectionDetail(String token,JSONArray ids) {
        // Fetches content details for ids and broadcasts the obj array as JSON text on code 0.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("ids",ids);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/getContentInfo",
                "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_DETAIL_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                try {
                    JSONObject obj = new JSONObject(resJson);

                    int code = obj.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(GET_MY_COLLECTION_DETAIL_SUCCESS);
                        intent.putExtra("detail",
                                obj.getJSONArray("obj").toString());
                        mContext.sendBroadcast(intent);
                    }else {
                        mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_DETAIL_FAILED));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /*获取收藏详情*/
    public void hasCollectionDetail2(String token,JSONArray ids,int label) {
        // Same as hasCollectionDetail plus label, returned unchanged in the success Intent so the
        // receiver can tell requests apart.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("ids",ids);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/getContentInfo",
                "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_DETAIL_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                try {
                    JSONObject obj = new JSONObject(resJson);

                    int code = obj.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(SC_GET_MY_COLLECTION_DETAIL_SUCCESS);
                        intent.putExtra("detail",
                                obj.getJSONArray("obj").toString());
                        intent.putExtra("label", label);
                        mContext.sendBroadcast(intent);
                    }else {
                        mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_DETAIL_FAILED));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        call.enqueue(cb);
    }

    /*添加浏览*/
    public void addBrowse(String fileId,int sourceWay,String meetingId,String token,String dirId,String xfgId,int experTime){
        // Records a view; sourceWay 1 or 2 adds dirId, xfgId and experTime, 3 adds meetingId, and
        // other values send only the base fields. Both outcomes are ignored.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("fileId",fileId);
            object.put("sourceWay",sourceWay);
            if (sourceWay==1 || sourceWay==2){
                object.put("dirId",dirId);
                object.put("xfgId",xfgId);
                object.put("experTime",experTime);
            }else if (sourceWay==3){
                object.put("meetingId",meetingId);
            }

            Log.e("xxxx",object.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/watch/saveInfo",
                "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        };
        call.enqueue(cb);
    }


    /*   最近浏览*/
    public void getRecentBrowse(String token,int pageSize,int pageStart){
        // Fetches a page of recently viewed items and broadcasts the raw body under data for any
        // HTTP answer.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageSize",pageSize);
            object.put("pageStart",pageStart);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/watch/list", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(RECENT_BROWSE_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent intent = new Intent(RECENT_BROWSE_SUCCESS);
                intent.putExtra("data",resJson);
                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }

    /*   最近浏览*/
    public void getRecentBrowse2(String token,int pageSize,int pageStart){
        // Same request as getRecentBrowse, reported through the SC_ actions.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("pageSize",pageSize);
            object.put("pageStart",pageStart);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/watch/list", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_RECENT_BROWSE_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent intent = new Intent(SC_RECENT_BROWSE_SUCCESS);
                intent.putExtra("data",resJson);
                mContext.sendBroadcast(intent);
            }
        };
        call.enqueue(cb);
    }

    /**
     * Sends the image as base64 text under imgPath and type as rotate.
     */
    public void ai_pigai(String token,String base64,int type){
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("imgPath",base64);
            object.put("rotate",type);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/aiTools/questionRecognition", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(AI_PIGAI_GET_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();

                try {
                    JSONObject obj = new JSONObject(resJson);
                    int code = obj.optInt("code");
                    // Success needs both the outer code and obj.errorCode to be 0; then obj.result
                    // is broadcast under data.
                    if (code == 0) {
                        JSONObject onj = obj.getJSONObject("obj");
                        int errorCode = onj.optInt("errorCode");
                        if (errorCode == 0){
                            Intent intent = new Intent(AI_PIGAI_GET_SUCCESS);
                            intent.putExtra("data",onj.optString("result"));
                            mContext.sendBroadcast(intent);
                        }else {
                            mContext.sendBroadcast(new Intent(AI_PIGAI_GET_FAIL));
                        }
                    }else {
                        mContext.sendBroadcast(new Intent(AI_PIGAI_GET_FAIL));
                    }

                }catch (Exception ex) {
                    // Errors here are dropped without a broadcast.
                    ex.toString();
                }


            }
        };
        call.enqueue(cb);
    }

    /*  提交 反馈的原因*/
    public void sendRefelect(String token,String question,String reasons){
        // Sends question and reasons and broadcasts the raw body under data for any HTTP answer.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("question",question);
            object.put("reasons",reasons);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/zuoye/feedback", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(REFLECT_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();

                Intent intent = new Intent(REFLECT_SUCCESS);
                intent.putExtra("data",resJson);
                mContext.sendBroadcast(intent);


            }
        };
        call.enqueue(cb);
    }

    /**
     * Uses a fresh default OkHttpClient, so the shared client's cookies, interceptors and timeouts
     * do not apply; on code 0 the ip from obj is forwarded to sendIP.
     */
    public void getIp(final String token){
        Request r =  new Request.Builder()
                .url("https://ip.example/")
                .get()
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(r);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("xxxx","onFailure: "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String s = response.body().string();
                    Log.e("xxxx",s);

                    JSONObject responseObject = new JSONObject(s);
                    int code = responseObject.optInt("code",-1);
                    if (code == 0) {
                        JSONObject object = responseObject.getJSONObject("obj");
                        String ip = object.optString("ip", "");
                        Log.e("xxxx", ip);
                        sendIP(token, ip);
                    }
                }catch (Exception e) {
                    Log.e("xxxx",e.toString());
                }
            }
        };
        call.enqueue(callback);

    }


    /**
     * Reports ip with the token in the body; the answer is only logged.
     */
    private void sendIP(String token, String ip){
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("ip",ip);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(),BriretixProp.getRealoem_server() + "yxt/servlet/user/uploadRemoteIp","");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("xxxxx","Wrong"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("xxxxx",response.body().string());
            }
        };
        call.enqueue(cb);
    }

    public void sendVideoToPolyv(final String appToken, String token, String jsonrpc, final File video, String cataId){
        // The file is streamed as video/mp4 whatever its real format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("video/mp4"),video);
        // token goes as writetoken and cataId as sign, while the cataid field comes from AppLike;
        // on error 0 the first data entry's vid and source_filesize are registered through
        // saveVideoFile with appToken.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("writetoken",token)
                .addFormDataPart("JSONRPC",jsonrpc)
                .addFormDataPart("Filedata",video.getName(),requestBody)
                .addFormDataPart("sign",cataId)
                .addFormDataPart("cataid",AppLike.getAppLike().getCataId()+"")
                .build();

        Request request = new Request.Builder()
                .url("https://v.polyv.net/uc/services/rest?method=uploadfile")
                .post(body)
                .build();

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure sends SEND_HOMEWORK_FAIL and also SEND_VIDEO_SUCCESS carrying
                // {"code":-9}, so listeners on the success action learn of it too.
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
                JSONObject object = new JSONObject();
                try {
                    object.put("code",-9);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Intent sendSuccess = new Intent(SEND_VIDEO_SUCCESS);
                sendSuccess.putExtra("sendSuccess",object.toString());
                mContext.sendBroadcast(sendSuccess);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Log.e("xxxxx",resJson);
                try {
                    JSONObject object = new JSONObject(resJson);
                    int error = object.optInt("error");
                    // A non-zero error sends nothing, so no action is broadcast for a rejected
                    // upload.
                    if (error == 0) {
                        JSONArray data = object.getJSONArray("data");
                        JSONObject jsonObject = data.getJSONObject(0);
                        String vid = jsonObject.optString("vid");
                        int source_filesize = jsonObject.optInt("source_filesize");
                        saveVideoFile(appToken, video.getName(), vid, source_filesize);
                    }
                }catch (Exception e) {
                    Log.e("xxxxx",e.toString());
                }
            }
        };
        httpClient.newCall(request).enqueue(cb);
    }

    /**
     * Records the video id as location with name and size; the raw answer is broadcast under
     * sendSuccess whatever its code.
     */
    public void saveVideoFile(String token,String fileName,String location,int size){
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("name",fileName);
            object.put("location",location);
            object.put("size",size);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(),BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/saveVideoFile","");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("xxxxx","Wrong"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent sendSuccess = new Intent(SEND_VIDEO_SUCCESS);
                sendSuccess.putExtra("sendSuccess",resJson);
                mContext.sendBroadcast(sendSuccess);
                Log.e("xxxxxxx",resJson);
            }
        };
        call.enqueue(cb);
    }


    /*   得到polyv sign*/
    public void getPolyvSign(String token, long cataId, String jsonrpc ){
        // On code 0 broadcasts obj's token and sign; other codes send nothing, and a missing obj
        // makes optJSONObject return null, which throws into the catch.
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("cataid",cataId);
            object.put("jsonrpc",jsonrpc);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/file/getPolyvSign", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();

                try {
                    JSONObject object = new JSONObject(resJson);
                    int code = object.optInt("code", -1);
                    if (code == 0) {
                        String token = object.optJSONObject("obj").optString("token");
                        String sign = object.optJSONObject("obj").optString("sign");
                        Intent intent = new Intent(GET_TOKEN_SUCCESS);
                        intent.putExtra("token",token);
                        intent.putExtra("sign",sign);
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);

    }


    /**
     * On code 0 broadcasts UploadAddress, UploadAuth and VideoId from obj; a failure sends the
     * same pair of actions as sendVideoToPolyv.
     */
    public void getAliYunMessage(String token, String title, String fliename  ){
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("title",title);
            object.put("fileName",fliename);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/ali/videoKey", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
                JSONObject object = new JSONObject();
                try {
                    object.put("code",-9);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Intent sendSuccess = new Intent(SEND_VIDEO_SUCCESS);
                sendSuccess.putExtra("sendSuccess",object.toString());
                mContext.sendBroadcast(sendSuccess);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                try {
                    JSONObject object = new JSONObject(resJson);
                    int code = object.optInt("code", -1);
                    if (code == 0) {
                        String uploadAddress = object.optJSONObject("obj").optString("UploadAddress");
                        String uploadAuth = object.optJSONObject("obj").optString("UploadAuth");
                        String videoId = object.optJSONObject("obj").optString("VideoId");

                        Intent intent = new Intent(GET_ALI_SUCCESS);
                        intent.putExtra("uploadAddress",uploadAddress);
                        intent.putExtra("uploadAuth",uploadAuth);
                        intent.putExtra("videoId",videoId);
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(cb);

    }



    /**
     * videoId is sent as name, fileNamge as location and duration as type; the raw answer goes out
     * as SEND_VIDEO_SUCCESS.
     */
    public void saveAli (String token, String videoId, String fileNamge,int duration  ) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("name", videoId);
            object.put("location", fileNamge);
            object.put("type", duration);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request r = getRequsetBody(object.toString(), BriretixProp.getRealoem_server() + "yxt/servlet/bigDir/saveAliVideo", "");
        Call call = httpClient.newCall(r);
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SEND_HOMEWORK_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resJson = response.body().string();
                Intent sendSuccess = new Intent(SEND_VIDEO_SUCCESS);
                sendSuccess.putExtra("sendSuccess",resJson);
                mContext.sendBroadcast(sendSuccess);
                Log.e("zzzzzz",resJson);
            }
        };
        call.enqueue(cb);
    }



    /**
     * Builds a JSON POST: the first argument is the body text, the second the full endpoint
     * address, the third an optional token. A null or empty token adds no access-token header, so
     * those endpoints receive the token inside the body instead.
     */
    private Request getRequsetBody(String url, String sign, String signKey) {
        RequestBody requestBody = RequestBody.create(JSON, url);
        Request.Builder builder = new Request.Builder()
                .url(sign)
                .post(requestBody);

        if (!TextUtils.isEmpty(signKey)) {
            builder.addHeader("access-token", signKey);
        }
        return builder.build();
    }

    /**
     * Uploads the zipped logs to the live-class endpoint, naming the file from login name,
     * createAt and current milliseconds; the token comes from AppLike, not from a parameter.
     */
    public void uploadLiveClassLog(final Context context, String createAt) {
        String loginName = AppLike.getAppLike().getLoginName();
        String logZipPath = context.getExternalFilesDir("").getPath() + "/log.zip";


        // Rewrites the same log.zip that uploadLog and uploadLogS use.
        ZIP.ZipFolder(context.getExternalFilesDir("logs").getPath(), context.getExternalFilesDir("").getPath() + "/log.zip");

        RequestBody logBody = RequestBody.create(MediaType.parse("application/zip"), new File(logZipPath));

        //构建body
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("logFile", loginName + "_android_" + createAt + "_" + System.currentTimeMillis() + ".zip", logBody)
                .build();
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "goserver/log/liveClassLog")
                .addHeader("access-token", AppLike.getAppLike().getToken())
                .post(multipartBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try
                {
                    JSONObject obj = new JSONObject(response.body().string());

                    int code = obj.optInt("code");
                    if (code == 0)
                    {
                        // Logs are cleared only on code 0, as in uploadLog.
                        AppLike.getAppLike().clearLog();
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_SUCC));
                    }
                    else
                    {
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_LOG_ERROR));
                    }
                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        httpClient.newCall(request).enqueue(callback);
    }


    /*
      *第一步 先做一个图形验证码
      */
    public void checkUserWithImgCode(String loginName , String imgCode, final String requestId, final CheckUserWithImgCode inter) {
        // First step of the forgotten-password flow: checks the login name against the image code.
        // Code 0 chains sendSms with the same requestId; any other code goes straight to
        // inter.success, and a body that is not JSON calls neither method.
        JSONObject object = new JSONObject();
        try {
            object.put("loginName", loginName);
            object.put("imgCode", imgCode);
            object.put("orgCode", BriretixProp.getOem());
            object.put("clientType", 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final RequestBody body = RequestBody.create(JSON, object.toString());
        // These public steps carry requestId in a header instead of a token; sendSms receives the
        // same value, so both requests send the same header.
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server()+"briretix/servlet/json/public/forget/checkUserWithImgCode")
                .addHeader("briretix-requestid", requestId)
                .post(body)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug("图形验证码--" +e.toString());
                inter.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                logger.debug("图形验证码  "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0){
                        sendSms(requestId, inter);
                    }else {
                        //错误的结果交给 调用方处理
                        inter.success(code);
                    }

                }catch (Exception e) {
                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }

    /*
     *图形验证码没问题之后 获取短信验证码
     */
    public void sendSms(final String requestId, final CheckUserWithImgCode inter) {
        // Posts an empty JSON object, so only the requestId header ties it to the image-code
        // check; any code that comes back is passed to inter.success.
        JSONObject object = new JSONObject();
        final RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "briretix/servlet/json/public/forget/sendSms")
                .addHeader("briretix-requestid", requestId)
                .post(body)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug("获取短信验证码---"+e.toString());
                inter.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                logger.debug("获取短信验证码--" +result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code", -1);
                    //错误的结果交给 调用方处理
                    inter.success(code);
                }catch (Exception e) {

                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }

    /*
    第三步效验短信验证码
    */
    public void checkSms(final String phone, final String smsCode, final String requestId, final CheckUserWithImgCode inter) {
        // Sends the SMS code with the mobile number as loginMobile under the same requestId
        // header; a body that is not JSON calls neither method of inter.
        JSONObject object = new JSONObject();
        try {
            object.put("smsCode", smsCode);
            object.put("loginMobile",phone);
        } catch (Exception ex) {

        }
        final RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "briretix/servlet/json/public/forget/checkSms")
                .addHeader("briretix-requestid", requestId)
                .post(body)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug("校验短信验证码---" +e.toString());
                inter.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                logger.debug("校验短信验证码---" +result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code", -1);
                    //错误的结果交给 调用方处理
                    inter.success(code);
                }catch (Exception e) {

                }
            }

        };
        httpClient.newCall(request).enqueue(callback);
    }

    /*
   第四步 检验手机号
    */
    public void checkMobile(String newMobileNum, int userType ,final CheckUserWithImgCode inter) {
        // Checks a new mobile number for userType with the logged-in token from AppLike; unlike
        // the earlier steps, an unreadable body calls inter.fail.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", newMobileNum);
            object.put("userType", userType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(BriretixProp.getRealoem_server() + "yxt/servlet/user/checkUserMobile")
                .addHeader("access-token", AppLike.getAppLike().getToken())
                .post(body)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug("校验手机号--"+e.toString());
                inter.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                logger.debug("校验手机号  "+result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code", -1);
                    //错误的结果交给 调用方处理
                    inter.success(code);

                }catch (Exception e) {
                    inter.fail();
                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }

}
