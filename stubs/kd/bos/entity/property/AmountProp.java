/* Stand-in of the host platform: a field property class named in the entity metadata. */
package kd.bos.entity.property;

public class AmountProp extends FieldProp {
}
