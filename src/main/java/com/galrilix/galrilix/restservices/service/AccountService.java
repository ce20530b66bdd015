package com.galrilix.galrilix.restservices.service;

import android.support.annotation.Nullable;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.model.Device;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.model.User;

/**
 * Restful API communicate service interface for account functions
 */
public interface AccountService {

    /**
     * Get user info by user id
     *
     * @param userIds Array of user id
     *
     * @return Array of user object
     */
    User[] getUserInfoByIds(String[] userIds);
    
    /**
     * Get user info by user id
     *
     * @param userIds Array of user id
     * @param listener Receives callback when network request is finished
     *
     */
    void getUserInfoByIds(String[] userIds, RestListener<User[]> listener);

    /**
     * Get current user info by login access token
     *
     * @return User whose information should be retrieved
     */
    User getCurrentUserInfo();

    /**
     * Get current user info by login access token
     *
     * @param listener Receives callback when network request is finished
     *
     */
    void getCurrentUserInfo(RestListener<User> listener);

    /**
     * Get access token by user information
     *
     * @param userName User name
     * @param password User password
     *
     * @return Token object
     */
    Token getAccessToken(String userName, String password);

    /**
     * Get access token by user information
     *
     * @param userName User name
     * @param password User password
     *
     * @param listener Receives callback when network request is finished
     */
    void getAccessToken(String userName, String password, RestListener<Token> listener);

    /**
     *
     * Retrieve information when user login by email
     *
     * @param email User registered email
     *
     * @return User instance
     */
    User loginByEmail(String email);

    /**
     *
     * Retrieve information when user login by email
     *
     * @param email User registered email
     * @param listener Receives callback when network request is finished
     */
    void loginByEmail(String email, RestListener<User> listener);

    /**
     * Register new user with given email
     * 
     * @param email Email of the user
     * 
     * @return A message for email
     */
    String registerUser(String email);

    /**
     * Register new user with given email
     *
     * @param email Email of the user
     *
     * @param listener Receives callback when network request is finished
     */
    void registerUser(String email, RestListener<String> listener);

    /**
     * Sign up with the given email
     * 
     * @param accessToken Access token
     * @param email Email of the user
     * @param password Password of the user
     * 
     * @return User information
     */
    User signUp(String accessToken, String email, String password);

    /**
     * Sign up with the given email
     * 
     * @param accessToken Access token
     * @param email     Email of the user
     * @param password  Password of the user
     * @param listener  Receives callback when network request is finished
     */
    void signUp(String accessToken, String email, String password, RestListener<User> listener);

    /**
     * Change user password
     * 
     * @param oldPwd Old password
     * @param newPwd New password
     * 
     * @return A change password message
     */
    String changePassword(String oldPwd, String newPwd);

    /**
     * Change user password
     * 
     * @param oldPwd   Old password
     * @param newPwd   New password
     * @param listener Receives callback when network request is finished
     */
    void changePassword(String oldPwd, String newPwd, RestListener<String> listener);

    /**
     * Get user notification information
     * 
     * @return Notification list
     */
    Notification[] getUserNotifications(int limit, int offset);

    /**
     * Get user notification information
     * 
     * @param listener Receives callback when network request is finished
     */
    void getUserNotifications(int limit, int offset, RestListener<Notification[]> listener);

    /**
     * Refresh the access token
     * 
     * @return Token information
     */
    Token refreshAccessToken();


    /**
     * Refresh the access token
     *
     * @param listener Receives callback when network request is finished
     */
    void refreshAccessToken(RestListener<Token> listener);

    /**
     * Re-login to retrieve new instance
     * 
     * @return User information
     */
    User reloginByEmail();
    
    /**
     * Re-login to retrieve new instance
     *
     * @param listener Receives callback when network request is finished
     */
    void reloginByEmail(RestListener<User> listener);
    
    /**
     * Update patient general info
     * @param patientName patient name
     * @param patientAddress patient address
     */
    User updatePatientInfo(@Nullable String patientName,@Nullable String patientAddress);

    /**
     * Update patient general info
     * @param patientName patient name
     * @param patientAddress patient address
     *
     * @param listener Receives callback when network request is finished
     */
    void updatePatientInfo(@Nullable String patientName,@Nullable String patientAddress,RestListener<User> listener);

    /**
     * Create device id for the given user id
     *
     * @param userId User id for the device
     * 
     * @return Device instance
     */
    Device createDeviceWithUser(String userId);

    /**
     * Create device id for the given user id
     *
     * @param userId User id for the device
     *
     * @param listener Receives callback when network request is finished
     */
    void createDeviceWithUser(String userId, RestListener<Device> listener);
    
    /**
     * Delete a device for the user
     * 
     * @param userId User id used for the deletion
     *
     * @return Device instance
     */
    Device deleteDeviceWithUser(String userId);
    
    /**
     * Delete a device for the user
     * 
     * @param userId User id used for the deletion
     *
     * @param listener Receives callback when network request is finished
     */
    void deleteDeviceWithUser(String userId, RestListener<Device> listener);
}
