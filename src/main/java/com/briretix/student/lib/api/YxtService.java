/*
 * Declares the HTTP endpoints the client calls, as a Retrofit interface whose implementation
 * Retrofit generates from the annotations. Each method maps to one path and sends its argument as
 * a serialized JSON body, form fields, multipart parts or query parameters, returning an RxJava
 * Observable that emits the decoded response. These Observables are cold, so no request leaves
 * until subscription, and each new subscription sends it again. Methods that take a key or auth
 * string put it in the access-token header for that call only. The PDF download alone returns a
 * raw Call, so its caller executes it and reads the streamed bytes itself.
 */
package com.briretix.student.lib.api;

import cn.briretix.api.resp.MeetingConfig;

import com.briretix.student.lib.api.request.AddTagReq;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.BindPhoneReq;
import com.briretix.student.lib.api.request.CheckAndrodDeviceReq;
import com.briretix.student.lib.api.request.DeleteTagReq;
import com.briretix.student.lib.api.request.GetMeetingQueryReq;
import com.briretix.student.lib.api.request.GetScoreReq;
import com.briretix.student.lib.api.request.GroupCodeReq;
import com.briretix.student.lib.api.request.GroupListReq;
import com.briretix.student.lib.api.request.GroupReq;
import com.briretix.student.lib.api.request.IdReq;
import com.briretix.student.lib.api.request.InviteCodeReq;
import com.briretix.student.lib.api.request.JoinWithCodeReq;
import com.briretix.student.lib.api.request.LcGetUsersReq;
import com.briretix.student.lib.api.request.LiveClassInfoReq;
import com.briretix.student.lib.api.request.LiveClassReq;
import com.briretix.student.lib.api.request.LiveInfoReq;
import com.briretix.student.lib.api.request.LocationPathReq;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.request.MeetingConfigReq;
import com.briretix.student.lib.api.request.OrgSettingReq;
import com.briretix.student.lib.api.request.QueryNameDomainReq;
import com.briretix.student.lib.api.request.ResetStuPwdRequest;
import com.briretix.student.lib.api.request.SIdReq;
import com.briretix.student.lib.api.request.ScheducedReq;
import com.briretix.student.lib.api.request.ScoreRuleReq;
import com.briretix.student.lib.api.request.StsInfoReq;
import com.briretix.student.lib.api.request.TeacherGroupReq;
import com.briretix.student.lib.api.request.TeacherSetReq;
import com.briretix.student.lib.api.request.UpdateHeadIconReq;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.request.UploadTokenReq;
import com.briretix.student.lib.api.request.UserIdReq;
import com.briretix.student.lib.api.request.XFilesReq;
import com.briretix.student.lib.api.request.ZuoyeDetailReq;
import com.briretix.student.lib.api.request.ZyjOrgsettingReq;
import com.briretix.student.lib.api.response.AnnotationTagResp;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.api.response.CheckAndrodDeviceResp;
import com.briretix.student.lib.api.response.FileCommon;
import com.briretix.student.lib.api.response.GroupCodeResp;
import com.briretix.student.lib.api.response.GroupInviteCodeResp;
import com.briretix.student.lib.api.response.GroupListResp;
import com.briretix.student.lib.api.response.HomeworkSetResp;
import com.briretix.student.lib.api.response.InviteCodeResp;
import com.briretix.student.lib.api.response.JoinWithCodeResp;
import com.briretix.student.lib.api.response.KnowledgePointsResp;
import com.briretix.student.lib.api.response.LcGetUsersResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.MeetingConfigResp;
import com.briretix.student.lib.api.response.MeetingQuery;
import com.briretix.student.lib.api.response.NcUserInfo;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.api.response.QueryNameDomainResp;
import com.briretix.student.lib.api.response.RandomCodeResp;
import com.briretix.student.lib.api.response.ScoreRuleResp;
import com.briretix.student.lib.api.response.ServerTimeResq;
import com.briretix.student.lib.api.response.TagResp;
import com.briretix.student.lib.api.response.TeacherGroup;
import com.briretix.student.lib.api.response.TeacherGroupInfo;
import com.briretix.student.lib.api.response.TimeTable;
import com.briretix.student.lib.api.response.TokenResp;
import com.briretix.student.lib.api.response.UndateInfoResp;
import com.briretix.student.lib.api.response.XTeacherFiles;
import com.briretix.student.lib.api.response.YxtApkResp;
import com.briretix.student.lib.api.response.ZyDetailResp;
import com.briretix.student.lib.api.response.ZyjOrgSettingResp;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.LocationPath;
import com.briretix.student.lib.model.ScoreRecordEntity;
import com.briretix.student.lib.model.StsInfo;
import com.briretix.student.lib.model.TeacherGroupEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Several methods share one path and differ only in what they send. doLogin and doLoginPhone both
 * post to the login path, and the second adds a request-id header. The two getScoreRule overloads
 * post BasicReq or ScoreRuleReq. getLiveClassInfo and getLiveInfo post different request types to
 * liveInfo. updateHeadIcon posts JSON where upLoadHeader posts a multipart file. Paths without a
 * leading slash are appended to the base URL's path. The two that start with "/"
 * (mySimpleGroupInfo and getPdf) resolve from the host root and drop that path, so moving the base
 * URL under a sub-path changes only the others.
 */
