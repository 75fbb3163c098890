/*
 * An unchangeable friend-request record with three strings set in the constructor. It has no
 * setters, so a status is changed by writing the status child directly, as OnlineListActivity
 * does.
 */
package vn.synevel.etrack;

/**
 * A friend request under the Firebase Mapping node, stored by its getters (from, status, to).
 * Both accounts are node keys (dots replaced by commas); status is the string "false" while the
 * request is pending and "true" once it is accepted.
 */
public class MappingData
{
    private String from;
    private String status;
    private String to;

    public MappingData(String from, String status, String to)
    {
        this.from = from;
        this.status = status;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }
    public String getStatus() {
        return status;
    }
    public String getTo() {
        return to;
    }
}
