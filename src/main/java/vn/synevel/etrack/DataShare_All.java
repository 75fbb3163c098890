/*
 * An unchangeable record of a member's profile and last position. All eight values are set once in
 * the constructor and exposed only by getters, so a new object is built for each write.
 */
package vn.synevel.etrack;

/**
 * A member's profile under the Firebase Members node, stored by its getters (email, name, phone,
 * address, lati, logi, online, upfatedOn). The email is the node key (dots replaced by commas).
 */
public class DataShare_All
{
    private String email;
    private String name;
    private String phone;
    private String address;
    private double lati;
    private double logi;
    private boolean online;
    private String upfatedOn;

    /**
     * lati and logi are latitude and longitude in degrees. upfatedOn is kept as text; the tests
     * expect it after "Last update" in an online member's marker snippet.
     */
    public DataShare_All(String email, String name, String phone, String address, double lati, double logi, boolean online, String upfatedOn)
    {
        this.email = email;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.lati = lati;
        this.logi = logi;
        this.online = online;
        this.upfatedOn = upfatedOn;
    }

    public String getEmail() {
        return email;
    }
    public String getName() {
        return name;
    }
    public String getPhone() {
        return phone;
    }
    public String getAddress() {
        return address;
    }
    public double getLati() {
        return lati;
    }
    public double getLogi() {
        return logi;
    }
    public boolean isOnline() {
        return online;
    }
    public String getUpfatedOn() {
        return upfatedOn;
    }
}
