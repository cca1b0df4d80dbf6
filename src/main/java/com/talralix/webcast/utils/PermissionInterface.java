package com.talralix.webcast.utils;

/**
 * Callbacks a permission request flow uses to report back.
 */
public interface PermissionInterface
{
	public void onDisplayPermissionDialog();
	public void onPermissionGrant();
	public void onAppSettingPermissionDialog();
}
