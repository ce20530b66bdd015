// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the typing bubble
// factory. Typing events are not rebuilt, so it draws nothing.
package com.layer.atlas.typingindicators;

/**
 * The typing indicator's look (bubbles).
 */
public class BubbleTypingIndicatorFactory {
}
