package me.neo.boxbox.data.receiver.protocol;

public interface SignupDataReceiverInterface {

    /**
     * Response callbacks for signup, set-password and forget-password, each with the string id of its message.
     */
    public void receiveSignupResponse(int message_id, int status_code,
                                      String responded_data);

    public void receiveSetPasswordResponse(int message_id, String responded_data,
                                          boolean is_phone);

    public void receiveForgetPasswordResponse(int message_id, String responded_data, boolean is_phone);

}
