/*
 * Fetches a token for a given nonce and the full list of conversations from the server. Each is
 * offered as a blocking call plus a listener overload that runs it through asyncLoad.
 */
package com.galrilix.galrilix.restservices.service.impl;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.layermethod.GetAllConversationsMethod;
import com.galrilix.galrilix.restservices.method.layermethod.GetLayerTokenMethod;
import com.galrilix.galrilix.restservices.model.Conversation;
import com.galrilix.galrilix.restservices.service.LayerService;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerServiceImpl extends BaseServiceImpl implements LayerService {

    @Override
    public String getLayerToken(String nonce) {
        GetLayerTokenMethod getLayerTokenMethod = new GetLayerTokenMethod(nonce);

        try {
            // Only the "token" string is kept from the body. A non-object body or a missing key
            // raises JSONException, which is rethrown as a ServiceException with its message. The
            // listener then sees that exception unchanged, not as UNKNOWN_ERROR.
            JSONObject jObj = new JSONObject(getLayerTokenMethod.doRequest());
            return jObj.getString("token");
        } catch (JSONException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public void getLayerToken(final String nonce, RestListener<String> listener) {
        // nonce is final so the anonymous loader can capture it.
        asyncLoad(listener, new DataLoader<String>() {
            @Override
            public String getData() throws ServiceException {
                return getLayerToken(nonce);
            }
        });
    }

    @Override
    public Conversation[] getAllConversations() {
        GetAllConversationsMethod getAllConversationsMethod = new GetAllConversationsMethod();
        // A malformed body becomes an empty Conversation array and is reported as a success.
        return parseResponseArray(getAllConversationsMethod.doRequest(), Conversation[].class);
    }

    @Override
    public void getAllConversations(RestListener<Conversation[]> listener) {
        asyncLoad(listener, new DataLoader<Conversation[]>() {
            @Override
            public Conversation[] getData() throws ServiceException {
                return getAllConversations();
            }
        });
    }
}
