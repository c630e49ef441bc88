/*
 * Holds one role's details in static fields shared across the whole process; nothing here sets
 * them.
 */
package com.zalleren;

public class Tencent_RoleInfo {
	public static String roleId;
	public static String roleName;
	public static String roleLevel;
	public static int balance;
	public static String vip;
	public static String partyName;
	public static String zoneId;
	public static String zoneName;
	public static int typeId;
}