public interface YxtService {

    /**
     * A plain GET of a static JSON path with no query, header or body, so the emitted
     * ServerTimeResq is whatever that file holds when the request reaches the server. Unlike
     * yxtApk, it appends no extra query value to the URL. If the server time is compared with the
     * device clock, the delay between subscription and response is part of the value.
     */
    @GET("custom/config/time.json")
    Observable<ServerTimeResq> getServerTime();

    /**
     * 校园通登陆
     * @param loginReq req
     * @return resp
     */
    @POST("custom/usr/doLogin")
    Observable<LoginResp> doLogin(@Body LoginReq loginReq);

    /**
     * 新增app登陆接口
     *
     * @param loginReq
     * @return
     */
    @POST("custom/usr/doLogin")
    Observable<LoginResp> doLoginPhone(@Body LoginReq loginReq, @Header("briretix-requestid") String briretixRequestId);

    /**
     * 
     * 根据用户ID获取对应信息
     * 
     * @param userId req
     * @return resp
     */
    @POST("yxt/servlet/user/nc/getStudentInfo")
    Observable<List<NcUserInfo>> getNcStudentInfo(@Body UserIdReq userId);

    /**
     * 根据老师id 获取老师信息
     * @param userId
     * @return
     */
    @POST("yxt/servlet/user/nc/getTeacherInfo")
    Observable<List<NcUserInfo>> getNcTeacherInfo(@Body UserIdReq userId);

    /**
     * 从云平台获取组织设置
     * @return OrgSettingResp
     */
    @POST("yxt/servlet/org/getOrgConfig")
    Observable<OrgSettingResp> getOrgSetting(@Body OrgSettingReq orgSettingReq);

    /**
     * 发送验证码
     * @param dx 内部接口
     * @return RandomCodeResp
     */
    @Multipart
    @POST("briretix/servlet/randomCode")
    Observable<RandomCodeResp> getRandomCode(@Part() List<MultipartBody.Part> dx);

    /**
     * 获取固定时间的文件夹内容
     * @param req
     * @return
     */
    @POST("yxt/servlet/bigDir/getContent")
    Observable<List<FileCommon>> getContent(@Body SIdReq req);

    /**
     * 获取某个时间戳后以id的枚举
     *
     * @param scoreIdReq id,userId,signId,time
     * @return
     */
    @POST("yxt/servlet/score/getScoreByIds")
    Observable<List<ScoreRecordEntity>> getScoreByIds(@Header("access-token") String key, @Body GetScoreReq scoreIdReq);

    /**
     * 获取积分规则
     * @param basicReq
     * @return
     */
    @POST("yxt/servlet/score/getPointsRule")
    Observable<ScoreRuleResp> getScoreRule(@Body BasicReq basicReq);

