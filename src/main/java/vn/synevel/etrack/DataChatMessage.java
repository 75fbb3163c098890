/*
 * A plain bean holding one chat message as five strings, each with a getter and a setter.
 */
package vn.synevel.etrack;

/**
 * One chat message, kept in the Msg table and pushed to Firebase, where it is stored by its
 * getters (mgsID, msgEmail, msgText, msgTime, msgType). MsgType is "0" for a sent message and "1"
 * for a received one.
 */
public class DataChatMessage
{
    private String MgsID;
    private String MsgEmail;
    private String MsgText;
    private String MsgTime;
    private String MsgType;

    /**
     * The empty constructor lets a reader build the object first and then set each field through
     * its setter.
     */
    public DataChatMessage()
    {}

    public String getMgsID() {
        return MgsID;
    }
    public void setMgsID(String mgsID) {
        MgsID = mgsID;
    }
    public String getMsgEmail() {
        return MsgEmail;
    }
    public void setMsgEmail(String msgEmail) {
        MsgEmail = msgEmail;
    }
    public String getMsgText() {
        return MsgText;
    }
    public void setMsgText(String msgText) {
        MsgText = msgText;
    }
    public String getMsgTime() {
        return MsgTime;
    }
    public void setMsgTime(String msgTime) {
        MsgTime = msgTime;
    }
    public String getMsgType() {
        return MsgType;
    }
    public void setMsgType(String msgType) {
        MsgType = msgType;
    }
}
