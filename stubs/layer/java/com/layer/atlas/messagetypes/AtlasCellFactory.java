// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the base of the
// message cell factories. The stand-in message list draws every message as its sender and text.
package com.layer.atlas.messagetypes;

/**
 * A kind of message cell that AtlasMessagesRecyclerView is given.
 */
public abstract class AtlasCellFactory {
}
