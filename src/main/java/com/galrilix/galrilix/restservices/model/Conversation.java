package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A chat conversation as the chat platform lists it
 */
public class Conversation {

    @SerializedName("id")
    private String id;
    @SerializedName("participants")
    private List<String> participants;

    public String getId() {
        return id;
    }

    public List<String> getParticipants() {
        return participants;
    }
}
