// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the source of
// participant names for the Atlas views.
package com.layer.atlas.provider;

/**
 * Names the participants of conversations.
 */
public interface ParticipantProvider {
    /**
     * @return the display name of that user id, or null when unknown
     */
    String getParticipantName(String userId);
}
