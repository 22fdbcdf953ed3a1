/*
 * Keeps the actor a role delegates to, replaceable through setActor.
 */
package com.syrotro.ecp.core.framework.domain;

/**
 * DCI设计的领域角色，凡继承本类的表达为一个的领域角色，角色所拥有功能委托给actor。对于actor的对象则拥有了领域角色名的
 * @param <Actor> 委托的上下文
 * 
 */
public class Role<Actor> implements IRole {

    protected Actor actor;

    public Role(Actor newActor) {
        actor = newActor;
        // A null actor makes the role its own actor through an unchecked cast.
        if(actor == null)
            actor = (Actor) this;
    }
    

    /**
     * Here actor stays null until setActor is called.
     */
    public Role() {
    }
    
    public Actor getActor() {
        return actor;
    }
    
    public void setActor(Actor newactor) {
         actor = newactor; 
    }
}
