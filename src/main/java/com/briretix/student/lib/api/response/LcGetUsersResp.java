/*
 * Server reply that lists session participants as "type_id" strings in three role lists, plus an
 * Rx loader that turns one role's list into User objects. getInfoOb picks a list, splits the ids
 * by user type with parseUser, sends the student and teacher info requests through RetrofitHelper,
 * and zips both replies into one User list. getUserRole maps a numeric id back to a role by
 * scanning speaker first and then assistant.
 */
package com.briretix.student.lib.api.response;

import cn.briretix.data.User;

import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UserIdReq;
import com.briretix.student.lib.model.TUserType;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class LcGetUsersResp extends BasicResp {

    List<String> assistant;//辅助用户
    List<String> listener;//仅查看用户
    List<String> speaker;//发言用户

    /**
     * Any userRole other than "speaker" or "assistant" falls back to the listener list; a null
     * userRole throws NullPointerException on equals.
     */
    public Observable<List<User>> getInfoOb(String userRole) {

        List<String> source;
        if (userRole.equals("speaker")) {
            source = speaker;
        } else if (userRole.equals("assistant")) {
            source = assistant;
        } else {
            source = listener;
        }

        List<Integer> stuIds = parseUser(source, TUserType.STUDENT.getValue());
        List<Integer> teacherIds = parseUser(source, TUserType.TEACHER.getValue());
        List<Integer> teacherIds2 = parseUser(source, TUserType.ASSISTANT.getValue());
        // Teacher-type and assistant-type ids both go to the single teacher info request, so
        // teacherIds holds both kinds.
        teacherIds.addAll(teacherIds2);

        // zip emits only after both requests have emitted and pairs their results in order; an
        // error from either request ends the stream with that error.
        return Observable.zip(RetrofitHelper.getService().getNcStudentInfo(new UserIdReq().setUserId(stuIds)),
                RetrofitHelper.getService().getNcTeacherInfo(new UserIdReq().setUserId(teacherIds)),
                (List<NcUserInfo> ncUserInfos, List<NcUserInfo> ncUserInfo2) -> {

                    List<User> users = new ArrayList<>();
                    // Teacher results are appended to the student result list, which is changed in
                    // place, so students come first in the returned users.
                    ncUserInfos.addAll(ncUserInfo2);
                    for (int i = 0; i < ncUserInfos.size(); i++) {

                        User user = ncUserInfos.get(i).toUser(userRole);
                        users.add(user);
                    }

                    return users;
                });
    }

    public List<String> getAssistant() {
        return assistant;
    }

    // 从lid里面解析出该类型用户的id列表
    private List<Integer> parseUser(List<String> users, int type) {
        List<Integer> list = new ArrayList<>();
        // A null or empty list yields a fresh empty list, so getInfoOb still sends a request, with
        // no ids.
        if (users == null || users.size() == 0)
            return list;

        for (int i = 0; i < users.size(); i++) {
            String[] result = users.get(i).split("_");
            // Example: with type 2, "2_15" yields 15 and "2_15_x" also yields 15; "3" alone is
            // skipped for its length; a non-numeric part such as "a_1" throws
            // NumberFormatException, which fails the whole call.
            if (result.length >= 2 && Integer.parseInt(result[0]) == type) {
                list.add(Integer.parseInt(result[1]));
            }
        }
        return list;
    }

    public void setAssistant(List<String> assistant) {
        this.assistant = assistant;
    }

    public List<String> getListener() {
        return listener;
    }

    public void setListener(List<String> listener) {
        this.listener = listener;
    }

    public List<String> getSpeaker() {
        return speaker;
    }

    public void setSpeaker(List<String> speaker) {
        this.speaker = speaker;
    }

    /**
     * Matches the id part of each "type_id" entry exactly. speaker is checked before
     * assistant, and a null list throws.
     */
    public String getUserRole(int mid) {
        for (int i = 0; i < speaker.size(); ++i) {
            String[] result = speaker.get(i).split("_");
            if (result.length >= 2 && result[1].equals(String.valueOf(mid))) return "speaker";
        }
        for (int i = 0; i < assistant.size(); ++i) {
            String[] result = assistant.get(i).split("_");
            if (result.length >= 2 && result[1].equals(String.valueOf(mid))) return "assistant";
        }
        // Reached when mid matches no speaker or assistant entry; the listener list itself is
        // never scanned.
        return "listener";
    }

}
