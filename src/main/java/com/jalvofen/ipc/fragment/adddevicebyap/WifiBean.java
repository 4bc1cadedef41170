/*
 * A Wi-Fi network in the access-point flow's list. Sorting puts the strongest signal first.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

public class WifiBean implements Comparable<WifiBean> {

    private String wifiName;
    /** -1 other, 0 connecting, 1 connected. */
    private int state;
    private String capabilities;
    /** Signal level 1..4. */
    private int level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
        return level;
    }

    /**
     * compareTo reads this value, so changing it after sorting leaves the list out of order until
     * it is sorted again.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Orders by level, highest first: comparing a level 2 network with a level 4 one gives 4 - 2 =
     * 2, which is positive, so the level 2 network sorts after it. Equal levels give 0, leaving
     * their order to the sort.
     */
    @Override
    public int compareTo(WifiBean other) {
        return other.level - level;
    }
}
