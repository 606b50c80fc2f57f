/*
 * Plain holder for a game role report. ChannelApi.uploadRoleInfo turns it into JSON with
 * HttpHelperUtils.toJson, which reads every non-static declared field by reflection. Each field
 * name is therefore a JSON key, and renaming a field changes what the backend receives.
 */
package com.velvonex.base.bean;

/**
 * A game role the page reports. Sent to the backend field by field.
 */
public class Role {

    /**
     * A String field left unset is null, and JSONObject.put skips it, so it is missing from the
     * JSON rather than sent as null.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Levels, balance and combat power are Strings and reach the JSON as strings, not numbers.
     */
    private String roleLevel;
    private String rebirthLevel;
    private String vipLevel;
    private String balance;
    private String partyName;
    /**
     * The two role times are longs and serverStartTime is an int; all three are JSON numbers, and
     * unset ones go out as 0.
     */
    private long roleCreateTime;
    private long roleUpdateTime;
    private String specificServerId;
    private int serverStartTime;
    private String combatPower;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRebirthLevel(String rebirthLevel) {
        this.rebirthLevel = rebirthLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleUpdateTime(long roleUpdateTime) {
        this.roleUpdateTime = roleUpdateTime;
    }

    public void setSpecificServerId(String specificServerId) {
        this.specificServerId = specificServerId;
    }

    public void setServerStartTime(int serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public void setCombatPower(String combatPower) {
        this.combatPower = combatPower;
    }
}
