/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.workflow;

import kd.bos.standin.Remote;

public class EventServiceHelper {
    /** The subscriber "event:" + eventNumber, called with (eventNumber, {jsonParam}). */
    public static void triggerEventSubscribe(String eventNumber, String jsonParam) {
        Remote.call("event:" + eventNumber, eventNumber, new Object[]{jsonParam});
    }
}
