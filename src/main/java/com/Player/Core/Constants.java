package com.Player.Core;

/**
 * Codes shared with the device SDK.
 */
public class Constants {
	// Device vendors
	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 1010;

	// How a device node is reached
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 0;

	// What PlayerClient.GetPushMsg returns (a negative value means no message)
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 0;
	/**
	 * These codes are compared with what the SDK returns, so their values must not change.
	 */
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 1;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 2;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 3;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 4;
}
