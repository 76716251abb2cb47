/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.coderule.api;

/** The code rule of an entity; numbers come from a counter per entity. */
public class CodeRuleInfo {
    private final String entityName;

    public CodeRuleInfo(String entityName) { this.entityName = entityName; }

    public String getEntityName() { return entityName; }
}
