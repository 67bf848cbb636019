/*
 * Carries one profile change: the constructor stores value in the single field chosen by
 * modifyType. Every other field stays null.
 */
package com.briretix.student.lib.api.request;

public class UpdateInfoReq extends BasicReq {
    public String name;
    public String email;

    public String grade;
    public String school;

    public String city;

    public String password;

    public String mobile;

    public UpdateInfoReq(String value, int modifyType) {
        // The codes map as follows: 0 is name, 1 email, 2 school, 3 mobile, 4 grade, 5 password
        // and 6 city. For example, new UpdateInfoReq("Paris", 6) fills only city, while a code
        // outside 0 to 6, such as 7, matches no case and leaves every field null.
        switch (modifyType) {
            case 6:
                city = value;
                break;
            case 0:
                name = value;
                break;
            case 1:
                email = value;

                break;
            case 4:
                grade = value;

                break;
            case 5:
                password = value;
                break;
            case 3:
                mobile = value;
                break;
            case 2:
                school = value;

                break;
        }
    }
}
