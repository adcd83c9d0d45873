package com.ibm.lconn.files.spi.remote;

/**
 * Some constants apply only to folders and others only to files, as their comments say. Edit and
 * View are described as aggregates, but as plain enum values nothing here links them to their
 * parts, so whoever checks permissions must relate them.
 */
public enum Permission {
    /**
     * Folders Only. Add Bookmark (Link to...) into Folder
     */
    AddChild,
    /**
     * Folders Only. Create a new folder inside this folder.
     */
    AddFolder,
    /**
     * Folders/Files. Remove the object from the parent folder and place it in
     * the Trash.
     */
    Delete,
    /**
     * Folders/Files. Move from the Trash folder into the original folder the
     * object was contained within.
     */
    Undelete,
    /**
     * Folders/Files. Permanently remove the object from the repository.
     */
    Purge,
    /**
     * Folders/Files. Change Name, Description
     */
    EditProperties,
    /**
     * Files Only. Upload a new Revision that modifies the Content of the file
     */
    EditContent,
    /**
     * Folders/Files. Aggregates EditProperties + EditContent for a single
     * control when it is the required permission.
     */
    Edit,
    /**
     * Folders/Files. View the Name, Description, etc, Attributes
     */
    ViewProperties,
    /**
     * Files Only. View the content(s).
     */
    ViewContent,
    /**
     * Folders/Files. Combine View Properties and View Content into a single
     * permission for a single type of access check to view the 'Folder/File'.
     */
    View,

    /**
     * Folders/Files. Grant Access to another user.
     */
    GrantAccess,
    GrantAccessGroup,

    /**
     * Files
     */
    LockOverride,
    Lock,
    Unlock,

    /**
     * Folders. 
     * @see SharingIntent
     */
    ChangeSharingIntent
}
