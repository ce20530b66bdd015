package com.galrilix.galrilix.layer.apis;

import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.layer.atlas.provider.ParticipantProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names the chat participants for the Atlas views, from the users registered here by id.
 */
public class CustomParticipantProvider implements ParticipantProvider {
    private final Map<String, User> mParticipants = new ConcurrentHashMap<>();

    public void setParticipant(User user) {
        mParticipants.put(user.getId(), user);
    }

    /**
     * Fetches the user with that id from the server and registers it. Blocks: call it off the main
     * thread.
     *
     * @throws ServiceException if the user cannot be fetched
     */
    public void setParticipant(String id) {
        User[] users = ServiceFactory.getAccountService().getUserInfoByIds(new String[]{id});
        if (users == null || users.length == 0 || users[0] == null) {
            throw new ServiceException("No user " + id);
        }
        setParticipant(users[0]);
    }

    @Override
    public String getParticipantName(String userId) {
        User user = mParticipants.get(userId);
        return user == null ? null : user.getName();
    }
}
