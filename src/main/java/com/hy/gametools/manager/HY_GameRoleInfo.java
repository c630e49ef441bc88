/*
 * Plain holder for the role data that HY_GameProxy.setRoleData copies from the game's map and
 * hands to the user manager. Every field is a string, including level, balance, VIP and creation
 * time. No parsing or range check happens here, and any field never set stays null.
 */
package com.hy.gametools.manager;

/**
 * 游戏角色信息
 */
public class HY_GameRoleInfo {
	private String typeId;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String zoneId;
	private String zoneName;
	/**
	 * Kept as the game's text unchanged. "1200" stays "1200" and is never converted to a number.
	 */
	private String balance;
	private String vip;
	private String partyName;
	private String createTime;

	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getRoleLevel() { return roleLevel; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public String getZoneId() { return zoneId; }
	public void setZoneId(String zoneId) { this.zoneId = zoneId; }
	public String getZoneName() { return zoneName; }
	public void setZoneName(String zoneName) { this.zoneName = zoneName; }
	public String getBalance() { return balance; }
	public void setBalance(String balance) { this.balance = balance; }
	public String getVip() { return vip; }
	public void setVip(String vip) { this.vip = vip; }
	public String getPartyName() { return partyName; }
	public void setPartyName(String partyName) { this.partyName = partyName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
