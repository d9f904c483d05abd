/*
 * Stand-in for the platform's metadata element: a name and a display name.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IMetadata {

    String getName();

    LocaleString getDisplayName();
}
