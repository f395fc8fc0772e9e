/* Stand-in of the host platform: the common part of the field property classes. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    public boolean isMustInput() {
        return mustInput;
    }
}
