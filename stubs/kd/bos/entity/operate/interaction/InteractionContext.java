/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.interaction;

public class InteractionContext {
    private String simpleMessage;

    public String getSimpleMessage() { return simpleMessage; }
    public void setSimpleMessage(String simpleMessage) { this.simpleMessage = simpleMessage; }
}
