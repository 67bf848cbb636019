package cn.briretix.api.resp;

/**
 * The server's meeting config for a live-class query: the query to launch with and the protocol
 * version pv (7.0 and later is the new protocol).
 */
public class MeetingConfig {
    private String query;
    /**
     * Compared as a number, so 7.5 counts as the new protocol and 6.9 as the old.
     */
    private double pv;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public double getPv() {
        return pv;
    }
}
