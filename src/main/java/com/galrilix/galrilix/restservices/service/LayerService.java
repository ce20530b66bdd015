package com.galrilix.galrilix.restservices.service;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.model.Conversation;

/**
 * Restful API communicate service interface for chat functions
 */
public interface LayerService {

    /**
     * Get Layer Access Token from Server
     * 
     * @param nonce User nonce retrieved from Layer Server
     * 
     * @return Layer session token data
     */
    String getLayerToken(String nonce);

    /**
     * Get Layer Access Token from Server
     *
     * @param nonce User nonce retrieved from Layer Server
     *
     * @param listener Receives callback when network request is finished
     */
    void getLayerToken(String nonce, RestListener<String> listener);

    /**
     * Retrieve all conversations belong to the current logged user
     * 
     * @return Conversation list
     */
    Conversation[] getAllConversations();

    /**
     * Retrieve all conversations belong to the current logged user
     * 
     * @param listener Receives callback when network request is finished
     */
    void getAllConversations(RestListener<Conversation[]> listener);
}
