// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the fallback
// message cell factory.
package com.layer.atlas.messagetypes.generic;

import com.layer.atlas.messagetypes.AtlasCellFactory;

/**
 * Cells for messages no other factory takes.
 */
public class GenericCellFactory extends AtlasCellFactory {
}
