/* Stand-in of the host platform: a localized text that is loaded when it is read. */
package kd.bos.dataentity.resource;

public class KDStringBridge {
    private final String text;
    private final String resourceId;
    private final String project;

    public KDStringBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
