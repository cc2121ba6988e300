// Stand-in for the channel SDK's game event record: the channel SDK cannot be had here.
package com.netease.yofun.external;

public class GameEventInfo {
    private GameEventType eventType;
    private String roleId;
    private String roleName;
    private long roleLevel;
    private String serverId;
    private String serverName;
    private String roleType;
    private String partyName;
    private long powerNum;
    private long gameVipLevel;
    private long gameMoney;

    @Override
    public String toString() {
        return eventType + "{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleType=" + roleType
                + ", partyName=" + partyName + ", powerNum=" + powerNum + ", gameVipLevel=" + gameVipLevel
                + ", gameMoney=" + gameMoney + "}";
    }

    public static class GameEventInfoBuilder {
        private final GameEventInfo info = new GameEventInfo();

        public GameEventInfoBuilder eventType(GameEventType v) { info.eventType = v; return this; }

        public GameEventInfoBuilder roleId(String v) { info.roleId = v; return this; }

        public GameEventInfoBuilder roleName(String v) { info.roleName = v; return this; }

        public GameEventInfoBuilder roleLevel(long v) { info.roleLevel = v; return this; }

        public GameEventInfoBuilder serverId(String v) { info.serverId = v; return this; }

        public GameEventInfoBuilder serverName(String v) { info.serverName = v; return this; }

        public GameEventInfoBuilder roleType(String v) { info.roleType = v; return this; }

        public GameEventInfoBuilder partyName(String v) { info.partyName = v; return this; }

        public GameEventInfoBuilder powerNum(long v) { info.powerNum = v; return this; }

        public GameEventInfoBuilder gameVipLevel(long v) { info.gameVipLevel = v; return this; }

        public GameEventInfoBuilder gameMoney(long v) { info.gameMoney = v; return this; }

        public GameEventInfo build() { return info; }
    }
}