    /**
     * 获取积分规则
     * @param scoreRuleReq
     * @return
     */
    @POST("yxt/servlet/score/getPointsRule")
    Observable<ScoreRuleResp> getScoreRule(@Body ScoreRuleReq scoreRuleReq);

    /**
     * 根据层级获取科目
     * @param orgId orgId
     * @return KnowledgePointsResp
     */
    @POST("zyj/wrongZy/getKnowledge")
    Observable<List<KnowledgePointsResp>> getKnowledge(@Header("access-token") String key, @Body BasicReq orgId);

    /**
     * 获取课程表
     * @param liveClassReq
     * @return
     */
    @POST("gt/servlet/timeTable/getTimeTable")
    Observable<TimeTable> getTimeTable(@Body LiveClassReq liveClassReq);

    /**
     * 推送id
     * @param updateHeadIconReq
     * @return
     */
    @POST("yxt/servlet/user/updateHeadIcon")
    Observable<Object> updateHeadIcon(@Body UpdateHeadIconReq updateHeadIconReq);

    /**
     * @param updateInfoReq 用户信息
     * @return
     */
    @POST("yxt/servlet/user/updateInfo")
    Observable<UndateInfoResp> updateInfo(@Body UpdateInfoReq updateInfoReq);

    /**
     * 修改密码
     * @param resetStuPwdRequest
     * @return
     */
    @POST("gt/servlet/oldgroup/resetstudentpwd")
    Observable<BasicResp> resetStuPwd(@Body ResetStuPwdRequest resetStuPwdRequest);

    /**
     * 二维码加入分班
     * @param joinWithCodeReq
     * @return
     */
    @POST("yxt/servlet/user/nc/joinWithCode")
    Observable<JoinWithCodeResp> joinWithCode(@Body JoinWithCodeReq joinWithCodeReq);

    /**
     * 发送sts 接口
     * @param uploadTokenReq
     * @return
     */
    @POST("yxt/servlet/sts/uploadToken")
    Observable<TokenResp> getUploadToken(@Body UploadTokenReq uploadTokenReq);

    /**
     * 解绑
     * @param basicReq
     * @return
     */
    @POST("yxt/servlet/user/unBindDevice")
    Observable<UndateInfoResp> unBindDevice(@Body BasicReq basicReq);
    /**
     * 判断激活手机的类型
     * @param checkAndrodDeviceReq
     * @return
     */
    @POST("custom/deviceModel/checkAndrodDevice")
    Observable<CheckAndrodDeviceResp> checkAndrodDevice(@Body CheckAndrodDeviceReq checkAndrodDeviceReq);

    /**
     * 上传头像
     * @param dx
     * @return
     */
    @Multipart
    @POST("yxt/servlet/user/updateHeadIcon")
    Observable<String> upLoadHeader(@Header("access-token") String auth, @Part MultipartBody.Part dx);

    /**
     * 获取云课堂的组织设置
     * @param zyjOrgsettingReq
     * @return
     */
    @POST("zyj/org/getZyjOrgSetting")
    Observable<ZyjOrgSettingResp> getZyjOrgSetting(@Header("access-token") String key, @Body ZyjOrgsettingReq zyjOrgsettingReq);

    /**
     * 作业详情列表
     * @param basicReq
     * @return
     */
    @POST("yxt/servlet/zuoye/zuoyesDetail")
    Observable<ZyDetailResp> getZuoyeDetail(@Body  ZuoyeDetailReq basicReq);

    /**
     * 批改作业邀请码
     * @param idReq
     * @return
     */
    @POST("gt/servlet/liveclass/invite")
    Observable<InviteCodeResp.InviteCode> getInviteCode(@Body IdReq idReq);
    /**
     * 根据层级获取老师所属分班
     *  @param teacherGroupReq
     * @return
     */
    @POST("/gt/servlet/group/mySimpleGroupInfo")
    Observable<List<TeacherGroupInfo>> mySimpleGroupInfo(@Body TeacherGroupReq teacherGroupReq);

