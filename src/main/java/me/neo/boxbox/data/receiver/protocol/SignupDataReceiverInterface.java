package me.neo.boxbox.data.receiver.protocol;

public interface SignupDataReceiverInterface {

    /**
     * Response callbacks for signup, set-password and forget-password. Here user_id is an int.
     */
    public void receiveSignupResponse(int status_code, int user_id,
                                      String message);

    public void receivesetPasswordResponse(int user_id, String admin_token,
                                          boolean result);

    public void receiveForgetPasswordResponse(int status_code, String message, boolean is_success);

}
