package cn.briretix.data;

/**
 * A live-class member as the board knows it. role is "speaker", "assistant" or "listener"; online
 * is 1 for a user who is in the class.
 */
public class User {
    private String loginName;
    private String name;
    private int online;
    private String access_token;
    private String env;
    private String role;
    /**
     * Members hidden from the member list (for example students of another class in a multi-class
     * lesson) stay in the list with this flag cleared.
     */
    public boolean isVisible = true;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isListener() {
        // Compared against the literal, so a null role is neither listener nor assistant.
        return "listener".equals(role);
    }

    public boolean isAssistant() {
        return "assistant".equals(role);
    }

    @Override
    public String toString() {
        // access_token and env are left out of the string.
        return "User{" +
                "loginName='" + loginName + '\'' +
                ", name='" + name + '\'' +
                ", role='" + role + '\'' +
                ", online=" + online +
                ", isVisible=" + isVisible +
                '}';
    }
}
