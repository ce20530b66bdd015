// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the text message
// cell factory.
package com.layer.atlas.messagetypes.text;

import com.layer.atlas.messagetypes.AtlasCellFactory;

/**
 * Cells for text messages.
 */
public class TextCellFactory extends AtlasCellFactory {
}
