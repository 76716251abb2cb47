/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.monitor;

public class ServiceInfo {
    private final String[] appIds;
    private final boolean gateway;
    private final String ip;
    private final int rpcPort;

    public ServiceInfo(String[] appIds, boolean gateway, String ip, int rpcPort) {
        this.appIds = appIds;
        this.gateway = gateway;
        this.ip = ip;
        this.rpcPort = rpcPort;
    }

    public String[] getAppIds() { return appIds; }
    public boolean isGateWay() { return gateway; }
    public String getIp() { return ip; }
    public int getRpcPort() { return rpcPort; }
}