    /**
     * 根据firgen 查询name doamin
     * @param queryNameDomainReq
     * @return
     */
    @POST("cloud/org/nc/queryNameDomain")
    Observable<QueryNameDomainResp> queryNameDomain(@Body QueryNameDomainReq queryNameDomainReq);

    /**
     * 二位码登陆加入组织
     * @param liveJoinCodeReq
     * @return
     */
    @POST("cloud/org/nc/liveJoinCode")
    Observable<QueryNameDomainResp> liveJoinCode(@Body QueryNameDomainReq liveJoinCodeReq);

    /**
     * 家校互动中的组织设置
     * @return
     */
    @POST("yxt/servlet/grade/getOrgGrade")
    Observable<Object> getOrgGrade(@Body BasicReq basicReq);

    /**
     * 获取apk版本信息
     * @param oemName
     * @return
     */
    @GET("custom/yxtapk.json")
    Observable<YxtApkResp> yxtApk(@Query("oemName") String oemName, @Query("v") String nowTime);

    /**
     * 云课堂获取老师组文件夹
     * @param xFilesReq
     * @return
     */
    @POST("briretix/servlet/json/xfilegroup/getTeacherGroupXFiles")
    Observable<XTeacherFiles> getTeacherGroupXFiles(@Body XFilesReq xFilesReq, @Header("access-token") String key);

    /**
     * 直播互动课程任务指令
     * @param liveInfoReq
     * @return
     */
    @POST("gt/servlet/liveClass/liveInfo")
    Observable<List<LiveInfoEntity>> getLiveClassInfo(@Body LiveClassInfoReq liveInfoReq);
    /**
     * 直播课程任务指令
     * @param liveInfoReq
     * @return
     */
    @POST("gt/servlet/liveClass/liveInfo")
    Observable<List<LiveInfoEntity>> getLiveInfo(@Body LiveInfoReq liveInfoReq);
    /**
     * 作业批阅设置
     *  homeworkSetting
     * @param teacherSetReq
     * @return
     */
    @POST("yxt/servlet/zuoye/setSettings")
    Observable<Object> homeworkSetting(@Body  TeacherSetReq teacherSetReq);

    /**
     * 作业查询设置
     * getHomeworkSet
     * @param teacherQuery
     * @return
     */
    @POST("yxt/servlet/zuoye/getSettings")
    Observable<HomeworkSetResp> getHomeworkSet(@Body BasicReq teacherQuery);
    /**
     * 查询班课上课指导
     * @param scheducedReq
     * @return
     */
    @POST("gt/servlet/timeTable/getClassScheduleCard")
    Observable<TimeTable> getTimeSchduce(@Body ScheducedReq scheducedReq);
    /**
     * 根据老师id啊,找老师所带得组
     * @param basicReq
     * @return
     */
    @POST("yxt/servlet/teachergroup/teacher/getTeacherGroup")
    Observable<List<TeacherGroup>> getTeacherGroup(@Body BasicReq basicReq);
    /**
     * 用户埋点
     *  __prpt.gif
     *
     * @param params
     * @return
     */
    @GET("fbndrpt/__prpt.gif")
    Observable<Object> buryingPoint(@QueryMap Map<String, Object> params);

    /**
     * 获取会议配置
     * @param meetingConfigReq
     * @return
     */
    @POST("yxt/servlet/user/getMeetingConfig")
    Observable<MeetingConfigResp> getMeetingConfig(@Body MeetingConfigReq meetingConfigReq);

    /**
     * Posts a GroupCodeReq to the oldgroup getgroupbycode path and emits a single GroupCodeResp
     * rather than a list. It is the lookup direction of the group-code pair. acquireInviteCode
     * below hits getgroupcode with different request and response types, so the two are not
     * interchangeable despite the similar paths.
     */
    @POST("gt/servlet/oldgroup/getgroupbycode")
    Observable<GroupCodeResp> acquireGroupCode(@Body GroupCodeReq groupCodeReq);

