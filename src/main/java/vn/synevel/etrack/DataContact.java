/*
 * A bean of three strings (name, email and phone), built empty and filled by setters, as
 * ContactActivity does from its text fields.
 */
package vn.synevel.etrack;

/**
 * One row of the Contact table; the email is its key.
 */
public class DataContact
{
    private String Name;
    private String Email;
    private String Phone;

    public DataContact()
    {}

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }
    public String getEmail() {
        return Email;
    }
    public void setEmail(String email) {
        Email = email;
    }
    public String getPhone() {
        return Phone;
    }
    public void setPhone(String phone) {
        Phone = phone;
    }
}
