/*
 * Creates threads that all share one name, priority and daemon flag, inside a thread group named
 * like the factory under the topmost group that ThreadUtils finds.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory{
    private String  name;
    private int priority;
    private boolean daemon;
    private ThreadGroup group;
    public NamedThreadFactory(String name, int priority){
        this(name,priority,false);
    }
    
    public NamedThreadFactory(String name, int priority, boolean daemon){
        this.name = name;
        this.priority = priority;
        this.daemon = daemon;
        this.group = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(),name);
    }
    
    @Override
    public Thread newThread( Runnable r ){
        // No counter is appended, so every thread from one factory has the same name.
        Thread t = new Thread(group,r,name);
        t.setPriority(priority);
        t.setDaemon(daemon);
        return t;
    }
}
