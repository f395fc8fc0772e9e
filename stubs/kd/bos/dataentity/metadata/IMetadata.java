/* Stand-in of the host platform: a named piece of metadata with a caption. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IMetadata {
    String getName();

    LocaleString getDisplayName();
}
