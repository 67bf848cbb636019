/*
 * Builds a StartUpParams object through a chain of RxJava network calls and passes it to
 * AppLike.startUpime on the main thread. Entry by live class id fetches the meeting query from the
 * server first, while entry by invite query uses the caller's query. The meeting config's pv value
 * picks the branch. At 7.0 or above, the member list, role, name and (for non-listeners) an invite
 * link are loaded. Below that, a launch URL is assembled. For id entry on the new protocol, a
 * multi-class check then hides listeners and assistants outside the matched groups.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.briretix.Globals;
import cn.briretix.data.User;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.GetMeetingQueryReq;
import com.briretix.student.lib.api.request.GroupListReq;
import com.briretix.student.lib.api.request.GroupReq;
import com.briretix.student.lib.api.request.IdReq;
import com.briretix.student.lib.api.request.LcGetUsersReq;
import com.briretix.student.lib.api.request.LiveClassInfoReq;
import com.briretix.student.lib.api.request.UserIdReq;
import com.briretix.student.lib.api.response.GroupListResp;
import com.briretix.student.lib.api.response.InviteCodeResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.NcUserInfo;
import com.briretix.student.lib.model.ClassInfo;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpimeUtils {

    private static final String TAG = "UpimeUtils";

    /**
     * Id entry leaves query empty, so getMeetingQueryObservable must fetch it before the config
     * lookup can decode it.
     */
    public static void startUpimeById(Context context, int liveclassId) {
        StartUpParams params = new StartUpParams();
        params.isFromInvite = false;
        params.meetingId = liveclassId;
        startUpimeInternal(context, params);
    }

    /**
     * With invite entry the member list arrives empty and role stays unset, so isListener() is
     * true and the invite-code request is skipped.
     */
    public static void startUpimeByQuery(Context context, String query, String name) {
        StartUpParams params = new StartUpParams();
        params.isFromInvite = true;
        params.query = query;
        params.name = name;
        startUpimeInternal(context, params);
    }

    /**
     * The branch observables are all built here from the same paramz instance, but each is only
     * subscribed inside the switchMap branch that needs it.
     */
    private static void startUpimeInternal(Context context, StartUpParams paramz) {
        Log.d(TAG, "startUpimeInternal: " + paramz);
        AppLike appLike = AppLike.getAppLike();
        Observable<StartUpParams> paramsObservable = getMeetingQueryObservable(paramz);
        paramsObservable = getMeetingConfigObservable(paramsObservable);
        Observable<List<User>> usersObservable = getUsersObservable(paramz);
        Observable<InviteCodeResp.InviteCode> inviteCodeObservable = getInviteCodeObservable(paramz);
        Observable<String> urlObservable = getUrlObservable(paramz);
        // Branch choice depends on isNewProtocol, which getMeetingConfigObservable sets on this
        // same params object.
        Observable<StartUpParams> combined = paramsObservable.switchMap(params -> {
            if (params.isNewProtocol) {
                return usersObservable.map(users -> {
                    params.memberList = users;
                    // Only id entry overwrites role and name from the logged-in user; invite entry
                    // keeps the name given by the caller and a null role.
                    if (!params.isFromInvite) {
                        User user = appLike.getUser().toUser();
                        params.role = user.getRole();
                        params.name = appLike.getName();
                    }
                    return params;
                }).switchMap(params2 -> {
                    // Listeners, including a null or empty role, skip the invite-code request and
                    // pass params straight on.
                    if (params2.isListener()) {
                        return Observable.create(emitter -> {
                            emitter.onNext(params2);
                            emitter.onComplete();
                        });
                    }
                    // getInviteCodeObservable turns request errors into completion, so a failed
                    // request ends this branch without emitting params and the launch never
                    // happens.
                    return inviteCodeObservable.map(inviteCode -> {
                        params2.inviteCode = getInviteCodeLink(inviteCode.getInviteCode());
                        return params2;
                    });
                });
            }
            // Old-protocol path attaches only the launch URL; members, role and invite code stay
            // unset.
            return urlObservable.map(url -> {
                params.url = url;
                return params;
            });
        }).map(param -> {
            List<User> memberList = param.memberList;
            // Only id entry on the new protocol gets past these early returns; invite entry and
            // old-protocol id entry return params unchanged.
            if (!param.isFromInvite) {
                if (!param.isNewProtocol) {
                    return param;
                }
            } else {
                return param;
            }
            //获取同班级同ID (多班课是串用)
            List<Integer> list = new ArrayList<>();
            // Set to true only once the live class has more than one group id; it gates both
            // visibility passes and isMultiClass.
            AtomicBoolean ab = new AtomicBoolean(false);
            List<String> stuloginNames = new ArrayList<>();
            // Zips the live class info with the current user's group list; paramz is the same
            // object as param here, so its meetingId is the one being launched.
            Observable.zip(RetrofitHelper.getService().getLiveClassInfo(new LiveClassInfoReq(paramz.meetingId)), RetrofitHelper.getService().getGroups(new GroupReq(AppLike.getAppLike().getUser().getMyid())), (entities, teacherGroupLists) -> {
                // Any exception thrown in this zipper ends the zip and reaches onError, which only
                // prints it, so the launch still proceeds.
                if (entities.size() < 1) {
                    throw new RuntimeException("获取实时课堂信息异常");
                }
                LiveInfoEntity liveInfoEntity = entities.get(0);
                if (liveInfoEntity == null || liveInfoEntity.getGroupIds() == null || liveInfoEntity.getGroupIds().size() < 1) {
                    throw new RuntimeException("获取实时课堂班级异常");
                }
                //获取串的班级ID
                List<Integer> groupIds = liveInfoEntity.getGroupIds();
                if (groupIds.size() == 1) {
                    // Example: groupIds [12] throws here before ab is set, so the method returns
                    // param at the check below with all members still visible.
                    throw new RuntimeException("非多班课堂");
                }
                ab.set(true);
                if (teacherGroupLists == null) {
                    throw new RuntimeException("获取班级列表异常");
                }
                //匹配同意的班级ID
                List<Integer> groupId = new ArrayList<>();
                // Example: groupIds [3, 5] with user groups 3, 4, 5 yields groupId [3, 5] and the
                // assistant ids of groups 3 and 5 in list.
                for (TeacherGroupEntity teacherGroupEntity : teacherGroupLists) {
                    if (groupIds.contains(teacherGroupEntity.getId())) {
                        groupId.add(teacherGroupEntity.getId());
                        list.add(teacherGroupEntity.getAssistantId());
                    }
                }
                return groupId;
            }).flatMap(integers -> Observable.fromIterable(integers)).flatMap(integer-> RetrofitHelper.getService().acquireGroupList(new GroupListReq(integer))).subscribe(new Observer<GroupListResp>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull GroupListResp groupListResp) {
                    List<Student> students = groupListResp.getStudents();
                    for (Student student : students) {
                        stuloginNames.add(student.getLoginName());
                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
            // Hides listeners whose login name is not among the students gathered from the matched
            // groups.
            for (User user : memberList) {
                if (ab.get()) {
                    String loginName = user.getLoginName();
                    if (user.isListener()) {
                        if (!stuloginNames.contains(loginName)) {
                            //只显示本班级的学生 (串班老师上传整个串的学生)
                            user.isVisible = false;
                        }
                    }
                }
            }
            // If the multi-class check failed or threw early, member visibility is left untouched.
            if (!ab.get()) {
                return param;
            }
            param.isMultiClass = true;
            List<String> assiantLoginNames = new ArrayList<>();
            // Looks up the gathered assistant ids and collects their login names for the assistant
            // visibility pass.
            RetrofitHelper.getService().getNcTeacherInfo(new UserIdReq().setUserId(list)).subscribe(new Observer<List<NcUserInfo>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull List<NcUserInfo> ncUserInfos) {
                    List<User> assiant = new ArrayList<>();
                    for (NcUserInfo ncUserInfo : ncUserInfos) {
                        assiantLoginNames.add(ncUserInfo.getLoginName());
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
            // Hides assistants whose login name is not among those returned for the matched
            // groups.
            for (User user : memberList) {
                if (ab.get()) {
                    String loginName = user.getLoginName();
                    if (user.isAssistant()) {
                        if (!assiantLoginNames.contains(loginName)) {
                            //只显示所串班级的辅导老师
                            user.isVisible = false;
                        }
                    }
                }
            }
            return param;
        });

        // Shown before subscribing; the success, error and completion callbacks each dismiss it.
        LoadingDialog dialog = progressDialog.getMyDialog(context, R.string.loading, true);
        dialog.show();
        // Upstream requests are subscribed on the io scheduler, while the dialog and the launch
        // run on the main thread.
        combined.map(param -> param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(params -> {
            Log.d(TAG, "startUpimeById: meetingId: " + params.meetingId);
            dialog.dismiss();
            appLike.startUpime(context, params);
        }, throwable -> {
            Log.w(TAG, "startUpimeById: ", throwable);
            dialog.dismiss();
        }, () -> dialog.dismiss());
    }

    private static Observable<String> getUrlObservable(StartUpParams params) {
        AppLike appLike = AppLike.getAppLike();
        if (params.isFromInvite) {
            // Invite entry appends the caller's raw query to the liveclass URL with an ampersand
            // and makes no request.
            return Observable.create(emitter -> emitter.onNext(appLike.getLiveclassUrl() + "&" + params.query));
        }
        // Only the first live class entry is used; a null or empty list maps to null.
        return RetrofitHelper.getService().getLiveClassInfo(new LiveClassInfoReq(params.meetingId)).map(state -> {
            Log.d(TAG, "getLiveClassInfo: map ");
            if (state == null) {
                return null;
            }
            if (state.isEmpty()) {
                return null;
            }
            return state.get(0);
        }).onErrorComplete().switchMap(state -> {
            // Teacher id goes first and the assistant id is added only when it is not -100; the
            // responses are read back by position.
            List<Integer> userIds = new ArrayList<>();
            userIds.add(state.getTeacher());
            if (state.getAssistantId() != -100) {
                userIds.add(state.getAssistantId());
            }
            UserIdReq idReq = new UserIdReq();
            idReq.setUserId(userIds);
            return RetrofitHelper.getService().getNcTeacherInfo(idReq).map(lcGetUsersResps -> {
                Log.d(TAG, "getNcTeacherInfo: map " + lcGetUsersResps);
                ClassInfo classInfo = ClassInfo.parse(state);
                // Example: ids [10, 22] returning two entries sets teacherObj from the first and
                // assistantObj from the second, while a single entry sets only teacherObj.
                if (lcGetUsersResps.size() >= 1) {
                    classInfo.teacherObj = lcGetUsersResps.get(0);
                }
                if (lcGetUsersResps.size() >= 2) {
                    classInfo.assistantObj = lcGetUsersResps.get(1);
                }
                return classInfo;
            });
        }).onErrorComplete().map(classInfo -> {
            // The class info is serialized to JSON with Gson and placed in clsinfo next to the
            // encoded token and user id.
            return appLike.getLiveclassUrl() + "&token=" + appLike.getEncodeToken() + "&clsinfo=" + (new Gson().toJson(classInfo)) + "&userid=" + appLike.getBriretixUserId();
        });
    }

    private static Observable<InviteCodeResp.InviteCode> getInviteCodeObservable(StartUpParams params) {
        if (params.isFromInvite) {
            // Invite entry gets no invite code, so this branch completes without emitting.
            return Observable.empty();
        }
        return RetrofitHelper.getService().getInviteCode(new IdReq().setId(params.meetingId)).onErrorComplete();
    }

    private static Observable<List<User>> getUsersObservable(StartUpParams params) {
        // Invite entry gets one empty member list, so the map above still runs and sets
        // memberList.
        if (params.isFromInvite) {
            return Observable.create(emitter -> {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
            });
        }
        AppLike appLike = AppLike.getAppLike();
        return RetrofitHelper.getService().getLcUsers(new LcGetUsersReq().setLiveClassId(params.meetingId)).flatMap(resp -> {
            Log.d(TAG, "getLcUsers: flatMap");
            // Reads the current user's role from the response by their user id and stores it
            // through appLike.getUser().toUser().
            String userRole = resp.getUserRole(appLike.getBriretixUserId());
            appLike.getUser().toUser().setRole(userRole);
            Observable<List<User>> teachers = resp.getInfoOb("speaker");
            Observable<List<User>> assistants = resp.getInfoOb("assistant");
            Observable<List<User>> students = resp.getInfoOb("listener");
            // The speaker list is extended in place with assistants and then listeners, giving
            // that order in memberList.
            return Observable.zip(teachers, assistants, students, (teacherList, assistantList, studentList) -> {
                teacherList.addAll(assistantList);
                teacherList.addAll(studentList);
                return teacherList;
            });
        }).onErrorComplete();
    }

    private static Observable<StartUpParams> getMeetingQueryObservable(StartUpParams params) {
        // Invite entry passes params through unchanged, since its query came from the caller.
        if (params.isFromInvite) {
            return Observable.create(emitter -> {
                emitter.onNext(params);
                emitter.onComplete();
            });
        }
        // Id entry stores the server's query on the same params object that continues down the
        // chain.
        return RetrofitHelper.getService().getMeetingQuery(new GetMeetingQueryReq(params.meetingId)).map(query -> {
            params.query = query.query;
            Log.d(TAG, "getMeetingQueryObservable: ");
            return params;
        });
    }

    private static Observable<StartUpParams> getMeetingConfigObservable(Observable<StartUpParams> observable) {
        return observable.switchMap(param -> {
            Log.d(TAG, "getMeetingConfigObservable: switchMap " + param);
            // The query is URL-decoded as UTF-8 before Globals.INSTANCE.parse builds the config
            // request.
            String query = URLDecoder.decode(param.query, "utf-8");
            return RetrofitHelper.getService().getMeetingConfig(Globals.INSTANCE.parse(query)).map(meetingConfig -> {
                Log.d(TAG, "getMeetingConfigObservable: map " + meetingConfig.getQuery());
                // Example: pv 7.0 gives true and the member branch, while pv 6.5 gives false and
                // the URL branch.
                param.isNewProtocol = meetingConfig.getPv() >= 7.0;
                return param;
            });
        });
    }

    /**
     * Mutable holder passed as one instance through every stage, each of which fills in more
     * fields before the launch.
     */
    public static class StartUpParams {
        public boolean isFromInvite; // 是否由邀请链接进入
        public int meetingId;
        public String query; // 会议详情链接的query参数
        public boolean isNewProtocol; // 服务器返回        是否  新协议(7.0)
        public List<User> memberList;   // 课堂中所有成员的列表
        public String role; // 自己本身的身份
        public String inviteCode;
        public String url; // sdk启动地址
        public String name; // 自己的姓名
        public boolean isMultiClass=false;// 是否多班课堂

        /**
         * A null or empty role counts as listener, so params without a role skip the invite code.
         */
        public boolean isListener() {
            return TextUtils.isEmpty(role) || "listener".equals(role);
        }

        public boolean isAssistant() {
            // Matches only the exact string "assistant"; a null role is false.
            return !TextUtils.isEmpty(role) && "assistant".equals(role);
        }

        public boolean isTeacher() {
            // Matches only the exact string "teacher"; a null role is false.
            return !TextUtils.isEmpty(role) && "teacher".equals(role);
        }

        @Override
        public String toString() {
            return "StartUpParams{" +
                    "isFromInvite=" + isFromInvite +
                    ", meetingId=" + meetingId +
                    ", query='" + query + '\'' +
                    ", isNewProtocol=" + isNewProtocol +
                    ", memberList=" + memberList +
                    ", role='" + role + '\'' +
                    ", inviteCode='" + inviteCode + '\'' +
                    ", url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Returns the raw code when there is no logged-in user, and an empty string when bit 0x02 of
     * powers is clear. Otherwise it builds an invite page link with the OEM name, the URL-encoded
     * teacher name and the code. Example: powers 3 builds the link, while powers 4 returns "".
     */
    private static String getInviteCodeLink(String inviteCode) {
        LoginResp user = AppLike.getAppLike().getUser();
        if (user == null)
            return inviteCode;
        if (((user.getPowers() & 0x02)==0x02) == false) {
            return "";
        }
        String url = inviteCode;
        try {
            url = BriretixProp.getOem_server() + "static/yxt/static/invitePage.html?oemName=" + BriretixProp.getOem()
                    + "&teacherName=" + URLEncoder.encode(user.getName(), "utf-8") + "&code=" + inviteCode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
