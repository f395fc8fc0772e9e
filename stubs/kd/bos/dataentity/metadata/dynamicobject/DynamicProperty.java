/* Stand-in of the host platform: a property read from the entity metadata (key, caption, must-input). */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    protected boolean mustInput;

    public void init(String name, String caption, boolean mustInput) {
        this.name = name;
        this.displayName = new LocaleString(caption);
        this.mustInput = mustInput;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }
}
