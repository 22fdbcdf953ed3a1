/*
 * Holds the actor that a role is converted to. Passing null to the one-argument constructor makes
 * the role its own actor, while the no-argument constructor leaves actor null.
 */
package com.syrotro.necp.core.service.dcispec;

/**
 * <p>描述:实现从角色到Actor的转换</p>
 *
 */
public class Role<Actor> implements IRole {
    /**
     * Actor实例对象
     */
    protected Actor actor;

    public Role(Actor newActor) {
        actor = newActor;
        if(actor == null){
            actor = (Actor)this;
        }
    }
    
    public Role() {
    }
    
    public Actor getActor() {
        return actor;
    }
    public void setActor(Actor newactor) {
        actor = newactor;
    }
}
