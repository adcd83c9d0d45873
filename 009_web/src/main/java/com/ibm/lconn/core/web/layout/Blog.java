/*
 * Plain holder for one blog's id, its name, the current user's role in it (reader, contributor,
 * editor or manager) and whether that user follows it.
 */
package com.ibm.lconn.core.web.layout;

/**
 * Represents a blog
 */
public class Blog 
{
    public enum Role{reader, contributor, editor, manager};
    
    private String id;
    private String name;
    private Role role;
    private boolean following;
    
	public Blog(String id, String name, Role role, boolean following) 
	{
		this.id = id;
		this.name = name;
		this.role = role;
		this.following = following;
	}

	public String getId() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	public Role getRole() 
	{
		return role;
	}

	public boolean isFollowing() 
	{
		return following;
	}
}
