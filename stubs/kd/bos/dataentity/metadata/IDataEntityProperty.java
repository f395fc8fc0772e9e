/* Stand-in of the host platform: a property (field or entry) of an entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
}
