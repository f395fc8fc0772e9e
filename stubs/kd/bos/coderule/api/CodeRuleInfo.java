/* Stand-in of the host platform: an enabled code rule (numbering rule) of an entity. */
package kd.bos.coderule.api;

public class CodeRuleInfo {
}
