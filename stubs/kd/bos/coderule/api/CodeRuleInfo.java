/* Stand-in of the host platform: an enabled code rule (numbering rule) of an entity. */
package kd.bos.coderule.api;

public class CodeRuleInfo {
    private final long id;

    public CodeRuleInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