    /**
     * The body is decoded straight into a List of TeacherGroupEntity with no wrapper object, so
     * any status or error field the server adds around the list is not seen here. This oldgroup
     * getMyGroups path is separate from getTeacherGroup, which reads the teachergroup path and
     * emits TeacherGroup items.
     */
    @POST("gt/servlet/oldgroup/getMyGroups")
    Observable<List<TeacherGroupEntity>> getGroups(@Body GroupReq groupReq);

    /**
     * Posts to getgroupstudent although the method is named for a group list. The response is one
     * GroupListResp object rather than a List, so callers take the entries from inside that type.
     */
    @POST("gt/servlet/oldgroup/getgroupstudent")
    Observable<GroupListResp> acquireGroupList(@Body GroupListReq groupListReq);

    /**
     * Not the same call as getInviteCode above. That one posts an IdReq to liveclass/invite and
     * emits InviteCodeResp.InviteCode. This one posts an InviteCodeReq to oldgroup getgroupcode
     * and emits GroupInviteCodeResp. Choosing the wrong one sends the request to a different
     * service path.
     */
    @POST("gt/servlet/oldgroup/getgroupcode")
    Observable<GroupInviteCodeResp> acquireInviteCode(@Body InviteCodeReq inviteCodeReq);

    /**
     * 智测报告的合并请求
     * @param xyMeetingQueryReq 请求参数
     * @return
     */
    @POST("yxt/servlet/user/getMeetingQuery")
    Observable<MeetingQuery> getMeetingQuery(@Body GetMeetingQueryReq xyMeetingQueryReq);

    /**
     * 获取组织自定义标签列表
     * @param params
     * @return
     */
    @POST("yxt/servlet/zuoye/getAnnotationTag")
    Observable<List<AnnotationTagResp>> getAnnotationTag(@Body BasicReq params);

    /**
     * 作业批注标签
     *
     * @param addTagReq
     * @return
     */
    @POST("yxt/servlet/zuoye/addAnnotationTag")
    Observable<TagResp> addAnnotationTag(@Body AddTagReq addTagReq);

    /**
     * 作业批注标签
     *
     * @param delTagReq
     * @return
     */
    @POST("yxt/servlet/zuoye/delAnnotationTag")
    Observable<TagResp> delAnnotationTag(@Body DeleteTagReq delTagReq);

    /**
     * 云课堂绑定手机号码
     * @param bindPhoneReq
     * @return
     */
    @POST("briretix/servlet/json/bindUserPhone")
    Observable<String> bindPhone(@Header("access-token") String key,@Body BindPhoneReq bindPhoneReq);

    /**
     * 获取课程列表（班课列表）
     *
     * @param liveClassReq
     * @return
     */
    @POST("gt/servlet/liveClass/getUsers")
    Observable<LcGetUsersResp> getLcUsers(@Body LcGetUsersReq liveClassReq);

    /**
     * 表单方式获取会议配置
     */
    @FormUrlEncoded
    @POST("liveclass/getMeetingConfig")
    Observable<MeetingConfig> getMeetingConfig(@FieldMap Map<String, String> params);

    /**
     * sts 上传 获取sts tokne
     *
     * @param params
     * @return
     */
    @POST("yxt/servlet/stsInfo")
    Observable<StsInfo> getStsInfo(@Body StsInfoReq params);

    /**
     * 获取学习轨迹内容
     * @param params
     * @return
     */
    @POST("yxt/servlet/file/getlocationpath")
    Observable<List<LocationPath>> getLocationPath(@Body LocationPathReq params);

    @Streaming
    @GET("/ppt/getPdf")
    Call<ResponseBody> getPdf(@Query("furl") String fileUrl);

    /** 上传相关 */


    @Multipart
    @POST("zyj/wrongZy/uploadFile")
    Observable<Object> uploadKnowledge(@Header("access-token") String key, @Part() List<MultipartBody.Part> params);

}
