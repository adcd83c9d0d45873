/*
 * Enumerates the remote service's permissions, covering child and folder changes, deletion and
 * purging, viewing and editing properties or content, locking, access grants and sharing intent.
 */
package com.ibm.lconn.files.spi.remote;

/**
 * Remote Service permissions
 */
public enum Permission
{
    AddChild,
    
    AddFolder,
    
    Delete,
    
    Undelete,
    
    Purge,
    
    EditProperties,
    
    EditContent,
    
    Edit,
    
    ViewProperties,
    
    ViewContent,
    
    View,
    
    GrantAccess,
    
    GrantAccessGroup,
    
    LockOverride,
    
    Lock,
    
    Unlock,
    
    ChangeSharingIntent,
    
    RemoveChild,
    
    Remove,    
    
};
